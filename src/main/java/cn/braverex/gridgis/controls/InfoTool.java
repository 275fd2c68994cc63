/*
 * Identifies the map feature under a tap and hands its attributes to a listener. While the tool is
 * enabled, touch and key events go to a Selector. On release, the final position is hit-tested
 * against visible, selectable feature layers in three passes: points and multipoints first, then
 * lines, then polygons. Each pass scans layers from the highest index down. The first hit records
 * the layer, its index, its feature class and the feature in fields, and action then loads any
 * missing attribute values and notifies the listener. A tap that hits nothing leaves the selection
 * cleared and notifies no one.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IMultiLineString;
import cn.braverex.gridgis.geometry.IMultiPoint;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.ISpatialRelation;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.gridMap.IMap;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.IShapefileLayer;
import cn.braverex.gridgis.shapefile.Selector;

public class InfoTool implements IMapTool {
	private IInfoToolListener listener;
	public Selector selector;
	private MapControl mapControl;
	private boolean enabled;
	private int touchX, touchY;
	private IFeature selectedFeature;
	private IFeatureLayer featureLayer;
	/**
	 * Index of the hit layer within the map, used to load attributes for layers that are not
	 * shapefile layers.
	 */
	private byte layerIndex;
	private IFeatureClass featureClass;
	private Paint paint;

	/**
	 * The selector is created in mode 1 and the tool starts enabled, so events are forwarded from
	 * the first touch.
	 */
	public InfoTool(MapControl mapControl, IInfoToolListener listener) {
		this.mapControl = mapControl;
		this.listener = listener;
		mapControl.getDisplay();
		paint = new Paint();
		paint.setColor(Color.RED);
		selector = new Selector(mapControl);
		selector.setMode(1);
		enabled = true;
	}

	/**
	 * Acts only after pointerReleased has stored a hit, since it reads the featureLayer,
	 * layerIndex and featureClass recorded along with it.
	 */
	public void action() {
		if (selectedFeature != null && listener != null) {
			String[] values = selectedFeature.getValues();
			// Attributes are loaded on demand. A shapefile layer fills them into the feature
			// itself, so they are read again afterwards, while any other layer gets them from the
			// shared DataProvider by layer index.
			if (values == null) {
				if (featureLayer instanceof IShapefileLayer) {
					((IShapefileLayer) featureLayer)
							.loadFeatureAttribute(selectedFeature);

					values = selectedFeature.getValues();
				} else
					values = DataProvider.getDataProvider()
							.loadOtherAttribute(layerIndex, selectedFeature);
			}
			String[] fields = featureClass.getFields();

			listener.notify(mapControl, featureLayer, selectedFeature, fields,
					values);
		}
	}

	public void draw(Canvas canvas) {
		if (enabled)
			selector.draw(canvas);
	}

	public int getX() {
		return touchX;
	}

	public int getY() {
		return touchY;
	}

	/**
	 * Always reports the key as handled, even when the tool is disabled.
	 */
	public boolean keyPressed(int keyCode) {
		if (enabled)
			selector.keyPressed(keyCode);
		return true;
	}

	/**
	 * The map is repainted on every move, enabled or not, so the selector's drawing follows the
	 * finger.
	 */
	public void pointerDragged(int x, int y, int x2, int y2) {
		if (enabled)
			selector.pointerDragged(x, y, x2, y2);

		mapControl.repaint();
	}

	public void pointerPressed(int x, int y, int x2, int y2) {
		if (enabled)
			selector.pointerPressed(x, y, x2, y2);

		mapControl.repaint();
	}

	/**
	 * While enabled, the selector's resolved position replaces the raw release point, and the
	 * selector is reset so the next gesture starts fresh.
	 */
	public void pointerReleased(int x, int y, int x2, int y2) {
		if (enabled) {
			selector.pointerReleased(x, y, x2, y2);
			x = selector.getX();
			y = selector.getY();
			selector.reset();
		}
		touchX = x;
		touchY = y;
		mapControl.repaint();

		// Cleared before hit-testing so a miss leaves no stale feature from an earlier tap.
		selectedFeature = null;

		IPoint mapPoint;
		ILayer layer = null;
		int i, iFeature = 0;
		boolean found = false;
		IFeatureLayer fl = null;
		IMap map = mapControl.getMap();
		IPoint point = new Point(x, y); // 点在屏幕坐标系中的坐标
		IDisplayTransformation dt = mapControl.getDisplay()
				.getDisplayTransformation();
		IFeatureClass fc = null;
		int featureCount, shapeType;
		IGeometry geometry;
		// Point pass. Because layers are scanned from the highest index down, a hit on a higher
		// layer wins over lower ones.
		for (i = map.getLayerCount() - 1; i >= 0; i--) {
			layer = map.getLayer(i);
			if (!(layer instanceof IFeatureLayer) || !layer.getVisible())
				continue;
			fl = (IFeatureLayer) layer;
			if (!fl.getSelectable())
				continue;
			fc = fl.getFeatureClass();
			if ((shapeType = fc.getShapeType()) == 1) {
				featureCount = fc.getFeatureCount();
				mapPoint = new Point();
				for (iFeature = 0; iFeature < featureCount; iFeature++) {
					geometry = fc.getFeature(iFeature).getShape();
					// Each part of a multipoint is moved to screen coordinates and tested with
					// touches against the tap point; if no part matches, the loop goes on to the
					// next feature.
					if (geometry instanceof IMultiPoint) {
						IFeature feature = fc.getFeature(iFeature);
						Point p = new Point();
						MultiPoint multiPoint = (MultiPoint) feature
								.getShape();
						int geometryCount = multiPoint.getNumGeometries();
						int k;
						for (k = 0; k < geometryCount; k++) {
							IPoint gp = (IPoint) multiPoint.getGeometry(k);
							dt.fromMapPoint(gp, p);
							if (p.touches(point))
								break;
						}
						// no part of the multipoint was hit
						if (k >= geometryCount) {
							continue;
						}
					} else {
						ISymbol symbol = fl.getRenderer().getSymbolByFeature(
								fc.getFeature(iFeature));
						// The hit box for a single point is a square of the marker size around its
						// screen position. With size 10 and the point at (100, 200), the half size
						// is 5, so a tap hits only when 95 < x < 105 and 195 < y < 205. A symbol
						// that is not a marker gives size 0, so no tap can hit it.
						int size = symbol instanceof IMarkerSymbol ? (int) ((IMarkerSymbol) symbol)
								.getSize() : 0;// 标记的屏幕尺寸
						size /= 2;
						dt.fromMapPoint((IPoint) geometry, mapPoint);
						int sx = (int) mapPoint.getX();
						int sy = (int) mapPoint.getY();
						if (sx - size >= x || x >= sx + size || sy - size >= y
								|| y >= sy + size)
							continue;
					}
					found = true;
					break;
				}
			} else if (shapeType == 8) {
				// For shape type 8, every feature is read as a multipoint and each of its parts is
				// tested in screen coordinates.
				MultiPoint multiPoint;
				featureCount = fc.getFeatureCount();
				mapPoint = new Point();
				for (iFeature = 0; iFeature < featureCount; iFeature++) {
					multiPoint = (MultiPoint) fc.getFeature(iFeature)
							.getShape();
					int geometryCount = multiPoint.getNumGeometries();
					for (int k = 0; k < geometryCount; k++) {
						IPoint p = (IPoint) multiPoint.getGeometry(k);
						dt.fromMapPoint(p, mapPoint);
						if (((ISpatialRelation) mapPoint).touches(point)) {
							found = true;
							break;
						}
					}
					if (found)
						break;
				}
			}
			// Breaking out of the layer loop as well keeps i and iFeature at the values of the
			// hit.
			if (found)
				break;
		}
		// Line pass, reached only when no point matched. Vertices are converted to screen
		// coordinates and a new screen line is tested with touches, so the test is done in pixels.
		if (!found) {
			for (i = map.getLayerCount() - 1; i >= 0; i--) {
				layer = map.getLayer(i);
				if (!(layer instanceof IFeatureLayer) || !layer.getVisible())
					continue;
				fl = (IFeatureLayer) layer;
				if (!fl.getSelectable())
					continue;
				fc = fl.getFeatureClass();
				if ((shapeType = fc.getShapeType()) == 3) {

					featureCount = fc.getFeatureCount();
					for (iFeature = 0; iFeature < featureCount; iFeature++) {
						geometry = fc.getFeature(iFeature).getShape();
						if (geometry instanceof IMultiLineString) {
							IFeature feature = fc.getFeature(iFeature);
							MultiLineString mls = (MultiLineString) feature
									.getShape();
							int geometryCount = mls.getNumGeometries();
							int k;
							for (k = 0; k < geometryCount; k++) {
								ILineString gp = (ILineString) mls
										.getGeometry(k);
								IPoint[] points = new IPoint[gp.getNumPoints()];
								for (int l = 0; l < points.length; l++) {
									points[l] = new Point();
									dt.fromMapPoint(gp.getPoint(l), points[l]);
								}
								ILineString lineString = new LineString(points,
										points.length, null);
								if (((ISpatialRelation) lineString).touches(point))
									break;
							}
							// k stops below geometryCount only when some part was touched.
							if (k < geometryCount) {
								found = true;
								break;
							}
						} else {
							ILineString lineString = (ILineString) geometry;
							IPoint[] points = new IPoint[lineString
									.getNumPoints()];
							for (int k = 0; k < points.length; k++) {
								points[k] = new Point();
								dt.fromMapPoint(lineString.getPoint(k),
										points[k]);
							}
							lineString = new LineString(points, points.length,
									null);
							if (((ISpatialRelation) lineString).touches(point)) {
								found = true;
								break;
							}
						}
						if (found)
							break;
					}
				}
				if (found)
					break;
			}
		}
		// Polygon pass, run last. Unlike the other passes, the tap is converted to map coordinates
		// and tested with contains against the stored polygon, so no vertices need converting.
		if (!found) {
			for (i = map.getLayerCount() - 1; i >= 0; i--) {
				layer = map.getLayer(i);
				if (!(layer instanceof IFeatureLayer) || !layer.getVisible())
					continue;
				fl = (IFeatureLayer) layer;
				if (!fl.getSelectable())
					continue;
				fc = fl.getFeatureClass();
				shapeType = fc.getShapeType();
				if (shapeType == 5) {
					Polygon polygon;
					featureCount = fc.getFeatureCount();
					mapPoint = new Point();
					for (iFeature = 0; iFeature < featureCount; iFeature++) {
						geometry = fc.getFeature(iFeature).getShape();
						if (geometry instanceof MultiPolygon) {
							Polygon p;
							IFeature feature = fc.getFeature(iFeature);
							Point pp = new Point();
							MultiPolygon multiPolygon = (MultiPolygon) feature
									.getShape();
							int geometryCount = multiPolygon.getNumGeometries();
							int k;
							for (k = 0; k < geometryCount; k++) {
								p = multiPolygon.getGeometry(k);
								dt.toMapPoint(point, pp);
								if (p.contains(pp))
									break;
							}
							if (k >= geometryCount) {
								continue;
							}
							found = true;
						} else {
							polygon = (Polygon) geometry;
							dt.toMapPoint(point, mapPoint);
							if (polygon.contains(mapPoint))
								found = true;
						}
						if (found)
							break;
					}
				}
				if (found)
					break;
			}
		}
		// The loop counters still hold the layer and feature of the hit, because each loop breaks
		// as soon as found is set.
		if (!found)
			return;
		// Narrowed to a byte, so the index keeps its value only for layer indices up to 127.
		layerIndex = (byte) i;
		featureClass = fc;
		selectedFeature = fc.getFeature(iFeature);
		featureLayer = fl;
		action();
	}
}

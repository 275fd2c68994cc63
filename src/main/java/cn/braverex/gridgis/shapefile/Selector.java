/*
 * Turns pointer gestures on a MapControl into feature selections. A press records the start point
 * and, in single selection, opens a Magnifier over the map's cache bitmap. Drags move the current
 * point and the magnifier. Release closes the magnifier and runs the query. Single selection
 * stores one hit in ft and layer; multiple selection, switched on by openMultipleSelection, fills
 * the fts and layers vectors from a box or circle spanned between the press point and the current
 * point. The mode field decides which map layers are searched, and draw paints only while dragged
 * is true.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.so.SpatialOperator;

import java.util.Vector;

/**
 * 描述： 选择工具类 使用方法： 1.创建实例 Selector selector = new Selector (mapcontrol);
 * 2.设置模式 selector.setMode (mode);//0 只选ShapefileLayer，2 选所有IShapefileLayer，1 不做选择
 * 3.多选模式时打开多选 selector.openMultipleSelection (multiType);//0 矩形，1 圆形
 * 4.取得选择结果 selector.getSelectedFeatures(), selector.getSelectedFeature
 * ();
 */
public class Selector implements IMapTool {
	/**
	 * Factor and line width are read only when pointerPressed creates a new magnifier, so their
	 * setters must be called before a press to affect it.
	 */
	private float magnifierFactor = 1.0f;
	private float magnifierLineWidth;
	protected MapControl mapControl;
	/**
	 * ft and layer hold the single-selection result; every release outside mode 1 clears them
	 * before querying.
	 */
	protected IFeature ft;
	protected IFeatureLayer layer;
	/**
	 * True from pointerPressed until pointerReleased or reset; draw paints nothing otherwise.
	 */
	protected boolean dragged;

	/**
	 * Copied into the magnifier only when it is created.
	 */
	protected int xoffset, yoffset;
	/**
	 * x and y follow the pointer on every event, but x2 and y2 are set only in pointerPressed, so
	 * they stay at the press point and act as the fixed corner of the box or centre of the circle.
	 */
	protected int x, y, x2, y2;
	protected Paint paint;
	/**
	 * 0 searches only ShapefileLayer instances, 2 any IShapefileLayer, 1 makes release skip
	 * selection; any other value matches no layer, so nothing is ever selected.
	 */
	protected int mode;
	/**
	 * Filled in step, so layers.get(i) is the layer that fts.get(i) came from; each queried
	 * feature is added at most once.
	 */
	protected Vector fts, layers;
	protected boolean isMulti;
	/**
	 * 0 draws and selects by box, 1 by circle; any other value draws and selects nothing.
	 */
	protected int multiType;
	/**
	 * Non-null only between a single-selection press and the following release or reset.
	 */
	protected Magnifier magnifierView;

	public Selector(MapControl mapControl) {
		this.mapControl = mapControl;
		dragged = false;
		xoffset = yoffset = 0;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		mode = 0;
		fts = new Vector();
		layers = new Vector();
		isMulti = false;
		multiType = 0;
		magnifierView = null;
	}

	public void action() {
	}

	public void closeMultipleSelection() {
		isMulti = false;
	}

	public void draw(Canvas canvas) {
		if (dragged) {
			if (!isMulti) {
				if (magnifierView != null)
					magnifierView.draw(canvas);
			} else {
				switch (multiType) {
				case 0:
					canvas.drawRect(x, y, x2, y2, paint);
					break;
				case 1:
					// Radius is the distance from the press point to the pointer and the circle is
					// centred on the press point, e.g. press (100,100) and pointer (130,140) give
					// radius 50.
					float radius = (float) Arithmetic.Distance(x, y, x2, y2);
					canvas.drawCircle(x2, y2, radius, paint);
					break;
				}
			}
		}
	}

	public IFeature getSelectedFeature() {
		return ft;
	}

	public Vector getSelectedFeatures() {
		return fts;
	}

	public IFeatureLayer getSelectedLayer() {
		return layer;
	}

	public Vector getSelectedLayers() {
		return layers;
	}

	public int getX() {
		return x;
	}

	public int getX2() {
		return x2;
	}

	public int getY() {
		return y;
	}

	public int getY2() {
		return y2;
	}

	public boolean isMultipleSelection() {
		return isMulti;
	}

	public boolean keyPressed(int keycode) {
		return false;
	}

	public void openMultipleSelection(int type) {
		isMulti = true;
		multiType = type;
	}

	/**
	 * Stores the current pointer position, moves the magnifier view and
	 * repaints the map.
	 */
	public void pointerDragged(int x, int y, int _x2, int _y2) {
		this.x = x;
		this.y = y;
		if (!isMulti && magnifierView != null) {
			// Update center of magnifier view then refresh view
			magnifierView.setCenter(x, y);
		}
		mapControl.repaint();
	}

	/**
	 * Stores the start position of the pointer and, in single selection,
	 * opens the magnifier view.
	 */
	public void pointerPressed(int x, int y, int x2, int y2) {
		this.x = x;
		this.y = y;
		// Both corners start at the press point, so the outline is empty until the pointer moves.
		this.x2 = x;
		this.y2 = y;

		dragged = true;
		// An existing magnifier is reused, so a new one is built only after the previous one was
		// dropped on release or reset.
		if (!isMulti && magnifierView == null) {
			// Initialize the magnifier view
			magnifierView = new Magnifier(magnifierFactor);
			magnifierView.setLineWidth(magnifierLineWidth);
			magnifierView.setBitmap(mapControl.getCache());
			magnifierView.setOffset(xoffset, yoffset);
			magnifierView.setCenter(x, y);
			// Repaint makes the new magnifier appear at once.
			mapControl.repaint();
		}
	}

	/**
	 * Closes the magnifier view and selects the features at the pointer
	 * position or inside the drawn box or circle.
	 */
	public void pointerReleased(int x, int y, int _x2, int _y2) {
		this.x = x;
		this.y = y;

		dragged = false;
		if (magnifierView != null) {
			// Stop magnifier view from being displayed
			magnifierView.getBitmap().recycle();
			magnifierView = null;
			// Refresh the map
			mapControl.repaint();
		}

		// Returning here, before the clearing below, keeps the previous selection results intact
		// in mode 1.
		if (mode == 1)
			return;

		IDisplayTransformation dt = mapControl.getDisplay()
				.getDisplayTransformation();
		IFeatureLayer _layer = null;
		int count = mapControl.getMap().getLayerCount();
		ILayer _lyr;
		IShapefileLayer lyr;

		// Cleared first so a release that hits nothing leaves null and empty results instead of
		// stale ones.
		ft = null;
		layer = null;
		fts.clear();
		layers.clear();
		if (isMulti) { // multiple selection
			int shapeType;
			IFeature _ft;
			Polygon polygon;
			Vector vct;
			int size;
			SpatialOperator operator = new SpatialOperator();

			switch (multiType) {
			case 0: // box selection
			{
				Point pt1 = new Point(x, y);
				Point pt2 = new Point(x2, y2);
				Point mapPt1 = new Point(), mapPt2 = new Point();
				dt.toMapPoint(pt1, mapPt1);
				dt.toMapPoint(pt2, mapPt2);
				// Corners go around the rectangle and repeat the first to close the ring, e.g. map
				// corners (0,0) and (4,3) give (0,0),(0,3),(4,3),(4,0),(0,0).
				double[] coords = new double[] { 
						mapPt1.getX(), mapPt1.getY(), 
						mapPt1.getX(), mapPt2.getY(), 
						mapPt2.getX(), mapPt2.getY(), 
						mapPt2.getX(), mapPt1.getY(), 
						mapPt1.getX(), mapPt1.getY() };
				LinearRing ring = new LinearRing(coords);
				polygon = new Polygon(ring);
				// The envelope is recalculated from the ring and used as a coarse filter in
				// selectFeature; the SpatialOperator tests below then decide exactly.
				polygon.recalcEnvelope();
				IEnvelope env = polygon.getEnvelope();
				for (int i = 0; i < count; i++) {
					_lyr = mapControl.getMap().getLayer(i);
					if ((mode == 0 && (_lyr instanceof ShapefileLayer))
							|| (mode == 2 && (_lyr instanceof IShapefileLayer))) {
						// Only layers that pass the mode filter get _layer assigned, which is why
						// the null test on lyr must come before getSelectable.
						lyr = (IShapefileLayer) _lyr;
						_layer = (IFeatureLayer) _lyr;
					} else
						lyr = null;
					if (lyr == null || !_layer.getSelectable())
						continue;
					vct = lyr.selectFeature(env);
					size = vct.size();
					shapeType = _layer.getShapeType();
					// Type 1 features must lie inside the shape, type 3 may also cross it, and
					// type 5 is also kept when the feature encloses the shape, so a small box
					// drawn inside an area still selects it; other types are never selected.
					if (shapeType == 1) {
						for (int j = 0; j < size; j++) {
							_ft = (IFeature) vct.get(j);
							if (operator.contains(polygon, _ft.getShape())) {
								fts.add(_ft);
								layers.add(_layer);
							}
						}
					} else if (shapeType == 3) {
						for (int j = 0; j < size; j++) {
							_ft = (IFeature) vct.get(j);
							if (operator.contains(polygon, _ft.getShape())
									|| operator.intersects(polygon, _ft
											.getShape())) {
								fts.add(_ft);
								layers.add(_layer);
							}
						}
					} else if (shapeType == 5) {
						for (int j = 0; j < size; j++) {
							_ft = (IFeature) vct.get(j);
							if (operator.contains(polygon, _ft.getShape())
									|| operator.intersects(polygon, _ft
											.getShape())
									|| operator.contains(_ft.getShape(),
											polygon)) {
								fts.add(_ft);
								layers.add(_layer);
							}
						}
					}
				}
			}
				break;
			case 1: // circle selection
			{
				Point pt1 = new Point(x, y);
				Point pt2 = new Point(x2, y2);
				Point mapPt1 = new Point(), mapPt2 = new Point();
				dt.toMapPoint(pt1, mapPt1);
				dt.toMapPoint(pt2, mapPt2);
				// The circle is approximated as a polygon and run through the same layer filter
				// and shape tests as the box.
				LineString lineString = Arithmetic
						.makeCircle(mapPt2, mapPt1, 180);
				polygon = new Polygon(lineString.toLinearRing());
				polygon.recalcEnvelope();
				IEnvelope env = polygon.getEnvelope();
				for (int i = 0; i < count; i++) {
					_lyr = mapControl.getMap().getLayer(i);
					if ((mode == 0 && (_lyr instanceof ShapefileLayer))
							|| (mode == 2 && (_lyr instanceof IShapefileLayer))) {
						lyr = (IShapefileLayer) _lyr;
						_layer = (IFeatureLayer) _lyr;
					} else
						lyr = null;
					if (lyr == null || !_layer.getSelectable())
						continue;
					vct = lyr.selectFeature(env);
					size = vct.size();
					shapeType = _layer.getShapeType();
					if (shapeType == 1) {
						for (int j = 0; j < size; j++) {
							_ft = (IFeature) vct.get(j);
							if (operator.contains(polygon, _ft.getShape())) {
								fts.add(_ft);
								layers.add(_layer);
							}
						}
					} else if (shapeType == 3) {
						for (int j = 0; j < size; j++) {
							_ft = (IFeature) vct.get(j);
							if (operator.contains(polygon, _ft.getShape())
									|| operator.intersects(polygon, _ft
											.getShape())) {
								fts.add(_ft);
								layers.add(_layer);
							}
						}
					} else if (shapeType == 5) {
						for (int j = 0; j < size; j++) {
							_ft = (IFeature) vct.get(j);
							if (operator.contains(polygon, _ft.getShape())
									|| operator.intersects(polygon, _ft
											.getShape())
									|| operator.contains(_ft.getShape(),
											polygon)) {
								fts.add(_ft);
								layers.add(_layer);
							}
						}
					}
				}
			}
				break;
			default:
				break;
			}
			// Returning keeps the multiple selection from falling into the single-point search
			// below.
			return;
		}
		// feature selection: point layers first, then lines, then polygons
		for (int i = count - 1; i >= 0; i--) {
			_lyr = mapControl.getMap().getLayer(i);
			if ((mode == 0 && (_lyr instanceof ShapefileLayer))
					|| (mode == 2 && (_lyr instanceof IShapefileLayer))) {
				lyr = (IShapefileLayer) _lyr;
				_layer = (IFeatureLayer) _lyr;
			} else
				lyr = null;
			if (lyr == null || !_layer.getSelectable())
				continue;
			if (_layer.getFeatureClass().getShapeType() == 1
					|| _layer.getFeatureClass().getShapeType() == 8) {
				// Padding comes from the renderer's symbol for a null feature; if that symbol is
				// not an IMarkerSymbol the padding stays 0.
				final ISymbol symbol = _layer.getRenderer().getSymbolByFeature(
						null);
				int size = 0;
				if (symbol instanceof IMarkerSymbol) {
					size = (int) ((IMarkerSymbol) symbol).getSize();
				}
				ft = lyr.selectFeature(dt, x, y, size);
				if (ft != null) {
					layer = _layer;
					break;
				}
			}
		}
		// Stop as soon as a feature was found so lower-priority groups cannot replace it.
		if (ft != null)
			return;
		for (int i = count - 1; i >= 0; i--) {
			_lyr = mapControl.getMap().getLayer(i);
			if ((mode == 0 && (_lyr instanceof ShapefileLayer))
					|| (mode == 2 && (_lyr instanceof IShapefileLayer))) {
				lyr = (IShapefileLayer) _lyr;
				_layer = (IFeatureLayer) _lyr;
			} else
				lyr = null;
			if (lyr == null || !_layer.getSelectable())
				continue;
			if (_layer.getFeatureClass().getShapeType() == 3
					|| _layer.getFeatureClass().getShapeType() == 12) {
				ft = lyr.selectFeature(dt, x, y, 0);
				if (ft != null) {
					layer = _layer;
					break;
				}
			}
		}
		if (ft != null)
			return;
		for (int i = count - 1; i >= 0; i--) {
			_lyr = mapControl.getMap().getLayer(i);
			if ((mode == 0 && (_lyr instanceof ShapefileLayer))
					|| (mode == 2 && (_lyr instanceof IShapefileLayer))) {
				lyr = (IShapefileLayer) _lyr;
				_layer = (IFeatureLayer) _lyr;
			} else
				lyr = null;
			if (lyr == null || !_layer.getSelectable())
				continue;
			if (_layer.getFeatureClass().getShapeType() == 5
					|| _layer.getFeatureClass().getShapeType() == 10) {
				ft = lyr.selectFeature(dt, x, y, 0);
				if (ft != null) {
					layer = _layer;
					break;
				}
			}
		}
	}

	public void reset() {
		// -100 places the stored pointer outside the visible area.
		x = y = -100;
		dragged = false;
		if (magnifierView != null) {
			if (magnifierView != null) {
				// Stop magnifier view from being displayed
				magnifierView.getBitmap().recycle();
				magnifierView = null;

				// Refresh the map
				mapControl.repaint();
			}
		}
	}

	public void setMagnifierFactor(float factor) {
		magnifierFactor = factor;
	}

	public void setMagnifierLineWidth(float width) {
		magnifierLineWidth = width;
	}

	public void setMode(int _mode) {
		mode = _mode;
	}

	public void setOffset(int x, int y) {
		xoffset = x;
		yoffset = y;
	}

	/**
	 * Lets a caller set the result directly without a pointer query; getSelectedFeature then
	 * returns it until the next release.
	 */
	public void setSelectedFeature(IFeature _ft) {
		this.ft = _ft;
	}

	public void setSelectedLayer(IFeatureLayer _layer) {
		this.layer = _layer;
	}
}

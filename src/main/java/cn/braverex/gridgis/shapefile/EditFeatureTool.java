/*
 * Implements an interactive map tool that edits shapefile features on an Android canvas. It can
 * move, insert or delete single vertices of one selected feature, or drag several selected
 * features at once. Pointer and key events arrive through the IMapTool callbacks and are also
 * forwarded to an embedded Selector while it is active. When a release completes a selection, the
 * tool records the chosen feature, layer and vertex indices in its fields; drags then move either
 * a screen-space cursor or cloned copies, and draw renders handles and rubber-band lines from that
 * shared state. The next release calls submit, whose action step builds the changed clone,
 * notifies the listener and writes it back through ShapefileLayer.updateFeature, with setType
 * choosing the operation beforehand.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.KeyEvent;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.SnapManager;
import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IPictureMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.display.SimpleLineSymbol;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.ucmap.OpenSourceMapLayer;

import java.util.Vector;

public class EditFeatureTool implements IMapTool, IEditTool {
	/**
	 * Screen position of the vertex being moved; set from the hit vertex on selection, shifted by
	 * drag deltas or D-pad keys, and converted to map coordinates when the edit is committed.
	 */
	private int screenX, screenY;
	private MapControl mapControl;
	/**
	 * Pointer position from the previous press or drag event, used to turn each drag into an
	 * increment.
	 */
	private int lastX, lastY;
	private ShapefileLayer layer;
	private boolean pointerDown;
	private IDisplayTransformation displayTransformation;
	/**
	 * Screen positions of the neighbouring vertices of the picked vertex, used only to draw the
	 * dashed rubber-band lines while a node is moved.
	 */
	private int prevX, prevY;
	private int nextX, nextY;
	/**
	 * True when the picked vertex is the first or last of its line or ring, so only the line to
	 * prevX, prevY is drawn and nextX, nextY are not refreshed.
	 */
	private boolean endSegment;
	/**
	 * Set while a vertex move, point move or multi-feature move is in progress; the next pointer
	 * release then commits instead of selecting.
	 */
	private boolean editing;
	private Paint paint;
	private DashPathEffect dashEffect;
	private Paint highlightPaint;
	/**
	 * Indices of the picked vertex and of the part inside a multi-geometry; vertexIndex is -1 when
	 * a whole point or MultiPoint member is picked.
	 */
	private int vertexIndex, partIndex;
	private int ringIndex; // 0 = exteriorRing, otherwise interiorRing
	private SnapManager snapManager;
	private float snapX, snapY;
	private boolean snapVisible;
	/**
	 * Features returned by the selector; editedFeatures holds clones of them and editedLayers
	 * their layers, all matched by index, so action pairs element i of each when updating.
	 */
	private Vector originalFeatures;
	private Vector editedFeatures = new Vector();
	/**
	 * Holds the replacement feature only for the duration of a listener onUpdateFeature call and
	 * is null otherwise, so a listener can read the pending result through this public field.
	 */
	public IFeature newFeature;
	/**
	 * Symbols of the selected features, matched by index and passed to flashFeatures together with
	 * their shapes.
	 */
	private Vector editedSymbols = new Vector();
	/**
	 * 点选图层Feature的工具
	 */
	public Selector selector;
	private IEditListener listener;
	/**
	 * When true, pointer and key events are also forwarded to the selector and its frame is drawn;
	 * it is turned off while a node or multi-feature move is in progress.
	 */
	private boolean selectorActive;
	/**
	 * Feature being edited in single-feature mode; after each successful update it is replaced by
	 * the clone that was written.
	 */
	private IFeature editFeature = null;
	/**
	 * Geometry whose vertex handles are drawn and hit-tested; null means nothing is selected.
	 */
	private IGeometry selectedShape = null;
	private OpenSourceMapLayer openSourceLayer;
	/**
	 * One of the Type_ constants, chosen through setType.
	 */
	private int toolType;
	private Vector editedLayers;

	public static final int Type_MoveNode = 0;
	public static final int Type_AddNode = 1;
	public static final int Type_DeleteNode = 2;
	public static final int Type_Move = 3;
	
	/**
	 * 构造函数
	 * @param mapControl map控件
	 */
	public EditFeatureTool(MapControl mapControl) {
		// Starts with no picked vertex or part and with the selector enabled, so the first
		// releases select a feature.
		pointerDown = false;
		vertexIndex = -1;
		partIndex = -1;

		this.mapControl = mapControl;
		layer = null;
		displayTransformation = mapControl.getDisplay()
				.getDisplayTransformation();

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		// Dash pattern for the rubber-band lines drawn from the cursor to the neighbouring
		// vertices.
		dashEffect = new DashPathEffect(new float[] { 3, 2, 3, 2 }, 1);

		highlightPaint = new Paint();
		highlightPaint.setColor(Color.RED);

		snapManager = null;
		
		selector = new Selector(mapControl);
		selectorActive = true;
		
		openSourceLayer = null;
		// Only the map's first layer is checked; when it is an OpenSourceMapLayer, committed
		// positions outside the longitude range are converted back to longitude and latitude in
		// action.
		if (mapControl.getMap().getLayer(0) instanceof OpenSourceMapLayer) {
			openSourceLayer = (OpenSourceMapLayer)mapControl.getMap().getLayer(0);
		}
		
		toolType = Type_MoveNode;
		editedLayers = null;
	}

	/**
	 * 判断屏幕坐标点是否落在线上（线先转换为屏幕坐标）
	 */
	private boolean isPointOnLine(int x, int y, LineString line) {
		// Projects each vertex to screen coordinates so the touch test is done in the same screen
		// space as x and y.
		int numPoints = line.getNumPoints();
		double[] temp = line.getPoints();
		// Interleaved x,y array: vertex i sits at 2i and 2i+1, e.g. the third vertex at indices 4
		// and 5.
		double[] points = new double[numPoints << 1];
		int j;
		Point point = new Point();
		Point point1 = new Point();
		for (int i = 0; i < numPoints;) {
			j = i << 1;
			point.setX(temp[j]);
			point.setY(temp[j + 1]);
			displayTransformation.fromMapPoint(point, point1);
			points[j] = point1.getX();
			points[j + 1] = point1.getY();
			
			i++;
		}
		LineString screenLine = new LineString(points);
		point.setX(x);
		point.setY(y);
		return screenLine.touches(point);
	}

	/**
	 * Converts the screen position to map coordinates and inserts into line the point on it
	 * nearest to that position.
	 */
	private void insertNearestVertex(int x, int y, LineString line) {
		Point point = new Point();
		Point point1;
		displayTransformation.toMapPoint(x, y, point);
		point1 = (Point) Arithmetic.GetNearestPoint(point.getX(), point.getY(),
				line);
		// getLastPos reads a value left by the GetNearestPoint call just above, so the two calls
		// must stay together; the new vertex is inserted at that position plus one.
		line.addPoint(Arithmetic.getLastPos() + 1, point1.getX(), point1.getY());
	}

	
	/**
	 * 将当前的编辑结果更新到图层
	 */
	@Override
	public void action() {
		// Without an edit in progress this only re-enables the selector.
		if (editing) {
			// 如果选择了多个图层，在保存时进行多个矢量图层的更新
			if (editedFeatures.size() > 0) {
				// Multi-feature move: the clones were already offset during the drag; each is
				// written over the original with the same index, between the static
				// beginEdit/beginAddUndo and endEdit/endAddUndo calls.
				int length = editedFeatures.size();
				ShapefileLayer layer = null;
				ShapefileLayer.beginEdit();
				ShapefileLayer.beginAddUndo();
				for (int i = 0; i < length; i++)
				{
					// Entries whose layer is not a ShapefileLayer are skipped, leaving their
					// originals unchanged.
					if (editedLayers.get(i) instanceof ShapefileLayer)
					{
						layer = (ShapefileLayer) editedLayers.get(i);
					}
					else
					{
						layer = null;
					}
					if (layer != null)
					{
						// 等待回调处理
						if (listener != null) {
							// The listener is told before the layer is updated; during the
							// callback newFeature holds the replacement.
							newFeature = (IFeature) editedFeatures.get(i);
							listener.onUpdateFeature((IFeature) originalFeatures
									.get(i), layer);
							newFeature = null;
						}
						layer.updateFeature((IFeature) originalFeatures.get(i),
								(IFeature) editedFeatures.get(i), true, false);
					}
				}

				ShapefileLayer.endEdit();
				ShapefileLayer.endAddUndo();
				// Clearing the clones ends the multi-feature move, so draw stops drawing them.
				editedFeatures.clear();
				mapControl.refresh();

			} else if (editFeature != null) {
				// Single-feature branch: moves the picked vertex or point to the current cursor
				// position.
				Point point = new Point();
				Point snap;

				// A snap point, already in map coordinates, takes precedence over the converted
				// screen position.
				if (snapManager != null)
					snap = snapManager.getSnap(screenX, screenY);
				else
					snap = null;
				if (snap == null) {
					displayTransformation.toMapPoint(screenX, screenY, point);
				} else {
					point.setX(snap.getX());
					point.setY(snap.getY());
				}
				// An x outside -180..180 is converted with toLonLat, the layer's offset at that
				// location is subtracted from the map position, and the result is converted again,
				// so the stored point is in longitude and latitude; both conversions truncate the
				// coordinates to int first.
				if (openSourceLayer != null && (-180 > point.getX() || point.getX() > 180))
				{
					 IPoint lonLat = openSourceLayer.toLonLat((int)point.getX(), (int)point.getY());
					 IPoint unitOffset = openSourceLayer.getOffset(lonLat.getX(), lonLat.getY());
					 lonLat = openSourceLayer.toLonLat((int) (point.getX()-unitOffset.getX()), (int)(point.getY() - unitOffset
							.getY()));
					 point.setX(lonLat.getX());
					 point.setY(lonLat.getY());
				}
				// A clone is edited so that updateFeature and the listener receive both the
				// unchanged original and the result.
				IFeature feature = editFeature.clone(true, false);
				IGeometry shape = feature.getShape();
				Point point1;
				// vertexIndex, partIndex and ringIndex were set when the vertex was hit in
				// pointerReleased; the case labels give the geometry type codes.
				switch (shape.getGeometryType()) {
				case 1: // Point
					point1 = (Point) shape;
					point1.setX(point.getX());
					point1.setY(point.getY());
					break;
				case 3: // LineString
					LineString selection = (LineString) shape;
					// For lines the picked vertex is simply replaced; endpoints have no partner to
					// keep in step.
					selection.setPoint(vertexIndex, point);
					break;
				case 8: // MultiPoint
					// A MultiPoint member is moved as a whole, chosen by partIndex.
					point1 = (Point) ((MultiPoint) shape)
							.getGeometry(partIndex);
					point1.setX(point.getX());
					point1.setY(point.getY());
					break;
				case 12: // MultiLineString
					LineString line = (LineString) ((MultiLineString) shape)
							.getGeometry(partIndex);
					line.setPoint(vertexIndex, point);
					break;
				case 5: // Polygon
					Polygon g = ((Polygon) shape);
					LinearRing ring = (LinearRing) (ringIndex == 0 ? g
							.getExteriorRing() : g
							.getInteriorRing(ringIndex - 1));
					// A ring's first and last vertices form its closing point, so moving either
					// moves both, the last receiving its own Point instance; e.g. in a 5-point
					// ring picking index 4 also rewrites index 0.
					if (vertexIndex == 0 || vertexIndex == ring.getNumPoints() - 1) {
						ring.setPoint(0, point);
						ring.setPoint(ring.getNumPoints() - 1, new Point(point
								.getX(), point.getY()));
					} else {
						ring.setPoint(vertexIndex, point);
					}
					break;
				case 10: // MultiPolygon
					g = (Polygon) ((MultiPolygon) shape).getGeometry(partIndex);
					ring = (LinearRing) (ringIndex == 0 ? g.getExteriorRing() : g
							.getInteriorRing(ringIndex - 1));
					if (vertexIndex == 0 || vertexIndex == ring.getNumPoints() - 1) {
						ring.setPoint(0, point);
						ring.setPoint(ring.getNumPoints() - 1, new Point(point
								.getX(), point.getY()));
					} else {
						ring.setPoint(vertexIndex, point);
					}
					break;
				// Other geometry types end the edit without any update.
				default:
					editing = false;
					return;
				}

				// The bounding envelope is recomputed because the coordinates were changed in
				// place.
				shape.recalcEnvelope();
				
				if (listener != null) {
					newFeature = feature;
					listener.onUpdateFeature(editFeature, layer);
					newFeature = null;
				}
				// The update is only attempted when a layer is known; done stays false otherwise.
				boolean done = false;
				if (layer != null && editFeature != null)
				{
					done = layer.updateFeature(editFeature, feature, true, false);
				}
				
				// On success the written clone becomes the new edit target so further edits start
				// from it.
				if (done) {
					editFeature = null;
					editFeature = feature;
					selectedShape = shape;
					mapControl.refresh();
				}
				// A failed update, or any single-point edit, ends the selection; lines and
				// polygons stay selected for further vertex edits.
				if (!done || shape.getGeometryType() == 1)
				{
					selectedShape = null;
					editFeature = null;
				}
			}

			editing = false;
		}
		selectorActive = true;
	}

	@Override
	public void cancel() {
	}

	/**
	 * Drops the snap manager and repaints to remove the snap marker; does nothing when snapping is
	 * already off.
	 */
	public void closeSnap() {
		if (snapManager != null) {
			snapManager = null;
			mapControl.repaint();
		}
	}

	@Override
	public void confirm() {
	}

	/**
	 * 在地图上绘制刚才点选或者框选的以后需要进行编辑的要素
	 */
	@Override
	public void draw(Canvas g) {
		// While a multi-feature move is dragged, each clone is drawn with its layer's renderer
		// symbol; the display's canvas is switched to g for these calls and restored afterwards.
		if (editedFeatures.size() > 0 && pointerDown)
		{
			Display display = (Display) mapControl
			.getDisplay();
			int featuresNum = editedFeatures.size();
			Canvas canvasOld = display.getCanvas();
			display.setCanvas(g);
			IFeatureLayer layer = null;
			ISymbol symbol = null;
			for (int i = 0; i < featuresNum; i++) {
				IGeometry shape = ((IFeature) editedFeatures.get(i))
				.getShape();
				layer = (IFeatureLayer) editedLayers.get(i);
				symbol = layer.getRenderer().getSymbolByFeature((IFeature) editedFeatures.get(i));
				// Picture marker and simple line symbols use dedicated drawing calls; other
				// symbols go to the general point, polyline or polygon routines.
				switch (shape.getGeometryType()) {
				case 1: // Point
				case 8: // MultiPoint
					if (symbol instanceof PictureMarkerSymbol)
						display.DrawImagePoint(shape,
								(PictureMarkerSymbol) symbol);
					else
						display.DrawPoint(shape,
								(MarkerSymbol) symbol);
					break;
				case 3: // LineString
				case 12: // MultiLineString
					if (symbol instanceof SimpleLineSymbol)
						display.DrawSimpleline(shape,
								(SimpleLineSymbol) symbol);
					else
						display.DrawPolyline(shape,
								(LineSymbol) symbol);
					break;
					
				case 5: // Polygon
				case 10: // MultiPolygon
					display.DrawPolygon(shape,
							(FillSymbol) symbol);
					break;
				}
			}
			display.setCanvas(canvasOld);
		}
		
		
		
		
		// Draws a filled 10-pixel square handle, from x-5,y-5 to x+5,y+5, on every vertex of the
		// selected shape in mostly opaque black.
		if (selectedShape != null) {
			paint.setColor(0xC0000000);
			paint.setStyle(Paint.Style.FILL);
			Point point = new Point();
			switch (selectedShape.getGeometryType()) {
			case 1: // Point
				Point point2 = (Point) selectedShape;
				displayTransformation.fromMapPoint(point2, point);
				
				// A point with a picture marker is highlighted by drawing the reversed picture and
				// then the normal picture over it, both centred on the point, instead of a square.
				ISymbol s = (ISymbol)layer.getRenderer().getSymbolByFeature(editFeature);
				if (s instanceof PictureMarkerSymbol)
				{
					
					((PictureMarkerSymbol) s).getReversePicture().draw(g,
							(int) point.getX() - ((PictureMarkerSymbol) s).getReversePicture()
									.getWidth() / 2, (int) point.getY() - ((PictureMarkerSymbol) s).getReversePicture()
									.getHeight() / 2, null);
					((PictureMarkerSymbol) s).getPicture().draw(g,
							(int) point.getX() - ((PictureMarkerSymbol) s).getPicture()
									.getWidth() / 2, (int) point.getY() - ((PictureMarkerSymbol) s).getPicture()
									.getHeight() / 2, null);
				}
				else
				{
					g.drawRect((float) (point.getX() - 5),
							(float) (point.getY() - 5),
							(float) (point.getX() + 5),
							(float) (point.getY() + 5), paint);
				}
				break;
			case 3: // LineString
				LineString line = (LineString) selectedShape;
				for (int i = 0; i < line.getNumPoints(); i++) {
					IPoint point1 = line.getPoint(i);
					displayTransformation.fromMapPoint(point1, point);
					g.drawRect((float) (point.getX() - 5),
							(float) (point.getY() - 5),
							(float) (point.getX() + 5),
							(float) (point.getY() + 5), paint);
				}
				break;
			case 8: // MultiPoint
				MultiPoint point3 = (MultiPoint) selectedShape;
				int partCount = point3.getNumGeometries();
				for (int i = 0; i < partCount; i++) {
					Point point5 = (Point) (point3
							.getGeometry(i));
					displayTransformation.fromMapPoint(point5, point);
					g.drawRect((float) (point.getX() - 5),
							(float) (point.getY() - 5),
							(float) (point.getX() + 5),
							(float) (point.getY() + 5), paint);
				}
				break;
			case 12: // MultiLineString
				MultiLineString lines = (MultiLineString) selectedShape;
				for (int i = 0; i < lines.getNumGeometries(); i++) {
					line = (LineString) lines.getGeometry(i);

					IPoint point4;
					for (int j = 0; j < line.getNumPoints(); j++) {
						point4 = line.getPoint(j);
						displayTransformation.fromMapPoint(point4, point);
						g.drawRect((float) (point.getX() - 5),
								(float) (point.getY() - 5),
								(float) (point.getX() + 5),
								(float) (point.getY() + 5), paint);
					}
				}
				break;
			case 5: // Polygon
				Polygon polygon = (Polygon) selectedShape;
				// Every vertex of the exterior ring and of each interior ring gets a handle.
				LinearRing ring = (LinearRing)polygon.getExteriorRing();
				for (int i = 0; i < ring.getNumPoints(); i++) {
					IPoint point5 = ring.getPoint(i);
					displayTransformation.fromMapPoint(point5, point);
					g.drawRect((float) (point.getX() - 5),
							(float) (point.getY() - 5),
							(float) (point.getX() + 5),
							(float) (point.getY() + 5), paint);
				}
				for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
					ring = (LinearRing) polygon.getInteriorRing(i);
					for (int j = 0; j < ring.getNumPoints(); j++) {
						IPoint point5 = ring.getPoint(j);
						displayTransformation.fromMapPoint(point5, point);
						g.drawRect((float) (point.getX() - 5),
								(float) (point.getY() - 5),
								(float) (point.getX() + 5),
								(float) (point.getY() + 5), paint);
					}
				}
				break;
			case 10: // MultiPolygon
				MultiPolygon polygons = (MultiPolygon) selectedShape;
				for (int i = 0; i < polygons.getNumGeometries(); i++) {
					Polygon polygon1 = (Polygon) polygons.getGeometry(i);
					ring = (LinearRing)polygon1.getExteriorRing();
					int j, k;
					for (j = 0; j < ring.getNumPoints(); j++) {
						IPoint point5 = ring.getPoint(j);
						displayTransformation.fromMapPoint(point5, point);
						g.drawRect((float) (point.getX() - 5),
								(float) (point.getY() - 5),
								(float) (point.getX() + 5),
								(float) (point.getY() + 5), paint);
					}
					for (j = 0; j < polygon1.getNumInteriorRing(); j++) {
						ring = (LinearRing) polygon1.getInteriorRing(j);
						for (k = 0; k < ring.getNumPoints(); k++) {
							IPoint point5 = ring.getPoint(k);
							displayTransformation.fromMapPoint(point5, point);
							g.drawRect((float) (point.getX() - 5),
									(float) (point.getY() - 5),
									(float) (point.getX() + 5),
									(float) (point.getY() + 5), paint);
						}
					}
				}
				break;
			}
		}

		// 显示当前选择节点的修改状态
		if (editing && toolType == Type_MoveNode) {
			// While a node is moved, the dashed lines from the cursor to its neighbours and the
			// cursor marker are drawn in red, then the colour is reset to black.
			paint.setColor(Color.RED);

			// vertexIndex is -1 for point edits, which have no neighbours to connect.
			if (vertexIndex != -1) {
				paint.setPathEffect(dashEffect);
				g.drawLine(screenX, screenY, prevX, prevY, paint);
				if (!endSegment)
					g.drawLine(screenX, screenY, nextX, nextY, paint);
				paint.setPathEffect(null);
			}
			// With a picture marker symbol the moved point is previewed with its own image at the
			// cursor; otherwise a square is drawn.
			ISymbol s = (ISymbol)layer.getRenderer().getSymbolByFeature(editFeature);
			if (s instanceof IPictureMarkerSymbol)
			{
				((IPictureMarkerSymbol) s).getPicture().draw(g,
						screenX - ((IPictureMarkerSymbol) s).getPicture().getWidth() / 2,
						screenY - ((IPictureMarkerSymbol) s).getPicture().getHeight() / 2, null);
			}
			else
			{
				g.drawRect(screenX - 5, screenY - 5, screenX + 5, screenY + 5,
						paint);
			}
			paint.setColor(Color.BLACK);
		}
		

		// 画选择框
		if (selectorActive) {
			selector.draw(g);
		}
		

		//画吸附点
		if (snapManager != null && snapVisible) {
			// The snap marker is a circle of radius 10 with a cross, at the screen position
			// computed in pointerDragged.
			snapManager.draw(g, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			g.drawCircle(snapX, snapY, 10, paint);
			g.drawLine(snapX - 5, snapY, snapX + 5, snapY, paint);
			g.drawLine(snapX, snapY - 5, snapX, snapY + 5, paint);
		}
	}

	@Override
	public boolean keyPressed(int key) {
		// 选择框事件的处理
		if (selectorActive) {
			selector.keyPressed(key);
		}
		
		// During an edit the D-pad nudges the cursor one pixel per press and repaints; the method
		// returns false in that case and for other keys, and true only when no edit is running.
		if (editing) {
			switch (key) {
			case KeyEvent.KEYCODE_DPAD_UP:
				--screenY;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				++screenY;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				--screenX;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				++screenX;
				break;
			default:
				return false;
			}
			mapControl.repaint();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Replaces any existing snap manager with a fresh one initialised for this map, then repaints.
	 */
	public void openSnap() {
		if (snapManager != null) {
			snapManager = null;
		}
		snapManager = new SnapManager();
		snapManager.init(mapControl);
		mapControl.repaint();
	}

	/**
	 * 处理鼠标、键盘的拖动事件
	 */
	@Override
	public void pointerDragged(int x, int y, int width, int height) {
		// 选择控件的相关处理
		if (selectorActive) {
			selector.pointerDragged(x, y, width, height);
		}

		// Drags only change edit state after a press while an edit is running.
		if (editing && pointerDown) {
			//移动整个feature
			if (toolType == Type_Move && editedFeatures.size() > 0)
			{
				// Whole-feature move: both pointer positions are converted to map coordinates and
				// subtracted, and the offset is applied to every clone; e.g. positions that map to
				// x 100.0 and 98.5 move each clone by 1.5 in x.
				Point startPt = new Point();
				displayTransformation.toMapPoint(x, y, startPt);
				Point endPt = new Point();
				displayTransformation.toMapPoint(lastX, lastY, endPt);
				double xOffset = startPt.getX() - endPt.getX();
				double yOffset = startPt.getY() - endPt.getY();
				int length = editedFeatures.size();
				for (int i = 0; i < length; i++)
				{
					((IFeature)editedFeatures.get(i)).getShape().offset(xOffset, yOffset);
				}
			}
			//移动节点
			else
			{
				// Node move: only the screen cursor moves; the geometry changes when the release
				// commits.
				screenX += x - lastX;
				screenY += y - lastY;
			}
			// Storing the position makes the next drag event report only the new increment.
			lastX = x;
			lastY = y;

			mapControl.repaint();
		}
		// Snapping is evaluated at the cursor position rather than the raw pointer, and only while
		// the selector is inactive; the snapped map point is kept in screen coordinates for draw.
		if (snapManager != null && !selectorActive) {
			Point p = snapManager.getSnap(screenX, screenY);
			if (p != null) {
				Point point = new Point();
				displayTransformation.fromMapPoint(p, point);
				snapX = (float) point.getX();
				snapY = (float) point.getY();
				snapVisible = true;
			} else {
				snapVisible = false;
			}
		}
	}

	@Override
	public void pointerPressed(int x, int y, int width, int height) {
		Point point;

		if (selectorActive) {
			selector.pointerPressed(x, y, width, height);
		}
		// The press position is the starting point for the increments computed in pointerDragged.
		lastX = x;
		lastY = y;
		point = new Point();
		displayTransformation.toMapPoint(x, y, point);
		pointerDown = true;
	}

	/**
	 * 处理鼠标、键盘释放的事件，大部分与编辑有关
	 */
	@Override
	public void pointerReleased(int x, int y, int width, int height) {
		Point selection;
		// Releasing always hides the snap marker; a release during an edit commits it through
		// submit and does nothing else.
		pointerDown = false;
		snapVisible = false;
		if (editing) {
			submit();
			return;
		}

		// 第一次释放键，处理选择框
		if (selectorActive) {
			selector.pointerReleased(x, y, width, height);
		}
		// With a shape already selected, the position reported by the selector is first tested
		// against that shape.
		if (selectedShape != null && !editing) {
			boolean found = false;
			selection = new Point(selector.getX(), selector.getY());
			// 非添加节点时，查找被点中的节点
			if (toolType != Type_AddNode) {
				// Each vertex is projected to screen coordinates and compared with the release
				// point; the first one that touches wins and its screen position becomes the
				// cursor.
				Point point = new Point();
				switch (selectedShape.getGeometryType()) {
				case 1: // Point
					displayTransformation.fromMapPoint((Point) selectedShape, point);
					if (point.touches(selection)) {
						screenX = (int) point.getX();
						screenY = (int) point.getY();
						partIndex = 0;
						vertexIndex = -1;
						found = true;
					}
					break;

				case 3: // LineString
					LineString curve = (LineString) selectedShape;
					for (int i = 0; i < curve.getNumPoints(); i++) {
						displayTransformation.fromMapPoint(curve.getPoint(i), point);
						if (point.touches(selection)) {
							screenX = (int) point.getX();
							screenY = (int) point.getY();
							partIndex = 0;
							vertexIndex = i;
							// Endpoints have one neighbour, vertex 1 for the first and the one
							// before it for the last, stored in prevX, prevY with endSegment set;
							// an inner vertex i gets i-1 and i+1.
							if (i == 0) {
								displayTransformation.fromMapPoint(curve
										.getPoint(1), point);
								prevX = (int) point.getX();
								prevY = (int) point.getY();
								endSegment = true;
							} else if (i == curve.getNumPoints() - 1) {
								displayTransformation.fromMapPoint(curve
										.getPoint(curve.getNumPoints() - 2), point);
								prevX = (int) point.getX();
								prevY = (int) point.getY();
								endSegment = true;
							} else {
								displayTransformation.fromMapPoint(curve
										.getPoint(i - 1), point);
								prevX = (int) point.getX();
								prevY = (int) point.getY();
								displayTransformation.fromMapPoint(curve
										.getPoint(i + 1), point);
								nextX = (int) point.getX();
								nextY = (int) point.getY();
								endSegment = false;
							}
							found = true;
							break;
						}
					}
					break;

				case 8: // MultiPoint
					MultiPoint points = (MultiPoint) selectedShape;
					for (int part = 0; part < points.getNumGeometries(); part++) {
						displayTransformation.fromMapPoint((Point) points.getGeometry(part),
								point);
						if (point.touches(selection)) {
							screenX = (int) point.getX();
							screenY = (int) point.getY();
							partIndex = part;
							vertexIndex = -1;
							found = true;
							break;
						}
					}
					break;

				case 12: // MultiLineString
					MultiLineString curves = (MultiLineString) selectedShape;
					for (int part = 0; part < curves.getNumGeometries(); part++) {
						LineString part2 = (LineString) curves.getGeometry(part);
						for (int i = 0; i < part2.getNumPoints(); i++) {
							displayTransformation.fromMapPoint(part2.getPoint(i),
									point);
							if (point.touches(selection)) {
								screenX = (int) point.getX();
								screenY = (int) point.getY();
								partIndex = part;
								vertexIndex = i;
								if (i == 0) {
									displayTransformation.fromMapPoint(
											part2.getPoint(1), point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									endSegment = true;
								} else if (i == part2.getNumPoints() - 1) {
									displayTransformation.fromMapPoint(
											part2.getPoint(part2.getNumPoints() - 2),
											point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									endSegment = true;
								} else {
									displayTransformation.fromMapPoint(part2
											.getPoint(i - 1), point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									displayTransformation.fromMapPoint(part2
											.getPoint(i + 1), point);
									nextX = (int) point.getX();
									nextY = (int) point.getY();
									endSegment = false;
								}
								found = true;
								break;
							}
						}
						if (found)
							break;
					}
					break;
				case 5: // Polygon
					// The exterior ring is searched first, then each interior ring; ringIndex
					// records 0 for the exterior and n+1 for interior ring n.
					Polygon g = (Polygon) selectedShape;
					LinearRing ring = (LinearRing)g.getExteriorRing();
					for (int i = 0; i < ring.getNumPoints(); i++) {
						displayTransformation.fromMapPoint(ring.getPoint(i), point);
						if (point.touches(selection)) {
							screenX = (int) point.getX();
							screenY = (int) point.getY();
							partIndex = 0;
							ringIndex = 0; // exteriorRing
							vertexIndex = i;
							if (i == 0) {
								displayTransformation.fromMapPoint(
										ring.getPoint(1), point);
								prevX = (int) point.getX();
								prevY = (int) point.getY();
								endSegment = true;
							} else if (i == ring.getNumPoints() - 1) {
								displayTransformation.fromMapPoint(ring
										.getPoint(ring.getNumPoints() - 2), point);
								prevX = (int) point.getX();
								prevY = (int) point.getY();
								endSegment = true;
							} else {
								displayTransformation.fromMapPoint(ring
										.getPoint(i - 1), point);
								prevX = (int) point.getX();
								prevY = (int) point.getY();
								displayTransformation.fromMapPoint(ring
										.getPoint(i + 1), point);
								nextX = (int) point.getX();
								nextY = (int) point.getY();
								endSegment = false;
							}
							found = true;
							break;
						}
					}
					if (found)
						break;
					int part, j;
					for (part = 0; part < g.getNumInteriorRing(); part++) {
						ring = (LinearRing) g.getInteriorRing(part);
						for (j = 0; j < ring.getNumPoints(); j++) {
							displayTransformation.fromMapPoint(ring.getPoint(j),
									point);
							if (point.touches(selection)) {
								screenX = (int) point.getX();
								screenY = (int) point.getY();
								partIndex = 0;
								ringIndex = part + 1; // interiorRing
								vertexIndex = j;
								if (j == 0) {
									displayTransformation.fromMapPoint(
											ring.getPoint(1), point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									endSegment = true;
								} else if (j == ring.getNumPoints() - 1) {
									displayTransformation.fromMapPoint(ring
											.getPoint(ring.getNumPoints() - 2),
											point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									endSegment = true;
								} else {
									displayTransformation.fromMapPoint(ring
											.getPoint(j - 1), point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									displayTransformation.fromMapPoint(ring
											.getPoint(j + 1), point);
									nextX = (int) point.getX();
									nextY = (int) point.getY();
									endSegment = false;
								}
								found = true;
								break;
							}
						}
						if (found)
							break;
					}
					break;
				// Same search for each member polygon in turn, with partIndex recording the
				// polygon.
				case 10: // MultiPolygon
					int i;
					MultiPolygon mp = (MultiPolygon) selectedShape;
					for (part = 0; part < mp.getNumGeometries(); part++) {
						g = (Polygon) mp.getGeometry(part);
						ring = (LinearRing)g.getExteriorRing();
						for (i = 0; i < ring.getNumPoints(); i++) {
							displayTransformation.fromMapPoint(ring.getPoint(i),
									point);
							if (point.touches(selection)) {
								screenX = (int) point.getX();
								screenY = (int) point.getY();
								partIndex = part;
								ringIndex = 0; // exteriorRing
								vertexIndex = i;
								if (i == 0) {
									displayTransformation.fromMapPoint(ring
											.getPoint(1), point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									endSegment = true;
								} else if (i == ring.getNumPoints() - 1) {
									displayTransformation.fromMapPoint(ring
											.getPoint(ring.getNumPoints() - 2),
											point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									endSegment = true;
								} else {
									displayTransformation.fromMapPoint(ring
											.getPoint(i - 1), point);
									prevX = (int) point.getX();
									prevY = (int) point.getY();
									displayTransformation.fromMapPoint(ring
											.getPoint(i + 1), point);
									nextX = (int) point.getX();
									nextY = (int) point.getY();
									endSegment = false;
								}
								found = true;
								break;
							}
						}
						if (found)
							break;
						for (j = 0; j < g.getNumInteriorRing(); j++) {
							ring = (LinearRing) g.getInteriorRing(j);
							for (i = 0; i < ring.getNumPoints(); i++) {
								displayTransformation.fromMapPoint(ring
										.getPoint(i), point);
								if (point.touches(selection)) {
									screenX = (int) point.getX();
									screenY = (int) point.getY();
									partIndex = part;
									ringIndex = j + 1; // interiorRing
									vertexIndex = i;
									if (i == 0) {
										displayTransformation.fromMapPoint(ring
												.getPoint(1), point);
										prevX = (int) point.getX();
										prevY = (int) point.getY();
										endSegment = true;
									} else if (i == ring.getNumPoints() - 1) {
										displayTransformation
												.fromMapPoint(ring.getPoint(ring
														.getNumPoints() - 2), point);
										prevX = (int) point.getX();
										prevY = (int) point.getY();
										endSegment = true;
									} else {
										displayTransformation.fromMapPoint(ring
												.getPoint(i - 1), point);
										prevX = (int) point.getX();
										prevY = (int) point.getY();
										displayTransformation.fromMapPoint(ring
												.getPoint(i + 1), point);
										nextX = (int) point.getX();
										nextY = (int) point.getY();
										endSegment = false;
									}
									found = true;
									break;
								}
							}
							if (found)
								break;
						}
						if (found)
							break;
					}
					break;
				}
			}
			// 添加节点：在点中的线上插入最近点
			else if (editFeature != null)
			{
				// Works on a clone; the first line or ring that the release point touches receives
				// a new vertex at its nearest point, and other geometry types cannot take a
				// vertex.
				IFeature feature = editFeature.clone(true, false);
				IGeometry shape = feature.getShape();
				boolean hit = false;
				int i;
				switch (shape.getGeometryType()) {
				case 3: // LineString
					LineString line = (LineString)shape;
					if (isPointOnLine(selector.getX(), selector.getY(), line))
					{
						hit = true;
						insertNearestVertex(selector.getX(), selector.getY(), line);
					}
					break;

				case 12: // MultiLineString
					MultiLineString lines = (MultiLineString)shape;
					for (i = 0; i < lines.getNumGeometries(); i++)
					{
						line = (LineString) ((MultiLineString) shape).getGeometry(i);
						if (isPointOnLine(selector.getX(), selector.getY(), line))
						{
							hit = true;
							insertNearestVertex(selector.getX(), selector.getY(), line);
							break;
						}
					}
					break;

				case 5: // Polygon
					LinearRing ring = (LinearRing) ((Polygon) shape).getExteriorRing();
					if (isPointOnLine(selector.getX(), selector.getY(), ring))
					{
						hit = true;
						insertNearestVertex(selector.getX(), selector.getY(), ring);
					}
					else if (((Polygon) shape).getNumInteriorRing() > 0)
					{
						for (i = 0; i < ((Polygon) shape).getNumInteriorRing(); i++)
						{
							ring = (LinearRing) ((Polygon) shape).getInteriorRing(i);
							if (isPointOnLine(selector.getX(), selector.getY(), ring))
							{
								hit = true;
								insertNearestVertex(selector.getX(), selector.getY(), ring);
								break;
							}
						}
					}
					break;
				case 10: // MultiPolygon
					MultiPolygon mp = (MultiPolygon) shape;
					// The loop condition and the breaks stop at the first polygon that was hit.
					for (int j = 0; j < mp.getNumGeometries() && !hit; j++)
					{
						Polygon p = (Polygon)mp.getGeometry(j);
						ring = (LinearRing) p.getExteriorRing();
						if (isPointOnLine(selector.getX(), selector.getY(), ring))
						{
							hit = true;
							insertNearestVertex(selector.getX(), selector.getY(), ring);
							break;
						}
						else if (p.getNumInteriorRing() > 0)
						{
							for (i = 0; i < p.getNumInteriorRing(); i++)
							{
								ring = (LinearRing) p.getInteriorRing(i);
								if (isPointOnLine(selector.getX(), selector.getY(), ring))
								{
									hit = true;
									insertNearestVertex(selector.getX(), selector.getY(), ring);
									break;
								}
							}
						}
					}
					break;

				
				default:
					hit = false;
					break;
				}
				// A successful insertion is written back like a vertex move, and the tool returns
				// to selection mode without starting an edit.
				if (hit)
				{
					if (listener != null) {
						newFeature = feature;
						listener.onUpdateFeature(editFeature, layer);
						newFeature = null;
					}
					boolean done = false;
					if (layer != null && editFeature != null)
					{
						done = layer.updateFeature(editFeature, feature, true, false);
					}
					if (done) {
						editFeature = null;
						editFeature = feature;
						selectedShape = shape;
						mapControl.refresh();
					}
					selectorActive = true;
					editing = false;
					return;
				}
			}
			// A vertex hit starts a move in MoveNode mode or deletes the vertex at once in
			// DeleteNode mode; in other modes the hit has no effect. Without a hit, the release
			// falls through to a new selection below.
			if (found) {
				if (toolType == Type_MoveNode)
				{
					selectorActive = false;
					editing = true;
					mapControl.repaint();
				}
				else if (toolType == Type_DeleteNode)
				{
					IFeature feature = editFeature.clone(true, false);
					IGeometry shape = feature.getShape();
					switch (shape.getGeometryType()) {
					case 3: // LineString
						LineString curve = (LineString) shape;
						curve.removePoint(vertexIndex);
						break;

					case 12: // MultiLineString
						LineString line = (LineString) ((MultiLineString) shape)
								.getGeometry(partIndex);
						line.removePoint(vertexIndex);
						break;

					case 5: // Polygon
						Polygon g = ((Polygon) shape);
						LinearRing ring = (LinearRing) (ringIndex == 0 ? g
								.getExteriorRing() : g
								.getInteriorRing(ringIndex - 1));
						// Removing a ring vertex at an end is followed by reclosing: after
						// removing index 0 the new first point is copied to the end; after
						// removing the last index, which then equals the new count, the new last
						// point is copied over index 0. E.g. a 5-point ring losing index 4 keeps 4
						// points and gets point 3 copied to index 0.
						ring.removePoint(vertexIndex);
						if (vertexIndex == 0)
							ring.setPoint(ring.getNumPoints() - 1, new Point(ring.getPoint(0).getX(), ring.getPoint(0).getY()));
						else if (vertexIndex == ring.getNumPoints())
							ring.setPoint(0, new Point(ring.getPoint(ring.getNumPoints() - 1).getX(), ring.getPoint(ring.getNumPoints() - 1).getY()));
						break;

					case 10: // MultiPolygon
						g = (Polygon) ((MultiPolygon) shape)
								.getGeometry(partIndex);
						ring = (LinearRing) (ringIndex == 0 ? g
								.getExteriorRing() : g
								.getInteriorRing(ringIndex - 1));
						ring.removePoint(vertexIndex);
						if (vertexIndex == 0)
							ring.setPoint(ring.getNumPoints() - 1, new Point(ring.getPoint(0).getX(), ring.getPoint(0).getY()));
						else if (vertexIndex == ring.getNumPoints())
							ring.setPoint(0, new Point(ring.getPoint(ring.getNumPoints() - 1).getX(), ring.getPoint(ring.getNumPoints() - 1).getY()));
						break;
					default:
						editing = false;
						return;
					}
					if (listener != null) {
						newFeature = feature;
						listener.onUpdateFeature(editFeature, layer);
						newFeature = null;
					}
					boolean done = false;
					if (layer != null && editFeature != null)
					{
						done = layer.updateFeature(editFeature, feature, true, false);
					}
					if (done) {
						editFeature = null;
						editFeature = feature;
						selectedShape = shape;
						mapControl.refresh();
					}
				}
				return;
			}
		}
		if (editing)
			return;
		// 第二次点，处理选择框
		if (selectorActive) {
			
			// The selector's single feature, layer and selected lists replace the previous
			// selection.
			editFeature = selector.getSelectedFeature();
			if (editFeature != null)
			{
				selectedShape = editFeature.getShape();
			}
			else
			{
				selectedShape = null;
			}
			layer = (ShapefileLayer) selector.getSelectedLayer();
			originalFeatures = selector.getSelectedFeatures();
			editedLayers = selector.getSelectedLayers();
			//选中了单个要素
			if (editFeature != null && layer != null)
			{
				// Adding or deleting vertices is refused for Point and MultiPoint features, and
				// the selection is cleared.
				if ((toolType == Type_AddNode || toolType == Type_DeleteNode) && (editFeature.getShape().getGeometryType() == 1 || editFeature.getShape().getGeometryType() == 8))
				{
					selectedShape = null;
					editFeature = null;
					layer = null;
					return;
				}
				else
				{
					selectedShape = editFeature.getShape();
					// A single point has only one position, so its move starts at once with the
					// cursor on it; lines and polygons wait for a vertex to be hit on a later
					// release.
					if (selectedShape.getGeometryType() == 1)
					{
						Point point = new Point();
						displayTransformation.fromMapPoint((Point) selectedShape, point);
						screenX = (int) point.getX();
						screenY = (int) point.getY();
						partIndex = 0;
						vertexIndex = -1;
						editing = true;
						selectorActive = false;
					}
					mapControl.repaint();
				}
				
			}
			//进行其它的操作
			else
			{
				//清除原有
				editedFeatures.clear();
				// Multi-feature selection: each original is cloned for dragging, and the original
				// shapes are flashed with their symbols before the move starts.
				if (originalFeatures.size() > 0)
				{
					Vector flashingShapes = new Vector();
					editedSymbols.clear();
					for (int i = 0, length = originalFeatures.size(); i < length; i++)
					{
						editedFeatures.add(((IFeature)originalFeatures.get(i)).clone(true, false));
						flashingShapes.add(((IFeature)originalFeatures.get(i)).getShape());
						editedSymbols.add(((IFeatureLayer)editedLayers.get(i)).getRenderer().getSymbolByFeature((IFeature)originalFeatures.get(i)));
					}
					mapControl.flashFeatures(flashingShapes, editedSymbols, -1);
					editing = true;
					selectorActive = false;
					
					return;
					
				}	
				else
				{
					// Nothing was selected, so the map is only repainted.
					mapControl.repaint();
					return;
				}
				
			}
				
			
			
		}
	}

	@Override
	public boolean redo() {
		// Undo and redo only drop the current selection and always report false.
		unSelect();
		return false;
	}

	/**
	 * 在外部设置需要编辑的要素并进行高亮显示处理
	 */
	public void setEditFeature(ShapefileLayer layer, IFeature feature) {
		// Has the same effect as a single-feature selection made with the selector: a point starts
		// moving immediately, other shapes wait for a vertex hit; a null feature or layer still
		// overwrites these fields but leaves selectedShape as it was.
		editFeature = feature;
		this.layer = layer;
		if (editFeature != null && layer != null) 
		{
			selectedShape = feature.getShape();
			
			if(selectedShape.getGeometryType() == 1)
			{
				Point point = new Point();
				displayTransformation.fromMapPoint((Point) selectedShape, point);
				screenX = (int) point.getX();
				screenY = (int)point.getY(); 
				partIndex = 0;
				vertexIndex = -1;
				editing = true;
				selectorActive = false;
			}
			mapControl.repaint();
		}
	}

	@Override
	public void setListener(IEditListener listener) {
		this.listener = listener;
	}

	public void setType(int type) {
		toolType = type;
		// MoveNode, AddNode and DeleteNode restrict the selector to single selection, and the
		// latter two also turn snapping off; Move clears the single edit target and opens multiple
		// selection with argument 0.
		switch (toolType)
		{
		case Type_MoveNode:
			selector.closeMultipleSelection();
			break;
		case Type_AddNode:
			selector.closeMultipleSelection();
			closeSnap();
			break;
		case Type_DeleteNode:
			selector.closeMultipleSelection();
			closeSnap();
			break;
		case Type_Move:
			editFeature = null;
			layer = null;
			selector.openMultipleSelection(0);
			break;
		}
	}

	/*
	 * 完成当前的几何体编辑
	 */
	@Override
	public void submit() {
		// Clears the press flag first so draw stops drawing dragged clones, commits through
		// action, then resets the selector for the next selection.
		pointerDown = false;
		action();
		selector.reset();
	}
	//取消当前选中的几何体
	public boolean unSelect() {
		// Returns false without repainting when nothing is selected; otherwise ends any edit and
		// clears the selection, leaving selectorActive unchanged.
		if (selectedShape == null)
			return false;
		editing = false;
		selectedShape = null;
		editFeature = null;
		mapControl.repaint();
		return true;
	}

	@Override
	public boolean undo() {
		unSelect();
		return false;
	}

}

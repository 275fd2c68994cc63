/*
 * Collects taps on the map and turns them into a new feature for a shapefile layer: a single
 * point, or a line, polygon, multi-line or multi-polygon. The first press reads the layer's shape
 * type. Later releases add map-coordinate vertices, snapping to a SnapManager target when one is
 * open, while drags draw a dashed preview. draw() shows the vertices as red crosses joined by
 * black segments. submit(), also run on a long press, builds the Feature and hands it to the
 * IEditListener, and confirm() then writes it to the layer; circle and rectangle modes submit on
 * their own once two vertices exist.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.IMapTool2;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.SnapManager;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.ucmap.OpenSourceMapLayer;

import java.util.Vector;

public class AddFeatureTool implements IMapTool, IMapTool2, IEditTool {
	private MapControl mapControl;
	private PathEffect dashEffect;
	/**
	 * Subtracted from every incoming pointer coordinate before use, and added back for the
	 * screen-edge test in pointerReleased; set by setOffset.
	 */
	private int offsetX, offsetY;		//触点坐标的偏移

	private IDisplayTransformation displayTransform;		//显示转换
	private OpenSourceMapLayer openSourceLayer;
	private ShapefileLayer layer;			//当前选中要操作的图层
	/**
	 * Stays zero until the first pointerPressed reads the layer's type, and while it is zero
	 * pointerReleased ignores input; submit handles the codes 1, 3, 5, 10 and 12.
	 */
	private int shapeType;					//图层的几何对象类型
	//是否可用键盘移动光标，是否拥有顶点
	private boolean cursorActive, hasVertices;
	/**
	 * Cursor position in screen pixels with the offset already removed; a point feature is taken
	 * from here in submit.
	 */
	private int cursorX, cursorY;
	private int drawMode;				//画图模式，0：线段或多边形，1：圆；2：长方形
	
	/**
	 * Pending feature built by submit and consumed by confirm, which sets it back to null.
	 */
	private IFeature feature;
	/**
	 * Entries are map-coordinate Points made by toMapPoint or copied from a snap result; draw
	 * converts them back to screen each frame, and submit clears the list after building a line or
	 * polygon.
	 */
	private Vector vertices;			//记录用户点击（画到当前屏幕上的图形）的顶点

	private boolean previewSymbol;		//是否预先显示添加的符号
	private float rotation;				//添加的点符号旋转角度
	private boolean rotateEnabled;
	/**
	 * Index of the attribute field that receives the symbol angle, set by needRotate.
	 */
	private int rotateField;

	private boolean snapActive;		//是否需要捕捉绘制
	private SnapManager snapManager;
	/**
	 * Screen position of the current snap target, drawn as a red circle while snapActive is set.
	 */
	private float snapX, snapY;

	private boolean dragging;		//是否将要添加的图形拖动
	/**
	 * Screen position of the finger during a drag; the dashed preview runs to here.
	 */
	private int dragX, dragY;

	private IEditListener listener;
	private Paint paint;

	public AddFeatureTool(MapControl mapControl, ShapefileLayer layer) {
		this.mapControl = mapControl;
		this.layer = layer;
		vertices = new Vector();
		displayTransform = mapControl.getDisplay().getDisplayTransformation();
		listener = null;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1);
		dashEffect = new DashPathEffect(new float[] {3,2,3,2}, 1);
		offsetX = 0;
		offsetY = 0;
		snapManager = null;
		previewSymbol = false;
		rotateEnabled = false;

		// Only the map's first layer is checked; when it is an OpenSourceMapLayer, submit passes
		// coordinates outside -180..180 through its toLonLat and getOffset.
		if (mapControl.getMap().getLayer(0) instanceof OpenSourceMapLayer)	{
			openSourceLayer = (OpenSourceMapLayer)mapControl.getMap().getLayer(0);
		}
		else
			openSourceLayer = null;
		drawMode = 0;
		// The zoom check is bracketed by the filter's beginZoomRate and endZoomRate whenever a
		// filter is present.
		if (((DisplayTransformation)mapControl.getDisplay().getDisplayTransformation()).getFilter() != null) {
			((DisplayTransformation)mapControl.getDisplay().getDisplayTransformation()).getFilter().beginZoomRate();
		}
		float zoom = mapControl.getDisplay().getDisplayTransformation().getZoom();
		// Warns when the layer is hidden or the current zoom falls outside its scale range, for
		// example zoom 5000 against a range of 1000 to 2000; the tool still works either way.
		if (layer.getMinimumScale() > zoom || zoom > layer.getMaximumScale() || !layer.getVisible()) {
			Toast.makeText(App.getInstance().getApplicationContext(), "注意：您选择的图层，当前未显示，您会看不到添加之后的要素", Toast.LENGTH_LONG).show();
		}
		if (((DisplayTransformation)mapControl.getDisplay().getDisplayTransformation()).getFilter() != null) {
			((DisplayTransformation)mapControl.getDisplay().getDisplayTransformation()).getFilter().endZoomRate();
		}
	}

	public void action() {
	}

	/**
	 * Drops all in-progress input, including a built but unconfirmed feature, and repaints so the
	 * crosses and preview disappear.
	 */
	public void cancel() {
		dragging = false;
		previewSymbol = false;
		snapActive = false;
		cursorActive = false;
		hasVertices = false;
		vertices.clear();
		feature = null;
		mapControl.repaint();
	}

	public void closeSnap() {
		snapManager = null;
		mapControl.repaint();
	}
	
	/**
	 * Must follow submit, which sets feature; only its shape and values are passed, the result of
	 * layer.addFeature replaces the field, and a non-null result triggers a full refresh before
	 * the field is cleared.
	 */
	public void confirm() {
		feature = layer.addFeature(feature.getShape(), feature.getValues());
		if (feature != null) {
			mapControl.refresh();
		}
		feature = null;
	}

	/**
	 * Draws in screen pixels in this order: placed vertices (or the lone cursor when there are
	 * none), the drag preview, the snap marker and then the rotated symbol preview, so later marks
	 * sit on top.
	 */
	public void draw(Canvas canvas) {
		if (hasVertices && vertices.size() > 0) {
			Point point = new Point(), point1 = new Point();
			// The first vertex gets only a cross; each loop pass then draws the segment from the
			// previous vertex plus a cross at the next one, so n vertices give n crosses and n-1
			// segments.
			displayTransform.fromMapPoint((IPoint)vertices.elementAt(0), point);
			paint.setColor(0xFFFF0000);
			canvas.drawLine((float)(point.getX() - 5), (float)point.getY(), (float)(point.getX() + 5), (float)point.getY(), paint);
			canvas.drawLine((float)point.getX(), (float)(point.getY() - 5), (float)point.getX(), (float)(point.getY() + 5), paint);
			int size = vertices.size() - 1;
			for (int i = 0; i < size; i++) {
				displayTransform.fromMapPoint((IPoint)vertices.elementAt(i + 1), point1);
				paint.setColor(0xFF000000);
				canvas.drawLine((float)point.getX(), (float)point.getY(), (float)point1.getX(), (float)point1.getY(), paint);
				paint.setColor(0xFFFF0000);
				canvas.drawLine((float)(point1.getX() - 5), (float)point1.getY(), (float)(point1.getX() + 5), (float)point1.getY(), paint);
				canvas.drawLine((float)point1.getX(), (float)(point1.getY() - 5), (float)point1.getX(), (float)(point1.getY() + 5), paint);

				// Copy the current vertex into point so it becomes the start of the next segment.
				point.setX(point1.getX());
				point.setY(point1.getY());
			}
			paint.setColor(0xFF000000);
		} else {
			paint.setColor(0xFFFF0000);
			canvas.drawLine((float)(cursorX - 5), (float)cursorY, (float)(cursorX + 5), (float)cursorY, paint);
			canvas.drawLine((float)cursorX, (float)(cursorY - 5), (float)cursorX, (float)(cursorY + 5), paint);
		}
					
		if (dragging) {
			if (vertices.size() > 0) {
				// Mode 0 stretches a dashed line from the last vertex; modes 1 and 2 use the first
				// vertex as circle centre or rectangle corner, matching what submit builds from
				// the first two vertices.
				if (drawMode == 0) {
					Point point = new Point();
					displayTransform.fromMapPoint((IPoint)vertices.elementAt(vertices.size() - 1), point);
					paint.setColor(0xFFFF0000);
					paint.setPathEffect(dashEffect);
					canvas.drawLine((float)point.getX(), (float)point.getY(), (float)dragX, (float)dragY, paint);
					// Clear the dash so later strokes on the shared paint are solid.
					paint.setPathEffect(null);
				} else if (drawMode == 1) {
					Point point = new Point();
					displayTransform.fromMapPoint((IPoint)vertices.elementAt(0), point);
					paint.setColor(0xFFFF0000);
					paint.setPathEffect(dashEffect);
					double radius = Arithmetic.Distance(point, dragX, dragY);
					canvas.drawCircle((float)point.getX(), (float)point.getY(), (float)radius, paint);
					paint.setPathEffect(null);
				} else if (drawMode == 2) {
					Point point = new Point();
					displayTransform.fromMapPoint((IPoint)vertices.elementAt(0), point);
					paint.setColor(0xFFFF0000);
					paint.setPathEffect(dashEffect);
					canvas.drawRect((float)point.getX(), (float)point.getY(), (float)dragX, (float)dragY, paint);
					paint.setPathEffect(null);
				}
			}

			paint.setColor(0xFFFF0000);
			canvas.drawLine((float)(dragX - 5), (float)dragY, (float)(dragX + 5), (float)dragY, paint);
			canvas.drawLine((float)dragX, (float)(dragY - 5), (float)dragX, (float)(dragY + 5), paint);
		}
		if (snapManager != null && snapActive) {
			snapManager.draw(canvas, paint);
			paint.setColor(0xFFFF0000);
			canvas.drawCircle(snapX, snapY, 10, paint);
			canvas.drawLine(snapX - 5, snapY, snapX + 5, snapY, paint);
			canvas.drawLine(snapX, snapY - 5, snapX, snapY + 5, paint);
		}

		if (previewSymbol) {
			// The renderer picks the symbol for the pending feature; only picture markers are
			// previewed, centred on the cursor and turned by rotation.
			ISymbol symbol = layer.getRenderer().getSymbolByFeature(feature);
			if (symbol instanceof PictureMarkerSymbol) {
				PictureMarkerSymbol pSymbol = (PictureMarkerSymbol)symbol;
				pSymbol.setAngle(rotation);
				pSymbol.getPicture().draw(canvas, 
						(int)(cursorX - pSymbol.getPicture().getWidth() / 2), 
						(int)(cursorY - pSymbol.getPicture().getHeight() / 2), null);
			}
		}
	}

	public int getLongPressTime() {
		return 1000;
	}

	public int getLongPressTolerance() {
		return 5;
	}

	/**
	 * Moves the cursor one pixel per D-pad press only while cursorActive is set; returns false
	 * whenever the cursor is active, even for other keys, and true otherwise.
	 */
	public boolean keyPressed(int keyCode) {
		if (cursorActive) {
			switch(keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					cursorX -= 1;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					cursorX += 1;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					cursorY -= 1;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					cursorY += 1;
					break;
				default:
					return false;
			}
			
			mapControl.repaint();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Makes point placement take two steps: the first release shows the symbol, dragging sets its
	 * angle, and the second release submits and writes that angle into field fieldIndex.
	 */
	public void needRotate(int fieldIndex) {
		rotateEnabled = true;
		rotateField = fieldIndex;
	}
	
	public void onLongPressed() {
		submit();
	}

	public void onRemove() {
	}

	/**
	 * Replaces any earlier SnapManager with a fresh one bound to the map control.
	 */
	public void openSnap() {
		if (snapManager != null) {
			snapManager = null;
		}
		snapManager = new SnapManager();
		snapManager.init(mapControl);

		mapControl.repaint();
	}
	
	public void pointerDragged(int x, int y, int id, int max) {
		if (previewSymbol) {
			// Angle in degrees from cursor to finger, counter-clockwise from the right, since
			// screen y grows downward. Dragging 10 px right and 10 px up gives atan(1) = 45.
			// Dragging 10 px left and 10 px up gives -45 + 180 = 135. Dragging 10 px right and 10
			// px down gives -45 + 360 = 315. Results therefore fall in 0..360.
			rotation = (float)(Math.atan((float)(cursorY - y) / (float)(x - cursorX)) * 180 / Math.PI);
			if (x < cursorX) {
				rotation += 180;
			} else if (x >= cursorX) {
				if (y > cursorY) {
					rotation += 360;
				}
			}
		} else {
			x -= offsetX;
			y -= offsetY;
			
	        // During a drag the snap result is kept in screen pixels only for drawing; the vertex
	        // itself is snapped again on release.
	        if (snapManager != null) {
		        Point point = snapManager.getSnap(x, y);
		        if (point != null) {
		        	Point p = new Point();
		        	displayTransform.fromMapPoint(point, p);
		        	snapX = (float)p.getX();
		        	snapY = (float)p.getY();
		        	snapActive = true;
		        } else {
		        	snapActive = false;
		        }
	        }
			// The drag point also becomes the cursor, so the following release starts from here.
			dragging = true;
			cursorX = x;
			cursorY = y;
			dragX = x;
			dragY = y;
		}
		mapControl.repaint();
	}

	/**
	 * Only the first press acts: it reads the layer's shape type once and, for a point layer, puts
	 * the cursor under the finger; later presses do nothing because shapeType is no longer zero.
	 */
	public void pointerPressed(int x, int y, int id, int max) {
		x -= offsetX;
		y -= offsetY;
		
		if (shapeType == 0) {
			if (layer == null) {
				return;
			}
			shapeType = layer.getShapeType();
			if (shapeType == 1) {		//点
				drawMode = 0;
				cursorX = x;
				cursorY = y;
				hasVertices = false;
				return;
			} else {
				hasVertices = true;
				return;
			}
		}
	}
	
	public void pointerReleased(int x, int y, int id, int max) {
		x -= offsetX;
		y -= offsetY;

		// A release always ends any drag preview and snap highlight, even when it then returns
		// early.
		dragging = false;
		snapActive = false;

		if (shapeType == 0) {
			return;
		}
		// Point layer: without rotation a single tap places and submits the point. With rotation,
		// the first release only turns on the preview and falls through to place the cursor, and
		// the next release submits.
		if (shapeType == 1) {
			if (!rotateEnabled) {
				cursorX = x;
				cursorY = y;
				submit();
				return;
			}
			if (previewSymbol) {
				submit();
				previewSymbol = false;
				return;
			}
			previewSymbol = true;
		}

		// Raw screen coordinates are used for the edge test: a tap beyond 90% or below 10% of the
		// device frame's XMax or YMax (e.g. x > 900 or x < 100 on a 1000 px wide frame) recentres
		// the map on that point and adds no vertex.
		int screenX = x + offsetX;
		int screenY = y + offsetY;

		//点击靠近屏幕边缘时，以该点为中心移动地图
		if (screenX > displayTransform.getDeviceFrame().getXMax() * 0.9 ||
				screenX < displayTransform.getDeviceFrame().getXMax() * 0.1 ||
				screenY > displayTransform.getDeviceFrame().getYMax() * 0.9 ||
				screenY < displayTransform.getDeviceFrame().getYMax() * 0.1) {
			Point p = new Point();
			displayTransform.toMapPoint(screenX, screenY, p);
			IEnvelope env = mapControl.getExtent();
			env.centerAt(p);
			mapControl.refresh(env);
			return;
		}
	
		// hasPoint marks that a snap target was used, so the tap position is not added as well;
		// for a non-point layer the snapped map point is copied into vertices.
		boolean hasPoint = false;
		if (snapManager != null) {
			Point point = snapManager.getSnap(x, y);
			if (point != null) {
				if (shapeType != 1) {
					hasVertices = true;
					vertices.addElement(new Point(point.getX(), point.getY()));
					cursorActive = false;
				}
				hasPoint = true;
			} else {
				cursorX = x;
				cursorY = y;
			}
		} else {
			cursorX = x;
			cursorY = y;
		}
		cursorActive = true;
		
		// Without a snap, the cursor's screen position is converted to map coordinates and stored.
		if (!hasPoint && shapeType != 1) {
			hasVertices = true;
			Point p = new Point();
			displayTransform.toMapPoint(cursorX, cursorY, p);
			vertices.addElement(p);
			cursorActive = false;
		}
		
		// Circle and rectangle modes need only two vertices (centre and rim, or two corners), so
		// the second tap submits at once.
		if (drawMode > 0 && vertices.size() == 2) {
			submit();
			return;
		}

		mapControl.repaint();
	}

	public boolean redo() {
		return false;
	}

	public void setListener(IEditListener listener) {
		this.listener = listener;
	}

	public void setOffset(int offX, int offY) {
		offsetX = offX;
		offsetY = offY;
	}

	/**
	 * Values outside 0..2 are ignored and the current mode stays.
	 */
	public void setType(int type) {
		if (type < 0 || type > 2)
			return;
		drawMode = type;
	}
	
	/**
	 * Builds a point from the cursor, snapped when a target is near, or a shape from vertices when
	 * it holds at least two entries; a single vertex builds nothing and is kept.
	 */
	public void submit() {
		dragging = false;
		snapActive = false;
		previewSymbol = false;
		if (shapeType == 1) {
			cursorActive = false;
			Point p = new Point();
			Point point;
			if (snapManager != null) {
				// The snap is looked up again at the cursor so the point lands on the snap target.
				point = snapManager.getSnap(cursorX, cursorY);
			} else {
				point = null;
			}
			if (point == null) {
				displayTransform.toMapPoint(cursorX, cursorY, p);
			} else {
				p.setX(point.getX());
				p.setY(point.getY());
			}
			// An x outside -180..180 is not a longitude, so it goes through toLonLat, the offset
			// found there is subtracted from the original coordinates, and toLonLat is applied
			// again; the int casts drop any fraction first.
			if (openSourceLayer != null
					&& (-180 > p.getX() || p.getX() > 180)) {
				IPoint ps = openSourceLayer.toLonLat((int)p.getX(), (int)p.getY());
				IPoint offsets = openSourceLayer.getOffset(ps.getX(), ps.getY());
				ps = openSourceLayer.toLonLat((int)(p.getX() - offsets.getX()), (int)(p.getY() - offsets.getY()));
				p.setX(ps.getX());
				p.setY(ps.getY());
			}
			feature = new Feature(p, null, 0, 0, 0);
			// Every field gets an empty string except rotateField, which holds the angle with two
			// decimals, e.g. 135 becomes "135.00".
			if (rotateEnabled) {
				int length = layer.getFeatureClass().getFields().length;
				String[] str = new String[length];
				for (int i = 0; i < length; i++) {
					if (i != rotateField) {
						str[i] = "";
					} else {
						str[i] = String.format("%.2f", rotation);
					}
				}
				feature.setValues(str);
			}
			if (listener != null) {
				listener.onAddFeature(feature, layer);
			}
		}
		
		// Vertices are corrected in place with the same longitude/latitude conversion that a point
		// gets.
		if (vertices.size() > 1) {
			hasVertices = false;
			if (openSourceLayer != null) {
				for (int i = 0, size = vertices.size(); i < size; ++i) {
					IPoint p = (IPoint)vertices.get(i);
					if (-180 > p.getX() || p.getX() > 180) {
						IPoint ps = openSourceLayer.toLonLat(
								(int)p.getX(), 
								(int)p.getY());
						IPoint offsets = openSourceLayer.getOffset(
								ps.getX(), 
								ps.getY());
						ps = openSourceLayer.toLonLat(
								(int)(p.getX() - offsets.getX()), 
								(int)(p.getY() - offsets.getY()));
						p.setX(ps.getX());
						p.setY(ps.getY());
					}
				}
			}
			if (shapeType == 3) {			//线
				if (drawMode == 0) {
					int size = vertices.size();
					IPoint[] p = new IPoint[size];
					vertices.copyInto(p);
					LineString line = new LineString(p, p.length, null);
					line.recalcEnvelope();
					feature = new Feature(line, null, 0, 0, 0);
					vertices.clear();
					if (listener == null)
						return;
				} else if (drawMode == 1) {
					IPoint centerPoint = (IPoint)vertices.elementAt(0);
					IPoint boundaryPoint = (IPoint)vertices.elementAt(1);
					// Circle from the first vertex as centre and the second as a point on its
					// edge; any later vertices are not read.
					LineString line = Arithmetic.makeCircle(
							centerPoint,
							boundaryPoint, 180);
					feature = new Feature(line, null, 0, 0, 0);
					vertices.clear();
				} else if (drawMode == 2) {
                    IPoint p1 = (IPoint)vertices.elementAt(0);
                    IPoint p2 = (IPoint)vertices.elementAt(1);
                    LineString line = Arithmetic.makeRect(p1, p2);
                    feature = new Feature(line, null, 0, 0, 0);
                    vertices.clear();
				}
				// Without a listener the built feature stays in the field and nobody is notified.
				if (listener == null)
					return;
			} else if (shapeType == 12) {	//多线
				int size = vertices.size();
				IPoint[] p = new IPoint[size];
				vertices.copyInto(p);
				vertices.clear();
				LineString pls = new LineString(p, p.length, null);
				pls.recalcEnvelope();
				MultiLineString mls = new MultiLineString(1, null);
				mls.setGeometry(0, pls);
				feature = new Feature(mls, null, 0, 0, 0);
				if (listener == null)
					return;
			} else if (shapeType == 5) {	//多边形
				if (drawMode == 0) {
					int size = vertices.size();
					IPoint firstP = (IPoint)vertices.elementAt(0);
					IPoint lastP = (IPoint)vertices.elementAt(size - 1);
					// Closes the ring when needed: taps A, B, C become A, B, C, A with size 4,
					// while a last tap equal to the first adds nothing.
					if (firstP.getX() != lastP.getX() || firstP.getY() != lastP.getY()) {
						vertices.addElement(new Point(firstP.getX(), firstP.getY()));
						size++;
					}
					IPoint[] p = new IPoint[size];
					vertices.copyInto(p);
					LinearRing lr = new LinearRing(p, p.length);
					Polygon pgon = new Polygon(lr);
					pgon.recalcEnvelope();
					feature = new Feature(pgon, null, 0, 0, 0);
					vertices.clear();
					if (listener == null)
						return;
				} else if (drawMode == 1) {
					IPoint centerPoint = (IPoint)vertices.elementAt(0);
					IPoint boundaryPoint = (IPoint)vertices.elementAt(1);
					LineString line = Arithmetic.makeCircle(
							centerPoint,
							boundaryPoint, 180);
					Polygon poly = new Polygon(line.toLinearRing());
					feature = new Feature(poly, null, 0, 0, 0);
					vertices.clear();
				} else if (drawMode == 2) {
                    IPoint p1 = (IPoint)vertices.elementAt(0);
                    IPoint p2 = (IPoint)vertices.elementAt(1);
                    LineString line = Arithmetic.makeRect(p1, p2);
                    Polygon poly = new Polygon(line.toLinearRing());
                    poly.recalcEnvelope();
                    feature = new Feature(poly, null, 0, 0, 0);
                    vertices.clear();
				}
				if (listener == null)
					return;
			} else if (shapeType == 10) {	//多多边形
				int size = vertices.size();
				IPoint firstP = (IPoint)vertices.elementAt(0);
				IPoint lastP = (IPoint)vertices.elementAt(size - 1);
				if (firstP.getX() != lastP.getX() || firstP.getY() != lastP.getY()) {
					vertices.addElement(new Point(firstP.getX(), firstP.getY()));
					size++;
				}
				IPoint[] p = new IPoint[size];
				vertices.copyInto(p);
				vertices.clear();
				LinearRing lr = new LinearRing(p, size);
				Polygon pgon = new Polygon(lr);
				pgon.recalcEnvelope();
				// Multi types wrap the single polygon in a one-element collection.
				MultiPolygon mpgon = new MultiPolygon(1, null);
				mpgon.setGeometry(0, pgon);
				feature = new Feature(mpgon, null, 0, 0, 0);
				if (listener == null)
					return;
			} else
				return;
			// Reached only for the handled shape types with a listener set; any other type has
			// already returned without notifying.
			listener.onAddFeature(feature, layer);
		}
	}
	
	/**
	 * Removes the last vertex and repaints; returns false for point layers or when no vertex is
	 * left.
	 */
	public boolean undo() {
		if (shapeType == 1) return false;
		Point v = null;
		if (vertices.size() > 0) 
			v = (Point) vertices.elementAt(vertices.size() - 1);
		if (v != null) {
			vertices.remove(v);
			mapControl.repaint();
			return true;
		}
		return false;
	}
}

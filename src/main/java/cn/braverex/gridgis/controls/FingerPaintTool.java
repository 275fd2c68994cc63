/*
 * Freehand drawing tool bound to a MapControl. Touch events build strokes whose points are stored
 * in map coordinates. Drawing converts them back to screen coordinates, so strokes follow the
 * map's display transformation. Finished strokes live in three index-aligned Vectors (points,
 * colour, width), which clear and removeLast keep in step. pointerPressed must come before
 * pointerDragged and pointerReleased, because it creates the current stroke those two extend.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

import java.util.Vector;

public class FingerPaintTool implements ICustomDraw2, IMapTool, IMapTool2 {
	private static FingerPaintTool instance;
	/**
	 * Only one instance exists per process. Passing a different MapControl rebinds mapControl and
	 * display and moves the instance's custom draw from the old MapControl to the new one.
	 */
	public static FingerPaintTool getInstance(MapControl mapControl) {
		if (null == instance) {
			instance = new FingerPaintTool(mapControl);
		} else if (instance.mapControl != mapControl) {
			instance.mapControl.removeCustomDraw(instance);
			instance.mapControl = mapControl;
			mapControl.addCustomDraw(instance);
			instance.display = mapControl.getDisplay();
		}
		return instance;
	}
	
	private IDisplay display;
	/**
	 * Each element is a Vector of Point in map coordinates; colors and widths hold one Integer per
	 * stroke at the same index.
	 */
	private Vector strokes;
	/**
	 * Non-null only between a press and the following release.
	 */
	private Vector currentStroke;
	private Vector colors;
	private Vector widths;

	private int color;
	private int width;

	private Paint paint;

	/**
	 * Screen position of the last recorded point, used for the drag threshold and as the final
	 * point on release.
	 */
	private int lastX;
	private int lastY;

	/**
	 * Reused for every projection in drawStrokes, so no Point is allocated per vertex.
	 */
	private Point scratchPoint;
	
	private MapControl mapControl;
	
	private FingerPaintTool(MapControl mapControl) {
		this.mapControl = mapControl;
		mapControl.addCustomDraw(this);
		this.display = mapControl.getDisplay();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		// Defaults are opaque red and a 12 px stroke.
		this.color = 0xFFFF0000;
		this.width = 12;

		paint.setColor(this.color);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(this.width);

		strokes = new Vector();
		colors = new Vector();
		widths = new Vector();

		scratchPoint = new Point();
	}

	public void action() {

	}

	public boolean clear() {
		// True only if finished strokes existed; an in-progress stroke is discarded either way but
		// does not affect the result.
		boolean result = this.strokes.size() != 0;
		this.currentStroke = null;
		this.strokes.clear();
		this.colors.clear();
		this.widths.clear();
		
		return result;
	}

	public void draw(Canvas canvas) {
		drawStrokes(canvas);
	}

	private void drawStrokes(Canvas canvas) {
		for (int i = 0, strokescount = this.strokes.size(); i < strokescount; ++i) {
			Vector stroke = (Vector) this.strokes.elementAt(i);
			int count = stroke.size();
			// Strokes with fewer than two points are skipped.
			if (count > 1) {
				this.paint.setColor(((Integer) this.colors.elementAt(i)).intValue());
				this.paint.setStrokeWidth(((Integer) this.widths.elementAt(i)).intValue());
				Path path = new Path();
				
				this.display.getDisplayTransformation().fromMapPoint(
						(IPoint) stroke.elementAt(0), scratchPoint);
				path.moveTo((float) scratchPoint.getX(), (float) scratchPoint.getY());
				for (int j = 1; j < count; ++j) {
					float previousX = (float) scratchPoint.getX();
					float previousY = (float) scratchPoint.getY();
					this.display.getDisplayTransformation().fromMapPoint(
							(IPoint) stroke.elementAt(j), scratchPoint);
					float x = (float) scratchPoint.getX();
					float y = (float) scratchPoint.getY();

					// The previous vertex becomes the control point and the midpoint to the new
					// vertex becomes the end. For example, previous (0,0) and current (10,20) give
					// quadTo(0,0,5,10), a curve through segment midpoints.
					float controlPointX = previousX;
					float controlPointY = previousY;
					float anchorPointX = (x + controlPointX) / 2.0f;
					float anchorPointY = (y + controlPointY) / 2.0f;

					path.quadTo(controlPointX, controlPointY, anchorPointX,
							anchorPointY);
				}

				// The curve ends at the last midpoint, so this line reaches the final vertex.
				path.lineTo((float) scratchPoint.getX(),
						(float) scratchPoint.getY());

				canvas.drawPath(path, this.paint);
			}
		}

		// The unfinished stroke uses the current colour and width, because nothing is stored for
		// it yet.
		if (null != this.currentStroke) {
			int count = this.currentStroke.size();
			if (count > 1) {
				this.paint.setColor(color);
				this.paint.setStrokeWidth(width);
				Path path = new Path();
				this.display.getDisplayTransformation().fromMapPoint(
						(IPoint) this.currentStroke.elementAt(0), scratchPoint);
				path.moveTo((float) scratchPoint.getX(), (float) scratchPoint.getY());
				for (int j = 1; j < count; ++j) {
					float previousX = (float) scratchPoint.getX();
					float previousY = (float) scratchPoint.getY();
					this.display.getDisplayTransformation().fromMapPoint(
							(IPoint) this.currentStroke.elementAt(j),
							scratchPoint);
					float x = (float) scratchPoint.getX();
					float y = (float) scratchPoint.getY();

					float controlPointX = previousX;
					float controlPointY = previousY;
					float anchorPointX = (x + controlPointX) / 2.0f;
					float anchorPointY = (y + controlPointY) / 2.0f;

					path.quadTo(controlPointX, controlPointY,
							anchorPointX, anchorPointY);
				}

				path.lineTo((float) scratchPoint.getX(),
						(float) scratchPoint.getY());
				canvas.drawPath(path, this.paint);
			}
		}
	}

	public void drawOnMapCache(Canvas canvas) {
		// Draws nothing into the map cache while this tool is the current tool.
		if (mapControl.getCurrentTool() != this) {
			drawStrokes(canvas);
		}
	}

	public void drawOnScreen(Canvas canvas) {
	}

	public int getLongPressTime() {
		return 0;
	}

	public int getLongPressTolerance() {
		return 0;
	}

	public boolean keyPressed(int key) {
		return false;
	}

	public void onLongPressed() {
	}

	public void onRemove() {
		// Paints all stored strokes and any current stroke onto the map control's image canvas.
		drawStrokes(mapControl.getImageCanvas());
	}

	public void pointerDragged(int x, int y, int button, int count) {
		// A point is recorded only after moving at least 4 px on either axis. From (100,100), a
		// drag to (102,103) is ignored but (104,101) is added. Repaint happens only when a point
		// is added.
		if (Math.abs(x - lastX) >= 4 || Math.abs(y - lastY) >= 4) {
			Point point = new Point();
			display.getDisplayTransformation().toMapPoint(x, y, point);
			this.currentStroke.add(point);
			lastX = x;
			lastY = y;
			mapControl.repaint();
		}
	}

	public void pointerPressed(int x, int y, int button, int count) {
		this.currentStroke = new Vector();
		Point point = new Point();
		display.getDisplayTransformation().toMapPoint(x, y, point);
		this.currentStroke.add(point);
		lastX = x;
		lastY = y;
	}

	public void pointerReleased(int x, int y, int button, int count) {
		Point point = new Point();
		// Uses lastX/lastY, not the release coordinates, so the final point repeats the last
		// recorded press or drag position.
		display.getDisplayTransformation().toMapPoint(lastX, lastY, point);
		this.currentStroke.add(point);

		this.strokes.add(this.currentStroke);
		// Colour and width are captured at release, so a change between press and release applies
		// to the whole stroke.
		this.colors.add(new Integer(color));
		this.widths.add(new Integer(width));

		this.currentStroke = null;
		mapControl.repaint();
	}

	/**
	 * Returns false when there are no finished strokes; it does not repaint or touch the current
	 * stroke.
	 */
	public boolean removeLast() {
		if (strokes.size() > 0) {
			strokes.remove(strokes.size() - 1);
			colors.remove(colors.size() - 1);
			widths.remove(widths.size() - 1);
			return true;
		}
		return false;
	}
	
	/**
	 * Affects the stroke in progress and strokes finished afterwards; the paint picks it up at
	 * draw time.
	 */
	public void setColor(int color) {
		this.color = color;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
}

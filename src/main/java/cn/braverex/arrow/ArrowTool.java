/*
 * Map tool that draws arrows from taps. Each release adds a map point, up to four. From the second
 * point on, the current arrow is rebuilt through ArrowGeometry.createArrow from all points so far.
 * A press near one of its handles starts a drag that moves that vertex instead of adding a point.
 * A long press finishes the arrow and moves to the next slot of a fixed array. Arrows are painted
 * on screen while this tool is current, and onto the map cache otherwise.
 */
package cn.braverex.arrow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.controls.ICustomDraw2;
import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.IMapTool2;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Point;

public class ArrowTool implements ICustomDraw2, IMapTool,IMapTool2 {
	private MapControl mapControl = null;
	private IDisplayTransformation displayTransformation;
	/**
	 * Taps for the arrow being drawn; index 0 is the first tap.
	 */
	private DoublePoint[] points;
	private ArrowShape[] arrows;
	/**
	 * arrowCount is the slot of the arrow in progress, so the loops run up to it inclusive.
	 * pressedPoint is the handle index from the last hit test, or -1.
	 */
	private int pointCount, arrowCount, arrowStyle, pressedPoint;
	private int startColor, endColor;
	private boolean dragging;

	public ArrowTool(MapControl map) {
		this.mapControl = map;
		this.displayTransformation = this.mapControl.getDisplay()
				.getDisplayTransformation();
		this.points = new DoublePoint[4];
		// onLongPressed stops advancing at the last slot, so arrows drawn after the array is full
		// reuse slot 999.
		this.arrows = new ArrowShape[1000];
		this.pointCount = 0;
		this.arrowStyle = ARROW_STYLE.SINGLE_HEAD_OPEN_TAIL;
	}

	@Override
	public void action() {
	}

	public void clear() {
		for (int i = 0; i <= arrowCount; i++) {
			arrows[i] = null;
		}
		arrowCount = 0;
		pointCount = 0;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void drawOnMapCache(Canvas canvas) {
		// Exactly one of the two draw paths paints, depending on whether this tool is current.
		if (mapControl.getCurrentTool() == this)
			return;
		if (arrows == null)
			return;
		Paint obj = new Paint();
		obj.setColor(Color.RED);
		for (int i = 0; i <= arrowCount; i++) {
			if (arrows[i] == null)
				continue;
            arrows[i].drawShape(displayTransformation,canvas,obj);
		}
	}

	@Override
	public void drawOnScreen(Canvas canvas) {
		if (mapControl.getCurrentTool() != this)
			return;
		if (arrows == null)
			return;
		Paint obj = new Paint();
		obj.setColor(Color.RED);
		
		for (int i = 0; i <= arrowCount; i++) {
			if (arrows[i] == null)
				continue;
            arrows[i].drawShape(displayTransformation,canvas,obj);
		}
	}

	@Override
	public int getLongPressTime() {
		return 1000;
	}

	@Override
	public int getLongPressTolerance() {
		return 10;
	}

	@Override
	public boolean keyPressed(int keyCode) {
		return false;
	}

	@Override
	public void onLongPressed() {
		// Below two points the current slot holds no arrow.
		if (pointCount < 2)
			return;
        arrows[arrowCount].finish();
		// The capacity check keeps arrowCount inside the array.
		if (pointCount >= 2 && arrowCount < arrows.length - 1) {
			arrowCount++;
		}
		pointCount = 0;
		mapControl.repaint();
	}

	@Override
	public void onRemove() {
		// Finishes any pending arrow, then paints onto the image canvas. drawOnScreen only paints
		// while this tool is still current.
		onLongPressed();
		drawOnScreen(mapControl.getImageCanvas());
	}

	@Override
	public void pointerDragged(int x, int y, int button, int count) {
		if (arrows[arrowCount] == null)
			return;
		if (arrows[arrowCount].hasPressedVertex()) {
			Point p = new Point();
			displayTransformation.toMapPoint(x, y, p);
            // The new vertex position is passed in map coordinates.
            arrows[arrowCount].moveVertex(pressedPoint,new DoublePoint(p.getX(), p.getY()));
			mapControl.repaint();
		}
	}

	@Override
	public void pointerPressed(int x, int y, int button, int count) {
		dragging = false;
		// With fewer than two points there is no arrow to hit-test, so the press only resets
		// dragging.
		if (pointCount <= 1)
			return;
        pressedPoint = arrows[arrowCount].hitTestVertex(displayTransformation, x,y);
		if (pressedPoint != -1) {
			dragging = true;
			mapControl.repaint();
		}
	}

	@Override
	public void pointerReleased(int x, int y, int button, int count) {
		// A release that ends a handle drag adds no point.
		if (dragging)
			return;
		// Always false, because pointCount never exceeds 4: points has four slots.
		if (pointCount > 3)
			return;
		Point p = new Point();
		displayTransformation.toMapPoint(x, y, p);
		points[pointCount++] = new DoublePoint(p.getX(), p.getY());
		if (pointCount == 2) {
			// Points are passed latest first, and the gradient runs from the first tap to the
			// latest. For example, taps A,B,C give createArrow(style, C, B, A) with a gradient
			// from A to C.
			arrows[arrowCount] = ArrowGeometry.createArrow(arrowStyle, points[1], points[0]);
            arrows[arrowCount].isComplete();
			arrows[arrowCount].setEndpoints(points[0].x,
					points[0].y, points[1].x, points[1].y, startColor,
					endColor);
            arrows[arrowCount].refresh();
			mapControl.repaint();
		} else if (pointCount == 3) {
			arrows[arrowCount] = ArrowGeometry.createArrow(arrowStyle,
					points[2], points[1], points[0]);
            arrows[arrowCount].isComplete();
			arrows[arrowCount].setEndpoints(points[0].x,
					points[0].y, points[2].x, points[2].y, startColor,
					endColor);
            arrows[arrowCount].refresh();
			mapControl.repaint();
		} else if (pointCount == 4) {
			arrows[arrowCount] = ArrowGeometry.createArrow(arrowStyle,
					points[3], points[1], points[2], points[0]);
			arrows[arrowCount].isComplete();
			arrows[arrowCount].setEndpoints(points[0].x,
					points[0].y, points[3].x, points[3].y, startColor,
					endColor);
            arrows[arrowCount].refresh();
			mapControl.repaint();
		}
	}

	/**
	 * With points pending, drops the arrow in progress. Otherwise drops the last finished arrow by
	 * stepping arrowCount back.
	 */
	public void removeLast() {
		if (pointCount > 0) {
			arrows[arrowCount] = null;
		} else if (arrowCount > 0) {
			arrowCount--;
			arrows[arrowCount] = null;
		}
		pointCount = 0;
	}

	public void setArrowStyle(int arrowStyle) {
		// Finishes any arrow in progress under the old style before switching.
		onLongPressed();
		this.arrowStyle = arrowStyle;
	}

	/**
	 * Only arrows built after this call use the new colours, since setEndpoints runs when an arrow
	 * is built.
	 */
	public void setColor(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public boolean undo() {
		// Drops the last tap and rebuilds the current arrow from the remaining points. Example: 3
		// taps, then undo, leaves 2 and rebuilds from points[1], points[0]. With 0 or 1 left, the
		// slot is cleared.
		if (arrowCount < 0 || pointCount <= 0)
			return false;
		pointCount--;
		if (pointCount == 2) {
			arrows[arrowCount] = ArrowGeometry.createArrow(arrowStyle, points[1], points[0]);
			arrows[arrowCount].isComplete();
			arrows[arrowCount].setEndpoints(points[0].x,
					points[0].y, points[1].x, points[1].y, startColor,
					endColor);
            arrows[arrowCount].refresh();
		} else if (pointCount == 3) {
			arrows[arrowCount] = ArrowGeometry.createArrow(arrowStyle,
					points[2], points[1], points[0]);
            arrows[arrowCount].isComplete();
			arrows[arrowCount].setEndpoints(points[0].x,
					points[0].y, points[2].x, points[2].y, startColor,
					endColor);
            arrows[arrowCount].refresh();
		} else if (pointCount == 4) {
			arrows[arrowCount] = ArrowGeometry.createArrow(arrowStyle,
					points[3], points[1], points[2], points[0]);
			arrows[arrowCount].isComplete();
			arrows[arrowCount].setEndpoints(points[0].x,
					points[0].y, points[3].x, points[3].y, startColor,
					endColor);
            arrows[arrowCount].refresh();
		} else {
			arrows[arrowCount] = null;
		}
		mapControl.repaint();
		return true;
	}
}

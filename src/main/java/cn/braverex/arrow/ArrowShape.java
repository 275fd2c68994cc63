/*
 * Contract between ArrowTool and arrow shapes: build control and curve points, draw, hit-test and
 * drag handles, and finish. AbstractArrow supplies hit testing, endpoints and drawing.
 */
package cn.braverex.arrow;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplayTransformation;

import java.util.List;

interface ArrowShape{

	/**
	 * 返回图形的控制点
	 */
	public List buildControlPoints();
	
	public int hitTestVertex(IDisplayTransformation iDisplayTransform, int x,
			int y);

	public void setEndpoints(double startX, double startY, double endX, double endY
			, int startColor,int endColor);

	public List buildCurvePoints();

	public void drawShape(IDisplayTransformation displayTransformation, Canvas canvas, Paint gp);

	public boolean hasPressedVertex();

	public boolean moveVertex(int pressedIndex, DoublePoint p);

	public void refresh();

	public void finish();

	public boolean isComplete();

}

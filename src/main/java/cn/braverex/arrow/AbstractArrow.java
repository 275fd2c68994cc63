/*
 * Base drawing and handle logic shared by arrow shapes. The control points and curve points come
 * from the subclass's buildControlPoints and buildCurvePoints. The curve is filled as one path
 * with a linear gradient stretched across its bounding box. Control handles are drawn as circles
 * and hit-tested in screen space. hitTestVertex stores pressedIndex, which drawShape uses to
 * colour the pressed handle and hasPressedVertex reports. setEndpoints must run before drawShape,
 * because drawShape writes into the gradient points it creates.
 */
package cn.braverex.arrow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

import java.util.List;

abstract class AbstractArrow implements ArrowShape{
	/**
	 * Outline in map coordinates. While it is null, drawShape and hitTestVertex rebuild both
	 * controlPoints and curvePoints together.
	 */
	protected List curvePoints;
	protected boolean showHandles = false;
	private Point gradientStart, gradientEnd;
	private int startColor,endColor;
	private List controlPoints;
	/**
	 * Index into controlPoints of the handle hit by the last hitTestVertex, or -1 for none.
	 */
	private int pressedIndex = -1;
	/**
	 * True when the gradient start has the smaller X, or the smaller Y, of the two endpoints.
	 */
	private boolean flipX,flipY;

	@Override
	public int hitTestVertex(IDisplayTransformation transformation, int x, int y) {
		// Reset first, so hidden handles or a miss leave hasPressedVertex false.
		pressedIndex = -1;
		if (!showHandles)
			return -1;
		if (curvePoints == null) {
			controlPoints = this.buildControlPoints();
			curvePoints = this.buildCurvePoints();
		}
		if (controlPoints == null)
			return -1;
		int count = controlPoints.size();
		if (count == 0)
			return -1;
		Point p = new Point();
		Point pt = new Point();
		Point pp = new Point(x, y);
		// Each control point is converted to screen space before the comparison, so the tolerance
		// is in screen units. The first handle in list order within range wins.
		float tolerance = App.getInstance().pressTolerance;
		for (int i = 0; i < count; i++) {
			p.setX((float) ((DoublePoint) controlPoints.get(i)).x);
			p.setY((float) ((DoublePoint) controlPoints.get(i)).y);
			transformation.fromMapPoint(p, pt);
			if (Arithmetic.Distance(pt, pp) < tolerance) {
				pressedIndex = i;
				return pressedIndex;
			}
		}
		return pressedIndex;
	}

	@Override
	public void setEndpoints(double startX, double startY, double endX,
			double endY, int startColor, int endColor) {
		gradientStart = new Point((float) startX, (float) startY);
		gradientEnd = new Point((float) endX, (float) endY);
		this.startColor = startColor;
		this.endColor = endColor;
		// Only the direction is kept. drawShape overwrites both gradient positions with the
		// curve's bounding box on every draw. For example, start (0,0) and end (10,5) give a
		// gradient from (minX,minY) to (maxX,maxY).
		flipX = startX < endX;
		flipY = startY < endY;
	}

	@Override
	public void drawShape(IDisplayTransformation transformation,
			Canvas canvas,Paint gp) {
		if (curvePoints == null) {
			controlPoints = this.buildControlPoints();
			curvePoints = this.buildCurvePoints();
		}
		if (curvePoints == null)
			return;
		int count = curvePoints.size();
		if (count == 0)
			return;
		Path gp2 = new Path();
		IPoint p = new Point();
		Point p2 = new Point((float)((DoublePoint)curvePoints.get(0)).x,(float)((DoublePoint)curvePoints.get(0)).y);
		transformation.fromMapPoint(p2,p);
		gp2.moveTo((float)p.getX(), (float)p.getY());

		// Bounds are tracked in map coordinates, while the path itself is built in screen
		// coordinates.
		double minX = p2.getX();
		double maxX = p2.getX();
		double minY = p2.getY();
		double maxY = p2.getY();

		for(int i = 1;i < count;i++){
			p2.setX(((DoublePoint)curvePoints.get(i)).x);
			p2.setY(((DoublePoint)curvePoints.get(i)).y);
			if(p2.getX()<minX){
				minX = p2.getX();
			}
			if(p2.getX()>maxX){
				maxX = p2.getX();
			}
			if(p2.getY()<minY){
				minY = p2.getY();
			}
			if(p2.getY()>maxY){
				maxY = p2.getY();
			}
			transformation.fromMapPoint(p2, p);
			gp2.lineTo((float)p.getX(), (float)p.getY());
		}
		if(flipX){
			gradientStart.setX(minX);
			gradientEnd.setX(maxX);
		}else{
			gradientStart.setX(maxX);
			gradientEnd.setX(minX);
		}
		if(flipY){
			gradientStart.setY(minY);
			gradientEnd.setY(maxY);
		}else{
			gradientStart.setY(maxY);
			gradientEnd.setY(minY);
		}
		
		gp.setStyle(Paint.Style.FILL);
		transformation.fromMapPoint(gradientStart, p2);
		transformation.fromMapPoint(gradientEnd, p);
		// MIRROR reflects the colours beyond the ends. The shader is cleared after drawing so the
		// handles use plain colours.
		gp.setShader(new LinearGradient((float)p2.getX(),(float)p2.getY(),(float)p.getX(),(float)p.getY(),startColor,endColor,Shader.TileMode.MIRROR));
		canvas.drawPath(gp2, gp);
		gp.setShader(null);

		// Each handle is drawn twice at radius 5: a filled circle (green if pressed, yellow
		// otherwise), then a black outline.
		if(showHandles && controlPoints != null && controlPoints.size() > 0){
			int len = controlPoints.size();
			for(int i = 0;i < len;i++){
				p2.setX((float)((DoublePoint)controlPoints.get(i)).x);
				p2.setY((float)((DoublePoint)controlPoints.get(i)).y);
				transformation.fromMapPoint(p2, p);
				gp.setColor(pressedIndex==i?Color.GREEN:Color.YELLOW);
				gp.setStyle(Paint.Style.FILL);
				canvas.drawCircle((float)p.getX(),(float)p.getY(),5,gp);
				gp.setColor(Color.BLACK);
				gp.setStyle(Paint.Style.STROKE);
				canvas.drawCircle((float)p.getX(),(float)p.getY(),5,gp);
			}
		}
	}

	@Override
	public boolean hasPressedVertex() {
		return pressedIndex != -1;
	}
}

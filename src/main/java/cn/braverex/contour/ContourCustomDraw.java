/*
 * Turns contour levels from a ContourMaker into coordinate arrays and paints them as smoothed,
 * colored strokes on the map cache canvas. addContour asks the maker for one level and stores the
 * array and its color at the same index in two parallel vectors. drawOnMapCache walks both vectors
 * and converts each ring from map to screen coordinates before drawing it. addContour and clearup
 * act on whichever maker setContourMaker last supplied.
 */
package cn.braverex.contour;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import cn.braverex.gridgis.controls.ICustomDraw2;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

import java.util.Vector;

public class ContourCustomDraw implements ICustomDraw2
{
	private ContourMaker contourMaker;
	/**
	 * Each element is a double[] laid out as a ring count, then for each ring a point count
	 * followed by that many x, y map pairs; index i matches index i of contourColors.
	 */
	private Vector contours;
	private Vector contourColors;
	private Paint paint;
	private MapControl mapControl;
	
	public ContourCustomDraw(MapControl mapControl)
	{
		this.mapControl = mapControl;
		contourMaker = new ContourMaker();
		contours = new Vector();
		contourColors = new Vector();

        this.paint = new Paint();

        this.paint.setColor(Color.GREEN);
        this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(3);
	}
	
	public boolean addContour(double z, int color)
	{
		// A null result means no contour came back for this level, and nothing is stored, so the
		// two vectors stay aligned.
		double[] contour = contourMaker.MakeContour(z);
		if(contour == null)
		{
			return false;
		}
		contours.addElement(contour);
		contourColors.addElement(color);
		return true;
	}
	
	public void clearup() {
		contourMaker.EndMakeContour();
	}
	
	public void drawOnScreen(Canvas canvas) {
	}

	public void drawOnMapCache(Canvas canvas) {
		int contourCount = this.contours.size();
		IDisplayTransformation displayTransformation = mapControl.getDisplay().getDisplayTransformation();
		IPoint point = new Point();
		for(int i = 0; i < contourCount; ++i)
		{
			double[] contour = (double[])this.contours.get(i);
			int ringCount = (int)contour[0];
			int k = 1;
			for(int j = 0; j < ringCount; ++j)
			{
				int ptCount = (int)contour[k++];
	            Path path = new Path();
				displayTransformation.fromMapPoint(contour[k++], contour[k++], point);
	            float firstX = (float) point.getX();
	            float firstY = (float) point.getY();
	            float curX = firstX;
	            float curY = firstY;
	            path.moveTo(curX, curY);
				// Each vertex becomes a quadratic control point and each curve ends at the
				// midpoint to the next vertex, which smooths the corners: for points A, B, C the
				// path is moveTo A, quadTo(A, midAB), quadTo(B, midBC), then lineTo C.
				for(int p = 1; p < ptCount; ++p)
				{
			        float prevX = curX;
			        float prevY = curY;
					displayTransformation.fromMapPoint(contour[k++], contour[k++], point);
		        	curX = (float) point.getX();
		        	curY = (float) point.getY();
		            float endX = (curX + prevX) / 2;
		            float endY = (curY + prevY) / 2;
		            path.quadTo(prevX, prevY, endX, endY);
				}
	            path.lineTo(curX, curY);
	            paint.setColor((Integer)this.contourColors.get(i));
	            canvas.drawPath(path, paint);
			}
		}
	}

	public void setContourMaker(ContourMaker contourMaker) {
		this.contourMaker = contourMaker;
	}
}

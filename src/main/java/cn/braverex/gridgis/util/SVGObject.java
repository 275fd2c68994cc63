package cn.braverex.gridgis.util;

import android.graphics.Paint;

/**
 * One element read from an SVG drawing, in the drawing's own coordinates. paintType 0 means the
 * shape is filled with color, any other value that it is stroked with color and the stroke
 * settings.
 */
public class SVGObject {
	public int paintType;
	public int color;
	public float strokeWidth;
	public Paint.Cap strokeCap = Paint.Cap.BUTT;
	public Paint.Join strokeJoin = Paint.Join.MITER;
	/** the dash pattern, or null for a solid stroke */
	public float[] dash;
}

package cn.braverex.gridgis.util;

/**
 * One path command as written: type is the command letter (lower case for relative values) and
 * x, y its end point. C uses x1, y1 and x2, y2 as control points, S and Q use x2, y2. An arc (A)
 * keeps its radii in x1, y1, the axis rotation in x2 and the large-arc and sweep flags in i1, i2.
 */
public class SVGControlPoint {
	public char type;
	public float x, y, x1, y1, x2, y2;
	public int i1, i2;
}

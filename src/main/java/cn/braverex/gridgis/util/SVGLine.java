package cn.braverex.gridgis.util;

/**
 * An SVG line from x1, y1 to x2, y2.
 */
public class SVGLine extends SVGObject {
	public float x1, y1, x2, y2;
}

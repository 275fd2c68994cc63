package cn.braverex.gridgis.util;

/**
 * An SVG rect: corner x, y, its size and corner radii.
 */
public class SVGRect extends SVGObject {
	public float x, y, width, height, rx, ry;
}

package cn.braverex.gridgis.util;

/**
 * An SVG text: its baseline start x, y, the text and its font size.
 */
public class SVGText extends SVGObject {
	public float x, y;
	public String text;
	public float fontSize;
}

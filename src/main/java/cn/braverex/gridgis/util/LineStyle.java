package cn.braverex.gridgis.util;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * One stroke of a line symbol: colour, width, dash pattern and its distance (offset, pixels) from
 * the centre line. A stroke at -offset drawn in another style is attached as friendStyle, so the
 * two sides are drawn together.
 */
public class LineStyle {
	public int color;
	public float width;
	public float[] dash;
	public int offset;
	public LineStyle friendStyle;

	/**
	 * Reads the strokes of the line elements of an SVG file; null when it cannot be read.
	 */
	public static LineStyle[] getLineStyleFromSVG(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return SvgPicture.parseLineStyles(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}

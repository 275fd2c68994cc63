package cn.braverex.gridgis.util;

import java.util.Vector;

/**
 * An SVG path as its list of commands (SVGControlPoint), in the order written.
 */
public class SVGPath extends SVGObject {
	public Vector points = new Vector();
}

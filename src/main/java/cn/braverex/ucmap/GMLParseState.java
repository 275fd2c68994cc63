package cn.braverex.ucmap;

import java.util.Vector;

/**
 * State of one GML parse step. items starts empty, and the reader argument is not kept.
 */
final class GMLParseState {
	public Vector items = new Vector();
	public Vector values;
	public int count;
	public String name;
	public Vector attributes;

	GMLParseState(GMLReader reader, Vector values, int count, String name,
			Vector attributes) {
		this.values = values;
		this.count = count;
		this.name = name;
		this.attributes = attributes;
	}
}

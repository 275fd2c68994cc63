/*
 * Bundles the state of one GML parse: an items Vector that starts empty, plus the given field
 * names, geometry type code, shape field name and attributes. The reader argument is not stored.
 */
package cn.braverex.ucmap;

import java.util.Vector;

final class GMLParseState {
	public Vector items = new Vector();
	public Vector fieldNames;
	public int geometryType;
	public String shapeFieldName;
	public Vector attributes;

	GMLParseState(GMLReader reader, Vector fieldNames, int geometryType, String shapeFieldName,
			Vector attributes) {
		this.fieldNames = fieldNames;
		this.geometryType = geometryType;
		this.shapeFieldName = shapeFieldName;
		this.attributes = attributes;
	}
}

/*
 * Describes one header layer: name, geometry type code, field layout, and the feature class
 * holding its features.
 */
package cn.braverex.gridgis.geodatabase;

public final class LayerParameter {
	public String name;
	public DynamicFeatureClass fClass;
	public byte type;
	public byte propertyFieldCount;
	public int propertyLength;
	public FieldParameter[] fields;

	public LayerParameter(UserDataInterface udi) {}
}

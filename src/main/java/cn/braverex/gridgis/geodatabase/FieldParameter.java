/*
 * Holds one attribute field's name, type code and fixed byte width.
 */
package cn.braverex.gridgis.geodatabase;

public final class FieldParameter {
	public String name;
	public char type;
	public short length;

	public FieldParameter(UserDataInterface udi) {}
}

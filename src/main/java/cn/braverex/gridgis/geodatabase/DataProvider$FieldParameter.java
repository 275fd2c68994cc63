package cn.braverex.gridgis.geodatabase;

/**
 * Describes one fixed-width field. length is its byte width, used to slice feature and attribute
 * records.
 */
public final class DataProvider$FieldParameter {

	public String name;
	public char type;
	public short length;

	public DataProvider$FieldParameter(DataProvider provider) {
	}

}

package cn.braverex.gridgis.geodatabase;

/**
 * Describes one layer. A negative nameIndex means no name field, and propertyLength is the byte
 * length of one attribute record in the layer's .db file.
 */
public final class DataProvider$LayerParameter {

	public String name;
	public byte type;
	public DataProvider$FieldParameter fields[];
	public int propertyLength;
	public byte propertyFieldCount;
	public byte nameIndex;
	private DataProvider provider;

	public DataProvider$LayerParameter(DataProvider provider) {
		this.provider = provider;
	}

	public DataProvider$FieldParameter createFieldParameter() {
		return new DataProvider$FieldParameter(provider);
	}
}

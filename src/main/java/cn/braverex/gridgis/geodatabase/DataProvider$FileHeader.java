package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;

/**
 * Filled by the native header parser. layers is indexed by layer id, as stored in the grid
 * indexes.
 */
public final class DataProvider$FileHeader {

	public String mapName;
	public byte distanceUnit;
	public IEnvelope fullExtent;
	public byte layerCount;
	public DataProvider$LayerParameter layers[];
	private DataProvider provider;

	public DataProvider$FileHeader(DataProvider provider) {
		this.provider = provider;
	}

	public DataProvider$LayerParameter createLayerParameter() {
		return new DataProvider$LayerParameter(provider);
	}
}

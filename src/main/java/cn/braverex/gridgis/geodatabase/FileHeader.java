/*
 * Holds the parsed data-file header: map name, unit, layer count, full extent and per-layer
 * descriptions.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;

public final class FileHeader {
	public String mapName;
	public byte distanceUnit;
	public byte layerCount;
	public IEnvelope fullExtent;
	public LayerParameter[] layers;

	public FileHeader(UserDataInterface udi) {}
}

package cn.braverex.gridgis.gridMap;

import cn.braverex.gridgis.geodatabase.ISet;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.mapLayer.ILayer;

/**
 * A map: its ordered layers, extent, zoom levels, units and selection, loaded from a map file.
 */
public interface IMap {
	void addLayer(ILayer layer);

	void addLayers(ILayer[] layers);

	void clearLayers();

	void deleteLayer(ILayer layer);

	void moveLayer(ILayer layer, int position);

	ILayer getLayer(int index);

	ILayer getLayer(String name);

	ILayer[] getLayers();

	int getLayerCount();

	void clearSelection();

	ISet getFeatureSelection();

	void setFeatureSelection(ISet featureSelection);

	void init(IEnvelope fullExtent);

	/**
	 * Returns the map's extent, or null when the file cannot be loaded.
	 */
	IEnvelope load(String iniPathName);

	IEnvelope load(String iniPathName, int displayLayerType);

	IEnvelope getFullExtent();

	float getDefaultZoom();

	float getEagleZoom();

	float getEagleSizeGene();

	byte getStartZoomIndex();

	float[] getZooms();

	int getDistanceUnits();

	void setDistanceUnits(int distanceUnits);

	int getMapUnits();

	void setMapUnits(int mapUnits);

	float getMapScale();

	void setMapScale(float mapScale);

	String getName();

	void setName(String name);

	int getDicSizePerFile();

	int getDicIndSizePerFile();

	int getLabelColor();
}

/*
 * Contract for a grid-indexed data source. It is given a data source and grid indexes with
 * per-grid min and max scales, loads nodes for an extent and base scale, and serves nodes,
 * attributes and cleanup.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.indexing.IGridNode;

public interface IDataProvider {
	boolean init();
	void setDataSource(String databaseName, int dsID);
	void setGridIndexs(String[] grids, float[] minScales, float[] maxScales);
	void beginBackground(IEnvelope extent, float baseScale);
	void endBackground();
	void refreshNodes(IEnvelope extent, float baseScale);
	IGridNode getNode(int nid);
	String[] loadOtherAttribute(byte layerID, IFeature feature);
	int getNodeCount();
	String getDicPath();
	DataProvider.FileHeader getFileHeader();
	void clearup(float baseScale);
}

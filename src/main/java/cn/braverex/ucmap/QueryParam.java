/*
 * Holds per-layer query parameters in creation order plus a feature cap that starts at 100;
 * createAndAddQueryLayerParam both builds and registers each layer.
 */
package cn.braverex.ucmap;

import java.util.Vector;

public class QueryParam {
	
	private Vector params;
	private int maxFeatures;
	
	public QueryParam()
	{
		this.params = new Vector();
		this.maxFeatures = 100;
	}
	
	public QueryLayerParam createAndAddQueryLayerParam(String layerName)
	{
		QueryLayerParam param = new QueryLayerParam(layerName);
		this.params.addElement(param);
		return param;
	}
	
	public int getMaxFeatures()
	{
		return this.maxFeatures;
	}
	
	public QueryLayerParam getParam(int i)
	{
		// An index at or past the count gives null; a negative one makes Vector.get throw.
		if(i >= this.params.size())
			return null;
		return (QueryLayerParam)this.params.get(i);
	}
	
	public int getParamCount()
	{
		return this.params.size();
	}
	
	public void setMaxFeatures(int maxFeatures)
	{
		this.maxFeatures = maxFeatures;
	}
}

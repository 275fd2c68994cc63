/*
 * Editable feature collection that can be filtered to an envelope and unfiltered again.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.IEnvelope;

public interface IDynamicFeatureClass {
	public void filterFeature(IEnvelope ext);
	public void addFeature(IFeature feature);
	public void removeFeature(IFeature feature);	
	public boolean isText();
	public void clearFilter();
}

/*
 * Callbacks that report a feature added, updated or deleted, together with the layer it belongs
 * to.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.mapLayer.ILayer;

public interface IEditListener {
	public void onAddFeature(IFeature feature, ILayer layer);
	
	public void onUpdateFeature(IFeature feature, ILayer layer);
	
	public void onDeleteFeature(IFeature feature, ILayer layer);
}

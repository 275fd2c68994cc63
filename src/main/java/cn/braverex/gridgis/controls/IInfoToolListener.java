/*
 * Receives a picked feature with its map control, layer, and arrays of field names and values.
 */
package cn.braverex.gridgis.controls;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;

public interface IInfoToolListener
{
	void notify(MapControl mapControl, IFeatureLayer featurelayer, IFeature feature, String[] names, String[] values);
}

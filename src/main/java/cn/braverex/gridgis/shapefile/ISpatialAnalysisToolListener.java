/*
 * Callback that receives a source and a target feature with their layers and returns a geometry
 * built from them.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;

public interface ISpatialAnalysisToolListener {
	IGeometry onSubmit(IFeatureLayer sourceLayer, IFeature source, IFeatureLayer targetLayer, IFeature target);
}

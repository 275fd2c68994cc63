package cn.braverex.so;

import cn.braverex.gridgis.geodatabase.IFeature;

/**
 * Extra test applied by SpatialOperator.query to each feature that passed the spatial test.
 */
public interface ISpatialOperatorFilter {
	/**
	 * @return true to keep the feature
	 */
	public boolean doFilter(SpatialOperator operator, IFeature feature);
}

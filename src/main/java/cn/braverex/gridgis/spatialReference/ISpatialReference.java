/*
 * Contract for collecting points and converting them between two coordinate systems.
 */
package cn.braverex.gridgis.spatialReference;

import cn.braverex.gridgis.geometry.IPoint;

public interface ISpatialReference {
	void addPoint(IPoint p);
	void clear();
	double[] pj1Topj2();
	double[] pj2Topj1();
}

/*
 * A geometry made of several points, counted by getNumGeometries.
 */
package cn.braverex.gridgis.geometry;

public interface IMultiPoint extends IGeometry {
	public int getNumGeometries();
}

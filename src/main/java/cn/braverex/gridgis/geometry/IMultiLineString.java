/*
 * A geometry made of several line strings, counted by getNumGeometries.
 */
package cn.braverex.gridgis.geometry;

public interface IMultiLineString extends IGeometry {
	public int getNumGeometries();
}

/*
 * A polygon's exterior ring and indexed holes, with the hole count.
 */
package cn.braverex.gridgis.geometry;

public interface IPolygon extends IGeometry {
	public LinearRing getExteriorRing();

	public LinearRing getInteriorRing(int index);

	public int getNumInteriorRing();
}

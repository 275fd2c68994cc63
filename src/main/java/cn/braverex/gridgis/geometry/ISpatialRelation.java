package cn.braverex.gridgis.geometry;

/**
 * Hit test of a geometry against a point, both in screen coordinates.
 */
public interface ISpatialRelation {
	/**
	 * @return true when p lies within the press tolerance of this geometry
	 */
	public boolean touches(IPoint p);
}

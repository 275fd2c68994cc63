package cn.braverex.gridgis.geometry;

/**
 * A closed line string, the boundary of a polygon.
 */
public interface ILinearRing extends ILineString {
}

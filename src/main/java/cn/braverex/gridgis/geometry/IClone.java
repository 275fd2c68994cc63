package cn.braverex.gridgis.geometry;

/**
 * An object that makes a deep copy of itself.
 */
public interface IClone {
	public Object Clone();
}

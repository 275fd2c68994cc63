package cn.braverex.gridgis.geometry;

/**
 * A geometry whose coordinates live in native storage. The screen points are projected there
 * with the current display transformation.
 */
public interface IWrappedGeometry {
	public float[] getScreenPoints();

	public float[] getScreenPointsWithRotate();

	public float[] getScreenPointsWithFilter();

	/**
	 * Frees the native storage.
	 */
	public void release();
}

/*
 * Holds an integer index together with the bounds array passed in for it.
 */
package cn.braverex.gridgis.shapefile;

/**
 * 网格索引
 */
final class CellEntry {
	public double[] bounds;
	public int index;

	public CellEntry(DoubleQuadTreeNode n, int i, double[] extent) {
		index = i;
		bounds = extent;
	}
}

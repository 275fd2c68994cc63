/*
 * Pairs an ordinal with a four-value bounds array; the store argument is unused.
 */
package cn.braverex.gridgis.shapefile;

final class NodeBounds
{
	int ordinal;
	double[] bounds;

	NodeBounds(ShapeLayerStore store)
	{
		this.bounds = new double[4];
	}
}

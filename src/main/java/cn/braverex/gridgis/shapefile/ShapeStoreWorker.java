package cn.braverex.gridgis.shapefile;

/**
 * The worker that a layer store creates for itself.
 */
final class ShapeStoreWorker
{
	ShapeStoreWorker(ShapeLayerStore store)
	{
	}
}

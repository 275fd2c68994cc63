package cn.braverex.ucmap;

/**
 * Callback for a loaded tile with two image buffers, lengths and indexes.
 */
interface TileLoadListener {
	public void tileLoaded(Tile tile, byte[] image, int imageLen, byte[] image2, int image2Len, int gridId, int index, boolean newContent);
}

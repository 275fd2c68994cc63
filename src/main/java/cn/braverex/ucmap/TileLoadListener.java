package cn.braverex.ucmap;

/**
 * Callback receiving a loaded tile along with its byte arrays.
 */
interface TileLoadListener {
	public void tileLoaded(Tile tile, byte[] tileArrayBytes, int len, byte[] indexArrayBytes, int len0, int keyStart, int valStart, boolean recycle);
}

package cn.braverex.ucmap;

/**
 * Storage for tile bytes; getTileData takes a timeout.
 */
interface TileStore {
	public void close();

	public boolean openCache(String path);

	public byte[] getTileData(Tile tile, int timeout);

	public boolean putTileData(int id, Tile tile, byte[] data, int dataSize);

	public void open();

	public void clear();

	public void flush();
}

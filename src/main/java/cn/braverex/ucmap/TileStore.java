package cn.braverex.ucmap;

/**
 * Storage for tile bytes; getTileData takes a timeout.
 */
interface TileStore {
	public void clear();

	public boolean openCache(String path);

	public byte[] getTileData(Tile tile, int timeout);

	public boolean putTileData(int id, Tile tile, byte[] data, int dataSize);

	public void open();

	public void close();

	public void flush();
}

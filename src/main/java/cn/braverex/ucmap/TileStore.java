package cn.braverex.ucmap;

/**
 * Storage for tile bytes; getTileData and putTileData take the tile's grid (zoom level).
 */
interface TileStore {
	public void clear();

	public boolean openCache(String path);

	public byte[] getTileData(Tile tile, int level);

	public boolean putTileData(int level, Tile tile, byte[] data, int dataSize);

	public void open();

	public void close();

	public void flush();
}

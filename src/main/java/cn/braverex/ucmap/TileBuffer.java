/*
 * Holds a rows-by-columns array of tiles that is rebuilt whenever allocate is called, plus a
 * screen position. allocate first releases the previous array.
 */
package cn.braverex.ucmap;

final class TileBuffer {
	public TileBuffer() {

	}

	public void clearTiles() {
		if (tiles != null) {
			for (int i = 0; i < rowCount; i++) {
				tiles[i] = null;
			}
			tiles = null;
		}
	}

	public void allocate(int rowCount, int colCount) {
		clearTiles();
		this.rowCount = rowCount;
		this.colCount = colCount;
		tiles = new Tile[rowCount][];
		for (int i = 0; i < rowCount; i++) {
			tiles[i] = new Tile[colCount];
		}
	}

	public Tile[][] tiles = null;
	public int rowCount;
	public int colCount;
	public short screenX;
	public short screenY;
}

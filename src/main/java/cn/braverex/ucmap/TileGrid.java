/*
 * Maps envelopes onto a regular grid of tiles anchored at originX and originY, and returns the
 * covering tiles in one shared TileBuffer. Tiles are created once per id, kept in a Hashtable
 * keyed by row * colCount + col, and reused by later calls. A tile's envelope is computed only
 * when it is missing. Each lookup clears and reallocates the same buffer, so a returned buffer is
 * valid only until the next lookup. getTiles counts rows up from originY; the other lookups count
 * row 0 down from topY.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;

import java.util.Enumeration;
import java.util.Hashtable;

final class TileGrid {

	public TileGrid(double originX, double originY, double maxX, double topY,
			double tileWidth, double tileHeight) {
		this.originX = originX;
		this.originY = originY;
		this.topY = topY;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// Truncation with a small tolerance: a ratio of 3.99995 gives 4 rows, but 3.5 gives 3, so
		// a partial row at the top is not counted.
		rowCount = (int) (((topY - originY) / tileHeight) + 1e-4f);
		colCount = (int) (((maxX - originX) / tileWidth) + 1e-4f);
		buffer = new TileBuffer();
	}

	public TileGrid(double originX, double originY, double maxX, double topY,
			double resolution, double tileWidth, double tileHeight) {
		this.originX = originX;
		this.originY = originY;
		this.topY = topY;
		// Tile sizes arrive in pixels and become map units here. For example, 256 pixels at
		// resolution 0.5 gives 128 units per tile.
		this.tileWidth = tileWidth * resolution;
		this.tileHeight = tileHeight * resolution;
		// Rounding up counts a partial row or column, and an exact fit of 4 tiles yields 4.
		rowCount = (int) Math.ceil((topY - originY) / this.tileHeight);
		colCount = (int) Math.ceil((maxX - originX) / this.tileWidth);
		buffer = new TileBuffer();
	}

	public int getRowCount() {
		return rowCount;
	}

	public TileBuffer getTiles(IEnvelope mbr) {
		double minX, minY, maxX, maxY;
		// Once setBounds has been called, the query is first intersected with those bounds.
		if (boundsSet) {
			minX = mbr.getXMin() > this.minX ? mbr.getXMin() : this.minX;
			minY = mbr.getYMin() > this.minY ? mbr.getYMin() : this.minY;
			maxX = mbr.getXMax() < this.maxX ? mbr.getXMax() : this.maxX;
			maxY = mbr.getYMax() < this.maxY ? mbr.getYMax() : this.maxY;
		} else {
			minX = mbr.getXMin();
			minY = mbr.getYMin();
			maxX = mbr.getXMax();
			maxY = mbr.getYMax();
		}
		// Indexes come from truncation. With originX 0 and tileWidth 256, an x range of 300 to 900
		// gives columns 1 to 3.
		int minCol = (int) ((minX - originX) / tileWidth);
		int minRow = (int) ((minY - originY) / tileHeight);
		int maxCol = (int) ((maxX - originX) / tileWidth);
		int maxRow = (int) ((maxY - originY) / tileHeight);
		// Clamping to the grid keeps indexes valid when the query reaches past the grid's edges.
		if (minCol < 0)
			minCol = 0;
		if (minRow < 0)
			minRow = 0;
		if (maxCol >= colCount)
			maxCol = colCount - 1;
		if (maxRow >= rowCount)
			maxRow = rowCount - 1;
		int rowCount = maxRow - minRow;
		int colCount = maxCol - minCol;
		// An empty range, such as a query wholly left of the grid, is held at -1. The buffer then
		// gets zero rows or columns instead of a negative size, and the loops do not run.
		if (rowCount < 0)
			rowCount = -1;
		if (colCount < 0)
			colCount = -1;
		buffer.clearTiles();
		buffer.allocate(rowCount + 1, colCount + 1);
		for (int r = 0; r <= rowCount; r++)
			for (int c = 0; c <= colCount; c++) {
				// Ids use the full grid width, so a tile gets the same id from every lookup
				// method. The long cast keeps the product from overflowing int.
				long id = ((long) minRow + r) * this.colCount + minCol + c;
				Tile tile = (Tile) tiles.get(id);
				if (tile == null) {
					tile = new Tile(id);
					tile.row = minRow + r;
					if (boundsSet) {
						// With bounds set, the stored row is flipped to count from the top; for
						// example, grid row 2 of 8 becomes row 5.
						tile.row = this.rowCount - 1 - tile.row;
					}
					tile.col = minCol + c;
					tiles.put(id, tile);
				}
				// The envelope is built only when absent, so the method that first fills it fixes
				// the tile's extent for all later lookups.
				if (tile.mbr == null) {
					double tileminx = originX + (minCol + c) * tileWidth;
					double tileminy = originY + (minRow + r) * tileHeight;
					tile.mbr = new Envelope(tileminx, tileminx + tileWidth,
							tileminy, tileminy + tileHeight);
				}
				buffer.tiles[r][c] = tile;
			}
		return buffer;
	}

	/**
	 * Bounds only take effect in getTiles; the other lookups ignore them.
	 */
	public void setBounds(double minX, double minY, double maxX, double maxY) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		boundsSet = true;
	}

	public void setName(String name) {
		this.name = name;
	}

	private double minX, minY, maxX, maxY;
	private String name;
	private boolean boundsSet = false;
	private double originX;
	private double originY;
	private double topY;
	private double tileWidth;
	private double tileHeight;
	private int rowCount;
	private int colCount;
	private Hashtable tiles = new Hashtable();
	private TileBuffer buffer;

	public int getColCount() {
		return colCount;
	}

	public TileBuffer getTilesTopDown(IEnvelope mbr) {
		int minCol = (int) ((mbr.getXMin() - originX) / tileWidth);
		// Rows count down from topY, so the envelope's top edge gives the first row and its bottom
		// edge gives the last.
		int minRow = (int) ((topY - mbr.getYMax()) / tileHeight);
		int maxCol = (int) ((mbr.getXMax() - originX) / tileWidth);
		int maxRow = (int) ((topY - mbr.getYMin()) / tileHeight);
		if (minRow < 0)
			minRow = 0;
		if (minCol < 0)
			minCol = 0;
		if (maxCol >= colCount)
			maxCol = colCount - 1;
		if (maxRow >= rowCount)
			maxRow = rowCount - 1;
		int rowCount = maxRow - minRow;
		int colCount = maxCol - minCol;
		if (rowCount < 0)
			rowCount = -1;
		if (colCount < 0)
			colCount = -1;
		buffer.clearTiles();
		buffer.allocate(rowCount + 1, colCount + 1);
		for (int r = 0; r <= rowCount; r++)
			for (int c = 0; c <= colCount; c++) {
				long id = ((long) minRow + r) * this.colCount + minCol + c;
				Tile tile = (Tile) tiles.get(id);
				if (tile == null) {
					tile = new Tile(id);
					tile.row = minRow + r;
					tile.col = minCol + c;
					tiles.put(id, tile);
				}
				if (tile.mbr == null) {
					double tileminx = originX + (minCol + c) * tileWidth;
					// The extent mirrors the row from the bottom: row r starts rowCount - r - 1
					// tile heights above originY. For example, row 0 of 8 starts 7 heights up.
					double tileminy = originY + (this.rowCount - (minRow + r)
							- 1)
							* tileHeight;
					tile.mbr = new Envelope(tileminx, tileminx + tileWidth,
							tileminy, tileminy + tileHeight);
				}
				buffer.tiles[r][c] = tile;
			}
		return buffer;
	}

	public TileBuffer getTilesBottomUp(IEnvelope mbr) {
		int minCol = (int) ((mbr.getXMin() - originX) / tileWidth);
		int minRow = (int) ((topY - mbr.getYMax()) / tileHeight);
		int maxCol = (int) ((mbr.getXMax() - originX) / tileWidth);
		int maxRow = (int) ((topY - mbr.getYMin()) / tileHeight);
		if (minRow < 0)
			minRow = 0;
		if (minCol < 0)
			minCol = 0;
		if (maxCol >= colCount)
			maxCol = colCount - 1;
		if (maxRow >= rowCount)
			maxRow = rowCount - 1;
		int rowCount = maxRow - minRow;
		int colCount = maxCol - minCol;
		if (rowCount < 0)
			rowCount = -1;
		if (colCount < 0)
			colCount = -1;
		buffer.clearTiles();
		buffer.allocate(rowCount + 1, colCount + 1);
		for (int r = 0; r <= rowCount; r++)
			for (int c = 0; c <= colCount; c++) {
				long id = ((long) minRow + r) * this.colCount + minCol + c;
				Tile tile = (Tile) tiles.get(id);
				if (tile == null) {
					tile = new Tile(id);
					tile.row = minRow + r;
					tile.col = minCol + c;
					tiles.put(id, tile);
				}
				if (tile.mbr == null) {
					double tileminx = originX + (minCol + c) * tileWidth;
					// Here the extent is measured down from topY, so row 0 ends exactly at topY
					// even when topY - originY is not a whole number of tiles.
					double tileminy = topY - (minRow + r + 1) * tileHeight;
					tile.mbr = new Envelope(tileminx, tileminx + tileWidth,
							tileminy, tileminy + tileHeight);
				}
				buffer.tiles[r][c] = tile;
			}
		return buffer;
	}

	/**
	 * Empties the shared buffer and calls clear on every cached tile. The tiles stay in the table
	 * under their ids.
	 */
	public void clearTiles() {
		buffer.clearTiles();
		Enumeration enu = tiles.elements();
		while (enu.hasMoreElements()) {
			Tile tile = (Tile) enu.nextElement();
			tile.clear();
		}
	}

	/**
	 * Computes rows, ids and extents the same way as getTilesTopDown.
	 */
	public TileBuffer getTilesAlt(IEnvelope mbr) {
		int minCol = (int) ((mbr.getXMin() - originX) / tileWidth);
		int minRow = (int) ((topY - mbr.getYMax()) / tileHeight);
		int maxCol = (int) ((mbr.getXMax() - originX) / tileWidth);
		int maxRow = (int) ((topY - mbr.getYMin()) / tileHeight);
		if (minRow < 0)
			minRow = 0;
		if (minCol < 0)
			minCol = 0;
		if (maxCol >= colCount)
			maxCol = colCount - 1;
		if (maxRow >= rowCount)
			maxRow = rowCount - 1;
		int rowCount = maxRow - minRow;
		int colCount = maxCol - minCol;
		if (rowCount < 0)
			rowCount = -1;
		if (colCount < 0)
			colCount = -1;
		buffer.clearTiles();
		buffer.allocate(rowCount + 1, colCount + 1);
		for (int r = 0; r <= rowCount; r++)
			for (int c = 0; c <= colCount; c++) {
				long id = ((long) minRow + r) * this.colCount + minCol + c;
				Tile tile = (Tile) tiles.get(id);
				if (tile == null) {
					tile = new Tile(id);
					tile.row = minRow + r;
					tile.col = minCol + c;
					tiles.put(id, tile);
				}
				if (tile.mbr == null) {
					double tileminx = originX + (minCol + c) * tileWidth;
					double tileminy = originY + (this.rowCount - (minRow + r)
							- 1)
							* tileHeight;
					tile.mbr = new Envelope(tileminx, tileminx + tileWidth,
							tileminy, tileminy + tileHeight);
				}
				buffer.tiles[r][c] = tile;
			}
		return buffer;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns every tile of the grid in top-down order. A grid with no rows or columns yields an
	 * empty buffer.
	 */
	public TileBuffer getAllTiles() {
		int minCol = 0;
		int minRow = 0;
		int colCount = this.colCount - 1;
		int rowCount = this.rowCount - 1;
		if (rowCount < 0)
			rowCount = -1;
		if (colCount < 0)
			colCount = -1;
		buffer.clearTiles();
		buffer.allocate(rowCount + 1, colCount + 1);
		for (int r = 0; r <= rowCount; r++)
			for (int c = 0; c <= colCount; c++) {
				long id = ((long) minRow + r) * this.colCount + minCol + c;
				Tile tile = (Tile) tiles.get(id);
				if (tile == null) {
					tile = new Tile(id);
					tile.row = minRow + r;
					tile.col = minCol + c;
					tiles.put(id, tile);
				}
				if (tile.mbr == null) {
					double tileminx = originX + (minCol + c) * tileWidth;
					double tileminy = originY + (this.rowCount - (minRow + r)
							- 1)
							* tileHeight;
					tile.mbr = new Envelope(tileminx, tileminx + tileWidth,
							tileminy, tileminy + tileHeight);
				}
				buffer.tiles[r][c] = tile;
			}
		return buffer;
	}
}

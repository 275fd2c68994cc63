/*
 * Holds one index record: a cell's row, column and file offset.
 */
package cn.braverex.ucmap;

final class IndexEntry {

	IndexEntry(OpenSourceMapLayer layer, byte col, byte row, int offset) {
		this.col = col;
		this.row = row;
		this.offset = offset;
	}

	byte col;
	byte row;
	int offset;
}

/*
 * Holds a node's grid cell and its byte offset in that cell's block.
 */
package cn.braverex.topology;

final class IndexEntry {
	public byte row,col;
	public int offset;

	public IndexEntry(byte row, byte col, int offset, byte nodes) {
		this.row = row;
		this.col = col;
		this.offset = offset;
	}
}

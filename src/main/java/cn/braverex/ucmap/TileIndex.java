/*
 * Converts a coordinate into a point by bilinear interpolation over a table of vertexes stored in
 * a file. The constructor reads an index giving, for each indexed cell, where that cell's block of
 * vertexes starts. computePoint finds the four vertexes around the coordinate, taking them from
 * neighbouring blocks at block edges. It reads them from the file unless all four are already
 * cached by byte offset. A vertex of (0,0) counts as missing.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;

import java.util.Hashtable;

final class TileIndex {

	public TileIndex(OpenSourceMapLayer layer, String path) {
		this.layer = layer;
		entries = new Hashtable();
		pointCache = new Hashtable();
		byte[] idxBuf = FileReader.readAll(path);
		if (idxBuf != null) {

			int count = (idxBuf.length - 1) / 6; // one scale byte, then 6-byte
													// entries
			int start = 0;
			scale = idxBuf[start];
			start += 1;
			for (int i = 0; i < count; i++) {
				// Each record holds a row byte, a column byte and a little-endian int offset. A
				// partial final record is dropped by the integer division above.
				byte row = idxBuf[start];
				start += 1;
				byte col = idxBuf[start];
				start += 1;
				int offset = Converter.bytesToIntLittleEndian(idxBuf, start);
				start += 4;
				IndexEntry entry = new IndexEntry(this.layer, col, row, offset);
				// The key is unique for any byte pair because col + 180 lies in 52..307, below
				// 360. For example, row 39 and col 116 give 129 * 360 + 296 = 46736.
				entries.put((row + 90) * 360 + (col + 180), entry);
			}
		}
	}

	private IndexEntry findEntry(byte col, byte row) {
		return (IndexEntry) entries.get((row + 90) * 360 + (col + 180));
	}

	public Point computePoint(double x00, double y00, String path) {
		// An empty or unreadable index, or a coordinate whose cell is not indexed, gives (0,0).
		if (entries.size() == 0)
			return new Point(0, 0);
		// Casting truncates to the cell, so x00 116.35 and y00 39.72 give column 116 and row 39.
		byte col = (byte) x00;
		byte row = (byte) y00;
		IndexEntry entry = findEntry(col, row);
		if (entry == null) {
			return new Point(0, 0);
		}
		byte col2 = (byte) (col + 1);
		IndexEntry entry0 = findEntry(col2, row);
		int x1 = (int) (scale * x00 - entry.col * scale);
		int y1 = (int) (scale * y00 - entry.row * scale);

		/*
		 * Searches the vertexes of this block.
		 */
		Vertex ver1, ver2, ver3, ver4;
		// Vertexes take 4 bytes each and are stored column by column, scale per column. With scale
		// 10, the example's x1 3 and y1 7 give entry.offset + 148.
		int offset = entry.offset + ((x1 * scale + y1) << 2);// get the offset
																// of this
																// vertex
		double x = 0, y = 0;
		int offset2, offset3, offset4;
		x = (double) (int) (scale * x00) / scale;
		y = (double) (int) (scale * y00) / scale;
		// ver2 is one step up from ver1, ver4 is one column right, and ver3 is diagonal. Within a
		// block, the next column lies scale * 4 bytes further on.
		if (y1 < scale - 1) {
			offset2 = offset + 4;
			if (x1 < scale - 1 || entry0 != null) {
				offset4 = x1 < scale - 1 ? offset2 + ((scale - 2) << 2) + 4
						: entry0.offset + (y1 << 2);
				offset3 = offset4 + 4;
			} else {
				offset3 = 0;
				offset4 = 0;
			}
		} else {
			if (x1 < scale - 1 || entry0 != null) {
				offset4 = x1 < scale - 1 ? offset + ((scale - 1) << 2) + 4
						: entry0.offset + (y1 << 2);
			} else {
				offset4 = 0;
			}
			// In a block's top row, the upper vertexes come from row 0 of the cell above, whose
			// column x1 starts scale * x1 * 4 bytes into its block.
			byte row0 = (byte) (row + 1);
			IndexEntry entry2 = findEntry(col, row0);
			IndexEntry entry3 = findEntry(col2, row0);
			if (entry2 != null) {
				offset2 = entry2.offset + (scale * x1 << 2);
				if (x1 < scale - 1 || entry3 != null) {
					offset3 = x1 < scale - 1 ? offset2 + ((scale - 1) << 2) + 4
							: entry3.offset;
				} else {
					offset3 = 0;
				}
			} else {
				offset2 = 0;
				offset3 = 0;
			}
		}
		ver1 = (Vertex) pointCache.get(Integer.valueOf(offset));
		ver2 = (Vertex) pointCache.get(Integer.valueOf(offset2));
		ver3 = (Vertex) pointCache.get(Integer.valueOf(offset3));
		ver4 = (Vertex) pointCache.get(Integer.valueOf(offset4));
		// If any of the four is uncached, the vertexes are reread from the file and each is cached
		// under its byte offset.
		if (ver1 == null || ver2 == null || ver3 == null || ver4 == null) {
			entry = findEntry(col, row);
			// find the block this vertex belongs to
			if (entry == null) {
				return new Point(0, 0);
			}
			byte col1 = (byte) (col + 1);
			entry0 = findEntry(col1, row);
			x1 = (int) (scale * x00 - entry.col * scale);
			y1 = (int) (scale * y00 - entry.row * scale);
			offset = entry.offset + ((x1 * scale + y1) << 2);// get the offset
																// of this
																// vertex
			FileReader reader = new FileReader(path);
			reader.skip(offset);
			byte[] vArrayBytes = reader.read(4);
			if (vArrayBytes == null) {
				reader.close();
				return new Point(0, 0);
			}
			ver1 = new Vertex(layer);
			ver1.x = Converter.bytesToShortLittleEndian(vArrayBytes, 0);
			ver1.y = Converter.bytesToShortLittleEndian(vArrayBytes, 2);
			if (pointCache.get(Integer.valueOf(offset)) == null)
				pointCache.put(Integer.valueOf(offset), ver1);
			x = (double) (int) (scale * x00) / scale;
			y = (double) (int) (scale * y00) / scale;
			if (y1 < scale - 1) {
				vArrayBytes = reader.read(4);
				ver2 = new Vertex(layer);
				ver2.x = Converter.bytesToShortLittleEndian(vArrayBytes, 0);
				ver2.y = Converter.bytesToShortLittleEndian(vArrayBytes, 2);
				if (pointCache.get(Integer.valueOf(offset) + 4) == null)
					pointCache.put(Integer.valueOf(offset) + 4, ver2);
				if (x1 < scale - 1 || entry0 != null) {
					if (x1 < scale - 1) {
						// Reads are sequential: after ver1 and ver2 the reader stands at offset +
						// 8, so this skip lands on ver4 at offset + scale * 4.
						reader.skip(((scale - 2) << 2));
					} else {
						// In the last column the next column is in the right-hand cell's block.
						reader.close();
						reader.open(path);
						reader.skip(offset4);
					}
					// ver4 and ver3 are adjacent, so one 8-byte read yields both.
					vArrayBytes = reader.read(8);
					ver4 = new Vertex(layer);
					ver4.x = Converter.bytesToShortLittleEndian(vArrayBytes, 0);
					ver4.y = Converter.bytesToShortLittleEndian(vArrayBytes, 2);
					if (pointCache.get(Integer.valueOf(offset4)) == null)
						pointCache.put(Integer.valueOf(offset4), ver4);

					ver3 = new Vertex(layer);
					ver3.x = Converter.bytesToShortLittleEndian(vArrayBytes, 4);
					ver3.y = Converter.bytesToShortLittleEndian(vArrayBytes, 6);
					if (pointCache.get(Integer.valueOf(offset4 + 4)) == null)
						pointCache.put(Integer.valueOf(offset4 + 4), ver3);
				}
			} else {
				if (x1 < scale - 1 || entry0 != null) {
					if (x1 < scale - 1) {
						reader.skip(((scale - 1) << 2));
					} else {
						// In the last column the next column is in the right-hand cell's block.
						reader.close();
						reader.open(path);
						reader.skip(offset4);
					}
					vArrayBytes = reader.read(4);
					ver4 = new Vertex(layer);
					ver4.x = Converter.bytesToShortLittleEndian(vArrayBytes, 0);
					ver4.y = Converter.bytesToShortLittleEndian(vArrayBytes, 2);
					if (pointCache.get(Integer.valueOf(offset4)) == null)
						pointCache.put(Integer.valueOf(offset4), ver4);
				}
				byte row0 = (byte) (row + 1);
				IndexEntry entry2 = findEntry(col, row0);
				IndexEntry entry3 = findEntry(col1, row0);
				if (entry2 != null) {
					offset = entry2.offset + (scale * x1 << 2);
					reader.close();
					reader.open(path);
					reader.skip(offset);
					vArrayBytes = reader.read(4);
					ver2 = new Vertex(layer);
					ver2.x = Converter.bytesToShortLittleEndian(vArrayBytes, 0);
					ver2.y = Converter.bytesToShortLittleEndian(vArrayBytes, 2);
					if (pointCache.get(Integer.valueOf(offset)) == null)
						pointCache.put(Integer.valueOf(offset), ver2);
					if (x1 < scale - 1 || entry3 != null) {
						if (x1 < scale - 1) {
							reader.skip(((scale - 1) << 2));
						} else {
							// The upper-right cell's block holds the diagonal vertex.
							reader.close();
							reader.open(path);
							reader.skip(offset3);
						}
						vArrayBytes = reader.read(4);
						ver3 = new Vertex(layer);
						ver3.x = Converter.bytesToShortLittleEndian(
								vArrayBytes, 0);
						ver3.y = Converter.bytesToShortLittleEndian(
								vArrayBytes, 2);
						if (pointCache.get(Integer.valueOf(offset3)) == null)
							pointCache.put(Integer.valueOf(offset3), ver3);
					}
				}
			}
			reader.close();
		} else {
			System.out.println();
		}
		// Vertexes that no block supplies stay at (0,0) and so count as missing below.
		if (ver2 == null) {
			ver2 = new Vertex(layer);
		}
		if (ver3 == null) {
			ver3 = new Vertex(layer);
		}
		if (ver4 == null) {
			ver4 = new Vertex(layer);
		}
		int count = 0;
		if (ver1.x == 0 && ver1.y == 0)
			count++;
		if (ver2.x == 0 && ver2.y == 0)
			count++;
		if (ver3.x == 0 && ver3.y == 0)
			count++;
		if (ver4.x == 0 && ver4.y == 0)
			count++;
		// With two or more vertexes missing, the origin is returned.
		if (count >= 2)
			return new Point(0, 0);
		// A single missing vertex is completed as the fourth corner of a parallelogram. For
		// example, ver2 (10,20), ver3 (15,21) and ver4 (14,11) give ver1 (9,10).
		if (ver1.x == 0 && ver1.y == 0) {
			if (ver2.x != 0 && ver2.y != 0 && ver3.x != 0 && ver3.y != 0
					&& ver4.x != 0 && ver4.y != 0) {
				ver1.x = (short) (ver2.x + ver4.x - ver3.x);
				ver1.y = (short) (ver2.y + ver4.y - ver3.y);
			}
		} else if (ver1.x != 0 && ver1.y != 0 && ver2.x == 0 && ver2.y == 0) {
			if (ver3.x != 0 && ver3.y != 0 && ver4.x != 0 && ver4.y != 0) {
				ver2.x = (short) (ver1.x + ver3.x - ver4.x);
				ver2.y = (short) (ver1.y + ver3.y - ver4.y);
			}
		} else if (ver1.x != 0 && ver1.y != 0 && ver2.x != 0 && ver2.y != 0
				&& ver3.x == 0 && ver3.y == 0) {
			if (ver4.x != 0 && ver4.y != 0) {
				ver3.x = (short) (ver4.x + ver2.x - ver1.x);
				ver3.y = (short) (ver4.y + ver2.y - ver1.y);
			}
		} else if (ver1.x != 0 && ver1.y != 0 && ver2.x != 0 && ver2.y != 0
				&& ver3.x != 0 && ver3.y != 0 && ver4.x == 0 && ver4.y == 0) {
			ver4.x = (short) (ver3.x + ver1.x - ver2.x);
			ver4.y = (short) (ver3.y + ver1.y - ver2.y);
		}

		// bilinear interpolation between the four vertexes
		double x2 = ver1.x + scale * (y00 - y) * (ver2.x - ver1.x);
		double x3 = ver4.x + scale * (y00 - y) * (ver3.x - ver4.x);
		double xp = x2 + scale * (x00 - x) * (x3 - x2);
		double y2 = ver1.y + scale * (y00 - y) * (ver2.y - ver1.y);
		double y3 = ver4.y + scale * (y00 - y) * (ver3.y - ver4.y);
		double yp = y2 + scale * (x00 - x) * (y3 - y2);

		return new Point((float) xp, (float) -yp);
	}

	private OpenSourceMapLayer layer;

	private Hashtable entries;
	private byte scale;
	/**
	 * Vertexes already read, keyed by their byte offset in the vertex file.
	 */
	private Hashtable pointCache;
}

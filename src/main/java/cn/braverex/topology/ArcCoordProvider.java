package cn.braverex.topology;

import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.util.Converter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Loads arc vertices from the arc coordinate file (mapdata.lco beside mapdata.llt; Navigate sets
 * coordFile). All numbers are little-endian, as in the other topology files: an int arc count N,
 * then N int byte offsets from the start of the file, entry i for arc id i+1, then at each offset
 * the arc's record: an int point count and that many float x, float y pairs.
 */
final class ArcCoordProvider {
	public static String coordFile;

	/**
	 * Returns the first n arcs of arcIds with their vertices, in that order, or null when n is 0,
	 * the file can't be read or an id is not in it.
	 */
	public static Path loadPath(int[] arcIds, int n) {
		if (n <= 0 || coordFile == null)
			return null;
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(coordFile, "r");
			int count = readInt(file);
			Path p = new Path();
			p.arcCount = n;
			p.arcs = new Arc[n];
			for (int i = 0; i < n; i++) {
				int id = arcIds[i];
				if (id < 1 || id > count)
					return null;
				file.seek((long) id << 2);
				file.seek(readInt(file));
				int ptsCount = readInt(file);
				byte[] data = new byte[ptsCount << 3];
				file.readFully(data);
				Arc arc = new Arc();
				arc.id = id;
				arc.ptsCount = ptsCount;
				arc.pts = new IPoint[ptsCount];
				for (int j = 0; j < ptsCount; j++) {
					arc.pts[j] = new Point(Converter.bytesToFloatLittleEndian(data, j << 3),
							Converter.bytesToFloatLittleEndian(data, (j << 3) + 4));
				}
				p.arcs[i] = arc;
			}
			return p;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static int readInt(RandomAccessFile file) throws IOException {
		byte[] b = new byte[4];
		file.readFully(b);
		return Converter.bytesToIntLittleEndian(b, 0);
	}
}

/*
 * Reads a grid-indexed map data set from disk and turns the grid cells covering a view envelope
 * into features with geometry, name and attribute offset. init checks license data through native
 * calls, loads one grid index per scale range and parses the data source header. refreshNodes then
 * picks the indexes whose scale range holds the current scale, sorts the covering nodes by file
 * offset, and fills unloaded ones through fillNodesBuffered or fillNodesDirect. A static byte
 * counter, raised by each filled node and lowered by clearup, bounds how much node data stays
 * loaded; further attributes are read on demand from a per-layer .db file. setDataSource and
 * setGridIndexs must run before init, and init before refreshNodes.
 */
package cn.braverex.gridgis.geodatabase;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.indexing.GridIndex;
import cn.braverex.gridgis.indexing.GridIndex2;
import cn.braverex.gridgis.indexing.GridNode;
import cn.braverex.gridgis.indexing.IGridIndex;
import cn.braverex.gridgis.indexing.IGridNode;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.SplitFileJumpReader;
import cn.braverex.gridgis.util.SplitFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Instances come only from getDataProvider, since the constructor is private; that constructor
 * starts the background loading and cleanup threads and hands each of them this provider.
 */
public final class DataProvider implements IDataProvider {
	public static native String cxzvasf(TelephonyManager telephonyManager, String packageName);

	public static native String aggewar();

	public static native int getLastErr();

	public static native String oyjhnd(TelephonyManager telephonyManager, String packageName);

	/**
	 * init passes it the header bytes that follow the 8-byte prefix of the data source's "0" file,
	 * together with a fresh FileHeader whose layers array is then indexed by layer id everywhere
	 * else in this class.
	 */
	private static native boolean parseHeader(byte data[], FileHeader header);

	private static native int irnhs(byte data[], TelephonyManager telephonyManager, String packageName,
	                                int mode);

	/**
	 * Shares the class lock with addCacheBytes and subtractCacheBytes, so the worker threads and
	 * the caller see one consistent running total.
	 */
	static synchronized int getCacheBytes() {
		return DataProvider.cacheBytes;
	}

	/**
	 * Lazily creates the single provider on first call, which also starts its two worker threads;
	 * later calls return the same object.
	 */
	public static final IDataProvider getDataProvider() {
		if (DataProvider.instance == null)
			DataProvider.instance = new DataProvider();
		return DataProvider.instance;
	}

	/**
	 * Supports two on-disk index layouts. If a sibling file named path + "2" exists, only its
	 * header is read and node access is left to GridIndex2. Otherwise the whole file is read and
	 * every cell record is parsed here into a GridIndex. Any failure is caught and yields null.
	 */
	private static IGridIndex loadGridIndex(String filepath) {
		IGridIndex gridIndex = null;
		try {
			// The sibling name is the index path with "2" appended, for example "roads.idx"
			// becomes "roads.idx2".
			File file = new File((new StringBuilder(String.valueOf(filepath))).append("2").toString());
			byte bytes[];
			if (!file.exists()) {
				File indexFile = new File(filepath);
				FileInputStream input = new FileInputStream(indexFile);
				bytes = new byte[(int) indexFile.length()];
				try {
					input.read(bytes);
				} finally {
					input.close();
				}
				// Header layout of the one-file format, little-endian: short grid size at 0, four
				// floats for minX, minY, maxX, maxY at 2 to 17, layer count at byte 18, then one
				// layer id byte per layer.
				short gridSize = Converter.bytesToShortLittleEndian(bytes, 0);
				float minX = Converter.bytesToFloatLittleEndian(bytes, 2);
				float minY = Converter.bytesToFloatLittleEndian(bytes, 6);
				float maxX = Converter.bytesToFloatLittleEndian(bytes, 10);
				float maxY = Converter.bytesToFloatLittleEndian(bytes, 14);
				byte layerCount = bytes[18];
				// Rejects headers whose cell table would run past the buffer. Each of the gridSize
				// squared cells takes 10 + 2 * layerCount bytes; with gridSize 4 and 2 layers the
				// file needs at least 19 + 2 + 16 * 14 = 245 bytes. The long arithmetic keeps
				// large sizes from wrapping.
				if (gridSize < 0 || layerCount < 0
						|| 19L + layerCount + (long) gridSize * gridSize * (10 + 2 * layerCount) > bytes.length)
					throw new IllegalArgumentException("grid index size out of range: " + gridSize);
				byte layerIds[] = new byte[layerCount];
				for (byte layer = 0; layer < layerCount; layer++)
					layerIds[layer] = bytes[19 + layer];

				// Cells are stored row by row. Each record holds an int file offset, a short
				// feature count, an int byte length and one short feature count per layer, in the
				// index's layer order.
				GridNode cells[][] = new GridNode[gridSize][gridSize];
				int pos = 19 + layerCount;
				GridIndex index = new GridIndex(cells, minX, minY, maxX, maxY, layerIds);
				for (int row = 0; row < gridSize; row++) {
					for (int col = 0; col < gridSize; col++) {
						int nodeOffset = Converter.bytesToIntLittleEndian(bytes, pos);
						pos += 4;
						short featureCount = Converter.bytesToShortLittleEndian(bytes, pos);
						pos += 2;
						int nodeLength = Converter.bytesToIntLittleEndian(bytes, pos);
						pos += 4;
						short layerFeatureCounts[] = new short[layerCount];
						for (int layer = 0; layer < layerCount; layer++) {
							layerFeatureCounts[layer] = Converter.bytesToShortLittleEndian(bytes, pos);
							pos += 2;
						}

						// Cells whose feature count is zero or less stay null in the cell array.
						if (featureCount > 0)
							cells[row][col] = new GridNode(nodeOffset, featureCount, nodeLength, layerFeatureCounts, index);
					}

				}

				input.close();
				gridIndex = index;
			} else {
				FileInputStream input = new FileInputStream(file);
				bytes = new byte[(int) file.length()];
				try {
					input.read(bytes);
				} finally {
					input.close();
				}
				// The "2" format has every header field shifted by one byte: grid size at 1,
				// bounds at 3 to 18, layer count at 19 and layer ids from 20. Byte 0 is not read
				// here.
				short gridSize = Converter.bytesToShortLittleEndian(bytes, 1);
				float minX = Converter.bytesToFloatLittleEndian(bytes, 3);
				float minY = Converter.bytesToFloatLittleEndian(bytes, 7);
				float maxX = Converter.bytesToFloatLittleEndian(bytes, 11);
				float maxY = Converter.bytesToFloatLittleEndian(bytes, 15);
				byte layerCount = bytes[19];
				if (gridSize < 0 || layerCount < 0 || 20 + layerCount > bytes.length)
					throw new IllegalArgumentException("grid index size out of range: " + gridSize);
				byte layerIds[] = new byte[layerCount];
				int start = 20;
				for (int layer = 0; layer < layerCount; layer++)
					layerIds[layer] = bytes[start + layer];

				input.close();
				// GridIndex2 receives the base path without the "2" suffix, along with the header
				// values parsed above.
				gridIndex = new GridIndex2(filepath, gridSize, minX, minY, maxX, maxY, layerIds);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return gridIndex;
	}

	/**
	 * Public pass-through to the private native irnhs. init calls it with mode 1 and treats a
	 * result of -1 and any result other than 1 as failures.
	 */
	public static int rewhnsgg(byte data[], TelephonyManager telephonyManager, String packageName, int mode) {
		return irnhs(data, telephonyManager, packageName, mode);
	}

	/**
	 * Bounds a count read from node data against what the remaining bytes can hold. For example,
	 * with 1000 bytes of data and pos at 100, a point count may be at most 900 / 8 = 112; anything
	 * larger or negative throws, and the caller's catch stops filling.
	 */
	private static int checkCount(int count, int limit) {
		if (count < 0 || count > limit)
			throw new IllegalArgumentException("count out of range: " + count);
		return count;
	}

	/**
	 * Both threads are started before any data source is set, so they run while init has not yet
	 * been called.
	 */
	private DataProvider() {
		backgroundLoader = new DataLoadThread(this);
		backgroundLoader.start();
		memoryMonitor = new ClearupThread(this);
		memoryMonitor.start();
	}

	/**
	 * 把要获取的那一部分空间要素，进行分块读取操作
	 */
	private void fillNodesBuffered(InputStream inputStream, IGridIndex gridIndex, IGridNode gridNodes[],
	                               IEnvelope envelope, float scale) {
		// Relies on gridNodes being sorted by ascending offset, as refreshNodes arranges, because
		// the span to read runs from the first node's offset to the end of the last node. For
		// nodes at 1000 (length 200) and 1300 (length 100) the span is 1300 + 100 - 1000 = 400
		// bytes.
		if (gridNodes.length > 0) {
			byte layerIds[] = gridIndex.getLayerIds();
			//buffed 方式读取要素类的空间信息
			try {
				int size = (gridNodes[gridNodes.length - 1].getOffset() + gridNodes[gridNodes.length - 1].getLength()) -
						gridNodes[0].getOffset();
				// A span above 500000 bytes is not read in one piece; each node is read on its own
				// instead.
				if (size > 500000) {
					fillNodesDirect(gridIndex, gridNodes);
				} else {
					ChunkReader chunkReader = new ChunkReader(this);
					int offset = gridNodes[0].getOffset();
					// One read covers every node in the span, including gaps and nodes that are
					// already loaded.
					byte data[] = chunkReader.readBytes(offset, size);
					int pos = 0;
					// offset always holds the file position that pos corresponds to once the last
					// parsed node ends, so gaps and skipped loaded nodes are jumped over by the
					// next gap.
					for (int i = 0; i < gridNodes.length; i++) {
						if (gridNodes[i].getIsLoaded())
							continue;
						if (gridNodes[i].getFeatureCount() == 0) {
							gridNodes[i].setIsLoaded(true);
						} else {
							gridNodes[i].rebuild();
							// Continuing the example above: after the first node, offset is 1200
							// and pos is 200; the second node gives a gap of 100, moving pos to
							// 300, which is 1300 - 1000.
							int gap = gridNodes[i].getOffset() - offset;
							if (gap != 0)
								pos += gap;
							for (byte layerIndex = 0; layerIndex < layerIds.length; layerIndex = (byte) (layerIndex + 1)) {
								// layerIds maps the index's layer position to a header layer id;
								// the per-node feature counts are kept by position (layerIndex),
								// while the field layout comes from the header entry.
								LayerParameter layerParameter = header.layers[layerIds[layerIndex]];
								byte layerKind;
								// Types 5 and 10 give kind 2, types 3, 4 and 12 give kind 3, and
								// every other type gives kind 1. Only kind 3 records carry the
								// extra sign int.
								switch (layerParameter.type) {
									default:
										layerKind = 1;
										break;

									case 5: // '\005'
									case 10: // '\n'
										layerKind = 2;
										break;

									case 3: // '\003'
									case 4: // '\004'
									case 12: // '\f'
										layerKind = 3;
										break;
								}
								for (short featureIndex = 0; featureIndex < gridNodes[i].getFeatureCountByLayerId(layerIndex); featureIndex++) {
									// Each feature record starts with one byte that is skipped,
									// then an int feature id and an int offset into the layer's
									// attribute file; -1 there means no attribute record, as
									// innerLoadOtherAttribute shows.
									pos++;
									int featureId = Converter.bytesToIntLittleEndian(data, pos);
									pos += 4;
									int otherAttOffset = Converter.bytesToIntLittleEndian(data, pos);
									pos += 4;

									String name = "";
									// A negative nameIndex means the layer has no name field and
									// the record has no name bytes; otherwise the name takes
									// exactly that field's fixed width, and trailing padding is
									// trimmed.
									if (layerParameter.nameIndex >= 0) {
										name = (new String(data, pos, layerParameter.fields[layerParameter.nameIndex].length,
												"UTF-8")).trim();
										pos += layerParameter.fields[layerParameter.nameIndex].length;
									}

									int sign = 0;
									if (layerKind > 2) {
										sign = Converter.bytesToIntLittleEndian(data, pos);
										pos += 4;
									}

									// skip a two-byte field before the geometry
									pos += 2;
									IGeometry geometry = null;

									// Only types 1, 3, 5 and 8 read geometry bytes; any other type
									// leaves the geometry null and consumes nothing more.
									switch (layerParameter.type) {
										case 1: // '\001'
											Point point = new Point();
											point.setX(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											point.setY(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											geometry = point;
											break;

										// Line layout: a 16-byte envelope, an int part count, an
										// int total point count, one int start index per part,
										// then all points as float x, y pairs.
										case 3: // '\003'
											IEnvelope lineEnvelope = new Envelope();
											lineEnvelope.setXMin(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											lineEnvelope.setYMin(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											lineEnvelope.setXMax(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											lineEnvelope.setYMax(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											// Parts are limited by 4 bytes per start index and
											// points by 8 bytes per x, y pair of the data still
											// unread.
											int partCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 4);
											pos += 4;
											int pointCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 8);
											pos += 4;
											int partStarts[] = new int[partCount + 1];
											for (int p = 0; p < partCount; p++) {
												partStarts[p] = checkCount(Converter.bytesToIntLittleEndian(data, pos), pointCount);
												pos += 4;
											}

											// The extra slot closes the last part. With partStarts
											// [0, 3] and 5 points, the parts hold 3 and 2 points.
											partStarts[partCount] = pointCount;
											MultiLineString multiLineString = new MultiLineString(partCount,
													lineEnvelope);
											for (int p = 0; p < partCount; p++) {
												LineString lineString = new LineString(partStarts[p + 1] - partStarts[p],
														lineEnvelope);
												for (int v = partStarts[p]; v < partStarts[p + 1]; v++) {
													IPoint vertex = new Point();
													vertex.setX(Converter.bytesToFloatLittleEndian(data, pos));
													pos += 4;
													vertex.setY(Converter.bytesToFloatLittleEndian(data, pos));
													pos += 4;
													lineString.setPoint(v - partStarts[p], vertex);
												}

												multiLineString.setGeometry(p, lineString);
											}

											// A single part is returned as a plain LineString
											// rather than a one-member MultiLineString.
											if (multiLineString.getNumGeometries() == 1)
												geometry = multiLineString.getGeometry(0);
											else
												geometry = multiLineString;
											break;

										// Polygon layout mirrors the line layout: envelope, ring
										// count, total point count, ring start indexes, then the
										// points of all rings.
										case 5: // '\005'
											IEnvelope polygonEnvelope = new Envelope();
											polygonEnvelope.setXMin(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											polygonEnvelope.setYMin(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											polygonEnvelope.setXMax(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											polygonEnvelope.setYMax(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											int ringCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 4);
											pos += 4;
											int ringPointCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 8);
											pos += 4;
											int ringStarts[] = new int[ringCount + 1];
											for (int r = 0; r < ringCount; r++) {
												ringStarts[r] = checkCount(Converter.bytesToIntLittleEndian(data, pos), ringPointCount);
												pos += 4;
											}

											ringStarts[ringCount] = ringPointCount;
											LinearRing rings[] = new LinearRing[ringCount];
											for (int r = 0; r < ringCount; r++) {
												LinearRing ring = new LinearRing(
														ringStarts[r + 1] - ringStarts[r], polygonEnvelope);
												for (int v = ringStarts[r]; v < ringStarts[r + 1]; v++) {
													IPoint vertex = new Point();
													vertex.setX(Converter.bytesToFloatLittleEndian(data, pos));
													pos += 4;
													vertex.setY(Converter.bytesToFloatLittleEndian(data, pos));
													pos += 4;
													ring.setPoint(v - ringStarts[r], vertex);
												}

												rings[r] = ring;
											}

											// clockwise rings start a new polygon, counter-clockwise ones are its holes
											boolean ccw[] = new boolean[ringCount];
											int holeCounts[] = new int[ringCount];
											int polygonCount;
											// Each clockwise ring starts a new polygon and each
											// later counter-clockwise ring counts as a hole of the
											// most recent one. For rings CW, CCW, CCW, CW, CCW
											// this gives polygonCount 2 and holeCounts [2, 1].
											// With a single ring, the orientation test is skipped.
											if (ringCount > 1) {
												polygonCount = 0;
												for (int r = 0; r < ringCount; r++) {
													ccw[r] = rings[r].isCCW();
													if (!ccw[r])
														polygonCount++;
													else if (polygonCount > 0)
														holeCounts[polygonCount - 1]++;
												}

											} else {
												polygonCount = 1;
											}
											// With only one outer ring found, every ring after
											// ring 0 becomes a hole, regardless of its
											// orientation.
											if (polygonCount == 1) {
												Polygon polygon;
												if (ringCount > 1) {
													polygon = new Polygon(rings[0], ringCount - 1);
													for (int r = 1; r < ringCount; r++)
														polygon.setInteriorRing(r - 1, rings[r]);

												} else {
													polygon = new Polygon(rings[0]);
												}
												// Only outer rings get recalcEnvelope; hole rings
												// keep the envelope they were built with.
												rings[0].recalcEnvelope();
												geometry = polygon;
											} else {
												// For the example above, ring 0 becomes polygon 0
												// with rings 1 and 2 as holes; ring 3 stores polygon
												// 0 and starts polygon 1, and ring 4 becomes its
												// hole; the final call stores polygon 1.
												MultiPolygon multiPolygon = new MultiPolygon(polygonCount,
														polygonEnvelope);
												rings[0].recalcEnvelope();
												Polygon current = new Polygon(rings[0], holeCounts[0]);
												int polygonIndex = 0;
												int holeIndex = 0;
												for (int r = 1; r < ringCount; r++)
													if (ccw[r]) {
														current.setInteriorRing(holeIndex, rings[r]);
														holeIndex++;
													} else {
														multiPolygon.setGeometry(polygonIndex, current);
														polygonIndex++;
														holeIndex = 0;
														rings[r].recalcEnvelope();
														current = new Polygon(rings[r], holeCounts[polygonIndex]);
													}

												multiPolygon.setGeometry(polygonIndex, current);
												geometry = multiPolygon;
											}
											break;

										// Multipoint layout: a 16-byte envelope, an int member
										// count, then that many x, y float pairs.
										case 8: // '\b'
											IEnvelope pointsEnvelope = new Envelope();
											pointsEnvelope.setXMin(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											pointsEnvelope.setYMin(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											pointsEnvelope.setXMax(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											pointsEnvelope.setYMax(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											int memberCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 8);
											pos += 4;
											MultiPoint multiPoint = new MultiPoint(memberCount, pointsEnvelope);
											for (int m = 0; m < memberCount; m++) {
												Point memberPoint = new Point();
												memberPoint.setX(Converter.bytesToFloatLittleEndian(data, pos));
												pos += 4;
												memberPoint.setY(Converter.bytesToFloatLittleEndian(data, pos));
												pos += 4;
												multiPoint.setGeometry(m, memberPoint);
											}

											geometry = multiPoint;
											break;

									}
									// A feature is stored even when its type produced no geometry,
									// so the per-layer slots stay aligned with featureIndex.
									Feature feature = new Feature(geometry, name, featureId, sign, otherAttOffset);
									gridNodes[i].addFeature(feature, layerIndex, featureIndex);
								}

							}

							// Marks the end of this node in file terms so the next node's gap is
							// measured from here.
							offset = gridNodes[i].getOffset() + gridNodes[i].getLength();
							gridNodes[i].setIsLoaded(true);
							// The node's full stored length is added to the shared counter that
							// refreshNodes compares against its cleanup threshold.
							addCacheBytes(gridNodes[i].getLength());
						}
					}
					System.gc();
				}
			} catch (OutOfMemoryError outOfMemoryError) {
				System.out.println((new StringBuilder("fillNodes Error:")).append(outOfMemoryError.toString()).toString());
				outOfMemoryError.printStackTrace();
			} catch (Exception exception) {
				System.out.println((new StringBuilder("fillNodes Exception:")).append(exception.getMessage()).toString());
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Reads each unloaded node with its own call on a SplitFileJumpReader over the data source and
	 * its split index, and parses it with the same record layout as fillNodesBuffered.
	 * refreshNodes uses this for indexes that are not GridIndex, and fillNodesBuffered uses it for
	 * spans above 500000 bytes.
	 */
	private void fillNodesDirect(IGridIndex gridIndex, IGridNode gridNodes[]) {
		//采用 Direct方式读取要素空间信息

		if (gridNodes.length > 0) {
			byte layerIds[] = gridIndex.getLayerIds();
			int sequence = -1;
			for (int j = 0; j < grids.length; j++)
				if (grids[j] == gridIndex) {
					sequence = j;
					break;
				}

			try {
				// The reader is closed in the finally block below even when parsing throws.
				SplitFileJumpReader reader = new SplitFileJumpReader(dataSourcePath, splitIndex);
				try {
				for (int k = 0; k < gridNodes.length; k++) {
					if (gridNodes[k].getIsLoaded())
						continue;
					if (gridNodes[k].getFeatureCount() == 0) {
						gridNodes[k].setIsLoaded(true);
					} else {
						// Each node gets its own buffer, so pos restarts at 0 and no gap handling
						// is needed.
						byte data[] = reader.read(gridNodes[k].getOffset(), gridNodes[k].getLength());
						gridNodes[k].rebuild();
						int pos = 0;
						for (byte layerIndex = 0; layerIndex < layerIds.length; layerIndex = (byte) (layerIndex + 1)) {
							LayerParameter layerParameter = header.layers[layerIds[layerIndex]];
							byte layerKind;
							switch (layerParameter.type) {
								default:
									layerKind = 1;
									break;

								case 5: // '\005'
								case 10: // '\n'
									layerKind = 2;
									break;

								case 3: // '\003'
								case 4: // '\004'
								case 12: // '\f'
									layerKind = 3;
									break;
							}
							for (short featureIndex = 0; featureIndex < gridNodes[k].getFeatureCountByLayerId(layerIndex); featureIndex++) {
								pos++;
								int featureId = Converter.bytesToIntLittleEndian(data, pos);
								pos += 4;
								int otherAttOffset = Converter.bytesToIntLittleEndian(data, pos);
								pos += 4;

								String name = "";
								if (layerParameter.nameIndex >= 0) {
									name = (new String(data, pos, layerParameter.fields[layerParameter.nameIndex].length,
											"UTF-8")).trim();
									pos += layerParameter.fields[layerParameter.nameIndex].length;
								}

								int sign = 0;
								if (layerKind > 2) {
									sign = Converter.bytesToIntLittleEndian(data, pos);
									pos += 4;
								}

								// skip a two-byte field before the geometry
								pos += 2;

								IGeometry geometry = null;

								switch (layerParameter.type) {
									case 1: // '\001'
										Point point = new Point();
										point.setX(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										point.setY(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										geometry = point;
										break;

									case 3: // '\003'
										IEnvelope lineEnvelope = new Envelope();
										lineEnvelope.setXMin(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										lineEnvelope.setYMin(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										lineEnvelope.setXMax(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										lineEnvelope.setYMax(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										int partCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 4);
										pos += 4;
										int pointCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 8);
										pos += 4;
										int partStarts[] = new int[partCount + 1];
										for (int p = 0; p < partCount; p++) {
											partStarts[p] = checkCount(Converter.bytesToIntLittleEndian(data, pos), pointCount);
											pos += 4;
										}

										partStarts[partCount] = pointCount;
										MultiLineString multiLineString = new MultiLineString(partCount,
												lineEnvelope);
										for (int p = 0; p < partCount; p++) {
											LineString lineString = new LineString(partStarts[p + 1] - partStarts[p],
													lineEnvelope);
											for (int v = partStarts[p]; v < partStarts[p + 1]; v++) {
												IPoint vertex = new Point();
												vertex.setX(Converter.bytesToFloatLittleEndian(data, pos));
												pos += 4;
												vertex.setY(Converter.bytesToFloatLittleEndian(data, pos));
												pos += 4;
												lineString.setPoint(v - partStarts[p], vertex);
											}

											multiLineString.setGeometry(p, lineString);
										}

										if (multiLineString.getNumGeometries() == 1)
											geometry = multiLineString.getGeometry(0);
										else
											geometry = multiLineString;
										break;

									case 5: // '\005'
										IEnvelope polygonEnvelope = new Envelope();
										polygonEnvelope.setXMin(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										polygonEnvelope.setYMin(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										polygonEnvelope.setXMax(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										polygonEnvelope.setYMax(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										int ringCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 4);
										pos += 4;
										int ringPointCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 8);
										pos += 4;
										int ringStarts[] = new int[ringCount + 1];
										for (int r = 0; r < ringCount; r++) {
											ringStarts[r] = checkCount(Converter.bytesToIntLittleEndian(data, pos), ringPointCount);
											pos += 4;
										}

										ringStarts[ringCount] = ringPointCount;
										LinearRing rings[] = new LinearRing[ringCount];
										for (int r = 0; r < ringCount; r++) {
											LinearRing ring = new LinearRing(ringStarts[r + 1] - ringStarts[r],
													polygonEnvelope);
											for (int v = ringStarts[r]; v < ringStarts[r + 1]; v++) {
												IPoint vertex = new Point();
												vertex.setX(Converter.bytesToFloatLittleEndian(data, pos));
												pos += 4;
												vertex.setY(Converter.bytesToFloatLittleEndian(data, pos));
												pos += 4;
												ring.setPoint(v - ringStarts[r], vertex);
											}

											rings[r] = ring;
										}

										// clockwise rings start a new polygon, counter-clockwise ones are its holes
										boolean ccw[] = new boolean[ringCount];
										int holeCounts[] = new int[ringCount];
										int polygonCount;
										if (ringCount > 1) {
											polygonCount = 0;
											for (int r = 0; r < ringCount; r++) {
												ccw[r] = rings[r].isCCW();
												if (!ccw[r])
													polygonCount++;
												else if (polygonCount > 0)
													holeCounts[polygonCount - 1]++;
											}

										} else {
											polygonCount = 1;
										}
										if (polygonCount == 1) {
											Polygon polygon;
											if (ringCount > 1) {
												polygon = new Polygon(rings[0], ringCount - 1);
												for (int r = 1; r < ringCount; r++)
													polygon.setInteriorRing(r - 1, rings[r]);

											} else {
												polygon = new Polygon(rings[0]);
											}
											rings[0].recalcEnvelope();
											geometry = polygon;
										} else {
											MultiPolygon multiPolygon = new MultiPolygon(polygonCount,
													polygonEnvelope);
											rings[0].recalcEnvelope();
											Polygon current = new Polygon(rings[0], holeCounts[0]);
											int polygonIndex = 0;
											int holeIndex = 0;
											for (int r = 1; r < ringCount; r++)
												if (ccw[r]) {
													current.setInteriorRing(holeIndex, rings[r]);
													holeIndex++;
												} else {
													multiPolygon.setGeometry(polygonIndex, current);
													polygonIndex++;
													holeIndex = 0;
													rings[r].recalcEnvelope();
													current = new Polygon(rings[r], holeCounts[polygonIndex]);
												}

											multiPolygon.setGeometry(polygonIndex, current);
											geometry = multiPolygon;
										}
										break;

									case 8: // '\b'
										IEnvelope pointsEnvelope = new Envelope();
										pointsEnvelope.setXMin(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										pointsEnvelope.setYMin(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										pointsEnvelope.setXMax(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										pointsEnvelope.setYMax(Converter.bytesToFloatLittleEndian(data, pos));
										pos += 4;
										int memberCount = checkCount(Converter.bytesToIntLittleEndian(data, pos), (data.length - pos) / 8);
										pos += 4;
										MultiPoint multiPoint = new MultiPoint(memberCount, pointsEnvelope);
										for (int m = 0; m < memberCount; m++) {
											Point memberPoint = new Point();
											memberPoint.setX(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											memberPoint.setY(Converter.bytesToFloatLittleEndian(data, pos));
											pos += 4;
											multiPoint.setGeometry(m, memberPoint);
										}

										geometry = multiPoint;
										break;

									// These types and any unlisted ones get no geometry and no
									// bytes are consumed; type 4 still reads the sign field
									// because it is a kind 3 layer.
									case 2: // '\002'
									case 4: // '\004'
									case 6: // '\006'
									case 7: // '\007'
									default:
										geometry = null;
										break;
								}
								Feature feature = new Feature(geometry, name, featureId, sign, otherAttOffset);
								gridNodes[k].addFeature(feature, layerIndex, featureIndex);
							}

						}

						// A collection is requested after each node here, not once per batch as in
						// the buffered path.
						System.gc();
						gridNodes[k].setIsLoaded(true);
						addCacheBytes(gridNodes[k].getLength());
					}
				}

				} finally {
					reader.close();
				}
			} catch (OutOfMemoryError outOfMemoryError) {

				System.out.println((new StringBuilder("fillNodes2 Error:")).append(outOfMemoryError.toString()).toString());
				outOfMemoryError.printStackTrace();
			} catch (Exception exception) {
				System.out.println((new StringBuilder("fillNodes2 Exception:")).append(exception.getMessage()).toString());
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Counts bytes of node data held in memory; it rises as nodes are filled and falls as clearup
	 * frees them.
	 */
	static synchronized int addCacheBytes(int i) {
		return cacheBytes += i;
	}

	static synchronized int subtractCacheBytes(int i) {
		return cacheBytes -= i;
	}

	/**
	 * Gives the background loader the view and scale to work on, then wakes it; endBackground
	 * stops it again.
	 */
	@Override
	public void beginBackground(IEnvelope envelope, float scale) {
		backgroundLoader.setViewport(envelope, scale);
		backgroundLoader.setActive(true);
	}

	@Override
	public void clearup(float scale) {
		System.out.println("clearup");
		// Frees node features until the shared counter falls below 1,000,000 bytes. For example,
		// with 3,200,000 bytes cached and nodes of 800,000 bytes, it stops after the third node,
		// leaving 800,000.
		boolean done = false;
		IGridNode gridNodes[] = null;
		//清除图层信息(遍历所以图层,缓冲区图层也需要清除)
		for (byte layer = 0; layer < grids.length; layer++) {
			if (grids[layer] == null)
				continue;
			// For a grid whose scale range holds the current scale, only the nodes its
			// getOtherNodes(true) returns are freed; out-of-range grids give up all their nodes.
			if (scale >= minScales[layer] && scale <= maxScales[layer]) //在Scales范围内的Nodes
				gridNodes = grids[layer].getOtherNodes(true);
			else
				gridNodes = grids[layer].getNodes();
			if (gridNodes == null || gridNodes.length == 0)
				continue;
			short count = (short) gridNodes.length;
			for (short index = 0; index < count; index++) {
				if (gridNodes[index] == null)
					continue;
				gridNodes[index].clearFeatures();//清除要素信息
				subtractCacheBytes(gridNodes[index].getLength());
				int remaining = getCacheBytes();
				// Below 1,000,000 bytes both loops end and the method returns after a single
				// collection request.
				if (remaining >= 1000000)
					continue;
				done = true;
				break;
			}

			if (done) {
				System.gc();
				return;
			}
		}
		System.gc();
	}

	@Override
	public void endBackground() {
		backgroundLoader.setActive(false);
	}

	@Override
	public final String getDicPath() {
		return dicPath;
	}

	@Override
	public FileHeader getFileHeader() {
		return header;
	}

	@Override
	public final IGridNode getNode(int sequence) {
		return nodes[sequence];
	}

	@Override
	public final int getNodeCount() {
		return nodes.length;
	}

	@Override
	public boolean init() {
		try {
			// "phone" is the value of the Android telephony service name constant.
			TelephonyManager telephonyManager = (TelephonyManager) App
					.getInstance().getSystemService("phone");
			// If the file at App's license path cannot be read, a key from cxzvasf is used to find
			// another ".sn" file.
			byte licenseData[] = FileReader.readAll(App.getInstance()
					.getLicensePath());
			if (licenseData == null) {
				String key = DataProvider.cxzvasf(telephonyManager, App
						.getInstance().getPackageName());
				// A key of "-1" ends init with message 258, whose text asks for a
				// CHANGE_WIFI_STATE permission line in AndroidManifest.xml.
				if (key.equalsIgnoreCase("-1")) {
					Message message = new Message();
					message.what = 258;
					Bundle bundle = new Bundle();
					bundle.putString("string", "请在AndroidManifest.xml文件中增加一行声明" +
							"<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
					message.setData(bundle);
					message.arg1 = 1;
					App.getInstance().getMessageHandler()
							.sendMessage(message);
					return false;
				}
				// Takes the directory of the license path, for example "/sdcard/map/lic.sn" gives
				// "/sdcard/map", and looks for "<key>.sn" there.
				String licenseDir = App.getInstance().getLicensePath();
				int slash = licenseDir.lastIndexOf('/');
				licenseDir = licenseDir.substring(0, slash);
				licenseData = FileReader.readAll((new StringBuilder(String
						.valueOf(licenseDir))).append("/").append(key).append(".sn")
						.toString());
				if (licenseData == null) {
					// Falls back to the first non-directory entry whose absolute path contains the
					// pattern from oyjhnd and ends with ".sn"; when none matches, the original
					// license path is read again.
					String pattern = DataProvider.oyjhnd(telephonyManager,
							App.getInstance().getPackageName());
					File files[] = (new File(licenseDir)).listFiles();
					String licensePath;
					search:
					{
						for (int i = 0; i < files.length; i++) {
							if (files[i].isDirectory()
									|| files[i].getAbsolutePath().indexOf(
											pattern) == -1
									|| !files[i].getAbsolutePath().endsWith(
									".sn"))
								continue;
							licensePath = files[i].getAbsolutePath();
							break search;
						}

						licensePath = App.getInstance().getLicensePath();
					}
					licenseData = FileReader.readAll(licensePath);
				}
			}
			// The data and the package name go to the native check in mode 1; -1 gives the same
			// permission message as above.
			int result = DataProvider.rewhnsgg(licenseData, telephonyManager, App
					.getInstance().getPackageName(), 1);
			if (result == -1) {
				Message message = new Message();
				message.what = 258;
				Bundle bundle = new Bundle();
				bundle.putString("string", "请在AndroidManifest.xml文件中增加一行声明" +
						"<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
				message.setData(bundle);
				message.arg1 = 1;
				App.getInstance().getMessageHandler()
						.sendMessage(message);
				return false;
			}
			// Any other result except 1 posts message 257 carrying the key and writes the key,
			// followed by "_" and the aggewar result when that is not null, to a file named after
			// the key in external storage.
			if (result != 1) {
				String key = DataProvider.cxzvasf(telephonyManager, App
						.getInstance().getPackageName());
				Message message = new Message();
				message.what = 257;
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				message.arg1 = 1;
				App.getInstance().getMessageHandler()
						.sendMessage(message);
				FileWriter writer = new FileWriter();
				String storagePath = Environment.getExternalStorageDirectory().getPath();
				writer.open(
						(new StringBuilder(String.valueOf(storagePath))).append("/")
								.append(key).toString(), true);
				writer.write(key);
				String extra = DataProvider.aggewar();
				if (extra != null) {
					writer.write("_");
					writer.write(extra);
				}
				writer.close();
				return false;
			}
		} catch (Exception exception) {
			// Any exception during the check makes init return false without logging.
			return false;
		}
		try {
			// One index is loaded per configured path, in the same order as the scale arrays. The
			// path list is then set to null, so a later init keeps the already loaded grids.
			if (gridIndexPaths != null) {
				grids = new IGridIndex[gridIndexPaths.length];
				for (int i = 0; i < gridIndexPaths.length; i++)
					grids[i] = loadGridIndex(gridIndexPaths[i]);

			}
			gridIndexPaths = null;

			//加载头文件的信息--开始
			header = new FileHeader();
			// The header lives in the data source path with "0" appended, for example "city.gdb0".
			File headerFile = new File((new StringBuilder(String.valueOf(dataSourcePath))).append("0").toString());
			FileInputStream input = new FileInputStream(headerFile);
			try {
			input.skip(4L);
			byte lengthBytes[] = new byte[4];
			input.read(lengthBytes);
			// The stored length counts the 8 bytes already consumed; a stored 1208 means 1200
			// header bytes follow.
			int length = (Converter.bytesToIntLittleEndian(lengthBytes, 0) - 8);
			if (length < 0 || length > headerFile.length())
				throw new IllegalArgumentException("header length out of range: " + length);
			byte headerData[] = new byte[length];
			input.read(headerData);
			DataProvider.parseHeader(headerData, header);
			} finally {
				input.close();
			}
			//加载头文件的信息--结束
			return true;
		} catch (Exception exception) {
			System.out.println((new StringBuilder("DataProvider.init error"))
					.append(exception.getMessage()).toString());
			exception.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads one feature's attribute record from the layer's ".db" file next to the data source and
	 * splits it into fixed-width UTF-8 fields. A negative layer id or a null feature gives null.
	 */
	public String[] innerLoadOtherAttribute(byte layerId, IFeature feature) {
		String values[] = null;
		if (layerId < 0)
			return null;
		else if (feature == null)
			return null;
		if (layerId >= 0) {
			LayerParameter layerParameter = header.layers[layerId];
			byte propertyFieldCount = layerParameter.propertyFieldCount;
			int propertyLength = layerParameter.propertyLength;
			// An offset of -1 means the feature has no stored record: the result is an array of
			// nulls sized to the field count, or null when the layer has no property fields.
			if (feature.getOtherAttOffset() == -1) {
				if (propertyFieldCount > 0)
					return new String[propertyFieldCount];
				return null;
			}
			StringBuffer buffer = new StringBuffer();
			// The path is the data source's directory, the layer name and ".db"; for
			// "/sdcard/map/city.gdb" and layer "roads" that is "/sdcard/map/roads.db".
			// propertyLength bytes are read at the feature's attribute offset.
			byte data[] = SplitFileReader
					.readSplitFile((buffer
									.append(dataSourcePath
											.substring(0, 1 + dataSourcePath
													.lastIndexOf('/')))).append(
									layerParameter.name).append(".db")
									.toString(), splitIndex, feature
							.getOtherAttOffset(), propertyLength);
			values = new String[propertyFieldCount];
			try {
				int offset = 0;
				// The first propertyFieldCount fields are cut in order: with lengths 10 and 20,
				// field 0 is bytes 0 to 9 and field 1 is bytes 10 to 29, each trimmed.
				for (byte field = 0; field < propertyFieldCount; field++) {
					values[field] = (new String(data, offset,
							layerParameter.fields[field].length, "UTF-8"))
							.trim();
					offset += layerParameter.fields[field].length;
				}

			} catch (Exception exception) {
				// A decoding failure leaves the current field and those after it null in the
				// returned array.
				exception.printStackTrace();
			}
		}
		return values;
	}

	@Override
	public String[] loadOtherAttribute(byte layerId,
	                                   IFeature feature) {
		// Runs innerLoadOtherAttribute on a separate thread and blocks the caller until it
		// finishes.
		LoadOtherAttributeThread loader = new LoadOtherAttributeThread(
				this);
		// The fields are set before start, so the new thread sees them.
		loader.provider = this;
		loader.sequence = layerId;
		loader.feature = feature;
		loader.start();
		try {
			// Checks the done flag, then sleeps 500 ms between checks, so a result that is not
			// ready at the first check arrives at least half a second later.
			for (; !loader.done; Thread.sleep(500L))
				;
			return loader.result;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	//更新要素图层的索引信息
	@Override
	public void refreshNodes(IEnvelope envelope, float scale) {
		// Before init has loaded any grid index there is nothing to refresh.
		if (grids == null)
			return;

		// 0x2dc6c0 is 3,000,000 bytes; above that, clearup first trims the cache down below
		// 1,000,000.
		if (getCacheBytes() > 0x2dc6c0) {
			clearup(scale);
		}
		try {
			Vector vector = new Vector();
			IGridIndex gridIndex = null;
			for (int i = 0; i < grids.length; i++) {
				// Scale ranges are inclusive at both ends. Grids outside the current scale have
				// their cached data cleared, so switching scale drops data that will not be drawn.
				if (scale >= minScales[i] && scale <= maxScales[i]) {
					gridIndex = grids[i];
				} else {
					if (grids[i] != null)
						grids[i].clear();
					continue;
				}
				// A slot that failed to load in loadGridIndex is null and is skipped.
				if (gridIndex == null)
					continue;

	           //根据gridIndex方式加载结果

				IGridNode gridNodes[] = gridIndex.recCoverGrids(envelope
						.getXMin(), envelope.getYMin(), envelope.getXMax(),
						envelope.getYMax());
				// Sorts the covering nodes by ascending file offset, which fillNodesBuffered needs
				// to compute one contiguous span and walk it forward. Each pass bubbles smaller
				// offsets toward the front, and a pass with no swap ends the sort.
				for (int j = 1; j < gridNodes.length; j++) { //按偏移量冒泡排序
					for (; j > 0 && j < gridNodes.length; j++) {
						boolean exchange=false;
						for (int k = gridNodes.length - 1; k >= j; k--) {
							if(gridNodes[k].getOffset() < gridNodes[k - 1].getOffset()){
								IGridNode gridNode = gridNodes[k];
								gridNodes[k] = gridNodes[k - 1];
								gridNodes[k - 1] = gridNode;
								exchange=true;
							}
						}
						if(exchange==false) //没有交换就不再遍历整个数组
							break;   //跳出循环
					}
				}
				// nodes is null while the refresh runs and is rebuilt from the collected arrays at
				// the end.
				nodes = null;
				vector.addElement(gridNodes);
				boolean hasUnloaded = false;
				// The scan stops at the first node that is not loaded; the fill methods skip nodes
				// already loaded anyway.
				for (int l = 0; l < gridNodes.length; l++) {
					if (gridNodes[l].getIsLoaded()) {
						continue;
					} else {
						hasUnloaded = true;
					}
					break;
				}
				if (!hasUnloaded)
					continue;
				try {
					// Indexes parsed fully in loadGridIndex use the single-span buffered read;
					// GridIndex2 indexes read node by node.
					if (gridIndex instanceof GridIndex) {
						fillNodesBuffered(null, gridIndex, gridNodes,
								envelope, scale);
					} else {
						fillNodesDirect(gridIndex, gridNodes);
					}
				} catch (Exception exception) {
					System.out.println((new StringBuilder(
							"DataProvider.refreshNodes error")).append(
							exception.getMessage()).toString());
					exception.printStackTrace();
				}
			}
			// Concatenates the covering nodes of every in-range grid, in grid order, into the
			// array served by getNode and getNodeCount.
			int total = 0;
			for (int i = 0; i < vector.size(); i++)
				total += ((IGridNode[]) vector.elementAt(i)).length;

			nodes = new IGridNode[total];
			total = 0;
			for (int i = 0; i < vector.size(); i++) {
				IGridNode part[] = (IGridNode[]) vector.elementAt(i);
				for (int k = 0; k < part.length; k++) {
					nodes[total] = part[k];
					total++;
				}

			}

		} catch (OutOfMemoryError outOfMemoryError) {
			System.out.println((new StringBuilder("refreshNodes Error:"))
					.append(outOfMemoryError.toString()).toString());
			outOfMemoryError.printStackTrace();
		}
	}

	@Override
	public final void setDataSource(String s, int i) {
		// The path must contain a '.', since dicPath replaces its extension:
		// "/sdcard/map/city.gdb" gives "/sdcard/map/city.dic".
		dataSourcePath = s;
		splitIndex = i;
		s = s.substring(0, s.lastIndexOf('.'));
		dicPath = (new StringBuilder(String.valueOf(s))).append(".dic")
				.toString();
		s = (new StringBuilder(String.valueOf(s))).append(".db").toString();

	}

	@Override
	public final void setGridIndexs(String paths[], float mins[], float maxs[]) {
		// The three arrays are parallel: grid i is used when the scale lies between mins[i] and
		// maxs[i] inclusive.
		gridIndexPaths = paths;
		minScales = mins;
		maxScales = maxs;
	}

	private static IDataProvider instance = null;
	/**
	 * Shared by all code in this class and the worker threads; change it only through the
	 * synchronized accessors.
	 */
	static int cacheBytes = 0;
	/**
	 * One entry per configured index path, in order; an entry is null when its file failed to
	 * load.
	 */
	public IGridIndex grids[];
	/**
	 * Split index passed to the split file readers for both geometry and attribute reads.
	 */
	int splitIndex;
	float minScales[];
	float maxScales[];
	String dataSourcePath;
	/**
	 * Set by setGridIndexs and consumed once by init.
	 */
	private String gridIndexPaths[];
	private String dicPath;
	/**
	 * Filled by parseHeader during init; both fill methods and innerLoadOtherAttribute read layer
	 * layouts from it.
	 */
	FileHeader header;
	protected int featureClassType;
	/**
	 * Covering nodes from the last refreshNodes call, flattened across all in-range grids.
	 */
	private IGridNode nodes[];
	DataLoadThread backgroundLoader;
	private ClearupThread memoryMonitor;

	/**
	 * Header data for the whole data set; layers is indexed by the layer ids stored in the grid
	 * indexes.
	 */
	public final class FileHeader {

		public String mapName;
		public byte distanceUnit;
		public IEnvelope fullExtent;
		public byte layerCount;
		public LayerParameter layers[];

		/**
		 * LayerParameter is an inner class and needs an enclosing DataProvider, which this method
		 * supplies.
		 */
		public LayerParameter createLayerParameter() {
			return new LayerParameter();
		}
	}

	public final class LayerParameter {

		public String name;
		/**
		 * Geometry code for the layer's records: 1 point, 3 lines, 5 polygons and 8 multipoint are
		 * decoded; other codes produce features with no geometry.
		 */
		public byte type;
		public FieldParameter fields[];
		/**
		 * Byte size of one attribute record in the layer's ".db" file, read in one piece by
		 * innerLoadOtherAttribute.
		 */
		public int propertyLength;
		/**
		 * Number of leading entries of fields that make up an attribute record.
		 */
		public byte propertyFieldCount;
		/**
		 * Index into fields of the name stored inside each geometry record; negative when records
		 * carry no name.
		 */
		public byte nameIndex;

		public FieldParameter createFieldParameter() {
			return new FieldParameter();
		}
	}

	public final class FieldParameter {

		public String name;
		public char type;
		/**
		 * Fixed byte width of the field, used both for the name inside geometry records and for
		 * slicing attribute records.
		 */
		public short length;
	}
}

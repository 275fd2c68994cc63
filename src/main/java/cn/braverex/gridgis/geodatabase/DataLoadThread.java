/*
 * Background thread that reads feature records from the data file at provider.dataSourcePath into
 * grid nodes, at minimum priority. run() waits until setActive(true), then takes the nodes of each
 * scale-matching grid that cover the envelope given to setViewport. It sorts them by file offset
 * and passes them with a new FileInputStream to fillNodes, which parses each node's byte block
 * layer by layer into Feature objects. After that pass it loads out-of-view nodes for layer ids
 * counting up from 1, and deactivates at the first id that yields none. Loading stops when
 * DataProvider's shared cache byte count exceeds 2000000 or when active is cleared.
 */
package cn.braverex.gridgis.geodatabase;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.indexing.IGridIndex;
import cn.braverex.gridgis.indexing.IGridNode;
import cn.braverex.gridgis.util.Converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

final class DataLoadThread extends Thread {
	/**
	 * Written under the lock in setActive but read without it in run and fillNodes, so volatile
	 * makes a cleared flag visible at the next checkpoint.
	 */
	private volatile boolean active;
	private IEnvelope envelope;
	private float scale;

	private DataProvider provider;

	DataLoadThread(DataProvider provider) {
		super("DataProvider.loadDataThread thread");
		this.provider = provider;
		this.setPriority(MIN_PRIORITY);

	}

	// 填充结点
	private void fillNodes(InputStream s, IGridIndex grid, IGridNode[] nodes) {
		short propertyFieldCount = 0;
		byte[] layerIds = grid.getLayerIds();
		// Stream position reached so far; the skip below moves it from here to the node's offset,
		// e.g. after a node at 100 of length 50, offset is 150, and a next node at 300 skips 150
		// bytes.
		int offset = 0;
		int fieldLength = 0;

		try {
			// 对每个格网结点
			for (int i = 0; i < nodes.length; i++) {
				// Loaded nodes are passed over without reading, so offset still equals the stream
				// position.
				if (nodes[i].getIsLoaded()) {
					continue;
				}
				// 如果没有要素
				if (nodes[i].getFeatureCount() == 0) {
					nodes[i].setIsLoaded(true);
					continue; // 继续填充
				}

				s.skip(nodes[i].getOffset() - offset);
				byte[] bytes = new byte[nodes[i].getLength()];
				s.read(bytes);

				// Read cursor inside this node's block; it runs across all layers and features and
				// should end equal to the node length.
				fieldLength = 0;

				// 层循环
				for (byte j = 0; j < layerIds.length; j++) {
					// layerIds maps the grid's local layer index j to an entry in the header's
					// layer table, while feature counts and addFeature use j.
					DataProvider.LayerParameter lp1 = provider.header.layers[layerIds[j]];

					// The last extra property fields hold name, id and sign: with 6 fields and
					// extra 3, name is field 3, id field 4, sign field 5.
					propertyFieldCount = lp1.propertyFieldCount;

					// number of trailing property fields holding feature attributes
					int extra = 0;
					switch (lp1.type) {
					case 3:
					case 4:
					case 12:
						extra = 3;
						break;
					case 5:
					case 10:
						extra = 2;
						break;
					default:
						extra = 1;
					}

					// 要素循环
					for (short k = 0; k < nodes[i].getFeatureCountByLayerId(j); k++) {
						// extra
						int featureId = 0;
						int otherAttOffset = 0;
						// With a single trailing field the id is a binary little-endian int ahead
						// of otherAttOffset; otherwise it is parsed from text after the name.
						if (extra == 1) {
							featureId = Converter.bytesToIntLittleEndian(bytes, fieldLength);
							fieldLength += 4;
						}

						otherAttOffset = Converter.bytesToIntLittleEndian(bytes, fieldLength);
						fieldLength += 4;

						// property
						int idx = 0;
						int sign = 0;
						String name = "";
						// Index of the name field among lp1.fields; each text field takes exactly
						// its declared byte length and is trimmed.
						idx = propertyFieldCount - extra;
						name = new String(bytes, fieldLength, lp1.fields[idx].length, "UTF-8").trim();
						fieldLength += lp1.fields[idx].length;

						if (extra > 1) {
							featureId = Integer.parseInt(new String(bytes, fieldLength, lp1.fields[idx + 1].length, "UTF-8").trim());
							fieldLength += lp1.fields[idx + 1].length;
						}

						if (extra > 2) {
							sign = Integer.parseInt(new String(bytes, fieldLength, lp1.fields[idx + 2].length, "UTF-8").trim());
							fieldLength += lp1.fields[idx + 2].length;
						}

						IGeometry geo = null;
						// read lp1.geometryType
						switch (lp1.type) {
						// Point record: two little-endian floats, x then y.
						case 1: {
							Point tmpPoint = new Point();
							tmpPoint.setX(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							if (tmpPoint.getX() < 0.0)
								System.out.println("-----");
							fieldLength += 4;
							tmpPoint.setY(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							geo = tmpPoint;
							break;
						}
						// Multipoint record: envelope as four floats, an int count, then count x,y
						// float pairs.
						case 8: {
							Envelope tmpEnvelope = new Envelope();

							tmpEnvelope.setXMin(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setYMin(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setXMax(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setYMax(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;

							int count = Converter.bytesToIntLittleEndian(bytes, fieldLength);
							fieldLength += 4;

							MultiPoint tmpMultiPoint = new MultiPoint(count, tmpEnvelope);
							for (int m = 0; m < count; ++m) {
								Point tmpPoint = new Point();
								tmpPoint.setX(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
								fieldLength += 4;
								tmpPoint.setY(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
								fieldLength += 4;
								tmpMultiPoint.setGeometry(m, tmpPoint);
							}

							geo = tmpMultiPoint;
							break;
						}
						// Line record: envelope, part count, total point count, one start index
						// per part, then all x,y pairs; a single part is returned as a plain
						// LineString.
						case 3: {
							Envelope tmpEnvelope = new Envelope();
							tmpEnvelope.setXMin(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setYMin(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setXMax(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setYMax(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;

							int count = 0;

							count = Converter.bytesToIntLittleEndian(bytes, fieldLength);
							fieldLength += 4;

							int count2 = 0;
							count2 = Converter.bytesToIntLittleEndian(bytes, fieldLength);
							fieldLength += 4;

							int[] sizes = new int[count + 1];
							for (int m = 0; m < count; ++m) {
								sizes[m] = Converter.bytesToIntLittleEndian(bytes, fieldLength);
								fieldLength += 4;
							}
							// The total point count closes the last part, e.g. count 2, total 7,
							// starts 0 and 3 give parts of 3 and 4 points.
							sizes[count] = count2;

							MultiLineString tmpMultiLineString = new MultiLineString(count, tmpEnvelope);
							for (int m = 0; m < count; ++m) {
								LineString tmpLineString = new LineString(sizes[m + 1] - sizes[m], tmpEnvelope);
								for (int n = sizes[m]; n < sizes[m + 1]; ++n) {
									Point tmpPoint = new Point();
									tmpPoint.setX(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
									fieldLength += 4;
									tmpPoint.setY(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
									fieldLength += 4;
									tmpLineString.setPoint(n - sizes[m], tmpPoint);
								}
								tmpMultiLineString.setGeometry(m, tmpLineString);
							}

							if (tmpMultiLineString.getNumGeometries() == 1) {
								geo = tmpMultiLineString.getGeometry(0);
							} else {
								geo = tmpMultiLineString;
							}
							break;
						}
						// Polygon record uses the same layout as lines, with each part read as a
						// ring.
						case 5: {
							Envelope tmpEnvelope = new Envelope();
							tmpEnvelope.setXMin(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setYMin(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setXMax(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;
							tmpEnvelope.setYMax(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
							fieldLength += 4;

							int count = 0;

							count = Converter.bytesToIntLittleEndian(bytes, fieldLength);
							fieldLength += 4;

							int count2 = 0;
							count2 = Converter.bytesToIntLittleEndian(bytes, fieldLength);
							fieldLength += 4;

							int[] sizes = new int[count + 1];
							for (int m = 0; m < count; ++m) {
								sizes[m] = Converter.bytesToIntLittleEndian(bytes, fieldLength);
								fieldLength += 4;
							}
							sizes[count] = count2;

							LinearRing[] tmpLinearRings = new LinearRing[count];
							for (int m = 0; m < count; ++m) {
								LinearRing tmpLinearRing = new LinearRing(sizes[m + 1] - sizes[m], tmpEnvelope);
								for (int n = sizes[m]; n < sizes[m + 1]; ++n) {
									Point tmpPoint = new Point();
									tmpPoint.setX(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
									fieldLength += 4;
									tmpPoint.setY(Converter.bytesToFloatLittleEndian(bytes, fieldLength));
									fieldLength += 4;
									tmpLinearRing.setPoint(n - sizes[m], tmpPoint);
								}
								tmpLinearRings[m] = tmpLinearRing;
							}

							boolean[] ccw = new boolean[count];
							int[] interiorRingCounts = new int[count];
							int exteriorRingCount = 0;
							// A ring that is not CCW starts a new polygon and each CCW ring counts
							// as a hole of the latest one, e.g. rings CW, CCW, CW give 2 exteriors
							// with hole counts 1 and 0; a lone ring is taken as exterior without
							// testing.
							if (count > 1) {
								// cacl number of interior rings
								for (int m = 0; m < count; ++m) {
									ccw[m] = tmpLinearRings[m].isCCW();
									if (!ccw[m]) {
										++exteriorRingCount;
									} else {
										++interiorRingCounts[exteriorRingCount - 1];
									}
								}
							} else {
								exteriorRingCount = 1;
							}

							if (exteriorRingCount == 1) {
								Polygon tmpPolygon;
								if (count > 1) {
									tmpPolygon = new Polygon(tmpLinearRings[0], count - 1);
									for (int m = 1; m < count; ++m) {
										tmpPolygon.setInteriorRing(m - 1, tmpLinearRings[m]);
									}
								} else {
									tmpPolygon = new Polygon(tmpLinearRings[0]);
								}
								geo = tmpPolygon;
							} else {
								MultiPolygon tmpMultiPolygon = new MultiPolygon(exteriorRingCount, tmpEnvelope);
								// Each ring was built with the whole feature's envelope, so each
								// exterior's envelope is recalculated before it forms its own
								// polygon.
								tmpLinearRings[0].recalcEnvelope();
								Polygon currentPoly = new Polygon(tmpLinearRings[0], interiorRingCounts[0]);

								int currentNum = 0;
								for (int m = 1, currentInteriorRingNum = 0; m < count; ++m) {
									if (!ccw[m]) {
										tmpMultiPolygon.setGeometry(currentNum++, currentPoly);
										tmpLinearRings[m].recalcEnvelope();
										currentPoly = new Polygon(tmpLinearRings[m], interiorRingCounts[currentNum]);
										currentInteriorRingNum = 0;
									} else {
										currentPoly.setInteriorRing(currentInteriorRingNum++, tmpLinearRings[m]);
									}
								}
								tmpMultiPolygon.setGeometry(currentNum, currentPoly);
								geo = tmpMultiPolygon;
							}
							break;
						}
						// Other layer types get a null geometry and read no geometry bytes.
						default:
							geo = null;
							break;
						}

						// construct feature
						Feature f = new Feature(geo, name, featureId, sign, otherAttOffset);
						nodes[i].addFeature(f, j, k);
					}

				}

				if (nodes[i].getLength() != fieldLength)
					System.out.println("!==");

				// Matches the stream position after reading this block, for the next skip.
				offset = nodes[i].getOffset() + nodes[i].getLength();

				// Marked loaded before the cache and active checks, so an early return never
				// reloads this node.
				nodes[i].setIsLoaded(true);

				// 数据缓冲区已满，后台读取线程停止
				if (DataProvider.addCacheBytes(nodes[i].getLength()) > 2000000) {
					provider.backgroundLoader.setActive(false);
					s.close();
					return;
				}

				// Checked once per node, so setActive(false) takes effect only after the current
				// node is complete.
				if (!active) {
					s.close();
					return;
				}
			}
			s.close();
		} catch (OutOfMemoryError mem) {
			System.out.println("fillNodesThreaduse error:" + mem.toString());
			mem.printStackTrace();
		} catch (Exception e) {
			System.out.println("fillNodesThreaduse error:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setViewport(IEnvelope envelope, float scale) {
		if (this.envelope != null)
			this.envelope = null;
		// Needs an argument that implements IClone, or the cast throws ClassCastException.
		this.envelope = (IEnvelope) ((IClone) envelope).Clone();
		this.scale = scale;
	}

	/**
	 * Only activation notifies; deactivation is noticed by run and fillNodes at their own checks.
	 */
	public final void setActive(boolean active) {
		synchronized (this) {
			this.active = active;
			if (active)
				this.notify();
		}
	}

	@Override
	public void run() {
		outer:
		while (true) {
			if (!active) {
				// active is read again under the lock, because setActive notifies under the same
				// lock, so a notify between the first check and the wait cannot be missed.
				synchronized (this) {
					try {
						if (!active)
							this.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			// Over the cache limit nothing more is read; the loop starts again and re-checks
			// active.
			if (DataProvider.getCacheBytes() > 2000000) {
				provider.backgroundLoader.setActive(false);
				continue;
			}

			for (byte i = 0; i < provider.grids.length; i++) {
				// 如果格网层满足比例尺范围
				if (provider.maxScales[i] > 0.8 * scale && provider.minScales[i] < 1.2 * scale) {
					IGridNode[] nodes;

					// 载入当前视图范围内所覆盖的格网
					nodes = provider.grids[i].recCoverGrids(envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax());

					if (nodes != null) {
						// Bubble sort by ascending file offset, which fillNodes needs for its
						// forward-only skips.
						for (int m = 1; m < nodes.length; m++) {
							for (int n = nodes.length - 1; n >= m; n--) {
								if (nodes[n].getOffset() < nodes[n - 1].getOffset()) {
									IGridNode tempNode = nodes[n];
									nodes[n] = nodes[n - 1];
									nodes[n - 1] = tempNode;
								}
							}
						}
						// 填充这些格网结点
						try {
							// Each grid gets its own stream starting at file position 0, and
							// fillNodes closes it.
							FileInputStream raf = new FileInputStream(new File(provider.dataSourcePath));
							fillNodes(raf, provider.grids[i], nodes);
						} catch (Exception e) {
							System.out.println("DataProvider.refreshNodes error" + e.getMessage());
							e.printStackTrace();
						}
						if (!active) {
							break;
						}
					}
				}
			}

			if (active) {
				// Layer ids are tried from 1 upward, below 100.
				byte i = 1;
				boolean hasLoadFromIndex = false;
				for (; i < 100; i++) {
					// 再遍历所有格网以尽可能填充
					for (byte m = 0; m < provider.grids.length; m++) {
						// Unlike the viewport pass, this one uses the grid's exact scale range
						// with no margin.
						if (provider.minScales[m] < scale && provider.maxScales[m] > scale) {
							IGridNode[] nodes = provider.grids[m].getOutGridsByLayerId(i, false);
							if (nodes != null) {
								for (int n = 1; n < nodes.length; n++) {
									for (int o = nodes.length - 1; o >= n; o--) {
										if (nodes[o].getOffset() < nodes[o - 1].getOffset()) {
											IGridNode tempNode = nodes[o];
											nodes[o] = nodes[o - 1];
											nodes[o - 1] = tempNode;
										}
									}
								}
								try {
									FileInputStream raf = new FileInputStream(new File(provider.dataSourcePath));
									fillNodes(raf, provider.grids[m], nodes);
								} catch (Exception e) {
									System.out.println("DataProvider.refreshNodes error" + e.getMessage());
									e.printStackTrace();
								}
								hasLoadFromIndex = true;
								if (!active) {
									break;
								}
							}
						}
					}
					if (active) {
						// If some grid yielded nodes for this layer id, the loop moves on to the
						// next id; the first id that yields none deactivates the thread.
						if (hasLoadFromIndex) {
							hasLoadFromIndex = false;//遍历结束，重新遍历
							continue;
						}
						//如果遍历了所有格网，但是没有一个有满足条件的数据格网会进入这里
						setActive(false);
					}
					// Reached whenever the thread is inactive or a layer id yielded nothing, so
					// the outer loop goes back to waiting.
					continue outer;
				}
			}
		}
	}
}

package cn.braverex.gridgis.shapefile;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IWrappedGeometry;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.Queue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps loaded shapefile layers and their quadtree buckets, answers envelope queries and evicts
 * cached geometries when memory runs high. The scratch vectors below are shared between calls and
 * must be empty on entry.
 */
final class ShapeLayerStore {

	static ShapeLayerStore instance;
	Hashtable layers;
	private String tableName;
	private String dirPath;
	private EditHistory changeLog = new EditHistory(this);
	boolean enabled = true;

	private Queue pendingQueue;
	SQLiteDatabase database;

	// memory limit in megabytes before cached geometries are released
	private int headerSize = 52;
	private Vector candidates = new Vector();
	private Vector dirtyList = new Vector();
	private Vector emptyBuckets = new Vector();
	private double[] bounds = new double[4];
	private IEnvelope extent = null;
	private boolean dirty = false;
	private Runtime runtime = Runtime.getRuntime();
	private Comparator comparator = new NodeComparator(this);

	IFeatureClass queryFeatureClass(String layerName, IEnvelope query,
			IEnvelope extent) {

		if (layers == null)
			return null;

		// A query with the same min corner and width, or with a new width, is answered in full.
		// Only a pure pan takes the strip path below.
		if ((query.getXMin() == extent.getXMin()
				&& query.getXMax() == extent.getXMax() && query.getYMin() == extent
				.getYMin()) || query.getWidth() != extent.getWidth()) {
			return getFeatureClassInEnvelope(layerName, query);
		}

		ShapefileWriter slayer = (ShapefileWriter) layers.get(layerName);

		// strips of the new envelope that the previous envelope did not cover
		float r1xMin, r1xMax, r1yMin, r1yMax;
		float r2xMin, r2xMax, r2yMin, r2yMax;
		float clipWidth, clipHeight;

		float deltaX = (float) (query.getXMin() - extent.getXMin());
		float deltaY = (float) (query.getYMin() - extent.getYMin());

		// Example: extent x 0..100, y 0..100 and query x 30..130, y 20..120. Then r1 is x 30..130,
		// y 100..120 and r2 is x 100..130, y 20..100.
		if (deltaX > 0 && deltaY > 0) {
			r1xMin = (float) query.getXMin();
			r2xMax = (float) query.getXMax();
			r1yMin = (float) extent.getYMax();
			r1yMax = (float) query.getYMax();
			r2xMin = (float) extent.getXMax();
			r2yMin = (float) query.getYMin();

			// bounds is the previous extent, left open toward the side the view moved away from.
			bounds[0] = -Float.MAX_VALUE;
			bounds[1] = -Float.MAX_VALUE;

			bounds[2] = extent.getXMax();
			bounds[3] = extent.getYMax();

			r2yMax = r1yMin;
			r1xMax = r2xMax;

		} else if (deltaX < 0 && deltaY < 0) {
			r1xMin = (float) query.getXMin();
			r1xMax = (float) query.getXMax();
			r1yMin = (float) query.getYMin();
			r1yMax = (float) extent.getYMin();
			r2xMax = (float) extent.getXMin();
			r2yMax = (float) query.getYMax();

			bounds[0] = extent.getXMin();
			bounds[1] = extent.getYMin();

			bounds[2] = Float.MAX_VALUE;
			bounds[3] = Float.MAX_VALUE;

			r2xMin = r1xMin;
			r2yMin = r1yMax;

		} else if (deltaX > 0 && deltaY < 0) {
			r1xMin = (float) query.getXMin();
			r1xMax = (float) query.getXMax();
			r1yMin = (float) query.getYMin();
			r2yMin = (float) extent.getYMin();
			r2xMin = (float) extent.getXMax();
			r2yMax = (float) query.getYMax();

			bounds[0] = -Float.MAX_VALUE;
			bounds[1] = extent.getYMin();

			bounds[2] = extent.getXMax();
			bounds[3] = Float.MAX_VALUE;

			r1yMax = r2yMin;
			r2xMax = r1xMax;

		} else if (deltaX < 0 && deltaY > 0) {
			r1xMin = (float) query.getXMin();
			r1xMax = (float) query.getXMax();
			r1yMin = (float) extent.getYMax();
			r1yMax = (float) query.getYMax();
			r2xMax = (float) extent.getXMin();
			r2yMin = (float) query.getYMin();

			bounds[0] = extent.getXMin();
			bounds[1] = -Float.MAX_VALUE;

			bounds[2] = Float.MAX_VALUE;
			bounds[3] = extent.getYMax();

			r2xMin = r1xMin;
			r2yMax = r1yMin;

		} else {
			// With one delta at zero only the r1 strip is exposed, so r2 stays zeroed.
			if (deltaX > 0 && deltaY == 0) {
				r1xMin = (float) extent.getXMax();
				r1xMax = (float) query.getXMax();
				r1yMin = (float) query.getYMin();
				r1yMax = (float) query.getYMax();

				bounds[0] = -Float.MAX_VALUE;
				bounds[1] = -Float.MAX_VALUE;

				bounds[2] = extent.getXMax();
				bounds[3] = Float.MAX_VALUE;

			} else if (deltaX < 0 && deltaY == 0) {
				r1xMin = (float) query.getXMin();
				r1xMax = (float) extent.getXMin();
				r1yMin = (float) query.getYMin();
				r1yMax = (float) query.getYMax();

				bounds[0] = extent.getXMin();
				bounds[1] = -Float.MAX_VALUE;

				bounds[2] = Float.MAX_VALUE;
				bounds[3] = Float.MAX_VALUE;

			} else if (deltaX == 0 && deltaY > 0) {
				r1xMin = (float) query.getXMin();
				r1xMax = (float) query.getXMax();
				r1yMin = (float) extent.getYMax();
				r1yMax = (float) query.getYMax();

				bounds[0] = -Float.MAX_VALUE;
				bounds[1] = -Float.MAX_VALUE;

				bounds[2] = Float.MAX_VALUE;
				bounds[3] = extent.getYMax();

			} else if (deltaX == 0 && deltaY < 0) {
				r1xMin = (float) query.getXMin();
				r1xMax = (float) query.getXMax();
				r1yMin = (float) query.getYMin();
				r1yMax = (float) extent.getYMin();

				bounds[0] = -Float.MAX_VALUE;
				bounds[1] = extent.getYMin();

				bounds[2] = Float.MAX_VALUE;
				bounds[3] = Float.MAX_VALUE;

			} else {
				r1xMin = 0;
				r1xMax = 0;
				r1yMin = 0;
				r1yMax = 0;
			}
			r2xMax = 0;
			r2yMin = 0;
			r2xMin = 0;
			r2yMax = 0;
		}

		int[] nodeIds = ShapeDatabase.quadIndexQueryUseWrap2(slayer.fileLength,
				query.getXMin(), query.getYMin(), query.getXMax(),
				query.getYMax(), true, true, true, bounds[0], bounds[1],
				bounds[2], bounds[3]);
		// A null result is treated as zero nodes, so every loop below is skipped.
		if (nodeIds == null) {
			nodeIds = new int[] { 0 };
		}

		Hashtable buckets = slayer.oidIndex;
		if (buckets.isEmpty() == false) {
			// nodeIds[0] is the node count. Each node takes three ints from index 1. The sign of
			// the first is dropped to form the bucket key.
			for (int i = 0; i < nodeIds[0]; ++i) {
				int idx = i * 3;
				int fileOfNodeId = Math.abs(nodeIds[idx + 1]);
				Vector bucket = (Vector) buckets.get(fileOfNodeId);
				if (bucket == null) {
					bucket = new Vector();
					buckets.put(fileOfNodeId, bucket);
				}

				// Empty buckets were never loaded or were evicted by releaseMemory. They get two
				// ints each in dirtyList and are queued so they can be evicted again.
				if (bucket.isEmpty()) {
					emptyBuckets.addElement(bucket);
					dirtyList.addElement(nodeIds[idx + 2]);
					dirtyList.addElement(nodeIds[idx + 3]);
					pendingQueue.insert(bucket);
				} else
					candidates.addElement(bucket);
			}

			if (dirtyList.size() > 0) {
				ShapeDatabase.loadFixedNodesWithFlags(slayer.layerName,
						emptyBuckets, dirtyList, slayer.dbfPath != null,
						slayer.shxPath != null, slayer.prjPath != null);
			}

			// Loaded buckets go after the ones already cached, so candidates ends up holding every
			// node returned.
			candidates.addAll(emptyBuckets);
		} else {
			for (int i = 0; i < nodeIds[0]; ++i) {
				int fileOfNodeId = Math.abs(nodeIds[i * 3 + 1]);
				Vector bucket = new Vector();
				buckets.put(fileOfNodeId, bucket);
				candidates.addElement(bucket);
				pendingQueue.insert(bucket);
			}

			ShapeDatabase.loadFixedNodesWithFlags(slayer.layerName,
					candidates, null, slayer.dbfPath != null,
					slayer.shxPath != null, slayer.prjPath != null);
		}

		// The strips are widened by 5% of the view on each side. A 100-wide view gives a margin of
		// 5, so features crossing a strip edge still count as new.
		clipWidth = (float) (query.getWidth() / 20.0);
		clipHeight = (float) (query.getHeight() / 20.0);

		Vector clipBuckets = slayer.records;
		clipBuckets.clear();
		double queryX0 = query.getXMin();
		double queryY0 = query.getYMin();
		double queryX1 = query.getXMax();
		double queryY1 = query.getYMax();
		Vector featureList = new Vector();
		float nx1, nx2, nx3, nx4;
		double dx1, dx2, dx3, dx4;

		int iSize = candidates.size();

		if (deltaX == 0 || deltaY == 0) {
			nx1 = r1xMin - clipWidth;
			nx2 = clipWidth + r1xMax;
			nx3 = r1yMin - clipHeight;
			nx4 = r1yMax + clipHeight;

			for (int j = 0; j < iSize; ++j) {
				Vector bucket = (Vector) candidates.elementAt(j);
				if (bucket == null || bucket.size() == 0)
					continue;

				int inSize = bucket.size();
				for (int i = 0; i < inSize; ++i) {
					IFeature feature = (IFeature) bucket.elementAt(i);
					IEnvelope envelope = feature.getExtent();
					if (envelope != null) {
						dx1 = envelope.getXMin();
						dx3 = envelope.getYMin();
						dx2 = envelope.getXMax();
						dx4 = envelope.getYMax();
					} else {
						// A feature without an extent must have an IPoint shape, or this cast
						// fails.
						IPoint pt = (IPoint) feature.getShape();
						dx2 = pt.getX();
						dx3 = pt.getY();
						dx4 = dx3;
						dx1 = dx2;
					}

					// Features in the widened strip are new to the view. Others inside the query
					// go to slayer.records. The strict comparisons skip features that only touch
					// an edge.
					if ((dx2 > nx1 && dx1 < nx2 && dx4 > nx3 && dx3 < nx4)) {
						featureList.addElement(feature);
					} else if (dx2 > queryX0 && dx1 < queryX1 && dx4 > queryY0
							&& dx3 < queryY1) {
						clipBuckets.addElement(feature);
					}
				}
			}
		} else {
			nx1 = r1xMin - clipWidth;
			nx2 = r1xMax + clipWidth;
			nx3 = r2xMin - clipWidth;
			nx4 = r2xMax + clipWidth;

			// Both sides come from the same float, so this equality is exact. In every diagonal
			// case one of these two branches holds.
			if (r2yMax == r1yMin) {
				r1yMin -= clipHeight;
				r1yMax += clipHeight;
				r2yMin -= clipHeight;
				r2yMax -= clipHeight;
			} else if (r2yMin == r1yMax) {
				r1yMin -= clipHeight;
				r1yMax += clipHeight;
				r2yMin += clipHeight;
				r2yMax += clipHeight;
			}

			for (int j = 0; j < iSize; ++j) {
				Vector bucket = (Vector) candidates.elementAt(j);
				if (bucket == null || bucket.size() == 0)
					continue;

				int inSize = bucket.size();
				for (int i = 0; i < inSize; ++i) {
					IFeature feature = (IFeature) bucket.elementAt(i);
					IEnvelope rect2 = feature.getExtent();
					if (rect2 != null) {
						dx1 = rect2.getXMin();
						dx3 = rect2.getYMin();
						dx2 = rect2.getXMax();
						dx4 = rect2.getYMax();
					} else {
						IPoint pt = (IPoint) feature.getShape();
						dx1 = pt.getX();
						dx4 = pt.getY();
						dx2 = dx1;
						dx3 = dx4;
					}

					if ((dx2 > nx1 && dx1 < nx2 && dx4 > r1yMin && dx3 < r1yMax)) {
						featureList.addElement(feature);
					} else if ((dx2 > nx3 && dx1 < nx4 && dx4 > r2yMin && dx3 < r2yMax)) {
						featureList.addElement(feature);
					} else if (dx2 > queryX0 && dx1 < queryX1 && dx4 > queryY0
							&& dx3 < queryY1) {
						clipBuckets.addElement(feature);
					}
				}
			}
		}

		// When no strip feature was found, slayer.records is replaced by the whole feature array.
		if (featureList.size() == 0) {
			clipBuckets.clear();
			Vector allFeatures = slayer.featureClass.getFeatureArray();
			if (allFeatures != null) {
				clipBuckets.addAll(allFeatures);

			}
		}

		if (featureList.size() > 0) {
			// Any ints after the 1 + 3 * iSize node entries are extra ids. A negative id adds its
			// whole bucket, and a non-negative one adds only the features inside the query.
			int count = nodeIds.length - 1
					- iSize * 3;
			if (count > 0) {
				int start = nodeIds.length - count;

				for (int j = 0; j < count; ++j) {
					int oid = nodeIds[start + j];
					Vector vf = (Vector) slayer.oidIndex.get(Math.abs(oid));
					if (vf == null || vf.size() == 0)
						continue;

					int mSize;
					IEnvelope rect2;
					IPoint pt;
					if (oid >= 0) {
						mSize = vf.size();
						for (int i = 0; i < mSize; ++i) {
							IFeature feature = (IFeature) vf.elementAt(i);
							rect2 = feature.getExtent();
							if (rect2 != null) {
								dx1 = rect2.getXMin();
								dx3 = rect2.getYMin();
								dx2 = rect2.getXMax();
								dx4 = rect2.getYMax();
							} else {
								pt = (IPoint) feature.getShape();
								dx2 = pt.getX();
								dx3 = pt.getY();
								dx4 = dx3;
								dx1 = dx2;
							}

							if (dx2 > queryX0 && dx1 < queryX1
									&& dx4 > queryY0 && dx3 < queryY1) {
								clipBuckets.addElement(feature);
							}
						}
					} else {
						clipBuckets.addAll(vf);
					}
				}
			}
		}

		// The shared scratch vectors are emptied so the next call starts clean.
		candidates.clear();
		dirtyList.clear();
		emptyBuckets.clear();

		slayer.featureClass.setFeatures(featureList);
		return slayer.featureClass;
	}

	IGeometry readGeometry(String layerName, int oid) throws IOException {
		ShapefileReaderBase sl = (ShapefileReaderBase) layers
				.get(layerName);
		if (sl == null)
			return null;

		if (!(sl instanceof ShapefileWriter))
			return null;
		ShapefileWriter slayer = (ShapefileWriter) sl;

		// -1 means the base offset of this layer's index has not been found yet. Once found it is
		// cached on the layer.
		if (((ShapefileWriter) slayer).currentOid == -1) {
			if (slayer.open) {
				// look up the layer's offset in the shared index file
				File pfile = new File(dirPath + "shp.ix2");
				if (!pfile.exists())
					return null;

				int len = (int) pfile.length();
				byte buf[] = new byte[len];
				FileInputStream fis = new FileInputStream(pfile);
				fis.read(buf);
				fis.close();

				// Each 104-byte entry holds a name, taken from byte 0 up to the first zero from
				// byte 1 to byte 99. It is followed by a little-endian int at byte 100.
				len = len / 104;
				int idx = 0;
				for (int i = 0; i < len; ++i, idx += 104) {
					int sid = 1;
					while (sid < 100 && buf[idx + sid] != 0)
						++sid;

					String properties = new String(buf, idx, sid, "utf-8");
					if (properties.equalsIgnoreCase(layerName)) {
						((ShapefileWriter) slayer).currentOid = Converter
								.bytesToIntLittleEndian(buf, idx + 100);
						break;
					}
				}

				// If the name is absent, currentOid stays -1 and the file is scanned again on the
				// next call.
				if (((ShapefileWriter) slayer).currentOid == -1)
					return null;
			} else {
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(slayer.layerName));
				byte[] floatBytes = new byte[4];
				bis.skip(6);
				bis.read(floatBytes);
				bis.close();
				((ShapefileWriter) slayer).currentOid = 18
						+ ((ShapefileWriter) slayer).numFields
						+ Converter.bytesToIntLittleEndian(floatBytes, 0);
			}
		}

		File indexFile;
		if (slayer.open) {
			indexFile = new File(dirPath + "shp.idx");
		} else {
			indexFile = new File(slayer.layerName);
		}

		if (!indexFile.exists())
			return null;

		// each index entry holds the record's offset and length
		FileInputStream fis = new FileInputStream(indexFile);
		// Oids start at 1 and entries are 8 bytes. With base 100 and oid 3, the skip is 100 + 16 =
		// 116.
		fis.skip(((ShapefileWriter) slayer).currentOid + (((oid - 1) << 3)));

		int pos, len;
		byte buf[] = new byte[8];
		fis.read(buf);
		fis.close();

		pos = Converter.bytesToIntLittleEndian(buf, 0);
		len = Converter.bytesToIntLittleEndian(buf, 4);

		fis = new FileInputStream(slayer.layerName);
		fis.skip(pos);

		buf = new byte[len];
		fis.read(buf);
		fis.close();

		return ShapeDatabase.bytesToGeometry0(buf);
	}

	void invalidate(int op) {
		dirty = true;
		changeLog.setLimit(op);
	}

	void releaseMemory(IEnvelope extent) {
		float used;

		// Heap in use plus the native database memory, in megabytes.
		used = (runtime.totalMemory() - runtime.freeMemory()) / 1024f / 1024f;
		used += ShapeDatabase.getUsedMemory() / 1024f / 1024f;

		if (used > headerSize) {
			int size = pendingQueue.getSize();
			// Half of the queued buckets are evicted, rounded down. A queue of 5 loses 2.
			int mid = size / 2;
			for (int i = 0; i < mid; ++i) {
				Vector slayer = (Vector) pendingQueue.remove();
				if (slayer.isEmpty() == false) {
					int idx2 = slayer.size();
					for (int j = 0; j < idx2; j++) {
						IGeometry shape = ((IFeature) slayer.get(j))
								.getShape();
						if (shape instanceof IWrappedGeometry)
							((IWrappedGeometry) shape).release();
					}
				}
				// An emptied bucket is reloaded by queryFeatureClass the next time a query returns
				// it.
				slayer.clear();
			}

			System.out.println("usedMemeory=" + used + " clear up");
		}
	}

	void saveIndexNodes(QuadTreeNode node) {
		writeNode(node);
		// The square brackets quote the table name for SQLite. This local name hides the field.
		String tableName = String.format("[idx_%s_node]", this.tableName);
		ContentValues values = new ContentValues();
		// Each child must be non-null. The children are written in a fixed order: south-west,
		// north-west, north-east, south-east.
		QuadTreeNode child = node.southWest;
		if (child.items != null) {
			int size = child.items.size();
			// Each oid takes 4 big-endian bytes, so 3 items make 12 bytes. A child with null items
			// gets no data column.
			byte[] bytes = new byte[size << 2];
			for (int i = 0; i < size; ++i) {
				int oid = ((IFeature) child.items.elementAt(i)).getOid();
				writeIntBigEndian(oid, bytes, i << 2);
			}
			values.put("data", bytes);
		}

		values.put("id", child.index);
		values.put("xmin", child.bounds[0]);
		values.put("ymin", child.bounds[1]);
		values.put("xmax", child.bounds[2]);
		values.put("ymax", child.bounds[3]);
		database.insert(tableName, null, values);

		child = node.northWest;
		// A fresh ContentValues keeps the previous child's data from being written again when this
		// child has no items.
		values = new ContentValues();
		if (child.items != null) {
			int size = child.items.size();
			byte[] bytes = new byte[size << 2];
			for (int i = 0; i < size; ++i) {
				int oid = ((IFeature) child.items.elementAt(i)).getOid();
				writeIntBigEndian(oid, bytes, i << 2);
			}
			values.put("data", bytes);
		}

		values.put("id", child.index);
		values.put("xmin", child.bounds[0]);
		values.put("ymin", child.bounds[1]);
		values.put("xmax", child.bounds[2]);
		values.put("ymax", child.bounds[3]);
		database.insert(tableName, null, values);

		child = node.northEast;
		values = new ContentValues();
		if (child.items != null) {
			int size = child.items.size();
			byte[] bytes = new byte[size << 2];
			for (int i = 0; i < size; ++i) {
				int oid = ((IFeature) child.items.elementAt(i)).getOid();
				writeIntBigEndian(oid, bytes, i << 2);
			}
			values.put("data", bytes);
		}

		values.put("id", child.index);
		values.put("xmin", child.bounds[0]);
		values.put("ymin", child.bounds[1]);
		values.put("xmax", child.bounds[2]);
		values.put("ymax", child.bounds[3]);
		database.insert(tableName, null, values);

		child = node.southEast;
		values = new ContentValues();
		if (child.items != null) {
			int size = child.items.size();
			byte[] bytes = new byte[size << 2];
			for (int i = 0; i < size; ++i) {
				int oid = ((IFeature) child.items.elementAt(i)).getOid();
				writeIntBigEndian(oid, bytes, i << 2);
			}
			values.put("data", bytes);
		}

		values.put("id", child.index);
		values.put("xmin", child.bounds[0]);
		values.put("ymin", child.bounds[1]);
		values.put("xmax", child.bounds[2]);
		values.put("ymax", child.bounds[3]);
		database.insert(tableName, null, values);
	}

	private int featureCount;

	void sortFeatures(ShapefileWriter layer, Vector nodes) {
		int length = nodes.size();
		if (length == 0)
			return;

		// Nodes are sorted before loading. featureCount adds up over calls and is counted after
		// loading.
		Collections.sort(nodes, comparator);

		ShapeDatabase.loadFixedNodeList(layer.layerName, nodes);

		for (int i = 0; i < length; ++i) {
			QuadTreeNodeLite node = (QuadTreeNodeLite) nodes.get(i);
			featureCount += node.items.size();
		}
	}

	void setFieldIndexes(String layerName, int shxIdx, int prjIdx) {
		Object object = layers.get(layerName);
		if (object == null)
			return;

		ShapefileReaderBase sl = (ShapefileReaderBase) object;

		// A negative index leaves the existing path as it is. A non-null shxPath or prjPath is
		// passed on as a flag when nodes are loaded.
		if (shxIdx >= 0) {
			sl.shxPath = sl.featureClass.getFields()[shxIdx];
		}

		if (prjIdx >= 0) {
			sl.prjPath = sl.featureClass.getFields()[prjIdx];
		}
	}

}

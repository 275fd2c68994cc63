package cn.braverex.gridgis.shapefile;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.util.Queue;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 图层数据库操作类
 */
final class ShapeLayerStore {
	/**
	 * When true, node features are read from the shapefile paths by ShapeDatabase.loadNodes. When
	 * false, they are fetched from the database by rowid.
	 */
	boolean autoLink = true;
	SQLiteDatabase database;

	Hashtable layers;
	private int featureCount;
	private int headerSize = 52;
	/**
	 * This maps rowid to owning node for the current query only, and it is cleared at the start of
	 * each query.
	 */
	private Hashtable objectCache = new Hashtable(40000);
	private Queue pendingQueue;
	private String tableName;
	private double[] bounds = new double[4];
	private StringBuffer buffer = new StringBuffer(1000);
	private double[] coords = new double[4];
	private String dbPath;

	/**
	 * An unknown layerName makes get return null and throws NullPointerException here.
	 */
	IFeatureClass commitFeatureClass(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) this.layers
				.get(layerName);
		layer.featureClass.addFeatures(layer.records);
		return layer.featureClass;
	}

	/**
	 * 根据范围查询要素
	 */
	IFeatureClass queryByEnvelope(String layerName, IEnvelope extent) {
		// With no layers this returns null. An unknown layerName makes get return null, and the
		// next line then throws NullPointerException.
		if (this.layers == null) {
			return null;
		}
		ShapefileReaderBase layer = (ShapefileReaderBase) this.layers
				.get(layerName);
		// With a single layer lying wholly inside the query extent, modified acts as an "already
		// fully loaded" flag. The second such query returns the previous result without touching
		// the index. Any other query resets the flag.
		if ((this.layers.size() == 1) && (layer.extent.getXMin() >= extent.getXMin())
				&& (layer.extent.getYMin() >= extent.getYMin())
				&& (layer.extent.getXMax() <= extent.getXMax())
				&& (layer.extent.getYMax() <= extent.getYMax())) {
			if (layer.modified) {
				return layer.featureClass;
			}
			layer.modified = true;
		} else {
			layer.modified = false;
		}
		this.tableName = layerName;
		Vector collected = new Vector();// 存放查询出来的结果集

		FeatureQuadTree qbTree = layer.spatialIndex;

		if (layer.fields == null) {
			layer.fields = new Vector(4000);
		} else {
			layer.fields.clear();
		}

		coords[0] = extent.getXMin();
		coords[1] = extent.getYMin();
		coords[2] = extent.getXMax();
		coords[3] = extent.getYMax();
		// 收集符合条件的全部节点
		qbTree.collectNodesInEnvelope(qbTree, coords, layer.fields);
		int count = layer.fields.size();

		// Clearing the cache keeps rowids from an earlier query from pointing at stale nodes.
		objectCache.clear();
		buffer.setLength(0);
		buffer.append("[").append(layerName).append("]");
		// Square brackets quote the table name for SQLite, so layer names containing spaces or
		// keywords still work.
		String table = buffer.toString();// 表名

		if (this.autoLink) {
			QuadTreeNode quadTreeNode;
			int[] vals;
			Vector loads = new Vector();
			Vector temp;
			// 对节点上的要素进行汇集处理
			for (int i = 0; i < count; i++) {
				quadTreeNode = (QuadTreeNode) layer.fields.elementAt(i);
				temp = quadTreeNode.items;
				// Only empty nodes are loaded; nodes that already hold features are reused as they
				// are.
				if (temp.size() == 0) {// 如果该节点长度为零
					vals = quadTreeNode.getValues();
					// 如果该节点没有包含任何要素,则跳过
					if ((vals == null) || (vals.length == 0)) {
						continue;
					}
					// 记录需要加载要素的节点
					loads.add(quadTreeNode);
					// The node's own item Vector is queued, and that same Vector is filled when
					// its features load.
					pendingQueue.insert(temp);
					// featureCount is only ever incremented here, and nothing shown resets it.
					this.featureCount += vals.length;

				}
			}
			ShapeDatabase.loadNodes(layerName, layer.shpPath, layer.dbfPath, layer.shxPath, layer.prjPath, loads);
		} else {
			QuadTreeNode quadTreeNode;
			int[] vals;
			Vector temp;
			// 得到查询出来的要素id列表
			for (int i = 0; i < count; i++) {
				quadTreeNode = (QuadTreeNode) layer.fields.elementAt(i);
				temp = quadTreeNode.items;
				if (temp.size() == 0) {
					vals = quadTreeNode.getValues();// 得到节点所包含的要素的rowid
					if (vals == null) {
						continue;
					}
					int sum = vals.length;
					if (sum == 0) {
						continue;
					}
					// 对节点和要素进行关联,一个要素对应一个节点
					for (int j = 0; j < sum; j++) {
						// If a rowid occurs in several nodes, Hashtable.put keeps only the last
						// node, so the feature is added to that node alone.
						this.objectCache.put(vals[j], quadTreeNode);
					}

					this.pendingQueue.insert(temp);
					this.featureCount += vals.length;
				}
			}
			// 对得到的要素id分批查询数据库
			String[] ids = new String[300];// 最大范围限制为300
			int index = 0;
			Enumeration valuesEnum = this.objectCache.keys();
			String[] temps;
			while (valuesEnum.hasMoreElements()) {
				this.buffer.setLength(0);
				this.buffer.append("rowid in (");// 数据库表中主键由database自动维护的rowid组成
				// Three ids build "rowid in (?,?,?" plus a trailing comma, which is removed below.
				// An empty cache never enters the while loop, so "in ()" is never built.
				for (index = 0; (index < 300) && (valuesEnum.hasMoreElements()); index++) {
					int rowid = ((Integer) valuesEnum.nextElement())
							.intValue();
					this.buffer.append('?');// 占位
					ids[index] = Integer.toString(rowid);

					this.buffer.append(",");
				}
				this.buffer.deleteCharAt(this.buffer.length() - 1);
				this.buffer.append(")");
				// ids is reused across batches, so only the first index entries match this batch's
				// placeholders.
				temps = new String[index];
				System.arraycopy(ids, 0, temps, 0, index);
				Cursor cursor;
				int geoId;
				// Without shpPath only geometry is read and the feature's second argument is null.
				// Otherwise shpPath's value is used as a third column name.
				if (layer.shpPath == null) {
					String[] cols = { "rowid", "shape" };
					cursor = database.query(table, cols,
							this.buffer.toString(), temps, null, null, null);

					while (cursor.moveToNext()) {
						// The int is autoboxed to Integer, matching the keys stored by put above.
						geoId = cursor.getInt(0);
						((QuadTreeNode) this.objectCache.get(geoId)).items
								.addElement(new Feature(ShapeDatabase
										.bytesToGeometry0(cursor.getBlob(1)),
										null, geoId, 0, 0));
					}
					cursor.close();
				} else {
					String[] cols = { "rowid", "shape", layer.shpPath };
					cursor = this.database.query(table, cols,
							this.buffer.toString(), temps, null, null, null);

					while (cursor.moveToNext()) {
						geoId = cursor.getInt(0);
						((QuadTreeNode) this.objectCache.get(geoId)).items
								.addElement(new Feature(ShapeDatabase
										.bytesToGeometry0(cursor.getBlob(1)),
										cursor.getString(2), geoId, 0, 0));
					}
					cursor.close();
				}

			}
		}
		// A node lying wholly inside the extent contributes all its features without a per-feature
		// test. Only partly covered nodes are tested feature by feature.
		for (int i = 0; i < count; i++) {
			QuadTreeNode quadTreeNode = (QuadTreeNode) layer.fields
					.elementAt(i);

			Vector temp = quadTreeNode.items;
			if (temp == null || temp.size() == 0) {
				continue;
			}
			// 如果该节点是在查询范围内的节点,则将该节点上包含的所有要素加入到结果集内
			if ((quadTreeNode.bounds[0] >= extent.getXMin())
					&& (quadTreeNode.bounds[1] >= extent.getYMin())
					&& (quadTreeNode.bounds[2] <= extent.getXMax())
					&& (quadTreeNode.bounds[3] <= extent.getYMax())) {
				collected.addAll(quadTreeNode.items);
			}
			// 如果节点有一部分在查询范围内,则对它上面的要素需要逐一的判断,看是否在查询范围内(即与查询范围是否相交、包含等关系)
			else {
				// 如果该节点和查询范围相交但不是包含于查询范围内,则需要判断该节点上的每个要素是否在查询范围内
				IPoint point;
				int size1 = temp.size();
				for (int j = 0; j < size1; j++) {
					IFeature feature = (IFeature) temp.elementAt(j);
					IEnvelope envelope = feature.getExtent();
					double x0, y0, x1, y1;
					if (envelope != null) {
						x0 = envelope.getXMin();
						y0 = envelope.getYMin();
						x1 = envelope.getXMax();
						y1 = envelope.getYMax();
					} else {
						// A feature with no extent is assumed to be a point, and any other shape
						// would fail this cast.
						point = (IPoint) feature.getShape();
						x1 = point.getX();
						y0 = point.getY();
						y1 = y0;
						x0 = x1;
					}
					// The comparisons are strict, so a feature or point that only touches the
					// extent's edge is excluded.
					if (x1 <= extent.getXMin()) {
						continue;
					}
					if (x0 >= extent.getXMax()) {
						continue;
					}
					if (y1 <= extent.getYMin()) {
						continue;
					}
					if (y0 >= extent.getYMax()) {
						continue;
					}
					collected.addElement(feature);
				}
			}
		}
		// This replaces the feature class contents rather than appending to them.
		layer.featureClass.setFeatures(collected);
		return layer.featureClass;
	}

	/**
	 * 根据范围增量查询要素
	 */
	IFeatureClass queryIncremental(String layerName, IEnvelope extent, IEnvelope oldExtent) {
		if (this.layers == null) {
			return null;
		}

		// Only a pure pan takes the incremental path. The full query runs when xmin, xmax and ymin
		// are all unchanged, or when the width differs, as on a zoom. Height is not compared.
		if (((extent.getXMin() == oldExtent.getXMin()) 
				&& (extent.getXMax() == oldExtent.getXMax()) && (extent
				.getYMin() == oldExtent.getYMin()))
				|| (extent.getWidth() != oldExtent.getWidth())) {
			return queryByEnvelope(layerName, extent);
		}

		ShapefileReaderBase layer = (ShapefileReaderBase) this.layers
				.get(layerName);
		this.tableName = layerName;
		float minx1, maxx1, minx2, maxx2, miny1, maxy1, miny2, maxy2;
		float deltaX = (float) (extent.getXMin() - oldExtent.getXMin());
		float deltaY = (float) (extent.getYMin() - oldExtent.getYMin());
		// On a diagonal pan the newly exposed area is an L shape, split into rectangle 1 and
		// rectangle 2. For example, old (0,0)-(10,10) and new (2,3)-(12,13) give rect1 =
		// [2,12]x[10,13] and rect2 = [10,12]x[3,10], with bounds = (-MAX,-MAX,10,10).
		if ((deltaX > 0) && (deltaY > 0)) {
			minx1 = (float) extent.getXMin();
			maxx2 = (float) extent.getXMax();
			maxy2 = (float) oldExtent.getYMax();
			maxy1 = (float) extent.getYMax();
			minx2 = (float) oldExtent.getXMax();
			miny2 = (float) extent.getYMin();

			this.bounds[0] = -Float.MAX_VALUE;
			this.bounds[1] = -Float.MAX_VALUE;
			this.bounds[2] = oldExtent.getXMax();
			this.bounds[3] = oldExtent.getYMax();
			maxx1 = maxx2;
			miny1 = maxy2;
		} else if ((deltaX < 0) && (deltaY < 0)) {
			minx1 = (float) extent.getXMin();
			maxx1 = (float) extent.getXMax();
			miny1 = (float) extent.getYMin();
			maxy1 = (float) oldExtent.getYMin();
			maxx2 = (float) oldExtent.getXMin();
			maxy2 = (float) extent.getYMax();
			this.bounds[0] = oldExtent.getXMin();
			this.bounds[1] = oldExtent.getYMin();
			this.bounds[2] = Float.MAX_VALUE;
			this.bounds[3] = Float.MAX_VALUE;
			minx2 = minx1;
			miny2 = maxy1;
		} else if ((deltaX > 0) && (deltaY < 0)) {
			minx1 = (float) extent.getXMin();
			maxx1 = (float) extent.getXMax();
			miny1 = (float) extent.getYMin();
			maxy1 = (float) oldExtent.getYMin();
			minx2 = (float) oldExtent.getXMax();
			maxy2 = (float) extent.getYMax();
			miny2 = maxy1;
			maxx2 = maxx1;
			this.bounds[0] = -Float.MAX_VALUE;
			this.bounds[1] = oldExtent.getYMin();
			this.bounds[2] = oldExtent.getXMax();
			this.bounds[3] = Float.MAX_VALUE;
		} else if ((deltaX < 0) && (deltaY > 0)) {
			minx1 = (float) extent.getXMin();
			maxx1 = (float) extent.getXMax();
			miny1 = (float) oldExtent.getYMax();
			maxy1 = (float) extent.getYMax();
			maxx2 = (float) oldExtent.getXMin();
			miny2 = (float) extent.getYMin();
			this.bounds[0] = oldExtent.getXMin();
			this.bounds[1] = -Float.MAX_VALUE;
			this.bounds[2] = Float.MAX_VALUE;
			this.bounds[3] = oldExtent.getYMax();
			maxy2 = miny1;
			minx2 = minx1;
		} else {
			if ((deltaX > 0) && (deltaY == 0)) {
				minx1 = (float) oldExtent.getXMax();
				maxx1 = (float) extent.getXMax();
				miny1 = (float) extent.getYMin();
				maxy1 = (float) extent.getYMax();

				this.bounds[0] = -Float.MAX_VALUE;
				this.bounds[1] = -Float.MAX_VALUE;
				this.bounds[2] = oldExtent.getXMax();
				this.bounds[3] = Float.MAX_VALUE;
			} else if ((deltaX < 0) && (deltaY == 0)) {
				minx1 = (float) extent.getXMin();
				maxx1 = (float) oldExtent.getXMin();
				miny1 = (float) extent.getYMin();
				maxy1 = (float) extent.getYMax();
				this.bounds[0] = oldExtent.getXMin();
				this.bounds[1] = -Float.MAX_VALUE;
				this.bounds[2] = Float.MAX_VALUE;
				this.bounds[3] = Float.MAX_VALUE;
			} else if ((deltaX == 0) && (deltaY > 0)) {
				minx1 = (float) extent.getXMin();
				maxx1 = (float) extent.getXMax();
				miny1 = (float) oldExtent.getYMax();
				maxy1 = (float) extent.getYMax();
				this.bounds[0] = -Float.MAX_VALUE;
				this.bounds[1] = -Float.MAX_VALUE;
				this.bounds[2] = Float.MAX_VALUE;
				this.bounds[3] = oldExtent.getYMax();
			} else if ((deltaX == 0) && (deltaY < 0)) {
				minx1 = (float) extent.getXMin();
				maxx1 = (float) extent.getXMax();
				miny1 = (float) extent.getYMin();
				maxy1 = (float) oldExtent.getYMin();
				this.bounds[0] = -Float.MAX_VALUE;
				this.bounds[1] = oldExtent.getYMin();
				this.bounds[2] = Float.MAX_VALUE;
				this.bounds[3] = Float.MAX_VALUE;
			} else {
				minx1 = 0;
				maxx1 = 0;
				miny1 = 0;
				maxy1 = 0;
			}
			minx2 = 0;
			maxx2 = 0;
			miny2 = 0;
			maxy2 = 0;
		}

		FeatureQuadTree qbTree = layer.spatialIndex;
		if (layer.fields == null) {
			layer.fields = new Vector(4000);
		} else {
			layer.fields.clear();
		}

		coords[0] = extent.getXMin();
		coords[1] = extent.getYMin();
		coords[2] = extent.getXMax();
		coords[3] = extent.getYMax();

		Vector outExtents = new Vector();
		// layer.fields receives the nodes meeting the extent, and outExtents receives further
		// nodes, handled after the strip test.
		qbTree.collectChangedNodesInEnvelope(qbTree, coords, layer.fields, bounds,
				outExtents);
		int count = layer.fields.size();
		this.objectCache.clear();
		this.buffer.setLength(0);
		this.buffer.append("[").append(layerName).append("]");
		String table = this.buffer.toString();

		if (this.autoLink) {
			QuadTreeNode quadTreeNode;
			int[] vals;
			Vector loads = new Vector();
			Vector temp;
			for (int i = 0; i < count; i++) {
				quadTreeNode = (QuadTreeNode) layer.fields.elementAt(i);
				temp = quadTreeNode.items;
				if (temp.size() == 0) {
					vals = quadTreeNode.getValues();
					if ((vals == null) || (vals.length == 0)) {
						continue;
					}

					loads.add(quadTreeNode);
					pendingQueue.insert(temp);
					this.featureCount += vals.length;

				}
			}
			ShapeDatabase.loadNodes(layerName, layer.shpPath, layer.dbfPath, layer.shxPath, layer.prjPath, loads);
		} else {
			QuadTreeNode quadTreeNode;
			int[] vals;
			Vector temp;
			for (int i = 0; i < count; i++) {
				quadTreeNode = (QuadTreeNode) layer.fields.elementAt(i);

				temp = quadTreeNode.items;
				if (temp.size() == 0) {
					vals = quadTreeNode.getValues();
					if (vals == null) {
						continue;
					}
					int sum = vals.length;
					if (sum == 0) {
						continue;
					}

					for (int j = 0; j < sum; j++) {
						objectCache.put(vals[j], quadTreeNode);
					}

					pendingQueue.insert(temp);
					this.featureCount += vals.length;
				}
			}
			String[] ids = new String[300];// 最大范围限制为300
			int index = 0;
			Enumeration valuesEnum = this.objectCache.keys();
			while (valuesEnum.hasMoreElements()) {
				this.buffer.setLength(0);
				this.buffer.append("rowid in (");
				for (index = 0; (index < 300) && (valuesEnum.hasMoreElements()); index++) {
					int rowid = ((Integer) valuesEnum.nextElement())
							.intValue();
					this.buffer.append('?');
					ids[index] = Integer.toString(rowid);

					this.buffer.append(",");
				}
				this.buffer.deleteCharAt(this.buffer.length() - 1);
				this.buffer.append(")");
				String[] temps = new String[index];
				System.arraycopy(ids, 0, temps, 0, index);
				Cursor cursor;
				int geoId;
				if (layer.shpPath == null) {
					String[] cols = { "rowid", "shape" };
					cursor = this.database.query(table, cols, this.buffer.toString(), temps, null, null, null);

					while (cursor.moveToNext()) {
						geoId = cursor.getInt(0);
						((QuadTreeNode) objectCache.get(geoId)).items
								.addElement(new Feature(ShapeDatabase
										.bytesToGeometry0(cursor.getBlob(1)),
										null, geoId, 0, 0));
					}
					cursor.close();
				} else {
					String[] cols = { "rowid", "shape", layer.shpPath };
					cursor = this.database.query(table, cols,
							this.buffer.toString(), temps, null, null, null);

					while (cursor.moveToNext()) {
						geoId = cursor.getInt(0);
						((QuadTreeNode) this.objectCache.get(geoId)).items
								.addElement(new Feature(ShapeDatabase
										.bytesToGeometry0(cursor.getBlob(1)),
										cursor.getString(2), geoId, 0, 0));
					}
					cursor.close();
				}

			}
		}
		// The margin is 1/20 of each side; a width of 200 gives 10. It widens the strips so that
		// features crossing a strip's inner edge still count as new.
		float borderSize = (float) (extent.getWidth() / 20.0);
		float halfSize = (float) (extent.getHeight() / 20.0);
		// layer.records is reused and cleared on every call. It receives features that are inside
		// the extent but not new, and commitFeatureClass later appends it to the feature class, so
		// it must not overlap collected.
		Vector oldCollected = layer.records;
		oldCollected.clear();
		double xmin = extent.getXMin();
		double ymin = extent.getYMin();
		double xmax = extent.getXMax();
		double ymax = extent.getYMax();
		Vector collected = new Vector();
		if ((deltaX == 0) || (deltaY == 0)) {
			minx1 = minx1 - borderSize;
			maxx1 = maxx1 + borderSize;
			miny1 = miny1 - halfSize;
			maxy1 = maxy1 + halfSize;
			for (int i = 0; i < count; i++) {
				QuadTreeNode quadTreeNode = (QuadTreeNode) layer.fields
						.elementAt(i);
				Vector temp = quadTreeNode.items;
				if (temp == null || temp.size() == 0) {
					continue;
				}

				if ((quadTreeNode.bounds[0] >= minx1)
						&& (quadTreeNode.bounds[1] >= miny1)
						&& (quadTreeNode.bounds[2] <= maxx1)
						&& (quadTreeNode.bounds[3] <= maxy1)) {
					collected.addAll(quadTreeNode.items);
				} else {
					// 如果该节点和查询范围相交但不是包含于查询范围内,则需要判断该节点上的每个要素是否在查询范围内
					IPoint point;
					int size = temp.size();
					for (int j = 0; j < size; j++) {
						IFeature feature = (IFeature) temp.elementAt(j);
						IEnvelope envelope = feature.getExtent();
						double x0, y0, x1, y1;
						if (envelope != null) {
							x0 = envelope.getXMin();
							y0 = envelope.getYMin();
							x1 = envelope.getXMax();
							y1 = envelope.getYMax();
						} else {
							point = (IPoint) feature.getShape();
							x1 = point.getX();
							y1 = point.getY();
							y0 = y1;
							x0 = x1;
						}

						// A feature meeting a widened strip is new. Otherwise, if it meets the
						// extent, it was already visible and goes to records.
						if ((x1 > minx1) && (x0 < maxx1) && (y1 > miny1)
								&& (y0 < maxy1)) {
							collected.addElement(feature);
						} else if ((x1 > xmin) && (x0 < xmax) && (y1 > ymin)
								&& (y0 < ymax)) {
							oldCollected.addElement(feature);
						}
					}
				}
			}
		} else {
			minx1 = minx1 - borderSize;
			maxx1 = maxx1 + borderSize;
			minx2 = minx2 - borderSize;
			maxx2 = maxx2 + borderSize;
			// The two rectangles share an edge. Rect1 grows by halfSize on both sides, and rect2
			// is shifted by halfSize rather than grown, so it still meets rect1's widened edge.
			// The exact float equality holds because the same float was assigned to both fields.
			if (miny1 == maxy2) {
				miny1 -= halfSize;
				maxy1 += halfSize;

				miny2 -= halfSize;
				maxy2 -= halfSize;
			} else if (miny2 == maxy1) {
				miny1 -= halfSize;
				maxy1 += halfSize;

				miny2 += halfSize;
				maxy2 += halfSize;
			}
			for (int i = 0; i < count; i++) {
				QuadTreeNode quadTreeNode = (QuadTreeNode) layer.fields.elementAt(i);
				Vector temp = quadTreeNode.items;
				if (temp == null || temp.size() == 0) {
					continue;
				}

				if (((quadTreeNode.bounds[0] >= minx1)
						&& (quadTreeNode.bounds[1] >= miny1)
						&& (quadTreeNode.bounds[2] <= maxx1) && (quadTreeNode.bounds[3] <= maxy1))
						|| ((quadTreeNode.bounds[0] >= minx2)
								&& (quadTreeNode.bounds[1] >= miny2)
								&& (quadTreeNode.bounds[2] <= maxx2) && (quadTreeNode.bounds[3] <= maxy2))) {
					collected.addAll(quadTreeNode.items);
				} else {
					// 如果该节点和查询范围相交但不是包含于查询范围内,则需要判断该节点上的每个要素是否在查询范围内
					IPoint point;
					int size = temp.size();
					for (int j = 0; j < size; j++) {
						IFeature feature = (IFeature) temp.elementAt(j);
						IEnvelope envelope = feature.getExtent();
						double x0, y0, x1, y1;
						if (envelope != null) {
							x0 = envelope.getXMin();
							y0 = envelope.getYMin();
							x1 = envelope.getXMax();
							y1 = envelope.getYMax();
						} else {
							point = (IPoint) feature.getShape();
							x1 = point.getX();
							y1 = point.getY();
							y0 = y1;
							x0 = x1;
						}

						if (((x1 > minx1) && (x0 < maxx1) && (y1 > miny1) && (y0 < maxy1))
								|| ((x1 > minx2) && (x0 < maxx2)
										&& (y1 > miny2) && (y0 < maxy2))) {
							collected.addElement(feature);
						} else if ((x1 > xmin) && (x0 < xmax) && (y1 > ymin)
								&& (y0 < ymax)) {
							oldCollected.addElement(feature);
						}
					}
				}
			}
		}
		// When nothing is new, records is refilled with the features currently in the feature
		// class. The setFeatures call below then empties the class, and commitFeatureClass
		// restores them.
		if (collected.size() == 0) {
			oldCollected.clear();
			Vector realCollected = layer.featureClass.getFeatureArray();
			if (realCollected != null) {
				oldCollected.addAll(realCollected);
			}
		}
		// Nodes from outExtents add whole contained nodes to collected. Features of partly covered
		// nodes go only to records.
		if (collected.size() > 0) {
			int size = outExtents.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					QuadTreeNode quadTreeNode = (QuadTreeNode) outExtents.elementAt(i);
					Vector temp = quadTreeNode.items;
					if (temp == null || temp.size() == 0) {
						continue;
					}
					if ((quadTreeNode.bounds[0] >= xmin)
							&& (quadTreeNode.bounds[1] >= ymin)
							&& (quadTreeNode.bounds[2] <= xmax)
							&& (quadTreeNode.bounds[3] <= ymax)) {
						collected.addAll(quadTreeNode.items);
					}
					// 如果节点有一部分在查询范围内,则对它上面的要素需要逐一的判断,看是否在查询范围内(即与查询范围是否相交、包含等关系)
					else {
						// 如果该节点和查询范围相交但不是包含于查询范围内,则需要判断该节点上的每个要素是否在查询范围内
						IPoint point;
						int size1 = temp.size();
						for (int j = 0; j < size1; j++) {
							IFeature feature = (IFeature) temp
									.elementAt(j);

							IEnvelope envelope = feature.getExtent();
							double x0, y0, x1, y1;
							if (envelope != null) {
								x0 = envelope.getXMin();
								y0 = envelope.getYMin();
								x1 = envelope.getXMax();
								y1 = envelope.getYMax();
							} else {
								point = (IPoint) feature.getShape();
								x1 = point.getX();
								y1 = point.getY();
								y0 = y1;
								x0 = x1;
							}

							if ((x1 > xmin) && (x0 < xmax) && (y1 > ymin)
									&& (y0 < ymax)) {
								oldCollected.addElement(feature);
							}
						}
					}
				}
			}
		}
		layer.featureClass.setFeatures(collected);
		return layer.featureClass;
	}

}

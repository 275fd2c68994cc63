package cn.braverex.gridgis.shapefile;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IWrappedGeometry;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.Queue;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class ShapeLayerStore {
	// reused result of searchFeatures
	private Vector pendingItems = new Vector();
	private Comparator comparator = new StoreComparator(this);
	private Queue pendingQueue;
	static ShapeLayerStore instance;
	SQLiteDatabase database;
	private String dbPath;
	private String dirPath;
	Hashtable layers;
	private double[] bounds = new double[4];
	private IEnvelope extent = null;
	boolean autoLink = true;
	private double[] coords = new double[4];

	boolean updateDbfHeader(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		// A null or empty encoding defaults to GBK. Field names below are always encoded as GBK
		// either way.
		if (layer.encoding == null
				|| layer.encoding
						.equalsIgnoreCase(""))
			layer.encoding = "GBK";

		int n = layer.featureClass.getFields().length;
		String sql = String
				.format("select column_name,data_type,length,decimals from layer_table_layout where table_name='%s'",
						layerName);
		Cursor c = database.rawQuery(sql, null);
		String[] fldNames = new String[n];
		char[] fldTypes = new char[n];
		int[] fldLengths = new int[n];
		int[] fldDecimals = new int[n];
		int iRow = 0;
		// Exactly n layout rows are read, so the layout table must hold at least n rows for the
		// layer. findField places each row at its feature-class position, so the header follows
		// field order rather than query order.
		while (iRow < n) {
			c.moveToNext();
			int iField = layer.featureClass.findField(c.getString(0));
			fldNames[iField] = c.getString(0);
			fldTypes[iField] = c.getString(1).charAt(0);
			fldLengths[iField] = c.getInt(2);
			fldDecimals[iField] = c.getInt(3);
			iRow++;
		}
		c.close();
		
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			short recordLen = 0;
			for (int i = 0; i < fldNames.length; i++)
				recordLen += fldLengths[i];
			// The header is the record length as a short, 20 zero bytes, one 32-byte descriptor
			// per field, then 0x0D 0x20. For example, two fields of lengths 10 and 8 give a record
			// length of 18 and an 88-byte header (2 + 20 + 64 + 2).
			byte[] buf = encodeShort(recordLen, false);
			bs.write(buf);
			buf = new byte[20];
			bs.write(buf);

			byte[] fldName;
			buf = new byte[15];
			// Each field descriptor is 32 bytes: the name padded to 11 bytes, 1 type byte, 4 zero
			// bytes, 1 length byte, then 15 bytes (the decimals byte plus 14 zeros for 'N'). Names
			// must fit in 11 GBK bytes. Only the low 8 bits of length and decimals are written, so
			// each must be 0..255.
			for (int i = 0; i < fldNames.length; i++) {
				fldName = fldNames[i]
						.getBytes("GBK");
				bs.write(fldName);
				bs.write(buf, 0, 11 - fldName.length);
				bs.write(fldTypes[i]);
				bs.write(buf, 0, 4);
				bs.write(fldLengths[i]);
				if (fldTypes[i] == 'N') {
					bs.write(fldDecimals[i]);
					bs.write(buf, 0, 14);
				} else
					bs.write(buf, 0, 15);
			}
			bs.write((byte) 0X0D);
			bs.write((byte) 0X20);

			buf = bs.toByteArray();
			ContentValues values = new ContentValues();
			values.put("dbf_header", buf);
			int affected = database.update("layer_params", values,
					String.format("table_name='%s'", layerName),
					null);
			
			// Inside a batch opened by beginIndexUpdate, the relink and ShapeDatabase.en steps are
			// skipped until the batch is committed.
			if (inTransaction == false) {
				String pwd = App.getInstance().getPassword();
				if (pwd != null) {
					if (this.autoLink)
						ShapeDatabase.relink();
					ShapeDatabase.en(pwd, dbPath);
				}
			}

			return affected > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private int headerSize = 52;

	void setNodeSize(int size) {
		headerSize = size;
	}

	IFeature copyFeature(String layerName, IFeature feature) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		String[] values = feature.getValues();
		int n = layer.featureClass.getFields().length;
		String[] copied = new String[n];
		for (int i = 0; i < n; i++)
			copied[i] = values[i];
		// Only the first n values are copied, and the shape is cloned, so the copy shares no
		// geometry with the source.
		return insertFeature(layerName,
				(IGeometry) ((IClone) feature.getShape()).Clone(), copied);
	}
	
	void writeNode(QuadTreeNode node) {
		node.setFeatureIds((int[]) null);
		int n = node.features.size();
		int[] values = new int[n];
		// Each oid takes 4 big-endian bytes. For example, 3 features make a 12-byte blob.
		byte[] buf = new byte[n << 2];
		for (int i = 0; i < n; i++) {
			values[i] = ((IFeature) node.features.elementAt(i))
					.getOid();
			writeIntBigEndian(values[i], buf, i << 2);
		}
	
		node.setFeatureIds(values);
		ContentValues val = new ContentValues();
		val.put("data", buf);
		// tableName selects the node table, so callers must set it first, as extractFeature does
		// before calling writeNode.
		String sql = String.format("[idx_%s_node]", tableName);
				
		database.update(sql, val,
				String.format("id = %d", Integer.valueOf(node.id)), null);
	
	}

	private boolean dirty2 = false;
	private boolean dirty = false;
	private int featureCount;
	private String tableName;
	private EditHistory changeLog = new EditHistory(this);
	
	void enableIndex() {
		this.dirty = true;
	}

	void disableIndex() {
		this.dirty = false;
	}
	
	private Runtime runtime = Runtime.getRuntime();

	void rebuildIndex(String layerName) {
		try {
			// The semaphore is held for the whole rebuild. If the wait is interrupted, the rebuild
			// still runs and still releases at the end.
			App.getInstance().semp.acquire();
		} catch (InterruptedException e) {
			 	e.printStackTrace();
		}
		// Null-shape rows are those left behind by extractFeature. They must go before the tree is
		// built, or they would be indexed again.
		database.execSQL(String.format("delete from [%s] where shape is null", layerName));
		
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);

		double[] bounds = new double[] { layer.extent.getXMin(),
				layer.extent.getYMin(), layer.extent.getXMax(),
				layer.extent.getYMax() };
		EntryQuadTree rootNode = new EntryQuadTree(bounds);
		String sql = String
				.format("select rowid,xmin,ymin,xmax,ymax from [%s]",
						layerName);
		Cursor c = database.rawQuery(sql, null);
		while (c.moveToNext()) {
			rootNode.insert(rootNode, c.getInt(0),
					c.getFloat(1), c.getFloat(2),
					c.getFloat(3), c.getFloat(4));
		}
		c.close();
		Vector result = new Vector();
		rootNode.listNodes(rootNode, result);
		
		
		sql = String.format("[idx_%s_node]", layerName);
		String sql2 = String.format("delete from %s",
				sql);
		// The node table is cleared and refilled in one transaction. Nodes with no entries are
		// stored with null data.
		this.database.beginTransaction();
		this.database.execSQL(sql2);
		DoubleQuadTreeNode aNode;
		byte[] nodeData;
		int count = result.size();
		for (int i = 0; i < count; i++) {
			aNode = (DoubleQuadTreeNode) result
					.elementAt(i);
			int entryCount = aNode.entries.size();
			if (entryCount > 0) {
				nodeData = new byte[entryCount << 2];
				int offset = 0;
				for (int j = 0; j < entryCount; j++) {
					writeIntBigEndian(
							((CellEntry) aNode.entries.elementAt(j)).oid,
							nodeData, offset);
					offset += 4;
				}
			} else {
				nodeData = null;
			}
			ContentValues val = new ContentValues();
			val.put("id", aNode.id);
			val.put("xmin", (float)aNode.bounds[0]);
			val.put("ymin",(float)aNode.bounds[1]);
			val.put("xmax",(float)aNode.bounds[2]);
			val.put("ymax",(float)aNode.bounds[3]);
			val.put("data", nodeData);
			
			this.database.insert(sql, null, val);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		
		if (this.inTransaction == false) {
			String pwd = App.getInstance().getPassword();
			if (pwd != null) {
				if (this.autoLink)
					ShapeDatabase.relink();
				ShapeDatabase.en(pwd, dbPath);
			}
		}
		
		// The cached tree is dropped so that loadIndexNodes reads the rows just written.
		layer.rootNode = null;
		loadIndexNodes(layerName);

		App.getInstance().semp.release();
	}

	boolean deleteFeature(String layerName, IFeature feature) {
		// With history enabled, attribute values are loaded before removal so the recorded clone
		// can restore the feature. Kind 1 is recorded with a null after-state.
		if (this.dirty)
			if (feature.getValues() == null)
				loadFeatureValues(layerName, feature);
		if (extractFeature(layerName, feature) != null) {
			if (this.dirty) {
				this.changeLog.record(1, layerName, feature.clone(true, true), null);
			}
			return true;
		} else
			return false;
	}

	IFeature extractFeature(String layerName, IFeature feature) {
		QuadTreeNode node = ((ShapefileReaderBase) layers.get(layerName)).rootNode
				.findNode(feature);
		if (node == null)
			return null;
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		IFeature removed = null;
		// Identity lookup comes first, with oid matching as the fallback. The semaphore is
		// released on every return after it is acquired.
		int index = node.features.indexOf(feature);
		if (index == -1) {
			// not the same instance: look it up by oid
			int n = node.features.size();
			for (int i = 0; i < n; i++) {
				if (((IFeature) node.features.get(i)).getOid() == feature.getOid()) {
					removed = (IFeature) node.features.get(i);
					node.features.remove(i);
					break;
				}
			}
			if (removed == null) {
				App.getInstance().semp.release();
				return null;
			}
		} else {
			removed = (IFeature) node.features.get(index);
			node.features.remove(index);
		}
		this.tableName = layerName;
		// The row is kept with a null shape rather than deleted. rebuildIndex purges such rows
		// before it reindexes.
		database.execSQL(String.format("update [%s] set shape=null where rowid=%d",
				layerName, Integer.valueOf(feature.getOid())));
		writeNode(node);
		
		if (this.inTransaction == false) {
			String pwd = App.getInstance().getPassword();
			if (pwd != null) {
				if (this.autoLink)
					ShapeDatabase.relink();
				ShapeDatabase.en(pwd, dbPath);
			}
		}
		App.getInstance().semp.release();
		return removed;
	}

	/**
	 * The result is the shared pendingItems vector, which the next call clears. Callers that keep
	 * it must copy it.
	 */
	Vector searchFeatures(String layerName, IEnvelope envelope) {
		pendingItems.clear();
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer.featureClass == null || layer.featureClass.getFeatureCount() <= 0)
			return pendingItems;
		coords[0] = envelope.getXMin();
		coords[1] = envelope.getYMin();
		coords[2] = envelope.getXMax();
		coords[3] = envelope.getYMax();
		if (!(layer instanceof ShapefileWriter)) {
			layer.queryNodes.clear();
			layer.rootNode.collectNodes(layer.rootNode, coords, layer.queryNodes);
			int n = layer.queryNodes.size();
			for (int i = 0; i < n; i++) {
				QuadTreeNode node = (QuadTreeNode) layer.queryNodes.get(i);
				Vector features = node.features;
				// A node lying wholly inside the envelope adds all its features without any
				// per-feature test.
				if (features.size() == 0)
					continue;
				// node lies completely inside the envelope
				if (node.bounds[0] >= envelope.getXMin() && node.bounds[1] >= envelope.getYMin()
						&& node.bounds[2] <= envelope.getXMax() && node.bounds[3] <= envelope.getYMax()) {
					pendingItems.addAll(features);
					continue;
				}
				int count = features.size();
				for (int k = 0; k < count; k++) {
					IFeature feature = (IFeature) features.get(k);
					IEnvelope featureExtent = feature.getExtent();
					double xMin, yMin, xMax, yMax;
					if (featureExtent != null) {
						xMin = featureExtent.getXMin();
						yMin = featureExtent.getYMin();
						xMax = featureExtent.getXMax();
						yMax = featureExtent.getYMax();
					} else {
						Point point = (Point) feature.getShape();
						xMin = xMax = point.getX();
						yMin = yMax = point.getY();
					}
					// These tests are strict, so a feature that only touches the envelope edge is
					// left out. A feature with no extent is taken to be a Point.
					if (xMax > envelope.getXMin() && xMin < envelope.getXMax()
							&& yMax > envelope.getYMin() && yMin < envelope.getYMax())
						pendingItems.add(feature);
				}
			}
		} else {
			ShapefileWriter writer = (ShapefileWriter) layer;
			if (this.autoLink) {
				// With autoLink, cells come from the native index and are mapped to feature lists.
				// Cells without a list are skipped.
				int[] cells = ShapeDatabase.quadIndexQueryUseWrap(writer.indexHandle,
						envelope.getXMin(), envelope.getYMin(), envelope.getXMax(),
						envelope.getYMax(), false, false, false);
				if (cells == null)
					return pendingItems;
				for (int i = 0; i < cells.length; i++) {
					Vector features = (Vector) writer.cellFeatures.get(cells[i]);
					if (features != null)
						pendingItems.addAll(features);
				}
			} else {
				writer.queryCells.clear();
				writer.cellTree.collectNodes(writer.cellTree, coords, writer.queryCells);
				int n = writer.queryCells.size();
				for (int i = 0; i < n; i++) {
					CellQuadTreeNode node = (CellQuadTreeNode) writer.queryCells.get(i);
					Vector features = node.features;
					if (features.size() == 0)
						continue;
					// node lies completely inside the envelope
					if (node.bounds[0] >= envelope.getXMin() && node.bounds[1] >= envelope.getYMin()
							&& node.bounds[2] <= envelope.getXMax() && node.bounds[3] <= envelope.getYMax()) {
						pendingItems.addAll(features);
						continue;
					}
					int count = features.size();
					for (int k = 0; k < count; k++) {
						IFeature feature = (IFeature) features.get(k);
						IEnvelope featureExtent = feature.getExtent();
						double xMin, yMin, xMax, yMax;
						if (featureExtent != null) {
							xMin = featureExtent.getXMin();
							yMin = featureExtent.getYMin();
							xMax = featureExtent.getXMax();
							yMax = featureExtent.getYMax();
						} else {
							Point point = (Point) feature.getShape();
							xMin = xMax = point.getX();
							yMin = yMax = point.getY();
						}
						if (xMax > envelope.getXMin() && xMin < envelope.getXMax()
								&& yMax > envelope.getYMin() && yMin < envelope.getYMax())
							pendingItems.add(feature);
					}
				}
			}
		}
		return pendingItems;
	}

	void persistIndex() {
		if (this.dirty)
			this.changeLog.endBatch();
	}

	void flushIndex() {
		if (this.dirty) {
			this.changeLog.beginBatch();
		}
	}

	int optimizeIndex() {
		int redone = 0;
		if (this.dirty) {
			this.beginIndexUpdate();
			// This undoes through changeLog inside one transaction. It returns the undo result, or
			// 0 when history is off.
			redone = this.changeLog.undo();
			commitTransaction();
		}
		return redone;
	}

	int rebalanceIndex() {
		int redone = 0;
		if (this.dirty) {
			this.beginIndexUpdate();
			// This redoes through changeLog inside one transaction. It returns the redo result, or
			// 0 when history is off.
			redone = this.changeLog.redo();
			commitTransaction();
		}
		return redone;
	}

	private boolean inTransaction = false;
	/**
	 * This sets inTransaction so that each edit skips its per-change relink and ShapeDatabase.en
	 * steps until commitTransaction.
	 */
	void beginIndexUpdate() {
		this.inTransaction  = true;
		this.database.beginTransaction();
	}

	boolean isIndexBusy() {
		boolean busy;
		if (!this.dirty)
			busy = false;
		else
			busy = this.changeLog.canRedo();
		return busy;
	}

	boolean isIndexDirty() {
		boolean dirty;
		if (!this.dirty)
			dirty = false;
		else
			dirty = this.changeLog.canUndo();
		return dirty;
	}

	int importIndex(String fileName) {
		byte[] deflateData = FileReader.readAll(fileName);
		changeLog.deserialize(deflateData);
		int redone = 0;
		beginIndexUpdate();
		// redo is replayed until it returns a negative value. The count returned is read before
		// the log is cleared.
		while (true) {
			redone = changeLog.redo();
			if(redone < 0)
				break;
		} 
		commitTransaction();
		redone = changeLog.getRedoCount();
		changeLog.clear();

		return redone;
	}

	int exportIndex(String fileName) {
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e) {
			 	e.printStackTrace();
		}
		byte[] data = this.changeLog.serialize();
		if (data != null) {
			File f = new File(fileName);
			// An existing file is replaced. The method always returns 0, and nothing is written
			// when serialize returns null.
			if (f.exists()) {
				f.delete();
			}
			try {
				BufferedOutputStream stream = new BufferedOutputStream(
						new FileOutputStream(f));
				stream.write(data);
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		App.getInstance().semp.release();
		return 0;
	}
	
	void close() {
		// The static instance is cleared first, so a second close returns at once.
		if(instance == null)
			return;
		instance = null;
		
		Vector featureList;
		while(true) {
			// The queue is drained until remove returns null. Wrapped geometries are released
			// before each list is cleared.
			featureList = (Vector)this.pendingQueue.remove();
			if (featureList == null)
				break;
			if (!featureList.isEmpty()) {
				int n = featureList.size();
				for(int i=0;i<n;i++) {
					IGeometry shape = ((IFeature)featureList.get(i)).getShape();
					if(shape instanceof IWrappedGeometry)
						((IWrappedGeometry)shape).release();
				}
			}
			featureList.clear();
		}
		this.pendingQueue.clear();
					

		ShapefileReaderBase layer;
		Enumeration e = this.layers.elements();
		while(e.hasMoreElements()) {
		    layer = (ShapefileReaderBase)e.nextElement();
		    if(layer instanceof ShapefileWriter) {
		    	// Native index handles are released only when autoLink is set, matching how
		    	// searchFeatures uses them.
		    	if (this.autoLink) 
		    		ShapeDatabase.releaseIndex(((ShapefileWriter)layer).indexHandle);
		    }
		}
		
		try {
			this.database.close();
			this.dirty2 = false;
			this.layers = null;
			this.pendingQueue = null;
		} catch (Exception e2) {
			e2.printStackTrace();
			return;
		}
	}

	boolean dropLayer(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer == null)
			return false;
		String sql, pwd;
		// Writer layers keep their metadata in the fixed_* tables and shp.ix2. Other layers keep
		// theirs in layer_params and layer_table_layout, plus a node table.
		if (layer instanceof ShapefileWriter) {
			sql = String.format("drop table [%s]", layerName);
			this.database.execSQL(sql);
			sql = String
					.format("delete from fixed_layer_params where table_name='%s'",
							layerName);
			this.database.execSQL(sql);
			sql = String
					.format("delete from fixed_layer_table_layout where table_name='%s'",
							layerName);
			this.database.execSQL(sql);

			// rewrite the index file without the 104-byte records of this layer
			File f = new File(this.dirPath + "shp.ix2");
			if (f.exists()) {
				try {
					FileInputStream fi = new FileInputStream(f);
					int length = (int) f.length();
					// The whole file is read into memory before it is deleted and recreated, so a
					// failure after the delete leaves it empty or partial.
					byte[] buf = new byte[length];
					fi.read(buf);
					fi.close();
					f.delete();
					f.createNewFile();
					FileOutputStream fs = new FileOutputStream(f);
					// Records are 104 bytes, and any trailing partial record is dropped. The name
					// is read from the record start up to the first zero byte after offset 0, at
					// most 60 bytes.
					int recordCount = length / 104;
					int index = 0;
					for(int i=0;i<recordCount;i++) {
						int k = 1;
						while(k<60&&buf[index+k]!=0) { k++; }
						String name = new String(buf, index, k, "utf-8");
						if(!name.equalsIgnoreCase(layerName)) {
							fs.write(buf,index,104);
						}
						index += 104;
					}
					fs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			sql = String.format("drop table [%s]", layerName);
			this.database.execSQL(sql);
			sql = String.format("drop table idx_%s_node", layerName);
			this.database.execSQL(sql);
			sql = String
					.format("delete from layer_params where table_name='%s'",
							layerName);
			this.database.execSQL(sql);
			sql = String
					.format("delete from layer_table_layout where table_name='%s'",
							layerName);
			this.database.execSQL(sql);
		}
		this.layers.remove(layerName);
		
		if (inTransaction == false) {
			pwd = App.getInstance().getPassword();
			if (pwd != null) {
				if (this.autoLink)
					ShapeDatabase.relink();
				ShapeDatabase.en(pwd, dbPath);
			}
		}

		return true;
	}
    SQLiteDatabase getDatabase() {
    	// While a password is set, no database handle is given out.
    	if(App.getInstance().getPassword()!=null)
    		return null;
    	return this.database;
    }
    
	String getAlias(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.alias;
		return null;
	}

	IFeatureClass getFeatureClass(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.featureClass;
		return null;
	}

	String getSourcePath(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.sourcePath;
		return null;
	}

	IEnvelope getExtent(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.extent;
		return null;
	}

	int getMaxRowId(String layerName) {
		String sql = String.format("select max(rowid) as maxid from [%s]",
				layerName);
		Cursor c = this.database.rawQuery(sql, null);
		c.moveToNext();
		int maxRowId = c.getInt(0);
		c.close();
		return maxRowId;
	}
}

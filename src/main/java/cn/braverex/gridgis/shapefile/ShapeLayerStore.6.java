package cn.braverex.gridgis.shapefile;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.FeatureClass;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Keeps shape layers in SQLite. Each layer gets a table of text attribute columns plus a box and a
 * shape blob, and an idx_<table>_node table for its quad tree. It also gets rows in
 * layer_table_layout and layer_params, and an in-memory reader kept in layers under the table
 * name.
 */
final class ShapeLayerStore {

	SQLiteDatabase database;

	// relink before encrypting the database
	boolean autoLink = true;

	private double[] bounds = new double[4];

	// table_name -> layer cache object
	Hashtable layers;

	// 单例
	static ShapeLayerStore instance;

	/**
	 * create a new feature class
	 * 
	 * @param tableName
	 *            table name
	 * @param shpFilePath
	 *            name field, or two name fields separated by ","
	 * @param extent
	 *            layer's bounds: xmin, ymin, xmax, ymax
	 * @param shapeType
	 * @param fieldNames
	 * @param fieldLengths
	 * @param decimalLengths
	 * @param fieldDataTypes
	 * @param encodeType
	 * @return true on success
	 */
	
	// 创建附加矢区图层同时 设置其他相关参数 如空间几何索引 矢区字段属性等
	boolean createLayer(String tableName, String shpFilePath, double[] extent,
			int shapeType, String[] fieldNames, int[] fieldLengths, int[] decimalLengths, char[] fieldDataTypes, String encodeType) {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();

			// The sum wraps past 32767. Fields of 20000 and 15000 give -30536.
			short recordLen = 0;
			for (int i = 0; i < fieldNames.length; i++)
				recordLen += fieldLengths[i];

			o.write(encodeShort(recordLen, false)); 

			byte[] prefix_zero = new byte[20];
			o.write(prefix_zero);

			byte zeros[] = new byte[15];

			// Each field descriptor is 32 bytes: 11 name, 1 type, 4 zero, 1 length, 1 decimals, 14
			// zero. write(int) keeps only the low byte, so a length of 300 is stored as 44.
			for (int i = 0; i < fieldNames.length; i++) {
				byte temp[] = fieldNames[i].getBytes("GBK");
				o.write(temp); 
				// A name longer than 11 GBK bytes makes this length negative, so the write throws
				// and the method returns false before any table exists. A Chinese character takes
				// 2 GBK bytes, so at most 5 fit.
				o.write(zeros, 0, 11 - temp.length); // pad name to 11 bytes
				o.write(fieldDataTypes[i]); // byte 11
				o.write(zeros, 0, 4); // byte 4: 0
				o.write(fieldLengths[i]); // byte 1: len
				// Without decimalLengths, an 'N' field falls to the else branch and gets a
				// decimals byte of 0. The layout rows below store 0 too.
				if (fieldDataTypes[i] == 'N' && decimalLengths != null) // double ft有小数位数
				{
				    o.write(decimalLengths[i]);
				    o.write(zeros, 0, 14);
				}
				else
				    o.write(zeros, 0, 15); // byte 15：跳过
			}

			// header terminator 0x0D
			o.write(0X0D);

			// append a space
			o.write(0X20);

			//layer_table_layout
			//|-table_name
			//|-column_name
			//|-data_type
			//|-length
			//|-decimals

			final byte[] table_layout = o.toByteArray();

			// This table is shared by all layers, so it is created only once.
			String sql = "CREATE TABLE IF NOT EXISTS layer_table_layout" +
					" (table_name nvchar," +
					"column_name nvchar," +
					"data_type char," +
					"length INTEGER," +
					"decimals INTEGER," +
					"PRIMARY KEY (table_name, column_name));";
			this.database.execSQL(sql);

			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE [").append(tableName).append("] (");
			for (int i = 0; i < fieldNames.length; i++) {
				// Every attribute is stored as text whatever its declared type. The declared type
				// survives only in layer_table_layout and the header blob.
				builder.append("[" + fieldNames[i] + "] nvchar,");

				// The primary key is (table_name, column_name). A repeated table name or a
				// duplicate field name throws here, and the method returns false.
				this.database.execSQL(
						"insert into layer_table_layout" +
								"(table_name,column_name,data_type,length,decimals)" +
								" values(?,?,?,?,?)",
						new Object[] { tableName, fieldNames[i], String.valueOf(fieldDataTypes[i]), fieldLengths[i],
								decimalLengths == null ? 0 : decimalLengths[i] });
			}
			// These box columns are the ones updateFeature rewrites when a shape changes.
			builder.append("[xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, [shape] BLOB);");
			String nodeIdxTbl = String.format("CREATE TABLE [idx_%s_node] ([id] INT, [xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, [data] BLOB, PRIMARY KEY ([id]));",
					tableName);
			this.database.execSQL(builder.toString());
			this.database.execSQL(nodeIdxTbl);

			// layer_params
			//|-table_name | |-geometry_type | |-name_field | |-xmin | |-ymin | |-xmax | |-ymax | |-dbf_header

			this.database.execSQL("CREATE TABLE IF NOT EXISTS layer_params" +
					" (table_name nvchar," +
					"geometry_type TINYINT," +
					"name_field nvchar," +
					"[xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, " + 
					"dbf_header BLOB," +
					" PRIMARY KEY (table_name));");

			ContentValues values = new ContentValues();
			values.put("table_name", tableName);
			values.put("geometry_type", (byte)shapeType);
			values.put("name_field", shpFilePath);
			// Narrowing to float loses precision on large coordinates. 12345678.9 is stored as
			// 12345679.
			values.put("xmin", (float)extent[0]);
			values.put("ymin", (float)extent[1]);
			values.put("xmax", (float)extent[2]);
			values.put("ymax", (float)extent[3]);
			values.put("dbf_header", table_layout);
			database.insert("layer_params", null, values);

			// initial the root node
			values = new ContentValues();
			// The root index node has id 0, spans the whole layer extent and holds no data yet.
			values.putNull("data");
			values.put("id", 0);
			values.put("xmin", (float)extent[0]);
			values.put("ymin", (float)extent[1]);
			values.put("xmax", (float)extent[2]);
			values.put("ymax", (float)extent[3]);
			String insertLogStr = "[idx_%s_node]";
			this.database.insert(String.format(insertLogStr,
					tableName), null, values);

			// set up the layer cache object
			ShapefileReaderBase layer = new ShapefileReaderBase(this);
			// The arguments are passed as the x pair and then the y pair, unlike the extent
			// array's xmin, ymin, xmax, ymax order.
			layer.extent = new Envelope(extent[0], extent[2], extent[1],
					extent[3]);
			
			// The value is split on the first comma. The first part goes to shpPath and the second
			// to dbfPath, and updateFeature looks both up as field names. Anything after a second
			// comma is dropped.
			if (shpFilePath == null || shpFilePath.indexOf(",") == -1) {
				layer.shpPath = shpFilePath;
			}
			else {
				String[] filePaths = shpFilePath.split(",");
				layer.shpPath = filePaths[0];
				layer.dbfPath = filePaths[1];
			}

			layer.shapeType = (byte)shapeType;
			layer.charset = encodeType;
			layer.featureClass = new FeatureClass(fieldNames, layer.shapeType);

			// spatial index over the layer's extent
			FeatureQuadTree quadtree = null;
			// The quad tree uses the same float-narrowed extent as the stored root node, so the
			// two agree on bounds.
			float[] fExtent = new float[4];
			fExtent[0] = (float)extent[0];
			fExtent[1] = (float)extent[1];
			fExtent[2] = (float)extent[2];
			fExtent[3] = (float)extent[3];
			quadtree = new FeatureQuadTree(fExtent, null);
			layer.spatialIndex = quadtree;

			// cache this record
			this.layers.put(tableName, layer);

			// Re-encryption runs after each change made outside a transaction, and only when a
			// password is set.
			if (inTransaction == false) {
				String password = App.getInstance().getPassword();	
				if(password != null)
				{
					if (autoLink == true)
						ShapeDatabase.relink();
					ShapeDatabase.en(password, this.dbPath);
				}
			}
		}
		catch (Exception ex) {
			// No transaction is opened here, so statements that already ran stay applied when this
			// returns false.
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	// 将几何对象编码为shapefile记录字节
	byte[] encodeGeometry(IGeometry geometry) {
		// 编码前先检查多边形
		if (geometry instanceof Polygon)
			((Polygon) geometry).check();
		else if (geometry instanceof MultiPolygon)
			((MultiPolygon) geometry).check();

		// Builds record content with the type code as a little-endian int followed by doubles.
		// Returns null for any other geometry type or if a write throws.
		try {
			ByteArrayOutputStream o = null;
			// 1 point, 3 polyline, 5 polygon, 8 multipoint, 10 multipolygon, 12 multipolyline
			byte geometryType = geometry.getGeometryType();
			switch (geometryType) {
			// 20 bytes: 4 for the type and 8 each for x and y.
			case 1:
				o = new ByteArrayOutputStream(20);
				o.write(intToLittleEndianBytes(1));
				IPoint point = (IPoint) geometry;
				o.write(doubleToBytes(point.getX())); // byte 8
				o.write(doubleToBytes(point.getY())); // byte 8
				break;
			// Written as a single part: numParts 1, then numPoints, then a parts array holding
			// only offset 0.
			case 3:
				o = new ByteArrayOutputStream();
				o.write(intToLittleEndianBytes(3));
				ILineString line = (ILineString) geometry;
				o.write(doubleToBytes(geometry.getEnvelope().getXMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getXMax()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMax()));
				o.write(intToLittleEndianBytes(1));
				o.write(intToLittleEndianBytes(line.getNumPoints()));
				o.write(intToLittleEndianBytes(0));
				for (int j = 0; j < line.getNumPoints(); j++) {
					o.write(doubleToBytes(line.getPoint(j).getX()));
					o.write(doubleToBytes(line.getPoint(j).getY()));
				}

				break;
			case 5:
				o = new ByteArrayOutputStream();
				o.write(intToLittleEndianBytes(5));
				IPolygon polygon = (IPolygon) geometry;
				o.write(doubleToBytes(geometry.getEnvelope().getXMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getXMax()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMax()));

				// Each ring becomes one part, exterior first. An exterior of 5 points with holes
				// of 4 and 6 gives 3 parts, 15 points and offsets 0, 5, 9.
				int totalNumRings = polygon.getNumInteriorRing() + 1;
				o.write(intToLittleEndianBytes(totalNumRings));

				int totalNumPoints = ((LinearRing) polygon.getExteriorRing())
						.getNumPoints();
				for (int r = 0; r < polygon.getNumInteriorRing(); r++) {
					totalNumPoints += ((LinearRing) polygon.getInteriorRing(r))
							.getNumPoints();
				}
				o.write(intToLittleEndianBytes(totalNumPoints));
				o.write(intToLittleEndianBytes(0));
				int currentPoint = ((LinearRing) polygon.getExteriorRing())
						.getNumPoints();
				for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
					o.write(intToLittleEndianBytes(currentPoint));
					currentPoint += ((LinearRing) polygon.getInteriorRing(h))
							.getNumPoints();
				}

				LinearRing shell = (LinearRing) polygon.getExteriorRing();
				for (int k = 0; k < shell.getNumPoints(); k++) {
					o.write(doubleToBytes(shell.getPoint(k).getX())); // byte
																// 8
					o.write(doubleToBytes(shell.getPoint(k).getY())); // byte
																// 8
				}
				for (int r = 0; r < polygon.getNumInteriorRing(); r++) {
					LinearRing linearRing = (LinearRing) polygon
							.getInteriorRing(r);
					for (int k = 0; k < linearRing.getNumPoints(); k++) {
						o.write(doubleToBytes(linearRing.getPoint(k).getX())); // byte
																	// 8
						o.write(doubleToBytes(linearRing.getPoint(k).getY())); // byte
																	// 8
					}
				}

				break;
			case 8:
				MultiPoint multiPoint = (MultiPoint) geometry;
				// 40 bytes of fixed content: 4 for the type, 32 for the box and 4 for the count.
				// Each point adds 16.
				o = new ByteArrayOutputStream(
						multiPoint.getNumGeometries() * 16 + 8 * 5);
				o.write(intToLittleEndianBytes(8));
				o.write(doubleToBytes(geometry.getEnvelope().getXMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getXMax()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMax()));

				o.write(intToLittleEndianBytes(multiPoint.getNumGeometries()));
				for (int i = 0; i < multiPoint.getNumGeometries(); i++) {
					IPoint memberPoint = (IPoint) multiPoint.getGeometry(i);
					o.write(doubleToBytes(memberPoint.getX())); // byte 8
					o.write(doubleToBytes(memberPoint.getY())); // byte 8
				}

				break;
			case 10:
				o = new ByteArrayOutputStream();
				// Stored as type 5 because one polygon record can hold any number of rings. Every
				// ring of every member becomes a part. Members of (5 points plus a hole of 4) and
				// (6 points) give 3 parts, 15 points and offsets 0, 5, 9.
				o.write(intToLittleEndianBytes(5));
				MultiPolygon multiPolygon = (MultiPolygon) geometry;

				o.write(doubleToBytes(geometry.getEnvelope().getXMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getXMax()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMax()));

				totalNumRings = multiPolygon.getNumGeometries();
				for (int p = 0; p < multiPolygon.getNumGeometries(); p++) {
					polygon = (IPolygon) multiPolygon
							.getGeometry(p);
					totalNumRings += polygon.getNumInteriorRing();
				}
				o.write(intToLittleEndianBytes(totalNumRings));

				totalNumPoints = 0;
				for (int p = 0; p < multiPolygon.getNumGeometries(); p++) {
					polygon = (IPolygon) multiPolygon
							.getGeometry(p);
					totalNumPoints += ((LinearRing) polygon.getExteriorRing())
							.getNumPoints();
					for (int r = 0; r < polygon.getNumInteriorRing(); r++) {
						totalNumPoints += ((LinearRing) polygon
								.getInteriorRing(r)).getNumPoints();
					}
				}
				o.write(intToLittleEndianBytes(totalNumPoints));

				currentPoint = 0;
				for (int p = 0; p < multiPolygon.getNumGeometries(); p++) {
					o.write(intToLittleEndianBytes(currentPoint));

					polygon = (IPolygon) multiPolygon
							.getGeometry(p);
					currentPoint += ((LinearRing) polygon.getExteriorRing())
							.getNumPoints();
					for (int r = 0; r < polygon.getNumInteriorRing(); r++) {
						o.write(intToLittleEndianBytes(currentPoint));
						currentPoint += ((LinearRing) polygon
								.getInteriorRing(r)).getNumPoints();
					}
				}

				for (int p = 0; p < multiPolygon.getNumGeometries(); p++) {
					polygon = (IPolygon) multiPolygon
							.getGeometry(p);
					shell = (LinearRing) polygon.getExteriorRing();
					for (int k = 0; k < shell.getNumPoints(); k++) {
						o.write(doubleToBytes(shell.getPoint(k).getX())); // byte
																	// 8
						o.write(doubleToBytes(shell.getPoint(k).getY())); // byte
																	// 8
					}
					for (int r = 0; r < polygon.getNumInteriorRing(); r++) {
						LinearRing linearRing = (LinearRing) polygon
								.getInteriorRing(r);
						for (int k = 0; k < linearRing.getNumPoints(); k++) {
							o.write(doubleToBytes(linearRing.getPoint(k)
									.getX())); // byte 8
							o.write(doubleToBytes(linearRing.getPoint(k)
									.getY())); // byte 8
						}
					}
				}

				break;
			case 12:
				o = new ByteArrayOutputStream();
				// Stored as type 3, with one part per member line. Lines of 3 and 4 points give
				// offsets 0, 3 and 7 points.
				o.write(intToLittleEndianBytes(3));
				MultiLineString multiPolyLine = (MultiLineString) geometry;

				o.write(doubleToBytes(geometry.getEnvelope().getXMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getXMax()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMax()));

				o.write(intToLittleEndianBytes(multiPolyLine.getNumGeometries()));

				totalNumPoints = 0;
				for (int p = 0; p < multiPolyLine.getNumGeometries(); p++) {
					totalNumPoints += ((ILineString) multiPolyLine
							.getGeometry(p)).getNumPoints();
				}
				o.write(intToLittleEndianBytes(totalNumPoints));

				currentPoint = 0;
				for (int p = 0; p < multiPolyLine.getNumGeometries(); p++) {
					o.write(intToLittleEndianBytes(currentPoint));
					currentPoint += ((ILineString) multiPolyLine
							.getGeometry(p)).getNumPoints();
				}

				for (int p = 0; p < multiPolyLine.getNumGeometries(); p++) {
					line = (ILineString) multiPolyLine
							.getGeometry(p);
					for (int k = 0; k < line.getNumPoints(); k++) {
						o.write(doubleToBytes(line.getPoint(k).getX())); // byte
																	// 8
						o.write(doubleToBytes(line.getPoint(k).getY())); // byte
																	// 8
					}
				}
				break;
			}
			if (o != null) {
				return o.toByteArray();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private int headerSize = 52;

	// 更新指定要素的字段属性或几何位置信息，并返回缓存中的旧要素
	IFeature updateFeature(String tableName, IFeature featureId,
			IFeature feature, boolean updateGraph, boolean updateInfo) {
		// This returns before acquiring the semaphore. Every later return releases it. The result
		// is the cached feature matched to feature, or null when no change is made.
		if (featureId == null || feature == null || (!updateGraph && !updateInfo))
			return null;
		
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		IFeature old_feature = null;
		ShapefileReaderBase layer = (ShapefileReaderBase) this.layers.get(tableName);
		this.tableName = tableName;
		ContentValues values = new ContentValues();
		final byte[] source;

		String dbNameField1 = layer.shpPath;
		String dbNameField2 = layer.dbfPath;

		// 更新属性分支
		if (updateInfo) 
		{
			if (!updateGraph) {
				// featureId only locates the node. Inside the node the match is by the same object
				// first, then by oid.
				QuadTreeNode node = layer.spatialIndex.findNodeOfFeature(featureId);
				if (node == null) {
					App.getInstance().semp.release();
					return null;
				}

				// 找到缓存中的该条目，用来作返回值
				int i_ = node.items.indexOf(feature);
				if (i_ == -1) {
					boolean found = false;
					int j_ = node.items.size();
					for (int i = 0; i < j_; i++) {
						if (((IFeature) node.items.get(i)).getOid() == feature
								.getOid()) {
							found = true;
							old_feature = (IFeature) node.items.get(i);
							break;
						}
					}

					if (found == false) {
						App.getInstance().semp.release();
						return null;
					}
				} 
				else {
					old_feature = (IFeature) node.items.get(i_);
				}

				// 重新设置条目名称字段
				byte id = layer.featureClass.findField(dbNameField1);
				// A negative index means the name field is not in the layer, so that name is left
				// unchanged.
				if (id >= 0 && feature.getValues() != null) {
					old_feature.setName(feature.getValues()[id]);
				}

				id = layer.featureClass.findField(dbNameField2);
				if (id >= 0 && feature.getValues() != null) {
					old_feature.setName2(feature.getValues()[id]);
				}

				String[] values1 = feature.getValues();
				String[] names = layer.featureClass.getFields();
				// The values array must have one entry per layer field in field order. A shorter
				// array throws.
				for (int ii = 0; ii < names.length; ii++) {
					old_feature.setValue(ii, values1[ii]); // 重新设置条目各个字段

					values.put(names[ii], values1[ii]);
				}
			}
			else {
				// Here the incoming feature replaces the cached one in the index, so its names are
				// set on it and not on old_feature.
				byte nameID = layer.featureClass.findField(dbNameField1);
				if (nameID >= 0 && feature.getValues() != null) {
					feature.setName(feature.getValues()[nameID]);
				}

				nameID = layer.featureClass.findField(dbNameField2);
				if (nameID >= 0 && feature.getValues() != null) {
					feature.setName2(feature.getValues()[nameID]);
				}
				String[] valstr = feature.getValues();

				String[] names = layer.featureClass.getFields();
				for (int k = 0; k < names.length; k++) {
					values.put(names[k], valstr[k]);
				}
			}
		}

		// 更新几何要素分支
		if (updateGraph && featureId != null) {
			byte geometryType = feature.getShape().getGeometryType();
			// Point and multipoint need a layer of type 1, lines type 3, polygons type 5. Any
			// other type code passes unchecked.
			switch (geometryType) {
			case 1:
			case 8:
				if (layer.featureClass.getShapeType() != 1) {
					App.getInstance().semp.release();
					return null; // wrong shape type
				}
				break;

			case 3:
			case 12:
				if (layer.featureClass.getShapeType() != 3) {
					App.getInstance().semp.release();
					return null; // wrong shape type
				}
				break;

			case 5:
			case 10:
				if (layer.featureClass.getShapeType() != 5) {
					App.getInstance().semp.release();
					return null; // wrong shape type
				}
				break;
			}

			// The box is recalculated before the containment test. A shape outside the index
			// returns null before the index changes.
			feature.getShape().recalcEnvelope(); // 取得自身条目区域限
			if (!layer.spatialIndex.containsFeature(feature)) {
				App.getInstance().semp.release();
				return null;
			}

			QuadTreeNode oldNode = layer.spatialIndex.findNodeOfFeature(featureId);
			if (oldNode == null) {
				App.getInstance().semp.release();
				return null;
			}

			// 找到该条目作返回值，并从旧节点移除
			int i_ = oldNode.items.indexOf(feature);
			if (i_ == -1) {
				boolean found = false;
				int j_ = oldNode.items.size();
				for (int i = 0; i < j_; i++) {
					if (((IFeature) oldNode.items.get(i)).getOid() == feature
							.getOid()) {
						found = true;
						old_feature = (IFeature) oldNode.items.get(i);
						oldNode.items.remove(i);
						break;
					}
				}

				if (found == false) {
					App.getInstance().semp.release();
					return null;
				}
			} 
			else {
				old_feature = (IFeature) oldNode.items.get(i_);
				oldNode.items.remove(i_);
			}

			// 写回旧节点 并插入新条目
			writeNode(oldNode);
			layer.spatialIndex.insertFeature(layer.spatialIndex, feature);

			// 指定新条目的外包框
			double xMin = 0, yMin = 0, xMax = 0, yMax = 0;
			IEnvelope env = feature.getShape().getEnvelope();
			// A shape without an envelope is taken to be a Point, whose box collapses to its
			// coordinates.
			if (env != null) {
				xMin = env.getXMin();
				yMin = env.getYMin();
				xMax = env.getXMax();
				yMax = env.getYMax();
			} else {
				Point pt = (Point) feature.getShape();
				xMin = xMax = pt.getX();
				yMin = yMax = pt.getY();
			}
			values.put("xmin", xMin);
			values.put("ymin", yMin);
			values.put("xmax", xMax);
			values.put("ymax", yMax);

			source = this.encodeGeometry(feature.getShape());

			values.put("shape", source);
		}

		// The rowid equals the feature's oid. Only the columns gathered above change: attributes
		// for updateInfo, box and shape for updateGraph.
		String sql = String.format("[%s]", tableName);
		database.update(sql, values, 
				String.format("rowid=%d", feature.getOid()), null);

		if (inTransaction == false) {
			String password = App.getInstance().getPassword();	
			if(password != null)
			{
				if (autoLink == true)
					ShapeDatabase.relink();
				ShapeDatabase.en(password, this.dbPath);
			}
		}
		
		App.getInstance().semp.release();
		return old_feature;
	}


	private String dbPath;

	/**
	 * While true, createLayer and updateFeature skip re-encryption.
	 */
	private boolean inTransaction = false;

	private int featureCount;

	private String tableName;
}

package cn.braverex.gridgis.shapefile;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.util.Converter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Hashtable;

final class ShapeLayerStore {

	private String dirPath;

	private String dbPath;

	SQLiteDatabase database;

	Hashtable layers;

	private int headerSize = 52;

	private int featureCount;

	private double[] bounds = new double[4];

	private IEnvelope extent = null;

	static ShapeLayerStore instance;

	private EditHistory changeLog = new EditHistory(this);

	private String tableName;

	private boolean inTransaction = false;

	private boolean dirty = false;

	private boolean closed = false;

	boolean autoLink = true;

	/**
	 * Values are filled in layer.fieldNames order. If no row has this rowid, the feature is left
	 * unchanged.
	 */
	void loadFeatureValues(String layerName, IFeature feature) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers.get(layerName);
		String[] columns = layer.fieldNames;
		Cursor cursor = database.query(String.format("[%s]", layerName), columns,
				String.format("rowid=%d", feature.getOid()), null, null, null, null);
		if (cursor.moveToNext())
		{
			String[] values = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = cursor.getString(i);	
			}
			feature.setValues(values);
		}
		cursor.close();
	}

	/**
	 * If a given field name is not in the feature class, nothing changes. An empty dbfField counts
	 * as none.
	 */
	void setNameFields(String layerName, String shpField, String dbfField) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers.get(layerName);
		if (layer == null) return;
		if (shpField != null)
		{
			if(layer.featureClass.findField(shpField)==-1)
				return;
		}
		if (dbfField != null)
		{
			if(layer.featureClass.findField(dbfField)==-1)
				return;
		}

		try
		{
			// Only non-writer layers keep the name field in layer_params, stored as "shp" or
			// "shp,dbf".
			if (!(layer instanceof ShapefileWriter))
			{
				String sql;
				if (shpField != null)
				{
					if(dbfField!=null && !dbfField.equalsIgnoreCase(""))
					{
						sql = String.format("update layer_params set name_field='%s,%s' where table_name='%s'",
								shpField,dbfField,
								layerName);
						layer.dbfPath = dbfField;
					}
					else
					{
						sql = String.format("update layer_params set name_field='%s' where table_name='%s'",
								shpField,
								layerName);
						layer.dbfPath = null;
					}
				}
				else
				{
					sql = String.format("update layer_params set name_field=null where table_name='%s'",
							layerName);
				}
				database.execSQL(sql);
				layer.shpPath = shpField;
				if(shpField==null || shpField.equalsIgnoreCase(""))
					layer.dbfPath = null;
				// Loaded features are dropped and every collected node's items are cleared, so
				// features get their names again from the new fields.
				layer.featureClass.clearFeatures();
				double[] envelope = new double[4];
				envelope[0] = Double.MIN_VALUE;
				envelope[1] = Double.MIN_VALUE;
				envelope[2] = Double.MAX_VALUE;
				envelope[3] = Double.MAX_VALUE;
				layer.spatialIndex.collectNodesInEnvelope(layer.spatialIndex,envelope, layer.fields);

				int size = layer.fields != null ? layer.fields.size() : 0;
				for(int i=0;i<size;i++)
				{
					QuadTreeNode node = (QuadTreeNode)layer.fields.elementAt(i);
					if (node.items != null)
					{
						node.items.clear();
					}
				}
			}
			// Outside a transaction, a password-protected database gets ShapeDatabase.en after
			// each change, with relink first if autoLink is set.
			if (!inTransaction)
			{
				String password = App.getInstance().getPassword();
				if (password != null) {
					if (autoLink)
					{
						ShapeDatabase.relink();
					}
					ShapeDatabase.en(password, dbPath);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * The semaphore is acquired here and released at the end of the try block or in its catch.
	 */
	void exportShapefile(String layerName, String dirPath, boolean encrypted) {
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Make sure dirPath ends with a separator so the three file names can be appended
		// directly.
		if(dirPath.charAt(dirPath.length()-1)!=File.separatorChar)
			dirPath = dirPath + File.separatorChar;
		ShapefileReaderBase layer = (ShapefileReaderBase) layers.get(layerName);
		// With no charset, field values are encoded as GBK.
		if (layer.charset == null || layer.charset.equalsIgnoreCase(""))
		{
			layer.charset = "GBK";
		}
		//读取
        int size = layer.featureClass.getFields().length;//字段数量
        
        // Expects exactly size rows in layer_table_layout, each naming a field the feature class
        // can find. Types and lengths are stored by field position, not by row order.
        String sql = String.format("select column_name,data_type,length from layer_table_layout where table_name='%s'",layerName);
        Cursor c = database.rawQuery(sql, null);    
        char types[] = new char[size];
        int lengths[] = new int[size];
        //按字段名取得其在要素类中的位置，再存放类型和长度
        for(int i=0;i<size;i++){     
        	c.moveToNext();
        	byte index = layer.featureClass.findField(c.getString(0));
            types[index] = c.getString(1).charAt(0);	
            lengths[index] = c.getInt(2);
        }
        c.close(); 
		
        // Only rows with a non-null shape are counted. The record loop below skips null shapes
        // too, so the counts match.
        sql = String.format("select count(*) as num from [%s] where shape is not null",layerName);
        c = database.rawQuery(sql, null); 
        c.moveToNext();
        int count = c.getInt(0);
        c.close();
        sql = String.format("select dbf_header from layer_params where table_name='%s'",layerName);
        c = database.rawQuery(sql, null); 
        c.moveToNext();
        byte[] dbf_header = c.getBlob(0);
        c.close();
        // The stored dbf header starts with a little-endian 16-bit value. compRest is how far that
        // value exceeds the sum of the field lengths.
        short headerLength = Converter.bytesToShortLittleEndian(dbf_header, 0);
        short reserve = 0;//所有字段长度之和
        for(int i=0;i<size;i++)  
        {  
            reserve = (short) (reserve+lengths[i]);
        }
		try
		{
	        // Every record is padded with this many spaces after its fields. Example: a stored
	        // value of 31 and field lengths summing to 30 gives one space per record.
	        int compRest = headerLength-reserve;
	        File shp,shx,dbf;
	        shp = new File(dirPath + layerName +".shp");
	        shx = new File(dirPath + layerName +".shx");
	        dbf = new File(dirPath + layerName +".dbf");
	        // Any existing .shp, .shx or .dbf with the same name is replaced.
	        if(shp.exists()) shp.delete();
	        if(shx.exists()) shx.delete();
	        if(dbf.exists()) dbf.delete();
	        BufferedOutputStream bosShp = new BufferedOutputStream(new FileOutputStream(shp));
	        BufferedOutputStream bosShx = new BufferedOutputStream(new FileOutputStream(shx));
	        BufferedOutputStream bosDbf = new BufferedOutputStream(new FileOutputStream(dbf));
	        
	        //shp & shx
	        //header
	        byte[] fileCode = intToBigEndianBytes(9994);
	        bosShp.write(fileCode);
	        bosShx.write(fileCode);
	        byte[] unUsed = new byte[20];
	        bosShp.write(unUsed);
	        bosShx.write(unUsed);
	        // The shx file length is counted in 16-bit words: a 100-byte header plus 8 bytes per
	        // record. Example: 10 records give (80+100)/2 = 90.
	        int fileSign = (count*8+100)/2;
	        bosShp.write(intToBigEndianBytes(1));
	        bosShx.write(intToBigEndianBytes(fileSign));

	        byte[] versionBytes = intToLittleEndianBytes(1000);   
	        bosShp.write(versionBytes);
	        bosShx.write(versionBytes);

	        byte[] typeBytes = intToLittleEndianBytes(layer.shapeType);
	        bosShp.write(typeBytes);
	        bosShx.write(typeBytes);

	        byte[] minXBytes = doubleToBytes(layer.extent.getXMin());
	        bosShp.write(minXBytes);
	        bosShx.write(minXBytes);
	        byte[] minYBytes = doubleToBytes(layer.extent.getYMin());   
	        bosShp.write(minYBytes);
	        bosShx.write(minYBytes);
	        byte[] maxXBytes = doubleToBytes(layer.extent.getXMax());   
	        bosShp.write(maxXBytes);
	        bosShx.write(maxXBytes);
	        byte[] maxYBytes = doubleToBytes(layer.extent.getYMax());   
	        bosShp.write(maxYBytes);
	        bosShx.write(maxYBytes);
	        byte[] rest = new byte[32];
	        bosShp.write(rest);
	        bosShx.write(rest);
	        //end of header

	        //dbf header: 版本、日期、记录数、头长度
	        bosDbf.write(3);
	        Calendar now = Calendar.getInstance();
	        byte[] dateBytes = {(byte) (now.get(Calendar.YEAR) - 1900)};
	        bosDbf.write(dateBytes);
	        dateBytes[0] = (byte) (now.get(Calendar.MONTH) + 1);
	        bosDbf.write(dateBytes);
	        dateBytes[0] = (byte) now.get(Calendar.DAY_OF_MONTH);
	        bosDbf.write(dateBytes);
	        bosDbf.write(intToLittleEndianBytes(count));
	        bosDbf.write(shortToBytes((short) (dbf_header.length + 9)));
	        bosDbf.write(dbf_header);

	        StringBuilder query = new StringBuilder();
	        query.append("select ");
	        String[] columns = layer.featureClass.getFields();
	        for(int i=0;i<size;i++)
	        {
	        	query.append("[");
	        	query.append(columns[i]);
	        	query.append("],");
	        }
	        // Column order: the fields at 0..size-1, rowid at size, shape at size+1. shapeColumn
	        // and recordNo depend on this.
	        query.append("rowid,[shape] from [").append(layerName).append("]");
	        Cursor rs = database.rawQuery(query.toString(), null);
	        int shapeColumn = size + 1;
	        // frameLen is the byte offset of the next record in the .shp. It starts after the
	        // 100-byte header, and the offset is written to the shx in 16-bit words.
	        int frameLen=100;
	        //record
	        while(rs.moveToNext()){
	        	byte[] shapeBytes = rs.getBlob(shapeColumn);
	        	if(shapeBytes==null) continue;
	        	if(encrypted)
	        	{
	        		// For encrypted output the stored blob is decoded and encoded again before
	        		// writing.
	        		shapeBytes = encodeGeometry(decodeGeometry(shapeBytes, 0));
	        	}
	        	int recordNo = rs.getInt(size);
		        //shx record
		        bosShx.write(intToBigEndianBytes(frameLen/2));
		        bosShx.write(intToBigEndianBytes(shapeBytes.length/2));
		        bosShp.write(intToBigEndianBytes(recordNo));
		        bosShp.write(intToBigEndianBytes(shapeBytes.length/2));
		        bosShp.write(shapeBytes);		        
		        // Each .shp record is an 8-byte header plus its content. Example: a 28-byte point
		        // moves the next offset from 100 to 136 bytes, i.e. 68 words.
		        frameLen+= (shapeBytes.length + 8);
		        
		        for(int i=0;i<size;i++)//取所有字段的值
		        {
		        	String field_value = "";
		        	String raw=  rs.getString(i);
		        	if(raw!=null)
		        	{
			        	field_value = raw;
		        	}
		        	// If the value starts with a negative byte, or its second-to-last byte is
		        	// negative, it holds two-byte characters. The character limit is then half the
		        	// field length. Example: a 10-byte field allows 5 such characters.
		        	byte[] value_bytes = field_value.getBytes(layer.charset);
		        	long len;
		        	if(field_value.length()>0 
		        			&& value_bytes[0]<0){
		        		len = lengths[i]/2;	
		        	}
		        	else if(value_bytes.length>2 
		        			&& value_bytes[value_bytes.length-2]<0)
		        	{
		        		len = lengths[i]/2;	 
		        	}
		        	else
		        	{
		        		len = lengths[i];
		        	}
		        	if(field_value.length()>len && lengths[i]>0)
		        	{
		        		field_value = field_value.substring(0, (int)len);
		        	}
		        	//注意中文，除以2	        		        	
		        	value_bytes = field_value.getBytes(layer.charset);
		        	// If the encoded value is still longer than the field, len is negative and no
		        	// padding is written.
		        	len = (long) (lengths[i]-value_bytes.length);
		        	if(types[i]!='N')//左对齐 右边加空格
		        	{
		        		bosDbf.write(value_bytes);
		        		for(int j=0;j<len;j++)
			        	{
			        		bosDbf.write(32);
			        	}
		        	}
		        	else//右对齐 左边加空格
		        	{	            			
		        		for(int j=0;j<len;j++)
			        	{
			        		bosDbf.write(32);
			        	}
		        		bosDbf.write(value_bytes);
		        	}        	
		        }
		        for(int j=0;j<compRest;j++)//补足剩余长度
	        	{
	        		bosDbf.write(32);
	        	}
	        }
	        rs.close();
	        //end of record
	        
	        //end of file
	        bosDbf.write(26);
	        //end of dbf
	        bosDbf.close();
	        bosShp.close();
	        bosShx.close();
	        
        	App.getInstance().semp.release();
		}
		catch(Exception e)
		{
			App.getInstance().semp.release();
			e.printStackTrace();
		}
	}

	/**
	 * currentOid of -1 means it has not been resolved yet. Once it is set, this returns true
	 * without reading any file.
	 */
	boolean ensureOffset(String layerName) {
		try
		{
			ShapefileReaderBase layer = (ShapefileReaderBase)layers.get(layerName);
			if(layer==null) return false;
			if(!(layer instanceof ShapefileWriter)) return false;
			ShapefileWriter writer = (ShapefileWriter)layer;
			if(writer.currentOid==-1)
			{
				if(writer.open)
				{
					// shp.ix2 holds 104-byte entries: a NUL-terminated UTF-8 name in the first 100
					// bytes, then a little-endian int at offset 100.
					File offsetFile = new File(dirPath+"shp.ix2");
					if(!offsetFile.exists()) return false;
					int len = (int)offsetFile.length();
					byte[] offsetBytes = new byte[len];
					FileInputStream offsetStream = new FileInputStream(offsetFile);
					offsetStream.read(offsetBytes);
					offsetStream.close();
					int temp;
					int tableCount = len/104;
					int pos = 0;
					for(int i=0;i<tableCount;i++)
					{
						// The scan starts at 1, so a name is at least one byte long.
						for(temp=1;temp<100;temp++)
						{
							if(offsetBytes[pos+temp]==0) break;
						}
						String currName = new String(offsetBytes,pos,temp,"utf-8");
						if(currName.equalsIgnoreCase(layerName))
						{
							writer.currentOid = Converter.bytesToIntLittleEndian(offsetBytes, pos+100);
							break;
						}
						pos += 104;
					}
					// No entry matches this layer, so currentOid stays -1.
					if(writer.currentOid == -1) return false;
				}
				else
				{
					// Reads a little-endian int at byte 6 of the file named by writer.layerName,
					// then adds 18 and numFields.
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(writer.layerName));
					byte[] recordSize = new byte[4];
					bis.skip(6);
					bis.read(recordSize);
					bis.close();
					writer.currentOid = Converter.bytesToIntLittleEndian(recordSize, 0)+18+writer.numFields;
				}
				return true;
			}
			return true;
		}
		catch(Exception e)
		{
			
		}
		return false;
	}

	/**
	 * The database row is always updated. The in-memory feature is changed only if its node is
	 * found in the spatial index.
	 */
	boolean updateFieldValue(String layerName, int oid, String fieldName, String value) {
		if(layerName==null) return false;
		if(fieldName==null) return false;
		ShapefileReaderBase layer = (ShapefileReaderBase)layers.get(layerName);
		byte temp = layer.featureClass.findField(fieldName);
		if(temp<0) return false;
		QuadTreeNode node = layer.spatialIndex.findNodeByOid(oid);
		if (node != null)
		{
			IFeature feature = (IFeature)node.items.get(layer.spatialIndex.getIndex());
			if(layer.shpPath!=null && layer.shpPath.equalsIgnoreCase(fieldName))
				feature.setName(value);
			if(layer.dbfPath!=null && layer.dbfPath.equalsIgnoreCase(fieldName))
				feature.setName2(value);
			// Load the row's values first so setValue has an array to write into.
			if(feature.getValues()==null)
			{
				loadFeatureValues(layerName,feature);
			}
			feature.setValue(temp, value);
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(fieldName, value);
		database.update(String.format("[%s]", layerName), contentValues, String.format("rowid=%d", oid), null);
		if(!inTransaction)
		{
			String password = App.getInstance().getPassword();
			if (password!=null) 
			{
				if(autoLink)
				{
					ShapeDatabase.relink();
				}
				ShapeDatabase.en(password,dbPath);
			}
		}
		return true;
	}

	boolean replaceFeature(String layerName, IFeature deleteFeature, IFeature insertFeature,
			boolean modifyGeometry, boolean modifyAttribute) {
		IFeature old = null;
		// Snapshots for the change log are taken only when closed is set, and before updateFeature
		// changes anything.
		if(closed)
		{
			if(modifyGeometry && modifyAttribute)
				old = deleteFeature.clone(true,true);
			else if(modifyGeometry)
				old = deleteFeature.clone(true, false);
			else if(modifyAttribute)
				old = deleteFeature.clone(true, true);			
		}
		IFeature newFeature = updateFeature(layerName,deleteFeature,insertFeature,modifyGeometry,modifyAttribute);
		if(closed && newFeature!=null)
		{
			// 2: 几何和属性, 3: 几何, 4: 属性
			if(modifyGeometry && modifyAttribute)
			{
				changeLog.record(
						2, 
						layerName, 
						old, 
						insertFeature.clone(true,true));
			}
			else if(modifyGeometry)
			{
				changeLog.record(
						3, 
						layerName, 
						old, 
						insertFeature.clone(true, false));
			}
			else if(modifyAttribute)
			{
				changeLog.record(
						4, 
						layerName, 
						old, 
						insertFeature.clone(true, true));
			}
		}
		return newFeature != null;
	}

	/**
	 * Returns true only when the displayed name or name2 changed, not merely on success. Every
	 * early return releases the semaphore first.
	 */
	boolean saveFeature(String layerName, IFeature feature, IEnvelope oldShapeEnv,
			boolean modifyGeometry, boolean modifyAttribute) {
		if(layerName==null) return false;
		if(feature==null) return false;
		if (modifyGeometry || modifyAttribute)
		{
			try {
				App.getInstance().semp.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			ShapefileReaderBase layer = (ShapefileReaderBase) layers
					.get(layerName);
			tableName = layerName;
			ContentValues contentValues = new ContentValues();
			boolean modifyName = false;
			// The name is compared with the new field value before it is overwritten, so
			// modifyName shows a real change.
			if (modifyAttribute) {
				byte shpIndex = layer.featureClass.findField(layer.shpPath);
				if (feature.getName()==null) {
					feature.setName("");
				}
				if (shpIndex >= 0
						&& !feature.getName().equalsIgnoreCase(
								feature.getValue(shpIndex))) {
					modifyName = true;
				}

				if (shpIndex >= 0 && feature.getValues() != null) {
					feature.setName(feature.getValues()[shpIndex]);
				}
				byte dbfIndex = layer.featureClass.findField(layer.dbfPath);
				if (feature.getName2()==null) {
					feature.setName2("");
				}
				if (dbfIndex >= 0
						&& !feature.getName2().equalsIgnoreCase(
								feature.getValue(dbfIndex))) {
					modifyName = true;
				}

				if (dbfIndex >= 0 && feature.getValues() != null) {
					feature.setName2(feature.getValues()[dbfIndex]);
				}
				// With modifyAttribute set, values must be non-null and at least as long as the
				// field list.
				String[] values = feature.getValues();	
				String[] fieldNames = layer.featureClass.getFields();
				for(int i=0;i<fieldNames.length;i++)
				{
					contentValues.put(fieldNames[i], values[i]);
				}
			}
			if (modifyGeometry) {
				// 几何类型须与图层的 shape 类型一致
				switch (feature.getShape().getGeometryType()) {

				case 1:
				case 8:
					if (layer.featureClass.getShapeType() != 1) {
						App.getInstance().semp.release();
						return false;
					}
					break;
				case 3:
				case 12:
					if (layer.featureClass.getShapeType() != 3) {
						App.getInstance().semp.release();
						return false;
					}
					break;
				case 5:
				case 10:
					if (layer.featureClass.getShapeType() != 5) {
						App.getInstance().semp.release();
						return false;
					}
					break;
				default:
					break;
				}

				feature.getShape().recalcEnvelope();
				if (layer.spatialIndex.containsFeature(feature)) {
					QuadTreeNode node = layer.spatialIndex
							.findNodeInEnvelope(oldShapeEnv, feature.getOid());
					if (node != null) {
						// Removal is tried first by the object itself, then by matching oid,
						// because the saved feature may be a different instance.
						if (!node.items.remove(feature)) {
							int size = node.items.size();
							boolean ok = false;
							for (int i = 0; i < size; i++) {
								IFeature item = (IFeature) node.items.get(i);
								if (item.getOid() == feature.getOid()) {
									node.items.remove(i);
									layer.featureClass.remove(feature);
									ok = true;
									break;
								}
							}
							if (!ok) {
								App.getInstance().semp.release();
								return false;
							}
						}
						// The old node is written back after the removal and before the feature is
						// inserted again at its new envelope.
						writeNode(node);
					} else {
						App.getInstance().semp.release();
						return false;
					}

					if (layer.spatialIndex.insertFeature(layer.spatialIndex, feature)) {
						IEnvelope memEnv = feature.getShape().getEnvelope();
						double minx, miny, maxx, maxy;
						// A point has no envelope, so its coordinates are used as a zero-size box.
						if (memEnv != null) {
							minx = memEnv.getXMin();
							miny = memEnv.getYMin();
							maxx = memEnv.getXMax();
							maxy = memEnv.getYMax();
						} else {
							IPoint point = (IPoint) feature.getShape();
							minx = point.getX();
							miny = point.getY();
							maxx = minx;
							maxy = miny;
						}
						contentValues.put("xmin", minx);
						contentValues.put("ymin", miny);
						contentValues.put("xmax", maxx);
						contentValues.put("ymax", maxy);
						contentValues.put("shape", encodeGeometry(feature.getShape()));
						
					} else {
						App.getInstance().semp.release();
						return false;
					}
				} else {
					App.getInstance().semp.release();
					return false;
				}
			}

			database.update(String.format("[%s]", layerName), contentValues, String.format("rowid=%d", feature.getOid()), null);
			if(!inTransaction)
			{
				String password = App.getInstance().getPassword();
				if (password!=null) 
				{
					if(autoLink)
					{
						ShapeDatabase.relink();
					}
					ShapeDatabase.en(password,dbPath);
				}
			}
			App.getInstance().semp.release();
			return modifyName;
		}
		return false;
	}

}

package cn.braverex.gridgis.shapefile;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.FeatureClass;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Queue;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class ShapeLayerStore
{
	boolean autoLink = true;
	Hashtable layers;
	private Runtime runtime = Runtime.getRuntime();
	private String dirPath;
	private String tableName;
	private int headerSize = 52;
	private Vector candidates = new Vector<>();
	private Vector dirtyList = new Vector<>();
	private Vector emptyBuckets = new Vector<>();
	private double[] bounds = new double[4];
	private IEnvelope extent = null;
	private byte[] byteBuffer = new byte[4];
	private Queue pendingQueue;
	private boolean inTransaction = false;
	private int featureCount;
	private boolean dirty = false;
	SQLiteDatabase database;
	private String dbPath;
	static ShapeLayerStore instance;
	
	private IFeature insertFeature(final String tableName, final IGeometry geometry, final String[] values) {
        final ShapefileReaderBase shapefileReaderBase = (ShapefileReaderBase)layers.get(tableName);
        if (shapefileReaderBase == null || geometry == null) {
            return null;
        }
        if (values != null && values.length != shapefileReaderBase.featureClass.getFields().length) {
            return null;
        }
        // the geometry must match the shape type of the layer
        final byte geometryType = geometry.getGeometryType();
        // Each pair of geometry types must match one layer shape type: 1 and 8 need 1, 3 and 12
        // need 3, 5 and 10 need 5. Any other geometry type is accepted without a check.
        switch (geometryType) {
            case 1:
            case 8: {
                if (shapefileReaderBase.featureClass.getShapeType() != 1) {
                    return null;
                }
                break;
            }
            case 3:
            case 12: {
                if (shapefileReaderBase.featureClass.getShapeType() != 3) {
                    return null;
                }
                break;
            }
            case 5:
            case 10: {
                if (shapefileReaderBase.featureClass.getShapeType() != 5) {
                    return null;
                }
                break;
            }
            default: {
                break;
            }
        }
        try {
            // From here on, every return must release the semaphore.
            App.getInstance().semp.acquire();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.tableName = tableName;
        // The new id is max(rowid) + 1. On an empty table max() yields NULL, which is read as 0,
        // so the first id is 1.
        final Cursor rawQuery = this.database.rawQuery(String.format("select max(rowid) as maxid from [%s]", tableName), null);
        rawQuery.moveToNext();
        final int n = rawQuery.getInt(0) + 1;
        rawQuery.close();
        // The values of the fields named by shpPath and dbfPath go into the feature. A missing
        // field or absent values give null.
        final byte index = shapefileReaderBase.featureClass.findField(shapefileReaderBase.shpPath);
        geometry.recalcEnvelope();
        String s;
        if (index >= 0 && values != null) {
            s = values[index];
        }
        else {
            s = null;
        }
        final byte index2 = shapefileReaderBase.featureClass.findField(shapefileReaderBase.dbfPath);
        String s2;
        if (index2 >= 0 && values != null) {
            s2 = values[index2];
        }
        else {
            s2 = null;
        }
        final IFeature feature = new Feature(geometry, s, s2, n);
        feature.setValues(values);
        // The index insert comes before the database insert. A rejected feature therefore leaves
        // the table untouched.
        if (!shapefileReaderBase.spatialIndex.insertFeature(shapefileReaderBase.spatialIndex, feature)) {
            App.getInstance().semp.release();
            return null;
        }
        final ContentValues contentValues = new ContentValues();
        // values are in getFields() order. Their length was checked against the field count at
        // entry.
        if (values != null) {
            final String[] fields = shapefileReaderBase.featureClass.getFields();
            for (int i = 0; i < fields.length; ++i) {
                contentValues.put(fields[i], values[i]);
            }
        }
        final IEnvelope envelope = geometry.getEnvelope();
        double xMin;
        double yMin;
        double xMax;
        double yMax;
        // A point without an envelope is stored as a box of zero size, with xmin equal to xmax and
        // ymin equal to ymax.
        if (envelope != null) {
            xMin = envelope.getXMin();
            yMin = envelope.getYMin();
            xMax = envelope.getXMax();
            yMax = envelope.getYMax();
        }
        else {
            final IPoint point = (IPoint)feature.getShape();
            xMax = (xMin = point.getX());
            yMax = (yMin = point.getY());
        }
        contentValues.put("xmin", xMin);
        contentValues.put("ymin", yMin);
        contentValues.put("xmax", xMax);
        contentValues.put("ymax", yMax);
        contentValues.put("shape", this.encodeGeometry(geometry));
        this.database.insert(String.format("[%s]", tableName), null, contentValues);
        // ShapeDatabase.en runs after each insert only outside a transaction and only when a
        // password is set.
        if (!this.inTransaction) {
            final String password = App.getInstance().getPassword();
            if (password != null) {
                if (this.autoLink) {
                    ShapeDatabase.relink();
                }
                ShapeDatabase.en(password, this.dbPath);
            }
        }
        App.getInstance().semp.release();
        return feature;
    }
	
	private final byte[] intToLittleEndianBytes(final int n) {
        for (int i = 3; i >= 0; --i) {
            // Writes the low byte first, so 0x01020304 becomes 04 03 02 01. The buffer is shared
            // with intToBigEndianBytes, so copy the result before calling either helper again.
            this.byteBuffer[3 - i] = (byte)(n >> 24 - (i << 3));
        }
        return this.byteBuffer;
    }
	
	private IFeatureClass getFeatureClassInEnvelope(final String s, final IEnvelope envelope) {
        if (this.layers == null) {
            return null;
        }
        final ShapefileWriter shapefileWriter = (ShapefileWriter)this.layers.get(s);
        // a single layer lying completely inside the envelope is returned as a whole
        if (this.layers.size() == 1 && shapefileWriter.extent.getXMin() >= envelope.getXMin() && shapefileWriter.extent.getYMin() >= envelope.getYMin() && shapefileWriter.extent.getXMax() <= envelope.getXMax() && shapefileWriter.extent.getYMax() <= envelope.getYMax()) {
            if (shapefileWriter.modified) {
                return shapefileWriter.featureClass;
            }
            shapefileWriter.modified = true;
        }
        else {
            shapefileWriter.modified = false;
        }
        final Vector<IFeature> vector = new Vector<IFeature>();
        if (shapefileWriter == null) {
            return null;
        }
        // The result holds triples: a node index, then two values passed on to readFeatures. A
        // null result becomes {0}, whose length / 3 is 0, so no node is visited and the layer ends
        // up with no features.
        int[] quadIndexQueryUseWrap = ShapeDatabase.quadIndexQueryUseWrap(shapefileWriter.fileLength, envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax(), true, true, true);
        if (quadIndexQueryUseWrap == null) {
            quadIndexQueryUseWrap = new int[] { 0 };
        }
        final Hashtable oidIndex = shapefileWriter.oidIndex;
        // oidIndex caches feature lists by node index. Empty lists still need loading, so their
        // two extra query values go to dirtyList for readFeatures to use.
        if (!oidIndex.isEmpty()) {
            for (int n = quadIndexQueryUseWrap.length / 3, i = 0; i < n; ++i) {
                final int abs = Math.abs(quadIndexQueryUseWrap[i * 3]);
                Vector<IFeature> vector2 = (Vector<IFeature>)oidIndex.get(abs);
                if (vector2 == null) {
                    vector2 = new Vector<IFeature>();
                    oidIndex.put(abs, vector2);
                }
                if (vector2.isEmpty()) {
                    this.emptyBuckets.addElement(vector2);
                    this.dirtyList.addElement(quadIndexQueryUseWrap[i * 3 + 1]);
                    this.dirtyList.addElement(quadIndexQueryUseWrap[i * 3 + 2]);
                    this.pendingQueue.insert(vector2);
                }
                else {
                    this.candidates.addElement(vector2);
                }
            }
            if (this.dirtyList.size() > 0) {
                ShapeDatabase.readFeatures(shapefileWriter.layerName, this.emptyBuckets, this.dirtyList, shapefileWriter.dbfPath != null, shapefileWriter.shxPath != null, shapefileWriter.prjPath != null);
            }
            // Freshly loaded lists are appended after the lists already cached.
            this.candidates.addAll(this.emptyBuckets);
        }
        else {
            for (int j = quadIndexQueryUseWrap.length / 3, k = 0; k < j; ++k) {
                final int abs2 = Math.abs(quadIndexQueryUseWrap[k * 3]);
                final Vector<IFeature> vector3 = new Vector<IFeature>();
                oidIndex.put(abs2, vector3);
                this.candidates.addElement(vector3);
                this.pendingQueue.insert(vector3);
            }
            ShapeDatabase.readFeatures(shapefileWriter.layerName, this.candidates, null, shapefileWriter.dbfPath != null, shapefileWriter.shxPath != null, shapefileWriter.prjPath != null);
        }
        for (int size = this.candidates.size(), l = 0; l < size; ++l) {
            final Vector<IFeature> vector4 = (Vector<IFeature>)this.candidates.elementAt(l);
            if (vector4 != null && vector4.size() != 0) {
                // a negative node index marks a node lying wholly inside the envelope
                if (quadIndexQueryUseWrap[l * 3] < 0) {
                    vector.addAll(vector4);
                }
                else {
                    for (int size2 = vector4.size(), n2 = 0; n2 < size2; ++n2) {
                        final IFeature element = vector4.elementAt(n2);
                        final IEnvelope extent = element.getExtent();
                        double xMin;
                        double xMax;
                        double yMin;
                        double yMax;
                        if (extent != null) {
                            xMin = extent.getXMin();
                            yMin = extent.getYMin();
                            xMax = extent.getXMax();
                            yMax = extent.getYMax();
                        }
                        else {
                            final IPoint point = (IPoint)element.getShape();
                            xMin = (xMax = point.getX());
                            yMin = point.getY();
                            yMax = yMin;
                        }
                        // The comparisons are strict, so a feature that only touches the
                        // envelope's edge is left out. A point counts as a box of zero size.
                        if (xMax > envelope.getXMin() && xMin < envelope.getXMax() && yMax > envelope.getYMin() && yMin < envelope.getYMax()) {
                            vector.addElement(element);
                        }
                    }
                }
            }
        }
        // These scratch vectors are fields, so they must be emptied before the next query reuses
        // them.
        this.candidates.clear();
        this.dirtyList.clear();
        this.emptyBuckets.clear();
        shapefileWriter.featureClass.setFeatures(vector);
        return shapefileWriter.featureClass;
    }
	
	private final byte[] intToBigEndianBytes(final int n) {
        for (int i = 0; i < 4; ++i) {
            // Writes the high byte first, so 0x01020304 becomes 01 02 03 04, in the same shared
            // buffer.
            this.byteBuffer[i] = (byte)(n >> 24 - (i << 3));
        }
        return this.byteBuffer;
    }
	
	private int countRows(final String tableName) {
        final int none = 0;
        if (tableName == null) {
            return 0;
        }
        Cursor cursor = null;
        int count;
        try {
            // The table name is trimmed and bracket-quoted. Any failure, such as a missing table,
            // counts as 0 rows.
            final String sql = "select count(*) as c from [" + tableName.trim() + "]";
            cursor = this.database.rawQuery(sql, null);
            count = cursor.moveToNext() ? cursor.getInt(0) : none;
        }
        catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        cursor.close();
        return count;
    }
	
	/**
	 * Both branches need map.idx and gather only the ShapefileWriter layers. autoLink chooses
	 * between linking and loading the map index.
	 */
	private void syncMapIndex() {
        if (this.autoLink) {
            if (!new File(this.dirPath + "map.idx").exists()) {
                return;
            }
            final Vector<ShapefileWriter> vector = new Vector<ShapefileWriter>();
            final Enumeration<ShapefileReaderBase> elements = this.layers.elements();
            while (elements.hasMoreElements()) {
                final ShapefileReaderBase shapefileReaderBase = elements.nextElement();
                if (shapefileReaderBase instanceof ShapefileWriter) {
                    vector.addElement((ShapefileWriter)shapefileReaderBase);
                }
            }
            ShapeDatabase.linkMapIndex(this.dirPath, vector);
        }
        else {
            if (!new File(this.dirPath + "map.idx").exists()) {
                return;
            }
            final Vector<ShapefileWriter> vector2 = new Vector<ShapefileWriter>();
            final Enumeration<ShapefileReaderBase> elements2 = this.layers.elements();
            while (elements2.hasMoreElements()) {
                final ShapefileReaderBase shapefileReaderBase2 = elements2.nextElement();
                if (shapefileReaderBase2 instanceof ShapefileWriter) {
                    vector2.addElement((ShapefileWriter)shapefileReaderBase2);
                }
            }
            ShapeDatabase.loadMapIndex(this.dirPath, vector2);
        }
    }
	
	private void loadLayers() {
        if (!new File(this.dirPath + "map.idx").exists()) {
            return;
        }
        // Fixed layers are loaded only when fixed_layer_params has rows.
        if (this.countRows("fixed_layer_params") > 0) {
            // license check before the fixed layers are loaded
            try {
                final TelephonyManager telephonyManager = (TelephonyManager)App.getInstance().getSystemService("phone");
                byte[] all = FileReader.readAll(App.getInstance().getLicensePath());
                if (all == null) {
                    String cxzvasf = DataProvider.cxzvasf(telephonyManager, App.getInstance().getPackageName());
                    if (cxzvasf.equalsIgnoreCase("-1")) {
                        final Message message = new Message();
                        message.what = 258;
                        final Bundle data = new Bundle();
                        data.putString("string", "\u8bf7\u5728AndroidManifest.xml\u6587\u4ef6\u4e2d\u589e\u52a0\u4e00\u884c\u58f0\u660e<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
                        message.setData(data);
                        message.arg1 = 1;
                        App.getInstance().getMessageHandler().sendMessage(message);
                        return;
                    }
                    String licensePath = App.getInstance().getLicensePath();
                    // 47 is '/', so this is the directory that holds the license file.
                    final String substring = licensePath.substring(0, licensePath.lastIndexOf(47));
                    all = FileReader.readAll(substring + "/" + cxzvasf + ".sn");
                    if (all == null) {
                        final String oyjhnd = DataProvider.oyjhnd(telephonyManager, App.getInstance().getPackageName());
                        final File[] listFiles = new File(substring).listFiles();
                        // The first .sn file whose path contains the oyjhnd value wins. If none
                        // matches, the original license path is read again.
                        for (int i = 0; i < listFiles.length; ++i) {
                            if (!listFiles[i].isDirectory() && listFiles[i].getAbsolutePath().indexOf(oyjhnd) != -1 && listFiles[i].getAbsolutePath().endsWith(".sn")) {
                                licensePath = listFiles[i].getAbsolutePath();
                                break;
                            }
                        }
                        all = FileReader.readAll(licensePath);
                    }
                }
                final int rewhnsgg = DataProvider.rewhnsgg(all, telephonyManager, App.getInstance().getPackageName(), 1);
                // A result of -1 sends message 258 and stops loading.
                if (rewhnsgg == -1) {
                    final Message message2 = new Message();
                    message2.what = 258;
                    final Bundle data2 = new Bundle();
                    data2.putString("string", "\u8bf7\u5728AndroidManifest.xml\u6587\u4ef6\u4e2d\u589e\u52a0\u4e00\u884c\u58f0\u660e<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
                    message2.setData(data2);
                    message2.arg1 = 1;
                    App.getInstance().getMessageHandler().sendMessage(message2);
                    return;
                }
                // Only a result of 1 lets loading continue. Any other result sends message 257
                // with the key, writes the key to a file on external storage and returns.
                if (rewhnsgg != 1) {
                    final String cxzvasf2 = DataProvider.cxzvasf(telephonyManager, App.getInstance().getPackageName());
                    final Message message3 = new Message();
                    message3.what = 257;
                    final Bundle data3 = new Bundle();
                    data3.putString("key", cxzvasf2);
                    message3.setData(data3);
                    message3.arg1 = 1;
                    App.getInstance().getMessageHandler().sendMessage(message3);
                    final FileWriter fileWriter = new FileWriter();
                    final String path = Environment.getExternalStorageDirectory().getPath();
                    fileWriter.open(path + "/" + cxzvasf2, true);
                    fileWriter.write(cxzvasf2);
                    final String aggewar = DataProvider.aggewar();
                    if (aggewar != null) {
                        fileWriter.write("_");
                        fileWriter.write(aggewar);
                    }
                    fileWriter.close();
                    return;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            final String s = "select table_name,geometry_type,name_field,xmin,ymin,xmax,ymax,idxOffset,idxLength,charset from fixed_layer_params";
            final Cursor rawQuery = this.database.rawQuery(s, (String[])null);
            if (rawQuery != null) {
                while (rawQuery.moveToNext()) {
                    final String string = rawQuery.getString(0);
                    final byte b = (byte)rawQuery.getShort(1);
                    final String string2 = rawQuery.getString(2);
                    final ShapefileWriter shapefileWriter = new ShapefileWriter(this);
                    // The columns are passed in the order xmin, xmax, ymin, ymax.
                    shapefileWriter.extent = new Envelope(rawQuery.getFloat(3), rawQuery.getFloat(5), rawQuery.getFloat(4), rawQuery.getFloat(6));
                    // name_field holds one name or "a,b". The part after the first comma becomes
                    // dbfPath, and any further parts are ignored.
                    if (string2 == null) {
                        shapefileWriter.shpPath = string2;
                    }
                    else if (string2.indexOf(",") == -1) {
                        shapefileWriter.shpPath = string2;
                    }
                    else {
                        final String[] split = string2.split(",");
                        shapefileWriter.shpPath = split[0];
                        shapefileWriter.dbfPath = split[1];
                    }
                    shapefileWriter.shapeType = b;
                    // idxOffset is stored as numRecords and idxLength as numFields.
                    shapefileWriter.numRecords = rawQuery.getInt(7);
                    shapefileWriter.numFields = rawQuery.getInt(8);
                    shapefileWriter.charset = rawQuery.getString(9);
                    shapefileWriter.filePath = string;
                    this.layers.put(string, shapefileWriter);
                }
                rawQuery.close();
                // The map index is synced only after every fixed layer has been registered.
                this.syncMapIndex();
            }
            String s2 = null;
            final Cursor rawQuery2 = this.database.rawQuery("select table_name,column_name from fixed_layer_table_layout", (String[])null);
            if (rawQuery2 != null) {
                // rows are grouped by table; collect the columns of each table in turn
                final Vector<String> vector = new Vector<String>();
                while (rawQuery2.moveToNext()) {
                    final String trim = rawQuery2.getString(0);
                    // Table names are compared case-insensitively, so a change of name starts a
                    // new group.
                    if (s2 == null || !s2.equalsIgnoreCase(trim)) {
                        if (s2 != null) {
                            final String[] array = new String[vector.size()];
                            vector.copyInto(array);
                            final ShapefileReaderBase shapefileReaderBase = (ShapefileReaderBase)this.layers.get(s2);
                            shapefileReaderBase.featureClass = new FeatureClass(array, shapefileReaderBase.shapeType);
                            vector.clear();
                            shapefileReaderBase.fieldNames = new String[array.length];
                            for (int j = 0; j < array.length; ++j) {
                                // Field names are bracket-quoted for use in SQL.
                                shapefileReaderBase.fieldNames[j] = "[" + array[j] + "]";
                            }
                        }
                        s2 = rawQuery2.getString(0);
                    }
                    vector.addElement(rawQuery2.getString(1));
                }
                // The last group has no following row to trigger it, so it is flushed here.
                if (s2 != null) {
                    final String[] array = new String[vector.size()];
                    vector.copyInto(array);
                    final ShapefileReaderBase shapefileReaderBase2 = (ShapefileReaderBase)this.layers.get(s2);
                    shapefileReaderBase2.featureClass = new FeatureClass(array, shapefileReaderBase2.shapeType);
                    vector.clear();
                    shapefileReaderBase2.fieldNames = new String[array.length];
                    for (int k = 0; k < array.length; ++k) {
                        shapefileReaderBase2.fieldNames[k] = "[" + array[k] + "]";
                    }
                }
                rawQuery2.close();
            }
        }
    }
	
	private void loadIndexNodes(final String s) {
        final Hashtable<Integer, QuadTreeNode> hashtable = new Hashtable<Integer, QuadTreeNode>();
        final String format = String.format("[idx_%s_node]", s);
        int i = 0;
        // nodes are read in pages of 1000 rows until a page comes back empty
        while (i < 10000) {
            final int n3 = i * 1000;
            ++i;
            final Cursor queryRowRange = this.queryRowRange(this.database, format, n3, i * 1000);
            boolean b = false;
            while (queryRowRange.moveToNext()) {
                final int n = queryRowRange.getInt(0);
                final float[] array = { queryRowRange.getFloat(1), queryRowRange.getFloat(2), queryRowRange.getFloat(3), queryRowRange.getFloat(4) };
                final byte[] blob = queryRowRange.getBlob(5);
                // Index 0 is the root, which has no parent to link to.
                if (n != 0) {
                    QuadTreeNode node = hashtable.get(n);
                    if (node != null) {
                        node.setBounds(array);
                        node.loadValues(blob);
                    }
                    else {
                        // the level of a node follows from its index in the quad tree
                        node = new QuadTreeNode(n, array, blob, (byte)(int)Math.floor(Math.log(n * 3 + 1) / Math.log(4.0)));
                        hashtable.put(n, node);
                    }
                    final int parentIndex = node.getParentIndex();
                    QuadTreeNode parent = hashtable.get(parentIndex);
                    if (parent == null) {
                        // A parent not read yet gets a placeholder without bounds or values. When
                        // its own row arrives later, the branch that finds the node already in the
                        // table fills these in through setBounds and loadValues.
                        parent = parentIndex != 0 ? new QuadTreeNode(parentIndex, null, null, (byte)(node.getLevel() - 1)) : new FeatureQuadTree(null, null);
                        hashtable.put(parentIndex, parent);
                    }
                    // A child's slot is its offset from the parent's south-west index: 0
                    // south-west, 1 north-west, 2 north-east, 3 south-east. Any other offset
                    // leaves the node unattached.
                    switch (n - parent.getSouthWestIndex()) {
                        case 0: {
                            parent.southWest = node;
                            break;
                        }
                        case 1: {
                            parent.northWest = node;
                            break;
                        }
                        case 2: {
                            parent.northEast = node;
                            break;
                        }
                        case 3: {
                            parent.southEast = node;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                else {
                    final QuadTreeNode root = hashtable.get(n);
                    if (root != null) {
                        root.setBounds(array);
                        root.loadValues(blob);
                    }
                    else {
                        hashtable.put(n, new FeatureQuadTree(array, blob));
                    }
                }
                b = true;
            }
            queryRowRange.close();
            if (!b) {
                break;
            }
        }
        ((ShapefileReaderBase)this.layers.get(s)).spatialIndex = (FeatureQuadTree)hashtable.get(0);
        hashtable.clear();
    }
}

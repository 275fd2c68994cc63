/*
 * Serves one shared store, built by getInstance, through which the map code reads and edits vector
 * layers kept in map.dat in the data directory. Two kinds of layer sit side by side in the layers
 * map. Editable ones come from layer_params and have their quad tree read from their node tables.
 * Fixed ones come from fixed_layer_params and map.idx, have their features fetched through
 * ShapeDatabase and keep them in oidIndex buckets. Most feature writes take App's semaphore and
 * change the in-memory tree and the node rows together. Outside a beginTransaction batch they then
 * re-encrypt the file when a password is set, relinking first when autoLink is on. Geometry
 * travels as little-endian shapefile records built by encodeGeometry and read by readGeometry, and
 * edits can be logged to EditHistory for undo, redo and diff files.
 */
package cn.braverex.gridgis.shapefile;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.braverex.cosmetic.CosmeticLayer;
import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.FeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Queue;
import java.io.File;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;
import android.content.ContentValues;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IMultiLineString;
import cn.braverex.gridgis.geometry.IMultiPoint;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.ISpatialRelation;
import cn.braverex.gridgis.geometry.IWrappedGeometry;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 图层数据库操作类. Keeps shape layers in SQLite. Each layer gets a table of text attribute
 * columns plus a box and a shape blob, and an idx_<table>_node table for its quad tree. It also
 * gets rows in layer_table_layout and layer_params, and an in-memory reader kept in layers under
 * the table name. Loaded layers keep their quadtree buckets; envelope queries are answered from
 * them, and cached geometries are evicted when memory runs high. The scratch vectors below are
 * shared between calls and must be empty on entry. saveLayer copies one layer from its own
 * <layer>.dat SQLite file back into the main database.
 */
final class ShapeLayerStore
{
	/**
	 * Created lazily by getInstance and set back to null by close, so a getInstance call after
	 * close builds a fresh store and reopens map.dat.
	 */
	static ShapeLayerStore instance;    /**单例**/
	/**
	 * Opened with openOrCreateDatabase on dirPath + "map.dat" in getInstance and closed by close;
	 * getDatabase hands it out only while no password is set.
	 */
	SQLiteDatabase database;   /**Sqlite数据库**/
	// table_name -> layer cache object
	Hashtable layers;         /**用于存储每个图层**/
	private String activeLayerName;
	/**
	 * Queue of capacity 10000, made in getInstance, holding every feature list that a query has
	 * scheduled for loading. releaseMemory empties half of them and close empties all, which is
	 * how cached geometries are dropped.
	 */
	private Queue pendingQueue;
	private int featureCount;
	/**
	 * Directory of the data provider's dic path, kept with its trailing separator, so file names
	 * such as map.dat, map.idx, shp.ix2, shp.idx and <layer>.dat are appended straight to it.
	 */
	private String dirPath;
	/**
	 * Full path of map.dat, passed to ShapeDatabase.init and to every ShapeDatabase.en call that
	 * encrypts the file after an edit.
	 */
	private String dbPath;
	private Vector entries = new Vector();
	/**
	 * When true, node features are read from the shapefile paths by ShapeDatabase.loadNodes. When
	 * false, they are fetched from the database by rowid. It also means relink before encrypting
	 * the database.
	 */
	boolean autoLink = true;
	/**
	 * Orders QuadTreeNodeLite nodes in sortFeatures before they are handed to
	 * ShapeDatabase.loadFixedNodeList in one batch.
	 */
	private Comparator comparator = new NodeComparator(this);
	/**
	 * Read by releaseMemory to measure heap use as totalMemory minus freeMemory.
	 */
	private Runtime runtime = Runtime.getRuntime();
	// memory limit in megabytes before cached geometries are released
	private int maxMemory = 52;
	/**
	 * Per-node feature lists gathered by getFeatureClassInEnvelope and queryFeatureClass; both
	 * methods clear it before returning so the next query starts from an empty list.
	 */
	private Vector candidates = new Vector();
	/**
	 * Two ints per empty bucket, copied from the node query result, which loadFixedNodesWithFlags
	 * uses to load that bucket; it grows in step with emptyBuckets.
	 */
	private Vector dirtyList = new Vector();
	/**
	 * Buckets that had no features when a fixed-layer query reached them; they are filled in place
	 * by one loadFixedNodesWithFlags call.
	 */
	private Vector emptyBuckets = new Vector();
	/**
	 * The part of the previous envelope handed to quadIndexQueryUseWrap2 and
	 * partitionNodesInEnvelope as xmin, ymin, xmax, ymax, with -Float.MAX_VALUE or Float.MAX_VALUE
	 * standing for an open side.
	 */
	private double[] bounds = new double[4];
	private IEnvelope extent = null;
	private boolean closed = false;
	/**
	 * Maps each rowid still to be loaded to the node that will receive its feature, so rows
	 * returned by the batched rowid-in queries of queryByEnvelope and queryIncremental land in the
	 * right node.
	 */
	private Hashtable objectCache = new Hashtable(40000);
	/**
	 * Reused to build the bracketed table name and the "rowid in (?,?,...)" clause without
	 * allocating a new builder per query.
	 */
	private StringBuffer buffer = new StringBuffer(1000);
	/**
	 * Query envelope as xmin, ymin, xmax, ymax, the array form collectNodesInEnvelope and
	 * partitionNodesInEnvelope take.
	 */
	private double[] coords = new double[4];
	/**
	 * Backing array returned by doubleToBytes; each call overwrites it, so a caller must write the
	 * bytes out before the next call.
	 */
	private byte[] doubleBuffer = new byte[8];
	/**
	 * Backing array shared by intToLittleEndianBytes and intToBigEndianBytes; one call overwrites
	 * what the previous one returned.
	 */
	private byte[] byteBuffer = new byte[4];
	/**
	 * Backing array returned by shortToBytes, overwritten on each call.
	 */
	private byte[] shortBuffer = new byte[2];
	private boolean modified = false;
	/**
	 * Set when getInstance fills a new store and cleared by close.
	 */
	private boolean initialized = false;
	private boolean locked = false;
	/**
	 * writeNode and saveIndexNodes build the idx_<table>_node name from this field, so every
	 * caller sets it to the layer being edited before touching nodes.
	 */
	private String tableName;  /**当前表的名称**/
	/**
	 * True between beginTransaction and commitTransaction; while set, the edit methods skip their
	 * own relink and encrypt step and commitTransaction encrypts once at the end.
	 */
	private boolean inTransaction = false;
	private boolean historyEnabled = false;   /**为真时记录编辑历史**/
    /**
     * Entries are recorded with a kind code: 0 for an insert, 1 for a delete, and 2, 3 or 4 for
     * replacements.
     */
    private EditHistory changeLog = new EditHistory(this);  /**编辑历史记录**/
	private ShapeStoreWorker worker = new ShapeStoreWorker(this);
    private int nodeCapacity = 52;
	boolean enabled = true;
	// reused result of queryFeatures
	private Vector pendingItems = new Vector();

	/**
	 * Private so that the only way to get a store is getInstance, which also fills it.
	 */
	private ShapeLayerStore()
	{
	}

	/**
	 * The low byte goes to offset first. 0x01020304 is stored as 04 03 02 01.
	 */
	private static void writeIntLittleEndian(int value, byte[] buf, int offset)
	{
		// i = 3 gives shift 0 at offset and i = 0 gives shift 24 at offset + 3, so the caller must
		// leave four free bytes from offset.
		for (int i = 3; i >= 0; i--)
			buf[offset+(3-i)] = (byte) (value >> (24 - (i * 8)));
	}

	/**
	 * Writes the raw IEEE 754 bits with the low byte first, so 1.0 (bits 0x3FF0000000000000)
	 * becomes 00 00 00 00 00 00 F0 3F. The shared doubleBuffer is returned, not a copy.
	 */
	private final byte[] doubleToBytes(double i)
	{
		Long l = Double.doubleToLongBits(i);
		for (int index = 0; index < 8; index++)
		{
			// byteValue keeps the low eight bits; the shift then brings the next byte down, so
			// eight rounds cover the whole 64-bit pattern.
			doubleBuffer[index] = l.byteValue();
			l >>= 8;
		}
		return doubleBuffer;
	}

	/**
	 * i = 1 stores the low byte at index 0 and i = 0 the high byte at index 1, so 0x0102 becomes
	 * 02 01; exportShapefile uses it for the dbf header length.
	 */
	private final byte[] shortToBytes(short s)
	{
		for (int i = 1; i >= 0; i--)
			shortBuffer[1 - i] = (byte) (s >>> (8 - (i * 8)));
		return shortBuffer;
	}

	/**
	 * Same low-byte-first layout as shortToBytes, but in a new two-byte array that the caller can
	 * keep; createLayer and updateDbfHeader put it at the start of the stored dbf header.
	 */
	private static byte[] encodeShort(short s, boolean littleEnd)
	{
		byte[] buf = new byte[2];
		for (int i = 1; i >= 0; i--)
			buf[1 - i] = (byte) (s >>> (8 - (i * 8)));

		return buf;
	}

	/**
	 * The first call builds and fills the store. It checks the licence, registers the layers
	 * listed in layer_params and their field lists, and reads their quad trees. It then adds the
	 * fixed layers through loadLayers and initialises CosmeticLayer. Later calls return the same
	 * object until close clears it.
	 */
	static ShapeLayerStore getInstance()
	{
		if (instance == null)
		{
			instance = new ShapeLayerStore();
			// A new instance starts with initialized false, so this set-up runs once for each
			// store created.
			if (!instance.initialized)
			{
				instance.pendingQueue = new Queue(10000);
				instance.featureCount = 0;
				instance.initialized = true;
				// Threshold in megabytes for releaseMemory: 80 percent of the per-app memory
				// class, so a class of 64 gives 51.
				instance.maxMemory = (int) (0.8 * ((ActivityManager) App.getInstance()
                        .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

				instance.layers = new Hashtable();
				String path = DataProvider.getDataProvider().getDicPath();
				// Keeps everything up to and including the last separator, so a dic path of /a/b/x
				// gives /a/b/ as the directory for map.dat and the index files.
				instance.dirPath = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
				String p = instance.dirPath + "map.dat";
				instance.database = SQLiteDatabase.openOrCreateDatabase(p, null);
				instance.dbPath = p;
				// countRows gives 0 when layer_params is missing or empty, and then the licence
				// check and the loading of editable layers are skipped, leaving only loadLayers
				// below.
				if (instance.countRows("layer_params") > 0)
				{
                    // the stored layers are only loaded with a valid licence
                    try
                    {
							// The licence bytes come from App's licence path. When that file is
							// unreadable, they come from a .sn file named by DataProvider.cxzvasf
							// in the same directory, and failing that from the first .sn file
							// whose path contains DataProvider.oyjhnd's result.
							TelephonyManager tele = (TelephonyManager) App.getInstance().
							getSystemService(Context.TELEPHONY_SERVICE);
							byte[] c = FileReader.readAll(App.getInstance().getLicensePath());
							if (c == null)
							{
								path = DataProvider.cxzvasf(tele, App.getInstance().getPackageName());
								// A result of "-1" posts message 258 with a text string to App's
								// handler and returns before any layer is registered.
								if (path.equalsIgnoreCase("-1"))
								{
									Message msg = new Message();
									msg.what = 258;
									Bundle data = new Bundle();
									data.putString("string", "请在AndroidManifest.xml文件中增加一行声明<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
									msg.setData(data);
									msg.arg1 = 1;
									App.getInstance().getMessageHandler().sendMessage(msg);
									return instance;
								}
								String p2 = App.getInstance().getLicensePath();
								String licenseDir = p2.substring(0, p2.lastIndexOf('/'));
								c = FileReader.readAll(licenseDir + "/" + path + ".sn");
								if (c == null)
								{
									path = DataProvider.oyjhnd(tele, App.getInstance().getPackageName());
									File[] files = new File(licenseDir).listFiles();
									for (int i = 0; i < files.length; i++)
									{
										if (!files[i].isDirectory() && files[i].getAbsolutePath().indexOf(path) != -1
												&& files[i].getAbsolutePath().endsWith(".sn"))
										{
											p2 = files[i].getAbsolutePath();
											break;
										}
									}
									c = FileReader.readAll(p2);
								}
							}
							// Only a result of 1 lets loading go on. -1 posts message 258 as
							// above, and any other value posts message 257 carrying the cxzvasf
							// value, writes that value to a file, and returns.
							int st = DataProvider.rewhnsgg(c, tele, App.getInstance().getPackageName(), 1);
							if (st == -1)
							{
								Message msg = new Message();
								msg.what = 258;
								Bundle data = new Bundle();
								data.putString("string", "请在AndroidManifest.xml文件中增加一行声明<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
								msg.setData(data);
								msg.arg1 = 1;
								App.getInstance().getMessageHandler().sendMessage(msg);
								return instance;
							}
							else if (st != 1)
							{
								path = DataProvider.cxzvasf(tele, App.getInstance().getPackageName());
								Message msg = new Message();
								msg.what = 257;
								Bundle data = new Bundle();
								data.putString("key", path);
								msg.setData(data);
								msg.arg1 = 1;
								App.getInstance().getMessageHandler().sendMessage(msg);
								
								// The file is named after the cxzvasf value in the external
								// storage root and holds that value, followed by "_" and
								// DataProvider.aggewar's result when that is not null.
								FileWriter f = new FileWriter();
								String dir = Environment.getExternalStorageDirectory().getPath();
								f.open(dir + "/" + path, true);
								f.write(path);
								path = DataProvider.aggewar();
								if (path != null)
								{
									f.write("_");
									f.write(path);
								}
								f.close();
								
								return instance;
							}
                    }
                    catch (Exception e)
                    {
                        return instance;
                    }
                   
					// Columns read by position: 0 table name, 1 geometry type, 2 name_field, 3 to
					// 6 xmin, ymin, xmax, ymax, and 8 charset when the table has it.
					Cursor cursor = (Cursor) ShapeDatabase.getLayerParams(instance.database);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							String layerName = cursor.getString(0);
							byte geometryType = (byte) cursor.getShort(1);
							String fields = cursor.getString(2);
							ShapefileReaderBase reader = new ShapefileReaderBase(instance);
							// The Envelope constructor takes xmin, xmax, ymin, ymax, hence columns
							// 3, 5, 4, 6; createLayer passes its extent in the same order.
							Envelope extent = new Envelope(cursor.getFloat(3), cursor.getFloat(5),
									cursor.getFloat(4), cursor.getFloat(6));
							reader.extent = extent;
							// name_field holds one field name or two separated by a comma:
							// "NAME,CODE" sets shpPath to NAME and dbfPath to CODE, while "NAME"
							// sets only shpPath.
							if (fields != null)
							{
								if (fields.indexOf(",") != -1)
								{
									String[] str = fields.split(",");
									reader.shpPath = str[0];
									reader.dbfPath = str[1];
								}
								else
									reader.shpPath = fields;
							}
							else
								reader.shpPath = fields;
							reader.shapeType = geometryType;
							// The layer_params created below has eight columns, indices 0 to 7, so
							// charset stays null unless the stored table carries a ninth.
							if (cursor.getColumnCount() > 8)
							{
								String charsetName = cursor.getString(8);
								reader.charset = charsetName;
							}
							// filePath keeps the table name; saveLayer and dropLayer use it as the
							// table to copy or drop.
							reader.filePath = layerName;
							instance.layers.put(layerName, reader);
						}
						cursor.close();
					}
					else
					{
						// When no cursor comes back, the table is created with the same eight
						// columns that createLayer uses.
						instance.database.execSQL(
								"CREATE TABLE IF NOT EXISTS layer_params (table_name nvchar," +
								"geometry_type TINYINT,name_field nvchar,[xmin] FLOAT, [ymin] FLOAT, " +
								"[xmax] FLOAT, [ymax] FLOAT, dbf_header BLOB, PRIMARY KEY (table_name));");
					}
					// With autoLink set, ShapeDatabase is initialised on map.dat so that loadNodes
					// can fetch node features later.
					if (instance.autoLink)
                    {
                        ShapeDatabase.init(p);
                    }
					// The loop assumes the rows of one table arrive one after another. Whenever
					// the name changes, the columns gathered so far become the previous table's
					// FeatureClass and field list.
					cursor = (Cursor) ShapeDatabase.getLayerFields(instance.database);
					if (cursor != null)
					{
						Vector fieldVector = new Vector();
						String tableName = null;
						while (cursor.moveToNext())
						{
							String tName = cursor.getString(0);
							if (tableName == null || !tableName.equalsIgnoreCase(tName))
							{
								if (tableName != null)
								{
									String[] value = new String[fieldVector.size()];
									fieldVector.copyInto(value);
									ShapefileReaderBase pool = (ShapefileReaderBase) instance.layers.get(tableName);
									pool.featureClass = new FeatureClass(value, pool.shapeType);
									fieldVector.clear();									
									pool.fieldNames = new String[value.length];
									// Field names are kept wrapped in brackets for
									// loadFeatureValues, which passes them as query columns; NAME
									// becomes [NAME].
									for (int i = 0; i < value.length; i++)
										pool.fieldNames[i] = "[" + value[i] + "]";
								}
								tableName = cursor.getString(0);
							}
							fieldVector.addElement(cursor.getString(1));
						}
						// The last table's group has no following name change, so it is flushed
						// here after the loop.
						if (tableName != null)
						{
							String[] value = new String[fieldVector.size()];
							fieldVector.copyInto(value);
							ShapefileReaderBase pool = (ShapefileReaderBase) instance.layers.get(tableName);
							pool.featureClass = new FeatureClass(value, pool.shapeType);
							fieldVector.clear();
							pool.fieldNames = new String[value.length];
							for (int i = 0; i < value.length; i++)
								pool.fieldNames[i] = "[" + value[i] + "]";
						}
						cursor.close();
					}
					else
					{
						instance.database.execSQL(
							"CREATE TABLE IF NOT EXISTS layer_table_layout (table_name nvchar"
								+ ",column_name nvchar,data_type " + "char"
								+ ",length INTEGER,decimals INTEGER,PRIMARY"
								+ " KEY (table_name, column_name));");
					}
					// Runs before loadLayers, so only the editable layers registered above have
					// their idx_<table>_node tables read; fixed layers are added afterwards.
					instance.loadIndexTree();
                }
                // Fixed layers load even when layer_params is empty; failures here are printed and
                // the store is still returned.
                try
                {
                    instance.loadLayers();
                    CosmeticLayer.init();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
			}
		}
		return instance;
	}

	/**
	 * Checks that numParts 4-byte part indices and then numPoints 16-byte points fit in the bytes
	 * left after offset. Dividing instead of multiplying keeps huge counts from overflowing. For
	 * example, 56 bytes left with 2 parts leaves 48 bytes, room for at most 3 points.
	 */
	private static boolean validCounts(byte[] b, int offset, int numParts, int numPoints)
	{
		if (numParts < 0 || numPoints < 0)
			return false;
		int remaining = b.length - offset;
		if (numParts > remaining / 4)
			return false;
		return numPoints <= (remaining - numParts * 4) / 16;
	}

	/**
	 * Every part start must be non-negative and no greater than the next entry, whose last value
	 * is numPoints; {0, 5, 3} fails. A lone sentinel (no parts) passes.
	 */
	private static boolean validPartIndex(int[] pointIndex)
	{
		for (int i = 0; i < pointIndex.length - 1; i++)
		{
			if (pointIndex[i] < 0 || pointIndex[i] > pointIndex[i + 1])
				return false;
		}
		return true;
	}

	/**
	 * Selects the half-open rowid range (startOid, endOid], so 0 and 1000 return rowids 1 to 1000.
	 */
	private static Cursor queryRowRange(SQLiteDatabase database, String tableName, int startOid, int endOid)
	{
		return database.query(tableName, null, String.format("rowid>%d and rowid<=%d", startOid, endOid),
				null, null, null, null);
	}

	// shape types: 1 point, 3 polyline, 5 polygon, 8 multipoint; anything else gives null
	static IGeometry readGeometry(byte[] b, int offset)
	{
		// Reads a record as a little-endian 4-byte type code followed by the shape. A point is x
		// and y, and the other types start with a 32-byte box and their counts. A null result
		// marks an unknown type or counts that do not fit the array. A one-part polyline comes
		// back as its LineString and a one-point multipoint as a Point.
		IGeometry geom = null;
		int shapeType = Converter.bytesToIntLittleEndian(b, offset);
		offset += 4;
		switch (shapeType)
		{
		case 1:
			Point p = new Point();
			p.setX(Converter.bytesToDoubleLittleEndian(b, offset));
			p.setY(Converter.bytesToDoubleLittleEndian(b, offset + 8));
			geom = p;
			break;
		case 8:
			double xmin = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			double ymin = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			double xmax = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			double ymax = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			IEnvelope extent = new Envelope();
			extent.setXMin(xmin);
			extent.setYMin(ymin);
			extent.setXMax(xmax);
			extent.setYMax(ymax);
			int numPoints = Converter.bytesToIntLittleEndian(b, offset);
			offset += 4;
			// Each point takes 16 bytes, so 40 bytes after the count allow at most 2 points.
			if (numPoints > (b.length - offset) / 16)
				return null;
			// A single point is returned as a plain Point rather than a one-member MultiPoint.
			if (numPoints > 1)
			{
				MultiPoint multi = new MultiPoint(numPoints, extent);
				for (int i = 0; i < numPoints; i++)
				{
					p = new Point();
					p.setX(Converter.bytesToDoubleLittleEndian(b, offset));
					offset += 8;
					p.setY(Converter.bytesToDoubleLittleEndian(b, offset));
					offset += 8;
					multi.setGeometry(i, p);
				}
				geom = multi;
			}
			else
			{
				p = new Point();
				p.setX(Converter.bytesToDoubleLittleEndian(b, offset));
				offset += 8;
				p.setY(Converter.bytesToDoubleLittleEndian(b, offset));
				geom = p;
			}
			break;
		case 3:
			xmin = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			ymin = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			xmax = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			ymax = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			extent = new Envelope();
			extent.setXMin(xmin);
			extent.setYMin(ymin);
			extent.setXMax(xmax);
			extent.setYMax(ymax);
			int numParts = Converter.bytesToIntLittleEndian(b, offset);
			offset += 4;
			numPoints = Converter.bytesToIntLittleEndian(b, offset);
			offset += 4;
			if (!validCounts(b, offset, numParts, numPoints))
				return null;
			// The extra slot gets numPoints so that part i always spans pointIndex[i] up to
			// pointIndex[i + 1]; starts {0, 4} with 10 points give parts of 4 and 6 points.
			int[] pointIndex = new int[numParts + 1];
			for (int i = 0; i < numParts; i++)
			{
				pointIndex[i] = Converter.bytesToIntLittleEndian(b, offset);
				offset += 4;
			}
			pointIndex[numParts] = numPoints;
			if (!validPartIndex(pointIndex))
				return null;
			MultiLineString multi = new MultiLineString(numParts, extent);
			for (int i = 0; i < numParts; i++)
			{
				// Coordinates are read one after another from the current offset; the part
				// boundaries only decide how many points go into each LineString.
				LineString line = new LineString(pointIndex[i + 1]
						- pointIndex[i], extent);
				for (int j = pointIndex[i], k = 0; j < pointIndex[i + 1]; j++, k++)
				{
					p = new Point();
					p.setX(Converter.bytesToDoubleLittleEndian(b, offset));
					offset += 8;
					p.setY(Converter.bytesToDoubleLittleEndian(b, offset));
					offset += 8;
					line.setPoint(k, p);
				}
				multi.setGeometry(i, line);
			}
			if (multi.getNumGeometries() == 1)
				geom = multi.getGeometry(0);
			else
				geom = multi;
			break;
		case 5:
			xmin = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			ymin = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			xmax = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			ymax = Converter.bytesToDoubleLittleEndian(b, offset);
			offset += 8;
			extent = new Envelope();
			extent.setXMin(xmin);
			extent.setYMin(ymin);
			extent.setXMax(xmax);
			extent.setYMax(ymax);
			numParts = Converter.bytesToIntLittleEndian(b, offset);
			offset += 4;
			numPoints = Converter.bytesToIntLittleEndian(b, offset);
			offset += 4;
			// A polygon needs at least one ring as its shell, so zero parts give null.
			if (numParts < 1 || !validCounts(b, offset, numParts, numPoints))
				return null;
			pointIndex = new int[numParts + 1];
			for (int i = 0; i < numParts; i++)
			{
				pointIndex[i] = Converter.bytesToIntLittleEndian(b, offset);
				offset += 4;
			}
			pointIndex[numParts] = numPoints;
			if (!validPartIndex(pointIndex))
				return null;
			LinearRing rings[] = new LinearRing[numParts];
			for (int i = 0; i < numParts; i++)
			{
				LinearRing ring = new LinearRing(pointIndex[i + 1]
						- pointIndex[i], extent);
				for (int j = pointIndex[i], k = 0; j < pointIndex[i + 1]; j++, k++)
				{
					p = new Point();
					p.setX(Converter.bytesToDoubleLittleEndian(b, offset));
					offset += 8;
					p.setY(Converter.bytesToDoubleLittleEndian(b, offset));
					offset += 8;
					ring.setPoint(k, p);
				}
				rings[i] = ring;
			}
			// Ring 0 opens the first polygon. A later clockwise ring (isCCW false) opens a new
			// polygon, and a counter-clockwise one becomes a hole of the current polygon. For
			// example, rings CW, CCW, CW give partCount 2 and hole counts {1, 0}, meaning a
			// polygon with one hole and a plain polygon.
			boolean[] isCCW = new boolean[numParts];
			int[] numInteriorRing = new int[numParts];
			int partCount = 1;
			if (numParts > 1)
			{
				for (int i = 1; i < rings.length; i++)
				{
					isCCW[i] = rings[i].isCCW();
					if (!isCCW[i])
						partCount++;
					else if (partCount > 0)
					{
						numInteriorRing[partCount - 1]++;
					}
				}
			}
			// With one polygon every later ring is a hole of ring 0.
			if (partCount == 1)
			{
				if (numParts > 1)
				{
					Polygon polygon = new Polygon(rings[0], numParts - 1);
					for (int i = 1; i < rings.length; i++)
						polygon.setInteriorRing(i - 1, rings[i]);
					geom = polygon;
				}
				else
				{
					geom = new Polygon(rings[0]);
				}
			}
			else
			{
				// Polygons are built in ring order: i counts finished polygons and j the holes
				// placed in the current one, reset each time a new shell starts.
				MultiPolygon multiPolygon = new MultiPolygon(partCount, extent);
				Polygon polygon = new Polygon(rings[0], numInteriorRing[0]);
				int i = 0, j = 0;
				for (int k = 1; k < rings.length; k++)
				{
					if (isCCW[k])
					{
						polygon.setInteriorRing(j, rings[k]);
						j++;
					}
					else
					{
						multiPolygon.setGeometry(i, polygon);
						i++;
						polygon = new Polygon(rings[k], numInteriorRing[i]);
						j = 0;
					}
				}
				multiPolygon.setGeometry(i, polygon);
				geom = multiPolygon;
			}
			break;
		default:
			return null;
		}

		return geom;
	}

	
	/**
	 * Adds one feature to an editable layer. It checks the layer, the length of values and the
	 * geometry type against the layer's shape type. Under App's semaphore it puts the feature into
	 * the spatial index and writes the row with its attributes, box and encoded shape. It returns
	 * the new feature, or null when a check fails or the index rejects it.
	 */
	private IFeature insertFeature(final String tableName, final IGeometry geometry, final String[] values) {
        final ShapefileReaderBase shapefileReaderBase = (ShapefileReaderBase)layers.get(tableName);
        if (shapefileReaderBase == null || geometry == null) {
            return null;
        }
        // values, when given, must hold one entry per field of the layer, in field order.
        if (values != null && values.length != shapefileReaderBase.featureClass.getFields().length) {
            return null;
        }
        // the geometry must match the shape type of the layer
        final byte geometryType = geometry.getGeometryType();
        // Point types 1 and 8 need layer type 1, line types 3 and 12 need type 3, and polygon
        // types 5 and 10 need type 5; other codes pass unchecked.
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
        // Held until the row is written; each return after this point releases it.
        try {
            App.getInstance().semp.acquire();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.tableName = tableName;
        // An empty table gives NULL, which getInt reads as 0, so the first feature gets oid 1.
        // Without AUTOINCREMENT SQLite normally gives the insert below max(rowid) + 1, so n
        // matches the new row's rowid while the semaphore keeps other writers out.
        final Cursor rawQuery = this.database.rawQuery(String.format("select max(rowid) as maxid from [%s]", tableName), null);
        rawQuery.moveToNext();
        final int n = rawQuery.getInt(0) + 1;
        rawQuery.close();
        // shpPath and dbfPath hold field names; findField gives their positions (negative when
        // absent), and those values become the feature's two names.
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
        // The spatial index is updated before the table, so a feature it rejects leaves the
        // database unchanged.
        if (!shapefileReaderBase.spatialIndex.insertFeature(shapefileReaderBase.spatialIndex, feature)) {
            App.getInstance().semp.release();
            return null;
        }
        final ContentValues contentValues = new ContentValues();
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
        if (envelope != null) {
            xMin = envelope.getXMin();
            yMin = envelope.getYMin();
            xMax = envelope.getXMax();
            yMax = envelope.getYMax();
        }
        else {
            // A geometry without an envelope is taken as a point, and its box collapses to that
            // point.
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
        // Outside a batch each edit is encrypted at once; inside one, commitTransaction encrypts
        // once at the end.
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

	
	/**
	 * Writes low byte first into the shared byteBuffer, so 1000 becomes E8 03 00 00; shapefile and
	 * dbf fields stored little-endian use it.
	 */
	private final byte[] intToLittleEndianBytes(final int n) {
        for (int i = 3; i >= 0; --i) {
            this.byteBuffer[3 - i] = (byte)(n >> 24 - (i << 3));
        }
        return this.byteBuffer;
    }

	
	/**
	 * Answers an envelope query for a fixed layer from ShapeDatabase's node query. Every node gets
	 * a cached feature bucket in oidIndex, empty buckets are filled in one loadFixedNodesWithFlags
	 * call, and the features are then filtered against the envelope. The result is put into the
	 * layer's own FeatureClass, which is returned.
	 */
	private IFeatureClass getFeatureClassInEnvelope(final String s, final IEnvelope envelope) {
        if (this.layers == null) {
            return null;
        }
        final ShapefileWriter shapefileWriter = (ShapefileWriter)this.layers.get(s);
        // a single layer lying completely inside the envelope is returned as a whole
        if (this.layers.size() == 1 && shapefileWriter.extent.getXMin() >= envelope.getXMin() && shapefileWriter.extent.getYMin() >= envelope.getYMin() && shapefileWriter.extent.getXMax() <= envelope.getXMax() && shapefileWriter.extent.getYMax() <= envelope.getYMax()) {
            // The modified flag makes a second call with the same full-coverage condition return
            // the previous result without querying; any other call clears the flag.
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
        // The result holds triples: a node index, then two values passed on to
        // loadFixedNodesWithFlags. A null result becomes {0}, whose length / 3 is 0, so no node is
        // visited and the layer ends up with no features.
        int[] quadIndexQueryUseWrap = ShapeDatabase.quadIndexQueryUseWrap(shapefileWriter.indexHandle, envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax(), true, true, true);
        if (quadIndexQueryUseWrap == null) {
            quadIndexQueryUseWrap = new int[] { 0 };
        }
        final Hashtable oidIndex = shapefileWriter.oidIndex;
        // oidIndex caches feature lists by node index. Empty lists still need loading, so their
        // two extra query values go to dirtyList for loadFixedNodesWithFlags to use.
        if (!oidIndex.isEmpty()) {
            for (int n = quadIndexQueryUseWrap.length / 3, i = 0; i < n; ++i) {
                // The sign of a node index only marks how its features are filtered below; the
                // bucket key is the positive index.
                final int abs = Math.abs(quadIndexQueryUseWrap[i * 3]);
                Vector<IFeature> vector2 = (Vector<IFeature>)oidIndex.get(abs);
                if (vector2 == null) {
                    vector2 = new Vector<IFeature>();
                    oidIndex.put(abs, vector2);
                }
                // An empty bucket is queued both for loading and in pendingQueue. If releaseMemory
                // later empties it again, the next query sees it empty and loads it once more.
                if (vector2.isEmpty()) {
                    this.emptyBuckets.addElement(vector2);
                    this.dirtyList.addElement(quadIndexQueryUseWrap[i * 3 + 1]);
                    this.dirtyList.addElement(quadIndexQueryUseWrap[i * 3 + 2]);
                    this.pendingQueue.insert(vector2);
                    this.candidates.addElement(vector2);
                }
                else {
                    this.candidates.addElement(vector2);
                }
            }
            if (this.dirtyList.size() > 0) {
                ShapeDatabase.loadFixedNodesWithFlags(shapefileWriter.layerName, this.emptyBuckets, this.dirtyList, shapefileWriter.dbfPath != null, shapefileWriter.shxPath != null, shapefileWriter.prjPath != null);
            }
            // Freshly loaded lists are filled in place, so candidates keeps the query's node order.
        }
        else {
            // The first query on a layer makes a bucket for every node and loads them all in one
            // call with no extra values.
            for (int j = quadIndexQueryUseWrap.length / 3, k = 0; k < j; ++k) {
                final int abs2 = Math.abs(quadIndexQueryUseWrap[k * 3]);
                final Vector<IFeature> vector3 = new Vector<IFeature>();
                oidIndex.put(abs2, vector3);
                this.candidates.addElement(vector3);
                this.pendingQueue.insert(vector3);
            }
            ShapeDatabase.loadFixedNodesWithFlags(shapefileWriter.layerName, this.candidates, null, shapefileWriter.dbfPath != null, shapefileWriter.shxPath != null, shapefileWriter.prjPath != null);
        }
        // Both branches above add exactly one candidate per triple, in query order, so candidate l
        // belongs to triple l and its sign can be read at l * 3.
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
                        // Overlap is strict, so a feature whose xMax equals the envelope's xMin is
                        // left out.
                        if (xMax > envelope.getXMin() && xMin < envelope.getXMax() && yMax > envelope.getYMin() && yMin < envelope.getYMax()) {
                            vector.addElement(element);
                        }
                    }
                }
            }
        }
        // Cleared here because these lists are shared with queryFeatureClass and must be empty
        // when the next query starts.
        this.candidates.clear();
        this.dirtyList.clear();
        this.emptyBuckets.clear();
        // The layer's own FeatureClass object is returned rather than a new one, so the next query
        // on this layer changes what an earlier caller holds.
        shapefileWriter.featureClass.setFeatures(vector);
        return shapefileWriter.featureClass;
    }

	
	/**
	 * Writes high byte first into the shared byteBuffer, so 9994 becomes 00 00 27 0A; used for the
	 * big-endian fields of shapefile headers and record headers.
	 */
	private final byte[] intToBigEndianBytes(final int n) {
        for (int i = 0; i < 4; ++i) {
            this.byteBuffer[i] = (byte)(n >> 24 - (i << 3));
        }
        return this.byteBuffer;
    }

	
	/**
	 * Gives 0 for a null name, a missing table (the query throws), or no result row; the name is
	 * trimmed and bracketed.
	 */
	private int countRows(final String tableName) {
        if (tableName == null) {
            return 0;
        }
        Cursor cursor = null;
        int count;
        try {
            final String sql = "select count(*) as c from [" + tableName.trim() + "]";
            cursor = this.database.rawQuery(sql, null);
            count = cursor.moveToNext() ? cursor.getInt(0) : 0;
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
	 * Gathers the fixed layers registered so far and hands them, with the directory, to
	 * ShapeDatabase. It uses restoreIndexList when autoLink is set and restoreFixedIndexList
	 * otherwise. Nothing happens when map.idx is missing.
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
            ShapeDatabase.restoreIndexList(this.dirPath, vector);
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
            ShapeDatabase.restoreFixedIndexList(this.dirPath, vector2);
        }
    }

	
	/**
	 * Registers the fixed layers listed in fixed_layer_params as ShapefileWriter objects, together
	 * with their index block offset and length and their charset. It then links them to map.idx
	 * through syncMapIndex and builds each layer's FeatureClass from fixed_layer_table_layout.
	 * Nothing is loaded when map.idx is missing or the table is empty.
	 */
	private void loadLayers() {
        if (!new File(this.dirPath + "map.idx").exists()) {
            return;
        }
        if (this.countRows("fixed_layer_params") > 0) {
            // license check before the fixed layers are loaded
            try {
                // Same licence sequence as in getInstance; each failure path returns before any
                // fixed layer is registered.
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
                    // 47 is the character code of '/', so this is the licence file's directory.
                    final String substring = licensePath.substring(0, licensePath.lastIndexOf(47));
                    all = FileReader.readAll(substring + "/" + cxzvasf + ".sn");
                    if (all == null) {
                        final String oyjhnd = DataProvider.oyjhnd(telephonyManager, App.getInstance().getPackageName());
                        final File[] listFiles = new File(substring).listFiles();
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
            final Cursor rawQuery = this.database.rawQuery(s, null);
            if (rawQuery != null) {
                while (rawQuery.moveToNext()) {
                    final String string = rawQuery.getString(0);
                    final byte b = (byte)rawQuery.getShort(1);
                    final String string2 = rawQuery.getString(2);
                    final ShapefileWriter shapefileWriter = new ShapefileWriter(this);
                    // Envelope arguments are xmin, xmax, ymin, ymax, taken from columns 3, 5, 4
                    // and 6.
                    shapefileWriter.extent = new Envelope(rawQuery.getFloat(3), rawQuery.getFloat(5), rawQuery.getFloat(4), rawQuery.getFloat(6));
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
                    // idxOffset and idxLength locate this layer's block inside map.idx; saveLayer
                    // recomputes both when it rebuilds that file.
                    shapefileWriter.idxOffset = rawQuery.getInt(7);
                    shapefileWriter.idxLength = rawQuery.getInt(8);
                    shapefileWriter.charset = rawQuery.getString(9);
                    shapefileWriter.filePath = string;
                    this.layers.put(string, shapefileWriter);
                }
                rawQuery.close();
                // Called only after every fixed layer is in the map, because syncMapIndex passes
                // just the layers registered at that point.
                this.syncMapIndex();
            }
            String s2 = null;
            final Cursor rawQuery2 = this.database.rawQuery("select table_name,column_name from fixed_layer_table_layout", null);
            if (rawQuery2 != null) {
                // rows are grouped by table; collect the columns of each table in turn
                final Vector<String> vector = new Vector<String>();
                while (rawQuery2.moveToNext()) {
                    final String trim = rawQuery2.getString(0);
                    if (s2 == null || !s2.equalsIgnoreCase(trim)) {
                        if (s2 != null) {
                            final String[] array = new String[vector.size()];
                            vector.copyInto(array);
                            // Each group of layout rows becomes the FeatureClass of the layer
                            // registered above under that table name.
                            final ShapefileReaderBase shapefileReaderBase = (ShapefileReaderBase)this.layers.get(s2);
                            shapefileReaderBase.featureClass = new FeatureClass(array, shapefileReaderBase.shapeType);
                            vector.clear();
                            shapefileReaderBase.fieldNames = new String[array.length];
                            for (int j = 0; j < array.length; ++j) {
                                shapefileReaderBase.fieldNames[j] = "[" + array[j] + "]";
                            }
                        }
                        s2 = rawQuery2.getString(0);
                    }
                    vector.addElement(rawQuery2.getString(1));
                }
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

	
	/**
	 * Rebuilds an editable layer's quad tree from its idx_<s>_node rows and makes node 0 the
	 * layer's spatialIndex. Each node row creates or fills a node and hooks it into its parent by
	 * index. An empty node table leaves spatialIndex null.
	 */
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
                if (n != 0) {
                    // A child can arrive before its parent, so the parent may first exist as a
                    // placeholder with null bounds and values that its own row later fills through
                    // setBounds and loadValues.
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
                        // The placeholder for index 0 is a FeatureQuadTree, so the cast to the
                        // root type at the end holds even when the root row comes last.
                        parent = parentIndex != 0 ? new QuadTreeNode(parentIndex, null, null, (byte)(node.getLevel() - 1)) : new FeatureQuadTree(null, null);
                        hashtable.put(parentIndex, parent);
                    }
                    // The offset from the parent's first child index picks the slot: 0 south-west,
                    // 1 north-west, 2 north-east, 3 south-east.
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



    /**加载四叉树索引。**/
    private void loadIndexTree() {
        // Does for every registered layer what loadIndexNodes does for one: reads its node table
        // in pages and links the nodes into a tree whose node 0 becomes the layer's spatialIndex.
        // The level of node n is floor(log4(3n + 1)), so nodes 1 to 4 are level 1, nodes 5 to 20
        // level 2 and node 21 starts level 3.
        int keyId;
        int parentId;
        // One map serves all layers; clearing it after each layer keeps one tree's node ids from
        // linking into the next.
        Hashtable nodes = new Hashtable();
        Enumeration keys = this.layers.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String tName = String.format("[idx_%s_node]", key);
            int idx = 0;
            // 每次读取1000行，直到没有更多记录
            while (idx < 10000) {
                // Arguments are evaluated left to right, so idx * 1000 is taken before ++idx,
                // giving the pages (0, 1000], (1000, 2000], and so on.
                Cursor cursor = ShapeLayerStore.queryRowRange(this.database, tName, idx * 1000, ++idx * 1000);
                boolean hasMore = false;
                while (cursor.moveToNext()) {
                    hasMore = true;
                    keyId = cursor.getInt(0);
                    float[] envelope = new float[]{cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4)};
                    byte[] items = cursor.getBlob(5);
                    if (keyId != 0) {
                        QuadTreeNode node = (QuadTreeNode)nodes.get(keyId);
                        if (node != null) {
                            node.setBounds(envelope);
                            node.loadValues(items);
                        } else {
                            // 由节点编号推算所在层级
                            node = new QuadTreeNode(keyId, envelope, items, (byte)Math.floor(Math.log(3 * keyId + 1) / Math.log(4.0)));
                            nodes.put(keyId, node);
                        }
                        parentId = node.getParentIndex();
                        QuadTreeNode parent = (QuadTreeNode)nodes.get(parentId);
                        if (parent == null) {
                            parent = (parentId != 0) ? new QuadTreeNode(parentId, null, null, (byte)(node.getLevel() - 1)) : new FeatureQuadTree(null, null);
                            nodes.put(parentId, parent);
                        }
                        switch (keyId - parent.getSouthWestIndex()) {
                            case 0:
                                parent.southWest = node;
                                break;
                            case 1:
                                parent.northWest = node;
                                break;
                            case 2:
                                parent.northEast = node;
                                break;
                            case 3:
                                parent.southEast = node;
                                break;
                            default:
                                break;
                        }
                        continue;
                    }
                    QuadTreeNode root = (QuadTreeNode)nodes.get(keyId);
                    if (root != null) {
                        root.setBounds(envelope);
                        root.loadValues(items);
                        continue;
                    }
                    root = new FeatureQuadTree(envelope, items);
                    nodes.put(keyId, root);
                }
                cursor.close();
                if (!hasMore) break;
            }
            ShapefileReaderBase layer = (ShapefileReaderBase)this.layers.get(key);
            layer.spatialIndex = (FeatureQuadTree)nodes.get(0);
            nodes.clear();
        }
    }

    /**创建要素的方法**/
    IFeature createFeature(String table, IGeometry geometry, String[] values) {
        // A successful insert is logged with kind 0, no old feature and a clone of the new one,
        // and only when edit history is on.
        IFeature f = this.insertFeature(table, geometry, values);
        if (this.historyEnabled && f != null) {
            this.changeLog.record(0, table, null, f.clone(true, true));
        }
        return f;
    }

    /**实现查询要素的范围限制的基本方法**/
    IFeatureClass queryByExtent(String tableName, IEnvelope extent) {
        // Answers an envelope query for a fixed layer. With autoLink it goes to
        // getFeatureClassInEnvelope. Otherwise it collects QuadTreeNodeLite nodes from the layer's
        // boundsTree, loads their features in one sorted batch through sortFeatures, and filters
        // them. The result is put into the layer's FeatureClass. The same single-layer shortcut as
        // in getFeatureClassInEnvelope applies.
        boolean nodeValid;
        int len;
        int i;
        double xMax;
        QuadTreeNodeLite node;
        double yMax;
        double yMin;
        double xMin;
        Vector buffer;
        if (this.autoLink) {
            return this.getFeatureClassInEnvelope(tableName, extent);
        }
        if (this.layers == null) {
            return null;
        }
        ShapefileWriter layer = (ShapefileWriter)this.layers.get(tableName);
        if (layer == null) {
            return null;
        }
        if (this.layers.size() == 1 && layer.extent.getXMin() >= extent.getXMin() && layer.extent.getYMin() >= extent.getYMin() && layer.extent.getXMax() <= extent.getXMax() && layer.extent.getYMax() <= extent.getYMax()) {
            if (layer.modified) {
                return layer.featureClass;
            }
            layer.modified = true;
        } else {
            layer.modified = false;
        }
        Vector result = new Vector();
        if (layer == null) {
            return null;
        }
        BoundsTree boundsTree = layer.boundsTree;
        // pendingRecords is kept on the layer and cleared for each query, so it holds only this
        // query's nodes.
        if (layer.pendingRecords == null) {
            layer.pendingRecords = new Vector();
        } else {
            layer.pendingRecords.clear();
        }
        boundsTree.collectNodesInEnvelope(boundsTree, new double[]{extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()}, layer.pendingRecords);
        len = layer.pendingRecords.size();
        try {
            buffer = new Vector();
            for (i = 0; i < len; ++i) {
                node = (QuadTreeNodeLite)layer.pendingRecords.elementAt(i);
                // A node is loaded only when its depth and slot are both non-zero and it holds no
                // features yet; the rest are skipped or already filled.
                if (node.depth == 0 || node.slot == 0 || node.items != null && node.items.size() != 0) continue;
                buffer.add(node);
                this.pendingQueue.insert(node.items);
            }
            // Sorting and loading happen together in sortFeatures, which fills each node's items
            // in place.
            this.sortFeatures(layer, buffer);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        for (i = 0; i < len; ++i) {
            node = (QuadTreeNodeLite)layer.pendingRecords.elementAt(i);
            buffer = node.items;
            if (buffer == null || buffer.size() == 0) continue;
            nodeValid = true;
            xMin = node.bounds[0];
            // Node bounds are xmin, ymin, xmax, ymax; a node inside the envelope on all four sides
            // (inclusive) contributes all its features without testing each one.
            if (nodeValid = xMin >= extent.getXMin()) {
                yMin = node.bounds[1];
                nodeValid = yMin >= extent.getYMin();
            }
            if (nodeValid) {
                xMax = node.bounds[2];
                nodeValid = xMax <= extent.getXMax();
            }
            if (nodeValid) {
                yMax = node.bounds[3];
                nodeValid = yMax <= extent.getYMax();
            }
            if (nodeValid) {
                result.addAll(node.items);
                continue;
            }
            int size = buffer.size();
            for (int j = 0; j < size; ++j) {
                IFeature feature = (IFeature)buffer.elementAt(j);
                IEnvelope e = feature.getExtent();
                if (e != null) {
                    xMin = e.getXMin();
                    yMin = e.getYMin();
                    xMax = e.getXMax();
                    yMax = e.getYMax();
                } else {
                    IPoint pt = (IPoint)feature.getShape();
                    xMin = xMax = pt.getX();
                    yMin = yMax = pt.getY();
                }
                nodeValid = true;
                // Features of partly covered nodes must overlap the envelope strictly; touching an
                // edge is not enough.
                if (nodeValid = xMax > extent.getXMin()) {
                    nodeValid = xMin < extent.getXMax();
                }
                if (nodeValid) {
                    nodeValid = yMax > extent.getYMin();
                }
                if (!nodeValid || !(nodeValid = yMin < extent.getYMax())) continue;
                result.addElement(feature);
            }
        }
        layer.featureClass.setFeatures(result);
        return layer.featureClass;
    }

    /**
     * Marks every row matching the SQL condition where as deleted. Each row's oid is removed from
     * the quad tree node that holds it, either from the loaded items or from the node's stored oid
     * array, and its shape is set to null. The return value is the number of rows the condition
     * matched, 0 for a null condition or no match.
     */
    int deleteFeatures(String tableName, String where) {
        QuadTreeNode node;
        int oid;
        if (where == null) {
            return 0;
        }
        try {
            App.getInstance().semp.acquire();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // A database transaction separate from beginTransaction; node rows and shapes change
        // together or not at all.
        this.database.beginTransaction();
        this.tableName = tableName;
        // where goes verbatim into this statement and the final update, so it must be valid SQL
        // for this table, such as [NAME]='x'.
        String stmt = String.format("select rowid,xmin,ymin,xmax,ymax from [%s] where %s", tableName, where);
        Cursor cursor = this.database.rawQuery(stmt, null);
        Vector candidates = new Vector();
        if (cursor != null) {
            NodeBounds pair;
            while (cursor.moveToNext()) {
                pair = new NodeBounds(this);
                pair.ordinal = cursor.getInt(0);
                pair.bounds[0] = cursor.getDouble(1);
                pair.bounds[1] = cursor.getDouble(2);
                pair.bounds[2] = cursor.getDouble(3);
                pair.bounds[3] = cursor.getDouble(4);
                candidates.addElement(pair);
            }
        }
        cursor.close();
        int candLen = candidates.size();
        // With nothing matched, the transaction ends without being marked successful and the
        // semaphore is released.
        if (candLen == 0) {
            App.getInstance().semp.release();
            this.database.endTransaction();
            return 0;
        }
        ShapefileReaderBase source = (ShapefileReaderBase)this.layers.get(tableName);
        block4: for (int i = 0; i < candLen; ++i) {
            oid = ((NodeBounds)candidates.elementAt(i)).ordinal;
            Vector nodes = new Vector();
            // Only nodes overlapping the row's stored box can hold its oid.
            source.spatialIndex.collectNodesInEnvelope(source.spatialIndex, ((NodeBounds)candidates.elementAt(i)).bounds, nodes);
            int nodeCount = nodes.size();
            if (nodeCount <= 0) continue;
            boolean matched = false;
            for (int j = 0; j < nodeCount; ++j) {
                int[] arr;
                int k;
                node = (QuadTreeNode)nodes.elementAt(j);
                // A loaded node loses the feature from its items and the layer's FeatureClass, and
                // writeNode rewrites its blob from the items left, using the tableName set above.
                if (node.items.size() > 0) {
                    int itEnd = node.items.size();
                    for (int k2 = 0; k2 < itEnd; ++k2) {
                        IFeature target = (IFeature)node.items.elementAt(k2);
                        int tid = target.getOid();
                        if (tid != oid) continue;
                        node.items.remove(k2);
                        source.featureClass.remove(target);
                        this.writeNode(node);
                        matched = true;
                        break;
                    }
                } else {
                    // An unloaded node keeps only its oid array, which is rebuilt without the
                    // match. {7, 9, 12} without 9 gives {7, 12} and the blob 07 00 00 00 0C 00 00
                    // 00.
                    arr = node.getValues();
                    if (arr == null) continue;
                    int aL = arr.length;
                    for (k = 0; k < aL; ++k) {
                        if (arr[k] != oid) continue;
                        int[] narr = new int[aL - 1];
                        int ptr = 0;
                        byte[] data = new byte[narr.length << 2];
                        for (int m = 0; m < k; ++m) {
                            narr[ptr] = arr[m];
                            ShapeLayerStore.writeIntLittleEndian(narr[ptr], data, ptr << 2);
                            ++ptr;
                        }
                        ++k;
                        while (k < aL) {
                            narr[ptr] = arr[k];
                            ShapeLayerStore.writeIntLittleEndian(narr[ptr], data, ptr << 2);
                            ++ptr;
                            ++k;
                        }
                        node.setValues(narr);
                        ContentValues values = new ContentValues();
                        values.put("data", data);
                        String nTable = String.format("[idx_%s_node]", tableName);
                        this.database.update(nTable, values, String.format("id = %d", new Object[]{node.index}), null);
                        matched = true;
                        break;
                    }
                }
                // Once a node has given up the oid, the next candidate row is taken; otherwise the
                // next node is tried.
                if (!matched) continue;
                continue block4;
            }
        }
        // Rows stay in the table with a null shape; rebuildIndex deletes them later and
        // exportShapefile skips them.
        String updateStmt = String.format("update [%s] set shape=null where %s", new Object[]{tableName, where});
        this.database.execSQL(updateStmt);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        // The variable is reused to hold the count that is returned.
        oid = candidates.size();
        if (!this.inTransaction) {
            String key = App.getInstance().getPassword();
            if (key != null) {
                if (this.autoLink) {
                    ShapeDatabase.relink();
                }
                ShapeDatabase.en(key, this.dbPath);
            }
        }
        App.getInstance().semp.release();
        return oid;
    }

    /**
     * Finds the feature at screen position (x, y) among the features of the layer's last query
     * result, returning the first hit or null. Points are tested on screen, lines are projected to
     * screen and tested with touches, and polygons are tested in map coordinates with the tap
     * converted back.
     */
    IFeature identifyFeature(String tableName, IDisplayTransformation transformation, int x, int y, int tolerance) {
        ShapefileReaderBase prod = (ShapefileReaderBase)this.layers.get(tableName);
        if (prod == null || prod.featureClass == null) {
            return null;
        }
        if (prod.featureClass.getFeatureCount() <= 0) {
            return null;
        }
        IFeatureClass prodC = prod.featureClass;
        Point devicePt = new Point(x, y);
        IPoint interPt = new Point();
        // A point is hit when x and y lie strictly inside a square of side tolerance around its
        // screen position; tolerance 10 and a point at (100, 50) accept x from 96 to 104.
        int sr = tolerance / 2;
        int shapeType = prod.featureClass.getShapeType();
        if (shapeType == 1) {
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                IGeometry g = f.getShape();
                // A multipoint in a point layer is tested member by member with touches on screen
                // coordinates, not with the tolerance square.
                if (g instanceof IMultiPoint) {
                    IFeature mf = prodC.getFeature(i);
                    Point screenPt = new Point();
                    MultiPoint mp = (MultiPoint)mf.getShape();
                    for (int j = 0; j < mp.getNumGeometries(); ++j) {
                        IPoint pt = (IPoint)mp.getGeometry(j);
                        transformation.fromMapPoint(pt, screenPt);
                        if (screenPt.touches(devicePt)) {
                            return f;
                        }
                    }
                    continue;
                }
                IPoint pt = (IPoint)g;
                transformation.fromMapPoint(pt, interPt);
                int px = (int)interPt.getX();
                int py = (int)interPt.getY();
                if (px - sr >= x || x >= px + sr || py - sr >= y || y >= py + sr) continue;
                return f;
            }
            return null;
        }
        if (shapeType == 3) {
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                IGeometry g = f.getShape();
                if (!(g instanceof IMultiLineString)) {
                    ILineString ln = (ILineString)g;
                    IPoint[] pts = new IPoint[ln.getNumPoints()];
                    for (int j = 0; j < pts.length; ++j) {
                        pts[j] = new Point();
                        transformation.fromMapPoint(ln.getPoint(j), pts[j]);
                    }
                    // The screen-space copy is built without an envelope, only to test whether the
                    // tap touches it.
                    g = new LineString(pts, pts.length, null);
                    if (((ISpatialRelation)g).touches(devicePt)) {
                        return f;
                    }
                    continue;
                }
                IFeature mf = prodC.getFeature(i);
                MultiLineString mln = (MultiLineString)mf.getShape();
                for (int j = 0; j < mln.getNumGeometries(); ++j) {
                    ILineString ln = (ILineString)mln.getGeometry(j);
                    IPoint[] pts = new IPoint[ln.getNumPoints()];
                    for (int k = 0; k < pts.length; ++k) {
                        pts[k] = new Point();
                        transformation.fromMapPoint(ln.getPoint(k), pts[k]);
                    }
                    g = new LineString(pts, pts.length, null);
                    if (((ISpatialRelation)g).touches(devicePt)) {
                        return f;
                    }
                }
            }
            return null;
        }
        if (shapeType == 5) {
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                IGeometry g = f.getShape();
                if (g instanceof MultiPolygon) {
                    IFeature mf = prodC.getFeature(i);
                    Point mapPt = new Point();
                    MultiPolygon mp = (MultiPolygon)mf.getShape();
                    for (int j = 0; j < mp.getNumGeometries(); ++j) {
                        Polygon plg = (Polygon)mp.getGeometry(j);
                        // Polygons are tested by turning the tap into map coordinates instead of
                        // projecting every ring.
                        transformation.toMapPoint(devicePt, mapPt);
                        if (plg.contains(mapPt)) {
                            return f;
                        }
                    }
                    continue;
                }
                Polygon plg = (Polygon)g;
                transformation.toMapPoint(devicePt, interPt);
                if (!plg.contains((IGeometry)interPt)) continue;
                return f;
            }
            return null;
        }
        if (shapeType == 8) {
            IFeature hit = null;
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                MultiPoint mp = (MultiPoint)f.getShape();
                for (int j = 0; j < mp.getNumGeometries(); ++j) {
                    IPoint pt = (IPoint)mp.getGeometry(j);
                    transformation.fromMapPoint(pt, interPt);
                    if (((ISpatialRelation)interPt).touches(devicePt)) {
                        hit = f;
                        break;
                    }
                }
            }
            return hit;
        }
        if (shapeType == 10) {
            IFeature f = null;
            // The labelled break leaves f set to the hit; f is reset to null after each feature
            // that had no hit, so no hit returns null.
            block26: for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                f = prodC.getFeature(i);
                MultiPolygon mp = (MultiPolygon)f.getShape();
                for (int j = 0; j < mp.getNumGeometries(); ++j) {
                    Polygon plg = (Polygon)mp.getGeometry(j);
                    transformation.toMapPoint(devicePt, interPt);
                    if (!plg.contains((IGeometry)interPt)) continue;
                    break block26;
                }
                f = null;
            }
            return f;
        }
        if (shapeType == 12) {
            IFeature f = null;
            block29: for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                f = prodC.getFeature(i);
                MultiLineString mln = (MultiLineString)f.getShape();
                for (int j = 0; j < mln.getNumGeometries(); ++j) {
                    ILineString ln = (ILineString)mln.getGeometry(j);
                    IPoint[] pts = new IPoint[ln.getNumPoints()];
                    for (int k = 0; k < pts.length; ++k) {
                        pts[k] = new Point();
                        transformation.fromMapPoint(ln.getPoint(k), pts[k]);
                    }
                    IGeometry g = new LineString(pts, pts.length, null);
                    if (!((ISpatialRelation)g).touches(devicePt)) continue;
                    break block29;
                }
                f = null;
            }
            return f;
        }
        return null;
    }

	/**
	 * Answers a fixed-layer query after a pan by handling only the strips of query that extent did
	 * not cover. Strip features become the FeatureClass content, and the other features inside
	 * query go to the layer's records for commitFeatureClass to add. A zoom (different width) or
	 * an unmoved origin falls back to getFeatureClassInEnvelope.
	 */
	IFeatureClass queryFeatureClass(String layerName, IEnvelope query,
			IEnvelope extent) {

		if (layers == null)
			return null;

		// Old (0,0)-(10,10) and new (0,0)-(20,20) differ in width and take the full query; new
		// (0,5)-(10,15) is a pan and is handled here.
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

		// Moved right and up. With old (0,0)-(10,10) and new (2,3)-(12,13), strip 1 is x 2..12, y
		// 10..13, strip 2 is x 10..12, y 3..10, and the old region passed on is (-MAX, -MAX, 10,
		// 10).
		if (deltaX > 0 && deltaY > 0) {
			r1xMin = (float) query.getXMin();
			r2xMax = (float) query.getXMax();
			r1yMin = (float) extent.getYMax();
			r1yMax = (float) query.getYMax();
			r2xMin = (float) extent.getXMax();
			r2yMin = (float) query.getYMin();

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
			// A pan along one axis leaves a single strip, and strip 2 is zeroed below.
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

		// The result starts with the number of triples, then one triple per node (index, then two
		// values for loading), then further signed node indices that are read at the end of this
		// method.
		int[] nodeIds = ShapeDatabase.quadIndexQueryUseWrap2(slayer.indexHandle,
				query.getXMin(), query.getYMin(), query.getXMax(),
				query.getYMax(), true, true, true, bounds[0], bounds[1],
				bounds[2], bounds[3]);
		if (nodeIds == null) {
			nodeIds = new int[] { 0 };
		}

		Hashtable buckets = slayer.oidIndex;
		if (buckets.isEmpty() == false) {
			// The triples start at offset 1 because element 0 holds their count.
			for (int i = 0; i < nodeIds[0]; ++i) {
				int idx = i * 3;
				int fileOfNodeId = Math.abs(nodeIds[idx + 1]);
				Vector bucket = (Vector) buckets.get(fileOfNodeId);
				if (bucket == null) {
					bucket = new Vector();
					buckets.put(fileOfNodeId, bucket);
				}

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

			// Empty buckets, now filled, go after the non-empty ones, so candidate order here is
			// not the node order of the query result.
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

		// Strips are widened by a twentieth of the query size, so a 200-wide query widens them by
		// 10 in x.
		clipWidth = (float) (query.getWidth() / 20.0);
		clipHeight = (float) (query.getHeight() / 20.0);

		// records keeps the features inside query but outside the widened strips;
		// commitFeatureClass later adds them to the FeatureClass.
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
						IPoint pt = (IPoint) feature.getShape();
						dx2 = pt.getX();
						dx3 = pt.getY();
						dx4 = dx3;
						dx1 = dx2;
					}

					// Features overlapping the widened strip are new and go to the result; other
					// features overlapping the query go to records.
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

			// When strip 2 lies below strip 1, it is moved down by clipHeight; when it lies above,
			// it is moved up. Strip 1 is widened both ways in either case.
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

		// With no feature in the strips, records gets the previous result instead, so a later
		// commitFeatureClass restores the old set.
		if (featureList.size() == 0) {
			clipBuckets.clear();
			Vector allFeatures = slayer.featureClass.getFeatureArray();
			if (allFeatures != null) {
				clipBuckets.addAll(allFeatures);

			}
		}

		if (featureList.size() > 0) {
			// Entries after the count and the triples; each names a bucket whose features are
			// tested against query, or taken whole when the index is negative.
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

		candidates.clear();
		dirtyList.clear();
		emptyBuckets.clear();

		slayer.featureClass.setFeatures(featureList);
		return slayer.featureClass;
	}

	/**
	 * Reads one stored geometry of a fixed layer straight from files. It finds the start of the
	 * layer's offset table, reads the 8-byte entry of oid (record position and length), and
	 * decodes the record bytes with ShapeDatabase.bytesToGeometry0. currentOid caches that start,
	 * with -1 meaning not yet found.
	 */
	IGeometry readGeometry(String layerName, int oid) throws IOException {
		ShapefileReaderBase sl = (ShapefileReaderBase) layers
				.get(layerName);
		if (sl == null)
			return null;

		if (!(sl instanceof ShapefileWriter))
			return null;
		ShapefileWriter slayer = (ShapefileWriter) sl;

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

				len = len / 104;
				int idx = 0;
				for (int i = 0; i < len; ++i, idx += 104) {
					int sid = 1;
					// The name ends at the first zero byte among bytes 1 to 99 of the record, so
					// "roads" followed by a zero gives a 5-byte name.
					while (sid < 100 && buf[idx + sid] != 0)
						++sid;

					String properties = new String(buf, idx, sid, "utf-8");
					if (properties.equalsIgnoreCase(layerName)) {
						((ShapefileWriter) slayer).currentOid = Converter
								.bytesToIntLittleEndian(buf, idx + 100);
						break;
					}
				}

				if (((ShapefileWriter) slayer).currentOid == -1)
					return null;
			} else {
				// Otherwise the layer file at layerName gives a little-endian int at byte 6, and
				// the start is 18 + idxLength + that value; 1000 with idxLength 200 gives 1218.
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(slayer.layerName));
				byte[] floatBytes = new byte[4];
				bis.skip(6);
				bis.read(floatBytes);
				bis.close();
				((ShapefileWriter) slayer).currentOid = 18
						+ ((ShapefileWriter) slayer).idxLength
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
		// Entries are 8 bytes and oids start at 1, so oid 3 is read 16 bytes after the start.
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

	/**
	 * Turns history on and passes op to EditHistory.setLimit.
	 */
	void openUndoRedo(int op) {
		historyEnabled = true;
		changeLog.setLimit(op);
	}

	/**
	 * When heap in use plus ShapeDatabase's native use exceeds maxMemory megabytes, it takes the
	 * first half of the queued feature lists. It releases their wrapped geometries and empties
	 * them, so the next query finds those nodes empty and loads them again. With 300 lists queued,
	 * 150 are emptied.
	 */
	void releaseMemory(IEnvelope extent) {
		float used;

		used = (runtime.totalMemory() - runtime.freeMemory()) / 1024f / 1024f;
		used += ShapeDatabase.getUsedMemory() / 1024f / 1024f;

		if (used > maxMemory) {
			int size = pendingQueue.getSize();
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
				// The list is the same object a node or oidIndex bucket holds, so clearing it here
				// is what empties the cache.
				slayer.clear();
			}

			System.out.println("usedMemeory=" + used + " clear up");
		}
	}

	/**
	 * Writes a node's own oid blob and then inserts rows for its four children with their bounds
	 * and oids. The node needs all four children set, tableName must name the layer, and the
	 * children's ids must not have rows yet, since they are inserted.
	 */
	void saveIndexNodes(QuadTreeNode node) {
		writeNode(node);
		String tableName = String.format("[idx_%s_node]", this.tableName);
		ContentValues values = new ContentValues();
		QuadTreeNode child = node.southWest;
		if (child.items != null) {
			int size = child.items.size();
			// Each oid takes 4 little-endian bytes, so 3 items make 12 bytes. A child with null items
			// gets no data column.
			byte[] bytes = new byte[size << 2];
			for (int i = 0; i < size; ++i) {
				int oid = ((IFeature) child.items.elementAt(i)).getOid();
				writeIntLittleEndian(oid, bytes, i << 2);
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
		values = new ContentValues();
		if (child.items != null) {
			int size = child.items.size();
			byte[] bytes = new byte[size << 2];
			for (int i = 0; i < size; ++i) {
				int oid = ((IFeature) child.items.elementAt(i)).getOid();
				writeIntLittleEndian(oid, bytes, i << 2);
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
				writeIntLittleEndian(oid, bytes, i << 2);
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
				writeIntLittleEndian(oid, bytes, i << 2);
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

	/**
	 * Sorts the nodes with NodeComparator, loads all their features in one
	 * ShapeDatabase.loadFixedNodeList call, and adds the loaded counts to featureCount; an empty
	 * list does nothing.
	 */
	void sortFeatures(ShapefileWriter layer, Vector nodes) {
		int length = nodes.size();
		if (length == 0)
			return;

		Collections.sort(nodes, comparator);

		ShapeDatabase.loadFixedNodeList(layer.layerName, nodes);

		for (int i = 0; i < length; ++i) {
			QuadTreeNodeLite node = (QuadTreeNodeLite) nodes.get(i);
			featureCount += node.items.size();
		}
	}

	/**
	 * shxIdx and prjIdx are positions in the layer's field list, and the field names they point to
	 * are stored in shxPath and prjPath. The fixed-layer queries pass whether those are set to the
	 * node loaders. A negative position leaves the old value.
	 */
	void setFieldIndexes(String layerName, int shxIdx, int prjIdx) {
		Object object = layers.get(layerName);
		if (object == null)
			return;

		ShapefileReaderBase sl = (ShapefileReaderBase) object;

		if (shxIdx >= 0) {
			sl.shxPath = sl.featureClass.getFields()[shxIdx];
		}

		if (prjIdx >= 0) {
			sl.prjPath = sl.featureClass.getFields()[prjIdx];
		}
	}

	/**
	 * Reads the layer's bracketed columns for the feature's rowid and sets them as its values, in
	 * field order; a missing row leaves the feature unchanged.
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
	 * Sets which fields give feature names. An unknown field leaves everything as it is. For
	 * editable layers it stores the choice in layer_params and updates shpPath and dbfPath. It
	 * then clears the feature class and every node's items so the next query loads the features
	 * again with the new names.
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
			if (!(layer instanceof ShapefileWriter))
			{
				String sql;
				if (shpField != null)
				{
					// dbfField is kept only with a shpField: ("NAME", "CODE") stores "NAME,CODE",
					// ("NAME", null) stores "NAME" and clears dbfPath, and a null shpField stores
					// null.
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
				layer.featureClass.clearFeatures();
				// An envelope of plus and minus Double.MAX_VALUE collects every node into
				// layer.fields, which is reused here as the node list.
				double[] envelope = new double[4];
				envelope[0] = -Double.MAX_VALUE;
				envelope[1] = -Double.MAX_VALUE;
				envelope[2] = Double.MAX_VALUE;
				envelope[3] = Double.MAX_VALUE;
				layer.spatialIndex.collectNodesInEnvelope(layer.spatialIndex,envelope, layer.fields);

				int size = layer.fields != null ? layer.fields.size() : 0;
				for(int i=0;i<size;i++)
				{
					QuadTreeNode node = (QuadTreeNode)layer.fields.elementAt(i);
					if (node.items != null)
					{
						// Emptied items make queryByEnvelope load the nodes again, now reading the
						// new name column.
						node.items.clear();
					}
				}
			}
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
	 * Writes an editable layer as <layer>.shp, .shx and .dbf in dirPath under App's semaphore.
	 * Rows with a null shape are skipped and the record numbers are the rowids. Attribute text is
	 * encoded with the layer's charset, GBK when none is set.
	 */
	void exportShapefile(String layerName, String dirPath, boolean encrypted) {
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try
		{
		// Makes sure the directory ends with a separator, so "/out" becomes "/out/".
		if(dirPath.charAt(dirPath.length()-1)!=File.separatorChar)
			dirPath = dirPath + File.separatorChar;
		ShapefileReaderBase layer = (ShapefileReaderBase) layers.get(layerName);
		if (layer.charset == null || layer.charset.equalsIgnoreCase(""))
		{
			layer.charset = "GBK";
		}
		//读取
        int size = layer.featureClass.getFields().length;//字段数量
        
        // The layout rows are placed by field position, so the types and lengths line up with
        // getFields() whatever order the rows come in; exactly size rows are read.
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
		
        // Only rows with a shape are counted; this count goes into the .shx length and the dbf
        // record count.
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
        // The stored header starts with the record length, so compRest is what it adds beyond the
        // field lengths, 1 for the flag byte: fields of 10 and 8 give 19 - 18.
        short headerLength = Converter.bytesToShortLittleEndian(dbf_header, 0);
        short reserve = 0;//所有字段长度之和
        for(int i=0;i<size;i++)  
        {  
            reserve = (short) (reserve+lengths[i]);
        }
	        int compRest = headerLength-reserve;
	        File shp,shx,dbf;
	        shp = new File(dirPath + layerName +".shp");
	        shx = new File(dirPath + layerName +".shx");
	        dbf = new File(dirPath + layerName +".dbf");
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
	        // The .shx length is known in advance as 100 header bytes plus 8 per record, in 16-bit
	        // words: 10 records give 90. The .shp gets 1 as a placeholder.
	        int fileSign = (count*8+100)/2;
	        bosShp.write(intToBigEndianBytes(1));
	        bosShx.write(intToBigEndianBytes(fileSign));

	        // Version 1000, the shape type, the four box doubles and 32 zero bytes for Z and M
	        // complete the 100-byte header in little-endian order.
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
	        // The stored header is 24 + 32n bytes and adds its first two bytes (the record length)
	        // after these 10. Plus 9 gives 33 + 32n, which ends at 0x0D, so the trailing 0x20 is
	        // the first record's flag byte.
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
	        query.append("rowid,[shape] from [").append(layerName).append("]");
	        Cursor rs = database.rawQuery(query.toString(), null);
	        // The select lists the fields, then rowid at index size, then shape at size + 1.
	        int shapeColumn = size + 1;
	        // Byte offset of the next .shp record, starting after the 100-byte header; a 20-byte
	        // point record gives an .shx entry of offset 50 and length 10 words, and the next
	        // record starts at 128.
	        int frameLen=100;
	        //record
	        while(rs.moveToNext()){
	        	byte[] shapeBytes = rs.getBlob(shapeColumn);
	        	if(shapeBytes==null) continue;
	        	if(encrypted)
	        	{
	        		// With encrypted set, the stored blob is decoded with readGeometry and encoded
	        		// again with encodeGeometry before it is written.
	        		shapeBytes = encodeGeometry(readGeometry(shapeBytes, 0));
	        	}
	        	int recordNo = rs.getInt(size);
		        //shx record
		        bosShx.write(intToBigEndianBytes(frameLen/2));
		        bosShx.write(intToBigEndianBytes(shapeBytes.length/2));
		        bosShp.write(intToBigEndianBytes(recordNo));
		        bosShp.write(intToBigEndianBytes(shapeBytes.length/2));
		        bosShp.write(shapeBytes);		        
		        frameLen+= (shapeBytes.length + 8);
		        
		        for(int i=0;i<size;i++)//取所有字段的值
		        {
		        	String field_value = "";
		        	String raw=  rs.getString(i);
		        	if(raw!=null)
		        	{
			        	field_value = raw;
		        	}
		        	byte[] value_bytes = field_value.getBytes(layer.charset);
		        	long len;
		        	// A value whose first byte, or second-to-last byte, is negative in the layer's
		        	// charset is limited to half the field length in characters. A 10-byte field
		        	// holding Chinese text keeps at most 5 characters, 10 bytes in GBK.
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
		        	// Bytes left to fill; a value longer than the field gives a negative count and
		        	// no padding.
		        	len = (long) (lengths[i]-value_bytes.length);
		        	// Numeric fields are padded on the left and all others on the right, as the
		        	// existing comments say.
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
		        // The trailing padding, normally one space, becomes the next record's flag byte,
		        // just as the header's last byte serves the first record.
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
	        // The .shp length in 16-bit words is known only after the records, so it is set last.
	        RandomAccessFile rafShp = new RandomAccessFile(shp, "rw");
	        rafShp.seek(24);
	        // RandomAccessFile.writeInt writes big-endian, as the shapefile header requires at
	        // offset 24.
	        rafShp.writeInt(frameLen/2);
	        rafShp.close();
	        
        	// The semaphore is released on success here and on any exception in the catch below.
        	App.getInstance().semp.release();
		}
		catch(Exception e)
		{
			App.getInstance().semp.release();
			e.printStackTrace();
		}
	}

	/**
	 * Finds and caches a fixed layer's offset-table start in currentOid, as readGeometry does. It
	 * returns true when the start was already known or is now found. It returns false for a
	 * missing or editable layer, a missing shp.ix2, a name not found, or any exception.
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
						// The name is read up to the first zero byte among bytes 1 to 99 of each
						// 104-byte record, and the offset sits at byte 100.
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
					if(writer.currentOid == -1) return false;
				}
				else
				{
					// Reads a little-endian int at byte 6 of the file named by writer.layerName,
					// then adds 18 and idxLength.
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(writer.layerName));
					byte[] recordSize = new byte[4];
					bis.skip(6);
					bis.read(recordSize);
					bis.close();
					writer.currentOid = Converter.bytesToIntLittleEndian(recordSize, 0)+18+writer.idxLength;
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
	 * Writes one attribute of the row with rowid oid and returns true whether or not a row
	 * changed. If the feature is loaded in the quad tree, its cached copy gets the value too, and
	 * its names when the field is a name field. Its values are loaded first so setValue has an
	 * array to write into.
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
			// The position of the feature in the node's items is taken from spatialIndex.getIndex
			// after the findNodeByOid lookup.
			IFeature feature = (IFeature)node.items.get(layer.spatialIndex.getIndex());
			if(layer.shpPath!=null && layer.shpPath.equalsIgnoreCase(fieldName))
				feature.setName(value);
			if(layer.dbfPath!=null && layer.dbfPath.equalsIgnoreCase(fieldName))
				feature.setName2(value);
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
		// Snapshots for the change log are taken only when edit history is enabled, and before
		// updateFeature changes anything.
		if(historyEnabled)
		{
			// Both-changed and attribute-only edits clone with both flags true, geometry-only
			// edits with the second flag false.
			if(modifyGeometry && modifyAttribute)
				old = deleteFeature.clone(true,true);
			else if(modifyGeometry)
				old = deleteFeature.clone(true, false);
			else if(modifyAttribute)
				old = deleteFeature.clone(true, true);			
		}
		// updateFeature returns the cached old feature or null; a non-null result counts as
		// success and is the only case logged.
		IFeature newFeature = updateFeature(layerName,deleteFeature,insertFeature,modifyGeometry,modifyAttribute);
		if(historyEnabled && newFeature!=null)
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
	 * Writes an already edited feature object back to its row and returns whether a name field
	 * changed, not whether the write worked. Failed checks also return false. Attribute edits
	 * refresh the feature's two names from its values. Geometry edits move the feature from the
	 * node found by oldShapeEnv to its new place in the tree and store the new box and shape.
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
			if (modifyAttribute) {
				byte shpIndex = layer.featureClass.findField(layer.shpPath);
				// A null name becomes "" so the comparison below can run.
				if (feature.getName()==null) {
					feature.setName("");
				}
				// A name equal to the field value apart from case is not a change: "Road" against
				// "road" keeps modifyName false.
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
				String[] values = feature.getValues();	
				String[] fieldNames = layer.featureClass.getFields();
				for(int i=0;i<fieldNames.length;i++)
				{
					// The feature's values must hold one entry per field, in field order.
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
				// A geometry the tree does not accept ends the save before anything is removed.
				if (layer.spatialIndex.containsFeature(feature)) {
					QuadTreeNode node = layer.spatialIndex
							.findNodeInEnvelope(oldShapeEnv, feature.getOid());
					if (node != null) {
						// The node is looked up by the old envelope. The feature is removed first
						// by equals, then by matching oid, and if neither finds it the save fails.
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
						// The node's blob is rewritten from its remaining items, using the
						// tableName set above.
						writeNode(node);
					} else {
						App.getInstance().semp.release();
						return false;
					}

					// Reinsertion places the feature by its recalculated envelope; only then are
					// the box and shape columns added to the update.
					if (layer.spatialIndex.insertFeature(layer.spatialIndex, feature)) {
						IEnvelope memEnv = feature.getShape().getEnvelope();
						double minx, miny, maxx, maxy;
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
		// Creates an editable layer: a data table of text fields plus box and shape columns, a
		// node table with a root row, layout rows and a layer_params row holding the dbf header
		// built here. It then registers a reader with an empty quad tree over the extent. Any
		// exception returns false.
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();

			// The sum, plus one byte for the deletion flag, wraps past 32767. Fields of 20000 and
			// 15000 give -30535.
			short recordLen = 1;
			for (int i = 0; i < fieldNames.length; i++)
				recordLen += fieldLengths[i];

			o.write(encodeShort(recordLen, false)); 

			byte[] prefix_zero = new byte[20];
			o.write(prefix_zero);

			byte zeros[] = new byte[15];

			// Each field gets a 32-byte descriptor: the GBK name padded to 11 bytes, the type, 4
			// zeros, the length, then the decimal count and 14 zeros or 15 zeros. A name longer
			// than 11 bytes makes the padding length negative and throws before any table is
			// touched.
			for (int i = 0; i < fieldNames.length; i++) {
				byte temp[] = fieldNames[i].getBytes("GBK");
				o.write(temp); 
				o.write(zeros, 0, 11 - temp.length); // pad name to 11 bytes
				o.write(fieldDataTypes[i]); // byte 11
				o.write(zeros, 0, 4); // byte 4: 0
				// write(int) keeps the low eight bits, so lengths must stay within 0 to 255 for
				// the byte to hold them; 300 would be stored as 44.
				o.write(fieldLengths[i]); // byte 1: len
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

			// The layout table keeps each field's type, length and decimals; exportShapefile and
			// updateDbfHeader read them back.
			String sql = "CREATE TABLE IF NOT EXISTS layer_table_layout" +
					" (table_name nvchar," +
					"column_name nvchar," +
					"data_type char," +
					"length INTEGER," +
					"decimals INTEGER," +
					"PRIMARY KEY (table_name, column_name));";
			this.database.execSQL(sql);

			StringBuilder builder = new StringBuilder();
			// CREATE TABLE has no IF NOT EXISTS, so a name already in use throws and the layer is
			// reported as not created.
			builder.append("CREATE TABLE [").append(tableName).append("] (");
			for (int i = 0; i < fieldNames.length; i++) {
				builder.append("[" + fieldNames[i] + "] nvchar,");

				this.database.execSQL(
						"insert into layer_table_layout" +
								"(table_name,column_name,data_type,length,decimals)" +
								" values(?,?,?,?,?)",
						new Object[] { tableName, fieldNames[i], String.valueOf(fieldDataTypes[i]), fieldLengths[i],
								decimalLengths == null ? 0 : decimalLengths[i] });
			}
			builder.append("[xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, [shape] BLOB);");
			// Same columns that loadIndexTree and loadIndexNodes read by position: id, the four
			// bounds, then the oid blob.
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
			// name_field is stored as given, one field name or two joined by a comma.
			values.put("name_field", shpFilePath);
			values.put("xmin", (float)extent[0]);
			values.put("ymin", (float)extent[1]);
			values.put("xmax", (float)extent[2]);
			values.put("ymax", (float)extent[3]);
			values.put("dbf_header", table_layout);
			database.insert("layer_params", null, values);

			// initial the root node
			values = new ContentValues();
			// The root row has id 0 and no oids; saveIndexNodes and writeNode fill the tree later.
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
			// Envelope arguments are xmin, xmax, ymin, ymax.
			layer.extent = new Envelope(extent[0], extent[2], extent[1],
					extent[3]);
			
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
			float[] fExtent = new float[4];
			fExtent[0] = (float)extent[0];
			fExtent[1] = (float)extent[1];
			fExtent[2] = (float)extent[2];
			fExtent[3] = (float)extent[3];
			quadtree = new FeatureQuadTree(fExtent, null);
			layer.spatialIndex = quadtree;

			// cache this record
			this.layers.put(tableName, layer);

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

		// Encodes a geometry as a little-endian shapefile record, the layout readGeometry reads. A
		// two-point line takes 80 bytes: 4 type, 32 box, 4 parts, 4 points, 4 part start and 32
		// coordinates. Types outside the switch, and any exception, give null.
		try {
			ByteArrayOutputStream o = null;
			// 1 point, 3 polyline, 5 polygon, 8 multipoint, 10 multipolygon, 12 multipolyline
			byte geometryType = geometry.getGeometryType();
			switch (geometryType) {
			case 1:
				o = new ByteArrayOutputStream(20);
				o.write(intToLittleEndianBytes(1));
				IPoint point = (IPoint) geometry;
				o.write(doubleToBytes(point.getX())); // byte 8
				o.write(doubleToBytes(point.getY())); // byte 8
				break;
			case 3:
				o = new ByteArrayOutputStream();
				o.write(intToLittleEndianBytes(3));
				ILineString line = (ILineString) geometry;
				o.write(doubleToBytes(geometry.getEnvelope().getXMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMin()));
				o.write(doubleToBytes(geometry.getEnvelope().getXMax()));
				o.write(doubleToBytes(geometry.getEnvelope().getYMax()));
				// A single line is written as one part starting at point 0.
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

				// One ring for the shell plus one per hole; the part starts that follow are 0 and
				// then the running point totals, so a 5-point shell with a 4-point hole gives
				// starts {0, 5} and 9 points.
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
				// A multipolygon is written with polygon type 5. Reading it back into several
				// polygons in readGeometry depends on the orientation of its rings.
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

				// Part starts run across all polygons: shells of 5 and 6 points with one 4-point
				// hole in the first give starts {0, 5, 9} and 15 points.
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
				// A multilinestring is written with polyline type 3, one part per line;
				// readGeometry returns a MultiLineString when there is more than one part.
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

	// 更新指定要素的字段属性或几何位置信息，并返回缓存中的旧要素
	IFeature updateFeature(String tableName, IFeature featureId,
			IFeature feature, boolean updateGraph, boolean updateInfo) {
		// Applies an attribute edit, a geometry edit or both to the feature with featureId's place
		// in the tree, under App's semaphore. It returns the cached feature object that was found
		// there, or null when nothing changed or a check failed. The row is updated by the new
		// feature's oid, so featureId and feature are expected to share an oid.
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
				if (id >= 0 && feature.getValues() != null) {
					old_feature.setName(feature.getValues()[id]);
				}

				id = layer.featureClass.findField(dbNameField2);
				if (id >= 0 && feature.getValues() != null) {
					old_feature.setName2(feature.getValues()[id]);
				}

				String[] values1 = feature.getValues();
				String[] names = layer.featureClass.getFields();
				for (int ii = 0; ii < names.length; ii++) {
					// The cached object is updated in place, so anything holding it sees the new
					// values; the new feature's values must cover every field.
					old_feature.setValue(ii, values1[ii]); // 重新设置条目各个字段

					values.put(names[ii], values1[ii]);
				}
			}
			else {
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

			feature.getShape().recalcEnvelope(); // 取得自身条目区域限
			// A geometry the tree does not accept ends the update before the old entry is removed.
			if (!layer.spatialIndex.containsFeature(feature)) {
				App.getInstance().semp.release();
				return null;
			}

			// The old node is found from featureId, which still describes where the feature sits
			// now.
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

	/**
	 * Adds the features that the last incremental query put into the layer's records, the ones
	 * outside the new strips, to the FeatureClass holding the strip features.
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
		// Answers an envelope query for an editable layer from its quad tree. Empty nodes that
		// hold stored oids are loaded, through ShapeDatabase.loadNodes with autoLink or with
		// batched rowid queries without it. The features are then filtered against the envelope
		// and put into the layer's FeatureClass.
		if (this.layers == null) {
			return null;
		}
		ShapefileReaderBase layer = (ShapefileReaderBase) this.layers
				.get(layerName);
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

		// layer.fields is reused as the node list, created with room for 4000 nodes.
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

		// Cleared so that only this query's rowids map to nodes.
		objectCache.clear();
		buffer.setLength(0);
		buffer.append("[").append(layerName).append("]");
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
				if (temp.size() == 0) {// 如果该节点长度为零
					vals = quadTreeNode.getValues();
					// 如果该节点没有包含任何要素,则跳过
					if ((vals == null) || (vals.length == 0)) {
						continue;
					}
					// 记录需要加载要素的节点
					loads.add(quadTreeNode);
					pendingQueue.insert(temp);
					// featureCount adds the number of stored oids scheduled here.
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
						// Every stored rowid points to its node so that the loaded row can be
						// added to that node's items.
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
				for (index = 0; (index < 300) && (valuesEnum.hasMoreElements()); index++) {
					int rowid = ((Integer) valuesEnum.nextElement())
							.intValue();
					this.buffer.append('?');// 占位
					ids[index] = Integer.toString(rowid);

					this.buffer.append(",");
				}
				this.buffer.deleteCharAt(this.buffer.length() - 1);
				this.buffer.append(")");
				temps = new String[index];
				System.arraycopy(ids, 0, temps, 0, index);
				Cursor cursor;
				int geoId;
				// Without a name field only rowid and shape are read and the feature has no name;
				// otherwise the shpPath column gives the name.
				if (layer.shpPath == null) {
					String[] cols = { "rowid", "shape" };
					cursor = database.query(table, cols,
							this.buffer.toString(), temps, null, null, null);

					while (cursor.moveToNext()) {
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
						point = (IPoint) feature.getShape();
						x1 = point.getX();
						y0 = point.getY();
						y1 = y0;
						x0 = x1;
					}
					// Comparisons are strict, so a feature that only touches the envelope edge is
					// left out.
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
		layer.featureClass.setFeatures(collected);
		return layer.featureClass;
	}

	/**
	 * 根据范围增量查询要素
	 */
	IFeatureClass queryIncremental(String layerName, IEnvelope extent, IEnvelope oldExtent) {
		// Pan variant of queryByEnvelope for editable layers, built like queryFeatureClass.
		// partitionNodesInEnvelope splits the nodes into those to examine and, in outExtents,
		// those of the old region. Strip features go into the FeatureClass and the others found
		// inside extent go into records for commitFeatureClass. A zoom or an unmoved origin falls
		// back to queryByEnvelope.
		if (this.layers == null) {
			return null;
		}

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
		// Moved right and up: strip 1 is the top band above the old ymax and strip 2 the right
		// band beyond the old xmax, with the old region open to the left and bottom.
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
		// layer.fields receives the nodes to examine and outExtents the nodes lying in the old
		// region given by bounds.
		qbTree.partitionNodesInEnvelope(qbTree, coords, layer.fields, bounds,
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
		// Strips are widened by a twentieth of the extent: a 400 by 300 extent gives 20 in x and
		// 15 in y.
		float borderSize = (float) (extent.getWidth() / 20.0);
		float halfSize = (float) (extent.getHeight() / 20.0);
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

				// A node inside the widened strip gives all its features; the others are tested
				// one by one against the strip and then the extent.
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
			// When strip 2 lies below strip 1 it moves down by halfSize, when above it moves up;
			// strip 1 grows both ways.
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
		// With no feature in the strips, records gets the previous result, so commitFeatureClass
		// restores the old set.
		if (collected.size() == 0) {
			oldCollected.clear();
			Vector realCollected = layer.featureClass.getFeatureArray();
			if (realCollected != null) {
				oldCollected.addAll(realCollected);
			}
		}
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

	/**
	 * Rebuilds the stored dbf header of an editable layer from layer_table_layout and writes it to
	 * layer_params. It returns true when a row was updated and false on no row or an exception.
	 * Outside a batch the file is re-encrypted.
	 */
	boolean updateDbfHeader(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer.charset == null
				|| layer.charset
						.equalsIgnoreCase(""))
			layer.charset = "GBK";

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
		// Exactly n layout rows are read, each placed at its field's position, so the header
		// follows the FeatureClass field order whatever order the rows come in.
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
			// one byte for the deletion flag
			short recordLen = 1;
			for (int i = 0; i < fldNames.length; i++)
				recordLen += fldLengths[i];
			// The header is the record length as a short, 20 zero bytes, one 32-byte descriptor
			// per field, then 0x0D 0x20. For example, two fields of lengths 10 and 8 give a record
			// length of 19 and an 88-byte header (2 + 20 + 64 + 2).
			byte[] buf = encodeShort(recordLen, false);
			bs.write(buf);
			buf = new byte[20];
			bs.write(buf);

			byte[] fldName;
			buf = new byte[15];
			for (int i = 0; i < fldNames.length; i++) {
				// The GBK name is padded with zeros to 11 bytes.
				fldName = fldNames[i]
						.getBytes("GBK");
				bs.write(fldName);
				bs.write(buf, 0, 11 - fldName.length);
				bs.write(fldTypes[i]);
				bs.write(buf, 0, 4);
				bs.write(fldLengths[i]);
				// Numeric fields keep their decimal count in the byte after the length; other
				// types get 15 zero bytes.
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
			
			// Inside a batch opened by beginTransaction, the relink and ShapeDatabase.en steps are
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

	/**
	 * Replaces the megabyte threshold that getInstance set from the memory class.
	 */
	void setMaxMemory(int size) {
		maxMemory = size;
	}

	/**
	 * Copies the first n values and a clone of the geometry into a new row through insertFeature.
	 * Unlike createFeature, nothing is logged to edit history. The feature's values must have at
	 * least n entries.
	 */
	IFeature cloneFeature(String layerName, IFeature feature) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		String[] values = feature.getValues();
		int n = layer.featureClass.getFields().length;
		String[] copied = new String[n];
		for (int i = 0; i < n; i++)
			copied[i] = values[i];
		return insertFeature(layerName,
				(IGeometry) ((IClone) feature.getShape()).Clone(), copied);
	}

	
	/**
	 * Rewrites a node's oid array and the data blob of its row from the node's current items. The
	 * row is found in idx_<tableName>_node by the node's index, so tableName must name the layer
	 * and the row must already exist.
	 */
	void writeNode(QuadTreeNode node) {
		node.setValues((int[]) null);
		int n = node.items.size();
		int[] values = new int[n];
		// Each oid takes 4 little-endian bytes. For example, 3 features make a 12-byte blob.
		byte[] buf = new byte[n << 2];
		for (int i = 0; i < n; i++) {
			values[i] = ((IFeature) node.items.elementAt(i))
					.getOid();
			writeIntLittleEndian(values[i], buf, i << 2);
		}
	
		node.setValues(values);
		ContentValues val = new ContentValues();
		val.put("data", buf);
		String sql = String.format("[idx_%s_node]", tableName);
				
		database.update(sql, val,
				String.format("id = %d", Integer.valueOf(node.index)), null);
	
	}

	
	/**
	 * Turns history on without changing its limit.
	 */
	void openUndoRedo() {
		this.historyEnabled = true;
	}

	void closeUndoRedo() {
		this.historyEnabled = false;
	}

	/**
	 * Removes soft-deleted rows for good. It rebuilds the layer's node table from the boxes of the
	 * remaining rows in one transaction and reloads the tree with loadIndexNodes, under App's
	 * semaphore. Cached features of the old tree are dropped, so the next query loads them again.
	 */
	void rebuildIndex(String layerName) {
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e) {
			 	e.printStackTrace();
		}
		// Deleted before the tree is built so that the index holds only rows that still have a
		// shape.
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
			rootNode.insertEntry(rootNode, c.getInt(0),
					c.getFloat(1), c.getFloat(2),
					c.getFloat(3), c.getFloat(4));
		}
		c.close();
		Vector result = new Vector();
		rootNode.collectNodes(rootNode, result);
		
		
		sql = String.format("[idx_%s_node]", layerName);
		String sql2 = String.format("delete from %s",
				sql);
		this.database.beginTransaction();
		this.database.execSQL(sql2);
		DoubleQuadTreeNode aNode;
		byte[] nodeData;
		int count = result.size();
		for (int i = 0; i < count; i++) {
			aNode = (DoubleQuadTreeNode) result
					.elementAt(i);
			int entryCount = aNode.items.size();
			// A node without entries stores a null blob.
			if (entryCount > 0) {
				nodeData = new byte[entryCount << 2];
				int offset = 0;
				for (int j = 0; j < entryCount; j++) {
					writeIntLittleEndian(
							((CellEntry) aNode.items.elementAt(j)).index,
							nodeData, offset);
					offset += 4;
				}
			} else {
				nodeData = null;
			}
			ContentValues val = new ContentValues();
			val.put("id", aNode.index);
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
		
		// Cleared before reloading; loadIndexNodes sets it to the new root, node 0.
		layer.spatialIndex = null;
		loadIndexNodes(layerName);

		App.getInstance().semp.release();
	}

	/**
	 * With history on, the feature's values are loaded first so that the logged clone carries its
	 * attributes; a removal is logged with kind 1 and no new feature.
	 */
	boolean deleteFeature(String layerName, IFeature feature) {
		if (this.historyEnabled)
			if (feature.getValues() == null)
				loadFeatureValues(layerName, feature);
		if (extractFeature(layerName, feature) != null) {
			if (this.historyEnabled) {
				this.changeLog.record(1, layerName, feature.clone(true, true), null);
			}
			return true;
		} else
			return false;
	}

	/**
	 * Takes a feature out of its quad tree node, by equals or else by oid, and nulls its row's
	 * shape. It rewrites the node's blob and returns the removed cached object, or null when the
	 * node or the feature is not found.
	 */
	IFeature extractFeature(String layerName, IFeature feature) {
		QuadTreeNode node = ((ShapefileReaderBase) layers.get(layerName)).spatialIndex
				.findNodeOfFeature(feature);
		if (node == null)
			return null;
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		IFeature removed = null;
		int index = node.items.indexOf(feature);
		if (index == -1) {
			// not the same instance: look it up by oid
			int n = node.items.size();
			for (int i = 0; i < n; i++) {
				if (((IFeature) node.items.get(i)).getOid() == feature.getOid()) {
					removed = (IFeature) node.items.get(i);
					node.items.remove(i);
					break;
				}
			}
			if (removed == null) {
				App.getInstance().semp.release();
				return null;
			}
		} else {
			removed = (IFeature) node.items.get(index);
			node.items.remove(index);
		}
		this.tableName = layerName;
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
	 * Returns the features already loaded that overlap envelope, without loading any. The result
	 * is the shared pendingItems, which is cleared at the next call, so callers copy it if they
	 * need it longer. An empty layer gives an empty list.
	 */
	Vector queryFeatures(String layerName, IEnvelope envelope) {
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
			layer.spatialIndex.collectNodesInEnvelope(layer.spatialIndex, coords, layer.queryNodes);
			int n = layer.queryNodes.size();
			for (int i = 0; i < n; i++) {
				QuadTreeNode node = (QuadTreeNode) layer.queryNodes.get(i);
				Vector features = node.items;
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
		} else {
			ShapefileWriter writer = (ShapefileWriter) layer;
			if (this.autoLink) {
				// With autoLink each returned int is used directly as an oidIndex key, and buckets
				// not loaded yet are skipped.
				int[] cells = ShapeDatabase.quadIndexQueryUseWrap(writer.indexHandle,
						envelope.getXMin(), envelope.getYMin(), envelope.getXMax(),
						envelope.getYMax(), false, false, false);
				if (cells == null)
					return pendingItems;
				for (int i = 0; i < cells.length; i++) {
					Vector features = (Vector) writer.oidIndex.get(cells[i]);
					if (features != null)
						pendingItems.addAll(features);
				}
			} else {
				writer.pendingRecords.clear();
				writer.boundsTree.collectNodesInEnvelope(writer.boundsTree, coords, writer.pendingRecords);
				int n = writer.pendingRecords.size();
				for (int i = 0; i < n; i++) {
					QuadTreeNodeLite node = (QuadTreeNodeLite) writer.pendingRecords.get(i);
					Vector features = node.items;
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

	void endAddUndo() {
		if (this.historyEnabled)
			this.changeLog.endBatch();
	}

	void beginAddUndo() {
		if (this.historyEnabled) {
			this.changeLog.beginBatch();
		}
	}

	/**
	 * The undo step runs inside one batch, so its edits share a database transaction and the file
	 * is encrypted once at the end; with history off it returns 0.
	 */
	int undo() {
		int redone = 0;
		if (this.historyEnabled) {
			this.beginTransaction();
			redone = this.changeLog.undo();
			commitTransaction();
		}
		return redone;
	}

	int redo() {
		int redone = 0;
		if (this.historyEnabled) {
			this.beginTransaction();
			redone = this.changeLog.redo();
			commitTransaction();
		}
		return redone;
	}

	/**
	 * While the flag is set the edit methods skip their own encryption until commitTransaction.
	 */
	void beginTransaction() {
		this.inTransaction  = true;
		this.database.beginTransaction();
	}

	/**
	 * False whenever history is off, whatever the log holds.
	 */
	boolean canRedo() {
		boolean busy;
		if (!this.historyEnabled)
			busy = false;
		else
			busy = this.changeLog.canRedo();
		return busy;
	}

	boolean canUndo() {
		boolean dirty;
		if (!this.historyEnabled)
			dirty = false;
		else
			dirty = this.changeLog.canUndo();
		return dirty;
	}

	/**
	 * Loads a serialized edit log and replays redo until it returns a negative value, all in one
	 * batch. It returns the log's redo count and then clears the log.
	 */
	int loadDiffFile(String fileName) {
		byte[] deflateData = FileReader.readAll(fileName);
		changeLog.deserialize(deflateData);
		int redone = 0;
		beginTransaction();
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

	/**
	 * Writes the serialized edit log to fileName, replacing any file there, under App's semaphore;
	 * nothing is written when the log gives null, and 0 is returned either way.
	 */
	int makeDiffFile(String fileName) {
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e) {
			 	e.printStackTrace();
		}
		byte[] data = this.changeLog.serialize();
		if (data != null) {
			File f = new File(fileName);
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

	
	/**
	 * Shuts the store down: it clears the singleton and empties every queued feature list,
	 * releasing wrapped geometries. It frees the native index handles of fixed layers when
	 * autoLink is set and closes the database. A later getInstance builds a new store.
	 */
	void close() {
		if(instance == null)
			return;
		instance = null;
		
		Vector featureList;
		while(true) {
			// remove returns null once the queue is empty, which ends the loop.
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
		    	// queryFeatures uses them.
		    	if (this.autoLink) 
		    		ShapeDatabase.releaseIndex(((ShapefileWriter)layer).indexHandle);
		    }
		}
		
		try {
			this.database.close();
			this.initialized = false;
			this.layers = null;
			this.pendingQueue = null;
		} catch (Exception e2) {
			e2.printStackTrace();
			return;
		}
	}

	/**
	 * Removes a layer's tables, its params and layout rows and its entry in layers, and
	 * re-encrypts outside a batch. For a fixed layer it also rewrites shp.ix2 without the layer's
	 * records. It returns false only when the layer is not registered.
	 */
	boolean dropLayer(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer == null)
			return false;
		String sql, pwd;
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
					byte[] buf = new byte[length];
					fi.read(buf);
					fi.close();
					f.delete();
					f.createNewFile();
					FileOutputStream fs = new FileOutputStream(f);
					// Records are 104 bytes, and any trailing partial record is dropped. The name
					// is read from the record start up to the first zero byte after offset 0, at
					// most 100 bytes.
					int recordCount = length / 104;
					int index = 0;
					for(int i=0;i<recordCount;i++) {
						int k = 1;
						while(k<100&&buf[index+k]!=0) { k++; }
						String name = new String(buf, index, k, "utf-8");
						// Names are compared ignoring case, so every record of the layer in any
						// case is left out of the rewritten file.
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
			sql = String.format("drop table [idx_%s_node]", layerName);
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

    /**
     * While a password is set the raw handle is withheld and null is returned.
     */
    SQLiteDatabase getDatabase() {
    	if(App.getInstance().getPassword()!=null)
    		return null;
    	return this.database;
    }

    
	/**
	 * Returns the second name field of the layer, or null for an unknown layer.
	 */
	String getAlias(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.dbfPath;
		return null;
	}

	IFeatureClass getFeatureClass(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.featureClass;
		return null;
	}

	/**
	 * Returns the first name field of the layer, or null for an unknown layer.
	 */
	String getSourcePath(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.shpPath;
		return null;
	}

	IEnvelope getExtent(String layerName) {
		ShapefileReaderBase layer = (ShapefileReaderBase) layers
				.get(layerName);
		if (layer != null)
			return layer.extent;
		return null;
	}

	/**
	 * An empty table gives NULL, read as 0.
	 */
	int getMaxRowId(String layerName) {
		String sql = String.format("select max(rowid) as maxid from [%s]",
				layerName);
		Cursor c = this.database.rawQuery(sql, null);
		c.moveToNext();
		int maxRowId = c.getInt(0);
		c.close();
		return maxRowId;
	}

    /**
     * Replaces a layer's rows in map.dat with those in <dirPath><layerName>.dat, opened read-only,
     * and then deletes that file. The params and layout rows and the data table are copied for
     * both kinds of layer, plus the node table for editable layers. For fixed layers map.idx is
     * also rebuilt. It returns 1 on success and 0 when the file is missing or a step fails.
     */
    public int saveLayer(String layerName) {
        String dbName = String.format("%s%s.dat", dirPath, layerName);
        File dbFile = new File(dbName);
        if (!dbFile.exists())
            return 0;

        ShapefileReaderBase layer = (ShapefileReaderBase) layers.get(layerName);
        SQLiteDatabase db = null;

        if (layer instanceof ShapefileWriter) {

            ((ShapefileWriter)layer).layerName = String.format("%s%s.bin", dirPath, layer.filePath);

            try {
                // The whole copy runs in one batch; commitTransaction below ends it.
                beginTransaction();
                db = SQLiteDatabase.openDatabase(dbName, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                // The old params row is deleted and the one from the .dat file inserted in its
                // place, its columns named explicitly.
                database.execSQL("delete from fixed_layer_params where table_name=?", new Object[]{layer.filePath});
                Cursor cursor = db.rawQuery("select table_name,geometry_type,name_field,idxOffset,idxLength,xmin,ymin,xmax,ymax,dbf_header,charset from fixed_layer_params where table_name=?", new String[]{layer.filePath});
                cursor.moveToNext();

                ContentValues values = new ContentValues();
                values.put("table_name", cursor.getString(0));
                values.put("geometry_type", cursor.getInt(1));
                values.put("name_field", cursor.getString(2));
                values.put("idxOffset", cursor.getInt(3));
                values.put("idxLength", cursor.getInt(4));
                values.put("xmin", cursor.getFloat(5));
                values.put("ymin", cursor.getFloat(6));
                values.put("xmax", cursor.getFloat(7));
                values.put("ymax", cursor.getFloat(8));
                values.put("dbf_header", cursor.getBlob(9));
                values.put("charset", cursor.getString(10));
                database.insert("fixed_layer_params", null, values);
                cursor.close();

                database.execSQL("delete from fixed_layer_table_layout where table_name=?", new Object[]{layer.filePath});
                Vector names = new Vector();
                // Columns are read by position, as in the schema: table_name, column_name,
                // data_type, length, decimals.
                cursor = db.rawQuery("select * from fixed_layer_table_layout", null);
                while (cursor.moveToNext()) {
                    if (cursor.getString(0).equalsIgnoreCase(layer.filePath)) {
                        String name = cursor.getString(1);
                        names.addElement(name);
                        database.execSQL("insert into [fixed_layer_table_layout] (table_name,column_name,data_type,length,decimals) values(?,?,?,?,?)",
                                new Object[]{layer.filePath, name, String.valueOf(cursor.getString(2).charAt(0)), cursor.getInt(3), cursor.getInt(4)});
                    }
                }
                cursor.close();

                // The data table is rebuilt with the field columns and a __mbr blob; size + 1
                // placeholders cover both.
                database.execSQL(String.format("drop table [%s]", layer.filePath));
                int size = names.size();
                StringBuilder sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS [");
                sql.append(layer.filePath);
                sql.append("] (");
                for (int i = 0; i < size; i++) {
                    sql.append("[" + (String) names.get(i) + "] nvchar,");
                }
                sql.append("__mbr BLOB);");
                database.execSQL(sql.toString());

                StringBuilder sb = new StringBuilder();
                sb.append("insert into ");
                sb.append("[" + layer.filePath + "]");
                sb.append(" values (");
                size++;
                for (int i = 0; i < size; i++)
                    sb.append("?,");
                sb.deleteCharAt(sb.length() - 1);
                sb.append(");");
                String SQL = sb.toString();

                Object[] args = new Object[size];
                String table = String.format("[%s]", layer.filePath);
                int rowid = 0;
                int rows;
                // Rows are copied in pages of 300 rowids until a page returns fewer rows: 650 rows
                // with no gaps give 300, 300 and 50.
                do {
                    cursor = db.rawQuery(String.format("select * from %s where rowid>%d and rowid<=%d", table, rowid, rowid + 300), null);
                    rowid += 300;
                    rows = 0;
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < size - 1; i++)
                            args[i] = cursor.getString(i);
                        args[size - 1] = cursor.getBlob(size - 1);
                        database.execSQL(SQL, args);
                        rows++;
                    }
                    cursor.close();
                } while (rows == 300);
                db.close();

                File file = new File(dirPath + layer.filePath + ".dat");
                file.delete();

                File oldIndex = new File(dirPath + "map.idx");
                // The new index is assembled in __map.idx and renamed over map.idx only after the
                // commit.
                File newIndex = new File(dirPath + "__map.idx");
                if (newIndex.exists())
                    newIndex.delete();
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(
                        newIndex, true));

                BufferedInputStream in = new BufferedInputStream(new FileInputStream(oldIndex));
                // The first 6 bytes of map.idx are copied unchanged.
                byte[] buf = new byte[6];
                in.read(buf);
                in.close();
                out.write(buf);

                // Rebuild the index file: the saved layer's block comes from its .bin file, the others from the old index
                cursor = database.rawQuery("select table_name,idxOffset,idxLength from fixed_layer_params", null);
                // Blocks are appended one after another after the 6-byte head, so blocks of 100
                // and 40 bytes get offsets 6 and 106.
                int offset = 6;
                while (cursor.moveToNext()) {
                    ShapefileReaderBase lyr = (ShapefileReaderBase) layers.get(cursor.getString(0));
                    if (lyr instanceof ShapefileWriter) {
                        ShapefileWriter writer = (ShapefileWriter) lyr;
                        int o = cursor.getInt(1);
                        int l = cursor.getInt(2);
                        // idxLength and idxOffset take the block's new length and offset here.
                        // The update loop below writes them back to the params row.
                        writer.idxLength = l;

                        if (!lyr.filePath.equalsIgnoreCase(layerName)) {
                            byte[] idx = new byte[l];
                            in = new BufferedInputStream(new FileInputStream(dirPath + "map.idx"));
                            in.skip(o);
                            in.read(idx);
                            in.close();
                            out.write(idx);
                            writer.idxOffset = offset;
                            offset += l;
                        } else {
                            byte[] idx = new byte[l];
                            in = new BufferedInputStream(new FileInputStream(dirPath + lyr.filePath + ".bin"));
                            in.skip(o);
                            in.read(idx);
                            in.close();
                            out.write(idx);
                            writer.idxOffset = offset;
                            offset += l;
                        }
                    }
                }
                out.close();

                // The new offsets and lengths of every fixed layer are written back to
                // fixed_layer_params.
                Enumeration elms = layers.elements();
                while (elms.hasMoreElements()) {
                    ShapefileReaderBase lyr = (ShapefileReaderBase) elms.nextElement();
                    if (lyr instanceof ShapefileWriter) {
                        ShapefileWriter writer = (ShapefileWriter) lyr;
                        database.execSQL("update fixed_layer_params set idxOffset=?,idxLength=? where table_name=?",
                                new Object[]{writer.idxOffset, writer.idxLength, lyr.filePath});
                    }
                }
                commitTransaction();

                // commitTransaction has already cleared inTransaction, so this block runs here and
                // relinks when autoLink is set before encrypting.
                if (!inTransaction) {
                    String pwd = App.getInstance().getPassword();
                    if (pwd != null) {
                        if (autoLink)
                            ShapeDatabase.relink();
                        ShapeDatabase.en(pwd, dbPath);
                    }
                }

                oldIndex.delete();
                newIndex.renameTo(oldIndex);
            } catch (Exception e) {
                // On failure the batch ends without being marked successful, so the copied rows
                // are rolled back, and the .dat file is closed.
                if (inTransaction) {
                    database.endTransaction();
                    inTransaction = false;
                }
                if (db != null && db.isOpen())
                    db.close();
                return 0;
            }
        } else {
            try {
                beginTransaction();
                db = SQLiteDatabase.openDatabase(dbName, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                database.execSQL("delete from layer_params where table_name=?", new Object[]{layer.filePath});
                // Read by position: name, type, name_field, the four bounds, the dbf header, and
                // charset when a ninth column exists.
                Cursor cursor = db.rawQuery("select * from layer_params where table_name=?", new String[]{layer.filePath});
                cursor.moveToNext();

                ContentValues values = new ContentValues();
                values.put("table_name", cursor.getString(0));
                values.put("geometry_type", cursor.getInt(1));
                values.put("name_field", cursor.getString(2));
                values.put("xmin", cursor.getFloat(3));
                values.put("ymin", cursor.getFloat(4));
                values.put("xmax", cursor.getFloat(5));
                values.put("ymax", cursor.getFloat(6));
                values.put("dbf_header", cursor.getBlob(7));
                if (cursor.getColumnCount() > 8) {
                    values.put("charset", cursor.getString(8));
                }
                database.insert("layer_params", null, values);
                cursor.close();

                database.execSQL("delete from layer_table_layout where table_name=?", new Object[]{layer.filePath});
                Vector names = new Vector();
                cursor = db.rawQuery("select * from layer_table_layout", null);
                while (cursor.moveToNext()) {
                    if (cursor.getString(0).equalsIgnoreCase(layer.filePath)) {
                        String name = cursor.getString(1);
                        names.addElement(name);
                        database.execSQL("insert into [layer_table_layout] (table_name,column_name,data_type,length,decimals) values(?,?,?,?,?)",
                                new Object[]{layer.filePath, name, String.valueOf(cursor.getString(2).charAt(0)), cursor.getInt(3), cursor.getInt(4)});
                    }
                }
                cursor.close();

                database.execSQL(String.format("drop table [%s]", layer.filePath));
                int size = names.size();
                StringBuilder sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS [");
                sql.append(layer.filePath);
                sql.append("] (");
                for (int i = 0; i < size; i++) {
                    sql.append("[" + (String) names.get(i) + "] nvchar,");
                }
                sql.append("[xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, [shape] BLOB);");
                database.execSQL(sql.toString());

                StringBuilder sb = new StringBuilder();
                sb.append("insert into ");
                sb.append("[" + layer.filePath + "]");
                sb.append(" values (");
                // Fields plus the four box columns and the shape blob make size + 5 placeholders.
                size += 5;
                for (int i = 0; i < size; i++)
                    sb.append("?,");
                sb.deleteCharAt(sb.length() - 1);
                sb.append(");");
                String SQL = sb.toString();

                Object[] args = new Object[size];
                String table = String.format("[%s]", layer.filePath);
                int rowid = 0;
                int rows;
                do {
                    cursor = db.rawQuery(String.format("select * from %s where rowid>%d and rowid<=%d", table, rowid, rowid + 300), null);
                    rowid += 300;
                    rows = 0;
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < size - 5; i++)
                            args[i] = cursor.getString(i);
                        // The box is read as floats and the shape as a blob, matching the table
                        // built above.
                        args[size - 5] = cursor.getFloat(size - 5);
                        args[size - 4] = cursor.getFloat(size - 4);
                        args[size - 3] = cursor.getFloat(size - 3);
                        args[size - 2] = cursor.getFloat(size - 2);
                        args[size - 1] = cursor.getBlob(size - 1);
                        database.execSQL(SQL, args);
                        rows++;
                    }
                    cursor.close();
                } while (rows == 300);

                // The node table is recreated with the schema createLayer uses and filled in pages
                // of 300 rows.
                database.execSQL(String.format("drop table [idx_%s_node]", layer.filePath));
                sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS [idx_");
                sql.append(layer.filePath);
                sql.append("_node] ([id] INT, [xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, [data] BLOB, PRIMARY KEY ([id]));");
                database.execSQL(sql.toString());

                SQL = String.format("insert into [idx_%s_node] values (?,?,?,?,?,?)", layer.filePath);
                args = new Object[6];
                rowid = 0;
                do {
                    cursor = db.rawQuery(String.format("select * from [idx_%s_node] where rowid>%d and rowid<=%d", layer.filePath, rowid, rowid + 300), null);
                    rowid += 300;
                    rows = 0;
                    while (cursor.moveToNext()) {
                        args[0] = cursor.getInt(0);
                        args[1] = cursor.getFloat(1);
                        args[2] = cursor.getFloat(2);
                        args[3] = cursor.getFloat(3);
                        args[4] = cursor.getFloat(4);
                        args[5] = cursor.getBlob(5);
                        database.execSQL(SQL, args);
                        rows++;
                    }
                    cursor.close();
                } while (rows == 300);

                commitTransaction();

                if (!inTransaction) {
                    String pwd = App.getInstance().getPassword();
                    if (pwd != null) {
                        if (autoLink)
                            ShapeDatabase.relink();
                        ShapeDatabase.en(pwd, dbPath);
                    }
                }

                db.close();

                File file = new File(dirPath + layer.filePath + ".dat");
                System.out.println(file.getAbsolutePath());
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                if (inTransaction) {
                    database.endTransaction();
                    inTransaction = false;
                }
                if (db != null && db.isOpen())
                    db.close();
                return 0;
            }
        }
        return 1;
    }

    /**
     * Commits the open database transaction and clears the batch flag. The file is encrypted here
     * only when a beginTransaction batch was open and a password is set. Unlike the single edits,
     * this path does not relink.
     */
    void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
        String pwd = App.getInstance().getPassword();
        if (inTransaction && (pwd != null)) {
            ShapeDatabase.en(pwd, dbPath);
        }
        inTransaction = false;
    }
}

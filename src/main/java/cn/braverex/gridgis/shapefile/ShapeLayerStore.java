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

final class ShapeLayerStore
{
	static ShapeLayerStore instance;
	SQLiteDatabase database;
	Hashtable layers;
	private String activeLayerName;
	private Queue pendingQueue;
	private int featureCount;
	private String dirPath;
	private String dbPath;
	private ShapeStoreWorker worker = new ShapeStoreWorker(this);
	private Vector entries = new Vector();
	boolean autoLink = true;
	private Comparator comparator = new NodeComparator(this);
	private Runtime runtime = Runtime.getRuntime();
	private int headerSize = 52;
	private Vector candidates = new Vector();
	private Vector dirtyList = new Vector();
	private Vector emptyBuckets = new Vector();
	private double[] bounds = new double[4];
	private IEnvelope extent = null;
	private boolean closed = false;
	private Hashtable objectCache = new Hashtable(40000);
	private StringBuffer buffer = new StringBuffer(1000);
	private double[] coords = new double[4];
	private byte[] doubleBuffer = new byte[8];
	private byte[] byteBuffer = new byte[4];
	private byte[] shortBuffer = new byte[2];
	private boolean modified = false;
	private boolean dirty2 = false;
	private boolean locked = false;

	private ShapeLayerStore()
	{
	}

	/**
	 * Despite the name, the low byte goes to offset first. 0x01020304 is stored as 04 03 02 01.
	 */
	private static void writeIntBigEndian(int value, byte[] buf, int offset)
	{
		for (int i = 3; i >= 0; i--)
			buf[offset+(3-i)] = (byte) (value >> (24 - (i * 8)));
	}

	/**
	 * Writes the IEEE bits low byte first into the shared doubleBuffer. The array is reused, so
	 * callers must consume it before the next call.
	 */
	private final byte[] doubleToBytes(double i)
	{
		Long l = Double.doubleToLongBits(i);
		for (int index = 0; index < 8; index++)
		{
			doubleBuffer[index] = l.byteValue();
			l >>= 8;
		}
		return doubleBuffer;
	}

	/**
	 * Low byte first into the shared shortBuffer, which is overwritten on every call.
	 */
	private final byte[] shortToBytes(short s)
	{
		for (int i = 1; i >= 0; i--)
			shortBuffer[1 - i] = (byte) (s >>> (8 - (i * 8)));
		return shortBuffer;
	}

	/**
	 * Low byte first into a new two-byte array.
	 */
	private static byte[] encodeShort(short s, boolean littleEnd)
	{
		byte[] buf = new byte[2];
		for (int i = 1; i >= 0; i--)
			buf[1 - i] = (byte) (s >>> (8 - (i * 8)));

		return buf;
	}

	/**
	 * Lazy singleton. The instance is stored before setup, so any early return below leaves a
	 * cached instance, and later calls return it without retrying setup.
	 */
	static ShapeLayerStore getInstance()
	{
		if (instance == null)
		{
			instance = new ShapeLayerStore();
			if (!instance.dirty2)
			{
				instance.pendingQueue = new Queue(10000);
				instance.featureCount = 0;
				instance.dirty2 = true;
				// 80 percent of the per-app memory class in megabytes. A 128 MB class gives 102.
				instance.headerSize = (int) (0.8 * ((ActivityManager) App.getInstance()
                        .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

				instance.layers = new Hashtable();
				String path = DataProvider.getDataProvider().getDicPath();
				// Keeps the trailing separator, so "/sdcard/map/dic.dat" gives "/sdcard/map/", and
				// map.dat sits beside the dictionary file.
				instance.dirPath = path.substring(0, path.lastIndexOf(File.separatorChar) + 1);
				String p = instance.dirPath + "map.dat";
				instance.database = SQLiteDatabase.openOrCreateDatabase(p, null);
				instance.dbPath = p;
				// Layers are read only when layer_params already has rows. With an empty table,
				// only loadLayers and CosmeticLayer.init run.
				if (instance.countRows("layer_params") > 0)
				{
                    // the stored layers are only loaded with a valid licence
                    try
                    {
							TelephonyManager tele = (TelephonyManager) App.getInstance().
							getSystemService(Context.TELEPHONY_SERVICE);
							byte[] c = FileReader.readAll(App.getInstance().getLicensePath());
							if (c == null)
							{
								path = DataProvider.cxzvasf(tele, App.getInstance().getPackageName());
								if (path.equalsIgnoreCase("-1"))
								{
									// On each failed check, the app is notified through the
									// message handler and setup stops before any layer is read.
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
                        // Any failure here also ends setup with no layers loaded.
                        return instance;
                    }
                   
					Cursor cursor = (Cursor) ShapeDatabase.getLayerParams(instance.database);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							String layerName = cursor.getString(0);
							byte geometryType = (byte) cursor.getShort(1);
							String fields = cursor.getString(2);
							ShapefileReaderBase reader = new ShapefileReaderBase(instance);
							// Columns 3 to 6 are xmin, ymin, xmax, ymax. They are passed in the
							// order xmin, xmax, ymin, ymax.
							Envelope extent = new Envelope(cursor.getFloat(3), cursor.getFloat(5),
									cursor.getFloat(4), cursor.getFloat(6));
							reader.extent = extent;
							// The field column holds either "shp,dbf" or a single shp path.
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
							// The charset column is read only when it exists. The table created
							// below has just eight columns.
							if (cursor.getColumnCount() > 8)
							{
								String charsetName = cursor.getString(8);
								reader.charset = charsetName;
							}
							reader.filePath = layerName;
							instance.layers.put(layerName, reader);
						}
						cursor.close();
					}
					else
					{
						instance.database.execSQL(
								"CREATE TABLE IF NOT EXISTS layer_params (table_name nvchar," +
								"geometry_type TINYINT,name_field nvchar,[xmin] FLOAT, [ymin] FLOAT, " +
								"[xmax] FLOAT, [ymax] FLOAT, dbf_header BLOB, PRIMARY KEY (table_name));");
					}
					if (instance.autoLink)
                    {
                        ShapeDatabase.init(p);
                    }
					// Rows must arrive grouped by table name. The accumulated field list is
					// flushed each time the name changes, and once more after the loop for the
					// last table. Each table name must already be a key in layers, or get returns
					// null.
					cursor = (Cursor) ShapeDatabase.getLayerFields(instance.database);
					if (cursor != null)
					{
						Vector fieldVector = new Vector();
						String tableName = null;
						while (cursor.moveToNext())
						{
							String tName = cursor.getString(0);
							// Names are compared case-insensitively, so rows differing only in
							// case join the same group.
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
									for (int i = 0; i < value.length; i++)
										pool.fieldNames[i] = "[" + value[i] + "]";
								}
								tableName = cursor.getString(0);
							}
							fieldVector.addElement(cursor.getString(1));
						}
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
					instance.loadIndexTree();
                }
                // Failures while loading layers or the cosmetic layer are only printed, and the
                // instance is still returned.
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
	 * The division form avoids int overflow from numParts * 4 on huge counts. For example, with
	 * 100 bytes left and 2 parts, 8 index bytes leave room for at most (100 - 8) / 16 = 5 points.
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
	 * Part start indexes must be non-negative and non-decreasing. The caller appends numPoints as
	 * the last entry, so the last part also ends within the point count.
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
	 * Selects the half-open rowid range (startOid, endOid]. For example, 100 and 200 return rows
	 * 101 through 200.
	 */
	private static Cursor queryRowRange(SQLiteDatabase database, String tableName, int startOid, int endOid)
	{
		return database.query(tableName, null, String.format("rowid>%d and rowid<=%d", startOid, endOid),
				null, null, null, null);
	}

	// shape types: 1 point, 3 polyline, 5 polygon, 8 multipoint; anything else gives null
	static IGeometry readGeometry(byte[] b, int offset)
	{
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
			if (numPoints > (b.length - offset) / 16)
				return null;
			// Zero or one point is returned as a single Point, not a MultiPoint.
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
			int[] pointIndex = new int[numParts + 1];
			for (int i = 0; i < numParts; i++)
			{
				pointIndex[i] = Converter.bytesToIntLittleEndian(b, offset);
				offset += 4;
			}
			// The sentinel lets every part, including the last, take its length as next start
			// minus own start.
			pointIndex[numParts] = numPoints;
			if (!validPartIndex(pointIndex))
				return null;
			MultiLineString multi = new MultiLineString(numParts, extent);
			for (int i = 0; i < numParts; i++)
			{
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
			// A single-part polyline is returned as a plain LineString. Zero parts give an empty
			// MultiLineString.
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
			// A polygon needs at least one part, because rings[0] is used without a check.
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
			// Ring 0 always starts the first polygon. A later clockwise ring starts a new polygon,
			// and a counter-clockwise ring is a hole of the current one. For example, rings CW,
			// CCW, CW give partCount 2 and numInteriorRing {1, 0}.
			boolean[] isCCW = new boolean[numParts];
			int[] numInteriorRing = new int[numParts];
			// isCCW[0] stays false because ring 0 is taken as an outer ring without testing it.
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
			// All rings after the first are holes, so one Polygon is returned rather than a
			// MultiPolygon.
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
				MultiPolygon multiPolygon = new MultiPolygon(partCount, extent);
				Polygon polygon = new Polygon(rings[0], numInteriorRing[0]);
				// i indexes polygons and j indexes holes. The hole arrays were sized by the
				// counting pass above, so both passes must classify the rings the same way.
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
}

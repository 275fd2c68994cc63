/*
 * Keeps the map's editable feature classes in memory and mirrors them to two stores: a SQLite
 * database beside the dictionary file, and a fixed-layout binary data file with a companion
 * attribute file. The single instance, made by getInstance, opens the database and rebuilds one
 * DynamicFeatureClass per table from serialized shape blobs. addFeature, updateFeature,
 * deleteFeature and the class methods then keep table rows and memory in step. For the binary
 * store, setDataSource must run first, then init, which parses the header and registers each layer
 * through addFeatureClass, then load, which decodes every feature record; save writes both files
 * back from the same header. draw renders every registered class and, in a second pass, its
 * labels.
 */
package cn.braverex.gridgis.geodatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.FileReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Vector;

public class UserDataInterface {
	/**
	 * Built lazily by getInstance; the one object owns both the database handle and the
	 * binary-file state.
	 */
	private static UserDataInterface instance;
	/**
	 * DynamicFeatureClass objects from database tables and from header layers alike; addFeature,
	 * deleteFeature and getFeature return null or false for any class not in this list.
	 */
	private Vector featureClasses = new Vector();
	private FileHeader fileHeader;
	private String dataPath;
	private String otherAttPath;
	
	/**
	 * Header bytes after the 4-byte identifier and 4-byte length field, headerLength-4 bytes long;
	 * their last 4 bytes hold the feature count, which save replaces while copying the rest
	 * unchanged.
	 */
	private byte[] headerBytes;
	/**
	 * Value of the header's length field; feature records start at headerLength + 4, right after
	 * identifier and header.
	 */
	private int headerLength;
	
	/**
	 * Number of feature records, read by init and recomputed by save; zero makes load return at
	 * once.
	 */
	private int totalFeatureCount;
	/**
	 * Whole companion attribute file, read on the first innerLoadOtherAttribute call that needs it
	 * and kept afterwards.
	 */
	private byte[] otherAttBytes;
	
	private UserDataInterface() {
		// 数据库文件与字典文件同名，扩展名为 bin
		String s = DataProvider.getDataProvider().getDicPath();
		// Drops the last three characters of the path, so "/data/m.abc" becomes "/data/m.bin"; the
		// path is assumed to end in a three-letter extension.
		File f = new File(s.substring(0, s.length()-3) + "bin");
		// openOrCreateDatabase creates an empty database file when none exists, so a first run
		// yields no feature classes.
		database = SQLiteDatabase.openOrCreateDatabase(f, null);				
		loadFeatureClasses();
	}
	
	private void loadFeatureClasses() {
		String[] cols = { "name" };
		Cursor cursor = database.query("sqlite_master", cols, null, null, null, null, null);
		Vector tns = new Vector();
		// The first sqlite_master row is consumed here and never loaded; each later row's name is
		// taken as a layer table.
		cursor.moveToNext();
		while (cursor.moveToNext())
			tns.addElement(cursor.getString(0)); // 层名
		cursor.close();
		try {
			for (int i = 0; i < tns.size(); ++i) {
				// Column 0 is the rowid and column 1 the first declared column, which
				// addFeatureClass declares as the shape blob, so attribute columns start at index
				// 2.
				String[] cols2 = {"rowid", "*"};
				Cursor c = database.query((String)tns.get(i), cols2, null, null, null, null, null);
				// The feature class is built from the column names of the first row only, so a
				// table with no rows never gets one.
				boolean b = false; // 是否已创建图层
				DynamicFeatureClass fc = null;
				int nameIndex = -1;
				try {
				while (c.moveToNext()) {
					int n = c.getColumnCount();
					if (!b) {
						String[] fields = null;
						// With only rowid and shape columns, fields stays null and the class is
						// created with no attribute fields.
						if (n > 2) {
							fields = new String[n-2];
						}
						for (int k = 2; k < n; ++k) {
							fields[k-2] = c.getColumnName(k); // 字段名
							// nameIndex holds the cursor column index, not the field index, which
							// is why the row loop compares it with k rather than k-2.
							if (fields[k-2].equalsIgnoreCase("name")) 
								nameIndex = k;
						}
						fc = new DynamicFeatureClass((String)tns.get(i), fields, 0);
						b = true;
					}
					int oid = c.getInt(0);
					ByteArrayInputStream bais = new ByteArrayInputStream(c.getBlob(1));
					// Shape blobs are Java-serialized geometry; openShapeStream limits which
					// classes may be deserialized.
					ObjectInputStream ois = openShapeStream(bais);
					IGeometry shape = (IGeometry)ois.readObject();
					ois.close();
					bais.close();
					String name = null;
					// Attribute values line up with fields: cursor column k goes to att[k-2].
					String[] att = new String[n-2];
					for (int k = 2; k < n; ++k) {
						if (k == nameIndex)
							name = c.getString(k);
						att[k-2] = c.getString(k);
					}
					// The rowid becomes the feature oid, the key deleteFeature and updateFeature
					// use in their WHERE clause.
					Feature fe = new Feature(shape, name, oid, 0, 0);
					fe.setValues(att);
					fc.addFeature(fe);
				}
				} finally {
					c.close();
				}
				// An empty table is dropped here, so a class created by addFeatureClass that never
				// received a feature does not survive the next start.
				if (fc == null)
					database.execSQL("drop table [" + (String)tns.get(i) + "]");
				else
					featureClasses.addElement(fc);				
			}
		} catch (Exception e) {
			// Any failure, including a rejected shape class, stops loading all remaining tables;
			// classes already added stay registered.
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps the stream so resolveClass accepts only names under cn.braverex.gridgis., java.lang.
	 * or java.util., and primitive arrays, before normal resolution.
	 */
	private static ObjectInputStream openShapeStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String n = desc.getName();
				int d = 0;
				// Array names carry one '[' per dimension; for
				// "[[Lcn.braverex.gridgis.geometry.Point;" d becomes 2 and base
				// "Lcn.braverex.gridgis.geometry.Point;".
				while (d < n.length() && n.charAt(d) == '[')
					++d;
				String base = n.substring(d);
				// A one-character base after '[' is a primitive element code such as "F" in "[F".
				if (d > 0 && base.length() == 1)
					return super.resolveClass(desc); // 基本类型数组
				// Object-array element names are wrapped as L...;, which is stripped so the prefix
				// test sees the plain class name.
				if (d > 0 && base.startsWith("L") && base.endsWith(";"))
					base = base.substring(1, base.length() - 1);
				// Any other class raises InvalidClassException, which aborts the readObject call
				// in loadFeatureClasses.
				if (!base.startsWith("cn.braverex.gridgis.") && !base.startsWith("java.lang.")
						&& !base.startsWith("java.util."))
					throw new InvalidClassException(n, "unexpected class in shape data");
				return super.resolveClass(desc);
			}
		};
	}
	
	private static final byte[] floatToBytes(float value, boolean bigEndian) {
		// The float's IEEE 754 bit pattern is emitted as four little-endian bytes; every caller
		// here passes false.
		return intToBytes(Float.floatToIntBits(value), false);
	}
	
	private static final byte[] intToBytes(int value, boolean bigEndian) {
		byte[] b = new byte[4];
		// Big-endian puts the most significant byte first: 0x01020304 gives {1,2,3,4}.
		if (bigEndian) {
			int i = 0;
			while (i < 4) {
				b[i] = (byte)(value >> (24 - i * 8));
				++i;
			}
		} else {
			// Little-endian: at i=3 the shift is 0, so b[0] gets the lowest byte; 0x01020304 gives
			// {4,3,2,1} and 1 gives {1,0,0,0}.
			int i = 3;
			while (i >= 0){
				b[3-i] = (byte)(value >> (24 - i * 8));
				--i;
			}
		}
		return b;
	}
				
	public static UserDataInterface getInstance() {
		// The first call opens the database and loads its tables; later calls return the same
		// object.
		if (instance == null)
			instance = new UserDataInterface();
		return instance;
	}		
	
	/**
	 * Set once in the constructor; all row operations go through it.
	 */
	private SQLiteDatabase database;
	
	public IFeature addFeature(DynamicFeatureClass fc, IGeometry shape, String[] att) {
		// Rejects classes not registered here and, when the class has fields, requires exactly one
		// value per field; a class with null fields accepts any att.
		if (!featureClasses.contains(fc))
			return null;
		if (fc.getFields() != null) {
			if (att == null || fc.getFields().length != att.length)
				return null;
		}
		String name = "";
		// getNameIndex is used directly as an index into att.
		if (fc.getNameIndex() != -1)
			name = att[fc.getNameIndex()];
		Feature fe = new Feature(shape, name, 0, 0, 0);
		fe.setValues(att);
		
		// The shape is stored with Java serialization, the form loadFeatureClasses reads back; an
		// IOException is only printed and the insert goes ahead with whatever bytes were written.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(fe.getShape());
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ContentValues cv = new ContentValues();
		// "shape" is the blob column addFeatureClass declares; each field value goes to the column
		// of the same name.
		cv.put("shape", baos.toByteArray());
		for (int i = 0; fc.getFields() != null && i < fc.getFields().length; ++i)
			cv.put(fc.getFields()[i], fe.getValue(i));				
		database.insert(fc.getName(), null, cv);
		// The table's highest rowid is taken as the new row's id and becomes the oid of the
		// feature added to memory; a second Feature is built because the first carries oid 0.
		String[] cols = { "max(rowid)" };
		Cursor oid = database.query(fc.getName(), cols, null, null, null, null, null);
		if (oid.moveToNext()) {
			Feature fe1 = new Feature(shape, name, oid.getInt(0), 0, 0);
			fe1.setValues(att);
			fc.addFeature(fe1);
			oid.close();
			return fe1;
		} else {
			oid.close();
			return null;
		}
	}
	
	/**
	 * Matches names case-insensitively, as SQLite table names are, and returns an existing class
	 * even when its fields differ from fieldNames.
	 */
	public DynamicFeatureClass addFeatureClass(String name, String[] fieldNames) {
		for (int i = 0; i < featureClasses.size(); ++i) {
			DynamicFeatureClass dfc = (DynamicFeatureClass)featureClasses.elementAt(i);
			if (dfc.getName().equalsIgnoreCase(name))
				return dfc;
		}
		DynamicFeatureClass dfc = new DynamicFeatureClass(name, fieldNames, 0);
		featureClasses.addElement(dfc);
		// Builds, for example, CREATE TABLE [roads] ([shape] BLOB, [name] nvchar, [width] nvchar);
		// the type name contains CHAR, so SQLite gives those columns text affinity.
		String sql = "CREATE TABLE [" + name + "] ([shape] BLOB";
		if (fieldNames != null) {
			for (int k = 0; k < fieldNames.length; ++k)
				sql += ", [" + fieldNames[k] + "] nvchar";
		}
		sql += ");";
		database.execSQL(sql);
		return dfc;
	}
	
	/**
	 * Validation mirrors addFeature: the class must be registered and, when it has fields, the
	 * feature must carry one value per field.
	 */
	public boolean deleteFeature(DynamicFeatureClass fc, IFeature feature) {
		if (!featureClasses.contains(fc))
			return false;
		if (fc.getFields() != null && feature != null) {
			if (feature.getValues() == null || fc.getFields().length != feature.getValues().length)
				return false;
		}
		fc.removeFeature(feature);
		// The row removed is the one whose rowid equals the feature's oid.
		String sql = String.format("delete from [%s] where rowid=%d", new Object[]{fc.getName(), feature.getOid()});
		database.execSQL(sql);
		return true;
	}
	
	/**
	 * The first pass draws all geometry and the second all labels, so every label lands above
	 * every shape.
	 */
	public void draw(IDisplay display, boolean drawLabels, ISymbol pointSymbol, ISymbol lineSymbol,
			ISymbol polygonSymbol) {
		int fcc; DynamicFeatureClass fc; int fi;
		if (featureClasses == null)
			return;
		fcc = featureClasses.size();
		for (int ci = 0; ci < fcc; ++ci) {
			fc = (DynamicFeatureClass)featureClasses.elementAt(ci);
			fi = fc.getFeatureCount();
			for (int fi1 = 0; fi1 < fi; ++fi1) {
				IGeometry g = fc.getFeature(fi1).getShape();
				// Codes 1 and 8 use the marker symbol, 3 and 12 the line symbol, 5 and 10 the fill
				// symbol; any other code is skipped, and a symbol not of the cast type raises
				// ClassCastException.
				switch (g.getGeometryType()) {
				case 1: { // 点
					display.DrawPoint(g, (IMarkerSymbol)pointSymbol);
					break; 
					}
				case 3: { // 线
					display.DrawPolyline(g, (ILineSymbol)lineSymbol);
					break; 
					}
				case 5: { // 面
					display.DrawPolygon(g, (IFillSymbol)polygonSymbol);
					break; 
					}
				case 8: { // 多点
					display.DrawPoint(g, (IMarkerSymbol)pointSymbol);
					break; 
					}
				case 10: { // 多面
					display.DrawPolygon(g, (IFillSymbol)polygonSymbol);
					break; 
					}
				case 12: { // 多线
					display.DrawPolyline(g, (ILineSymbol)lineSymbol);
					break; 
					}
				}
			}			
		}
		if (drawLabels) {
			for (int ci = 0; ci < fcc; ++ci) {
				fc = (DynamicFeatureClass)featureClasses.elementAt(ci);
				fi = fc.getFeatureCount();
				for (int fi1 = 0; fi1 < fi; ++fi1)
					display.labelFeature(fc.getFeature(fi1), -1);
			}
		}
	}
	
	/**
	 * Appends the shape in the binary data-file layout, every number a 4-byte little-endian float
	 * or int; unknown geometry codes write nothing, and an exception is only printed, leaving a
	 * partial record.
	 */
	public final void geometryToBytes(IGeometry shape, ByteArrayOutputStream baos) {
		try {
			// Point: x then y, 8 bytes; every other case starts with the envelope as xmin, ymin,
			// xmax, ymax, and all coordinates are narrowed from double to float.
			switch (shape.getGeometryType()) {
			case 1: { // 点
				IPoint p = (IPoint)shape;
				baos.write(floatToBytes((float)p.getX(), false));
				baos.write(floatToBytes((float)p.getY(), false));
				break; 
			}
			// Line layout: envelope, part count 1, point count, part start 0, then x,y pairs;
			// load's type-3 reader parses this.
			case 3: { // 线
				ILineString pl = (ILineString)shape;
				baos.write(floatToBytes((float)shape.getEnvelope().getXMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getXMax(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMax(), false));
				baos.write(intToBytes(1, false));
				baos.write(intToBytes(pl.getNumPoints(), false));
				baos.write(intToBytes(0, false));
				for (int i2 = 0; i2 < pl.getNumPoints(); ++i2) {
					baos.write(floatToBytes((float)((IPoint)pl.getPoint(i2)).getX(), false));
					baos.write(floatToBytes((float)((IPoint)pl.getPoint(i2)).getY(), false));
				}
				break; 
			}
			// Rings are written as count, total points, each ring's start index, then all points
			// exterior first; an exterior of 5 points and one hole of 4 give count 2, total 9,
			// starts 0 and 5, 72 point bytes, 104 bytes in all.
			case 5: { // 面
				IPolygon polygon = (IPolygon)shape;
				baos.write(floatToBytes((float)shape.getEnvelope().getXMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getXMax(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMax(), false));
				baos.write(intToBytes(1+polygon.getNumInteriorRing(), false));
				int np = ((LinearRing)polygon.getExteriorRing()).getNumPoints();
				for (int i2 = 0; i2 < polygon.getNumInteriorRing(); ++i2)
					np += ((LinearRing)polygon.getInteriorRing(i2)).getNumPoints();
				baos.write(intToBytes(np, false));
				int ri = 0;
				baos.write(intToBytes(ri, false));
				ri += ((LinearRing)polygon.getExteriorRing()).getNumPoints();
				for (int i2 = 0; i2 < polygon.getNumInteriorRing(); ++i2) {
					baos.write(intToBytes(ri, false));
					ri += ((LinearRing)polygon.getInteriorRing(i2)).getNumPoints();
				}
				LinearRing r = (LinearRing)polygon.getExteriorRing();
				for (int i3 = 0; i3 < r.getNumPoints(); ++i3) {
					baos.write(floatToBytes((float)((IPoint)r.getPoint(i3)).getX(), false));
					baos.write(floatToBytes((float)((IPoint)r.getPoint(i3)).getY(), false));
				}
				for (int i2 = 0; i2 < polygon.getNumInteriorRing(); ++i2) {
					r = (LinearRing)polygon.getInteriorRing(i2);
					for (int i3 = 0; i3 < r.getNumPoints(); ++i3) {
						baos.write(floatToBytes((float)((IPoint)r.getPoint(i3)).getX(), false));
						baos.write(floatToBytes((float)((IPoint)r.getPoint(i3)).getY(), false));
					}
				}
				break; 
			}				
			// Multipoint: envelope, point count, then x,y pairs, the layout load's type-8 reader
			// expects.
			case 8: { // 多点
				MultiPoint mp = (MultiPoint)shape;
				baos.write(floatToBytes((float)shape.getEnvelope().getXMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getXMax(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMax(), false));
				baos.write(intToBytes(mp.getNumGeometries(), false));
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2) {
					IPoint p = (IPoint)mp.getGeometry(i2);
					baos.write(floatToBytes((float)p.getX(), false));
					baos.write(floatToBytes((float)p.getY(), false));
				}
				break; 
			}				
			// Every ring of every polygon is flattened into one ring list with the same layout as
			// a single polygon, so load's type-5 reader can rebuild it by telling outer rings from
			// holes through orientation.
			case 10: { // 多面
				MultiPolygon mp = (MultiPolygon)shape;
				baos.write(floatToBytes((float)shape.getEnvelope().getXMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getXMax(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMax(), false));
				// Ring count is one exterior per polygon plus all holes.
				int np = mp.getNumGeometries();
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2)
					np += ((IPolygon)mp.getGeometry(i2)).getNumInteriorRing();
				baos.write(intToBytes(np, false));
				int np1 = 0;
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2) {
					IPolygon polygon = (IPolygon)mp.getGeometry(i2);					
					np1 += ((LinearRing)polygon.getExteriorRing()).getNumPoints();
					for (int i3 = 0; i3 < polygon.getNumInteriorRing(); ++i3)
						np1 += ((LinearRing)polygon.getInteriorRing(i3)).getNumPoints();
				}
				baos.write(intToBytes(np1, false));
				int ri = 0;
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2) {
					baos.write(intToBytes(ri, false));
					IPolygon polygon = (IPolygon)mp.getGeometry(i2);					
					ri += ((LinearRing)polygon.getExteriorRing()).getNumPoints();
					for (int i3 = 0; i3 < polygon.getNumInteriorRing(); ++i3) {
						baos.write(intToBytes(ri, false));
						ri += ((LinearRing)polygon.getInteriorRing(i3)).getNumPoints();
					}
				}
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2) {
					IPolygon polygon = (IPolygon)mp.getGeometry(i2);
					LinearRing r = (LinearRing)polygon.getExteriorRing();
					for (int i3 = 0; i3 < r.getNumPoints(); ++i3) {
						baos.write(floatToBytes((float)((IPoint)r.getPoint(i3)).getX(), false));
						baos.write(floatToBytes((float)((IPoint)r.getPoint(i3)).getY(), false));
					}
					for (int i3 = 0; i3 < polygon.getNumInteriorRing(); ++i3) {
						r = (LinearRing)polygon.getInteriorRing(i3);
						for (int i4 = 0; i4 < r.getNumPoints(); ++i4) {
							baos.write(floatToBytes((float)((IPoint)r.getPoint(i4)).getX(), false));
							baos.write(floatToBytes((float)((IPoint)r.getPoint(i4)).getY(), false));
						}
					}
				}
				break; 
			}				
			// Same layout as a line with several parts; lines of 3 and 4 points give count 2,
			// total 7, starts 0 and 3.
			case 12: { // 多线
				MultiLineString mp = (MultiLineString)shape;
				baos.write(floatToBytes((float)shape.getEnvelope().getXMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMin(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getXMax(), false));
				baos.write(floatToBytes((float)shape.getEnvelope().getYMax(), false));
				int np1 = 0;
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2)
					np1 += ((ILineString)mp.getGeometry(i2)).getNumPoints();
				baos.write(intToBytes(mp.getNumGeometries(), false));
				baos.write(intToBytes(np1, false));
				np1 = 0;
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2) {
					baos.write(intToBytes(np1, false));
					np1 += ((ILineString)mp.getGeometry(i2)).getNumPoints();
				}
				for (int i2 = 0; i2 < mp.getNumGeometries(); ++i2) {
					ILineString pl = (ILineString)mp.getGeometry(i2);
					for (int i4 = 0; i4 < pl.getNumPoints(); ++i4) {
						baos.write(floatToBytes((float)((IPoint)pl.getPoint(i4)).getX(), false));
						baos.write(floatToBytes((float)((IPoint)pl.getPoint(i4)).getY(), false));
					}
				}
				break; 
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	/**
	 * Returns null for an unregistered class or an index at or past the feature count.
	 */
	public IFeature getFeature(DynamicFeatureClass fc, int index) {
		if (!featureClasses.contains(fc))
			return null;
		if (fc.getFeatureCount() <= index)
			return null;
		return (IFeature)fc.getFeature(index);
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
	 */
	public DynamicFeatureClass getFeatureClass(int index) {
		return (DynamicFeatureClass)featureClasses.elementAt(index);
	}
	
	public int getFeatureClassCount() {
		return featureClasses.size();
	}
	
	/**
	 * Null until init has run.
	 */
	public FileHeader getFileHeader() {
		return fileHeader;
	}
	
	/**
	 * Needs setDataSource first. Header layout after the length field: map name 20 bytes, unit 1,
	 * layer count 1, envelope 16, then per layer name 20, type 1, field count 1, property length 2
	 * and 15 bytes per field (name 12, type 1, width 2), then the 4-byte feature count; one layer
	 * with two fields puts the count at 92..95, so headerBytes is 96 long and headerLength 100.
	 */
	public void init() {
		try {
			// The header object exists even when the file is missing, so getFileHeader then
			// returns one with empty fields.
			fileHeader = new FileHeader(this);
			File file = new File(dataPath);
			if (!file.exists())
				return;
			FileInputStream dis = new FileInputStream(file);
			dis.skip(4); // 开头4个字节存放文件标识
			byte[] bs = new byte[4];
			dis.read(bs);
			headerLength = Converter.bytesToIntLittleEndian(bs, 0);
			headerBytes = new byte[headerLength-4];
			dis.read(headerBytes);
			fileHeader.mapName = new String(headerBytes, 0, 20, "UTF-8").trim();
			fileHeader.distanceUnit = headerBytes[20];
			fileHeader.layerCount = headerBytes[21];
			fileHeader.fullExtent = new Envelope();
			fileHeader.fullExtent.setXMin(Converter.bytesToFloatLittleEndian(headerBytes, 22));
			fileHeader.fullExtent.setYMin(Converter.bytesToFloatLittleEndian(headerBytes, 26));
			fileHeader.fullExtent.setXMax(Converter.bytesToFloatLittleEndian(headerBytes, 30));
			fileHeader.fullExtent.setYMax(Converter.bytesToFloatLittleEndian(headerBytes, 34));
			// layerCount is a signed byte, so at most 127 layers can be described.
			fileHeader.layers = new LayerParameter[fileHeader.layerCount];
			int pos = 38;
			for (byte b1 = 0; b1 < fileHeader.layerCount; ++b1) {
				LayerParameter l = new LayerParameter(this);
				l.name = new String(headerBytes, pos, 20, "UTF-8").trim();
				pos += 20;
				l.type = headerBytes[pos];
				++pos;
				l.propertyFieldCount = headerBytes[pos];
				++pos;
				l.propertyLength = (int)Converter.bytesToShortLittleEndian(headerBytes, pos);
				pos += 2;
				l.fields = new FieldParameter[l.propertyFieldCount];
				for (byte b2 = 0; b2 < l.propertyFieldCount; ++b2) {
					FieldParameter f = new FieldParameter(this);
					f.name = new String(headerBytes, pos, 12, "UTF-8").trim();
					pos += 12;
					f.type = (char)headerBytes[pos];
					++pos;
					f.length = Converter.bytesToShortLittleEndian(headerBytes, pos);
					pos += 2;
					l.fields[b2] = f;
				}
				String[] names = new String[l.propertyFieldCount];
				for (int k = 0; k < names.length; ++k)
					names[k] = l.fields[k].name;
				// Field 0 is treated elsewhere as the name field. If the constructor already
				// loaded a table with this name, that class and its database features are reused,
				// and load adds the file's features to it.
				l.fClass = addFeatureClass(l.name, names); // 保存和读取要素的图层类
				fileHeader.layers[b1] = l;
			}
			// Read from the bytes just after the last field record.
			this.totalFeatureCount = Converter.bytesToIntLittleEndian(headerBytes, pos);
			dis.close();
		} catch (Exception e) {
			System.out.println("UseDataInterface.init error" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds a feature's values: values[0] is its name, held in the main file, and fields 1..n-1
	 * come from the attribute file as fixed-width UTF-8 slices starting at the feature's offset;
	 * an offset of -1 or a negative layerIndex gives null.
	 */
	public String[] innerLoadOtherAttribute(byte layerIndex, IFeature feature) {
		if (layerIndex >= 0) {
			if (feature != null && feature.getOtherAttOffset() != -1) {
				LayerParameter l = fileHeader.layers[layerIndex];
				// The name field is not in the attribute file, hence one fewer slice than fields.
				int stringLength = l.propertyFieldCount-(byte)1;
				if (otherAttBytes == null)
					otherAttBytes = FileReader.readAll(otherAttPath);
				int otherAttOffset = feature.getOtherAttOffset();
				String[] values = new String[l.propertyFieldCount];
				values[0] = feature.getName();
				for (byte b1 = 0; b1 < stringLength; ++b1) {
					if (l.fields[b1].length<0) {
						System.out.println(l.name);
						System.out.println(b1);
						System.out.println(l.fields[b1+(byte)1].name);
					}
					// Widths 10 and 6 at offset 100 give values[1] from bytes 100..109 and
					// values[2] from 110..115; a failed slice is printed and left null, but the
					// offset still advances so later fields stay aligned.
					try {
						values[b1+1] = new String(otherAttBytes, otherAttOffset, l.fields[b1+(byte)1].length, "UTF-8").trim();
					} catch (Exception e) {
						e.printStackTrace();
					}
					otherAttOffset += l.fields[b1+(byte)1].length;
				}
				// The values are also stored on the feature itself.
				feature.setValues(values);
				return values;
			}
		}
		return null;
	}
	
	/**
	 * Needs init to have run. Each record is a layer index byte, a 4-byte attribute-file offset,
	 * the name padded to field 0's width, then geometry in the layout geometryToBytes writes; the
	 * layer's type, not the record, picks the reader.
	 */
	public void load() {
		int s1;
		if (totalFeatureCount == 0)
			return;
		
		byte[] bs = FileReader.readAll(dataPath);
		// Skips the 4-byte identifier plus the header.
		int offset = headerLength + 4;
		int id = 0;
		for (s1 = 0; s1 < totalFeatureCount; ++s1) {
			byte layerIndex = bs[offset];
			++offset;
			LayerParameter l = fileHeader.layers[layerIndex];
			int otherAttOffset = Converter.bytesToIntLittleEndian(bs, offset);
			offset += 4;
			String name;
			try {
				// On a decoding failure the name becomes empty; the offset still moves by the full
				// width.
				name = new String(bs, offset, l.fields[0].length, "UTF-8").trim();
			} catch (Exception e) {
				e.printStackTrace();
				name = "";
			}
			offset += l.fields[0].length;
			IGeometry shape = null;
			// For any other type code shape stays null and no geometry bytes are consumed.
			switch (l.type) {
			case 1: { // 点
				IPoint p = new Point();
				p.setX(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				p.setY(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				shape = p;
				break;
			}
			case 3: { // 线
				IEnvelope e = new Envelope();
				e.setXMin(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setYMin(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setXMax(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setYMax(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				int rn = Converter.bytesToIntLittleEndian(bs, offset);
				offset += 4;
				int pn = Converter.bytesToIntLittleEndian(bs, offset);
				offset += 4;
				// One extra slot holds the total point count as a sentinel, so part ri spans
				// pi[ri] to pi[ri+1]; starts 0 and 3 with total 7 give parts of 3 and 4 points.
				int[] pi = new int[rn+1];
				for (int i = 0; i < rn; ++i) {
					pi[i] = Converter.bytesToIntLittleEndian(bs, offset);
					offset += 4;
				}
				pi[rn] = pn;
				// Every part is built with the whole shape's envelope.
				MultiLineString ml = new MultiLineString(rn, e);
				for (int ri = 0; ri < rn; ++ri) {
					LineString l2 = new LineString(pi[ri+1]-pi[ri], e);
					for (int i = pi[ri], i2 = 0; i < pi[ri+1]; ++i, ++i2) {
						IPoint p = new Point();
						p.setX(Converter.bytesToFloatLittleEndian(bs, offset));
						offset += 4;
						p.setY(Converter.bytesToFloatLittleEndian(bs, offset));
						offset += 4;
						l2.setPoint(i2, p);
					}
					ml.setGeometry(ri, l2);
				}
				// A single part is returned as a plain line string.
				if (ml.getNumGeometries() == 1)
					shape = ml.getGeometry(0);
				else
					shape = ml;
				break;
			}
			case 5: { // 面
				IEnvelope e = new Envelope();
				e.setXMin(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setYMin(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setXMax(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setYMax(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				int rn = Converter.bytesToIntLittleEndian(bs, offset);
				offset += 4;				
				int pn = Converter.bytesToIntLittleEndian(bs, offset);
				offset += 4;
				int[] pi = new int[rn+1];
				for (int i = 0; i < rn; ++i) {
					pi[i] = Converter.bytesToIntLittleEndian(bs, offset);
					offset += 4;
				}
				pi[rn] = pn;
				LinearRing[] rs = new LinearRing[rn];
				for (int ri = 0; ri < rn; ++ri) {
					LinearRing r = new LinearRing(pi[ri+1]-pi[ri], e);
					for (int i = pi[ri], i2 = 0; i < pi[ri+1]; ++i, ++i2) {
						IPoint p = new Point();
						p.setX(Converter.bytesToFloatLittleEndian(bs, offset));
						offset += 4;
						p.setY(Converter.bytesToFloatLittleEndian(bs, offset));
						offset += 4;
						r.setPoint(i2, p);
					}
					rs[ri] = r;
				}
				// 非逆时针的环为外环，逆时针的环为前一外环的内环
				boolean[] ccw = new boolean[rn];
				int pc = 1;
				int[] ir = new int[rn];
				if (rn > 1) {
					pc = 0;
					for (int ri = 0; ri < rn; ++ri) {
						ccw[ri] = rs[ri].isCCW();
						if (!ccw[ri])
							++pc;
						else if (pc > 0)
							++ir[pc-1];
					}
				}				
				// pc stays 1 for a single ring or when exactly one ring is not counter-clockwise;
				// then rs[0] is the exterior and every other ring a hole.
				if (pc == 1) {
					if (rn > 1) {
						Polygon pg = new Polygon(rs[0], rn-1);
						for (int ri = 1; ri < rn; ++ri)
							pg.setInteriorRing(ri-1, rs[ri]);
						shape = pg;						
					} else {
						shape = new Polygon(rs[0]);
					}
				} else {
					MultiPolygon mp = new MultiPolygon(pc, e);
					// Every ring was created with the shared envelope e; recalcEnvelope is applied
					// to each outer ring before it heads its own polygon.
					rs[0].recalcEnvelope();
					Polygon pg = new Polygon(rs[0], ir[0]);
					int pi1 = 0;
					// ii counts holes added to the current polygon and resets when a new outer
					// ring starts one.
					for (int ri = 1, ii = 0; ri < rn; ++ri) {
						if (!ccw[ri]) {
							mp.setGeometry(pi1, pg);
							++pi1;
							rs[ri].recalcEnvelope();
							pg = new Polygon(rs[ri], ir[pi1]);
							ii = 0;
						} else {
							pg.setInteriorRing(ii, rs[ri]);
							++ii;
						}
					}
					mp.setGeometry(pi1, pg);
					shape = mp;
				}
				break;
			}
			case 8: { // 多点
				IEnvelope e = new Envelope();
				e.setXMin(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setYMin(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setXMax(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				e.setYMax(Converter.bytesToFloatLittleEndian(bs, offset));
				offset += 4;
				int pn = Converter.bytesToIntLittleEndian(bs, offset);
				MultiPoint mp = new MultiPoint(pn, e);
				offset += 4;
				for (int i = 0; i < pn; ++i) {
					Point p = new Point();
					p.setX(Converter.bytesToFloatLittleEndian(bs, offset));
					offset += 4;
					p.setY(Converter.bytesToFloatLittleEndian(bs, offset));
					offset += 4;
					mp.setGeometry(i, p);
				}
				shape = mp;
				break;
			}
			}
			// Oids are numbered 0, 1, 2, … in file order across all layers, and attributes are
			// read synchronously for each feature.
			Feature f = new Feature(shape, name, id++, -1, otherAttOffset);
			innerLoadOtherAttribute(layerIndex, f);
			l.fClass.addFeature(f);
		}
	}
	
	/**
	 * Runs the attribute read on a worker thread while the caller blocks, checking the finished
	 * flag every 500 ms; an interrupt during the sleep gives null.
	 */
	public String[] loadOtherAttribute(byte layerIndex, IFeature feature) {
		OtherAttributeLoadThread loadThread = new OtherAttributeLoadThread(this);
		loadThread.dataSource = this;
		loadThread.layerIndex = layerIndex;
		loadThread.feature = feature;
		loadThread.start();
		try {
			while (!loadThread.finished)
				Thread.sleep(500L);
			return loadThread.attributes;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The table is dropped only when the class was registered.
	 */
	public void removeFeatureClass(DynamicFeatureClass fc) {
		if (featureClasses.removeElement(fc)) {
			database.execSQL("drop table [" + fc.getName() + "]");
		}
	}
	
	/**
	 * Needs init's header. Only classes reached through fileHeader.layers are written, in layer
	 * order; classes that exist only in the database are not saved.
	 */
	public void save() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			// Identifier 1, then the old length field, then the header minus its old count.
			baos.write(intToBytes(1, false));
			baos.write(intToBytes(headerLength, false));
			baos.write(headerBytes, 0, headerBytes.length-4);
			totalFeatureCount = 0;
			// clearFilter runs on each class before its features are counted and written.
			for (int lc = 0; lc < fileHeader.layerCount; ++lc) {
				DynamicFeatureClass fc = fileHeader.layers[lc].fClass;
				fc.clearFilter();
				totalFeatureCount += fc.getFeatureCount();
			}
			baos.write(intToBytes(totalFeatureCount, false));
			int otherAttOffset = 0;
			for (int lc = 0; lc < fileHeader.layerCount; ++lc) {
				DynamicFeatureClass fc = fileHeader.layers[lc].fClass;
				int fcc = fc.getFeatureCount();
				// Fields beyond the name field go to the attribute file; with none, the record's
				// offset is -1, which innerLoadOtherAttribute treats as no attributes.
				int ac = fc.getFields().length-1;
				for (int fi = 0; fi < fcc; ++fi) {
					IFeature f = fc.getFeature(fi);
					// Only the low byte of lc is written, matching the one-byte index load reads.
					baos.write(lc);
					if (ac <= 0)
						baos.write(intToBytes(-1, false));
					else
						baos.write(intToBytes(otherAttOffset, false));
					String name = f.getName();
					byte[] nameBytes = name.getBytes("UTF-8");
					int nameMaxLength = (int)fileHeader.layers[lc].fields[0].length;
					// A negative first or third-from-last UTF-8 byte marks a multi-byte (e.g.
					// Chinese) name whose characters take 3 bytes each, so the character limit
					// becomes a third of the width: width 20 allows 6 such characters, 18 bytes
					// plus 2 spaces.
					if (name.length() > 0 && nameBytes[0] < 0)
						nameMaxLength /= 3; // 为中文名
					else if (nameBytes.length > 3 && nameBytes[nameBytes.length-3] < 0)
						nameMaxLength /= 3;
					if (name.length() > nameMaxLength && fileHeader.layers[lc].fields[0].length > 0)
						name = name.substring(0, nameMaxLength);
					nameBytes = name.getBytes("UTF-8");
					// Then characters are dropped one at a time until the bytes fit; a width of 0
					// turns off both cuts.
					while (nameBytes.length > fileHeader.layers[lc].fields[0].length && fileHeader.layers[lc].fields[0].length > 0) {
						name = name.substring(0, name.length()-1);
						nameBytes = name.getBytes("UTF-8");
					}
					baos.write(nameBytes);
					// Space padding makes every name exactly the field width; load trims it off.
					for (int k = 0; k < fileHeader.layers[lc].fields[0].length-nameBytes.length; ++k)
						baos.write((byte)' ');
					for (int ai = 0; ai < ac; ++ai) {
						String a = f.getValue(ai+1);
						byte[] aBytes = a.getBytes("UTF-8");
						int aMaxLength = (int)fileHeader.layers[lc].fields[ai+1].length;
						// Attributes are cut and padded the same way but go to the attribute file.
						if (a.length() > 0 && aBytes[0] < 0 || (aBytes.length > 3 && aBytes[aBytes.length-3] < 0))
							aMaxLength /= 3;
						if (a.length() > aMaxLength && fileHeader.layers[lc].fields[ai+1].length > 0)
							a = a.substring(0, aMaxLength);
						aBytes = a.getBytes("UTF-8");								
						while (aBytes.length > fileHeader.layers[lc].fields[ai+1].length && fileHeader.layers[lc].fields[ai+1].length > 0) {
							a = a.substring(0, a.length()-1);
							aBytes = a.getBytes("UTF-8");
						}
						baos2.write(aBytes);
						for (int k = 0; k < fileHeader.layers[lc].fields[ai+1].length-aBytes.length; ++k)
							baos2.write((byte)' ');
						// Each feature advances the offset by the full widths of fields 1..n-1:
						// widths 10 and 6 give offsets 0, 16, 32 for consecutive features.
						otherAttOffset += fileHeader.layers[lc].fields[ai+1].length;
					}
					// Geometry follows the name in the main file.
					geometryToBytes(f.getShape(), baos);
				}
			}
			// Both files are deleted and rewritten whole from the buffers.
			File file = new File(dataPath);
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream dos = new FileOutputStream(file);
			dos.write(baos.toByteArray());
			baos.close();
			dos.close();
			file = new File(otherAttPath);
			if (file.exists())
				file.delete();
			file.createNewFile();
			dos = new FileOutputStream(file);
			dos.write(baos2.toByteArray());
			baos2.close();
			dos.close();
		} catch (Exception e) {
			System.out.println("UseDataInterface.save error" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before init, load and save; "/data/m.abc" gives the attribute file "/data/m.dat".
	 */
	public void setDataSource(String dataSource) {
		this.dataPath = dataSource;
		otherAttPath = dataPath.substring(0, dataPath.length()-3) + "dat";	
	}
	
	/**
	 * Rewrites the shape blob only when changeShape is set; every field value is written each
	 * time, and the row is matched by rowid equal to the feature's oid. The class is not checked
	 * against the registered list.
	 */
	public void updateFeature(DynamicFeatureClass fc, IFeature feature, boolean changeShape) {
		ContentValues cv = new ContentValues();
		if (changeShape) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(feature.getShape());
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cv.put("shape", baos.toByteArray());
		}
		for (int ai = 0; fc.getFields() != null && ai < fc.getFields().length; ++ai)
			cv.put(fc.getFields()[ai], feature.getValue(ai));
		database.update(fc.getName(), cv, String.format("rowid=%d", new Object[] { feature.getOid() }), 
				null);
	}
}

/*
 * Keeps one process-wide layer of cosmetic objects, held in a static list and mirrored in two
 * SQLite tables reached through the shapefile layer's database. createCosmeticLayer builds the
 * tables and writes a header row, while init rebuilds the layer from tables that already exist.
 * One of them must run before getCosmeticLayer returns non-null and before any instance method,
 * since those use the static list. Each cosmetic is a row of _UCMapCosmeticLayer keyed by rowid,
 * and the layer's scales and flags sit in the id -1 row of _UCMapCosmeticLayer_idx. close drops
 * the in-memory state and leaves the tables untouched.
 */
package cn.braverex.cosmetic;

import android.content.ContentValues;
import android.database.Cursor;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.shapefile.FixedShapefileLayer;
import cn.braverex.gridgis.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CosmeticLayer extends Layer {
	/**
	 * Singleton set by createCosmeticLayer or init and cleared by close.
	 */
	private static CosmeticLayer instance = null;
	/**
	 * Cosmetic objects in insertion order, shared by every instance method; null until the layer
	 * is created or loaded.
	 */
	private static Vector cosmetics = null;

	private CosmeticLayer(float maximumScale,float minimumScale,boolean valid,boolean visible) {
		super("UCMapCosmetic", maximumScale, minimumScale, valid, visible);
	}
	
	/**
	 * Looks the name up in SQLite's schema table; a null name gives false without a query, and any
	 * exception while querying also gives false.
	 */
	private static boolean tableExists(String name) {
		if(name == null) return false;
		boolean ret = false;
		Cursor cursor = null;
		try
		{
			String sql = "select name from SQLITE_MASTER where name=?";
			cursor = FixedShapefileLayer.getDB().rawQuery(sql,new String[] { name.trim() });
			// True only if at least one schema row matches.
			ret = cursor.moveToNext();
		} catch(Exception e) {
			if(cursor != null) cursor.close();
			return false;
		}
		cursor.close();
		return ret;
	}
	
	// scales and flags of the layer, stored in the row with id -1
	private byte[] encodeHeader() {
		// init reads this back with the maximum scale from byte 0, the minimum scale from byte 4,
		// valid at byte 8 and visible at byte 9, each flag written as 1 or 0.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(Converter.floatToBytes(this.maximumScale));
			buffer.write(Converter.floatToBytes(this.minimumScale));
			buffer.write((this.valid?1:0));
			buffer.write((this.visible?1:0));
			return buffer.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// Reached only if a write throws, in which case callers store a null header.
		return null;
	}

	public static void close() {
		// Does nothing when no layer is loaded, so a second call is harmless.
		if(CosmeticLayer.instance == null) return;
		cosmetics.clear();
		cosmetics = null;
		CosmeticLayer.instance = null;
	}
	
	public static boolean createCosmeticLayer(float maximumScale,float minimumScale,boolean valid,boolean visible) {
		// Refuses to replace an existing layer and returns false.
		if(CosmeticLayer.instance != null) return false;
		// IF NOT EXISTS leaves earlier tables and their rows in place.
		FixedShapefileLayer.getDB()
				.execSQL("CREATE TABLE IF NOT EXISTS _UCMapCosmeticLayer " +
								"([visible] BOOL," +
								" [zoom] FLOAT," +
								" [data] BLOB);");
		FixedShapefileLayer.getDB()
				.execSQL("CREATE TABLE IF NOT EXISTS [_UCMapCosmeticLayer_idx] " +
								"([id] INT," +
								" [xmin] FLOAT," +
								" [ymin] FLOAT," +
								" [xmax] FLOAT," +
								" [ymax] FLOAT," +
								" [data] BLOB," +
								" PRIMARY KEY ([id]));");
		
		CosmeticLayer.instance = new CosmeticLayer(maximumScale,minimumScale,valid,visible);
		CosmeticLayer.cosmetics = new Vector();
		
		// The header row uses id -1 with zeroed bounds so it can be found by that id; init reads
		// it and saveLayer rewrites it.
		ContentValues values = new ContentValues();
		values.put("id",-1);
		values.put("xmin",0);
		values.put("ymin",0);
		values.put("xmax",0);
		values.put("ymax",0);
		values.put("data", CosmeticLayer.instance.encodeHeader());
		FixedShapefileLayer.getDB().insert("_UCMapCosmeticLayer_idx", null, values);		
		return true;
	}
	
	public static CosmeticLayer getCosmeticLayer() {
		return CosmeticLayer.instance;
	}

	public static void init() {
		// Without the cosmetic table nothing is loaded and getCosmeticLayer stays null.
		if(!CosmeticLayer.tableExists("_UCMapCosmeticLayer")) return;	
		cosmetics = new Vector();
		Cursor cursor = FixedShapefileLayer.getDB().rawQuery("select rowid,visible,zoom,data from _UCMapCosmeticLayer",null);
		while(cursor.moveToNext()) {
			// Each row becomes a Cosmetic whose id is the rowid and whose visible flag is any
			// nonzero value; the blob fills in the rest.
			Cosmetic cosmetic = new Cosmetic(cursor.getInt(0), cursor.getInt(1)==0?false:true, cursor.getFloat(2),null);
			cosmetic.fromBinary(cursor.getBlob(3));
			cosmetics.add(cosmetic);
		}
		cursor.close();
		// The header row written by createCosmeticLayer supplies scales and flags; a flag byte
		// counts as true only when it equals 1.
		cursor = FixedShapefileLayer.getDB().rawQuery("select data from _UCMapCosmeticLayer_idx where id=-1",null);
		cursor.moveToNext();
		byte[] data = cursor.getBlob(0);
		cursor.close();
		float maximumScale = Converter.bytesToFloatLittleEndian(data, 0);
		float minimumScale = Converter.bytesToFloatLittleEndian(data, 4);
		boolean valid = data[8]==1 ? true:false;
		boolean visible = data[9]==1 ? true:false;
		CosmeticLayer.instance = new CosmeticLayer(maximumScale,minimumScale,valid,visible);
	}
	
	public int addCosmetic(Cosmetic cosmetic) {
		// Null or empty cosmetics are rejected with 0; otherwise the result is 1.
		if(cosmetic == null || cosmetic.getCosmeticItemCount() == 0) return 0;
		cosmetics.add(cosmetic);
		// The new id is the largest rowid plus one, e.g. 7 gives 8, matching the rowid SQLite
		// normally gives the next inserted row; updateCosmetic and deleteCosmetic later match rows
		// by this id.
		Cursor cursor = FixedShapefileLayer.getDB().rawQuery("select max(rowid) as maxid from [_UCMapCosmeticLayer]",null);
		cursor.moveToNext();
		int id = cursor.getInt(0);
		cursor.close();
		cosmetic.setID(id+1);
		ContentValues values = new ContentValues();
		values.put("visible", cosmetic.getVisible());
		values.put("zoom", cosmetic.getZoom());
		values.put("data", cosmetic.toBinary());		
		FixedShapefileLayer.getDB().insert("_UCMapCosmeticLayer", null, values);
		return 1;		
	}

	public void clear() {
		// Removes every cosmetic row and empties the list, but keeps the header row in the index
		// table.
		FixedShapefileLayer.getDB().execSQL("delete from _UCMapCosmeticLayer");
		cosmetics.clear();
	}

	@Override
	public boolean delete() {
		return false;
	}

	public int deleteCosmetic(Cosmetic cosmetic) {
		// Membership uses the list's equals check; an unknown cosmetic returns 0 and leaves the
		// table alone.
		if(!cosmetics.contains(cosmetic)) return 0;
		cosmetics.remove(cosmetic);
		FixedShapefileLayer.getDB()
				.execSQL(String.format("delete from [_UCMapCosmeticLayer] where rowid=%d", cosmetic.getID()));
		return 1;
	}

	@Override
	public void draw(IDisplay display) {
		float zoom = display.getDisplayTransformation().getZoom();
		// Draws only when zoom lies strictly between the minimum and maximum scale and the layer
		// is visible, so with scales 0 and 100 a zoom of 100 draws nothing. Cosmetics are drawn in
		// list order, so later ones paint over earlier ones.
		if(!(this.minimumScale < zoom && zoom < this.maximumScale && this.getVisible())) return;
		int nL = cosmetics.size();
		for(int i=0;i<nL;i++) {
			if(((Cosmetic)cosmetics.get(i)).getVisible())
				((Cosmetic)cosmetics.get(i)).draw(display);
		}
	}

	public Vector getCosmeticArray() {
		return cosmetics;
	}

	public int getCosmeticCount() {
		return cosmetics.size();
	}

	/**
	 * Rewrites the header row with the singleton's current scales and flags; changes to those
	 * fields persist only after this call.
	 */
	public void saveLayer() {
		ContentValues values = new ContentValues();
		values.put("id",-1);
		values.put("xmin",0);
		values.put("ymin",0);
		values.put("xmax",0);
		values.put("ymax",0);
		values.put("data", CosmeticLayer.instance.encodeHeader());
		FixedShapefileLayer.getDB().update("_UCMapCosmeticLayer_idx", values, "id=-1", null);
	}

	public Cosmetic selectCosmetic(IDisplayTransformation transformation, int X,
			int Y) {
		// Returns the first cosmetic in list order whose hit test passes, or null when none does.
		int nCount = cosmetics.size();
		for(int i=0;i<nCount;i++) {
			if(((Cosmetic)cosmetics.get(i)).hitTest(transformation, X, Y))
				return (Cosmetic)cosmetics.get(i);
		}
		return null;
	}

	public int updateCosmetic(Cosmetic cosmetic) {
		if(!cosmetics.contains(cosmetic)) return 0;
		// Recalculates the envelope before serializing; the row is then matched by the cosmetic's
		// id as rowid.
		cosmetic.recalcEnvelope();
		ContentValues values = new ContentValues();
		values.put("visible", cosmetic.getVisible());
		values.put("zoom", cosmetic.getZoom());
		values.put("data", cosmetic.toBinary());		
		FixedShapefileLayer.getDB()
				.update("_UCMapCosmeticLayer", values, String.format("rowid=%d", cosmetic.getID()), null);
		return 1;
	}
}

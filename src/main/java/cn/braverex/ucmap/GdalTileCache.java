/*
 * Serves 256-pixel map tiles from two SQLite files, cache1.dat and cache2.dat, which split tiles
 * by row parity. It can also render missing tiles from a raster opened through GDAL. openCache
 * opens both files read-only. openGdal opens the raster, then either creates both files with a
 * tiles table and a one-row metadata table (when cache1.dat is absent) or opens them for writing.
 * Both open methods load the metadata row into geoTransform and metadataSizes. getTileData looks a
 * tile up first; on a miss with a raster present it resamples the raster window, encodes it as PNG
 * through a temporary file and stores the result, while open() and flush() bracket a transaction
 * on both databases in writable mode.
 */
package cn.braverex.ucmap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.braverex.gridgis.util.FileReader;

import java.io.File;
import java.util.Locale;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

final class GdalTileCache implements TileStore {
	private SQLiteDatabase db1, db2;
	private Dataset dataset;
	private Driver memDriver, pngDriver;
	private String tempPath;
	/**
	 * Raster size in pixels and band count, the latter capped at 3 by openGdal; every rendered
	 * tile reads bands 1 through this count.
	 */
	private int width, height, bands;
	private String[] tileColumns = new String[] {
		"img",
	};
	/**
	 * Written to metadata as layerNum; with this value, tiles at zoom maxZoom-1 read the raster at
	 * native resolution (see tileSpan in getTileData).
	 */
	private int maxZoom = 7;
	/**
	 * Set by whichever open method ran last; when true, open() and flush() start and commit no
	 * transactions.
	 */
	private boolean readOnly;
	private double[] geoTransform;
	/**
	 * Holds layerNum, tile width, tile height, raster width and raster height from metadata
	 * columns 6 to 10, in that order.
	 */
	private int[] metadataSizes;

	@Override
	public void close() {
		// One of the open methods must have set both databases before this is called.
		db1.close();
		db2.close();
		// delete() frees the native GDAL dataset; the drivers are only dropped here and looked up
		// again on the next render.
		if (dataset != null) dataset.delete();
		dataset = null;
		memDriver = null;
		pngDriver = null;
	}

	@Override
	public boolean putTileData(int gridId, Tile t, byte[] img, int cacheLength) {
		return false;
	}
	
	@Override
	public boolean openCache(String path) {
		// Marks the store read-only so open() and flush() skip transactions.
		readOnly = true;
		
		db1 = SQLiteDatabase.openDatabase(String.format("%s/cache1.dat", path), null, SQLiteDatabase.OPEN_READONLY);
		if (db1 == null) {
			return false;
		}

		db2 = SQLiteDatabase.openDatabase(String.format("%s/cache2.dat", path), null, SQLiteDatabase.OPEN_READONLY);
		if (db2 == null) {
			return false;
		}

		// Fresh arrays, which keep Java's default zeros if the metadata table has no row.
		geoTransform = new double[6];
		metadataSizes = new int[5];
		
		// Only the first metadata row is read; columns 0-5 are the GDAL geotransform and 6-10 the
		// sizes, matching the CREATE TABLE order in openGdal.
		Cursor cur = db1.query("metadata", null, null, null, null, null, null);
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			geoTransform[0] = cur.getDouble(0);
			geoTransform[1] = cur.getDouble(1);
			geoTransform[2] = cur.getDouble(2);
			geoTransform[3] = cur.getDouble(3);
			geoTransform[4] = cur.getDouble(4);
			geoTransform[5] = cur.getDouble(5);
			metadataSizes[0] = cur.getInt(6);
			metadataSizes[1] = cur.getInt(7);
			metadataSizes[2] = cur.getInt(8);
			metadataSizes[3] = cur.getInt(9);
			metadataSizes[4] = cur.getInt(10);
		}
		cur.close();

		return true;
	}
	
	public boolean openGdal(String path, String gdalPath) {
		readOnly = false;
		
		// Registers GDAL's drivers, needed before Open here and before the MEM and png drivers are
		// looked up in getTileData.
		gdal.AllRegister();
		dataset = gdal.Open(gdalPath, gdalconst.GA_ReadOnly);
		if (dataset == null) {
			return false;
		}
		width = dataset.GetRasterXSize();
		height = dataset.GetRasterYSize();
		bands = dataset.GetRasterCount();
		if (bands > 3) bands = 3;
		// The same file is used for every rendered tile and is deleted right after its bytes are
		// read back.
		tempPath = Environment.getExternalStorageDirectory().getPath() + "/temp.uc";

		String fn = String.format("%s/cache1.dat", path);
		// Only the existence of cache1.dat decides whether both files are created; cache2.dat is
		// not checked.
		if (!(new File(fn)).exists()) {
			// create table
			(new File(fn)).getParentFile().mkdirs();
			db1 = SQLiteDatabase.openOrCreateDatabase(fn, null);
			String sql = "CREATE TABLE IF NOT EXISTS [tiles] ([zoom] INT, [row] INT, [col] INT, [img] BLOB, " +
				" CONSTRAINT [sqlite_autoindex_tiles_1] PRIMARY KEY ([zoom], [row], [col]))";
			db1.execSQL(sql);
			sql = "CREATE TABLE [metadata] ([data0] DOUBLE,[data1] DOUBLE,[data2] DOUBLE," +
				"[data3] DOUBLE,[data4] DOUBLE,[data5] DOUBLE,[layerNum] INT,[width] INT,[height] INT,[sizeX] INT,[sizeY] INT)";
			db1.execSQL(sql);
			double[] tm = dataset.GetGeoTransform();
			// Locale.US keeps the decimal point a dot in the SQL literals, and %.20f keeps 20
			// decimals of each geotransform value; the row records maxZoom as layerNum, a 256x256
			// tile size and the raster size.
			String insertSql = String.format(Locale.US, "INSERT INTO [metadata] VALUES (%.20f,%.20f,%.20f,%.20f,%.20f,%.20f,%d,%d,%d,%d,%d)",
				tm[0], tm[1], tm[2], tm[3], tm[4], tm[5], maxZoom, 256, 256, width, height);
			db1.execSQL(insertSql);

			fn = String.format("%s/cache2.dat", path);
			db2 = SQLiteDatabase.openOrCreateDatabase(fn, null);
			sql = "CREATE TABLE IF NOT EXISTS [tiles] ([zoom] INT, [row] INT, [col] INT, [img] BLOB, " +
				" CONSTRAINT [sqlite_autoindex_tiles_1] PRIMARY KEY ([zoom], [row], [col]))";
			db2.execSQL(sql);
			sql = "CREATE TABLE [metadata] ([data0] DOUBLE,[data1] DOUBLE,[data2] DOUBLE," +
				"[data3] DOUBLE,[data4] DOUBLE,[data5] DOUBLE,[layerNum] INT,[width] INT,[height] INT,[sizeX] INT,[sizeY] INT)";
			db2.execSQL(sql);
			// Both files get the same metadata row, though only db1's is read back.
			db2.execSQL(insertSql);
		} else {
			db1 = SQLiteDatabase.openDatabase(fn, null, SQLiteDatabase.OPEN_READWRITE);
			if (db1 == null) {
				return false;
			}

			db2 = SQLiteDatabase.openDatabase(String.format("%s/cache2.dat", path), null, SQLiteDatabase.OPEN_READWRITE);
			if (db2 == null) {
				return false;
			}
		}
		
		// Reads metadata back from db1 as openCache does, so an existing cache reports the values
		// it was built with, not the current raster's geotransform.
		geoTransform = new double[6];
		metadataSizes = new int[5];
		
		Cursor cur = db1.query("metadata", null, null, null, null, null, null);
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			geoTransform[0] = cur.getDouble(0);
			geoTransform[1] = cur.getDouble(1);
			geoTransform[2] = cur.getDouble(2);
			geoTransform[3] = cur.getDouble(3);
			geoTransform[4] = cur.getDouble(4);
			geoTransform[5] = cur.getDouble(5);
			metadataSizes[0] = cur.getInt(6);
			metadataSizes[1] = cur.getInt(7);
			metadataSizes[2] = cur.getInt(8);
			metadataSizes[3] = cur.getInt(9);
			metadataSizes[4] = cur.getInt(10);
		}
		cur.close();

		return true;
	}

	@Override
	public byte[] getTileData(Tile t, int zoom) {
		try {
			SQLiteDatabase db;
			String whereClause = String.format("zoom=%d and row=%d and col=%d", zoom, t.row, t.col);
			if (t.row % 2 != 0) // read odd rows from cache1.dat
				db = db1;
			else // read even rows from cache2.dat
				db = db2;
			
			// read tile from cache if exist
			Cursor cur = db.query("tiles", tileColumns, whereClause, null, null, null, null);
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				byte[] ret = cur.getBlob(0);
				cur.close();
				return ret;
			}
			cur.close();
			
			// otherwise, make tile from gdal
			if (dataset == null) {
				// Without a raster a missing tile cannot be made, so the miss returns null.
				return null;
			}
			
			// Each driver is looked up once and reused until close() drops it.
			if (memDriver == null) memDriver = gdal.GetDriverByName("MEM");
			if (pngDriver == null) pngDriver = gdal.GetDriverByName("png");

			// read raster and write to temp png file
			int xSize = 256, ySize = 256;
			int xPos, yPos, xLength, yLength;
			// Source pixels along one tile edge; with maxZoom 7, zoom 6 gives 256*2^0 = 256
			// (native), zoom 4 gives 1024 (4x downsample), zoom 7 gives 256*2^-1 = 128 (2x
			// upsample).
			int tileSpan = (int)(256.0 * Math.pow(2, (maxZoom-zoom-1)));
			xLength = yLength = tileSpan;
			yPos = t.row * yLength;
			// Clips the last row to the raster and shrinks the output in proportion: height 1000,
			// tileSpan 1024, row 0 gives yLength 1000 and ySize (int)(0.25*1000) = 250; a row
			// starting past the edge gives ySize 0.
			if (yPos + yLength > height) {
				yLength = height - yPos;
				ySize = yLength > 0 ? Math.max(1, (int)(256.0 / tileSpan * yLength)) : 0;
			}
			xPos = t.col * xLength;
			// Same clipping and scaling for the last column.
			if (xPos + xLength > width) {
				xLength = width - xPos;
				xSize = xLength > 0 ? Math.max(1, (int)(256.0 / tileSpan * xLength)) : 0;
			}

			// An in-memory dataset holds the resampled pixels, since the PNG driver writes through
			// CreateCopy of an existing dataset.
			Dataset dt1 = memDriver.Create("", xSize, ySize, bands, gdalconst.GDT_Byte);
			byte[] buf = new byte[xSize * ySize * bands];
			int[] bandList = new int[bands];
			for (int i = 0; i < bands; i++) bandList[i] = i + 1;
			// ReadRaster resamples the xLength by yLength source window into the xSize by ySize
			// buffer, which WriteRaster copies unchanged into dt1.
			dataset.ReadRaster(xPos, yPos, xLength, yLength, xSize, ySize, gdalconst.GDT_Byte, buf, bandList, 0);
			dt1.WriteRaster(0, 0, xSize, ySize, xSize, ySize, gdalconst.GDT_Byte, buf, null, 0);
			// Encodes dt1 as PNG at tempPath; deleting the returned handle releases the file
			// before it is read back.
			Dataset pngOut = pngDriver.CreateCopy(tempPath, dt1);
			if (pngOut != null) pngOut.delete();
			dt1.delete();

			// read png file and insert into db
			byte[] ret = FileReader.readAll(tempPath);
			(new File(tempPath)).delete();

			// Stored in the database its row parity chose, so the next request for this tile is a
			// hit; between open() and flush() the insert joins the pending transaction.
			ContentValues cv = new ContentValues();
			cv.put("zoom", zoom);
			cv.put("row", t.row);
			cv.put("col", t.col);
			cv.put("img", ret);
			db.insert("tiles", null, cv);

			return ret;
		} catch (Exception e) {}
		
		// Reached when the lookup, rendering or insert throws.
		return null;
	}
	
	@Override
	public void clear() {
	}

	@Override
	public void open() {
		if (readOnly) {
			return;
		}

		// Must be paired with flush(), which commits both transactions, so every tile rendered in
		// between is committed together.
		db1.beginTransaction();
		db2.beginTransaction();
	}

	@Override
	public void flush() {
		if (readOnly) {
			return;
		}

		// Marked successful before ending so the inserts are committed rather than rolled back.
		db1.setTransactionSuccessful();
		db1.endTransaction();
		
		db2.setTransactionSuccessful();
		db2.endTransaction();
	}

	/**
	 * Returns the internal array itself, so callers share it with this object.
	 */
	double[] getGeoTransform() {
		return geoTransform;
	}
	
	int[] getMetadataSizes() {
		return metadataSizes;
	}
}

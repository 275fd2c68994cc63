/*
 * Keeps downloaded tiles in one SQLite file, cache.dat, keyed by grid id and tile number, with a
 * last-modified stamp. Writes either go straight to the table after a lookup decides insert or
 * update, or, between open() and flush(), are queued on the tiles themselves and written in one
 * transaction.
 */
package cn.braverex.ucmap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

final class SqliteTileCache implements TileStore {
	private SQLiteDatabase db;
	private String[] queryColumns = new String[] {
		"lm",
		"img"
	};
	private int gridId;
	/**
	 * Tiles queued while batching, each carrying its image in t.bytes until written.
	 */
	private Vector pending;
	private boolean batching;
	
	public SqliteTileCache() {
		pending = new Vector();
		batching = false;
	}

	private boolean writeBatch(Vector tiles, int gridid) {
		try {
			db.beginTransaction();
			for (int i = 0, cnt = tiles.size(); i < cnt; ++i) {
				Tile t = (Tile) tiles.get(i);
				putTileData(gridid, t, t.bytes, t.cacheLength);
				// Drops the image from the tile once written so queued tiles stop holding it.
				t.bytes = null;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (Exception e) {
			// On failure the caller still clears the queue, so those tiles are not retried.
			return false;
		}
	}

	@Override
	public void close() {
		db.close();
	}

	@Override
	public boolean putTileData(int gridId, Tile t, byte[] img, int cacheLength) {
		if (batching) {
			// Only the grid id of the last queued tile is kept, and flush() writes the whole batch
			// under it.
			this.gridId = gridId;
			t.bytes = img;
			t.cacheLength = cacheLength;
			pending.addElement(t);
			return true;
		}
		
		try {
			// The lookup decides between insert and update. When a row exists, it also loads the
			// stored lm into t.lastModified, so the caller's value is kept and restored first.
			long lm = t.lastModified;
			byte[] old = getTileData(t, gridId);
			t.lastModified = lm;
			ContentValues cv = new ContentValues();
			cv.put("gridid", gridId);
			cv.put("id", t.num);
			cv.put("lm", t.lastModified);
			cv.put("img", img);
			
			// Updating a found row instead of inserting keeps the (gridid, id) primary key unique.
			if (old == null) {
				db.insert("tiles", null, cv);
			} else {
				String whereClause = String.format("gridid=%d and id=%d", gridId, t.num);
				db.update("tiles", cv, whereClause, null);
			}
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public boolean openCache(String path) {
		try {
			String fn = String.format("%s/cache.dat", path);
			// Checked before opening because openOrCreateDatabase creates the file, and the table
			// is made only for a new file.
			boolean exist = (new File(fn)).exists();
			db = SQLiteDatabase.openOrCreateDatabase(fn, null);

			if (!exist) {
				// create table
				String sql = "CREATE TABLE [tiles] ([gridid] INT, [id] BIGINT, [lm] BIGINT, [img] BLOB, " +
					" CONSTRAINT [sqlite_autoindex_tiles_1] PRIMARY KEY ([gridid], [id]));";
				db.execSQL(sql);
			}
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public byte[] getTileData(Tile t, int gridId) {
		try {
			String whereClause = String.format("gridid=%d and id=%d", gridId, t.num);
			Cursor cur = db.query("tiles", queryColumns, whereClause, null, null, null, null);
			cur.moveToFirst();
			
			if (!cur.isAfterLast()) {
				// A hit also copies the stored lm into the tile.
				t.lastModified = cur.getLong(0);
				byte[] ret = cur.getBlob(1);
				cur.close();
				return ret;
			}
			
			cur.close();
		} catch (Exception e) {}
		
		return null;
	}

	@Override
	public void clear() {
		try {
			db.execSQL("delete from tiles");
		} catch (Exception e) {}
	}

	@Override
	public void open() {
		// Starts a batch and discards anything left from an earlier batch that was never flushed.
		batching = true;
		pending.clear();
	}

	@Override
	public void flush() {
		// Batching is switched off first so the putTileData calls in writeBatch write to the table
		// instead of queuing again.
		batching = false;
		if (pending.size() > 0) {
			writeBatch(pending, gridId);
			pending.clear();			
		}
	}
}

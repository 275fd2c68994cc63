/*
 * Map layer that draws a block of raster tiles for the current zoom level, taking each tile from a
 * local cache or requesting it over the network. The static init gets per-level values from
 * MapLoader, sets the map's zooms, builds one TileGrid per level, starts a TileLoader with five
 * workers and opens a SqliteTileCache under /sdcard/cache/<name>. draw finds the visible tile
 * block, paints background around it, and either hands cached tiles to tileLoaded or queues
 * downloads. tileLoaded runs for both, decoding, caching and drawing each tile and counting down
 * pendingTiles. A queue evicts decoded images once more than maxCachedTiles are held.
 */
package cn.braverex.ucmap;

import android.content.Context;
import android.graphics.Paint;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TileLayer extends Layer implements TileLoadListener {

	static {
		// Loads the native UCMAP library when the class is first initialised; if it cannot be
		// found, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("UCMAP");
	}

	String serverUrl;

	/**
	 * Guards tile-cache reads in draw and writes in tileLoaded. tileLoaded is also synchronized on
	 * this, but draw is not, so this lock is what keeps the two from overlapping.
	 */
	private Lock lock = new ReentrantLock();

	private UrlTemplate urlBuilder;

	/**
	 * One grid per zoom level, indexed by the display transformation's zoom index; init sizes it
	 * to layersOffset.
	 */
	private TileGrid[] grids;
	private int tileWidth;
	private int tileHeight;

	private MapControl mapControl;

	private String cacheDir;

	private TileStore cache;

	/**
	 * Eviction thresholds: once cachedTileCount exceeds maxCachedTiles, draw drops images until at
	 * most minCachedTiles remain.
	 */
	private int minCachedTiles;
	private int maxCachedTiles;
	/**
	 * Number of tiles that currently hold a decoded image.
	 */
	private int cachedTileCount;
	/**
	 * Tiles in the order their images were decoded, so the oldest are evicted first; init gives it
	 * capacity maxCachedTiles << 1, which is 40.
	 */
	private Queue tileQueue;

	private TileLoader tileLoader;

	private IDisplay display;
	private IPoint point = new Point();

	/**
	 * Tiles still to be handled in the current draw pass; when it reaches zero, tileLoaded
	 * restores custom drawing and flushes the cache.
	 */
	private int pendingTiles;

	/**
	 * Creates the directory together with any missing parents; the result of mkdirs is not
	 * checked.
	 */
	static void ensureDirectory(String dir) {
		File file = new File(dir);
		if (file.exists() == false) {
			file.mkdirs();
		}
	}

	/**
	 * Deletes the file or directory at path with everything under it; a missing path is ignored.
	 */
	void DeleteAllFiles(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				DeleteAllFiles(children[i].getPath());
		file.delete();
	}

	/**
	 * Builds a layer with only its serverUrl and UrlTemplate set and no grids, loader or cache. It
	 * is passed with the bounds and level count to a TileCacheLoader, and whatever load returns is
	 * returned.
	 */
	public static int cacheTiles(ITileCacheListener listener, String serverUrl,
			int tileSize, int layersOffset, int format, int guideVersion,
			int levelCount, int srid, float minX, float minY, float maxX,
			float maxY, String name, byte[] deviceId) {
		TileLayer layer = new TileLayer(serverUrl, tileSize, name, 0, 1000,
				true, true);
		TileCacheLoader loader = new TileCacheLoader(layer, listener,
				serverUrl, tileSize, layersOffset, format, guideVersion,
				levelCount, srid, minX, minY, maxX, maxY, name);
		return loader.load(deviceId);
	}

	public static boolean init(String serverUrl, int tileSize,
			int layersOffset, int format, int guideVersion, int tileWidth,
			int tileHeight, float minX, float minY, float maxX, float maxY,
			float centerX, float centerY, String name, MapControl mapControl,
			byte[] deviceId) {
		TelephonyManager telephonyManager = (TelephonyManager) App
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// With no deviceId supplied, the whole license file at the App's license path is read and
		// used instead.
		if (deviceId == null) {
			String filePath = App.getInstance().getLicensePath();
			deviceId = FileReader.readAll(filePath);
		}

		double[] pLevelInfo = MapLoader.initLayer(null, minX, minY, maxX, maxY,
				null, layersOffset, tileWidth, tileHeight, guideVersion,
				(byte) format, deviceId, serverUrl, telephonyManager, App
						.getInstance().getPackageName());
		// A null level array makes init fail before anything on mapControl is changed.
		if (pLevelInfo == null) {
			return false;
		}

		mapControl.initMap(new Envelope(minX, maxX, minY, maxY));
		// setZooms takes floats, so each per-level double is narrowed; the second argument sets
		// zoom index 0.
		float[] zooms = new float[pLevelInfo.length];
		for (int i = 0; i < pLevelInfo.length; i++) {
			zooms[i] = (float) pLevelInfo[i];
		}
		mapControl.getDisplay().getDisplayTransformation()
				.setZooms(zooms, (byte) 0);

		ILayer[] layers = new ILayer[1];
		layers[0] = new TileLayer(serverUrl, tileSize, name, 0, 1000, true,
				true);
		TileLayer layer = (TileLayer) layers[0];
		layer.mapControl = mapControl;
		layer.tileWidth = tileWidth;
		layer.tileHeight = tileHeight;
		// One grid per level: pLevelInfo must hold at least layersOffset entries. Each grid's tile
		// size in map units is the level value times the tile size in pixels, for example 0.5 ×
		// 256 = 128.
		layer.grids = new TileGrid[layersOffset];
		Envelope fullExt = (Envelope) mapControl.getMap().getFullExtent();
		for (int i = 0; i < layersOffset; i++) {
			layer.grids[i] = new TileGrid(fullExt.getXMin(), fullExt.getYMin(),
					fullExt.getXMax(), fullExt.getYMax(), pLevelInfo[i]
							* tileWidth, pLevelInfo[i] * tileHeight);
		}

		layer.minCachedTiles = 10;
		layer.maxCachedTiles = 20;

		// Capacity 40, twice maxCachedTiles.
		layer.tileQueue = new Queue(layer.maxCachedTiles << 1);
		layer.cachedTileCount = 0;

		layer.tileLoader = new TileLoader();
		layer.tileLoader.startLoading(5, layer);

		if (layer.cacheDir != null) {
			layer.cacheDir = null;
		}

		// Tiles live under /sdcard/cache/<layer name>; each level of the path is created if
		// missing.
		layer.cacheDir = "/sdcard/" + "cache";
		ensureDirectory(layer.cacheDir);
		layer.cacheDir = String.format("%s/%s", layer.cacheDir, layer.name);
		ensureDirectory(layer.cacheDir);
		// Layers built here always have a cache, so the per-file .dat branches in draw and
		// tileLoaded are only taken when cache is null.
		layer.cache = new SqliteTileCache();
		layer.cache.openCache(layer.cacheDir);
		mapControl.getMap().addLayers(layers);

		// Centres the current extent on the requested point and refreshes, which triggers the
		// first draw.
		IEnvelope env = mapControl.getExtent();
		env.centerAt(new Point(centerX, centerY));
		mapControl.refresh(env);
		return true;
	}

	/**
	 * The scale and visibility arguments are not used: the superclass always gets range 0 to 1000,
	 * visible and selectable. The UrlTemplate is built only for a non-null serverUrl.
	 */
	private TileLayer(String serverUrl, int tileSize, String name, float minScale,
			float maxScale, boolean visible, boolean selectable) {
		super(name, 0, 1000, true, true);
		this.serverUrl = serverUrl;
		if (serverUrl != null) {
			this.urlBuilder = new UrlTemplate(this, serverUrl, tileSize);
		}
		this.cacheDir = null;
		this.cache = null;
	}

	/**
	 * Afterwards the layer cannot draw, because grids, tileQueue and tileLoader are null.
	 */
	public void clear() {
		mapControl = null;
		tileQueue.clear();
		tileQueue = null;
		tileLoader = null;
		display = null;
		point = null;
		cacheDir = null;
		cache.close();
		cache = null;
		for (int i = 0; i < grids.length; i++) {
			grids[i].clearTiles();
		}
		grids = null;
		urlBuilder = null;
		serverUrl = null;
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public void draw(IDisplay display) {
		// cancelAll cancels running downloads and drops queued requests. If any worker was
		// running, the drawing thread sleeps 500 ms before starting the new pass.
		if (tileLoader.cancelAll() != 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.display = display;
		IDisplayTransformation dt = display.getDisplayTransformation();
		// The zoom index selects the grid, so it must be below grids.length or the lookup throws.
		byte level = dt.getZoomIndex();
		IEnvelope visibleBounds = dt.getVisibleBounds();
		TileGrid grid = grids[level];

		TileBuffer tb = grid.getTilesAlt(visibleBounds);
		if (tb.tiles == null) {
			return;
		}
		if (tb.rowCount == 0 || tb.colCount == 0) {
			return;
		}
		// Screen position of the top-left corner of the first tile. It is negative when that tile
		// starts off screen, and screenX/screenY then hold this X and Y.
		dt.fromMapPoint(new Point(tb.tiles[0][0].mbr.getXMin(),
				tb.tiles[0][0].mbr.getYMax()), point);

		tb.screenX = (short) point.getX();
		tb.screenY = (short) point.getY();

		pendingTiles = tb.rowCount * tb.colCount;

		Paint paint = new Paint();
		paint.setColor(mapControl.getBackColor());
		int screenXMax = (int) dt.getDeviceFrame().getXMax();
		int screenYMax = (int) dt.getDeviceFrame().getYMax();
		// Fills background strips left, top, right and bottom of the tile block. Example: screenX
		// 40 with 3 columns of 256 starts the right strip at 808.
		if (tb.screenX > 0) {
			display.getCanvas().drawRect(0, 0, tb.screenX, screenYMax, paint);
		}
		if (tb.screenY > 0) {
			display.getCanvas().drawRect(0, 0, screenXMax, tb.screenY, paint);
		}

		int rightStart = tb.screenX + tb.colCount * tileWidth;
		if (rightStart < screenXMax) {
			display.getCanvas().drawRect(rightStart, 0, screenXMax, screenYMax,
					paint);
		}
		int bottomStart = tb.screenY + tb.rowCount * tileHeight;
		if (bottomStart < screenYMax) {
			display.getCanvas().drawRect(0, bottomStart, screenXMax, screenYMax, paint);
		}

		// Eviction example: with 23 decoded tiles, the oldest queued tiles are removed until 10
		// remain, dropping 13 images. A queued tile whose image is already null is removed without
		// changing the count, and an empty queue ends the loop early.
		synchronized (this) {
		if (cachedTileCount > maxCachedTiles) {
			while (cachedTileCount > minCachedTiles) {
				Tile tile = (Tile) tileQueue.remove();
				if (tile == null) {
					break;
				}
				if (tile.image != null) {
					tile.image = null;
					tile.lastModified = -1;
					cachedTileCount--;
				}
			}
		}
		}
		// Stays true for the whole pass; tileLoaded sets it back once pendingTiles reaches zero.
		mapControl.noCustomDraw = true;

		if (cache != null) {
			cache.open();
		}

		for (int row = 0; row < tb.rowCount; row++) {
			for (int col = 0; col < tb.colCount; col++) {
				Tile tile = tb.tiles[row][col];
				if (tile == null) {
					continue;
				}

				byte[] bytes = null;
				// Only tiles without a decoded image are looked up in the cache. Decoded tiles go
				// straight to tileLoaded with null bytes, which only redraws the existing image.
				if (tile.image == null) {
					tile.level = level;
					lock.lock();
					if (this.cache != null) {
						bytes = this.cache.getTileData(tile, level);
					} else {
						java.lang.String tFile = String.format(
								"%s/%d/%d.dat", cacheDir, level, tile.num);
						bytes = FileReader.readAll(tFile);
						if (bytes != null) {
							// cache file: length byte, lastModified digits, image data
							int timeLen = bytes[0];
							String lastModified = new String(bytes, 1, timeLen);
							tile.lastModified = Long.parseLong(lastModified);

							// Strips the header: a 1013-byte file with timeLen 13 leaves 1013 - 13
							// - 1 = 999 bytes of image data.
							byte[] temp = new byte[bytes.length
									- timeLen - 1];
							System.arraycopy(bytes, timeLen + 1, temp, 0,
									temp.length);
							bytes = temp;
						}
					}
					lock.unlock();

					// On a cache miss, the tile's URL is built and a download is queued at the
					// cell's screen position. For example, with point (-40, -10) and 256-pixel
					// tiles, row 1 column 2 is drawn at (472, 246). The loader later calls
					// tileLoaded.
					if (bytes == null) {
						tile.url = urlBuilder.buildUrl(level, tile.row,
								tile.col);
						tileLoader.requestTile(tile, 0,
								(int) point.getX() + col * tileWidth,
								(int) point.getY() + row * tileHeight);
						continue;
					}
				}

				// Cache hits and already decoded tiles pass newContent false, so they are drawn
				// but not written back to the cache.
				tileLoaded(tile, bytes, bytes == null ? 0 : bytes.length, null,
						0, (int) point.getX() + col * tileWidth,
						(int) point.getY() + row * tileHeight, false);
			}
		}
	}

	/**
	 * Synchronized because it is called both from draw and from loader threads, and it changes
	 * cachedTileCount, tileQueue and pendingTiles.
	 */
	@Override
	public synchronized void tileLoaded(Tile tile, byte[] body, int bodyLen,
			byte[] content, int contentLen, int dstLeft, int dstTop,
			boolean newContent) {
		// A new body replaces any old image and uncounts it. If the body fails to parse, the tile
		// ends with no image and is neither counted nor queued.
		if (body != null) {
			if (tile.image != null) {
				tile.image = null;
				cachedTileCount--;
			}
			tile.image = new Image();
			if (tile.image.parse(body, 0, bodyLen) == false) {
				if (tile.image != null) {
					tile.image = null;
				}
			} else {
				cachedTileCount++;
				tileQueue.insert(tile);

				// Only freshly downloaded content is persisted. It goes to the cache when there is
				// one; otherwise the .dat file gets the lastModified length, its digits and the
				// body, in that order.
				if (newContent) {
					lock.lock();
					int level = tile.level;
					if (cache != null) {
						cache.putTileData(level, tile, body, bodyLen);
					} else {
						TileLayer.ensureDirectory(String.format("%s/%d",
								this.cacheDir, level));
						String tFile = String.format("%s/%d/%d.dat",
								this.cacheDir, level, tile.num);
						FileWriter fileWriter = new FileWriter();
						fileWriter.open(tFile, true);
						String lastModified = String.format("%d",
								tile.lastModified);
						fileWriter.write(lastModified.length());
						fileWriter.write(lastModified);
						fileWriter.write(body);
						fileWriter.close();
					}
					lock.unlock();
				}
			}
		}

		// Draws the tile at the given screen position; freshly downloaded tiles also trigger an
		// immediate repaint.
		if (tile.image != null) {
			tile.image.draw(display.getCanvas(), dstLeft, dstTop, null);
			if (newContent) {
				mapControl.repaint();
			}
		}

		// Counts down for every call, including tiles whose body failed to parse. The last call
		// re-enables custom drawing, repaints and flushes the cache.
		pendingTiles--;
		if (pendingTiles <= 0) {
			mapControl.noCustomDraw = false;
			mapControl.repaint();
			if (this.cache != null) {
				this.cache.flush();
			}
		}
	}

}

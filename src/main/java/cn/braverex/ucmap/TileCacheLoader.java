/*
 * Downloads every tile of a set of grids over a fixed extent into a freshly emptied SQLite cache
 * and reports progress. load initialises the layer through MapLoader, which returns one scale per
 * grid; each grid's tile size is that scale times gridWidth or gridHeight. It then empties the
 * cache folder, opens and clears the cache, starts a TileLoader with this object as listener and
 * requests each tile with a URL built from the template. tileLoaded stores each image and passes
 * the running count and total to the listener.
 */
package cn.braverex.ucmap;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.util.FileReader;

final class TileCacheLoader implements TileLoadListener {
	private UrlTemplate urlBuilder;
	private TileLoader loader;
	private SqliteTileCache cache;
	private TileGrid[] grids;
	private int gridCount;
	private int gridWidth, gridHeight;
	private float minX, maxX, minY, maxY;
	private int zoomLevel;
	private int loadedTiles;
	private int totalTiles;
	private int mapType;
	private String cacheName;
	private TileLayer layer;
	private ITileCacheListener listener;
	
	TileCacheLoader(TileLayer layer, ITileCacheListener listener, String baseUrl, int urlZoomOffset, int gridCount, 
			int mapType, int zoomLevel, int gridWidth, int gridHeight, float minX, float maxX, float minY, float maxY, 
			String cacheName) {
		this.layer = layer;
		this.listener = listener;
		urlBuilder = new UrlTemplate(layer, baseUrl, urlZoomOffset);
		this.gridCount = gridCount;
		this.mapType = mapType;
		this.zoomLevel = zoomLevel;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.cacheName = cacheName;
	}
	
	/**
	 * Returns -1 when initLayer returns null or the cache cannot be opened, otherwise the summed
	 * row-times-column count of all grids.
	 */
	int load(byte[] license) {
		TelephonyManager telephonyManager = 
			(TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		byte[] certData;
		// A null argument means the bytes of the license file at the app's license path are used.
		if (license == null) {
			certData = FileReader.readAll(App.getInstance().getLicensePath());
		} else {
			certData = license;
		}
		
		double[] scale = MapLoader.initLayer(null, 
			minX, maxX, minY, maxY, 
			null, this.gridCount, gridWidth, gridHeight, zoomLevel, 
			(byte)mapType, certData, layer.serverUrl, telephonyManager, 
			App.getInstance().getPackageName());
	
		if (scale == null) {
			return -1;
		}
	
		Envelope env = (Envelope)Envelope.createEnvelope(minX, minY, maxX, maxY); 
		grids = new TileGrid[gridCount];
		int i;
		
		// 计算格网行列数
		totalTiles = 0;
		loadedTiles = 0;
		for (i = 0; i < gridCount; ++i) {
			grids[i] = new TileGrid((float)env.getXMin(), (float)env.getYMin(), 
				(float)env.getXMax(), (float)env.getYMax(), 
				scale[i] * gridWidth, scale[i] * gridHeight);
			totalTiles += grids[i].getRowCount() * grids[i].getColCount();
		}
		
		grids[0].getAllTiles();
		
		layer.DeleteAllFiles("/sdcard/cache/" + cacheName);
		
		// 打开或创建缓存数据库
		cache = new SqliteTileCache();
		if (!cache.openCache("/sdcard/cache/" + cacheName)) {
			cache = null;
			return -1;
		}
		// 清空缓存中已有的记录
		cache.clear();
		
		loader = new TileLoader();
		loader.startLoading(5, this);
		
		for (i = 0; i < gridCount; ++i) {
			TileBuffer tb = grids[i].getAllTiles();
			for (int j = 0; j < tb.rowCount; ++j) {
				for (int k = 0; k < tb.colCount; ++k) {
					Tile t = tb.tiles[j][k];
					if (t == null) continue;
					
					// The grid index fills the template's zoom placeholder, offset by
					// urlZoomOffset.
					t.url = urlBuilder.buildUrl(i, t.row, t.col);
					loader.requestTile(t, 0, i, 0);
				}
			}
		}

		return totalTiles;
	}

	@Override
	public void tileLoaded(Tile t, byte[] img1, int img1Size, byte[] img2, int img2Size, int gridId, int index, boolean scaled) {
		// Writes straight to the table, since this class never calls cache.open() to start a
		// batch; only img1 is stored.
		cache.putTileData(gridId, t, img1, img1Size);
		if (listener != null) {
			listener.notify(++loadedTiles, totalTiles);
		}
	}
}

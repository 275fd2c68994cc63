/*
 * Draws a web map tile layer for the gridgis MapControl, and sends local search and route requests
 * over HTTP. draw picks the zoom level whose scale is nearest the display zoom and asks that
 * level's TileGrid for the visible tiles. For each tile it reads cached bytes (from a TileStore,
 * or from a per-level .dat file) or builds a URL and hands the tile to TileLoader; cached and
 * already decoded tiles pass through tileLoaded, which decodes, caches, paints and counts down
 * pendingTileCount until finishLoading. As the display transformation filter, the layer converts
 * between lon/lat and its projected pixel space using native functions plus a TileIndex offset.
 * init must succeed first, because it builds the zoom grids, starts the loader and calls
 * setMapMode; search replies come back in getPageFinished keyed by request id.
 */
package cn.braverex.ucmap;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformationFilter;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.Base64;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.LineString;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OpenSourceMapLayer extends Layer implements IDisplayTransformationFilter, PageFinishedListener, TileLoadListener {
	/**
	 * Number of zoom levels; init reads scales[0] through scales[18], so the scales array must
	 * hold at least 19 entries.
	 */
	public static final int GMAP_ZOOM = 19;
	public static final int GMAP_TILE = 256;
	/**
	 * 256 * 1024 = 262144; init multiplies this by GMAP_TILE as a long, giving 67108864, which
	 * becomes mapScale.
	 */
	public static final int GMAP_PARAM = GMAP_TILE * 1024;

	/**
	 * Serializes tile cache reads in draw against cache writes in tileLoaded.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Only one search or route download runs at a time; startRequest cancels the previous one
	 * before starting another.
	 */
	private PageDownloader searchThread;
	private ILocalSearchListener localSearchListener;

	/**
	 * Bitmap filtering smooths tiles that draw stretches whenever tileScale is not 1.
	 */
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * One Path is reused for every route request: it is reset before each request and filled by
	 * parse when the reply arrives.
	 */
	private Path path = new Path();
	
	private IPathSearchListener pathSearchListener;

	/**
	 * Cleared at the start of each localSearch and filled by getPageFinished; the listener
	 * receives this same Vector, not a copy.
	 */
	private Vector pois = new Vector();

	private IPoint tmpPoint = new Point();

	/**
	 * Shared scratch result for fromMapPoint and toMapPoint, so each call overwrites the point
	 * returned by the previous one; fromMapPointY also reads what fromMapPointX left here.
	 */
	private Point mapPoint = new Point();
	private Envelope envelope = new Envelope();

	/**
	 * Stays null until the first draw, and getVisibleBounds returns null until then.
	 */
	DisplayTransformation displayTransformation = null;
	/**
	 * When true, draw detaches this filter while it computes tile geometry, and finishLoading
	 * schedules a refresh unless the layer is offline.
	 */
	boolean filterEnabled = false;

	private IDisplay display;

	/**
	 * Runs at most once per draw: draw clears drawFinished, and the first call after that sets it.
	 */
	private void finishLoading() {
		if(drawFinished == false) {
			if(filterEnabled && this.offlineMode == false)
				mapControl.refreshAfter(0);

			drawFinished = true;
		}
	}

	/**
	 * mkdir creates only the last path component, so the parent directory must already exist.
	 */
	private static void ensureDirectory(String path) {
		File f = new File(path);

		if(f.exists() == false)
			f.mkdir();
	}

	/**
	 * Cancels any running download, then starts a new PageDownloader whose id is passed back to
	 * getPageFinished to choose the parser; the check on the just-assigned thread means this
	 * returns true.
	 */
	private boolean startRequest(String url, int id) {
		if(searchThread != null)
			searchThread.cancel();
		
		searchThread = new PageDownloader(this, url, id, this);
		searchThread.start();
		
		return searchThread != null;
	}
	 
	/**
	 * If encoding fails, an empty query is returned and the search still goes out.
	 */
	private static String encodeQuery(String query) {
		try {
			return URLEncoder.encode(query, "UTF-8");
		} catch(Exception e) {
			return "";
		}
	}

	private OpenSourceMapType mapType;
	private String primaryVersion, secondaryVersion, tertiaryVersion;
	private String currentVersion;

	private float mapScale;

	/**
	 * Native projection routines; both wrappers pass the layer's mapScale, so they give meaningful
	 * results only after init has set it.
	 */
	private static native Point toLonLat0(double x, double y, float scale);
	/**
	 * Takes integer pixels, so callers' casts drop any fractional pixel before conversion.
	 */
	public Point toLonLat(int px, int py) {
		return toLonLat0(px, py, mapScale);
	}

	private static native Point fromLonLat0(double x, double y, float scale);
	public Point fromLonLat(double x, double y) {
		return fromLonLat0(x, y, mapScale);
	}

	public MapControl mapControl;

	private TileBuffer tileGrid;
	private TileGrid zoomLevels[];
	private int zoomLevelCount;
	private int tileWidth, tileHeight, baseTileWidth, baseTileHeight;
	
	private float tileScale;
	
	/**
	 * cachedTileCount counts tiles holding a decoded image in tileQueue; draw trims it to
	 * minCachedTiles once it passes maxCachedTiles.
	 */
	private int cachedTileCount, minCachedTiles, maxCachedTiles;
	/**
	 * Set to rows * columns in draw and decremented per tile; reaching zero triggers
	 * finishLoading.
	 */
	private int pendingTileCount;

	private Queue tileQueue;

	private TileLoader tileLoader;

	private boolean drawFinished;

	/**
	 * The TileLoader is created here, but its loading is started only in init.
	 */
	public OpenSourceMapLayer(String name, float minScale, float maxScale, boolean visible, boolean canDelete) {
		super(name, minScale, maxScale, visible, canDelete);
		
		tileLoader = new TileLoader();
	}

	public int getMode() {
		return mode;
	}
	
	public OpenSourceMapType getMapMode() {
		return mapType;
	}

	@Override
	public void beginZoomRate() {
		zooming = true;
	}

	@Override
	public void endZoomRate() {
		zooming = false;
	}

	private boolean offlineMode = false;
	
	public boolean isOfflineMode() {
		return this.offlineMode; 
	}
	
	/**
	 * Multiplies the zoom by zoomRate only between beginZoomRate and endZoomRate.
	 */
	@Override
	public float getZoom(float zoom) {
		return zooming ? zoom * zoomRate : zoom;
	}

	/**
	 * cacheRoot is the directory for the per-level .dat files used when cacheHandler is null.
	 */
	private String cacheRoot;
	private int cacheMode;
	private TileStore cacheHandler;
	/**
	 * fileCache0 serves mode 0 and fileCache1 serves mode 1; both are created only when cacheMode
	 * is 1.
	 */
	private TileStore fileCache0, fileCache1;
	
	public void cancel() {
		if(searchThread != null)
			searchThread.cancel();
	}

	/**
	 * Returns false when no path listener is set. The restored template is formatted with from-y,
	 * from-x, to-y, to-x in that order, and the reply is parsed as request id 1.
	 */
	public boolean getWalkingPath(float fromx, float fromy, float tox, float toy) {
		if(pathSearchListener == null)
			return false;
		
		path.reset();
		
		String format = Base64.restore("tht:/iugol.nmp/p/ietosxloii=f%&etnto=f%&esrflelnug=hC&oewligdseirapicnc%i,.fns/n/od=maas?&oargsage/zn-aN%mgd,=iafktnd");
		String url = String.format(format, fromy, fromx, toy, tox);
		
		if(startRequest(url, 1))
			return true;
		
		return false;
	}
	
	/**
	 * Same as getWalkingPath but with request id 2; each flag appends its restored option string
	 * to the URL.
	 */
	public boolean getPath(float fromx, float fromy, float tox, float toy, boolean appendFirstOption, boolean appendSecondOption) {
		if(pathSearchListener == null)
			return false;
		
		path.reset();
		
		String format = Base64.restore("tht:/iugol.nmp/p/ietosxloii=f%&etnto=f%&esrflelnug=hC%g,iftddseirapicnc%i,.fns/n/od=maas?&oargsage/zn-aN");
		String url = String.format(format, fromy, fromx, toy, tox);
		
		if(appendFirstOption)
			url += Base64.restore("a&vi=ihasgowhyd");
		
		if(appendSecondOption)
			url += Base64.restore("a&vi=oltdlos");
		
		if(startRequest(url, 2))
			return true;
		
		return false;
	}

	/**
	 * Reads the screen bounds without this layer's filter, then converts each corner in two
	 * passes: a first toLonLat only locates the position for the TileIndex offset lookup, and the
	 * second converts the offset-corrected pixel. The result is the shared envelope field.
	 */
	@Override
	public IEnvelope getVisibleBounds() {
		if(displayTransformation == null)
			return null;

		// read the screen bounds without this layer's transformation
		displayTransformation.setFilter(null);
		IEnvelope bounds = displayTransformation.getVisibleBounds();
		displayTransformation.setFilter(this);

		Point coord = toLonLat((int)bounds.getXMin(), (int)bounds.getYMin());
		Point offset = getOffset(coord.getX(), coord.getY());
		Point minPoint = toLonLat((int)(bounds.getXMin() - offset.getX()), (int)(bounds.getYMin() - offset.getY()));

		coord = toLonLat((int)bounds.getXMax(), (int)bounds.getYMax());
		offset = getOffset(coord.getX(), coord.getY());

		IPoint points[] = { minPoint,
				toLonLat((int)(bounds.getXMax() - offset.getX()), (int)(bounds.getYMax() - offset.getY())) };

		envelope.defineFromPoints(2, points);

		return envelope;
	}

	/**
	 * A box of all zeros tells the six-argument overload to leave out the viewport parameters.
	 */
	public boolean localSearch(String whatHint, int startIndex) {
		return localSearch(whatHint, startIndex, 0, 0, 0, 0);
	}
	
	public boolean localSearch(String whatHint, int startIndex, float left, float top, float right, float bottom) {
		if(localSearchListener == null)
			return false;

		pois.removeAllElements();

		String url;

		whatHint = encodeQuery(whatHint);

		// All four bounds zero means no viewport. Otherwise Locale.ROOT keeps a decimal point
		// whatever the device locale; sll receives top,left and sspn receives bottom,right.
		if(left == 0 && top == 0 && right == 0 && bottom == 0)
			url = String.format("http://ajax.googleapis.com/ajax/services/search/local?q=%s&v=1.0&output=json&oe=utf8&ie=utf8&start=%d&key=YOUR_API_KEY&hl=zh-CN", whatHint, startIndex);
		else
			url = String.format(Locale.ROOT, "http://ajax.googleapis.com/ajax/services/search/local?q=%s&v=1.0&output=json&oe=utf8&ie=utf8&start=%d&sll=%f,%f&sspn=%f,%f&key=YOUR_API_KEY&hl=zh-CN", whatHint, startIndex, top, left, bottom, right);

		if(startRequest(url, 0)) 
			return true;
		
		return false;
	}

	public void setPathSearchListener(IPathSearchListener listener) {
		pathSearchListener = listener;
	}

	public void setLocalSearchListener(ILocalSearchListener listener) {
		localSearchListener = listener;
	}

	@Override
	public void getPageFinished(byte text[], int id) {
		switch(id) {
		case 0: // local search
			String response;
			
			try {
				// A null or undecodable byte array throws inside this try, so the method returns
				// without calling the listener.
				response = new String(text, 0, text.length, "UTF-8");
			} catch(Exception e) {
				return;
			}

			try {
				JSONObject json = new JSONObject(response);

				JSONObject data = json.getJSONObject("responseData");
				JSONArray resultArray = data.getJSONArray("results");

				for(int i = 0; i < resultArray.length(); i++) {
					// A result missing any required key throws JSONException, which ends the loop;
					// the POIs parsed before it are still delivered below.
					JSONObject obj = (JSONObject)resultArray.opt(i);
					POI poi = new POI();

					poi.lat = Float.parseFloat(obj.getString("lat"));
					poi.lon = Float.parseFloat(obj.getString("lng"));

					poi.title = obj.getString("titleNoFormatting");

					poi.address = obj.getString("streetAddress");
					poi.city = obj.getString("city");
					poi.region = obj.getString("region");
					poi.country = obj.getString("country");

					// Phone numbers are optional: a missing array leaves the POI's vector empty
					// without dropping the POI.
					try {
						JSONArray phoneNumbers = obj.getJSONArray("phoneNumbers");

						for(int j = 0; j < phoneNumbers.length(); j++) {
							JSONObject num = (JSONObject)phoneNumbers.opt(j);

							poi.phoneNumbers.addElement(num.getString("number"));							
						}
					} catch(JSONException ex) {
					}

					pois.addElement(poi);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
			// The listener is called even when JSON parsing failed, possibly with an empty vector.
			localSearchListener.localSearchFinished(pois);

			break;
		case 1:		// getWalkingPath
		case 2:		// getPath
			// A path response with no bytes or unreadable XML returns without notifying the listener.
			if(pathSearchListener != null) {
				if(text == null)
					return;
				
				if(path.parse(text, text.length) == false)
					return;
				pathSearchListener.pathSearchFinished(path);
			}
			
			break;
		}
	}

	private boolean zooming = false;
	private float zoomRate = 1.0f;
	
	private String cacheDir = "cache";
	/**
	 * Validation comes first, and any exception in it makes init return false. The file at
	 * getLicensePath is read; if it is absent, the DataProvider.cxzvasf key picks a .sn file next
	 * to it, and failing that the first .sn file whose path contains the DataProvider.oyjhnd
	 * string. Only status 1 from DataProvider.rewhnsgg continues; -1 posts message 258, and any
	 * other status posts 257 with the key and writes the key to external storage.
	 */
	public boolean init(int modeIndex, int cacheMode, float[] scales, Vector mapMenus, String cacheDir, int initialMode) {
		try {
			TelephonyManager tm = (TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			String packageName = App.getInstance().getPackageName(); 
			byte[] data = FileReader.readAll(App.getInstance().getLicensePath());
			
			if(data == null) {
				String key = DataProvider.cxzvasf(tm, packageName);
				
				if(key.equalsIgnoreCase("-1")) {
					Message message = new Message();
					message.what = 258;
					message.arg1 = 1;
					Bundle data1 = new Bundle();
					data1.putString("string", "请在AndroidManifest.xml文件中增加一行声明<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");					
					message.setData(data1);
					App.getInstance().getMessageHandler().sendMessage(message);
					return false;
				}
				
				String licenseFile = App.getInstance().getLicensePath();
				
				String dir = licenseFile.substring(0, licenseFile.lastIndexOf('/'));
				data = FileReader.readAll(dir + "/" + key + ".sn");
				if(data == null) {
					String key2 = DataProvider.oyjhnd(tm, packageName);
					File[] files = (new File(dir)).listFiles();
					// If the directory cannot be listed, listFiles yields null, the loop throws,
					// and the outer catch returns false.
					for(int i = 0; i < files.length ; i++) {
						if(files[i].isDirectory() == false && files[i].getAbsolutePath().indexOf(key2) != -1 && files[i].getAbsolutePath().endsWith(".sn")) {
							licenseFile = files[i].getAbsolutePath();
							break;
						}
					}
					// With no matching file, licenseFile is still the license path that already
					// read as null, so data stays null for the status check.
					data = FileReader.readAll(licenseFile);
				}
			}
			
			int status = DataProvider.rewhnsgg(data, tm, packageName, 1);
			if(status == -1) {
				Message message = new Message();
				message.what = 258;
				message.arg1 = 1;
				Bundle data1 = new Bundle();
				data1.putString("string", "请在AndroidManifest.xml文件中增加一行声明<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");					
				message.setData(data1);
				App.getInstance().getMessageHandler().sendMessage(message);
				return false;
			} else if(status != 1) {
				String key = DataProvider.cxzvasf(tm, packageName);
				Message message = new Message();
				message.what = 257;
				message.arg1 = 1;
				Bundle data1 = new Bundle();
				data1.putString("key", key);
				message.setData(data1);
				App.getInstance().getMessageHandler().sendMessage(message);
				FileWriter fw = new FileWriter();
				String sdPath = Environment.getExternalStorageDirectory().getPath();
				fw.open(sdPath + "/" + key, true);
				fw.write(key);
				String scbb = DataProvider.aggewar();
				if(scbb != null) {
					fw.write("_");
					fw.write(scbb);					
				}
				fw.close();
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		// 初始化 
		mode = initialMode;
		if(cacheDir != null)
			this.cacheDir = cacheDir;
		
		this.cacheMode = cacheMode;
		
		// mapMenus must hold MapType objects, or copyInto throws.
		mapTypes = new MapType[mapMenus.size()];
		mapMenus.copyInto(mapTypes);

		tileWidth = GMAP_TILE;
		tileHeight = GMAP_TILE;
		baseTileWidth = tileWidth;
		baseTileHeight = tileHeight;

		zoomLevelCount = GMAP_ZOOM;
		zoomLevels = new TileGrid[zoomLevelCount];

		// 256 * 262144 = 67108864 map units: the width and height of every TileGrid, and the scale
		// passed to the native projection.
		mapScale = (float)((long)GMAP_TILE * GMAP_PARAM);
		for(int i = 0; i < GMAP_ZOOM; i++) {
			// Each level covers the same 0..mapScale square; its tile size in map units is
			// scales[i] * 256.
			zoomLevels[i] = new TileGrid(0, 0, mapScale, mapScale, scales[i] * tileWidth, scales[i] * tileHeight);
		}
		
		minCachedTiles = 8;
		maxCachedTiles = 20;
		// Queue capacity is 40, twice maxCachedTiles, leaving room for tiles added before the next
		// trim.
		tileQueue = new Queue(maxCachedTiles << 1);
		cachedTileCount = 0;

		tileLoader.startLoading(5, this);
		
		// Listeners are cleared on every init, so they must be set after it.
		pathSearchListener = null;
		localSearchListener = null;
		
		setMapMode(modeIndex);
		
		return true;
	}
	
	@Override
	public IEnvelope TransformRect(IEnvelope arg0, IEnvelope arg1, boolean arg2) {
		return null;
	}

	@Override
	public boolean delete() {
		return false;
	}

	/**
	 * Skips drawing outside the layer's scale range or when hidden.
	 */
	@Override
	public void draw(IDisplay display) {
		float mapScale = display.getDisplayTransformation().getZoom();
		
		if(this.minimumScale > mapScale || mapScale > this.maximumScale)
			return;
		
		if(this.getVisible() == false)
			return;
		
		try {
			// When cancelAll reports outstanding loads, the calling thread sleeps 500 ms before
			// reusing tile state.
			if(tileLoader.cancelAll() != 0)
				Thread.sleep(500);
		} catch(Exception e) {
		}
	
		drawFinished = false;
		this.display = display;
	
		displayTransformation = (DisplayTransformation)display.getDisplayTransformation();
		displayTransformation.fixZoomLevel = false;
		
		if(filterEnabled)
			displayTransformation.setFilter(null);
		
		float scales[] = displayTransformation.getZooms();
		int count = scales.length;
		
		int level = 0;
		tileScale = 0;
		
		// Picks the first level whose scale ratio lies in (0.5, 1.5), or level 0 if its ratio is
		// under 0.5. For zooms {4, 2, 1} and display zoom 2.5, level 0 gives 1.6 and fails, and
		// level 1 gives 0.8 and is chosen.
		for(; level < count; level++) {
			tileScale = scales[level] / displayTransformation.getZoom();

			if((level == 0 && tileScale < 0.5) || (0.5 < tileScale && tileScale < 1.5))
				break;
		}

		// With tileScale 0.8, tiles draw at (int)(256 * 0.8) = 204 pixels.
		tileWidth = (int)(baseTileWidth * tileScale);
		tileHeight = (int)(baseTileHeight * tileScale);

		IEnvelope rect = (IEnvelope)((IClone)displayTransformation.getVisibleBounds()).Clone();

		// No level matched, so the last level is used with the ratio left from the final
		// iteration.
		if(level == count)
			level--;
		
		displayTransformation.setZoomIndexWithoutZoom((byte)level);
		tileGrid = zoomLevels[level].getTilesTopDown(rect);
		
		// An empty grid returns before pendingTileCount is set, so finishLoading is not called for
		// this draw.
		if(tileGrid.tiles == null)
			return;
		
		if(tileGrid.rowCount == 0)
			return;
		
		if(tileGrid.colCount == 0)
			return;
		
		Point lt = new Point(tileGrid.tiles[0][0].mbr.getXMin(), tileGrid.tiles[0][0].mbr.getYMax());
		displayTransformation.fromMapPoint(lt, tmpPoint);
	
		if(filterEnabled)
			displayTransformation.setFilter(this);
		
		// The top-left tile's screen position is truncated to short.
		tileGrid.screenX = (short)tmpPoint.getX();
		tileGrid.screenY = (short)tmpPoint.getY();

		pendingTileCount = tileGrid.rowCount * tileGrid.colCount;

		// Synchronized with tileLoaded, which inserts into the same queue. Past 20 decoded tiles,
		// the oldest are released until 8 remain; queue entries already without an image are
		// dropped without counting.
		synchronized(this) {
		if(cachedTileCount > maxCachedTiles) {
			Tile tile = null;

			while(cachedTileCount > minCachedTiles) {
				if((tile = (Tile)tileQueue.remove()) == null)
					break;

				if(tile.image == null)
					continue;

				tile.image = null;
				tile.lastModified = -1;

				cachedTileCount--;
				
				if(tile.image2 != null)
					tile.image2 = null;
			}
		}
		}

		if(cacheHandler != null)
			cacheHandler.open();
		
		Tile currentTile;

		for(int j = 0; j < tileGrid.rowCount; j++) {
			int cy = (int)(tmpPoint.getY() + tileHeight * j);
			int cx = (int)tmpPoint.getX();
			
			for(int i = 0; i < tileGrid.colCount; i++) {
				if((currentTile = tileGrid.tiles[j][i]) == null)
					continue;

				if(currentTile.image == null) {
					currentTile.level = level;
					byte bytes[] = null;
	
					lock.lock();
	
					if(cacheHandler != null) {
						bytes = cacheHandler.getTileData(currentTile, level);
					} else {
						// The file holds one byte giving the length of the decimal lastModified
						// string, then that string, then the tile bytes; for example tag 5 is
						// followed by "12345" and then the image. tileLoaded writes this format.
						byte rawData[] = FileReader.readAll(String.format("%s/%d/%d.dat", cacheRoot, level, currentTile.num));
						
						if(rawData != null && rawData.length > 0) {
							int tag = rawData[0];
							
							// A negative tag (a first byte of 128 or more) or one longer than the
							// data leaves bytes null, so the tile counts as uncached.
							if(tag >= 0 && tag <= rawData.length - 1) {
								try {
									currentTile.lastModified = Long.parseLong(new String(rawData, 1, tag));
									
									bytes = new byte[rawData.length - (1 + tag)];
									System.arraycopy(rawData, 1 + tag, bytes, 0, bytes.length);
								} catch(NumberFormatException e) {
									bytes = null;
								}
							}
						}
					}
	
					lock.unlock();
	
					// Offline, a missing tile is counted as finished with nothing drawn; online, a
					// URL is built for the provider and the tile is queued. Bing in mode 1 gets no
					// URL, and setMode refuses that combination.
					if(bytes == null) {
						if(offlineMode) {
							--pendingTileCount;
							if(pendingTileCount <= 0)
								finishLoading();
						} else {
							switch (mapType) {
								case GOOGLE:
									if(mode != 1)
										currentTile.makeGoogleMapURL(currentVersion, level, mode);
									else
										currentTile.makeGoogleMapURL(currentVersion, level, mode, tertiaryVersion, 0);
									break;
								case BING:
									if(mode != 1)
										currentTile.makeBingMapURL(currentVersion, level);
									break;
								default:
									break;
							}
							
							tileLoader.requestTile(currentTile, mode, cx, cy);
						}
			
						// cx must advance here because continue skips the advance at the bottom of
						// the loop.
						cx += tileWidth;
						continue;
					}
	
					// Cached bytes go through tileLoaded with flag false, so they are decoded and
					// painted but not written back to the cache.
					tileLoaded(currentTile, bytes, bytes != null ? bytes.length : 0, null, 0, cx, cy, false);
				} else {
					// An already decoded tile is only painted and counted.
					tileLoaded(currentTile, null, 0, null, 0, cx, cy, false);
				}
				
				cx += tileWidth;
			}
		}
	}

	public void setZoomRate(float level) {
		zoomRate = level;
	}

	@Override
	public IPoint fromMapPoint(IPoint pt, IPoint outPt) {
		if(-180 > pt.getX() || pt.getX() > 180)
			return null;

		Point offset = getOffset(pt.getX(), pt.getY());
		Point coord = fromLonLat(pt.getX(), pt.getY());

		mapPoint.setX(coord.getX() + offset.getX());
		mapPoint.setY(coord.getY() + offset.getY());

		return mapPoint;
	}

	@Override
	public double fromMapPointX(double x, double y) {
		if(-180 > x || x > 180)
			return 0;

		Point offset = getOffset(x, y);
		Point coord = fromLonLat(x, y);
		
		mapPoint.setX(coord.getX() + offset.getX());
		mapPoint.setY(coord.getY() + offset.getY());
		
		return mapPoint.getX();
	}

	@Override
	public double fromMapPointY(double x, double y) {
		return mapPoint.getY();
	}

	@Override
	public IPoint toMapPoint(IPoint pt, IPoint outPt) {
		Point coord = toLonLat((int)outPt.getX(), (int)outPt.getY());
		Point offset = getOffset(coord.getX(), coord.getY());

		coord = toLonLat((int)(outPt.getX() - offset.getX()), (int)(outPt.getY() - offset.getY()));

		mapPoint.setX(coord.getX());
		mapPoint.setY(coord.getY());
		outPt.setX(coord.getX());
		outPt.setY(coord.getY());

		return mapPoint;
	}

	@Override
	public IPoint toMapPoint(int px, int py, IPoint mappoint) {
		Point coord = toLonLat((int)mappoint.getX(), (int)mappoint.getY());
		Point offset = getOffset(coord.getX(), coord.getY());

		coord = toLonLat((int)(mappoint.getX() - offset.getX()), (int)(mappoint.getY() - offset.getY()));

		mapPoint.setX(coord.getX());
		mapPoint.setY(coord.getY());

		return mapPoint;
	}

	@Override
	public synchronized void tileLoaded(Tile tile, byte[] bytes, int length, byte[] cacheBytes, int cacheLength, int cx, int cy, boolean flag) {
		if(bytes != null) {
			boolean ok;

			if(tile.image != null)
				tile.image = null;
			
			if(tile.image2 != null)
				tile.image2 = null;

			// Mode 1 tiles have two images: an opaque base and an alpha label overlay. From cache
			// (flag false) they share one buffer, split at the offset stored in lastModified; with
			// flag true the base is in bytes and the overlay in cacheBytes.
			if(mode == 1) {
				if(flag == false) {
					// For example, lastModified 1000 and length 1500 give a 1000-byte base image
					// and a 500-byte overlay starting at offset 1000.
					int labelPartStartIndex = (int)tile.lastModified;
					
					tile.image = new Image();
					ok = tile.image.parse(bytes, 0, labelPartStartIndex);
					
					if(ok) {
						tile.image2 = new Image();
						tile.image2.parseWithAlpha(bytes, labelPartStartIndex, length - labelPartStartIndex);
					}
				} else {
					tile.image = new Image();
					ok = tile.image.parse(bytes, 0, length);
					
					if(ok == false)
						tile.image = null;
					else {
						tile.image2 = new Image();
						ok = tile.image2.parseWithAlpha(cacheBytes, 0, cacheLength);
						if(ok == false)
							tile.image2 = null;
					}
				}
			} else {
				tile.image = new Image();
				ok = tile.image.parse(bytes, 0, length);
			}

			// A failed decode leaves the tile without an image; it is neither counted nor queued,
			// so draw will fetch it again.
			if(ok == false) {
				tile.image = null;
			} else {
				cachedTileCount++;
				tileQueue.insert(tile);
	
				if(flag) {
					tile.bytes = cacheBytes;
					tile.cacheLength = cacheLength;
					
					lock.lock();
	
					int level = tile.level;
										
					byte buffer[];
										
					if(mode == 1) {
						// In mode 1, lastModified is reused to store the base image length, which
						// draw's cache read later splits on.
						tile.lastModified = length;
						
						buffer = new byte[length + tile.cacheLength];

						System.arraycopy(bytes, 0, buffer, 0, length);
						System.arraycopy(tile.bytes, 0, buffer, length, tile.cacheLength);	
						
						length = length + tile.cacheLength;
					} else
						buffer = bytes;
					
					if(cacheHandler != null)
						cacheHandler.putTileData(level, tile, buffer, length);
					else {
						// Without a TileStore, the tile is written as length-prefixed lastModified
						// text followed by the image bytes, the format draw parses.
						ensureDirectory(String.format("%s/%d", cacheRoot, level));
						
						String name = String.format("%s/%d/%d.dat", cacheRoot, level, tile.num);
						
						FileWriter fw = new FileWriter();
						
						fw.open(name, true);
						name = String.format("%d", tile.lastModified);
						fw.write(name.length());
						fw.write(name);
						fw.write(buffer);
						fw.close();
					}
					
					lock.unlock();
				}
			}
		}

		if(tile.image != null) {
			// When tileScale is not 1, the tile is stretched to the current tileWidth by
			// tileHeight.
			if(tileScale != 1.0f)
				tile.image.draw(display.getCanvas(), cx, cy, tileWidth, tileHeight, paint);
			else
				tile.image.draw(display.getCanvas(), cx, cy, paint);
			
			// In mode 1 the label overlay is painted over the base image at the same position.
			if(mode == 1) {
				if(tileScale != 1.0f)
					tile.image2.draw(display.getCanvas(), cx, cy, tileWidth, tileHeight, paint);
				else
					tile.image2.draw(display.getCanvas(), cx, cy, paint);
			}

			if(flag)
				mapControl.repaint();
		}

		// Every call counts down, painted or not; the last one finishes the draw and flushes the
		// TileStore.
		if(--pendingTileCount <= 0) {
			finishLoading();
			
			if(cacheHandler != null)
				cacheHandler.flush();
		}
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;

		mapControl.getRefreshManager().endLayerId = this.offlineMode ? -1 : 0;
	}

	private int mode;
	private MapType mapTypes[] = null;

	/**
	 * Returns a zero offset until setMapMode has created the TileIndex.
	 */
	public Point getOffset(double x, double y) {
		if(tileIndex == null)
			return new Point(0, 0);
			
		return tileIndex.computePoint(x, y, offsetFile);
	}
	
	private TileIndex tileIndex = null;
	private String offsetFile = null;

	private String modeDir0 = null;
	private String modeDir1 = null;
	
	/**
	 * Bing ignores mode 1. Otherwise every zoom grid is cleared, the version and cache are
	 * switched, and all decoded tiles are released so the next draw loads them for the new mode;
	 * zoomLevels and tileQueue exist only after init.
	 */
	public void setMode(int mode) {
		if(mapType == OpenSourceMapType.BING && mode == 1)
			return;
		
		this.mode = mode;

		for(int i = 0; i < zoomLevels.length; i++)
			zoomLevels[i].clearTiles();

		// Modes other than 0 and 1 keep the previous version and cache.
		switch(mode) {
			case 0:
				currentVersion = primaryVersion;
				cacheHandler = fileCache0;
				cacheRoot = modeDir0;
				break;
			case 1:
				currentVersion = secondaryVersion;
				cacheHandler = fileCache1;
				cacheRoot = modeDir1;
				break;
		}
		
		Tile tile = null;

		while(true) {
			if((tile = (Tile)tileQueue.remove()) == null)
				break;

			if(tile.image == null)
				continue;

			tile.image = null;
			tile.lastModified = -1;
			
			cachedTileCount--;
			
			if(tile.image2 != null)
				tile.image2 = null;
		}
	}

	/**
	 * modeIndex indexes the MapType array built in init. If the wait after cancelAll throws, the
	 * method returns without switching.
	 */
	public void setMapMode(int modeIndex) {
		try {
			if(tileLoader.cancelAll() != 0)
				Thread.sleep(500);
		} catch(Exception e) {
			return;
		}

		MapType t = mapTypes[modeIndex];

		mapType = t.type;
		primaryVersion = t.version1;
		secondaryVersion = t.version2;
		tertiaryVersion = t.version3;

		// The layer name is temporarily replaced by the provider name so cache directories are
		// named after it, and it is restored further down; BAIDU keeps the layer's own name.
		String id = name;

		if(t.type == OpenSourceMapType.GOOGLE)
			name = "google";
		else if(t.type == OpenSourceMapType.BING)
			name = "bing";

		if(offsetFile != null)
			offsetFile = null;
		
		if(modeDir0 != null)
			modeDir0 = null;
		
		if(modeDir1 != null)
			modeDir1 = null;
		
		if(tileIndex != null)
			tileIndex = null;

		// A relative cacheDir is placed under the external card root.
		cacheRoot = cacheDir.startsWith("/") ? cacheDir : ("/sdcard/" + cacheDir);
		OpenSourceMapLayer.ensureDirectory(cacheRoot);
		
		offsetFile = "/sdcard/cache/offset.dat";
		String indexFile = "/sdcard/cache/offset.ind";

		// For Google this gives <root>/google for mode 0 and <root>/google1 for mode 1.
		modeDir0 = String.format("%s/%s", cacheRoot, name);
		ensureDirectory(modeDir0);
		modeDir1 = String.format("%s/%s1", cacheRoot, name);
		ensureDirectory(modeDir1);
		
		cacheRoot = null;
		cacheRoot = modeDir0;
		ensureDirectory(cacheRoot);
		name = id;
		
		tileIndex = new TileIndex(this, indexFile);
		
		if(fileCache0 != null)
			fileCache0.close();
		
		if(fileCache1 != null)
			fileCache1.close();
		
		// With any other cacheMode no TileStore is opened, and setMode then picks the .dat file
		// path.
		if(this.cacheMode == 1) {
			fileCache0 = new SqliteTileCache();
			fileCache0.openCache(modeDir0);
			fileCache1 = new SqliteTileCache();
			fileCache1.openCache(modeDir1);
			cacheHandler = fileCache0;
		}
		
		// Reapplies the current mode so version, cache and directory follow the new provider.
		setMode(mode);
	}

	/**
	 * One entry of the mapMenus list passed to init: version1 serves mode 0, version2 serves mode
	 * 1, and version3 is the extra argument for Google mode 1 tile URLs.
	 */
	public class MapType {

		public OpenSourceMapType type;
		public String version1;
		public String version2;
		public String version3;

		public MapType() {
		}

	}

	@SuppressWarnings("rawtypes")
	public enum OpenSourceMapType { GOOGLE, BING, BAIDU}

	/**
	 * One local search result built by getPageFinished; clone copies the phone list into a new
	 * Vector but shares its strings.
	 */
	public class POI {

		public float lat, lon;
		public String title;
		public String address;
		public String city, region, country;

		@SuppressWarnings("rawtypes")
		public Vector phoneNumbers;

		@SuppressWarnings("rawtypes")
		public POI() {
			title = null;
			address = null;
			city = region = country = null;
			phoneNumbers = new Vector();
		}

		/**
		 * lat and lon are left unchanged.
		 */
		@SuppressWarnings("rawtypes")
		public void clear() {
			title = null;
			address = null;
			city = region = country = null;
			phoneNumbers = new Vector();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public POI clone() {
			POI duplicate = new POI();

			duplicate.lon = lon;
			duplicate.lat = lat;
			duplicate.title = title;
			duplicate.address = address;
			duplicate.city = city;
			duplicate.region = region;
			duplicate.country = country;

			int count = phoneNumbers.size();

			for(int i = 0; i < count; i++)
				duplicate.phoneNumbers.addElement(phoneNumbers.get(i));

			return duplicate;
		}
	}

	/**
	 * Route reply parsed by parse: one Placemark per step, leg duration and distance, and the
	 * overview line.
	 */
	public class Path {

		public float duration;
		public float distance;

		public Placemark[] markArray;
		public ILineString[] lines;

		public String name;

		public Path() {
			name = null;
			markArray = null;
			lines = null;
		}

		/**
		 * Joins the node's direct text children, skipping any that fall between text nodes exactly
		 * equal to "<" and ">"; text inside child elements is not included.
		 */
		String getHtmlText(Node node) {
			StringBuilder buf = new StringBuilder();
			NodeList nodeList = node.getChildNodes();
			int count = nodeList.getLength();
			boolean inHtml = false;

			for(int i = 0; i < count; i++) {
				Node child = nodeList.item(i);

				if(child.getNodeType() != Node.TEXT_NODE)
					continue;

				String value = child.getNodeValue();

				if(value.equalsIgnoreCase("<"))
					inHtml = true;
				else if(value.equalsIgnoreCase(">"))
					inHtml = false;
				else if(inHtml == false)
					buf.append(value);
			}

			return buf.toString();
		}

		/**
		 * Compares names ignoring case and returns the first matching element's first child value,
		 * or null when no child matches.
		 */
		String getChildValue(Node node, String childName) {
			NodeList nodeList = node.getChildNodes();
			int count = nodeList.getLength();

			for(int i = 0; i < count; i++) {
				Node child = nodeList.item(i);

				if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(childName)) {
					return child.getFirstChild().getNodeValue();
				}
			}

			return null;
		}

		/**
		 * Decodes the well-known encoded polyline format. Each value is read as 5-bit groups
		 * offset by 63, with 0x20 marking continuation; the low bit selects the sign, and values
		 * are deltas summed and divided by 100000. For example 'A' (65) gives 2, a delta of
		 * +0.00001, and 'B' gives -0.00001.
		 */
		@SuppressWarnings("unchecked")
		Vector decodePolyline(String encodedPath) {
			Vector list = new Vector();
			int len = encodedPath.length();
			int index = 0;
			int lat = 0;
			int lng = 0;

			while (index < len) {
				int b, shift, result;

				shift = 0;
				result = 0;

				do {
					b = encodedPath.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lat += dlat;

				shift = 0;
				result = 0;
				do {
					b = encodedPath.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lng += dlng;
				// Points are stored as (longitude, latitude), x before y.
				list.add(new Point((double) lng / 100000, (double) lat / 100000));
			}

			return list;
		}

		void reset() {
			name = null;
			markArray = null;
			lines = null;
		}

		/**
		 * Returns false only if the XML cannot be parsed or has no root element. The bytes are
		 * decoded with the platform default charset, and a reply without overview_polyline still
		 * returns true with lines left null.
		 */
		public boolean parse(byte data[], int length) {
			Document doc = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

				// refuse DOCTYPE declarations where the parser supports it
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch(Exception ignored) {
				}

				DocumentBuilder builder = factory.newDocumentBuilder();
				String text = new String(data);

				doc = builder.parse(new InputSource(new StringReader(text)));
			} catch(Exception e) {
				return false;
			}

			Element root = doc.getDocumentElement();

			if(root == null)
				return false;

			NodeList nodeList = root.getElementsByTagName("step");
			int count = nodeList.getLength();

			markArray = new Placemark[count];

			for(int i = 0; i < count; i++) {
				Element node = (Element)nodeList.item(i);

				markArray[i] = new Placemark();

				NodeList childList = node.getChildNodes();

				for(int j = 0; j < childList.getLength(); j++) {
					Node child = childList.item(j);

					if(child.getNodeType() != Node.ELEMENT_NODE)
						continue;

					if(child.getNodeName().equalsIgnoreCase("start_location")) {
						String lat = getChildValue(child, "lat");
						String lng = getChildValue(child, "lng");

						markArray[i].point = new Point(Double.parseDouble(lng), Double.parseDouble(lat));
					} else if(child.getNodeName().equalsIgnoreCase("html_instructions")) {
						String desc = getHtmlText(child);

						markArray[i].description = desc;
					}
				}

				// Only the last step looks at its following siblings: up to four nodes, whitespace
				// text included, searched for duration and distance.
				if(i != count - 1)
					continue;

				int gap = 4;
				Node x = node;

				while(gap-- > 0) {
					x = x.getNextSibling();

					if(x == null)
						break;

					if(x.getNodeType() != Node.ELEMENT_NODE)
						continue;

					if(x.getNodeName().equalsIgnoreCase("duration")) {
						String durStr = getChildValue(x, "value");
						duration = Float.parseFloat(durStr);
					} else if(x.getNodeName().equalsIgnoreCase("distance")) {
						String distStr = getChildValue(x, "value");
						distance = Float.parseFloat(distStr);
					}
				}
			}

			Node routeNode = root.getElementsByTagName("overview_polyline").item(0);
			if(routeNode == null)
				return true;
			String overview = getChildValue(routeNode, "points");
			Vector list = decodePolyline(overview);

			IPoint points[] = new IPoint[list.size()];

			list.copyInto(points);

			lines = new ILineString[1];
			lines[0] = new LineString(points);

			return true;
		}
	}

	/**
	 * One route step: parse fills point from start_location and description from
	 * html_instructions.
	 */
	public class Placemark {

		public String name = null;
		public String description = null;
		public String address = null;
		public IPoint point = null;

		public Placemark() {
		}

		public void clear() {
			name = null;
			description = null;
			address = null;
			point = null;
		}
	}
}

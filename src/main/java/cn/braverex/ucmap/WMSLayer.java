/*
 * Draws a map layer from square image tiles fetched over HTTP and acts as a WFS client for queries
 * and edits against the same server. Call initialize or initializeLicensed first: it checks a
 * file, stores the grid settings, opens the tile store and starts the tile loader. Then call
 * parseServerUrl and setNamespace, because initialization clears the server fields. Each draw
 * picks a zoom index, lays out the visible tiles, draws the ones it has and hands the rest to the
 * loader; tileLoaded draws each tile and ends the pass when the pending count runs out.
 * getFieldNames fills the schema state (field order, geometry field and type code) that every
 * query and transaction builder reads.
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
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.Geometry;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.Base64;
import cn.braverex.gridgis.util.BufferedReader;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WMSLayer extends Layer implements TileLoadListener {
	/**
	 * Tiles still pending in the current draw pass. draw sets it to rows times columns, and each
	 * tileLoaded call subtracts one; reaching zero ends the pass.
	 */
	protected int tileCount;
	/**
	 * Tile buffer from the most recent draw. getFeatureInfo hit-tests against it and returns null
	 * until a draw has run.
	 */
	protected TileBuffer qr;
	
	protected IGetFeatureListener gfListener;
	
	protected String format;
	/**
	 * One grid per resolution index, built in initializeLicensed. draw indexes it with the zoom
	 * index it picks from the display's zoom list, so that index has to stay below resoCount.
	 */
	protected TileGrid[] grids;
	protected int resolutionCount;
	protected float[] resolutions;
	protected String projection;
	protected IEnvelope maxExtent;

	protected String WFSServerUrl;
	protected String WMSServerUrl;
	
	protected DynamicFeatureClass fClass;
	protected GetFeatureResult getFeatureResult;
	/**
	 * Code chosen by getFieldNames from the GML type name of the geometry field: 1, 8, 3, 12, 5,
	 * 10 or 100, and 0 when unknown. select and the point queries accept only the first six.
	 */
	protected int geometryType;
	/**
	 * Name of the schema field whose type starts with gml or GML. insertFeature, updateFeature and
	 * updateFeatureValues return false while it is null.
	 */
	protected String shapeFieldName;	
	protected String username;
	protected String password;
	protected String server;
	protected int port;
	protected String page;
	/**
	 * WMS base URL stored by initialization. draw returns at once while it is null.
	 */
	protected String url;
	
	/**
	 * Layer that edits and point selection act on. Only setEditLayer sets it, and every
	 * getFieldNames call clears it first.
	 */
	protected String curEditLayer;
	/**
	 * Field names in schema order, filled by getFieldNames. updateFeatureValues reads feature
	 * values by position in this order, and NormalizeFeatureValues rearranges values to match it.
	 */
	protected Vector fieldNames = new Vector();
	protected String Namespace;
	protected String namespaceURL;
	protected String idField;
	private  Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * While true, draw requests every tile from the server again instead of drawing the copy it
	 * already has.
	 */
	protected boolean isEditMode;
	protected boolean checked;
	private TileLoader tileLoader;
	private String cacheDir;
	/**
	 * Non-null only for storage type 1. In that case tiles are kept in the SQLite store rather
	 * than as .dat files under cacheDir.
	 */
	protected TileStore pStorage;
	private IDisplay display;

	/**
	 * Used by draw and tileLoaded without a null check, so it must be assigned before the first
	 * draw.
	 */
	MapControl mapControl;

	/**
	 * Passed to every spatial filter and GML writer call. Initialization sets it to false.
	 */
	boolean swapAxes;

	/**
	 * Tile size in screen pixels for the current pass. It is the base size times zoomScale, so it
	 * can differ from the size the grid was built with.
	 */
	private int tileWidth;
	private int tileHeight;
	
	private int baseTileWidth;
	private int baseTileHeight;
	/**
	 * Ratio of the chosen zoom-list entry to the display's current zoom. tileLoaded stretches
	 * images whenever it is not exactly 1.
	 */
	private float zoomScale;
	
	/**
	 * Serialises tile cache reads in draw with cache writes in tileLoaded, since both can reach
	 * the same store.
	 */
	private Lock cacheLock = new ReentrantLock();
	
	/**
	 * Only forwards to Layer. The layer stays inert until initialization sets url.
	 */
	WMSLayer(String layerName, float minScale, float maxScale, boolean isVisible, boolean isOverlay) {
	    super(layerName, minScale, maxScale, isVisible, isOverlay);
	}

	void reset() {
	}

	/**
	 * 解析URL
	 * 
	 * @param url URL地址
	 * 
	 */	
	void parseServerUrl(String url) {
		if(url == null){
			return;
		}
		
		int pos;
		this.WFSServerUrl = url;
		char[] dst = url.toCharArray();
		// Replaces the second-to-last character with 'm', which turns a URL ending in wfs into one
		// ending in wms.
		dst[url.length() - 2] = 'm';
		this.WMSServerUrl = String.valueOf(dst);
		 
		// Searching from index 5 skips the colon after the scheme, so a match here is the port
		// separator.
		pos = this.WFSServerUrl.indexOf(':', 5);
		if(pos != -1){
			this.server = this.WFSServerUrl.substring(7, pos);
			int slash = this.WFSServerUrl.indexOf('/', pos);
			this.port = Integer.parseInt(this.WFSServerUrl.substring(pos + 1, slash));
			pos = slash;
		} else {
			// Without a port, the host runs to the first slash after the prefix, and the port
			// defaults to 80.
			pos = this.WFSServerUrl.indexOf('/', 7);
			this.server = this.WFSServerUrl.substring(7, pos);
			this.port = 80;
		}
		
		// Everything after the slash that follows host or port, without a leading slash.
		// SendRequest adds that slash back.
		this.page = this.WFSServerUrl.substring(pos + 1, this.WFSServerUrl.length());
	}	

	/**
	 * 设置命名空间
	 * 
	 * @param namespace   命名空间名
	 * @param namespaceURL 命名空间地址
	 * 
	 */		
	void setNamespace(String namespace, String namespaceURL) {
		this.Namespace = namespace;
		this.namespaceURL = namespaceURL;
	}

	/**
	 * When non-null, tile URLs use the style form with each grid's name, and grids receive the
	 * bounds and names passed to initializeLicensed.
	 */
	private String styleParam = null;
	/**
	 * draw drops cached tile images once more than cacheCapacity are held, trimming the count back
	 * down to trimTarget.
	 */
	private int trimTarget = 8;	
	private int cacheCapacity = 20;	
	/**
	 * Tiles in the order their images were parsed, so trimming in draw releases the oldest first.
	 * Its capacity is twice cacheCapacity.
	 */
	private Queue tileQueue = new Queue(cacheCapacity << 1);
	private int cachedTileCount = 0;
	
	/**
	 * 初始化WMS
	 * 
	 * @param storageType  存储类型(1:使用分块存储,其他:文件系统)
	 * @param wmsUrl       WMS地址
	 * @param maxExtent    最大范围
	 * @param resolutions  抽象分辨率列表
	 * @param resoCount    抽象分辨率数目
	 * @param projection   投影参照
	 * @param format       图像格式 
	 * @param tileWidth    分块宽度
	 * @param tileHeight   分块高度
	 * 
	 * @return             是否成功
	 */		
	boolean initialize(int storageType, String wmsUrl, IEnvelope maxExtent, float[] resolutions, int resoCount,
            String projection, String format, short tileWidth, short tileHeight) {
	    
	    // Passes null names, style and bounds, so every tile URL uses the projection and tile-size
	    // form.
	    return initializeLicensed(storageType, wmsUrl, maxExtent, resolutions, resoCount, projection, format, tileWidth, tileHeight, null, null, null);
	}
	    
	/**
	 * Returns false without touching any settings when the file check fails or any step throws.
	 * Otherwise it stores the settings, builds the grids, prepares the cache directory and
	 * storage, and starts the loader.
	 */
	boolean initializeLicensed(int storageType, String wmsUrl, IEnvelope maxExtent, float[] resolutions, int resoCount,
	            String projection, String format, short tileWidth, short tileHeight, String[] resoNames, String styleParam, IEnvelope bounds) {
		try {	    
	        TelephonyManager TelephonyMgr = (TelephonyManager)App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	        
	        // The file is looked for at App's license path first. If that is missing, the code
	        // tries dir/<name>.sn, where the name comes from DataProvider.cxzvasf.
	        byte[] license = FileReader.readAll(App.getInstance().getLicensePath());
	        if(license == null) {
	            String snName = DataProvider.cxzvasf(TelephonyMgr, App.getInstance().getPackageName());
	            String path = App.getInstance().getLicensePath();
	            String dir = path.substring(0, path.lastIndexOf('/'));
	            license = FileReader.readAll(dir + "/" + snName + ".sn");
	            if(license == null) {
	                // As a last resort, it scans the directory for a plain file whose path
	                // contains the DataProvider.oyjhnd result and ends in .sn. If none matches,
	                // the original path is read again.
	                String snName1 = DataProvider.oyjhnd(TelephonyMgr, App.getInstance().getPackageName());
	                File licenseDir = new File(dir);
	                File[] subFiles = licenseDir.listFiles();
	                for(int i=0; i<subFiles.length; i++) {
	                    if(subFiles[i].isDirectory()) {
	                        continue;
	                    }
	                    
	                    int index;
	                    index = subFiles[i].getAbsolutePath().indexOf(snName1);
	                    if(index != -1) {
	                        if(subFiles[i].getAbsolutePath().endsWith(".sn")) {
	                            path = subFiles[i].getAbsolutePath();
	                            break;
	                        }
	                    }
	                }    
	                license = FileReader.readAll(path);
	            }
	        }
	        
	        // Only a result of exactly 1 lets initialization continue.
	        int res = DataProvider.rewhnsgg(license, TelephonyMgr, App.getInstance().getPackageName(), 1);
	        if(res != 1) {
	            String snName = DataProvider.cxzvasf(TelephonyMgr, App.getInstance().getPackageName());
	            
	            // On failure, posts message 257 with the cxzvasf name under "key" and arg1 set to
	            // 1 to the app's handler.
	            Message msg = new Message();
	            msg.what = 257;
	            Bundle data = new Bundle();
	            data.putString("key", snName);
	            msg.setData(data);
	            msg.arg1 = 1;
	            App.getInstance().getMessageHandler().sendMessage(msg);
	            
	            // Also writes that name, followed by "_" and the aggewar text when present, to a
	            // file named after it in external storage. The method then returns false.
	            FileWriter writer = new FileWriter();
	            String path = Environment.getExternalStorageDirectory().getPath();
	            writer.open(path + "/" + snName, true);
	            writer.write(snName);
	            String addition = DataProvider.aggewar();
	            if(addition != null) {
	                writer.write("_");
	                writer.write(addition);
	            }
	            writer.close();
	            return false;
	        }
	    }
	    catch(Exception e) {
	        return false;
	    }
		// Tile size is kept twice: baseTileWidth and baseTileHeight stay fixed, while tileWidth
		// and tileHeight are rescaled by each draw.
		this.url = wmsUrl;
		this.maxExtent = maxExtent;
		this.resolutions = resolutions;
		this.styleParam = styleParam;
		this.resolutionCount = resoCount;
		this.projection = projection;
		this.format = format;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.baseTileWidth = tileWidth;
		this.baseTileHeight = tileHeight;
		
		int i;
		if (resoCount > 0) {
			grids = new TileGrid[resoCount];

			for (i = 0; i < resoCount; i++) {
				// Counts round up, so a partial tile row or column at the map's edge is drawn too.
				grids[i] = new TileGrid((float) maxExtent.getXMin(), (float) maxExtent
						.getYMin(), (float) maxExtent.getXMax(), (float) maxExtent.getYMax(),
						resolutions[i], tileWidth, tileHeight);
				// With a style parameter, both bounds and resoNames must be non-null, and
				// resoNames needs at least resoCount entries.
				if (this.styleParam != null) {
					grids[i].setBounds((float)bounds.getXMin(),(float) bounds.getYMin(), (float)bounds.getXMax(), (float)bounds.getYMax());
					grids[i].setName(resoNames[i]);
				}
			}
		} else {
			grids = null;
		}

		// These resets undo any earlier parseServerUrl or setNamespace call, so WFS setup has to
		// come after initialization.
		qr = null;
		
		isEditMode = false;
		
		// 初始化 
		WFSServerUrl = null;
		WMSServerUrl = null;
		curEditLayer = null;
		
		Namespace = null;
		namespaceURL = null;
		idField = null;
		fClass = null;
		geometryType = 0;
		shapeFieldName = null;

		getFeatureResult = null;
		username = null;
		password = null;
		
		// Cache path is /sdcard/cache/<layer name> with every ':' turned into '_'. For example,
		// layer topp:roads uses /sdcard/cache/topp_roads.
		cacheDir = "/sdcard/" + "cache";
		ensureDirectory(cacheDir);
		
	    cacheDir = String.format("%s/%s", cacheDir, this.name);
	    cacheDir = cacheDir.replace(':', '_');
	    ensureDirectory(cacheDir);
		
        pStorage = null;
        // Storage type 1 opens the SQLite store in the layer's cache directory. Any other value
        // stores tiles as <cacheDir>/<zoom>/<num>.dat files.
        if (storageType == 1) {
            pStorage = new SqliteTileCache();
            pStorage.openCache(cacheDir);
        }
        
	    checked = false;
		swapAxes = false;

		server = null;
		page = null;
		
		// Starts the loader with the argument 5 and this layer as the listener that receives
		// loaded tiles.
		tileLoader = new TileLoader();
		tileLoader.startLoading(5, this);
		
		return true;
	}
	
	/**
	 * mkdir creates only the last path level, and its result is ignored. The parent has to exist
	 * already.
	 */
	private static void ensureDirectory(String dir) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	/**
	 * Removes files, empties directories depth-first and then deletes the directory itself. A
	 * missing path only prints a message.
	 */
	private void deleteRecursive(File file) {
		if (file.exists()) { 
			if (file.isFile()) { 
				file.delete();
			} else if (file.isDirectory()) { 
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i]);
				}
			}
			file.delete();
		} else { 
			System.out.println("所删除的文件不存在！" + '\n'); 
		}
	}

	/**
	 * In file mode, each tile is a file holding a length byte, the lastModified value as decimal
	 * text, and then the raw image bytes. loadTile reads this layout back.
	 */
	protected boolean cacheTile(int zoomIndex, Tile tile, byte[] data,
			int dataLen) {

		if (this.pStorage != null) {
			return this.pStorage.putTileData(zoomIndex, tile, data, dataLen);
		} else {
			String zoomDir = String.format("%s/%d", this.cacheDir, zoomIndex);
			ensureDirectory(zoomDir);

			String filepath = String.format("%s/%d/%d.dat", this.cacheDir,
					zoomIndex, tile.num);

			FileWriter writer = new FileWriter();
			writer.open(filepath, true);
			String str = String.format("%d", tile.lastModified);
			writer.write(str.length());
			writer.write(str);
			writer.write(data);
			writer.close();
		}

		return true;
	}

	/**
	 * Returns the cached image bytes, or null when the tile is not cached. In file mode it also
	 * restores tile.lastModified from the header. For example, header bytes 4,'1','2','3','4' give
	 * lastModified 1234, and the image starts at offset 5.
	 */
	protected byte[] loadTile(Tile tile, int zoomIndex) {
		byte[] data = null;

		if (this.pStorage != null) {
			data = this.pStorage.getTileData(tile, zoomIndex);
		} else {
			String filepath = String.format("%s/%d/%d.dat", this.cacheDir,
					zoomIndex, tile.num);

			data = FileReader.readAll(filepath);
			if (data == null) {
				return null;
			}
			int headLen = data[0];
			String str = new String(data, 1, headLen);
			tile.lastModified = Long.parseLong(str);
			byte[] tmp = new byte[data.length - (headLen + 1)];
			System.arraycopy(data, headLen + 1, tmp, 0, tmp.length);
			data = tmp;
		}

		return data;
	}

	/**
	 * In file mode, this deletes the whole layer cache directory, including the directory itself.
	 */
	protected void clearCache() {
		if (this.pStorage != null) {
			this.pStorage.clear();
		} else {
			String dirstr = String.format("%s/", cacheDir);

			deleteRecursive(new File(dirstr));
		}

	}
	
	protected byte[] SendRequest(String server, int port, String user, String pwd, String page, String content,
			String headerName, String headerValue) {
	    HttpURLConnection httpConn = null;
	    InputStream contentStream = null;
	    try {
	        String requestUrl = String.format("http://%s:%d/%s", server, port, page);
	        httpConn = (HttpURLConnection) new URL(requestUrl).openConnection();
	        if (user != null && user != "") {
	            httpConn.setRequestProperty("Authorization", "Basic " + Base64.encode((user + ":" + pwd).getBytes()));
	        }

	        byte[] body = content.getBytes("UTF-8");
	        httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
	        httpConn.setRequestProperty("Content-Length", String.format("%d", body.length));
	        if (headerName != null && headerValue != null) {
	            httpConn.setRequestProperty(headerName, headerValue);
	        }
	        httpConn.setDoOutput(true);

	        OutputStream out = httpConn.getOutputStream();
	        out.write(body);
	        out.flush();
	        out.close();

	        if (httpConn.getResponseCode() != 200) {
	            throw new IOException("Response code not ok");
	        }

	        contentStream = httpConn.getInputStream();

	        // Without a usable Content-Length, the body is read into a 512000-byte buffer, and
	        // anything beyond that is not read.
	        int contentLen = httpConn.getContentLength();
	        if (contentLen <= 0) {
	            contentLen = 512000;
	        }
	        byte[] retData = new byte[contentLen];
	        int count = 0;
	        int ret = 0;
	        while (count < retData.length
	                && (ret = contentStream.read(retData, count, Math.min(1024, retData.length - count))) != -1) {
	            count += ret;
	        }

	        // Shrinks the array to the bytes actually received. For example, an unknown length
	        // with 3000 bytes read yields a 3000-byte array.
	        if (contentLen != count) {
	            byte[] retFixData = new byte[count];
	            System.arraycopy(retData, 0, retFixData, 0, count);
	            retData = retFixData;
	        }

	        if (contentStream != null) {
	            contentStream.close();
	        }
	        if (httpConn != null) {
	            httpConn.disconnect();
	        }

	        return retData;
	    }
	    catch (Exception e) {
	        return null;
	    }
	    finally {
	        try {
	            if (contentStream != null) {
	                contentStream.close();
	            }
	            if (httpConn != null) {
	                httpConn.disconnect();
	            }
	        }
	        catch (Exception ex) {
	        }
	    }
	}
	
	/**
	 * Plain GET that returns the body, or null on a non-200 status or any exception. The default
	 * buffer for an unknown length is 256000 bytes.
	 */
	byte[] httpGet(String url, Long lastModified) {
	    HttpURLConnection httpConn = null;
	    InputStream contentStream = null;
	    
	    try {
	        URL aURL = new URL(url);
	        // setFollowRedirects is a static setting, so it applies to every HttpURLConnection in
	        // the process.
	        HttpURLConnection.setFollowRedirects(true);
	        httpConn = (HttpURLConnection)aURL.openConnection();
	        httpConn.setRequestMethod("GET");
	        httpConn.setUseCaches(false);
	        httpConn.addRequestProperty("Accept", "*/*");
	        httpConn.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE)");        
	        httpConn.connect();

	        int responseCode = httpConn.getResponseCode();
	        if(responseCode != 200){
	            throw new IOException("Response code not ok");
	        }

	        contentStream = httpConn.getInputStream();
	        
	        int contentLen = httpConn.getContentLength();
            if(contentLen <= 0){
                contentLen = 256000;
            }
	        byte[] retData = new byte[contentLen];
	        int count = 0;
	        int ret = 0;
	        while(count < retData.length
	                && (ret = contentStream.read(retData, count, Math.min(1024, retData.length - count))) != -1) {
	            count += ret;
	        }
	        
	        if(contentLen != count) {
	            byte[] retFixData = new byte[count];
	            System.arraycopy(retData, 0, retFixData, 0, count);
	            retData = retFixData;
	        }
	        
	        if(lastModified != null) {
	            lastModified = httpConn.getLastModified();
	        }
	        
	        return retData;
	    }
	    catch (Exception ex) {
	        return null;
	    }
	    finally {
	        try {
	            if(contentStream != null) {
	                contentStream.close();
	            }
	            if(httpConn != null) {
	                httpConn.disconnect();
	            }
	        }
	        catch (Exception ex) {
	        }
	    }
	}
	
	/**
	 * When true, the end of a draw pass asks the map control to refresh immediately.
	 */
	boolean needsRefresh = false;
	
	/**
	 * Draws the visible tiles for the chosen zoom index. Tiles with an image in memory or in the
	 * cache are drawn at once through tileLoaded. The others get a URL and go to the loader, which
	 * reports back through tileLoaded. Every branch advances left by one tile width so later
	 * columns stay aligned.
	 */
	@Override
	public void draw(IDisplay display) {
	    if(url == null) {
	        return;
	    }
	    
	    // When cancelAll reports outstanding requests, waits 500 ms before starting the new pass.
	    if(tileLoader.cancelAll() != 0) {
	        try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
	    }
	    
	    this.display = display;
	    
		DisplayTransformation dt = (DisplayTransformation) display.getDisplayTransformation();
		
		int zoomIndex = 0;
		// Picks the first zoom-list entry that is within a factor of 0.5 to 1.5 of the current
		// zoom, or index 0 when the first ratio is below 0.5. For example, zooms {4, 2, 1} at zoom
		// 2.2 give ratios 1.82 and then 0.91. That selects index 1 and scales 256-pixel tiles to
		// 232.
		if(dt.fixZoomLevel == false) {
            float[] zooms = dt.getZooms();
            int zoomCount = zooms.length;
            
            int i;
            zoomScale = 0;
            for(i=0; i<zoomCount; i++) {
                zoomScale = zooms[i] / dt.getZoom();
                if(i == 0 && zoomScale < 0.5 || (0.5 < zoomScale && zoomScale < 1.5)) {
                    break;
                }
            }
            
            tileWidth = (int)(baseTileWidth * zoomScale);
            tileHeight = (int)(baseTileHeight * zoomScale);
            
            // When no entry matches, the loop ends at zoomCount, so the last index is used. The
            // scale is then the last ratio computed.
            if(i == zoomCount) {
                i--;
            }
            zoomIndex = i;
            // Records the chosen index on the transformation without changing its zoom.
            dt.setZoomIndexWithoutZoom((byte)zoomIndex);
        }
        else {
            zoomIndex = dt.getZoomIndex();
        }
		
		IEnvelope mbr = dt.getVisibleBounds();
		TileGrid grid = grids[zoomIndex];		
		
		// The tile buffer is also kept in qr for getFeatureInfo.
		qr = grid.getTiles(mbr);

		TileBuffer buffer = qr;

		if (buffer.tiles == null)
			return;

		Point pt = new Point();

		if (buffer.rowCount == 0)
			return;

		if (buffer.colCount == 0)
			return;

		// Screen position of the first tile's top-left map corner. Every tile position in this
		// pass is an offset from it.
		dt.fromMapPoint(new Point(buffer.tiles[0][0].mbr.getXMin(),
				buffer.tiles[0][0].mbr.getYMax()), pt);

		buffer.screenX = (short) pt.getX();
		buffer.screenY = (short) pt.getY();

		// Trimming happens only after the count exceeds cacheCapacity, and it then runs down to
		// trimTarget. For example, 21 cached images are cut to 8, releasing 13. Queue entries
		// whose image is already gone are removed without changing the count.
		synchronized (this) {
		tileCount = buffer.rowCount * buffer.colCount;
		
		if(cachedTileCount > cacheCapacity) {
		    while(cachedTileCount > trimTarget) {
		        Tile popTile = (Tile)tileQueue.remove();
		        if(popTile == null) {
		            break;
		        }
		        if(popTile.image != null) {
		            popTile.image = null;
		            popTile.lastModified = -1;
		            cachedTileCount--;
		        }
		    }
		}
		}

		// Stays true until tileLoaded finishes the pass.
		mapControl.noCustomDraw = true;
		
        // Opened here for the pass. tileLoaded flushes it once the last tile has been counted.
        if (pStorage != null) {
            pStorage.open();
        }
        
		// Row i is placed tileHeight*i pixels above the origin, and columns step right by
		// tileWidth.
		for (int i = 0; i < buffer.rowCount; i++) {
			int top = (int) (pt.getY() - tileHeight * i);
			int left = (int) (pt.getX());

			for (int j = 0; j < buffer.colCount; j++) {
				Tile tile = buffer.tiles[i][j];
				byte[] content = null;
				
				if (tile.image == null) {
					tile.level = zoomIndex;
					// loadTile runs under the cache lock so it cannot overlap a cacheTile call
					// from tileLoaded.
					this.cacheLock.lock();
					try {
						content = loadTile(tile, zoomIndex);
					} finally {
						this.cacheLock.unlock();
					}
	
					// Not cached, so the tile gets a URL in the style form or the projection form
					// and is queued. It will be drawn when the loader delivers it.
					if (content == null) {
						if(this.styleParam != null) {
						    tile.makeURL(this.url, this.name, this.format, this.styleParam, this.grids[zoomIndex].getName());
						}
	                    else {
	                        tile.makeURL(this.url, this.name, this.format, this.projection, this.tileWidth, this.tileHeight);
	                    }
						tileLoader.requestTile(tile, 0, left, top);
						left += tileWidth;
						continue;
					}
					
					// In edit mode, even cached bytes are ignored and the tile is fetched again.
					if (isEditMode) {
						if(this.styleParam != null) {
	                        tile.makeURL(this.url, this.name, this.format, this.styleParam, this.grids[zoomIndex].getName());
	                    }
	                    else {
	                        tile.makeURL(this.url, this.name, this.format, this.projection, this.tileWidth, this.tileHeight);
	                    }
						tileLoader.requestTile(tile, 0, left, top);
						left += tileWidth;
						continue;
					}
	
					checked = true;
					if (!checked) {
						checked = true;
						if(this.styleParam == null) {
						    tile.makeURL(this.url, this.name, this.format,
			                        this.projection, tileWidth, tileHeight);
						}
						else {
						    tile.makeURL(this.url, this.name, this.format,
					                        this.styleParam, this.grids[zoomIndex].getName());
						}
						
						String urlb = String.format("%s&lm=%d", tile.url, tile.lastModified);
				        Long callBackLastModified = new Long(0);
				        
						byte[] cb = httpGet(urlb, callBackLastModified);
						int cbLen = cb.length;
						
						if (callBackLastModified == 0 && cb != null){
                            checked = false;
                        }
        
                        if (cbLen == 1 && cb != null){
                            cb = null;
                        }
        
                        if (cb != null && cbLen != 0 && callBackLastModified != 0 && tile.lastModified != -1){
                            tile.lastModified = callBackLastModified;
                            clearCache();
                            if (tile.image != null){
                                tile.image = null;
                            }                       
                        }
                        
                        tileLoader.requestTile(tile, 0, (int) pt.getX()
                                + tileWidth * j, (int) pt.getY() - tileHeight * i);
                        left += tileWidth;
                        continue;
					}	
				}
				else if (isEditMode) {
					if(this.styleParam == null) {
					    tile.makeURL(this.url, this.name, this.format, this.projection, this.tileWidth, this.tileHeight);
					}
					else {
					    tile.makeURL(this.url, this.name, this.format, this.styleParam, this.grids[zoomIndex].getName());
					}
					tileLoader.requestTile(tile, 0, left, top);
					left += tileWidth;
					continue;
				}
				
                // Draws through the same path the loader uses, with save false so nothing is
                // written back. When the tile already had an image, content is null and only the
                // drawing and counting run.
                tileLoaded(tile, content, content == null ? 0 : content.length,
                        null, 0, left, top, false);
		        left += tileWidth;
			}
		}
	}
	
	/**
	 * Handles each tile from draw or the loader. It parses new bytes into the tile's image, caches
	 * them when save is true, and draws the image at left/top. It also counts the tile off the
	 * pass.
	 */
	@Override
	public synchronized void tileLoaded(Tile tile, byte[] image, int len, byte[] image2, int image2Len, int left, int top, boolean save) {
	    if(image != null) {
	        if(tile.image != null) {
                tile.image = null;
            }
	        
    	    // Any earlier image is replaced. The bytes are then cached even when parsing fails.
    	    tile.image = new Image();
    	    boolean parsed = tile.image.parse(image, 0, len);
    	    
            if(save) {
                this.cacheLock.lock();
                cacheTile(tile.level, tile, image, len);
                this.cacheLock.unlock();
            }
    	    
            // A failed parse leaves no image. Only parsed images count toward the memory cap and
            // enter the trim queue.
            if(!parsed && tile.image != null) {
                tile.image = null;
            }
            else {
                cachedTileCount++;
                tileQueue.insert(tile);
            }
	    }
	    if(tile.image != null) {
	        // Stretches to the current tile size when the zoom ratio is not 1; otherwise the image
	        // is drawn at its natural size.
	        if(this.zoomScale != 1) {
	            tile.image.draw(this.display.getCanvas(), left, top, this.tileWidth, this.tileHeight, this.paint);
	        }
	        else {
	            tile.image.draw(this.display.getCanvas(), left, top, paint);
	        }
	        // Saved tiles usually arrive after draw has returned, so the map control is asked to
	        // repaint.
	        if(save) {
	            this.mapControl.repaint();
	        }
	    }
		
		// Runs even when nothing was drawn, so a tile that fails still ends the pass.
		tileCount--;

		// The last tile of the pass triggers an optional refresh and a 100 ms pause. It then
		// re-enables custom drawing and flushes the tile store.
		if (tileCount <= 0) {
		    if(needsRefresh) {
		        this.mapControl.refreshAfter(0);
		    }
		    try {
		        Thread.sleep(100);
		    }
		    catch (InterruptedException e) {
		        e.printStackTrace();
		    }
			
		    this.mapControl.noCustomDraw = false;
			
            if (pStorage != null) {
                pStorage.flush();
            }		    
		}
	}

	/**
	 * Always returns false and removes nothing.
	 */
	@Override
	public boolean delete() 
	{
		return false;
	}
	
//===========================================================
//wfs relevant functions
//===========================================================
	
	public GetFeatureResult getFeatureByRect(IEnvelope mbr, QueryParam qParam) {
		// For every layer parameter, loads that layer's schema and adds a BBOX filter on the
		// envelope. It then sends one GetFeature for all of them. A missing layer name or a failed
		// schema load returns null for the whole query.
		String layerName;
		int p = 0;
	    int paramCount = qParam.getParamCount();

		if (paramCount <= 0) {
   		    return null;
		}

		QueryLayerParam lParam;
		for (p = 0; p < paramCount; p++) {
			lParam = qParam.getParam(p);

			layerName = lParam.getLayerName();
			if (layerName == null) {				
			    return null;
			}
					
			if (getFieldNames(layerName) == false) {
			    return null;
			}
				
			// shapeFieldName and geometryType were just set by getFieldNames for this layer, so
			// each filter names its own geometry field.
			lParam.SpatialFilterInsert(SpatialOperator.BBOX, null, mbr,
					0, shapeFieldName, projection, geometryType, swapAxes);
		}

		return getFeature(qParam);
	}
	
	public GetFeatureResult getFeatureByPolygon(IPolygon polygon,
			QueryParam qParam) {
		
		// Same flow as the rectangle query, but it adds a Within filter with the polygon, passed
		// as geometry type 5.
		String layerName;
		int p = 0;
		int paramCount = qParam.getParamCount();

		if (paramCount <= 0) {
			return null;
		}

		QueryLayerParam lParam;
		for (p = 0; p < paramCount; p++) {
			lParam = qParam.getParam(p);

			layerName = lParam.getLayerName();
			if (layerName == null) {
				return null;
			}

			if (getFieldNames(layerName) == false) {
				return null;
			}

			lParam.SpatialFilterInsert(SpatialOperator.Within, polygon,
					null, 0, shapeFieldName, projection, 5, swapAxes);			
		}

		return getFeature(qParam);
	}

	public GetFeatureResult getFeatureByCircle(IPoint point, float r,
			QueryParam qParam) {
		
		String layerName;
		int p = 0;
		int paramCount = qParam.getParamCount();

		if (paramCount <= 0) {
			return null;
		}

		//生成多边形
		IPoint[] pt = new IPoint[9];
		// Approximates the circle by an octagon with vertex j at angle j*45 degrees. For example,
		// centre (0,0) and r 10 give (10,0), (7.07,7.07), (0,10) and so on.
		for (int j = 0; j<8; j++)
		{
		  pt[j] =new Point((float)(point.getX() + r*Math.cos(Math.PI*j/4)),
			  (float)(point.getY() + r*Math.sin(Math.PI*j/4)));
		}
		// The ninth point repeats the first, closing the ring.
		pt[8] =new Point(pt[0].getX(), pt[0].getY());

		LinearRing linearRing = new LinearRing(pt, 9);		   
		Polygon polygon = new Polygon(linearRing);

		QueryLayerParam lParam;
		for (p = 0; p < paramCount; p++) {
			lParam = qParam.getParam(p);

			layerName = lParam.getLayerName();
			if (layerName == null) {
				return null;
			}

			if (getFieldNames(layerName) == false) {
				return null;
			}

		    lParam.SpatialFilterInsert(SpatialOperator.Within, polygon,
					null, 0, shapeFieldName, projection, 5, swapAxes);			
		}

		return getFeature(qParam);
	}
	
	public GetFeatureResult getFeatureByLine(ILineString linestring,
			QueryParam qParam) {
		
		// Same flow, with an Intersects filter on the line passed as geometry type 3.
		String layerName;
		int p = 0;
		int paramCount = qParam.getParamCount();

		if (paramCount <= 0) {
			return null;
		}

		QueryLayerParam lParam;
		for (p = 0; p < paramCount; p++) {
			lParam = qParam.getParam(p);

			layerName = lParam.getLayerName();
			if (layerName == null) {
				return null;
			}

			if (getFieldNames(layerName) == false) {
				return null;
			}

			lParam.SpatialFilterInsert(SpatialOperator.Intersects, linestring,
					null, 0, shapeFieldName, projection, 3, swapAxes);			
		}

		return getFeature(qParam);
	}
	
	/**
	 * Builds one filter per layer, chosen by the layer's geometry type, so a tap selects nearby
	 * points, the polygon under it, or lines crossing a small square. An unsupported type returns
	 * null.
	 */
	public GetFeatureResult getFeatureByPoint(IPoint point, QueryParam qParam, IDisplayTransformation dt) {
		
		String layerName;
		int p = 0;
    	int paramCount = qParam.getParamCount();

		if (paramCount <= 0) {
			return null;
		}

		// Tolerance in screen pixels. It is turned into map units below.
		int tolerant = 6;
		QueryLayerParam lParam;
		for (p = 0; p < paramCount; p++) {
			lParam = qParam.getParam(p);

			layerName = lParam.getLayerName();
			if (layerName == null) {
				return null;
			}

			// Skips reloading the schema when the layer is the current edit layer, whose schema
			// state is already loaded.
			if (this.curEditLayer == null || !this.curEditLayer.equals(layerName)) {
				if (getFieldNames(layerName) == false) {
					return null;
				}		
			}

			String geoName = null;
			Geometry geometry = null;
			SpatialOperator operate = SpatialOperator.Intersects;
			int geoType = 0;

			switch (this.geometryType) 
			{
				case 1:
				case 8: {
					// Half-width of the search square is six pixels in map units. For example,
					// 1000 map units shown across 500 pixels give 2 units per pixel and a range of
					// 12.
					double range = dt.getVisibleBounds().getWidth() / dt.getDeviceFrame().getWidth() * tolerant;

					IPoint[] pt = new IPoint[5];
					pt[0] = new Point(point.getX() - range, point.getY() - range);
					pt[1] = new Point(point.getX() - range, point.getY() + range);
					pt[2] = new Point(point.getX() + range, point.getY() + range);
					pt[3] = new Point(point.getX() + range, point.getY() - range);
					pt[4] = new Point(point.getX() - range, point.getY() - range);

					LinearRing linearRing = new LinearRing(pt, 5);		   
					Polygon polygon = new Polygon(linearRing);

					geometry = polygon;
					operate = SpatialOperator.Within;				
					geoName = shapeFieldName;
					geoType = 5;
					
				} break;
					
				case 5:
				case 10: {
					
					// For polygon layers, the tap point itself is used, and the filter keeps
					// features containing it.
					geometry = (Point)point;				
					operate = SpatialOperator.Contains;				
					geoName = shapeFieldName;
					geoType = 1;
					
				} break;
					
				case 3:
				case 12: {
					// For lines, the square is sent as a closed line string, so lines crossing its
					// edges match.
					double range = dt.getVisibleBounds().getWidth() / dt.getDeviceFrame().getWidth() * tolerant;

					IPoint[] pt = new IPoint[5];
					pt[0] = new Point(point.getX() - range, point.getY() - range);
					pt[1] = new Point(point.getX() - range, point.getY() + range);
					pt[2] = new Point(point.getX() + range, point.getY() + range);
					pt[3] = new Point(point.getX() + range, point.getY() - range);
					pt[4] = new Point(pt[0].getX(), pt[0].getY());

					LineString linestring = new LineString(pt);

					geometry = linestring;
					operate = SpatialOperator.Intersects;				
					geoName = shapeFieldName;
					geoType = 3;
					
				} break;
				
				// Type 0 or 100 stops the query, since no filter shape is defined for them.
				default: {
					
					return null;					
					
				} 
			}

			lParam.SpatialFilterInsert(operate, geometry, null, 0, geoName,
					projection, geoType, swapAxes);			
		}

		return getFeature(qParam);
	}
	
	public void setUserName(String name) {
		this.username = name;
	}
	
	public void setPassword(String pwd) {
		this.password = pwd;
	}
	
	public String getProjection() {
		return this.projection;			
	}
	
	/**
	 * Builds a WFS 1.1.0 GetFeature XML request from the query parameters and POSTs it to the
	 * server found by parseServerUrl. Returns the feature classes parsed from the GML reply, or
	 * null on no parameters, a failed request or an empty result.
	 */
	public GetFeatureResult getFeature(QueryParam param) {

		String layerName;
		String filter;

		GetFeatureResult result = null;

		String request = "", queryString = "";

		if (param == null || (param.getParamCount() == 0)) {
			return null;
		}

		// The namespace prefix and URL come from setNamespace. The projection becomes the srsName
		// of the response.
		request = String.format("<wfs:GetFeature service=\"WFS\" " 
				+ "version=\"1.1.0\" "
				+ "xmlns:wfs=\"http://www.opengis.net/wfs\" "		
				+ "xmlns:gml=\"http://www.opengis.net/gml\" "				
				+ "xmlns:ogc=\"http://www.opengis.net/ogc\" "			
				+ "xmlns:%s=\"%s\" "
				+ "maxFeatures=\"%d\" "
				+ "srsName=\"%s\">",
				this.Namespace, this.namespaceURL,
				param.getMaxFeatures(), this.projection);


		QueryLayerParam lParam;

		int p = 0;
		int paramCount = param.getParamCount();
		for (p = 0; p < paramCount; p++) {
			lParam = param.getParam(p);
			layerName = lParam.getLayerName();

			// One wfs:Query per layer parameter, followed by a PropertyName for each requested
			// field and an optional SortBy.
			queryString = String.format("<wfs:Query typeName=\"%s\">", layerName);
			request = request + queryString;

			Vector retFields = lParam.getReturnFields();
			int count = retFields.size();
			for (int i = 0; i < count; i++) {
				queryString = String
						.format("<ogc:PropertyName>%s</ogc:PropertyName>",
								retFields.get(i));
				request = request + queryString;
			}

			Vector orderByFields = lParam.getOrderbyFields();
		    count = orderByFields.size();
				
			if (count > 0) {
				queryString = "<ogc:SortBy>";
				request = request + queryString;
				
				for (int i = 0; i < count; i++) {
					queryString = String
							.format("<ogc:SortProperty><ogc:PropertyName>%s</ogc:PropertyName></ogc:SortProperty>",
									orderByFields.get(i));
					request = request + queryString;	
				}				
				queryString = "</ogc:SortBy>";
				request = request + queryString;				
			}				
			
			// Chooses one of three Filter forms: spatial and attribute filters joined by ogc:And,
			// spatial only, or attribute only.
			if (lParam.getAttFilter() != "" && lParam.getSpatialFilter() != "") {
				filter = String.format("<ogc:Filter><ogc:And>%s%s</ogc:And></ogc:Filter>", 
						               lParam.getSpatialFilter(), lParam.getAttFilter());
				request = request + filter;
			}
			else if(lParam.getSpatialFilter() != "") {
				filter = String.format("<ogc:Filter>%s</ogc:Filter>", 
						               lParam.getSpatialFilter());
				request = request + filter;
			}
			else if(lParam.getAttFilter() != "") {
				filter = String.format("<ogc:Filter>%s</ogc:Filter>", 
						               lParam.getAttFilter());
				request = request + filter;
			}

			queryString = "</wfs:Query>";
			request = request + queryString;
		}
		request = request + "</wfs:GetFeature>";

		byte[] results = SendRequest(server, port, username, password, page, request, null, null);
		
		if (results == null) {
			return null;
		}

		int len = results.length;

		GMLReader reader = new GMLReader(results, len);
		// GML3 parsing fills reader.fClasses, keyed by layer name.
		reader.readAllGML3();//parse GML

		int rcount = reader.fClasses.size();

		if (rcount > 0) {
			Vector ls = new Vector();
			Vector fcs = new Vector();

			// Layer names and feature classes are copied into two parallel vectors in the map's
			// iteration order.
			Set set = reader.fClasses.keySet();
			String key;
			for (Iterator it = set.iterator(); it.hasNext();) {
				key = (String) it.next();
				ls.addElement(key);
				fcs.addElement(reader.fClasses.get(key));

			}

			// The result is also kept in getFeatureResult, replacing the previous one.
			if (this.getFeatureResult != null) {
				this.getFeatureResult = null;
			}

			this.getFeatureResult = new GetFeatureResult(ls, fcs);
			result = this.getFeatureResult;
		}

		return result;
	}
	
	/**
	 * Finds the tile of the last draw that lies under screen point x,y and asks the WMS for
	 * feature info at that pixel. It parses a text reply into parallel field and value lists, and
	 * returns null when nothing is hit or the reply is empty or malformed.
	 */
	public FeatureInfo getFeatureInfo(IDisplayTransformation dt, int x, int y) {
		if (qr == null) {
			return null;
		}

		Point pt = new Point();
		dt.toMapPoint(x, y, pt);

		IEnvelope mbr = null;
		int row = 0;
		int col = 0;
		boolean found = false;
		// The test uses strict inequalities, so a point lying exactly on a tile edge matches no
		// tile.
		for (int i = 0; i < qr.rowCount; i++) {
			for (int j = 0; j < qr.colCount; j++) {
				mbr = qr.tiles[i][j].mbr;
				if (mbr != null && pt.getX() > mbr.getXMin() && pt.getX() < mbr.getXMax()
						&& pt.getY() > mbr.getYMin() && pt.getY() < mbr.getYMax()) {
					row = i;
					col = j;
					found = true;
					break;
				}
			}
			if (found) {
				break;
			}
		}

		if (!found) {
			return null;
		}

		// pixel position inside the tile that was hit
		int tileX = x - (qr.screenX + col * tileWidth);
		// The buffer origin is the top-left of the first tile, and rows step upward by tileHeight.
		// For example, screenX 10, column 2 and width 256 put the tile's left edge at 522, so x
		// 600 gives tileX 78.
		int tileY = y - (qr.screenY - row * tileHeight);

		// Locale.ROOT keeps a period as the decimal separator in the BBOX numbers.
		String infoUrl = String.format(Locale.ROOT, "%s?LAYERS=%s&FORMAT=%s&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetFeatureInfo&SRS=%s&BBOX=%f,%f,%f,%f&WIDTH=%d&HEIGHT=%d&STYLES=&QUERY_LAYERS=%s&X=%d&Y=%d",
				this.url, this.name, this.format, this.projection,
				mbr.getXMin(), mbr.getYMin(), mbr.getXMax(), mbr.getYMax(),
				this.tileWidth, this.tileHeight, this.name, tileX, tileY);

		byte[] buffer = httpGet(infoUrl, null);
		// A one-byte body is treated as a failed download, the same rule getFieldNames and
		// selectWithLock use.
		if (buffer == null || buffer.length == 1) {
			return null;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buffer)));
		Vector fields = new Vector();
		Vector values = new Vector();

		String line;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if (line == null) {
			return null;
		}

		if (line == "") {
			return null;
		}

		// The first pair is the label 所属图层 paired with the text between the first two single
		// quotes of the reply's first line. Without both quotes, the method returns null.
		fields.addElement("所属图层");
		int start = line.indexOf('\'', 0);
		int end = line.indexOf('\'', start + 1);
		if (start == -1 || end == -1) {
			fields.removeElementAt(0);
			return null;
		}
		values.addElement(line.substring(start + 1, end));

		try {
			// Each following name=value line adds a field and a value until a blank line or the
			// end. Lines without '=' are skipped. For example, NAME=Main gives NAME and Main.
			while (true) {
				String fieldLine = reader.readLine();
				if (fieldLine == null || fieldLine.equals("")) {
					break;
				}
				int pos = fieldLine.indexOf('=', 0);
				if (pos != -1) {
					fields.addElement(fieldLine.substring(0, pos));
					values.addElement(fieldLine.substring(pos + 1, fieldLine.length()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		FeatureInfo info = new FeatureInfo();
		info.fields = fields;
		info.values = values;
		return info;
	}
	
	/**
	 * Fails until parseServerUrl has set the WFS URL.
	 */
	public boolean beginEdit() {
		if(this.WFSServerUrl == null) {
			return false;
		}
		
		this.isEditMode = true;
		
		return true;
	}

	public void endEdit() {	
		this.isEditMode = false;
		
		return;
	}

	/**
	 * Clears the field list and, for a non-null name, loads that layer's schema. The edit layer is
	 * set only after loading, because getFieldNames clears it. A null name leaves no edit layer
	 * and returns true.
	 */
	public boolean setEditLayer(String layerName) {
		this.fieldNames.removeAllElements();
	    if(layerName != null) {
		    if(getFieldNames(layerName) == false) {
			    return false;
			}
		}

		this.curEditLayer = null;

		if (layerName != null) {
			this.curEditLayer = layerName;
		}

		return true;
	}

	/**
	 * 获取字段名列表
	 * 
	 * @param layerName  图层名称
	 * 
	 * @return           是否成功
	 */		
	public boolean getFieldNames(String layerName) {
		// Fetches the DescribeFeatureType schema for Namespace:layerName and records each field
		// name in order. It also sets shapeFieldName and geometryType from the field typed as GML
		// geometry. Returns false on a failed download, a parse error, an unexpected structure or
		// an unrecognised GML type.
		String describeUrl;

		// Clears fieldNames and curEditLayer before loading, so a failure leaves both empty.
		// setEditLayer restores the layer name after a successful call.
		this.setEditLayer(null);

		describeUrl = String
				.format("%s?request=DescribeFeatureType&typename=%s:%s&service=WFS&version=1.1.0",
						this.WFSServerUrl, this.Namespace, layerName);		

		byte[] buffer = httpGet(describeUrl, null);
		if (buffer == null) {
			return false;
		}
		int len = buffer.length;
		
		//check if download failed
		if(len == 1){
			return false;
		}		
		
		DocumentBuilder builder = null;
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			builder = factory.newDocumentBuilder();

			String result = new String(buffer, 0, len, "UTF-8");
			document = builder.parse(new InputSource(new StringReader(result)));
		} catch (Exception e) {
			return false;
		}

		Element element = document.getDocumentElement();
		if (element == null) {
			return false;
		}

		// Skips ahead to the first sibling whose name contains complexType. It then descends four
		// levels of first element children to reach the first field element.
		Node node = GMLElement.firstElementChild(element);
		while (node != null && node.getNodeName().indexOf("complexType") == -1) {
			node = node.getNextSibling();
		}
		if (node == null) {
			return false;
		}

		node = GMLElement.firstElementChild(node);
		if (node == null) {
			return false;
		}

		node = GMLElement.firstElementChild(node);
		if (node == null) {
			return false;
		}

		node = GMLElement.firstElementChild(node);
		if (node == null) {
			return false;
		}

		node = GMLElement.firstElementChild(node);		
		if (node == null) {
			return false;
		}

		// Walks the field elements through their element siblings, reading each one's name and
		// type attributes.
		do {
			Element curElem = (Element) node;

			String fieldName = "";
			String valueType = "";

			Node nodeName = curElem.getAttributeNode("name");
			if (nodeName != null) {
				fieldName = nodeName.getNodeValue();
			}

			Node nodeType = curElem.getAttributeNode("type");
			if (nodeType != null) {
				valueType = nodeType.getNodeValue();

				int tt = 0;

				if ((valueType != null)
						&& (valueType.startsWith("gml") || valueType
								.startsWith("GML"))) {

					this.shapeFieldName = null;						
					this.shapeFieldName = fieldName;

					// Each test is a substring match, and the first match wins. MultiLineString
					// and MultiCurve are tested before LineString and Curve, and MultiSurface and
					// MultiPolygon before Surface and Polygon. For example,
					// gml:MultiSurfacePropertyType yields 10, not 5.
					if (valueType.indexOf("Point") != -1) {
						tt = 1;
					} else if (valueType.indexOf("MultiPoint") != -1) {
						tt = 8;
					} else if (valueType.indexOf("MultiLineString") != -1
							|| valueType.indexOf("MultiCurve") != -1) {
						tt = 12;
					} else if (valueType.indexOf("LineString") != -1
							|| valueType.indexOf("Curve") != -1) {
						tt = 3;
					} else if (valueType.indexOf("MultiSurface") != -1
							|| valueType.indexOf("MultiPolygon") != -1) {
						tt = 10;
					} else if (valueType.indexOf("Surface") != -1
							|| valueType.indexOf("Polygon") != -1) {
						tt = 5;
					} else if (valueType.indexOf("Geometry") != -1) {
						tt = 100;
					} else {
						// A GML type that matches none of these clears the geometry state and
						// fails the whole schema load.
						this.geometryType = 0;
						this.shapeFieldName = null;

						return false;
					}

					this.geometryType = tt;
				}
			}

			// Every field is added, including the geometry field, so positions match the schema
			// order.
			this.fieldNames.addElement(fieldName);
			node = GMLElement.nextElementSibling(node);
		} while (node != null);

		return true;
	}

	/**
	 * 获取字段个数
	 * 
	 * @return    字段个数
	 */	
	public int getFieldCount() {
		return fieldNames.size();
	}
	
	/**
	 * 获取指定字段名
	 * 
	 * @param idx   指定字段的索引
	 * 
	 * @return      字段名
	 */		
	public String getFieldName(int idx) {
		if (idx >= fieldNames.size())
			return null;

		return (String) fieldNames.get(idx);
	}

	/**
	 * 获取几何类型
	 * 
	 * @return    几何类型
	 */		
	public int getGeometryType() {
		return this.geometryType;
	}

	/**
	 * 获取几何字段名
	 * 
	 * @return    几何字段名
	 */		
	public String getShapeFieldName() {
		return this.shapeFieldName;
	}

	/**
	 * Inserts the feature into the edit layer as a WFS transaction. It requires schema state from
	 * getFieldNames and succeeds only when the reply reports a non-zero insert count.
	 */
	public boolean insertFeature(IFeature feature) {
		
		int gmlMod;
		String xml;
		String request;

		if (shapeFieldName == null || geometryType == 0) {
			return false;
		}
		if (feature == null) {
			return false;
		}

		// Writes the feature's values and geometry in fieldNames order. The geometry is written in
		// the layer's projection.
		xml = GMLWriter.toGML3(fieldNames, feature, shapeFieldName, projection, geometryType, swapAxes);

		feature.getShape().recalcEnvelope();
		IEnvelope mbr = feature.getExtent();

		request = String.format("<wfs:Transaction service=\"WFS\" "
				+ "version=\"1.1.0\" "
				+ "xmlns:wfs=\"http://www.opengis.net/wfs\" "			
				+ "xmlns:gml=\"http://www.opengis.net/gml\">"
				+ "<wfs:Insert><%s>%s</%s></wfs:Insert></wfs:Transaction>",
				curEditLayer, xml, curEditLayer);

		String bbox;
		
		// With no extent, the shape is taken as a point and a square of 1e-6 on each side around
		// it is used.
		if (mbr == null) {
			Point pt = (Point)feature.getShape();
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", this.name, this.format,
					this.projection, pt.getX() - 1e-6f, pt.getY() - 1e-6f,
					pt.getX() + 1e-6f, pt.getY() + 1e-6f);
		} else {
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", this.name, this.format,
					this.projection, mbr.getXMin(),
					mbr.getYMin(), mbr.getXMax(),
					mbr.getYMax());
		}

		// The bbox travels in an "id" header as name;format;projection;xmin,ymin,xmax,ymax.
		byte[] results = SendRequest(server, port, username, password, page, request, "id", bbox);		
		gmlMod = parseWFSTResult(results, WFSTransactionType.Insert);

		if (gmlMod == 0) {
			return false;
		}

		return true;
	}

	/**
	 * 更新要素
	 * 
	 * @param feature   要素
	 * @param mbr       要素范围
	 * 
	 * @return          是否成功
	 */		
	public boolean updateFeature(IFeature feature, IEnvelope mbr) {
		// Replaces only the geometry property of the feature identified by its oid. The header
		// bbox covers both mbr and the feature's new extent.
		String request;
		String filter="";
		String xml;

		if (shapeFieldName == null || geometryType == 0) {
			return false;
		}

		if (feature == null) {
			return false;
		}

		if (mbr == null) {
			return false;
		}

		xml = GMLWriter.toGML3(feature.getShape(), this.projection, this.geometryType, this.swapAxes);
		feature.getShape().recalcEnvelope();
		IEnvelope fromMbr = feature.getExtent();

		request = String.format("<wfs:Transaction service=\"WFS\" "
				+ "version=\"1.1.0\" "
				+ "xmlns:wfs=\"http://www.opengis.net/wfs\" "		
				+ "xmlns:gml=\"http://www.opengis.net/gml\" "					
				+ "xmlns:ogc=\"http://www.opengis.net/ogc\" "			
				+ "xmlns:%s=\"%s\">"
				+ "<wfs:Update typeName=\"%s:%s\"><wfs:Property><wfs:Name>%s"
				+ "</wfs:Name><wfs:Value>%s"
				+ "</wfs:Value></wfs:Property>", this.Namespace, this.namespaceURL, this.Namespace,
				curEditLayer, shapeFieldName, xml);

		
		// Without an id field, the filter targets feature id <layer>.<oid>, such as roads.42.
		// Otherwise it matches the id field's value to the oid.
		if (this.idField == null) {
			filter = String.format("<ogc:Filter><ogc:FeatureId fid=\"%s.%d\"/></ogc:Filter>",
					curEditLayer, feature.getOid());

		}
		else {
			filter = String
					.format("<ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%d</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter>",
							this.idField, feature.getOid());

		}

		request = request + filter;

		request = request + "</wfs:Update></wfs:Transaction>";

		String bbox;
		
		// The header box is the union of the passed mbr and the new shape. For example, mbr
		// (0,0,10,10) and new extent (5,5,20,20) give 0,0,20,20. A point shape adds just its
		// coordinate.
		if (fromMbr == null) {
			Point pt = (Point)feature.getShape();
			IEnvelope envelope = Envelope.createEnvelope(pt.getX(), pt.getX(),
					pt.getY(), pt.getY());
			envelope.union(mbr);
			mbr = envelope;
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", this.name, this.format,
					this.projection, mbr.getXMin(),
					mbr.getYMin(), mbr.getXMax(),
					mbr.getYMax());
		
		} else {
			mbr.union(fromMbr);
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", this.name, this.format,
					this.projection, mbr.getXMin(),
					mbr.getYMin(), mbr.getXMax(),
					mbr.getYMax());
			
		}

		byte[] results = SendRequest(server, port, username, password, page, request, "id", bbox);

		int gmlMod = parseWFSTResult(results, WFSTransactionType.Update);				

		if (gmlMod == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Updates every non-geometry attribute that has a value. It reads feature values by position
	 * in fieldNames, so the values must follow schema order, as NormalizeFeatureValues arranges.
	 */
	public boolean updateFeatureValues(IFeature feature) {
		String request;
		String xml;

		if (shapeFieldName == null)
			return false;

		if (feature == null)
			return false;

		request = String.format("<wfs:Transaction service=\"WFS\" "
				+ "version=\"1.1.0\" "
				+ "xmlns:wfs=\"http://www.opengis.net/wfs\" "	
				+ "xmlns:gml=\"http://www.opengis.net/gml\" "
				+ "xmlns:ogc=\"http://www.opengis.net/ogc\" "				
				+ "xmlns:%s=\"%s\">"
				+ "<wfs:Update typeName=\"%s:%s\">",
				this.Namespace, this.namespaceURL, this.Namespace, this.curEditLayer);


		int fCount = this.fieldNames.size();

		for (int i = 0; i < fCount; i++) 
		{
			// Skips values that are empty or start with a NUL character, so those fields keep
			// their server values.
			if (feature.getValues()[i].length() == 0 || feature.getValues()[i].charAt(0) == 0)
				continue;

			if (((String) this.fieldNames.get(i)).equals(this.shapeFieldName))
				continue;

			xml = String
					.format("<wfs:Property><wfs:Name>%s</wfs:Name><wfs:Value>%s</wfs:Value></wfs:Property>",
							this.fieldNames.get(i), QueryLayerParam.escapeXml(feature.getValue(i)));

			request = request + xml;
		}

		if (this.idField == null) {
			xml = String
					.format("<ogc:Filter><ogc:FeatureId fid=\"%s.%d\"/></ogc:Filter>",
							this.curEditLayer, feature.getOid());
		}
		else {
			xml = String
					.format("<ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%d</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter>",
							this.idField, feature.getOid());
		}
		request = request + xml;

		request = request + "</wfs:Update></wfs:Transaction>";

		// Unlike geometry edits, this request carries no bbox header.
		byte[] results = SendRequest(this.server, this.port, this.username, this.password, this.page, request, null, null);
		int gmlMod = parseWFSTResult(results, WFSTransactionType.Update);
				
		if (gmlMod == 0)
			return false;

		return true;
	}

	/**
	 * Deletes the feature by oid from the edit layer. It sends the feature's extent, or a tiny
	 * square around a point, in the "id" header.
	 */
	public boolean deleteFeature(IFeature feature) {
		String request;
		String filter;

		if (feature == null)
			return false;

		feature.getShape().recalcEnvelope();
		IEnvelope mbr = feature.getExtent();

		request = String.format("<wfs:Transaction service=\"WFS\" "
				+ "version=\"1.1.0\" "
				+ "xmlns:wfs=\"http://www.opengis.net/wfs\" "
				+ "xmlns:gml=\"http://www.opengis.net/gml\" "
				+ "xmlns:ogc=\"http://www.opengis.net/ogc\" "
				+ "xmlns:%s=\"%s\">"
				+ "<wfs:Delete typeName=\"%s:%s\">",
				this.Namespace, this.namespaceURL, this.Namespace, this.curEditLayer);

		if (this.idField == null) {
			filter = String
					.format("<ogc:Filter><ogc:FeatureId fid=\"%s.%d\"/></ogc:Filter>",
							this.curEditLayer, feature.getOid());

		}
		else {
			filter = String
					.format("<ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%d</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter>",
							this.idField, feature.getOid());
		}
		request = request + filter;
		request = request + "</wfs:Delete></wfs:Transaction>";

		String bbox;
		if (mbr == null) {
			Point pt = (Point)feature.getShape();
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", this.name, this.format,
					this.projection, pt.getX() - 1e-6f, pt.getY() - 1e-6f,
					pt.getX() + 1e-6f, pt.getY() + 1e-6f);
		}
		else {
			bbox = String.format(Locale.ROOT, "%s;%s;%s;%f,%f,%f,%f", this.name, this.format,
					this.projection, mbr.getXMin(),
					mbr.getYMin(), mbr.getXMax(),
					mbr.getYMax());
		}

		byte[] results = SendRequest(this.server, this.port, this.username, this.password, this.page, request, "id", bbox);

		int nMod = parseWFSTResult(results, WFSTransactionType.Delete);		

		if (nMod == 0)
			return false;

		return true;
	}

	/**
	 * Returns the first feature of the edit layer near the tap point, or null. The result's
	 * feature class is kept in fClass, which getFeatureClass exposes.
	 */
	public IFeature select(IPoint point, IDisplayTransformation dt) {
		QueryParam QueryParam;
	    GetFeatureResult GetFeatureResult;
		
		if(this.curEditLayer == null) {
			return null;
		}

		int geoType = this.geometryType;
		switch(geoType)
		{
			case 1:
			case 3:
			case 5:
			case 8:
			case 10:
			case 12:
				break;
				
			default:
				return null;
		}

		// Limits the query to one feature from the edit layer.
		QueryParam = new QueryParam();
		QueryParam.setMaxFeatures(1);
		QueryParam.createAndAddQueryLayerParam(this.curEditLayer);

		GetFeatureResult = getFeatureByPoint(point, QueryParam, dt);

		if (GetFeatureResult == null || GetFeatureResult.getCount() <= 0) {
			return null;
		}

	    // Before replacing the held feature class, every entry of the array from its getFields is
	    // set to null.
	    if (this.fClass != null) {
		    int fCount = this.fClass.getFields().length;
		    String[] values = this.fClass.getFields();
		    
		    for(int i=0; i<fCount; i++){
		        values[i] = null;
		    }
		    
		    this.fClass = null;
		}		
		
		// Only the first class is kept, and the result's class list is emptied afterward.
		this.fClass = GetFeatureResult.getFeatureClass(0);
		GetFeatureResult.fClasses.removeAllElements();		

		if (this.fClass.getFeatureCount() <= 0) {
		    return null;
		}
		
		return this.fClass.getFeature(0);
	}

	/**
	 * Reorders the feature's values to follow fieldNames, matching names against the class's field
	 * list. For example, fieldNames [id, name, geom] and class fields [name, id] give values [id
	 * value, name value, ""].
	 */
	public boolean NormalizeFeatureValues(IFeatureClass featureClass, IFeature feature) {
		int j;
		
		int nFieldCount = this.fieldNames.size();
		if (nFieldCount <= 0){
			return false;
		}
		
		int nSchemaFieldCount = featureClass.getFields().length;
		if (nSchemaFieldCount <= 0){
			return false;
		}
		
		String[] values = new String[nFieldCount];
		
		for( int i=0; i<nFieldCount; i++){
			for( j=0; j<nSchemaFieldCount; j++){
				if( (this.fieldNames.get(i)).equals(featureClass.getFields()[j])){
					values[i]= feature.getValue(j);
					break;
				}
			}
			
			// A name missing from the class fields gets an empty string.
			if( j==nSchemaFieldCount )
			{
				values[i] = "";
			}
		}

		feature.setValues(values);
		return true;
	}

	/**
	 * Same selection as select, but it sends a GET GetFeatureWithLock request with the filter in
	 * the query string. The parsed class is kept in fClass, and the first feature is returned.
	 */
	public IFeature selectWithLock(IPoint point, IDisplayTransformation dt) {
		byte[] results;
		String request = "";

		if(this.curEditLayer == null) {
			return null;
		}

		int geoType = this.geometryType;
		switch(geoType)
		{
			case 1:
			case 8: {
				// Same six-pixel tolerance square as getFeatureByPoint, written as a GML polygon
				// ring.
				double range = dt.getVisibleBounds().getWidth() / dt.getDeviceFrame().getWidth() * 6.0;

				String geoString = "";
				geoString = "<outerBoundaryIs><LinearRing><coordinates>%f,%f %f,%f %f,%f %f,%f %f,%f</coordinates></LinearRing></outerBoundaryIs>";
				geoString = String.format(Locale.ROOT, geoString,
						point.getX() - range, point.getY() - range,
						point.getX() - range, point.getY() + range,
						point.getX() + range, point.getY() + range,
						point.getX() + range, point.getY() - range,
						point.getX() - range, point.getY() - range);

				String geoTag = "Polygon";
				String spatialOp = "Within";

				// The filter always names the property the_geom rather than shapeFieldName.
				// Locale.ROOT keeps periods in the coordinates.
				request = "%s?request=GetFeatureWithLock&srsname=%s&version=1.1.0&maxFeatures=1&typeName=%s&outputFormat=GML3&FILTER=<Filter><"
						+ spatialOp
						+ "><PropertyName>the_geom</PropertyName><"
						+ geoTag
						+ " srsName=\"%s\">"
						+ geoString + "</" + geoTag + "></" + spatialOp + "></Filter>";

				request = String.format(request,
						this.WFSServerUrl, this.projection,
						this.curEditLayer, this.projection);
			}
			break;
				
			case 5:
			case 10: {
				// Polygon layers filter by containment of the tap point.
				String geoString = "<coordinates>%f,%f</coordinates>";
				geoString = String.format(Locale.ROOT, geoString, point.getX(),
						point.getY());

				String geoTag = "Point";
				String spatialOp = "Contains";

				request = "%s?request=GetFeatureWithLock&srsname=%s&version=1.1.0&maxFeatures=1&typeName=%s&outputFormat=GML3&FILTER=<Filter><"
						+ spatialOp
						+ "><PropertyName>the_geom</PropertyName><"
						+ geoTag
						+ " srsName=\"%s\">"
						+ geoString + "</" + geoTag + "></" + spatialOp + "></Filter>";

				request = String.format(request,
						this.WFSServerUrl, this.projection,
						this.curEditLayer, this.projection);
			}
			break;
				
			case 3:
			case 12: {
				double range = dt.getVisibleBounds().getWidth() / dt.getDeviceFrame().getWidth() * 6.0;

				String geoString = "";
				geoString = "<coordinates>%f,%f %f,%f %f,%f %f,%f %f,%f</coordinates>";
				geoString = String.format(Locale.ROOT, geoString,
						point.getX() - range, point.getY() - range,
						point.getX() - range, point.getY() + range,
						point.getX() + range, point.getY() + range,
						point.getX() + range, point.getY() - range,
						point.getX() - range, point.getY() - range);

				String geoTag = "LineString";
				String spatialOp = "Intersects";

				request = "%s?request=GetFeatureWithLock&srsname=%s&version=1.1.0&maxFeatures=1&typeName=%s&outputFormat=GML3&FILTER=<Filter><"
						+ spatialOp
						+ "><PropertyName>the_geom</PropertyName><"
						+ geoTag
						+ " srsName=\"%s\">"
						+ geoString + "</" + geoTag + "></" + spatialOp + "></Filter>";

				request = String.format(request,
						this.WFSServerUrl, this.projection,
						this.curEditLayer, this.projection);
			}
			break;
				
			default:
				return null;
		}

		results = httpGet(request, null);
		
		if (results == null) {
			return null;
		}

		int len = results.length;
		
		//check if download failed
		if(len == 1){
			return null;
		}		

		GMLReader reader = new GMLReader(results, len);
		reader.readAllGML3();

		int rcount = reader.fClasses.size();

		if (rcount > 0) {
			if (this.fClass != null) {
				int fCount = this.fClass.getFields().length;
				String[] values = this.fClass.getFields();
				for (int i = 0; i < fCount; i++) {
					values[i] = null;
				}
				this.fClass = null;
			}

			// Takes the first class the map's enumeration yields.
			this.fClass = (DynamicFeatureClass) reader.fClasses.elements()
					.nextElement();

			if (this.fClass.getFeatureCount() > 0) 
			{
				return this.fClass.getFeature(0);
			}
		}

		return null;
	}

	public DynamicFeatureClass getFeatureClass() {
		return fClass;
	}

	public void setGeometryType(int geoType) {
		this.geometryType = geoType;
	}

	public String getWFSServerURL() {
		return WFSServerUrl;
	}

	public String getEditLayer() {
		return curEditLayer;
	}

	public boolean getEditMode() {
		return isEditMode;
	}
	
	/**
	 * Reads the changed-feature count from a WFS transaction reply. It finds the first root child
	 * named exactly wfs:TransactionSummary, then looks for an element whose name contains Insert,
	 * Update or Delete. Returns 0 on no reply, a parse failure or no summary.
	 */
	protected int parseWFSTResult(byte[] buffer, WFSTransactionType tType) {
		DocumentBuilder builder = null;
		Document document = null;
		int gmlMod = 0;

		if(buffer == null) {
		    return 0;
		}
		
		try {
		    DocumentBuilderFactory factory = DocumentBuilderFactory
		    .newInstance();
		    builder = factory.newDocumentBuilder();
			String result = new String(buffer, 0, buffer.length, "UTF-8");
			document = builder.parse(new InputSource(new StringReader(result)));
		}
		catch(Exception e) {
		    return 0;
		}
		
		Element element = document.getDocumentElement();
		if(element == null) {
		    return 0;
		}
		
		Node node = element.getFirstChild();
		String nodeValue = null;
		while(node != null && "wfs:TransactionSummary".equals(node.getNodeName()) == false) {
			node = node.getNextSibling();
			if(node == null) {
			    break;
			}
		}	
		
		if(node != null) {
		    node = node.getFirstChild();
		    String name = null;
		    switch(tType) {
			    case Insert:
			        name = "Insert";
			        break;
			        
			    case Update:
			        name = "Update";
			        break;
			        
			    case Delete:
			        name = "Delete";
			        break;
			        
			    default:
			        break;
			} 
		    
		    // Checks the first child and at most two following siblings. For example,
		    // <wfs:totalUpdated>1</wfs:totalUpdated> matches Update and yields 1, and three misses
		    // return 0.
		    if(node.getNodeName().indexOf(name) == -1) {
		        node = node.getNextSibling();
		        if(node.getNodeName().indexOf(name) == -1) {
	                node = node.getNextSibling();
	                if(node.getNodeName().indexOf(name) == -1) {
	                    return 0;
	                }
		        }
		    }
		    
		    
		    // The count is the element's first child text parsed as a decimal integer.
		    nodeValue = node.getFirstChild().getNodeValue();
			gmlMod = Integer.parseInt(nodeValue);
		}
		
		return gmlMod;
	}

	/**
	 * Parallel lists filled by getFeatureInfo. Index 0 holds the layer label and its quoted value,
	 * and each later pair is one name=value line.
	 */
	public class FeatureInfo {

	    public Vector fields;
	    public Vector values;

	    public FeatureInfo() {
	    }
	}
}

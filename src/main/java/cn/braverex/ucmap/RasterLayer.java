/*
 * Draws a pyramid of raster tiles read through a GdalTileCache onto the map display. init opens
 * the data, derives the extent and base resolution from the geotransform and metadata sizes,
 * checks the license, gets per-level scales from MapLoader.initLayer and builds one TileGrid per
 * level through setupLevels. draw depends on that state: it picks the level nearest the current
 * zoom, evicts decoded images through a static queue and count shared by every RasterLayer, then
 * paints the visible tiles row by row.
 */
package cn.braverex.ucmap;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.Layer;
import cn.braverex.gridgis.util.FileReader;
import cn.braverex.gridgis.util.FileWriter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.Queue;

import java.io.File;

public class RasterLayer extends Layer
{
	public String fileName;
	/**
	 * Set only by init from the geotransform, so getFullExtent returns null until init succeeds.
	 */
	private IEnvelope extent;
	/**
	 * Holds the tileSize argument given to setupLevels; draw multiplies it by scaleRatio to get
	 * the screen step between rows.
	 */
	private int tilePixelSize;
	private GdalTileCache source;
	private TileGrid[] levels;
	/**
	 * Ratio of the chosen level's scale to the current zoom, recomputed on each draw and used to
	 * resize every tile.
	 */
	private double scaleRatio;
	/**
	 * Per-level scales from MapLoader.initLayer; draw reads its length, so it needs a successful
	 * init first.
	 */
	private double[] zoomScales;
	/**
	 * FILTER_BITMAP_FLAG smooths tiles drawn at a ratio other than 1; setAlpha changes this paint
	 * for every tile of the layer.
	 */
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private MapControl mapControl;

	private String dataPath;
	/**
	 * Non-null only when the layer name contains a dot, which makes init call openGdal instead of
	 * openCache.
	 */
	private  String indexPath=null;	
	
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	/**
	 * The queue of cached tiles
	 */
	private static Queue tileQueue = new Queue(400);

	/**
	 * The number of cached tiles
	 */
	private static int cachedTileCount;

	/**
	 * Empties the tile queue shared by all instances.
	 */
	public static void close()
	{
		tileQueue.clear();
	}

	public RasterLayer(String dataPath, String layerName,float minimumScale,float maximumScale,boolean lightMode,boolean visible)
	{
		super(layerName, minimumScale, maximumScale,lightMode,visible);
		this.dataPath = dataPath;
		// A dotted name such as "city.tif" keeps "city"; the given path becomes indexPath and the
		// data path becomes the dictionary's directory plus "city", e.g. "/sdcard/map/dic.db"
		// gives "/sdcard/map/city".
		int pos=layerName.indexOf(".");
		if(pos!=-1){
			String name=layerName.substring(0,pos);
			indexPath=dataPath;
			String root=DataProvider.getDataProvider().getDicPath();			
			this.dataPath=root.substring(0, root.lastIndexOf(File.separatorChar)+1)+name;
		}
		// These are static, so the defaults are set only once, before any bounds are set; later
		// layers keep the shared bounds and count.
		if (cacheLimit == 0)
		{
			cacheTarget = 15;
			cacheLimit = 24;
			cachedTileCount = 0;
		}
	}

	/**
	 * Depth first: children are deleted before their directory, because File.delete does not
	 * remove a non-empty directory.
	 */
	private void deleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.exists())
		{
			if (fileOrDirectory.isFile())
				fileOrDirectory.delete();
			else if (fileOrDirectory.isDirectory())
			{
				File[] listFile = fileOrDirectory.listFiles();
				for (int i = 0; i < listFile.length; i++)
				{
					deleteRecursive(listFile[i]);
				}
			}

			fileOrDirectory.delete();
		} else
		{
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

	/**
	 * Closes the tile source before removing its directory, and reports true whatever the deletes
	 * return.
	 */
	@Override
	public boolean delete()
	{
		source.close();
		deleteRecursive(new File(dataPath));
		return true;
	}

	/**
	 * Every level covers the same extent at its own resolution[i]; this.extent must be set before
	 * the call, as init does.
	 */
	private boolean setupLevels(GdalTileCache tileSource, int tilePixelSize,
			int tileSize, double[] resolution, int zoomLevelCount,
			MapControl mapControl)
	{
		this.mapControl = mapControl;
		this.tilePixelSize = tileSize;
		this.levels = new TileGrid[zoomLevelCount];
		
		IEnvelope extent = this.extent;
		for (int i = 0; i < levels.length; i++)
		{
			levels[i] = new TileGrid(extent.getXMin(), extent.getYMin(),
					extent.getXMax(), extent.getYMax(), resolution[i],
					tilePixelSize, tileSize);
		}
		this.source = tileSource;
		return true;
	}

	/**
	 * Eviction stops once the shared count falls to this value.
	 */
	private static int cacheTarget;

	/**
	 * Eviction starts only when the shared count exceeds this value; with the defaults 15 and 24,
	 * reaching 25 images releases ten.
	 */
	private static int cacheLimit;

	/**
	 * Affects all layers; a non-zero limit set before the first layer is built stops the
	 * constructor from applying its defaults.
	 */
	public static void setCacheSize(int target, int limit)
	{
		cacheTarget = target;
		cacheLimit = limit;
	}

	@Override
	public void draw(IDisplay display)
	{
		float dpi = display.getDisplayTransformation().getZoom();

		// Zoom values outside the layer's scale range draw nothing.
		if (minimumScale > dpi)
			return;
		if (dpi > maximumScale)
			return;

		if (!this.getVisible())
			return;

		DisplayTransformation dt = (DisplayTransformation) display
				.getDisplayTransformation();
		dt.fixZoomLevel = false;

		int zoomLevel;

		// Determining zoom level to use
		{
			int levelCount = zoomScales.length;
			scaleRatio = 0;
			// Example with scales {4, 2, 1} and zoom 1.8: level 0 gives 2.22, level 1 gives 1.11,
			// which lies between 0.5 and 1.5, so level 1 is used. A zoom of 10 gives 0.4 at level
			// 0 and stops there.
			for (zoomLevel = 0; zoomLevel < levelCount; zoomLevel++)
			{
				scaleRatio = zoomScales[zoomLevel] / dt.getZoom();
				if (zoomLevel == 0 && scaleRatio < 0.5)
				{
					break;
				}

				if (0.5 < scaleRatio && scaleRatio < 1.5)
					break; // OK!
			}
		}

		int resampleLength = (int) (tilePixelSize * scaleRatio);

		// When no level fits, the loop ends one past the last level and scaleRatio keeps that
		// level's ratio.
		if (zoomLevel == zoomScales.length)
			zoomLevel--;
		dt.setZoomIndexWithoutZoom((byte) zoomLevel);

		// Tiles whose image is already null leave the count unchanged, so only decoded images are
		// counted down.
		if (cachedTileCount > cacheLimit)
			while (cachedTileCount > cacheTarget)
			{
				Tile tile = (Tile) tileQueue.remove();
				if (tile == null)
					break;
				if (tile.image != null)
				{
					tile.image.clear();
					tile.image = null;
					cachedTileCount--;
				}
			}

		TileBuffer tb = levels[zoomLevel]
				.getTilesBottomUp(dt.getVisibleBounds());

		if (tb.tiles == null)
			return;

		if (tb.rowCount == 0)
			return;

		if (tb.colCount == 0)
			return;

		// The top-left corner (XMin, YMax) of the first tile anchors the grid on screen.
		Point mp = new Point(tb.tiles[0][0].mbr.getXMin(),
				tb.tiles[0][0].mbr.getYMax());
		Point pp = new Point();
		float angle = dt.getAngle();
		// The anchor is converted with the angle briefly set to 0; rotation is applied to the
		// canvas around the frame centre instead.
		if (angle != 0)
		{
			dt.setAngle(0);
			dt.fromMapPoint(mp, pp);
			dt.setAngle(angle);
		} else
			dt.fromMapPoint(mp, pp);
		tb.screenX = (short) pp.getX();
		tb.screenY = (short) pp.getY();

		if (angle != 0)
		{
			display.getCanvas().save();
			display.getCanvas()
					.rotate(
							(float) (dt.getAngle() * 180 / Math.PI),
							(float) dt.getDeviceFrame().getWidth() / 2,
							(float) dt.getDeviceFrame().getHeight() / 2);
		}

		// Stays true while tiles are painted and is reset after the pass.
		mapControl.noCustomDraw = true;
		source.open();

		for (int i = 0; i < tb.rowCount; i++)
		{
			// Each row starts at the anchor x and moves down by resampleLength, e.g. 256 × 1.11 =
			// 284 pixels.
			int y = (int) (pp.getY() + i * resampleLength);
			int x = (int) (pp.getX());
			for (int j = 0; j < tb.colCount; j++)
			{
				Tile tile = tb.tiles[i][j];
				if (tile == null)
				{
					// Empty cells still advance x so the next columns keep their places.
					x += resampleLength;
					continue;
				}
				// Images are decoded on first use; each one is counted and queued so a later draw
				// can release it.
				if (tile.image == null)
				{
					byte[] imageData = source.getTileData(tile, zoomLevel);
					if (imageData == null)
					{
						x += resampleLength;
						continue;
					}

					tile.image = new Image();
					tile.image.parse(imageData, 0, imageData.length);
					cachedTileCount++;
					tileQueue.insert(tile);
				}
				// x advances by the scaled width of the actual image, not by resampleLength.
				int width = (int) (tile.image.getWidth() * scaleRatio);
				int height = (int) (tile.image.getHeight() * scaleRatio);
				// A ratio of exactly 1 takes the unscaled draw path.
				if (scaleRatio != 1)
					tile.image
							.draw(display.getCanvas(), x, y, width, height, paint);
				else
					tile.image.draw(display.getCanvas(), x, y, paint);
				x += width;
			}
		}
		source.flush();
		if (angle != 0)
			display.getCanvas().restore();
		mapControl.noCustomDraw = false;
	}

	public IEnvelope getFullExtent()
	{
		return extent;
	}

	/**
	 * Returns false if the data fails to open, the license steps fail, or any exception is thrown,
	 * which is caught silently.
	 */
	public boolean init(MapControl mapControl, double maxScale)
	{
		GdalTileCache tileSource = new GdalTileCache();
		boolean opened;
		if(indexPath==null){
			opened=tileSource.openCache(dataPath);
		}else{
			opened=tileSource.openGdal(dataPath, indexPath);
		}
		if (opened)
		{
			double[] trans = tileSource.getGeoTransform();
			int[] md = tileSource.getMetadataSizes();
			// md[0] is used as the level count, md[1] and md[2] as tile sizes, md[3] and md[4] as
			// the raster width and height in pixels.
			int tilePixelSize = md[1];
			int tileSize = md[2];
			int levelCount = md[0];
			double minX = trans[0];
			// trans[5] is the pixel height, negative for north-up rasters, so adding height times
			// trans[5] to the top edge gives the bottom.
			double minY = trans[3] + md[4] * trans[5];
			double maxX = trans[0] + md[3] * trans[1];
			double maxY = trans[3];
			// Example: width 4096, md[1] 256 and 5 levels give 16, halved four times to 1.
			double resolution = (double) md[3] / md[1];
			for (int i = 0; i < md[0] - 1; i++)
			{
				resolution /= 2;
			}
			try
			{
				TelephonyManager manager = (TelephonyManager) App.getInstance()
						.getSystemService(android.content.Context.TELEPHONY_SERVICE);
				byte[] data = FileReader.readAll(App.getInstance()
						.getLicensePath());
				String a = DataProvider.cxzvasf(manager, App.getInstance()
						.getPackageName());
				// A key of "-1" posts message 258 with arg1 1, carrying a manifest permission
				// hint, and init fails.
				if(a.equalsIgnoreCase("-1")){
					Message msg=new Message();
					msg.what=258;
					Bundle bundle=new Bundle();
					bundle.putString("string", "请在AndroidManifest.xml文件中增加一行声明<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
					msg.setData(bundle);
					msg.arg1=1;
					App.getInstance().getMessageHandler().sendMessage(msg);
					return false;
				}
				String licensePath = App.getInstance().getLicensePath();
				String licenseDir = licensePath.substring(0, licensePath.lastIndexOf('/'));
				// Tries "<key>.sn" beside the license file first; failing that, the directory is
				// scanned for a .sn file whose path contains the oyjhnd string, else the
				// configured license path is read.
				data = FileReader.readAll(licenseDir+"/"+a+".sn");
				if(data==null){
					String b=DataProvider.oyjhnd(manager,App.getInstance().getPackageName());
					File desktop=new File(licenseDir);
					File[] dirs=desktop.listFiles(); 
					for(int i=0;i<dirs.length;i++){
						if(!dirs[i].isDirectory()){
							boolean isFind=dirs[i].getAbsolutePath().indexOf(b)!=-1;
							if(isFind&&dirs[i].getAbsolutePath().endsWith(".sn")){
								licensePath=dirs[i].getAbsolutePath();
								break;
							}
						}
					}
					data=FileReader.readAll(licensePath);
				}
				int useNum = DataProvider.rewhnsgg(data, manager,
						App.getInstance().getPackageName(), 8);
				// A result of -1 posts the same message 258 and init fails.
				if(useNum==-1){
					Message msg=new Message();
					msg.what=258;
					Bundle bundle=new Bundle();
					bundle.putString("string", "请在AndroidManifest.xml文件中增加一行声明<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />");
					msg.setData(bundle);
					msg.arg1=1;
					App.getInstance().getMessageHandler().sendMessage(msg);
					return false;
				}
				zoomScales = MapLoader.initLayer(null, minX, minY, maxX, maxY,
						null, levelCount, tilePixelSize, tileSize, resolution, (byte)0,
						data, null, manager,App.getInstance().getPackageName());
				// A null result posts message 257 with the key, and writes the key, plus "_" and
				// the aggewar text when present, to a file named after the key in external
				// storage.
				if (zoomScales == null)
				{
					String text = DataProvider.cxzvasf(manager,App.getInstance().getPackageName());
					Message msg=new Message();
					msg.what=257;
					Bundle bundle=new Bundle();
					bundle.putString("key", text);
					msg.setData(bundle);
					msg.arg1=1;
					App.getInstance().getMessageHandler().sendMessage(msg);
					FileWriter writer=new FileWriter();
					String path = Environment.getExternalStorageDirectory().getPath();
					writer.open(path + "/" + text, true);
					writer.write(text);
					text=DataProvider.aggewar();
					if(text!=null){
						writer.write("_");
						writer.write(text);
					}
					writer.close();
					return false;
				}
				byte zoomLevel;
				{
					byte levelCount2 = (byte) zoomScales.length;
					for (zoomLevel = 0; zoomLevel < levelCount2; zoomLevel++)
					{
						if (zoomScales[zoomLevel] < maxScale)
							break;
					}
				}
				paint.setColor(mapControl.getBackColor());
				// Set before setupLevels, which reads this.extent; the zoomScales are passed as
				// each level's resolution.
				this.extent = new Envelope(minX, maxX, minY, maxY);
				return setupLevels(tileSource, tilePixelSize, tileSize,
						zoomScales, levelCount, mapControl);

			} catch (Exception e)
			{
			}
		}
		return false;
	}
}

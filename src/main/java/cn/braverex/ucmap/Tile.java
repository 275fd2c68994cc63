/*
 * Holds one map tile's grid position, bounds, decoded images and request URLs. RasterLayer decodes
 * image on demand and releases it under cache pressure; the url builders fill url from format
 * strings or native code.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.util.Base64;
import cn.braverex.gridgis.util.Image;

public class Tile
{
	public byte posServerID;
	public byte posServerID2;
	public IFeatureClass fClass;
	public long lastModified;
	public long num;
	public IEnvelope mbr;
	public int row;
	public int col;
	public Image image;
	public Image image2;
	public boolean flag;
	public boolean flag2;
	public int cacheLength;
	/** Zoom level (grid) the layer asked for the tile at; a download is cached under it. */
	public int level;

	/**
	 * Releases both images through Image.clear and drops bounds, URLs, feature class and bytes;
	 * row, col, num and level keep their values.
	 */
	public void clear()
	{
		if (mbr != null)
			mbr = null;
		if (url != null)
			url = null;
		url2 = null;
		if (image != null)
			image.clear();
		image = null;
		if (image2 != null)
			image2.clear();
		image2 = null;
		fClass = null;
		bytes = null;
	}

	/**
	 * Leaves every other field at its Java default, e.g. flags false and server ids 0, unlike the
	 * number constructor.
	 */
	public Tile(int pRow, int pCol)
	{
		this.row = pRow;
		this.col = pCol;
	}

	/**
	 * Starts with lastModified -1, a server id range of 0 to 3, both positions -1 and both flags
	 * true.
	 */
	public Tile(long pNum)
	{
		mbr = null;
		url = null;
		url2 = null;
		image = null;
		image2 = null;
		fClass = null;
		lastModified = -1;
		num = pNum;
		bytes = null;
		maxServerID = 3;
		minServerID = 0;
		posServerID = -1;
		posServerID2 = -1;
		flag = true;
		flag2 = true;
	}

	public String url;
	public String url2;
	public byte[] bytes;

	public byte maxServerID;
	public byte minServerID;

	private native boolean makeGoogleMapURL0(String str, int m, int x, String str2, int flag);

	private native boolean makeBingMapURL0(String str, int m);

	/**
	 * Drops the previous url before the native call; its boolean result is ignored.
	 */
	public void makeBingMapURL(String str, int m)
	{
		if (url != null)
			url = null;

		makeBingMapURL0(str, m);
	}

	public void makeGoogleMapURL(String str, int m, int x)
	{
		// Passes null and 0 for the extra string and flag.
		makeGoogleMapURL(str, m, x, null, 0);
	}

	public void makeGoogleMapURL(String str, int m, int x, String str2, int flag)
	{
		if (url != null)
			url = null;

		makeGoogleMapURL0(str, m, x, str2, flag);
	}

	private static String mapUrlFormat = Base64
			.restore("s%?AES%&OMT%&EVC=M&ESO=..&EUS=eMpSS%&BX%,f%,fWDH%&EGT%&m%G=tWaA&SRL=Vs=BROs=Ifs%N,Rf1%S&1IFT1=RdRHYIQHI=EdRlT=Ed");

	/**
	 * Fills the format from mbr's four bounds, the size and lastModified, so mbr must be non-null.
	 */
	public void makeURL(String baseUrl, String layerName, String format, String projection, int width, int height)
	{
		url = null;
		url = String.format(mapUrlFormat, baseUrl, layerName, format, projection, mbr.getXMin(), mbr.getYMin(), mbr.getXMax(),
				mbr.getYMax(), width, height, lastModified);
	}

	private static String tileUrlFormat = Base64
			.restore("s%?evc=MSrqetGtievrin100lyr%&tl=eal&omt%&iearxe=sTlMti=sTlRw%&ieo=dtsfuroaW==ssT.liM.t=i&STta%e&eire=aTrsx&%s&liyeeoe=&ddTelfCelu%s");

	/**
	 * Fills the format with the given strings followed by row and col.
	 */
	public void makeURL(String baseUrl, String layerName, String format, String styleParam, String gridName)
	{
		url = null;
		url = String.format(tileUrlFormat, baseUrl, layerName, format, styleParam,
				gridName, row, col);
	}

	@Override
	public String toString()
	{
		// The tile number in decimal.
		return String.format("%d", num);
	}
}

/*
 * Builds a map control's layers from an XML configuration file. The root element gives the maximum
 * extent, the layer count, and an optional center and zoom. Each following child element describes
 * one layer, read by walking its child elements in a fixed order. Each recognized layer
 * description sets the display's zoom table before its layer is initialized, so a later layer's
 * zooms replace an earlier one's. Layers are added to the map together at the end, or, once a
 * local map is loaded, placed into the map's first layer slot; the center and zoom then recenter
 * the view.
 */
package cn.braverex.ucmap;

import android.telephony.TelephonyManager;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.ucmap.OpenSourceMapLayer.MapType;
import cn.braverex.ucmap.OpenSourceMapLayer.OpenSourceMapType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final public class MapLoader {
	/**
	 * Path of the most recent load, set before parsing, so it holds the path even when parsing
	 * fails.
	 */
	public static String XMLPathName;
	/**
	 * Passed to every layer initialization call; nothing in this class changes it.
	 */
	private static int initCount = 1;

	//加载Layer
	static native double[] initLayer(MapControl control,double minx0,double miny0,
			double maxx0,double maxy0,double[] zooms,int nZoomCount,int width,int height,
			double resolution,byte unit,byte[] bounds,String licenseData,
			TelephonyManager manager,String jsLib);

	/**
	 * Uses no tile directory, scale 0, zoom rate 1 and online mode; these four values are only
	 * used by OpenSourceMap layers.
	 */
	public final static boolean loadMapXML(MapControl control, String xmlPathName)
	{
		return loadMapXML(control, xmlPathName,null,0,1,false);
	}
	
	/**
	 * Returns false when the file cannot be parsed, a required root attribute is missing or
	 * malformed, or a layer or local map fails to initialize. Control state set before such a
	 * return, such as the extent and zooms, stays as it was. Bad numbers or missing child elements
	 * are not caught here and surface as runtime exceptions.
	 */
	public final static boolean loadMapXML(MapControl control, String xmlPathName, String dir,int scale,float zoomRate,boolean offlineMode)
	{
		XMLPathName = xmlPathName;
		Document doc;
		//读取XML文档的根节点
		try{
		DocumentBuilderFactory factory =
		    DocumentBuilderFactory.newInstance();
		//禁止解析外部实体
		try {
			// Turning off external general and parameter entities stops the parser from reading
			// content referenced outside the file. If the parser rejects the first feature, the
			// second is not tried and defaults stay.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			//解析器不支持时沿用默认设置
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		doc = builder.parse(new File(xmlPathName));
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		Element root = doc.getDocumentElement();
		// A document without a root element counts as success with no layers loaded.
		if (root == null)
			return true;

		Attr rootAttr;
		//获得并设置地图范围
		rootAttr = root.getAttributeNode("maxExtent");
		if (rootAttr == null)
			return false;
		// Any count other than four fails the load. For example, "0,0,100,50" passes 0, 0, 100 and
		// 50 to createEnvelope in that order.
		String[] temp = rootAttr.getNodeValue().split(",");
		if (temp.length != 4)
			return false;
		IEnvelope maxExtent = Envelope.createEnvelope(Float.parseFloat(temp[0]), Float.parseFloat(temp[1]),
				Float.parseFloat(temp[2]), Float.parseFloat(temp[3]));
		// The copy gives the WMS layers an envelope object separate from the one the control
		// receives.
		IEnvelope savedMaxExtent = (IEnvelope) ((IClone) maxExtent).Clone();
		//使控件最大地理范围成为maxExtent
		control.initMap(maxExtent);
		temp[0] = null;
		temp[1] = null;
		temp[2] = null;
		temp[3] = null;

		//获得并设置图层数量
		rootAttr = root.getAttributeNode("numberOfLayers");
		if (rootAttr == null)
			return false;
		// The count sizes the layer array and bounds the loop, so it must not exceed the number of
		// layer elements present.
		int numOfLayers = Integer.parseInt(rootAttr.getNodeValue());
		
		//获得并设置地图中心点，若无中心点上述最大地理范围将作为当前地理范围
		rootAttr = root.getAttributeNode("center");
		Point centerGeo = null;
		if (rootAttr != null) {
			// Only the first two comma-separated values are used, as x and y.
			temp = rootAttr.getNodeValue().split(",");
			centerGeo = new Point(Float.parseFloat(temp[0]), Float.parseFloat(temp[1]));
			temp[0] = null;
			temp[1] = null;
		}
		
		//获得并设置地图缩放比率
		rootAttr = root.getAttributeNode("zoom");
		// -1 means no zoom attribute was given; it is checked before zooming at the end.
		float zoom = -1;
		if (rootAttr != null) {
			zoom = Float.parseFloat(rootAttr.getNodeValue());
		}
		
		ILayer[] layers = new ILayer[numOfLayers];
		boolean hasNativeLocalMap = false;
		
		// Each layer element's first child names its type. The siblings after it are read strictly
		// by position, so their order in the XML must match the reads below.
		Node layer = GMLElement.firstElementChild(root);
		for (int n = 0;n < numOfLayers; n++) {
		Node f = GMLElement.firstElementChild(layer);
		String value = f.getFirstChild().getNodeValue();
		// WMTS and WMSWithCache share this reader; WMTS reads two extra elements after the
		// resolutions.
		if(value.equalsIgnoreCase("WMTS")||value.equalsIgnoreCase("WMSWithCache")){
		Node inode = GMLElement.nextElementSibling(f);
		String sName = inode.getFirstChild().getNodeValue();
		
		inode = GMLElement.nextElementSibling(inode);
		String sUrl = inode.getFirstChild().getNodeValue();
		
		inode = GMLElement.nextElementSibling(inode);
		String sUrl2 =null;
		
		// The second URL, layer and tile elements may be empty; an empty element leaves the value
		// null.
		if(inode.getFirstChild() !=null)
			sUrl2 = inode.getFirstChild().getNodeValue();
		
		inode = GMLElement.nextElementSibling(inode);
		String sLayer =null;
		
		if(inode.getFirstChild() !=null)
			sLayer = inode.getFirstChild().getNodeValue();
		inode = GMLElement.nextElementSibling(inode);
		String sTile =null;
		if(inode.getFirstChild() !=null)
			sTile = inode.getFirstChild().getNodeValue();
		
		inode = GMLElement.nextElementSibling(inode);
		String[] stemp = inode.getFirstChild().getNodeValue().split(",");
		IEnvelope mapEnv = Envelope.createEnvelope(Float.parseFloat(stemp[0]),Float.parseFloat(stemp[1]),Float.parseFloat(stemp[2]),Float.parseFloat(stemp[3]));
		stemp[0] = null;
		stemp[1] = null;
		stemp[2] = null;
		stemp[3] = null;
		
		inode = GMLElement.nextElementSibling(inode);
		String[] res = inode.getFirstChild().getNodeValue().split(",");
		
		//取负值标记的级别下标
		int newzn=res.length;
		float[] newres = new float[newzn];
		byte inPutFixedMode = 0;
		for(int i=0;i<newzn;i++){
			newres[i] = Float.parseFloat(res[i]);
			if(newres[i] < 0){
				newres[i] = -newres[i];
				inPutFixedMode = (byte)i;
			}
			res[i] = null;
		}
		// The display gets its own copy, so it does not share an array with the layer, which
		// receives newres.
		float[] tempres = new float[newzn];
		System.arraycopy(newres, 0, tempres, 0, newzn);
		control.getDisplay().getDisplayTransformation().setZooms(tempres,inPutFixedMode);
		
		String boundingBoxCrs = null;
		// The first extra element is split by commas and passed as stemp to the licensed
		// initialization; the second is kept as boundingBoxCrs.
		if(value.equalsIgnoreCase("WMTS"))
		{
			inode = GMLElement.nextElementSibling(inode);
			boundingBoxCrs = inode.getFirstChild().getNodeValue();
			stemp = boundingBoxCrs.split(",");
			
			inode = GMLElement.nextElementSibling(inode);
			boundingBoxCrs = inode.getFirstChild().getNodeValue();
		}
		
		inode = GMLElement.nextElementSibling(inode);
		String version = inode.getFirstChild().getNodeValue();
		
		inode = GMLElement.nextElementSibling(inode);
		String format = inode.getFirstChild().getNodeValue();
		
		inode = GMLElement.nextElementSibling(inode);
		short service = Short.parseShort(inode.getFirstChild().getNodeValue());
		
		inode = GMLElement.nextElementSibling(inode);
		short out = Short.parseShort(inode.getFirstChild().getNodeValue());
		
		{
			layers[n] = new WMSLayer(sName,0,1000,true,true);
			WMSLayer wmsLayer=(WMSLayer)layers[n];
			if(!value.equalsIgnoreCase("WMTS"))
			{
				if(!wmsLayer.initialize(initCount,sUrl, savedMaxExtent, newres, newzn, version, format, service, out))
					return false;
			}else
			{
				if(!wmsLayer.initializeLicensed(initCount,sUrl, savedMaxExtent, newres, newzn, version, format, service, out, stemp, boundingBoxCrs, mapEnv))
					return false;
			}
			wmsLayer.parseServerUrl(sUrl2);
			wmsLayer.setNamespace(sLayer, sTile);
			wmsLayer.mapControl = control;
			
			// Up to two optional trailing elements, in either order. AxisOrderWFS11 sets swapAxes
			// when its text contains "latlong". IDField sets idField. LocalMap loads a map by
			// name, turns off smooth mode and takes the map's label color. Any other name is
			// ignored.
			f = GMLElement.nextElementSibling(inode);
			if (f != null) {
				if (f.getNodeName().equalsIgnoreCase("AxisOrderWFS11")) {
					String axisOrder = f.getFirstChild().getNodeValue();
					int pos = axisOrder.indexOf("latlong");
					if(pos != -1){
						wmsLayer.swapAxes = true;
					}
				} else if (f.getNodeName().equalsIgnoreCase("IDField")) {
					wmsLayer.idField = f.getFirstChild().getNodeValue();
				} else if (f.getNodeName().equalsIgnoreCase("LocalMap")) {
					control.smoothMode = false;
					String localMapName = f.getFirstChild().getNodeValue();
					if (control.getMap().load(localMapName, 1) == null)
						return false;
					control.getDisplay().setLabelColor(control.getMap().getLabelColor());
					hasNativeLocalMap = true;
				}
				f = GMLElement.nextElementSibling(f);
				if (f != null) {
					if (f.getNodeName().equalsIgnoreCase("AxisOrderWFS11")) {
						String axisOrder = f.getFirstChild().getNodeValue();
						int pos = axisOrder.indexOf("latlong");
						if(pos != -1){
							wmsLayer.swapAxes = true;
						}
					} else if (f.getNodeName().equalsIgnoreCase("IDField")) {
						wmsLayer.idField = f.getFirstChild().getNodeValue();
					} else if (f.getNodeName().equalsIgnoreCase("LocalMap")) {
						control.smoothMode = false;
						String localMapName = f.getFirstChild().getNodeValue();
						if (control.getMap().load(localMapName, 1) == null)
							return false;
						control.getDisplay().setLabelColor(control.getMap().getLabelColor());
						hasNativeLocalMap = true;
					}
				}
			}
			
			// Once a local map is loaded the flag stays set, so this and every later layer
			// replaces the map's first slot instead of being added at the end. Each also sets the
			// refresh end layer to 0 and marks the layer for refresh.
			if (hasNativeLocalMap) {
				if (control.getMap().getLayers()[0] != null)
					control.getMap().getLayers()[0] = null;
				control.getMap().getLayers()[0] = layers[n];
				control.getRefreshManager().endLayerId = 0;
				wmsLayer.needsRefresh = true;
			}
		
		}
		}else if(value.equalsIgnoreCase("WMSWithDynamicIP")){
			//从服务器获取地址，用于替换URL中的[IP]
			String ip;
			// One GET fetches the text that replaces [IP]. A non-200 status or network error
			// leaves it empty, so placeholders are simply removed. A missing or zero
			// Content-Length ends the load with false; the finally block still closes the stream.
			try{
			URL url = new URL("http://www.mapvendor.example/register.html");

			HttpURLConnection.setFollowRedirects(true);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.addRequestProperty("Accept", "*/*");
			conn.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE)");
			conn.connect();
			InputStream in = null;
			try{
			if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
				throw new IOException("Response code not ok");
			in = conn.getInputStream();
			int len=conn.getContentLength();
			if(len <= 0)
				return false;
			byte[] b=new byte[len];
			int off=0;
			int r;
			// Loops because one read may return fewer bytes than asked; if the stream ends early,
			// only the received bytes are decoded, using the platform default charset.
			while(off < len && (r = in.read(b, off, len - off)) != -1)
				off += r;
			ip=new String(b, 0, off);
			}finally{
			try{
			if(in != null)
				in.close();
			conn.disconnect();
			}catch(Exception e){
			e.printStackTrace();
			}
			}
			}catch(Exception e){
			ip = "";
			e.printStackTrace();
			}

			// Same element order as the cached reader, except the second URL, layer and tile
			// elements must have text. The layer is initialized with its own envelope instead of
			// the saved maximum extent.
			Node inode = GMLElement.nextElementSibling(f);
			String sName = inode.getFirstChild().getNodeValue();

			inode = GMLElement.nextElementSibling(inode);
			String sUrl = inode.getFirstChild().getNodeValue();
			// Every [IP] occurrence is replaced.
			sUrl = sUrl.replace("[IP]", ip);

			inode = GMLElement.nextElementSibling(inode);
			String sUrl2 = inode.getFirstChild().getNodeValue();
			sUrl2 = sUrl2.replace("[IP]", ip);

			inode = GMLElement.nextElementSibling(inode);
			String sLayer = inode.getFirstChild().getNodeValue();
			inode = GMLElement.nextElementSibling(inode);
			String sTile = inode.getFirstChild().getNodeValue();

			inode = GMLElement.nextElementSibling(inode);
			String[] stemp = inode.getFirstChild().getNodeValue().split(",");
			IEnvelope mapEnv = Envelope.createEnvelope(Float.parseFloat(stemp[0]),Float.parseFloat(stemp[1]),Float.parseFloat(stemp[2]),Float.parseFloat(stemp[3]));
			stemp[0] = null;
			stemp[1] = null;
			stemp[2] = null;
			stemp[3] = null;

			inode = GMLElement.nextElementSibling(inode);
			String[] res = inode.getFirstChild().getNodeValue().split(",");
			
			//取负值标记的级别下标
			int newzn=res.length;
			float[] newres = new float[newzn];
			byte inPutFixedMode = 0;
			for(int i=0;i<newzn;i++){
				newres[i] = Float.parseFloat(res[i]);
				if(newres[i] < 0){
					newres[i] = -newres[i];
					inPutFixedMode = (byte)i;
				}
				res[i] = null;
			}

			float[] tempres = new float[newzn];
			System.arraycopy(newres, 0, tempres, 0, newzn);
			control.getDisplay().getDisplayTransformation().setZooms(tempres,inPutFixedMode);

			inode = GMLElement.nextElementSibling(inode);
			String version = inode.getFirstChild().getNodeValue();

			inode = GMLElement.nextElementSibling(inode);
			String format = inode.getFirstChild().getNodeValue();

			inode = GMLElement.nextElementSibling(inode);
			short service = Short.parseShort(inode.getFirstChild().getNodeValue());

			inode = GMLElement.nextElementSibling(inode);
			short out = Short.parseShort(inode.getFirstChild().getNodeValue());

			{
				layers[n] = new WMSLayer(sName,0,1000,true,true);
				WMSLayer wmsLayer=(WMSLayer)layers[n];
				if(!wmsLayer.initialize(initCount,sUrl, mapEnv, newres, newzn, version, format, service, out))
					return false;
				wmsLayer.parseServerUrl(sUrl2);
				wmsLayer.setNamespace(sLayer, sTile);
				wmsLayer.mapControl = control;

				// Only AxisOrderWFS11 and IDField are recognized here; a LocalMap element is
				// ignored.
				f = GMLElement.nextElementSibling(inode);
				if (f != null) {
					if (f.getNodeName().equalsIgnoreCase("AxisOrderWFS11")) {
						String axisOrder = f.getFirstChild().getNodeValue();
						int pos = axisOrder.indexOf("latlong");
						if(pos != -1){
							wmsLayer.swapAxes = true;
						}
					} else if (f.getNodeName().equalsIgnoreCase("IDField")) {
						wmsLayer.idField = f.getFirstChild().getNodeValue();
					}
					f = GMLElement.nextElementSibling(f);
					if (f != null) {
						if (f.getNodeName().equalsIgnoreCase("AxisOrderWFS11")) {
							String axisOrder = f.getFirstChild().getNodeValue();
							int pos = axisOrder.indexOf("latlong");
							if(pos != -1){
								wmsLayer.swapAxes = true;
							}
						} else if (f.getNodeName().equalsIgnoreCase("IDField")) {
							wmsLayer.idField = f.getFirstChild().getNodeValue();
						}
					}
				}

			}
		}
		
		//层节点为OpenSourceMap或可用OpenSourceMap来表示的层
		if (value.equalsIgnoreCase("OpenSourceMap")) {
			Node inode = GMLElement.nextElementSibling(f);
			int minZoomLevel = Integer.parseInt(inode.getFirstChild().getNodeValue());
			
			inode = GMLElement.nextElementSibling(inode);
			int maxZoomLevel = Integer.parseInt(inode.getFirstChild().getNodeValue());
			
			inode = GMLElement.nextElementSibling(inode);
			// The layer is created first because each MapType is built as an inner instance of it.
			Vector<MapType> maps = new Vector();
			layers[n] = new OpenSourceMapLayer("Google图层",(float)1000000,0,true,true);
			OpenSourceMapLayer googleMapLayer = (OpenSourceMapLayer)layers[n];
			// Consecutive MapType elements each give a type and three optional version strings,
			// read by position. Type text other than GOOGLE or BING leaves the type unassigned.
			while (inode != null && inode.getNodeName().equalsIgnoreCase("MapType")) {
				MapType map = googleMapLayer.new MapType();
				Node inode2 = GMLElement.firstElementChild(inode);
				String type = inode2.getFirstChild().getNodeValue();
				
				if (type.equalsIgnoreCase("GOOGLE")) {
					map.type= OpenSourceMapType.GOOGLE;
				}else if (type.equalsIgnoreCase("BING")) {
					map.type= OpenSourceMapType.BING;
				}
				
				inode2 = GMLElement.nextElementSibling(inode2);
				if (inode2.getFirstChild() != null)
					map.version1 = inode2.getFirstChild().getNodeValue();
				inode2 = GMLElement.nextElementSibling(inode2);
				if (inode2.getFirstChild() != null)
					map.version2 = inode2.getFirstChild().getNodeValue();
				inode2 = GMLElement.nextElementSibling(inode2);
				if (inode2.getFirstChild() != null)
					map.version3 = inode2.getFirstChild().getNodeValue();
				inode = GMLElement.nextElementSibling(inode);
				maps.addElement(map);
			}
			// An optional non-empty LocalMap element after the map types loads a native local map.
			if (inode != null && inode.getNodeName().equalsIgnoreCase("LocalMap")
					&& inode.getFirstChild() != null) {
				control.smoothMode = false;
				String localMapName = inode.getFirstChild().getNodeValue();
				if (control.getMap().load(localMapName, 1) == null)
					return false;
				
				control.getDisplay().setLabelColor(control.getMap().getLabelColor());
				
				hasNativeLocalMap = true;
			}
			
			// 19 levels starting at 256*1024 = 262144 and halving each step, so the last is
			// 262144/2^18 = 1. minZoomLevel becomes the fixed index.
			float[] zooms = new float[20 - 2 + 1];
			zooms[0] = 256 * 1024;
			for (int i = 1; i < zooms.length; i++) {
				zooms[i] = zooms[i-1]/2;
			}
			control.getDisplay().getDisplayTransformation().setZooms(zooms, (byte)minZoomLevel);
			
			if (hasNativeLocalMap) {
				if (control.getMap().getLayers()[0] != null)
					control.getMap().getLayers()[0] = null;
				control.getMap().getLayers()[0] = layers[n];
			}
			
			// Initialization receives the maximum level, the zoom table, the collected map types,
			// the tile directory and the scale; failure ends the load.
			if (!googleMapLayer.init(maxZoomLevel, initCount, zooms, maps, dir, scale))
				return false;
			googleMapLayer.mapControl = control;
			
			//将中心点转换为图层坐标并加上偏移
			if (centerGeo != null) {
				Point mercatCenter = googleMapLayer.fromLonLat(centerGeo.getX(), centerGeo.getY());
				Point offset = googleMapLayer.getOffset(centerGeo.getX(), centerGeo.getY());
				centerGeo.setX(mercatCenter.getX() + offset.getX());
				centerGeo.setY(mercatCenter.getY() + offset.getY());
			}
			
			// With a local map, the display transformation uses this layer as its filter.
			if (hasNativeLocalMap) {
				control.getRefreshManager().endLayerId = 0;
	
				googleMapLayer.displayTransformation = ((DisplayTransformation)control.getDisplay().getDisplayTransformation());
				googleMapLayer.displayTransformation.setFilter(googleMapLayer);
				googleMapLayer.filterEnabled = true;
			}

			googleMapLayer.setOfflineMode(offlineMode);
			googleMapLayer.setZoomRate(zoomRate);
		}
		layer = GMLElement.nextElementSibling(layer);
		}
		// Elements of unrecognized type leave null entries in the array that is added here.
		if (!hasNativeLocalMap)
			control.getMap().addLayers(layers);
		
		//若中心点不为空，则使用中心点和zoom设置地理范围和屏幕中心
		if (centerGeo != null) {
			// The zoom is set before the current extent is read, moved to centerGeo, and drawn
			// synchronously.
			if (zoom != -1)
				control.getDisplay().getDisplayTransformation().setZoom(zoom);
			
			IEnvelope envelope = control.getExtent();
			envelope.centerAt(centerGeo);
			control.refreshSync(envelope);
		}
		
		
		return true; 
	}
}

/*
 * Holds one map's layers and display settings and fills them from a text map file. load records
 * the path and calls loadMapFile, which reads the label colour and then either main-map parameters
 * (zoom factors, dic sizes, data source, grid indexes) or per-level label styles. It then reads
 * the extent and a list of layer blocks, and builds each layer's renderer from symbols parsed by
 * the recursive readSymbol. After loading, the layer array is replaced by addLayer, addLayers and
 * deleteLayer, and rewritten in place by clearLayers and moveLayer; getFullExtent grows the shared
 * fullExtent field by uniting it with each layer's extent.
 */
package cn.braverex.gridgis.gridMap;

import android.graphics.Color;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.FeatureRenderer;
import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.ISimpleLineSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerLineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.display.MultiLayerSymbol;
import cn.braverex.gridgis.display.PictureMarkerSymbol;
import cn.braverex.gridgis.display.SVGFillSymbol;
import cn.braverex.gridgis.display.SVGLineSymbol;
import cn.braverex.gridgis.display.SVGMarkerSymbol;
import cn.braverex.gridgis.display.SimpleLineSymbol;
import cn.braverex.gridgis.display.SimpleRenderer;
import cn.braverex.gridgis.display.UniqueValueRenderer;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.IDataProvider;
import cn.braverex.gridgis.geodatabase.ISet;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.FixedShapefileLayer;
import cn.braverex.gridgis.shapefile.IShapefileLayer;
import cn.braverex.gridgis.shapefile.ShapefileLayer;
import cn.braverex.gridgis.util.BufferedReader;
import cn.braverex.gridgis.util.Image;
import cn.braverex.ucmap.OpenSourceMapLayer;
import cn.braverex.ucmap.RasterLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * An instance made with the no-argument constructor stays empty until load is called; the
 * five-argument constructor sets only name, layers, scale and units, leaving the other fields at
 * Java defaults (null, 0, false).
 */
public final class Map implements IMap {
	private String iniPathName;						//关联的ini文件路径
	private String name;							//地图名称
	/**
	 * Null until load, addLayers or addLayer runs. loadMapFile gives each shapefile layer its
	 * array index as its id, and moveLayer and clearLayers write into this same array object.
	 */
	private ILayer[] layers;						//地图中包含的图层信息
	/**
	 * Taken from the data provider's file header when a main map file has grid indexes, or cloned
	 * in init; getFullExtent unites layer extents into it, so it only ever grows.
	 */
	private IEnvelope fullExtent;					//地图范围
	private float mapScale;							//地图比例尺
	/**
	 * Overwritten by the header's distance unit during load, then set to 1 by loadMapFile when the
	 * loaded extent's centre falls inside longitude and latitude ranges.
	 */
	private int distanceUnits;						//距离单位
	private int mapUnits;							//地图映射单位：屏幕像素或地理坐标
	private ISet featureSelection;					//选择的要素集

	private float defaultZoom;						//默认缩放量
	private float eagleZoom;						//鹰眼显示的缩放量
	private float eagleSizeGene;					//鹰眼显示大小产生的因子
	private int dicSizePerFile;						//每一个dic或sdic文件中的最大要素数
	private int dicIndSizePerFile;					//每一个dic_ind或sdic_ind文件中的最大要素数
	private int labelColor;							//图层标注的文本颜色
	/**
	 * Assigned only while firstLayerOnLoad is true, and then only from the layer at index 0 of the
	 * loaded file.
	 */
	private ILayer firstLayer;						//地图中第一个图层
	private boolean firstLayerOnLoad = false;		//打开时地图默认显示第一个图层

	/**
	 * 构造函数
	 */
	public Map(){
	}
	
	/**
	 * 构造函数
	 * @param name 地图名称
	 * @param layers 包含的图层
	 * @param mapScale 地图比例尺
	 * @param distanceUnits 距离单位
	 * @param mapUnits 地图映射单位：屏幕像素或地理坐标
	 */
	public Map(String name,ILayer[] layers,float mapScale,int distanceUnits,int mapUnits){
		// The array reference is kept as passed, so the caller and this map share one array.
		this.name=name;
		this.layers=layers;
		this.mapScale=mapScale;
		this.distanceUnits=distanceUnits;
		this.mapUnits=mapUnits;
	}
	
	/**
	 * Reads one symbol block: a header line such as "[LineSymbol]" matched without regard to case,
	 * then a fixed sequence of key=value lines whose value is the text after the first '='. Any
	 * header not listed below, "[FillSymbol]" included, is parsed as a fill symbol.
	 * MultiLayerSymbol and MarkerLineSymbol blocks call this method again for their nested blocks,
	 * so the stream must hold exactly the lines each case reads.
	 */
	private ISymbol readSymbol(BufferedReader br,String stapleDirectory)throws IOException{
		String symbolType=br.readLine();
		int type=0;
		if(symbolType.equalsIgnoreCase("[MarkerSymbol]"))
			type=1;																		//MarkerSymbol
		else if(symbolType.equalsIgnoreCase("[LineSymbol]"))
			type=2;																		//LineSymbol
		else if(symbolType.equalsIgnoreCase("[SimpleLineSymbol]"))
			type=3;																		//SimpleLineSymbol
		else if(symbolType.equalsIgnoreCase("[PictureMarkerSymbol]"))
			type=4;																		//PictureMarkerSymbol
		else if(symbolType.equalsIgnoreCase("[SVGMarkerSymbol]"))
			type=5;																		//SVGMarkerSymbol
		else if(symbolType.equalsIgnoreCase("[SVGLineSymbol]"))
			type=6;																		//SVGLineSymbol
		else if(symbolType.equalsIgnoreCase("[SVGFillSymbol]"))
			type=7;																		//SVGFillSymbol
		else if(symbolType.equalsIgnoreCase("[MultiLayerSymbol]"))
			type=8;																		//MultiLayerSymbol
		else if(symbolType.equalsIgnoreCase("[MarkerLineSymbol]"))
			type=9;																		//MarkerLineSymbol
		switch(type){
			case 0:{																	//FillSymbol
				String line=br.readLine();
				// A colour line may carry an alpha after an underscore in its key, then "r,g,b"
				// after '='. For example, "Color_128=255,0,0" gives alpha 128 and red 255; without
				// '_' alpha stays 255. The key must hold no other '_', because the first one is
				// taken as the separator.
				int a=line.indexOf('_');
				int alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				String para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				int b=para.lastIndexOf(',');
				// Green is the text between the first and last comma, so the value needs exactly
				// three comma-separated integers.
				int red=Integer.parseInt(para.substring(0,a));
				int green=Integer.parseInt(para.substring(a+1,b));
				int blue=Integer.parseInt(para.substring(b+1,para.length()));
				line=br.readLine();
				float outlineWidth=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				// The symbol is built with colour 0 and an outline of the parsed width; both real
				// colours are set afterwards.
				IFillSymbol fillSymbol=new FillSymbol(0,new LineSymbol(outlineWidth,0));
				// Packs ARGB into one int: alpha 128, red 255, green 0, blue 0 gives 0x80000000 |
				// 0xFF0000 = 0x80FF0000. Values above 255 would spill into the neighbouring
				// channel.
				int color=0x00000000;
				color=color | (alpha << 24);
				color=color | (red << 16);
				color=color | (green << 8);
				color=color | blue;
				fillSymbol.setColor(color);
				// The second colour line belongs to the outline, not the fill.
				line=br.readLine();
				a=line.indexOf('_');
				alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				b=para.lastIndexOf(',');
				red=Integer.parseInt(para.substring(0,a));
				green=Integer.parseInt(para.substring(a+1,b));
				blue=Integer.parseInt(para.substring(b+1,para.length()));
				color=0x00000000;
				color=color | (alpha << 24);
				color=color | (red << 16);
				color=color | (green << 8);
				color=color | blue;
				fillSymbol.getOutline().setColor(color);
				return (ISymbol)fillSymbol;
			}
			// Marker and picture marker blocks share the order size, angle, colour, x offset, y
			// offset; a picture marker then adds one file name line.
			case 1:																		//MarkerSymbol
			case 4:{																	//PictureMarkerSymbol
				String line=br.readLine();
				float size=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float angle=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				int a=line.indexOf('_');
				int alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				String para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				int b=para.lastIndexOf(',');
				int red=Integer.parseInt(para.substring(0,a));
				int green=Integer.parseInt(para.substring(a+1,b));
				int blue=Integer.parseInt(para.substring(b+1,para.length()));
				line=br.readLine();
				float xOffset=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float yOffset=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				if(type==1){
					IMarkerSymbol markerSymbol=new MarkerSymbol(size,angle,0,xOffset,yOffset);
					int color=0x00000000;
					color=color | (alpha << 24);
					color=color | (red << 16);
					color=color | (green << 8);
					color=color | blue;
					markerSymbol.setColor(color);
					return (ISymbol)markerSymbol;
				}
				else if(type==4){
					line=br.readLine();
					// The image path is stapleDirectory, then "lib/", then the value. For example,
					// "/sdcard/m/" and "pin.png" give "/sdcard/m/lib/pin.png". loadMapFile passes
					// a directory that already ends in '/'.
					String filePath=String.format("%slib/%s",stapleDirectory,line.substring(line.indexOf('=')+1,line.length()));
					int color=-1;
					IMarkerSymbol pictureMarkerSymbol=new PictureMarkerSymbol(size,angle,0,xOffset,yOffset,new Image(filePath,color));
					// Only the three channels are passed here, so an alpha suffix on the colour
					// line has no effect on this symbol.
					pictureMarkerSymbol.setColor(red,green,blue);
					return (ISymbol)pictureMarkerSymbol;
				}
				else
					return null;					
			}
			// A line block is one width line followed by one colour line.
			case 2:{																	//LineSymbol
				String line=br.readLine();
				float width=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				int a=line.indexOf('_');
				int alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				String para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				int b=para.lastIndexOf(',');
				int red=Integer.parseInt(para.substring(0,a));
				int green=Integer.parseInt(para.substring(a+1,b));
				int blue=Integer.parseInt(para.substring(b+1,para.length()));
				ILineSymbol lineSymbol=new LineSymbol(width,0);
				int color=0x00000000;
				color=color | (alpha << 24);
				color=color | (red << 16);
				color=color | (green << 8);
				color=color | blue;
				lineSymbol.setColor(color);
				return (ISymbol)lineSymbol;
			}
			// A simple line block holds width, colour, a style name, and a second colour that is
			// stored with setColor2.
			case 3:{																	//SimpleLineSymbol
				String line=br.readLine();
				float width=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				int a=line.indexOf('_');
				int alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				String para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				int b=para.lastIndexOf(',');
				int red=Integer.parseInt(para.substring(0,a));
				int green=Integer.parseInt(para.substring(a+1,b));
				int blue=Integer.parseInt(para.substring(b+1,para.length()));
				line=br.readLine();
				String styleStr=line.substring(line.indexOf('=')+1,line.length());
				// Style names map case-insensitively to 0 to 6. Any other name prints a message
				// and returns null before the second colour line is read.
				byte style=0;
				if(styleStr.equalsIgnoreCase("Road"))
					style=0;
				else if(styleStr.equalsIgnoreCase("Railway"))
					style=1;
				else if(styleStr.equalsIgnoreCase("DashDot"))
					style=2;
				else if(styleStr.equalsIgnoreCase("Dash"))
					style=3;
				else if(styleStr.equalsIgnoreCase("CarStorageBracket"))
					style=4;
				else if(styleStr.equalsIgnoreCase("TrafficBarrier"))
					style=5;
				else if(styleStr.equalsIgnoreCase("FloodControlWall"))
					style=6;
				else{
					System.out.println("不支持的SimpleLineStyle");
					return null;
				}
				ISimpleLineSymbol simpleLineSymbol=new SimpleLineSymbol(width,0,style,0);
				int color=0x00000000;
				color=color | (alpha << 24);
				color=color | (red << 16);
				color=color | (green << 8);
				color=color | blue;
				((ILineSymbol)simpleLineSymbol).setColor(color);
				line=br.readLine();
				a=line.indexOf('_');
				alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				b=para.lastIndexOf(',');
				red=Integer.parseInt(para.substring(0,a));
				green=Integer.parseInt(para.substring(a+1,b));
				blue=Integer.parseInt(para.substring(b+1,para.length()));
				color=0x00000000;
				color=color | (alpha << 24);
				color=color | (red << 16);
				color=color | (green << 8);
				color=color | blue;
				simpleLineSymbol.setColor2(color);
				return (ISymbol)simpleLineSymbol;
			}
			// An SVG marker block holds width, height, angle, x offset, y offset, fill colour and
			// outline colour, then the name passed to SVGMarkerSymbol.createFromLib.
			case 5:{																	//SVGMarkerSymbol
				String line=br.readLine();
				float width=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float height=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float angle=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float xOffset=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float yOffset=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				int a=line.indexOf('_');
				int alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				String para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				int b=para.lastIndexOf(',');
				int red=Integer.parseInt(para.substring(0,a));
				int green=Integer.parseInt(para.substring(a+1,b));
				int blue=Integer.parseInt(para.substring(b+1,para.length()));
				int fillColor=0x00000000;
				fillColor=fillColor | (alpha << 24);
				fillColor=fillColor | (red << 16);
				fillColor=fillColor | (green << 8);
				fillColor=fillColor | blue;
				line=br.readLine();
				a=line.indexOf('_');
				alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				b=para.lastIndexOf(',');
				red=Integer.parseInt(para.substring(0,a));
				green=Integer.parseInt(para.substring(a+1,b));
				blue=Integer.parseInt(para.substring(b+1,para.length()));
				int outlineColor=0x00000000;
				outlineColor=outlineColor | (alpha << 24);
				outlineColor=outlineColor | (red << 16);
				outlineColor=outlineColor | (green << 8);
				outlineColor=outlineColor | blue;
				line=br.readLine();
				SVGMarkerSymbol svgMarkerSymbol=SVGMarkerSymbol.createFromLib(line.substring(line.indexOf('=')+1,line.length()),width,height,angle,fillColor,outlineColor);
				// The offsets are applied after creation because createFromLib takes only size,
				// angle and colours.
				svgMarkerSymbol.setXOffset(xOffset);
				svgMarkerSymbol.setYOffset(yOffset);
				return svgMarkerSymbol;
			}
			// An SVG line block holds line colour, outline colour, then the library name.
			case 6:{																	//SVGLineSymbol
				String line=br.readLine();
				int a=line.indexOf('_');
				int alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				String para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				int b=para.lastIndexOf(',');
				int red=Integer.parseInt(para.substring(0,a));
				int green=Integer.parseInt(para.substring(a+1,b));
				int blue=Integer.parseInt(para.substring(b+1,para.length()));
				int lineColor=0x00000000;
				lineColor=lineColor | (alpha << 24);
				lineColor=lineColor | (red << 16);
				lineColor=lineColor | (green << 8);
				lineColor=lineColor | blue;
				line=br.readLine();
				a=line.indexOf('_');
				alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				b=para.lastIndexOf(',');
				red=Integer.parseInt(para.substring(0,a));
				green=Integer.parseInt(para.substring(a+1,b));
				blue=Integer.parseInt(para.substring(b+1,para.length()));
				int outlineColor=0x00000000;
				outlineColor=outlineColor | (alpha << 24);
				outlineColor=outlineColor | (red << 16);
				outlineColor=outlineColor | (green << 8);
				outlineColor=outlineColor | blue;
				line=br.readLine();
				return SVGLineSymbol.createFromLib(line.substring(line.indexOf('=')+1,line.length()),lineColor,outlineColor);
			}
			// An SVG fill block holds width, height, angle, fill colour, outline colour, outline
			// width, line colour and name. The outline width and the last colour together form the
			// LineSymbol passed in.
			case 7:{																	//SVGFillSymbol
				String line=br.readLine();
				float width=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float height=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float angle=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				int a=line.indexOf('_');
				int alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				String para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				int b=para.lastIndexOf(',');
				int red=Integer.parseInt(para.substring(0,a));
				int green=Integer.parseInt(para.substring(a+1,b));
				int blue=Integer.parseInt(para.substring(b+1,para.length()));
				int fillColor=0x00000000;
				fillColor=fillColor | (alpha << 24);
				fillColor=fillColor | (red << 16);
				fillColor=fillColor | (green << 8);
				fillColor=fillColor | blue;
				line=br.readLine();
				a=line.indexOf('_');
				alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				b=para.lastIndexOf(',');
				red=Integer.parseInt(para.substring(0,a));
				green=Integer.parseInt(para.substring(a+1,b));
				blue=Integer.parseInt(para.substring(b+1,para.length()));
				int outlineColor=0x00000000;
				outlineColor=outlineColor | (alpha << 24);
				outlineColor=outlineColor | (red << 16);
				outlineColor=outlineColor | (green << 8);
				outlineColor=outlineColor | blue;
				line=br.readLine();
				float outlineWidth=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				a=line.indexOf('_');
				alpha=255;
				if(a!=-1)
					alpha=Integer.parseInt(line.substring(a+1,line.indexOf('=')));
				para=line.substring(line.indexOf('=')+1,line.length());
				a=para.indexOf(',');
				b=para.lastIndexOf(',');
				red=Integer.parseInt(para.substring(0,a));
				green=Integer.parseInt(para.substring(a+1,b));
				blue=Integer.parseInt(para.substring(b+1,para.length()));
				int lineColor=0x00000000;
				lineColor=lineColor | (alpha << 24);
				lineColor=lineColor | (red << 16);
				lineColor=lineColor | (green << 8);
				lineColor=lineColor | blue;
				line=br.readLine();
				return SVGFillSymbol.createFromLib(line.substring(line.indexOf('=')+1,line.length()),width,height,angle,fillColor,outlineColor,new LineSymbol(outlineWidth,lineColor));
			}
			// The count line is followed by that many complete nested blocks, each with its own
			// header. They are added in file order, and a count of 0 yields an empty
			// MultiLayerSymbol.
			case 8:{																	//MultiLayerSymbol
				String line=br.readLine();
				int count=Integer.parseInt(line.substring(line.indexOf('=')+1,line.length()));
				MultiLayerSymbol multiLayerSymbol=new MultiLayerSymbol();
				for(int i=0;i<count;i++)
					multiLayerSymbol.addLayer(readSymbol(br,stapleDirectory));
				return multiLayerSymbol;
			}
			// Boolean.parseBoolean gives true only for "true" in any case; any other text reads as
			// false. One nested symbol block follows these three lines.
			case 9:{																	//MarkerLineSymbol
				String line=br.readLine();
				float intervalDist=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				float angle=Float.parseFloat(line.substring(line.indexOf('=')+1,line.length()));
				line=br.readLine();
				boolean isEnclosePolygonBoundary=Boolean.parseBoolean(line.substring(line.indexOf('=')+1,line.length()));
				ISymbol symbol=readSymbol(br,stapleDirectory);
				return new MarkerLineSymbol(symbol,intervalDist,angle,isEnclosePolygonBoundary);
			}
			default:
				return null;
		}
	}
	
	/**
	 * Returns the extent written in the file. It returns null when the file does not exist, when
	 * grid index initialisation fails, or when any exception is thrown while parsing. Fields
	 * assigned before a failure keep their new values.
	 */
	private final IEnvelope loadMapFile(String mapFilePathName,int mapType){
		File mapFile=null;
		FileInputStream fis=null;
		InputStreamReader isr=null;
		BufferedReader br=null;
		try{
			mapFile=new File(mapFilePathName);
			if(!mapFile.exists())
				return null;
			// The directory is everything up to and including the last '/', so
			// "/sdcard/map/main.map" gives "/sdcard/map/". With no '/' the prefix is empty,
			// because -1 + 1 is 0.
			String parameterDirectory=mapFilePathName.substring(0,mapFilePathName.lastIndexOf('/')+1);
			fis=new FileInputStream(mapFile);
			isr=new InputStreamReader(fis);
			br=new BufferedReader(isr,(int)mapFile.length());
			// The first line is read and discarded.
			br.readLine();
			String line=br.readLine();
			String s=line.substring(line.indexOf('=')+1,line.length());
			int i=s.indexOf(',');
			int j=s.lastIndexOf(',');
			// The label colour has no alpha part, and Color.rgb makes it fully opaque.
			labelColor=Color.rgb(Integer.parseInt(s.substring(0,i)),Integer.parseInt(s.substring(i+1,j)),Integer.parseInt(s.substring(j+1,s.length())));
			line=br.readLine();
			int indexCount=0;
			// The third line decides the file kind. A main map file continues with "eagleZoom=",
			// while a label file has the label style count on this line.
			if(line.startsWith("eagleZoom=")){														//主地图文件
				// Values in this block are taken after the last '=', not the first.
				eagleZoom=Float.parseFloat(line.substring(line.lastIndexOf('=')+1,line.length()));
				line=br.readLine();
				eagleSizeGene=Float.parseFloat(line.substring(line.lastIndexOf('=')+1,line.length()));
				line=br.readLine();
				defaultZoom=Float.parseFloat(line.substring(line.lastIndexOf('=')+1,line.length()));
				line=br.readLine();
				int dicCacheCapacity=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
				line=br.readLine();
				dicSizePerFile=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
				line=br.readLine();
				dicIndSizePerFile=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
				// The provider comes from the static DataProvider.getDataProvider(), and both
				// branches configure it through that call.
				IDataProvider dp=DataProvider.getDataProvider();
				line=br.readLine();
				// The data source path in the file is relative to the map file's directory.
				line=parameterDirectory+line.substring(line.indexOf('=')+1,line.length());
				dp.setDataSource(line,dicCacheCapacity);
				line=br.readLine();
				indexCount=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
				float[] minScales=new float[indexCount];
				float[] maxScales=new float[indexCount];
				String[] paths=new String[indexCount];
				for(i=0;i<indexCount;i++){
					// Each grid index line is key=minScale;maxScale;path, split at the first and
					// last ';'. Example: g=1.5;200;idx/g0 gives 1.5, 200 and <dir>idx/g0, so the
					// path may hold no ';'.
					line=br.readLine();
					String s1=line.substring(line.indexOf('=')+1,line.length());
					int i1=s1.indexOf(';');
					int j1=s1.lastIndexOf(';');
					// Parsing happens before any directory prefix is added, so a bad number stops
					// the load and the method returns null.
					minScales[i]=Float.parseFloat(s1.substring(0,i1));
					maxScales[i]=Float.parseFloat(s1.substring(i1+1,j1));
					paths[i]=parameterDirectory+s1.substring(j1+1,s1.length());
				}
				// Grid indexes must be set before init. With zero indexes, init is skipped and
				// fullExtent, name and distanceUnits keep their previous values.
				dp.setGridIndexs(paths,minScales,maxScales);
				
				if(indexCount>0){
					boolean ret=dp.init();
					if(!ret)
						return null;
					DataProvider.FileHeader fileHeader=dp.getFileHeader();
					// Header values replace whatever the constructor or an earlier load set.
					fullExtent=fileHeader.fullExtent;
					name=fileHeader.mapName;
					distanceUnits=fileHeader.distanceUnit;
				}
			}
			else{																						//标注文件
				// A label file always points the provider at main.map in its own directory, with
				// capacity 1000.
				DataProvider.getDataProvider().setDataSource(parameterDirectory+"main.map",1000);
				indexCount=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
				MapControl mapControl=MapControl.getMapControl();
				for(i=0;i<indexCount;i++){
					line=br.readLine();
					// Each style value is "level,threshold,r,g,b". For example, "s=3,500,0,0,255"
					// adds level 3 with threshold 500 and colour 0xFF0000FF, which is forced
					// opaque.
					String[] sArray=line.substring(line.lastIndexOf('=')+1,line.length()).split(",");
					int level=Integer.parseInt(sArray[0]);
					int threshold=Integer.parseInt(sArray[1]);
					int color=0xFF000000;
					color|=(Integer.parseInt(sArray[2]) << 16);
					color|=(Integer.parseInt(sArray[3]) << 8);
					color|=Integer.parseInt(sArray[4]);
					mapControl.addLabelStyle(level,threshold,color);
				}
			}
			
			// Both kinds of file continue with xmin, ymin, xmax and ymax lines, then the layer
			// count.
			IEnvelope extent=new Envelope();
			line=br.readLine();
			extent.setXMin(Float.parseFloat(line.substring(line.indexOf('=')+1,line.length())));
			line=br.readLine();
			extent.setYMin(Float.parseFloat(line.substring(line.indexOf('=')+1,line.length())));
			line=br.readLine();
			extent.setXMax(Float.parseFloat(line.substring(line.indexOf('=')+1,line.length())));
			line=br.readLine();
			extent.setYMax(Float.parseFloat(line.substring(line.indexOf('=')+1,line.length())));
			line=br.readLine();
			indexCount=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
			// Any layers held before this load are dropped.
			layers=new ILayer[indexCount];
			for(i=0;i<indexCount;i++){
				line=br.readLine();
				// An absolute path (starting with '/') is kept, and its last segment becomes the
				// name. A relative path such as "img/a.tif" is itself the name and becomes
				// "/sdcard/map/img/a.tif".
				if(line.startsWith("[RasterLayer]")){
					line=br.readLine();
					String layerPathName = line.substring(line.lastIndexOf('=') + 1, line.length());
					String name;
					if(layerPathName.startsWith("/")){
						name = layerPathName.substring(layerPathName.lastIndexOf("/") + 1, layerPathName.length());
					}
					else{
						name = layerPathName;
						layerPathName = parameterDirectory + layerPathName;
					}
					layers[i] = new RasterLayer(layerPathName, name, 100000f, 0f, true, true);
					((RasterLayer)layers[i]).fileName = line.substring(line.lastIndexOf('=') + 1, line.length());//FileName
					if(i==0 && firstLayerOnLoad)
						firstLayer=layers[i];
				}
				else{
					// A header other than the two below reads no offset lines, and no layer is
					// constructed, so layers[i] stays null. The flag, name, skipped and renderer
					// lines are still consumed.
					int shapefileLayerType=0;
					if(line.startsWith("[ShapefileLayer]"))					shapefileLayerType=1;
					else if(line.startsWith("[FixedShapefileLayer]"))	shapefileLayerType=3;
					float xOffset=0f;
					float yOffset=0f;
					if(shapefileLayerType==1||shapefileLayerType==3){
						line=br.readLine();
						xOffset=Float.parseFloat(line.substring(line.lastIndexOf('=')+1,line.length()));
						line=br.readLine();
						yOffset=Float.parseFloat(line.substring(line.lastIndexOf('=')+1,line.length()));
					}
					line=br.readLine();
					// A flag is true only when its line ends in '1'. An empty line makes
					// charAt(-1) throw, and load then returns null.
					boolean selectability=line.charAt(line.length()-1)=='1'?true:false;
					line=br.readLine();
					boolean scaleAvail=line.charAt(line.length()-1)=='1'?true:false;
					line=br.readLine();
					String layerName=line.substring(line.indexOf('=')+1,line.length());
					// Two lines between the layer name and the renderer header are skipped unread.
					br.readLine();
					br.readLine();
					line=br.readLine();
					// Any other renderer header leaves featureRenderer null, and no symbol lines
					// are read for it.
					int rendererType=0;
					if(line.equalsIgnoreCase("[SimpleRenderer]"))
						rendererType=1;
					if(line.equalsIgnoreCase("[UniqueValueRenderer]"))
						rendererType=2;
					FeatureRenderer featureRenderer=null;
					switch(rendererType){
						case 1:{
							ISymbol symbol=readSymbol(br,parameterDirectory);
							featureRenderer=new SimpleRenderer("","",symbol);
							break;
						}
						case 2:{
							// An optional zoom sits after '_' in the count key. For example,
							// "Count_1.5=4" gives standard zoom 1.5 and four values. j is reused
							// here as a scratch index.
							line=br.readLine();
							j=line.indexOf('_');
							float standardZoom=0f;
							if(j!=-1)
								standardZoom=Float.parseFloat(line.substring(j+1,line.indexOf('=')));
							int valueCount=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
							line=br.readLine();
							j=line.indexOf('_');
							// "Field_2=5" sets angle field index 2 and value field index 5;
							// without '_' the angle index stays -1.
							int angleFieldIndex=-1;
							if(j!=-1)
								angleFieldIndex=Integer.parseInt(line.substring(j+1,line.indexOf('=')));
							int fieldIndex=Integer.parseInt(line.substring(line.lastIndexOf('=')+1,line.length()));
							UniqueValueRenderer uniqueValueRenderer=new UniqueValueRenderer(null,null);
							uniqueValueRenderer.setFieldIndex(fieldIndex);
							uniqueValueRenderer.setAngleFieldIndex(angleFieldIndex);
							for(j=0;j<valueCount;j++){
								// Each value line is followed directly by its symbol block. The
								// value is the text after the last '='.
								line=br.readLine();
								String value=line.substring(line.lastIndexOf('=')+1,line.length());
								ISymbol symbol=readSymbol(br,parameterDirectory);
								uniqueValueRenderer.setSymbol(value,symbol);
							}
							uniqueValueRenderer.setStandardZoom(standardZoom);
							featureRenderer=uniqueValueRenderer;
							break;
						}
					}
					switch(shapefileLayerType){
						case 1: 
							// The layer id is the index i narrowed to short, so ids match array
							// positions only until layers are added, deleted or moved.
							layers[i]=new ShapefileLayer((short)i,layerName,yOffset,xOffset,selectability,scaleAvail,featureRenderer);
							break;
						case 3: 
							layers[i]=new FixedShapefileLayer((short)i,layerName,yOffset,xOffset,selectability,scaleAvail,featureRenderer);
							break;
					}
					if(i==0 && firstLayerOnLoad)
						firstLayer=layers[i];
					// The renderer gets a back reference to its layer, so this must run after the
					// layer is constructed.
					if(featureRenderer instanceof UniqueValueRenderer)
						((UniqueValueRenderer)featureRenderer).setLayer((IShapefileLayer)layers[i]);
				}
			}
			// These closes run only on success. The finally block closes fis again on every path,
			// including the early returns.
			br.close();
			isr.close();
			fis.close();
			
			// A centre inside longitude -180..180 and latitude -90..90 sets both unit fields to 1.
			// For example, extent x 100..120 and y 20..40 has centre (110, 30), so the units
			// become 1; an extent around x 500000 leaves them unchanged.
			double centerX=(extent.getXMin()+extent.getXMax())/2.0;
			double centerY=(extent.getYMin()+extent.getYMax())/2.0;
			if(((-180.0<=centerX)&&(centerX<=180.0))&&((-90.0<=centerY)&&(centerY<=90.0))){
				distanceUnits=1;
				mapUnits=1;
			}
			return extent;
		}
		catch(Exception e){
			// Parse errors and missing lines land here, since readLine results are used without
			// null checks.
			e.printStackTrace();
		}
		finally{
			if(fis!=null){
				try{
					fis.close();
				}
				catch(IOException ex){
				}
			}
		}
		return null;
	}
	
	@Override
	public final void addLayer(ILayer layer){
		// getLayerCount returns 0 for a null array, so this also works on an empty map. Each call
		// copies the whole array into one a slot longer and puts the new layer last.
		int layerCount=this.getLayerCount();
		ILayer[] layers=new ILayer[layerCount+1];
		int i;
		for(i=0;i<layerCount;i++)
			layers[i]=this.layers[i];
		layers[i]=layer;
		this.layers=null;
		this.layers=layers;
	}
	
	@Override
	public final void addLayers(ILayer[] layers){
		// When the map has no array yet, the caller's array itself is kept, so later writes by the
		// caller show up in this map.
		if(this.layers==null){
			this.layers=layers;
			return;
		}
		ILayer[] newLayers=new ILayer[this.layers.length+layers.length];
		System.arraycopy(this.layers,0,newLayers,0,this.layers.length);
		System.arraycopy(layers,0,newLayers,this.layers.length,layers.length);
		this.layers=null;
		this.layers=newLayers;
	}
	
	@Override
	public final void clearLayers(){
		if(layers==null)
			return;
		// Slots are set to null but the array keeps its length, so getLayerCount is unchanged;
		// getLayer(String) skips these slots, and getFullExtent's instanceof tests are false for
		// them.
		for(int i=0;i<layers.length;i++){
			if(layers[i]!=null)
				layers[i]=null;
		}
	}
	
	@Override
	public final void clearSelection(){
		// featureSelection starts null and is assigned only by setFeatureSelection.
		featureSelection.removeAll();
	}
	
	@Override
	public final void deleteLayer(ILayer layer){
		if(this.getLayerCount()==0)
			return;
		Vector<ILayer> v=new Vector<ILayer>();
		int i;
		for(i=0;i<layers.length;i++)
			v.addElement(layers[i]);
		// Vector.remove takes out only the first element equal to the layer, keeping the others in
		// order. When nothing matches, the array is left as it was.
		if(v.remove(layer)){
			this.layers=null;
			layers=new ILayer[v.size()];
			v.copyInto(layers);
		}
	}
	
	@Override
	public final float getDefaultZoom(){
		return defaultZoom;
	}
	
	@Override
	public int getDicIndSizePerFile(){
		return dicIndSizePerFile;
	}
	
	@Override
	public int getDicSizePerFile(){
		return dicSizePerFile;
	}
	
	@Override
	public final int getDistanceUnits() {
		return distanceUnits;
	}

	@Override
	public float getEagleSizeGene(){
		return eagleSizeGene;
	}
	
	@Override
	public float getEagleZoom(){
		return eagleZoom;
	}
	
	@Override
	public final ISet getFeatureSelection() {
		return featureSelection;
	}
	
	public ILayer getFirstLayer(){
		return firstLayer;
	}

	@Override
	public final IEnvelope getFullExtent(){
		// Starts from the stored fullExtent, or from an envelope built from ±Double.MAX_VALUE when
		// none exists, and unites each shapefile, fixed shapefile or raster layer's extent into
		// it. Other layer types are skipped. An OpenSourceMapLayer anywhere makes the result null
		// at once, and an empty array also gives null.
		if(layers==null)
			return null;
		if(fullExtent==null)
			fullExtent=Envelope.createEnvelope(Double.MAX_VALUE,-Double.MAX_VALUE,Double.MAX_VALUE,-Double.MAX_VALUE);
		int count=layers.length;
		if(count>0){
			for(int i=0;i<count;i++){
				IEnvelope envelope;
				if(layers[i] instanceof OpenSourceMapLayer)
					return null;
				else if(layers[i] instanceof ShapefileLayer){
					envelope=((ShapefileLayer)layers[i]).getFullExtent();
					fullExtent.union(envelope);
				}
				else if(layers[i] instanceof FixedShapefileLayer){
					envelope=((FixedShapefileLayer)layers[i]).getFullExtent();
					fullExtent.union(envelope);
				}
				else if(layers[i] instanceof RasterLayer){
					envelope=((RasterLayer)layers[i]).getFullExtent();
					fullExtent.union(envelope);
				}
			}
			// The cast needs fullExtent to be an Envelope. Callers get a clone, while the field
			// keeps the united bounds for later calls.
			return ((Envelope)fullExtent).Clone();
		}
		return null;
	}

	public String getIniPathName(){
		return iniPathName;
	}
	
	@Override
	public int getLabelColor(){
		return labelColor;
	}
	
	@Override
	public final ILayer getLayer(int i){
		// There is no range or null check, so an index outside the array, or a null array, throws.
		return layers[i];
	}

	@Override
	public final ILayer getLayer(String name) {
		if(layers==null)
			return null;
		int n=layers.length;
		for(int i=0;i<n;i++){
			// Names are compared without case, and the first match wins.
			if(layers[i]==null||layers[i].getName()==null)
				continue;
			if(layers[i].getName().equalsIgnoreCase(name))
				return layers[i];
		}
		return null;
	}
	
	@Override
	public final int getLayerCount(){
		if(layers==null)
			return 0;
		else
			return layers.length;
	}
	
	@Override
	public final ILayer[] getLayers(){
		// The internal array is returned directly. moveLayer and clearLayers change its contents
		// in place, while add and delete replace it with a new array.
		return layers;
	}
	
	@Override
	public final float getMapScale(){
		return mapScale;
	}

	@Override
	public final int getMapUnits(){
		return mapUnits;
	}
	
	@Override
	public final String getName(){
		return name;
	}
	
	@Override
	public byte getStartZoomIndex() {
		return 0;
	}

	@Override
	public float[] getZooms(){
		return null;
	}

	@Override
	public void init(IEnvelope fullExtent) {
		// The argument must implement IClone. A copy is stored, so later changes to the caller's
		// envelope do not reach this map.
		this.fullExtent=(IEnvelope)((IClone)fullExtent).Clone();
	}

	@Override
	public final IEnvelope load(String iniPathName){
		this.iniPathName=iniPathName;
		// The map type passed is always 0, and firstLayerOnLoad keeps whatever value an earlier
		// call gave it.
		return loadMapFile(iniPathName,0);
	}
	
	@Override
	public final IEnvelope load(String iniPathName,int displayLayerType){
		this.iniPathName=iniPathName;
		// Only the value 1 sets the flag, and nothing here resets it to false.
		if(displayLayerType==1)
			this.firstLayerOnLoad=true;
		return loadMapFile(iniPathName,0);
	}
	
	@Override
	public final void moveLayer(ILayer layer,int position){
		if(layers==null)
			return;
		int i;
		int count=layers.length;
		int origPosition=-1;
		for(i=0;i<layers.length;i++){
			// Matching is by reference, not equals. A layer that is not found, or already at the
			// target position, leaves the order unchanged.
			if(layers[i]==layer){
				origPosition=i;
				break;
			}
		}
		if(origPosition==-1)
			return;
		if(origPosition==position)
			return;
		ILayer[] newLayers=new ILayer[count];
		// Moving up shifts the layers in between one place down. For example, [A,B,C,D,E] with D
		// (index 3) moved to 1 gives [A,D,B,C,E].
		if(origPosition>position){
			for(i=0;i<position;i++)
				newLayers[i]=layers[i];
			newLayers[i++]=layers[origPosition];
			for(;i<origPosition+1;i++)
				newLayers[i]=layers[i-1];
			for(;i<count;i++)
				newLayers[i]=layers[i];
		}
		else{
			for(i=0;i<origPosition;i++)
				newLayers[i]=layers[i];
			for(;i<position-1;i++)
				newLayers[i]=layers[i+1];
			newLayers[i++]=layers[origPosition];
			for(;i<count;i++)
				newLayers[i]=layers[i];
		}
		// The result is copied back into the existing array, so holders of getLayers() see the new
		// order.
		for(i=0;i<count;i++)
			layers[i]=newLayers[i];
	}
	
	@Override
	public final void setDistanceUnits(int distanceUnits) {
		this.distanceUnits=distanceUnits;
	}
	
	@Override
	public final void setFeatureSelection(ISet featureSelection){
		// The old set is emptied before being dropped, so anyone still holding it sees it empty.
		// Passing the set already held here empties it before it is kept.
		if(this.featureSelection!=null){
			this.featureSelection.removeAll();
			this.featureSelection=null;
		}
		this.featureSelection=featureSelection;
	}

	@Override
	public final void setMapScale(float mapScale) {
		this.mapScale=mapScale;
	}
	
	@Override
	public final void setMapUnits(int mapUnits){
		this.mapUnits=mapUnits;
	}
	
	@Override
	public final void setName(String name) {
		this.name=name;
	}
}

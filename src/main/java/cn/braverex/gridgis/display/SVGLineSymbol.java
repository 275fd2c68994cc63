/*
 * Line symbol whose line styles are parsed from an SVG file and drawn through
 * IDisplay.DrawPolyline. createFromLib resolves the name inside the lib folder next to the
 * dictionary path, the same way the other SVG symbols do.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.util.LineStyle;

import java.io.File;

public class SVGLineSymbol extends LineSymbol {
	private LineStyle[] lineStyles;
	private int originalColor;
	public String fileName;

	public SVGLineSymbol(String  SVGFileName, int originalColor, int size) {
		// With a null name nothing is parsed, and lineStyles and fileName stay null until they are
		// set.
		if(SVGFileName!=null){
			lineStyles = LineStyle.getLineStyleFromSVG(SVGFileName);
			// fileName keeps the part after the last platform separator, so a/b/road.svg gives
			// road.svg.
			fileName=SVGFileName.substring(SVGFileName.lastIndexOf(File.separatorChar)+1 ,SVGFileName.length());
		}
		this.originalColor = originalColor;
		a = size;
	}
	
	public static SVGLineSymbol createFromLib(String name,int originalColor,int size){
		String filePath= null;
		String path = null;
		DataProvider df = (DataProvider) DataProvider.getDataProvider();
		filePath = df.getDicPath();
		path = filePath.substring(0,filePath.lastIndexOf('/')+1);
		path = path +"lib/"+name;
		
		return new SVGLineSymbol(path,originalColor,size);
	}

	public void draw(IDisplay display, IGeometry geom) {
		display.DrawPolyline(geom, this);
	}

	public LineStyle[] getLineStyles() {
		return lineStyles;
	}

	public int getOriginalColor() {
		return originalColor;
	}
	public void queryBoundary(IDisplay display, IGeometry geom, IEnvelope boundary) {
	}

	public void setLineStyles(LineStyle[] lineStyles) {
		this.lineStyles = lineStyles;
	}

	public void setOriginalColor(int originalColor) {
		this.originalColor = originalColor;
	}
}

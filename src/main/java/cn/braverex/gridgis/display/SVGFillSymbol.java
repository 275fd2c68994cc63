/*
 * Fill symbol that carries an SVGImage and an outline line symbol, drawn through
 * IDisplay.DrawPolygon. createFromLib resolves the name against the lib folder beside the data
 * provider's dictionary file. It then builds the image with the given rates, angle, color and
 * count.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.util.SVGImage;

public class SVGFillSymbol extends FillSymbol {
	private SVGImage svgImage;

	public SVGFillSymbol(SVGImage image, ILineSymbol lineSymbol) {
		svgImage = image;
		outline = lineSymbol;
	}
	
	public static SVGFillSymbol createFromLib(
			String name,
			float rateX, 
			float rateY,
			float angle, 
			int color, 
			int count,
			ILineSymbol lineSymbol){
		String filePath= null;
		String path = null;
		DataProvider df = (DataProvider) DataProvider.getDataProvider();
		filePath = df.getDicPath();
		path = filePath.substring(0,filePath.lastIndexOf('/')+1);
		path = path +"lib/"+name;
		return new SVGFillSymbol(new SVGImage(path,rateX,rateY,angle,color,count),lineSymbol);
	}

	public void draw(IDisplay display, IGeometry geom) {
		display.DrawPolygon(geom, this);
	}

	public SVGImage getSVGImage() {
		return svgImage;
	}

	/**
	 * Leaves the boundary untouched.
	 */
	public void queryBoundary(IDisplay display, IGeometry geom, IEnvelope boundary) {
	}
}

/*
 * Marker symbol that draws an SVGImage as a point picture through IDisplay.DrawImagePoint and also
 * offers an inverted copy of it. Angle and rate changes re-transform the SVG image itself instead
 * of being stored only on the symbol. The inverted copy is built from the current pixels on first
 * request and kept until setPicture installs another SVGImage.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.gridgis.util.SVGImage;

public class SVGMarkerSymbol extends MarkerSymbol implements IPictureMarkerSymbol {
	private SVGImage svgImage;
	private Image reversePicture;

	public SVGMarkerSymbol(SVGImage image) {
		super(0, 0, 0, 0, 0);
		svgImage = image;
		// Size follows the image width only, and setSize does not change it later.
		this.size = image.getWidth();
		reversePicture = null;
	}

	public static SVGMarkerSymbol createFromLib(String name,
			float rateX, 
			float rateY,
			float angle, 
			int color, 
			int count){
		String filePath= null;
		String path = null;
		DataProvider df = (DataProvider) DataProvider.getDataProvider();
		filePath = df.getDicPath();
		path = filePath.substring(0,filePath.lastIndexOf('/')+1);
		path = path +"lib/"+name;
		return new SVGMarkerSymbol(new SVGImage(path,rateX,rateY,angle,color,count));
	}

	public final void draw(IDisplay display, IGeometry geom) {
		display.DrawImagePoint(geom, this);
	}

	public Image getPicture() {
		return svgImage;
	}

	public Image getReversePicture() {
		if (reversePicture == null) {
			int width = svgImage.getWidth();
			int height = svgImage.getHeight();
			int[] imageArray = new int[width * height];
			svgImage.getRGB(imageArray, 0, width, 0, 0, width, height);

			byte[] temp = new byte[4];
			// Same inversion as the bitmap picture marker: alpha is kept, and each color byte
			// becomes 255 minus its value.
			for (int i = 0; i < imageArray.length; i++) {
				temp[0] = (byte) (imageArray[i] >> 24);
				temp[1] = (byte) (255 - (byte) (imageArray[i] >> 16));
				temp[2] = (byte) (255 - (byte) (imageArray[i] >> 8));
				temp[3] = (byte) (255 - (byte) imageArray[i]);
				imageArray[i] = Converter.bytesToInt(temp, true);
			}
			reversePicture = Image.createRGBImage(imageArray, width, height, true);
		}
		reversePicture.setAngle(svgImage.getAngle());
		reversePicture.setRate(svgImage.getRate());
		return reversePicture;
	}

	public SVGImage getSVGImage() {
		return svgImage;
	}

	public final void setAngle(float angle) {
		// The angle goes in negated while both rates are kept, so setAngle(30) calls
		// transform(rateX, rateY, -30).
		svgImage.transform(svgImage.getRateX(), svgImage.getRateY(), -angle);
		super.setAngle(angle);
	}

	public void setPicture(Image picture) {
		// Images that are not SVGImage are ignored, which keeps the current image and the cached
		// copy.
		if (picture instanceof SVGImage) {
			svgImage = (SVGImage) picture;
			reversePicture = null;
		}
	}

	public void setRate(float rate) {
		// Scales both axes by the same rate and keeps the image's current angle.
		svgImage.transform(rate, rate, svgImage.getAngle());
	}

	public void setSize(float size) {
	}
}

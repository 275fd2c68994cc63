/*
 * Marker symbol that draws an Image at a point through IDisplay.DrawImagePoint and can supply a
 * color-inverted copy of that image. The symbol size follows the larger image side, both in the
 * first constructor and in setPicture. The inverted copy is built lazily and cached; setPicture
 * drops it so that it is rebuilt from the new image.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.Image;

public class PictureMarkerSymbol extends MarkerSymbol implements IPictureMarkerSymbol {
	private Image picture;
	private Image reversePicture;

	public PictureMarkerSymbol(float size, float angle, int flash, float xOffset, float yOffset, Image image) {
		super(size, angle, flash, xOffset, yOffset);
		picture = image;
		// The size argument is overridden: a 32 by 48 image gives size 48.
		this.size = picture.getWidth() > picture.getHeight() ? picture.getWidth() : picture.getHeight();
	}

	public PictureMarkerSymbol(PictureMarkerSymbol symbol) {
		super(symbol.getSize(), symbol.getAngle(), symbol.getColor(), symbol.getXOffset(), symbol.getYOffset());
		// Holds the same Image object as the source, so angle and rate changes made through either
		// symbol reach the other. Each symbol builds its own inverted copy.
		picture = symbol.getPicture();
	}
	
	public static PictureMarkerSymbol createFromLib(String name){
		String filePath= null;
		String path = null;
		DataProvider df = (DataProvider) DataProvider.getDataProvider();
		filePath = df.getDicPath();
		// Keeps the dictionary path up to and including its last '/', then appends lib/ and the
		// name. A path with no '/' yields just lib/ plus the name.
		path = filePath.substring(0,filePath.lastIndexOf('/')+1);
		path = path +"lib/"+name;
		return new PictureMarkerSymbol(0, 0, 0, 0, 0,new Image(path,-1));
	}

	public final void draw(IDisplay display, IGeometry geom) {
		display.DrawImagePoint(geom, this);
	}

	public Image getPicture() {
		return picture;
	}

	public Image getReversePicture() {
		if (reversePicture == null) {
			int width = picture.getWidth();
			int height = picture.getHeight();
			int[] imageArray = new int[width * height];
			picture.getRGB(imageArray, 0, width, 0, 0, width, height);

			byte[] temp = new byte[4];
			// Keeps each pixel's top byte and replaces the other three with 255 minus their value.
			// The byte casts wrap, so 0x10 becomes 0xEF and 0xF0 becomes 0x0F.
			for (int i = 0; i < imageArray.length; i++) {
				temp[0] = (byte) (imageArray[i] >> 24);
				temp[1] = (byte) (255 - (byte) (imageArray[i] >> 16));
				temp[2] = (byte) (255 - (byte) (imageArray[i] >> 8));
				temp[3] = (byte) (255 - (byte) imageArray[i]);
				imageArray[i] = Converter.bytesToInt(temp, true);
			}
			reversePicture = Image.createRGBImage(imageArray, width, height, true);
		}
		// Angle and rate are copied on every call, zeros included, so the reverse picture always
		// turns and scales like the picture.
		reversePicture.setAngle(picture.getAngle());
		reversePicture.setRate(picture.getRate());
		return reversePicture;
	}

	public final void setAngle(float angle) {
		picture.setAngle(angle);
		super.setAngle(angle);
	}

	public void setPicture(Image picture) {
		this.picture = picture;
		this.reversePicture = null;
		this.size = this.picture.getWidth() > this.picture.getHeight() ? this.picture.getWidth() : this.picture
				.getHeight();
	}

	public void setRate(float rate) {
		// Only the image's rate changes; the symbol size stays as it was.
		picture.setRate(rate);
	}

}

package cn.braverex.gridgis.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A decoded picture (PNG, JPEG, BMP or GIF, through Android's BitmapFactory). The angle (degrees,
 * clockwise) and rate (scale, 0 meaning unscaled) are applied about the picture's centre when it
 * is drawn.
 */
public class Image {
	/** the file name without its directory, as map files refer to it */
	public String fileName;
	protected Bitmap bitmap;
	private float angle;
	private float rate;

	public Image() {
	}

	/**
	 * Reads a picture file. Pixels of the given colour become transparent; -1 keeps every pixel.
	 * A file that cannot be read leaves an empty image of size 0.
	 */
	public Image(String path, int color) {
		fileName = path.substring(path.lastIndexOf('/') + 1);
		Bitmap decoded = BitmapFactory.decodeFile(path);
		if (decoded == null)
			return;
		if (color == -1) {
			bitmap = decoded;
			return;
		}
		int w = decoded.getWidth(), h = decoded.getHeight();
		int[] pixels = new int[w * h];
		decoded.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == (color & 0xFFFFFF))
				pixels[i] = 0;
		}
		bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Builds an image from ARGB pixels; without processAlpha every pixel is made opaque.
	 */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		Image image = new Image();
		int[] pixels = rgb;
		if (!processAlpha) {
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = rgb[i] | 0xFF000000;
		}
		image.bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return image;
	}

	/**
	 * Decodes length bytes from offset as an opaque picture. Returns false when they are not a
	 * picture.
	 */
	public boolean parse(byte[] data, int offset, int length) {
		return decode(data, offset, length, Bitmap.Config.RGB_565);
	}

	/**
	 * As parse, keeping the picture's transparency.
	 */
	public boolean parseWithAlpha(byte[] data, int offset, int length) {
		return decode(data, offset, length, Bitmap.Config.ARGB_8888);
	}

	private boolean decode(byte[] data, int offset, int length, Bitmap.Config config) {
		if (data == null || length <= 0)
			return false;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
		return bitmap != null;
	}

	/**
	 * Releases the pixels; the image is empty afterwards.
	 */
	public void clear() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}

	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	/**
	 * Copies ARGB pixels of the area x, y, width, height into rgbData, scanlength ints a row.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		if (bitmap != null)
			bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	/**
	 * Draws the picture with its top-left corner at x, y, turned and scaled about its centre.
	 */
	public void draw(Canvas canvas, float x, float y, Paint paint) {
		if (bitmap == null)
			return;
		if (angle == 0 && (rate == 0 || rate == 1)) {
			canvas.drawBitmap(bitmap, x, y, paint);
			return;
		}
		canvas.save();
		canvas.translate(x + bitmap.getWidth() / 2f, y + bitmap.getHeight() / 2f);
		canvas.rotate(angle);
		if (rate > 0)
			canvas.scale(rate, rate);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
		canvas.restore();
	}

	/**
	 * Draws the picture stretched over the rectangle x, y, width, height.
	 */
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, new Rect(x, y, x + width, y + height), paint);
	}
}

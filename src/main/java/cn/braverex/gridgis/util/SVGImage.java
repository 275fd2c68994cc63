package cn.braverex.gridgis.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An SVG drawing turned into an image: scaled by rateX and rateY, turned by angle degrees
 * (counter-clockwise) and with every pixel of the original colour given the replace colour. The
 * transformation is baked into the pixels, so drawing adds no further turn.
 */
public class SVGImage extends Image {
	private Picture source;
	private Picture picture;
	private float rateX;
	private float rateY;
	private float svgAngle;
	private int originalColor;
	private int replaceColor;

	public SVGImage(InputStream in, float rateX, float rateY, float angle, int originalColor, int replaceColor) {
		this.originalColor = originalColor;
		this.replaceColor = replaceColor;
		SvgPicture svg = SvgPicture.load(in, 0, 0);
		if (svg != null)
			source = svg.getPicture();
		transform(rateX, rateY, angle);
	}

	public SVGImage(String path, float rateX, float rateY, float angle, int originalColor, int replaceColor) {
		this(open(path), rateX, rateY, angle, originalColor, replaceColor);
		fileName = path.substring(path.lastIndexOf('/') + 1);
	}

	private static InputStream open(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	/**
	 * The drawing's elements as objects, in document order; null when it cannot be read.
	 */
	public static SVGObject[] getSVGObjects(InputStream in, int width, int height) {
		SvgPicture svg = SvgPicture.load(in, width, height);
		return svg == null ? null : svg.objects;
	}

	/**
	 * Renders the drawing again with the given scale and turn.
	 */
	public void transform(float rateX, float rateY, float angle) {
		this.rateX = rateX;
		this.rateY = rateY;
		this.svgAngle = angle;
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
		picture = null;
		if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0)
			return;
		Matrix m = new Matrix();
		m.postScale(rateX, rateY);
		m.postRotate(-angle);
		RectF box = new RectF(0, 0, source.getWidth(), source.getHeight());
		m.mapRect(box);
		int w = Math.max(1, (int) Math.ceil(box.width()));
		int h = Math.max(1, (int) Math.ceil(box.height()));
		m.postTranslate(-box.left, -box.top);
		Bitmap rendered = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rendered);
		canvas.concat(m);
		canvas.drawPicture(source);
		int[] pixels = new int[w * h];
		rendered.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != 0 && (pixels[i] & 0xFFFFFF) == (originalColor & 0xFFFFFF))
				pixels[i] = (pixels[i] & 0xFF000000) | (replaceColor & 0xFFFFFF);
		}
		rendered.setPixels(pixels, 0, w, 0, 0, w, h);
		bitmap = rendered;
	}

	/**
	 * The rendered image as a picture, for drawing into a rectangle.
	 */
	public Picture getPicture() {
		if (picture == null) {
			picture = new Picture();
			Canvas canvas = picture.beginRecording(getWidth(), getHeight());
			if (bitmap != null)
				canvas.drawBitmap(bitmap, 0, 0, null);
			picture.endRecording();
		}
		return picture;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getRateX() {
		return rateX;
	}

	public float getRateY() {
		return rateY;
	}

	public float getAngle() {
		return svgAngle;
	}

	public int getOriginalColor() {
		return originalColor;
	}

	public int getReplaceColor() {
		return replaceColor;
	}

	public void draw(Canvas canvas, float x, float y, Paint paint) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, x, y, paint);
	}
}

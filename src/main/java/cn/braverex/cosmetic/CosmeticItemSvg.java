/*
 * Displays an SVG document as a single picture, keeping the raw SVG bytes alongside the parsed
 * SVGImage. Each constructor first captures those bytes, then builds the image with the given
 * scales, angle and color replacement, and sizes both the envelope and the drawing bounds from the
 * image's width and height. toBinary writes the settings and the raw bytes, and fromBinary
 * rebuilds the image from them. The static split method instead parses an SVG stream into separate
 * shape and text items.
 */
package cn.braverex.cosmetic;

import android.graphics.RectF;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.SVGCircle;
import cn.braverex.gridgis.util.SVGEllipse;
import cn.braverex.gridgis.util.SVGImage;
import cn.braverex.gridgis.util.SVGLine;
import cn.braverex.gridgis.util.SVGObject;
import cn.braverex.gridgis.util.SVGPath;
import cn.braverex.gridgis.util.SVGRect;
import cn.braverex.gridgis.util.SVGText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CosmeticItemSvg extends CosmeticItem {
	private SVGImage image;
	/**
	 * Raw SVG bytes, kept so toBinary can write them and fromBinary can rebuild the image.
	 */
	private byte[] data;
	/**
	 * Destination rectangle for the picture, kept at the same box as the envelope by the
	 * constructors and setPosition.
	 */
	private RectF bounds;
	
	public CosmeticItemSvg(){
		super(0, 0);
		type = CosmeticItemType.Svg;
	}
	
	public CosmeticItemSvg(float x, float y, InputStream is, float rateX, float rateY, float angle,
			int originalColor, int replaceColor) {
		super(x, y);
		// 复制svg数据
		try {
			// The stream is read to its end and the image is parsed from this copy, not from the
			// caller's stream, which is not closed here; read failures are rethrown unchecked.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			data = bos.toByteArray();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		type = CosmeticItemType.Svg;
		
		InputStream in = new ByteArrayInputStream(data);
		image = new SVGImage(in, rateX, rateY, angle, originalColor, replaceColor);
		
		// 生成envelope
		envelope = new Envelope(x, x + image.getWidth(), y, y + image.getHeight());
		bounds = new RectF(x, y, x + image.getWidth(), y + image.getHeight());
	}
	
	public CosmeticItemSvg(float x, float y, String pathSvg, float rateX, float rateY, float angle,
			int originalColor, int replaceColor) {
		super(x, y);
		// 复制svg数据
		try {
			// File errors are only printed, leaving data null, while the image below is still
			// loaded from the path.
			int len = (int)(new File(pathSvg)).length();
			FileInputStream fis = new FileInputStream(pathSvg);
			data = new byte[len];
			fis.read(data);
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		type = CosmeticItemType.Svg;
		
		image = new SVGImage(pathSvg, rateX, rateY, angle, originalColor, replaceColor);
		
		// 生成envelope
		envelope = new Envelope(x, x + image.getWidth(), y, y + image.getHeight());
		bounds = new RectF(x, y, x + image.getWidth(), y + image.getHeight());
	}
	
	@Override
	public void draw(IDisplay display) {
		// Canvas.drawPicture scales the picture to fill bounds, so the drawn size follows the
		// image's reported width and height.
		display.getCanvas().drawPicture(image.getPicture(), bounds);
	}
	
	@Override
	public byte[] toBinary() {
		// This local shadows the field; the SVG bytes are read through this.data below.
		byte[] data = null;
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			// envelope
			bao.write(Converter.floatToBytes((float)envelope.getXMin()));
			bao.write(Converter.floatToBytes((float)envelope.getYMin()));
			bao.write(Converter.floatToBytes((float)envelope.getXMax()));
			bao.write(Converter.floatToBytes((float)envelope.getYMax()));
			// x, y
			bao.write(Converter.floatToBytes(x));
			bao.write(Converter.floatToBytes(y));
			// rateX, rateY, angle
			bao.write(Converter.floatToBytes(image.getRateX()));
			bao.write(Converter.floatToBytes(image.getRateY()));
			bao.write(Converter.floatToBytes(image.getAngle()));
			// originalColor, replaceColor
			bao.write(Converter.intToBytes(image.getOriginalColor()));
			bao.write(Converter.intToBytes(image.getReplaceColor()));
			// data
			bao.write(Converter.intToBytes(this.data.length));
			bao.write(this.data);
			
			data = bao.toByteArray();
		} catch (Exception ex) {
			// If this.data is null or a write fails, the trace is printed and null is returned.
			ex.printStackTrace();
		}
		
		return data;
	}

	@Override
	public int fromBinary(byte[] data, int startIndex) { 
		int index = startIndex;
		
		// envelope
		envelope.setXMin(Converter.bytesToFloatLittleEndian(data, index));
		index += 4;
		envelope.setYMin(Converter.bytesToFloatLittleEndian(data, index));
		index += 4;
		envelope.setXMax(Converter.bytesToFloatLittleEndian(data, index));
		index += 4;
		envelope.setYMax(Converter.bytesToFloatLittleEndian(data, index));
		index += 4;
		// x, y
		x = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		y = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		// rateX, rateY, angle
		float rateX = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		float rateY = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		float angle = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		int originalColor = Converter.bytesToIntLittleEndian(data, index);
		index += 4;
		int replaceColor = Converter.bytesToIntLittleEndian(data, index);
		index += 4;
		// data
		int len = Converter.bytesToIntLittleEndian(data, index);
		index += 4;
		// Copies the SVG bytes out so the item keeps no reference to the caller's buffer.
		this.data = new byte[len];
		System.arraycopy(data, index, this.data, 0, len);
		
		InputStream in = new ByteArrayInputStream(this.data, 0, len);
		image = new SVGImage(in, rateX, rateY, angle, originalColor, replaceColor);
		
		// 生成envelope
		envelope = new Envelope(x, x + image.getWidth(), y, y + image.getHeight());
		bounds = new RectF(x, y, x + image.getWidth(), y + image.getHeight());
		
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// 48 fixed bytes plus the SVG length; a 1000-byte SVG consumes 1048 bytes.
		return 48+len;
	}

	@Override
	public void move(float vx, float vy) {
		// The fields are updated first, so setPosition receives the moved coordinates.
		setPosition(x+=vx, y+=vy);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		
		// 更新envelope和bounds
		bounds.set(x, y, x + image.getWidth(), y + image.getHeight());
		envelope.putCoords(x, y, x + image.getWidth(), y + image.getHeight());
	}
	
	@Override
	public double[] getControlPoint(IDisplayTransformation transformation) {
		// The item offers no handles, so null is returned instead of points, and setControlPoint
		// below does nothing.
		return null;
	}
	
	@Override
	public void setControlPoint(IDisplayTransformation transformation,
			int pointIndex, float vx, float vy) {
		
	}
	
	@Override
	public double hitTest(IDisplayTransformation transformation, float vx, float vy) {
		// A fixed distance that does not depend on the query point.
		double dis = 1000;
		
		return dis;
	}
	
	public SVGImage getSVGImage() {
		return image;
	}
	
	/**
	 * 从指定的输入流中，获取所有的图元对象
	 * @param inputStream svg输入流
	 * @param width 原始svg字节流的宽度
	 * @param height 原始svg字节流的高度
	 * @return 所有的图元对象，可能为null
	 */
	public static CosmeticItem[] split(InputStream inputStream,
			int width, int height) {
		CosmeticItem[] items = null;
		
		SVGObject[] temps = SVGImage.getSVGObjects(inputStream, width, height);
		// A null or empty parser result yields null rather than an empty array.
		if (temps == null) return null;
		
		int len = temps.length;
		if (len == 0) return null;
		items = new CosmeticItem[len];
		
		// Each SVG object becomes the item of the matching shape at the same index; objects of any
		// other type leave a null entry.
		for (int i = 0; i < len; ++i) {
			SVGObject svgObject = temps[i];
			if (svgObject instanceof SVGRect) {
				items[i] = new CosmeticItemRect((SVGRect) svgObject);
			} else if (svgObject instanceof SVGLine) {
				 items[i] = new CosmeticItemLine((SVGLine) svgObject);
			} else if (svgObject instanceof SVGCircle) {
				items[i] = new CosmeticItemCircle((SVGCircle) svgObject);
			} else if (svgObject instanceof SVGEllipse) {
				items[i] = new CosmeticItemEllipse((SVGEllipse) svgObject);
			} else if (svgObject instanceof SVGPath) {
				items[i] = new CosmeticItemPath((SVGPath) svgObject);
			} else if (svgObject instanceof SVGText) {
				items[i] = new CosmeticItemText((SVGText) svgObject);
			}
		}

		return items;
	}
}

/*
 * Draws one line of text at a position using the inherited paint, with a settable color and size.
 * The envelope is estimated: its height is the measured width of one CJK character and its width
 * is the measured text, with y as the bottom edge. The envelope is recomputed on construction and
 * whenever position, text or size changes, and hitTest relies on it. toBinary and fromBinary share
 * one byte layout that holds the text as UTF-8 bytes.
 */
package cn.braverex.cosmetic;

import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.SVGText;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class CosmeticItemText extends CosmeticItem {
	private String text;
	private int color;
	private float size;
	/**
	 * Reused buffer for the single handle, returned by getControlPoint.
	 */
	private double[] points = new double[2];
	
	public CosmeticItemText() {
		super(0, 0);
		type = CosmeticItemType.Text;
	}
	
	public CosmeticItemText(float x, float y, String text, int color, float size) {
		super(x, y);
		type = CosmeticItemType.Text;
		
		this.text = text;
		this.color = color;
		this.size = size;
		
		// The size goes onto paint before measuring, because measureText depends on the current
		// text size.
		paint.setTextSize(size);
		envelope.putCoords(x, y-paint.measureText("国"), x+paint.measureText(text), y);
	}
	
	public CosmeticItemText(SVGText text) {
		this(text.x, text.y, text.text, text.color, text.fontSize);
	}
	
	@Override
	public void draw(IDisplay display) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(size);
		// The text is drawn an eighth of the size above y; size 32 lifts it by 4 units.
		display.getCanvas().drawText(text, x, y-size/8, paint);
	}
	
	@Override
	public byte[] toBinary() {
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
			
			// text
			byte[] utf8 = text.getBytes("utf-8");
			// The length counts encoded bytes, not characters, so each non-ASCII character adds
			// two or more.
			bao.write(Converter.shortToBytes((short)utf8.length));
			bao.write(utf8);
			
			// color
			bao.write(Converter.intToBytes(color));
			
			// size
			bao.write(Converter.floatToBytes(size));
			
			data = bao.toByteArray();
		} catch (Exception ex) {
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
		
		// text
		int len = Converter.bytesToShortLittleEndian(data, index);
		index += 2;
		try {
			text = new String(data, index, len, "utf-8");
			index += len;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// color
		color = Converter.bytesToIntLittleEndian(data, index);
		index += 4;
		// size
		size = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		
		// Restores paint's size so later measurements, such as in setPosition, match this text.
		paint.setTextSize(size);
		
		// 34 fixed bytes plus the text bytes; "abc" consumes 37.
		return 34+len;
	}
	
	@Override
	public void move(float vx, float vy) {
		setPosition(x+=vx, y+=vy);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		
		paint.setTextSize(size);
		envelope.putCoords(x, y-paint.measureText("国"), x+paint.measureText(text), y);
	}
	
	@Override
	public double[] getControlPoint(IDisplayTransformation transformation) {
		// The single handle sits at the text position shifted by the anchor's screen point.
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		points[0] = x+point.getX();
		points[1] = y+point.getY();
		return points;
	}
	
	@Override
	public void setControlPoint(IDisplayTransformation transformation,
			int pointIndex, float vx, float vy) {
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		
		float tx = vx-(float)point.getX();
		float ty = vy-(float)point.getY();
		// pointIndex is ignored, and dragging the handle moves the whole text.
		setPosition(tx, ty);
	}
	
	@Override
	public double hitTest(IDisplayTransformation transformation, float vx, float vy) {
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		// Converts the query from screen coordinates to item-local ones before comparing with the
		// envelope.
		float tx = vx - (float)point.getX();
		float ty = vy - (float)point.getY();
		
		boolean inRegion = false;
		// The comparisons are strict, so a point exactly on the envelope's edge does not count as
		// a hit.
		if (envelope.getXMin()<tx&&tx<envelope.getXMax()&&
				envelope.getYMin()<ty&&ty<envelope.getYMax()) {
			inRegion = true;
		}
		
		// Returns 0 for a hit and 10000 otherwise, with no graded distance.
		double dis = 10000;
		if (inRegion) {
			dis = 0;
		}
		
		return dis;
	}
	
	public void setText(String text) {
		this.text = text;
		
		paint.setTextSize(size);
		envelope.putCoords(x, y-paint.measureText("国"), x+paint.measureText(text), y);
	}
	public int getColor() {
		return color;
	}
	/**
	 * Color does not change the measured box, so the envelope is left alone.
	 */
	public void setColor(int color) {
		this.color = color;
	}
	public float getSize() {
		return size;
	}
	public void setSize(float size) {
		this.size = size;
		
		paint.setTextSize(size);
		envelope.putCoords(x, y-paint.measureText("国"), x+paint.measureText(text), y);
	}
}

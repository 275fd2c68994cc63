/*
 * Represents a straight line item. The start point is held in the inherited x, y and the end point
 * in endX, endY, both as offsets from the parent's anchor, and the item carries its own color,
 * stroke width, cap, join and optional dash. The constructor, move, setPosition, setPosition2 and
 * setControlPoint each end in envelope.putCoords, so the bounds follow the segment. fromBinary
 * instead reads the bounds straight from the buffer. Screen conversions use the inherited point
 * scratch object, whose value is only meaningful right after each fromMapPoint or screen
 * conversion call.
 */
package cn.braverex.cosmetic;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.SVGLine;

import java.io.ByteArrayOutputStream;

public class CosmeticItemLine extends CosmeticItem{
	private float endX, endY;
	private float strokeWidth;
	private Paint.Cap strokeCap;
	private Paint.Join strokeJoin;
	private int color;
	/**
	 * dash and dashEffect are kept in step: the effect is rebuilt whenever a non-null dash is set,
	 * always with phase 1.
	 */
	private float[] dash;
	private DashPathEffect dashEffect;
	/**
	 * Four reused slots holding the screen x, y of the start and then of the end, filled by
	 * getControlPoint.
	 */
	private double[] controlPoints;
	
	/**
	 * Leaves coordinates, stroke settings and the envelope at their defaults; fromBinary is what
	 * fills this instance.
	 */
	public CosmeticItemLine() {
		super(0f, 0f);
		controlPoints = new double[4];
		type = CosmeticItemType.Line;
	}
	
	public CosmeticItemLine(float x, float y, float x2, float y2, int color, float strokeWidth, Paint.Cap strokeCap, Paint.Join strokeJoin, float[] dash) {
		super(x, y);
		controlPoints = new double[4];
		endX = x2;
		endY = y2;
		type = CosmeticItemType.Line;
		
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.strokeCap = strokeCap;
		this.strokeJoin = strokeJoin;
		this.dash = dash;
		// Android's DashPathEffect takes alternating on/off lengths plus a phase, here 1.
		if(dash != null)
			dashEffect = new DashPathEffect(dash, 1f);
		
		envelope.putCoords(x, y, x2, y2);
	}
	
	/**
	 * Goes through the main constructor, so the envelope is set from the SVG endpoints there.
	 */
	public CosmeticItemLine(SVGLine line) {
		this(line.x1, line.y1, line.x2, line.y2, line.color, line.strokeWidth, line.strokeCap, line.strokeJoin, line.dash);
	}
	
	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}
	
	public void setStrokeCap(Paint.Cap cap) {
		strokeCap = cap;
	}
	
	public void setStrokeJoin(Paint.Join join) {
		strokeJoin = join;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	public Paint.Cap getStrokeCap() {
		return strokeCap;
	}
	
	public Paint.Join getStrokeJoin() {
		return strokeJoin;
	}
	
	public float[] getDash() {
		return dash;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getColor() {
		return color;
	}
	
	/**
	 * A null dash clears the effect; otherwise a new effect is built so draw picks up the new
	 * pattern.
	 */
	public void setDash(float[] dash) {
		this.dash = dash;
		if(dash != null)
			dashEffect = new DashPathEffect(dash, 1f);
		else
			dashEffect = null;
	}
	
	/**
	 * Reads the layout toBinary writes: four bound floats, four endpoint floats, a color int, a
	 * width float, one cap byte, one join byte, a dash count byte, then that many floats. The
	 * return value is the number of bytes consumed: 16+16+4+4+3 = 43 fixed bytes plus 4 per dash
	 * value, so a two-value dash gives 51.
	 */
	public int fromBinary(byte[] buf, int offset) {
		int cursor = offset, len;
		
		// The bounds are taken as stored and are not recomputed from the endpoints.
		envelope.setXMin(Converter.bytesToFloatLittleEndian(buf, cursor));
		cursor += 4;
		envelope.setYMin(Converter.bytesToFloatLittleEndian(buf, cursor));
		cursor += 4;
		envelope.setXMax(Converter.bytesToFloatLittleEndian(buf, cursor));
		cursor += 4;
		envelope.setYMax(Converter.bytesToFloatLittleEndian(buf, cursor));
		cursor += 4;
		
		x = Converter.bytesToFloatLittleEndian(buf, cursor);
		cursor += 4;
		y = Converter.bytesToFloatLittleEndian(buf, cursor);
		cursor += 4;
		endX = Converter.bytesToFloatLittleEndian(buf, cursor);
		cursor += 4;
		endY = Converter.bytesToFloatLittleEndian(buf, cursor);
		cursor += 4;
		
		color = Converter.bytesToIntLittleEndian(buf, cursor);
		cursor += 4;
		strokeWidth = Converter.bytesToFloatLittleEndian(buf, cursor);
		cursor += 4;
		// unknown cap/join codes leave the current value unchanged
		switch(buf[cursor++]) {
		case 0:
			strokeCap = Paint.Cap.BUTT;
			break;
		case 1:
			strokeCap = Paint.Cap.ROUND;
			break;
		case 2:
			strokeCap = Paint.Cap.SQUARE;
			break;
		}
		switch(buf[cursor++]) {
		case 0:
			strokeJoin = Paint.Join.BEVEL;
			break;
		case 1:
			strokeJoin = Paint.Join.MITER;
			break;
		case 2:
			strokeJoin = Paint.Join.ROUND;
			break;
		}
		// A zero count leaves dash and dashEffect as they were.
		len = buf[cursor++];
		if(len > 0) {
			dash = new float[len];
			for(int i = 0; i < len; i++) {
				dash[i] = Converter.bytesToFloatLittleEndian(buf, cursor);
				cursor += 4;
			}
			dashEffect = new DashPathEffect(dash, 1f);
		}
		return 43 + (len << 2);
	}
	
	/**
	 * Writes the fields in exactly the order fromBinary reads them, so any change must be made on
	 * both sides. Returns null if a write throws.
	 */
	public byte[] toBinary() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		try {
			bos.write(Converter.floatToBytes((float)envelope.getXMin()));
			bos.write(Converter.floatToBytes((float)envelope.getYMin()));
			bos.write(Converter.floatToBytes((float)envelope.getXMax()));
			bos.write(Converter.floatToBytes((float)envelope.getYMax()));
			
			bos.write(Converter.floatToBytes(x));
			bos.write(Converter.floatToBytes(y));
			bos.write(Converter.floatToBytes(endX));
			bos.write(Converter.floatToBytes(endY));
			
			bos.write(Converter.intToBytes(color));
			bos.write(Converter.floatToBytes(strokeWidth));
			// Codes mirror fromBinary: cap BUTT or null 0, ROUND 1, SQUARE 2; join BEVEL or null
			// 0, MITER 1, ROUND 2.
			int cap = 0;
			if(strokeCap == Paint.Cap.ROUND)
				cap = 1;
			else if(strokeCap == Paint.Cap.SQUARE)
				cap = 2;
			int join = 0;
			if(strokeJoin == Paint.Join.MITER)
				join = 1;
			else if(strokeJoin == Paint.Join.ROUND)
				join = 2;
			// ByteArrayOutputStream.write(int) keeps only the low byte, so cap, join and the dash
			// count take one byte each.
			bos.write(cap);
			bos.write(join);
			if(dash != null) {
				bos.write(dash.length);
				for(int i = 0; i < dash.length; i++) {
					bos.write(Converter.floatToBytes(dash[i]));
				}
			} else {
				bos.write(0);
			}
		
			return bos.toByteArray();
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Shifts both endpoints by the same delta, then passes them through setPosition and
	 * setPosition2 so the envelope is rebuilt.
	 */
	public void move(float x, float y) {
		this.x += x;
		this.y += y;
		this.endX += x;
		this.endY += y;
		
		setPosition(this.x, this.y);
		setPosition2(endX, endY);
	}

	/**
	 * iPoint 0 moves the start and any other value moves the end. The screen point becomes an
	 * offset from the anchor's screen position, which fromMapPoint stores in point.
	 */
	public void setControlPoint(IDisplayTransformation transformation, int iPoint, float x, float y) {
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		if(!parent.isTransformed()) {
			if(iPoint == 0)
				setPosition((float)(x - point.getX()), (float)(y - point.getY()));
			else
				setPosition2((float)(x - point.getX()), (float)(y - point.getY()));
		} else {
			// The anchor is saved first because fromScreenPoint overwrites point. The new offset
			// is the converted point minus that saved anchor.
			double x2 = point.getX(), y2 = point.getY();
			parent.fromScreenPoint(x, y, point);
			if(iPoint == 0)
				setPosition((float)(point.getX() - x2), (float)(point.getY() - y2));
			else
				setPosition2((float)(point.getX() - x2), (float)(point.getY() - y2));
		}
	}
	
	/**
	 * Turns the screen query into an offset from the anchor, the same frame as x, y, endX, endY.
	 * It then returns Arithmetic.GetNearest for that point against the two-vertex line.
	 */
	public double hitTest(IDisplayTransformation transformation, float x, float y) {
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		point.setX(x - point.getX());
		point.setY(y - point.getY());
		
		double[] pts = new double[4];
		pts[0] = this.x;
		pts[1] = this.y;
		pts[2] = endX;
		pts[3] = endY;
		LineString line = new LineString(pts);
		return Arithmetic.GetNearest(point, line);
	}

	public void draw(IDisplay display) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(strokeCap);
		paint.setStrokeJoin(strokeJoin);
		if(dashEffect != null)
			paint.setPathEffect(dashEffect);
		else
			paint.setPathEffect(null);
		paint.setColor(color);
		display.getCanvas().drawLine(x, y, endX, endY, paint);
		// Path effect, cap and join are reset so later drawing through this paint does not inherit
		// this line's dash, cap or join.
		paint.setPathEffect(null);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeJoin(Paint.Join.BEVEL);
	}

	/**
	 * Fills the reused controlPoints array, so callers see it change on the next call. In the
	 * untransformed case, an anchor at screen (100, 50) and a start offset of (10, 20) give (110,
	 * 70).
	 */
	@Override
	public double[] getControlPoint(IDisplayTransformation transformation) {
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		if(!parent.isTransformed()) {
			controlPoints[0] = x + point.getX();
			controlPoints[1] = y + point.getY();
			controlPoints[2] = endX + point.getX();
			controlPoints[3] = endY + point.getY();
		} else {
			// The anchor is saved first because toScreenPoint writes its result into point.
			double x2 = point.getX();
			double y2 = point.getY();
			
			parent.toScreenPoint(x + x2, y + y2, point);
			controlPoints[0] = point.getX();
			controlPoints[1] = point.getY();
			
			parent.toScreenPoint(endX + x2, endY + y2, point);
			controlPoints[2] = point.getX();
			controlPoints[3] = point.getY();
		}
		return controlPoints;
	}
	
	/**
	 * Sets the end offset and rebuilds the envelope from the current start and the new end.
	 */
	public void setPosition2(float x, float y) {
		endX = x;
		endY = y;
		envelope.putCoords(this.x, this.y, endX, endY);
	}
	
	/**
	 * Calls the base setter first, then rebuilds the envelope from the new start and the existing
	 * end.
	 */
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		envelope.putCoords(x, y, endX, endY);
	}
}

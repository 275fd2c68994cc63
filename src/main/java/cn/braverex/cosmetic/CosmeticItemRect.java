/*
 * Draws a rectangle item, optionally with rounded corners, either filled or outlined with a chosen
 * width, cap, join and dash pattern. Its envelope is the box from (x, y) to (x+width, y+height),
 * and every method that changes position or size rebuilds it. toBinary and fromBinary use the same
 * fixed byte layout, so changes to one must be mirrored in the other. getControlPoint,
 * setControlPoint and hitTest all work in screen coordinates taken relative to the parent's anchor
 * point, and they share the controlPoints buffer.
 */
package cn.braverex.cosmetic;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.RectF;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.SVGRect;

import java.io.ByteArrayOutputStream;

public class CosmeticItemRect extends CosmeticItem {
	/**
	 * Reused buffer of the four corners as x,y pairs, filled by getControlPoint and read by
	 * hitTest; callers get this same array back, so its contents change on the next call.
	 */
	private double[] controlPoints = new double[8];
	private float width;
	private float height;
	
	private float rx;
	private float ry;
	/**
	 * Compared with Paint.Style.FILL.ordinal() in draw; any other value draws an outline.
	 */
	private int paintType;  // Paint.Style.FILL,Paint.Style.STROKE
	private int color;
	// 设置线条的样式
	private float strokeWidth;
	private Cap strokeCap;
	private Join strokeJoin;
	private float[] dash; // 虚线
	/**
	 * Rebuilt whenever dash is set to a non-null array; DashPathEffect expects the dash array to
	 * hold at least two entries.
	 */
	private DashPathEffect dashEffect;
	
	public CosmeticItemRect(){
		super(0, 0);
		type = CosmeticItemType.Rect;
	}
	
	public CosmeticItemRect(float x, float y, float width, float height,
			float rx, float ry, int paintType, int color,
			float strokeWidth, Cap strokeCap, Join strokeJoin,
			float[] dash) {
		super(x, y);
		type = CosmeticItemType.Rect;
		
		this.width = width;
		this.height = height;
		this.rx = rx;
		this.ry = ry;
		 
		this.paintType = paintType;
		this.color = color;
		// 设置线条的样式
		this.strokeWidth = strokeWidth;
		this.strokeCap = strokeCap;
		this.strokeJoin = strokeJoin;
		this.dash = dash;
		
		// The phase of 1 starts the dash pattern one unit into its first interval.
		if (dash != null) {
			dashEffect = new DashPathEffect(dash, 1);
		}
		
		// Envelope in local coordinates, from the top-left corner to the bottom-right one.
		envelope.putCoords(x, y, x + width, y + height);
	}
	
	public CosmeticItemRect(SVGRect rect) {
		super(rect.x, rect.y);
		type = CosmeticItemType.Rect;
		
		width = rect.width;
		height = rect.height;
		rx = rect.rx;
		ry = rect.ry;
		paintType = rect.paintType;
		color = rect.color;
		strokeWidth = rect.strokeWidth;
		strokeCap = rect.strokeCap;
		strokeJoin = rect.strokeJoin;
		dash = rect.dash;
		
		if (dash != null) {
			dashEffect = new DashPathEffect(dash, 1);
		}
		
		envelope.putCoords(x, y, x + width, y + height);
	}
	
	@Override
	public void draw(IDisplay display) {
		// paint is inherited and reused, so each branch sets every property it relies on before
		// drawing.
		if (paintType == Paint.Style.FILL.ordinal()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			if (rx == 0 && ry == 0) {
				display.getCanvas().drawRect(x, y, x+width, y+height, paint);
			} else {
				// When only one radius is non-zero it is used for both; for example rx=6, ry=0
				// draws 6 by 6 corners rather than square ones.
				display.getCanvas().drawRoundRect(new RectF(x, y, x+width, y+height), 
						rx != 0 ? rx:ry, ry != 0 ? ry:rx, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeCap(strokeCap);
			paint.setStrokeJoin(strokeJoin);
			// Clearing the effect when there is no dash stops a dash left on paint from appearing
			// here.
			if (dashEffect != null) {
				paint.setPathEffect(dashEffect);
			} else {
				paint.setPathEffect(null);
			}
			paint.setColor(color);
			if (rx == 0 && ry == 0) {
				display.getCanvas().drawRect(x, y, x+width, y+height, paint);
			} else {
				display.getCanvas().drawRoundRect(new RectF(x, y, x+width, y+height), 
						rx != 0 ? rx:ry, ry != 0 ? ry:rx, paint);
			}
			// Resetting afterwards keeps later draws with the same paint from inheriting this
			// item's dash, cap or join; the fill branch never changes them.
			paint.setPathEffect(null);
			// 恢复线条样式
			paint.setStrokeCap(Cap.BUTT);
			paint.setStrokeJoin(Join.BEVEL);
		}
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
			// width, height
			bao.write(Converter.floatToBytes(width));
			bao.write(Converter.floatToBytes(height));
			
			// paintType
			bao.write(paintType);
			// color
			bao.write(Converter.intToBytes(color));
			// strokeWidth, strokeCap, strokeJoin, dash
			bao.write(Converter.floatToBytes(strokeWidth));
			// Cap codes are ROUND 1 and SQUARE 2; BUTT and any other value, null included, become
			// 0.
			int cap = 0;
			if (strokeCap == Paint.Cap.ROUND) {
				cap = 1;
			} else if (strokeCap == Paint.Cap.SQUARE){
				cap = 2;
			}
			// Join codes are MITER 1 and ROUND 2; BEVEL and any other value become 0.
			int join = 0;
			if (strokeJoin == Paint.Join.MITER) {
				join = 1;
			} else if (strokeJoin == Paint.Join.ROUND) {
				join = 2;
			}
			bao.write(cap);
			bao.write(join);
			if (dash!=null) {
				bao.write(dash.length);
				for (int i = 0; i < dash.length; ++i) {
					bao.write(Converter.floatToBytes(dash[i]));
				}
			} else {
				bao.write(0);
			}
			
			data = bao.toByteArray();
		} catch (Exception ex) {
			// On any failure the trace is printed and null is returned rather than partial bytes.
			ex.printStackTrace();
		}
		
		return data;
	}

	@Override
	public int fromBinary(byte[] data, int startIndex) { 
		// Reads the toBinary layout starting at startIndex and returns the number of bytes
		// consumed, not the end index.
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
		// width, height
		width = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		height = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;

		// paintType // 1
		paintType = data[index]; index += 1;
		// color
		color = Converter.bytesToIntLittleEndian(data, index);
		index += 4;
		// strokeWidth, strokeCap, strokeJoin, dash
		strokeWidth = Converter.bytesToFloatLittleEndian(data, index);
		index += 4;
		// cap				// 2
		switch (data[index]) {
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
		index += 1;
		// join
		switch (data[index]) {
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
		index += 1;
		// dash
		int len = data[index]; index += 1;
		if (len>0) {
			dash = new float[len];
			for (int i = 0; i < len; ++i) {
				dash[i] = Converter.bytesToFloatLittleEndian(data, index);
				index += 4;
			}
			dashEffect = new DashPathEffect(dash, 1);
		}
		
		// 44 fixed bytes plus 4 per dash value; a two-entry dash consumes 52 bytes.
		return 44+len*4;
	}

	@Override
	public void move(float vx, float vy) {
		// The compound assignments update the fields first, so setPosition receives the moved
		// coordinates and rebuilds the envelope.
		setPosition(x+=vx, y+=vy);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		
		// 更新envelope
		envelope.putCoords(x, y, x+width, y+height);
	}
	
	@Override
	public double[] getControlPoint(IDisplayTransformation transformation) {
		// Converts the parent's anchor from map to screen coordinates into the inherited point;
		// the item's coordinates are offsets from it.
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		
		float tx = (float) (x + point.getX());
		float ty = (float) (y + point.getY());
		
		// Corners run top-left, top-right, bottom-right, bottom-left, and this order gives the
		// pointIndex values setControlPoint handles.
		controlPoints[0] = tx;
		controlPoints[1] = ty;
		controlPoints[2] = tx + width;
		controlPoints[3] = ty;
		controlPoints[4] = tx + width;
		controlPoints[5] = ty + height;
		controlPoints[6] = tx;
		controlPoints[7] = ty + height;
		
		return controlPoints;
	}
	
	@Override
	public void setControlPoint(IDisplayTransformation transformation,
			int pointIndex, float vx, float vy) {
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		
		// Subtracting the anchor turns the dragged screen position into an item-local coordinate.
		float tx = vx-(float)point.getX();
		float ty = vy-(float)point.getY();
		
		switch (pointIndex) {
		// Moving the top-left corner shrinks width and height by the distance moved so the right
		// and bottom edges stay put; with x=10, width=50 and a new x of 20, width becomes 40 and
		// the right edge stays at 60.
		case 0:
			double olx =x;
			double oly =y;
			x = tx;
			y = ty;
			width  = (float)(width -(x-olx));
			height = (float)(height-(y-oly));
			break;
		// Top-right corner: the bottom and left edges stay fixed.
		case 1:
			height = height + (y - ty);
			y = ty;
			width = tx - x;
			break;
		// Bottom-right corner: the top-left corner is unchanged.
		case 2:
			width = tx - x;
			height = ty - y;
			break;
		// Bottom-left corner: the right and top edges stay fixed. Any other index changes nothing
		// except the envelope refresh below.
		case 3:
			width = width + (x - tx);
			x = tx;
			height = ty - y;
			break;
		}
		
		envelope.putCoords(x, y, x+width, y+height);
	}
	
	@Override
	public double hitTest(IDisplayTransformation transformation, float vx, float vy) {
		// Called to refill controlPoints with the screen-space corners; point is then reused to
		// hold the query location.
		getControlPoint(transformation);
		
		point.setX(vx);
		point.setY(vy);
		
		// The first corner is repeated at the end to close the outline, giving five vertices and
		// four sides.
		double[] temp = new double[4*2+2];
		System.arraycopy(controlPoints, 0, temp, 0, 4*2);
		temp[8] = temp[0];
		temp[9] = temp[1];
		LineString line = new LineString(temp);
		
		double dis = Arithmetic.GetNearest(point, line);
		
		return dis;
	}
	
	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
		
		// Width and height feed the envelope, so both setters rebuild it, while the radius, color
		// and stroke setters below only affect drawing.
		envelope.putCoords(x, y, x+width, y+height);
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
		
		envelope.putCoords(x, y, x+width, y+height);
	}

	public float getRx () {
		return rx;
	}
	
	public void setRx(float rx) {
		this.rx = rx;
	}
	
	public float getRy() {
		return ry;
	}
	
	public void setRy(float ry) {
		this.ry = ry;
	}
	
	public int getPaintType() {
		return paintType;
	}
	
	public void setPaintType(int paintType) {
		this.paintType = paintType;
	}

	public int getColor () {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public float[] getDash() {
		return dash;
	}

	public void setDash(float[] dash) {
		this.dash = dash;
		
		// Null clears the effect, so draw falls back to a solid outline.
		if (dash != null) {
			dashEffect = new DashPathEffect(dash, 1);
		} else {
			dashEffect = null;
		}
	}

	public Cap getStrokeCap () {
		return strokeCap;
	}
	
	public void setStrokeCap(Cap cap) {
		this.strokeCap = cap;
	}

	public Join getStrokeJoin() {
		return this.strokeJoin;
	}
	
	public void setStrokeJoin(Join join) {
		this.strokeJoin = join;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}

/*
 * Circle cosmetic item, drawn as a filled disc or a stroked ring, with a centre handle and a
 * radius handle for editing. Its centre x,y are pixel offsets from the parent's anchor point, so
 * getControlPoint, setControlPoint and hitTest first convert that anchor to screen space through
 * the display transformation. Every change to centre or radius rebuilds the envelope. toBinary and
 * fromBinary share a fixed 40-byte header followed by four bytes per dash entry.
 */
package cn.braverex.cosmetic;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.SVGCircle;

import java.io.ByteArrayOutputStream;

public class CosmeticItemCircle extends CosmeticItem {
	/**
	 * Reused output of getControlPoint, in screen pixels: the centre at indices 0 and 1, the
	 * radius handle at 2 and 3. Callers keep a reference to this same array.
	 */
	private double[] controlPoint = new double[4];
	private float radius;
	/**
	 * 0 fills the circle; any other value strokes it.
	 */
	private int paintType;
	private int color;
	private float strokeWidth;
	private Paint.Cap strokeCap;
	private Paint.Join strokeJoin;
	private float[] dash;
	private DashPathEffect dashEffect;

	/**
	 * Offset of the radius handle from the centre, in pixels. (0,0) means it has not been placed yet.
	 */
	private float handleX, handleY;

	public CosmeticItemCircle() {
		super(0, 0);
		this.type = CosmeticItemType.Circle;
	}

	public CosmeticItemCircle(float x, float y, float r, int paintType, int color, float strokeWidth,
	                          Paint.Cap strokeCap, Paint.Join strokeJoin, float[] dash) {
		super(x, y);
		this.type = CosmeticItemType.Circle;
		this.radius = r;
		this.paintType = paintType;
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.strokeCap = strokeCap;
		this.strokeJoin = strokeJoin;
		this.dash = dash;
		if (dash != null) {
			// The phase of 1 shifts where the dash pattern starts along the outline.
			dashEffect = new DashPathEffect(dash, 1);
		}
		envelope.putCoords(x - r, y - r, x + r, y + r);
	}

	public CosmeticItemCircle(SVGCircle circle) {
		this(circle.x, circle.y, circle.r, circle.paintType, circle.color, circle.strokeWidth,
			circle.strokeCap, circle.strokeJoin, circle.dash);
	}

	@Override
	public void draw(IDisplay display) {
		if (paintType == 0) { // fill
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			display.getCanvas().drawCircle(x, y, radius, paint);
		} else { // stroke
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeCap(strokeCap);
			paint.setStrokeJoin(strokeJoin);
			if (dashEffect != null) {
				paint.setPathEffect(dashEffect);
			}
			paint.setColor(color);
			display.getCanvas().drawCircle(x, y, radius, paint);
			// The shared paint is reset to no dash, butt cap and bevel join, so the next item does
			// not inherit this circle's stroke.
			paint.setPathEffect(null);

			paint.setStrokeCap(Paint.Cap.BUTT);
			paint.setStrokeJoin(Paint.Join.BEVEL);
		}
	}

	@Override
	public int fromBinary(byte[] data, int start){
		// Reads the layout toBinary writes: four envelope floats, then x, y and radius, a
		// paintType byte, an int colour, the stroke width, cap and join bytes, a dash count byte,
		// then the dash floats.
		int idx = start;
		envelope.setXMin(Converter.bytesToFloatLittleEndian(data, idx));
		idx += 4;
		envelope.setYMin(Converter.bytesToFloatLittleEndian(data, idx));
		idx += 4;
		envelope.setXMax(Converter.bytesToFloatLittleEndian(data, idx));
		idx += 4;
		envelope.setYMax(Converter.bytesToFloatLittleEndian(data, idx));
		idx += 4;
		x = Converter.bytesToFloatLittleEndian(data, idx);
		idx += 4;
		y = Converter.bytesToFloatLittleEndian(data, idx);
		idx += 4;
		radius = Converter.bytesToFloatLittleEndian(data, idx);
		idx += 4;
		paintType = data[idx++];
		color = Converter.bytesToIntLittleEndian(data, idx);
		idx += 4;
		strokeWidth = Converter.bytesToFloatLittleEndian(data, idx);
		idx += 4;
		// Cap codes 0, 1 and 2 map to butt, round and square; any other code leaves strokeCap
		// unchanged. Joins below use 0 for bevel, 1 for miter and 2 for round.
		switch (data[idx++]) {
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
		switch (data[idx++]) {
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
		int count = data[idx++];
		if(count > 0) {
			dash = new float[count];
			for (int i = 0; i < count; i++) {
				// dash entries are written as floats by toBinary
				dash[i] = Converter.bytesToFloatLittleEndian(data, idx);
				idx += 4;
			}
			dashEffect = new DashPathEffect(dash, 1);
		}
		// Bytes consumed are 16 for the envelope, 12 for x, y and radius, then 1 + 4 + 4, plus 3
		// single bytes, for 40, and 4 more per dash entry; two entries give 48.
		return 40 + (count << 2);
	}

	public int getColor() {
		return color;
	}

	@Override
	public double[] getControlPoint(IDisplayTransformation displayTransformation) {
        displayTransformation.fromMapPoint(parent.getAnchorPoint(), point);
        // Adding the anchor's screen position turns the stored offsets into screen pixels.
        float cx = (float) (x + point.getX());
        float cy = (float) (y + point.getY());
        controlPoint[0] = cx;
        controlPoint[1] = cy;

        // Placed once, to the right of the centre at radius distance. Centre (200,150) with r=30
        // gives (230,150). After that the last dragged offset from the centre is kept.
        if(handleX == 0 && handleY == 0) {
	        handleX = radius;
	        handleY = 0;
        }
        controlPoint[2] = cx + handleX;
        controlPoint[3] = cy + handleY;
		return controlPoint;
	}

	public float[] getDash() {
		return dash;
	}

	public int getPaintType() {
		return paintType;
	}

	public float getRadius() {
		return radius;
	}

	public Paint.Cap getStrokeCap() {
		return strokeCap;
	}

	public Paint.Join getStrokeJoin() {
		return strokeJoin;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public double hitTest(IDisplayTransformation displayTransformation, float x, float y) {
        displayTransformation.fromMapPoint(parent.getAnchorPoint(), point);
        x -= (float) point.getX();
        y -= (float) point.getY();

        // Returns the distance from the outline, not from the centre: with r=30 and a point 20
        // pixels from the centre, the result is |30-20| = 10.
        double d = Arithmetic.Distance(this.x, this.y, x, y);
        return Math.abs(radius - d);
    }

	@Override
	public void move(float dx, float dy) {
		this.x += dx;
		this.y += dy;
		// setPosition is called with the already shifted values only so that the envelope gets
		// rebuilt.
		setPosition(x, y);
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void setControlPoint(IDisplayTransformation displayTransformation, int handleIndex, float x, float y) {
		displayTransformation.fromMapPoint(parent.getAnchorPoint(), point);
		x -= (float) point.getX();
		y -= (float) point.getY();
		if (handleIndex == 0) {
			// Handle 0 moves the centre to the released point; the radius handle keeps its offset,
			// so it travels with the centre.
			setPosition(x, y);
		} else if (handleIndex == 1) {
			setRadius((float) Arithmetic.Distance(this.x, this.y, x, y));
			// The handle is stored as an offset from the centre, so it follows pans and moves.
			handleX = x - this.x;
			handleY = y - this.y;
		}
	}

	public void setDash(float[] dash) {
		this.dash = dash;
		if (dash != null) {
			dashEffect = new DashPathEffect(dash, 1);
		} else {
			dashEffect = null;
		}
	}

	public void setPaintType(int paintType) {
		this.paintType = paintType;
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// The envelope is the square around the circle: centre (200,150) with r=30 gives
		// (170,120)-(230,180).
		envelope.putCoords(x - radius, y - radius, x + radius, y + radius);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		envelope.putCoords(x - radius, y - radius, x + radius, y + radius);
	}

	public void setStrokeCap(Paint.Cap strokeCap) {
		this.strokeCap = strokeCap;
	}

	public void setStrokeJoin(Paint.Join strokeJoin) {
		this.strokeJoin = strokeJoin;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	public byte[] toBinary() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			baos.write(Converter.floatToBytes((float)envelope.getXMin()));
			baos.write(Converter.floatToBytes((float)envelope.getYMin()));
			baos.write(Converter.floatToBytes((float)envelope.getXMax()));
			baos.write(Converter.floatToBytes((float)envelope.getYMax()));
			baos.write(Converter.floatToBytes(x));
			baos.write(Converter.floatToBytes(y));
			baos.write(Converter.floatToBytes(radius));
			// ByteArrayOutputStream.write(int) keeps only the low eight bits, so paintType, cap,
			// join and the dash count take one byte each.
			baos.write(paintType);
			baos.write(Converter.intToBytes(color));
			baos.write(Converter.floatToBytes(strokeWidth));

			// Any cap other than round or square, null included, is written as 0, which fromBinary
			// reads back as butt.
			int cap = 0;
			if (strokeCap == Paint.Cap.ROUND) {
				cap = 1;
			} else if (strokeCap == Paint.Cap.SQUARE) {
				cap = 2;
			}
			int join = 0;
			if (strokeJoin == Paint.Join.MITER) {
				join = 1;
			} else if (strokeJoin == Paint.Join.ROUND) {
				join = 2;
			}
			baos.write(cap);
			baos.write(join);

			if(dash!=null){
				baos.write(dash.length);
				for(int i=0; i<dash.length; i++){
					baos.write(Converter.floatToBytes(dash[i]));
				}
			} else {
				baos.write(0);
			}
			return baos.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}

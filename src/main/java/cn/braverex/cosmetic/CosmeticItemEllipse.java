/*
 * Ellipse cosmetic item, drawn filled or stroked inside an axis-aligned box of half-width radiusX
 * and half-height radiusY around x,y. The envelope and the RectF bounds used for drawing are both
 * rebuilt from the centre and radii by setPosition, setRx, setRy, move and fromBinary. It has no
 * editing handles: getControlPoint returns null, setControlPoint does nothing and hitTest always
 * gives 1000. toBinary and fromBinary use the circle's layout with a second radius, giving a
 * 44-byte header plus four bytes per dash entry.
 */
package cn.braverex.cosmetic;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.SVGEllipse;

import java.io.ByteArrayOutputStream;

public class CosmeticItemEllipse  extends CosmeticItem {
    private float radiusX, radiusY;
    /**
     * 0 fills the ellipse; any other value strokes it.
     */
    private int paintType;
    private int color;
    private float strokeWidth;
    private Paint.Cap strokeCap;
    private Paint.Join strokeJoin;
    private float[] dash;
    private DashPathEffect dashEffect;
    /**
     * Oval box passed to drawOval. Only the full constructor and fromBinary create it, so an item
     * built with the no-arg constructor needs fromBinary before it is drawn, moved or resized.
     */
    private RectF bounds;

    public CosmeticItemEllipse() {
        super(0, 0);
        this.type = CosmeticItemType.Ellipse;
    }

    public CosmeticItemEllipse(float x, float y, float rx, float ry, int paintType, int color, float strokeWidth,
                               Paint.Cap strokeCap, Paint.Join strokeJoin, float[] dash) {
        super(x, y);
        this.type = CosmeticItemType.Ellipse;
        this.radiusX = rx;
        this.radiusY = ry;
        this.paintType = paintType;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.strokeCap = strokeCap;
        this.strokeJoin = strokeJoin;
        this.dash = dash;
        if (dash != null) {
            dashEffect = new DashPathEffect(dash, 1);
        }
        // Centre (100,50) with rx=40 and ry=20 gives the box (60,30)-(140,70) for both the
        // envelope and bounds.
        envelope.putCoords(x - rx, y - ry, x + rx, y + ry);
        bounds = new RectF();
        bounds.set(x-rx, y-ry, x+rx, y+ry);
    }

    public CosmeticItemEllipse(SVGEllipse ellipse) {
        this(ellipse.x, ellipse.y, ellipse.rx, ellipse.ry, ellipse.paintType, ellipse.color, ellipse.strokeWidth,
                ellipse.strokeCap, ellipse.strokeJoin, ellipse.dash);
    }

    @Override
    public void draw(IDisplay display) {
        if (paintType == 0) { // fill
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            display.getCanvas().drawOval(bounds, paint);
        } else { // stroke
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(strokeCap);
            paint.setStrokeJoin(strokeJoin);
            // The dash effect is set or cleared explicitly, so a dash left on the shared paint
            // cannot carry into this outline.
            if (dashEffect != null) {
                paint.setPathEffect(dashEffect);
            } else {
                paint.setPathEffect(null);
            }
            paint.setColor(color);
            display.getCanvas().drawOval(bounds, paint);
            // Afterwards the shared paint goes back to no dash, butt cap and bevel join for the
            // next item.
            paint.setPathEffect(null);

            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStrokeJoin(Paint.Join.BEVEL);
        }
    }

    @Override
    public int fromBinary(byte[] data, int start){
        // Field order matches toBinary: envelope, centre, both radii, a paintType byte, an int
        // colour, the stroke width, cap byte, join byte, dash count byte and the dash floats.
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
        radiusX = Converter.bytesToFloatLittleEndian(data, idx);
        idx += 4;
        radiusY = Converter.bytesToFloatLittleEndian(data, idx);
        idx += 4;
        // bounds is rebuilt as soon as the centre and radii are read, replacing any earlier box.
        bounds = new RectF(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
        paintType = data[idx++];
        color = Converter.bytesToIntLittleEndian(data, idx);
        idx += 4;
        strokeWidth = Converter.bytesToFloatLittleEndian(data, idx);
        idx += 4;
        // Cap codes 0, 1 and 2 mean butt, round and square, and join codes mean bevel, miter and
        // round; an unknown code keeps the previous value.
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
        // A count of zero leaves dash and dashEffect as they were.
        int count = data[idx++];
        if(count>0) {
            dash = new float[count];
            for (int i = 0; i < count; i++) {
                // dash entries are written as floats by toBinary
                dash[i] = Converter.bytesToFloatLittleEndian(data, idx);
                idx += 4;
            }
            dashEffect = new DashPathEffect(dash, 1);
        }
        // Bytes consumed are 16 for the envelope, 16 for the centre and radii, then 1 + 4 + 4,
        // plus 3 single bytes, for 44, and 4 more per dash entry; three entries give 56.
        return 44 + (count << 2);
    }

    public int getColor() {
        return color;
    }

    @Override
    public double[] getControlPoint(IDisplayTransformation displayTransformation) {
        // Returning null means the edit tool draws and tests no handles for an ellipse.
        return null;
    }

    public float[] getDash() {
        return dash;
    }

    public int getPaintType() {
        return paintType;
    }

    public float getRx() {
        return radiusX;
    }
    public float getRy() {
        return radiusY;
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
        // A fixed score, whatever the point.
        return 1000;
    }

    @Override
    public void move(float dx, float dy) {
        this.x += dx;
        this.y += dy;
        // Calling super.setPosition skips this class's override, so the envelope and bounds are
        // rebuilt on the next two lines.
        super.setPosition(x, y);
        envelope.putCoords(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
        bounds.set(x-radiusX, y-radiusY, x+radiusX, y+radiusY);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setControlPoint(IDisplayTransformation displayTransformation, int handleIndex, float x, float y) {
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
        envelope.putCoords(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
        bounds.set(x-radiusX, y-radiusY, x+radiusX, y+radiusY);
    }

    public void setRx(float rx) {
        this.radiusX = rx;
        // Changing one radius keeps the centre fixed: rx going from 40 to 60 at centre (100,50)
        // widens the box to (40,30)-(160,70).
        envelope.putCoords(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
        bounds.set(x-radiusX, y-radiusY, x+radiusX, y+radiusY);
    }
    public void setRy(float ry) {
        this.radiusY = ry;
        envelope.putCoords(x - radiusX, y - radiusY, x + radiusX, y + radiusY);
        bounds.set(x-radiusX, y-radiusY, x+radiusX, y+radiusY);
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
            baos.write(Converter.floatToBytes(radiusX));
            baos.write(Converter.floatToBytes(radiusY));
            // Single-byte fields go through write(int), which keeps only the low eight bits.
            baos.write(paintType);
            baos.write(Converter.intToBytes(color));
            baos.write(Converter.floatToBytes(strokeWidth));

            // Caps and joins not matched below, null included, are written as code 0.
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
            }
            else{
                // A zero count byte marks a missing dash array.
                baos.write(0);
            }
            return baos.toByteArray();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

}

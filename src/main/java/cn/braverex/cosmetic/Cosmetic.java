package cn.braverex.cosmetic;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.util.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A group of items drawn around an anchor map point, rotated by angle and scaled by rateX/rateY
 * and by zoomScale.
 */
public class Cosmetic
{
	/**
	 * Shared by all instances, so it holds a meaningful value only right after the call that fills
	 * it.
	 */
	private static Point scratchPoint =  new Point();

	private int					id;
	private Envelope			envelope;
	private Point				anchorPoint;
	private Vector				items = new Vector();
	private boolean				visible = true;
	private float				rateX = 1;
	private float				rateY = 1;
	private float				angle = 0;
	private float				zoom = 1;
	private float				zoomScale = 1;
	//缩放框的基点
	private double[]			controlPoints = new double[18];
	//缩放框的边界点
	private double[]			controlBounds = new double[18];
	private double[]			mbrPoints = new double[10];
	private LineString			mbrLine = new LineString(mbrPoints);
	/**
	 * outX and outY are the results written by applyRotation and applyScale.
	 */
	private double				outX, outY, localDx, localDy;
	private double				controlWidth, controlHeight;
	private float				anchorScreenX, anchorScreenY;
	private float				baseRateX, baseRateY;
	private float				cosAngle = 1;
	private float				sinAngle = 0;
	private int					handleSize = 20;
	
	/**
	 * Rotates (x, y) about the anchor screen point. With angle 90 (cos 0, sin 1), anchor + (1, 0)
	 * maps to anchor + (0, 1).
	 */
	private final void applyRotation(double x, double y)
	{
        localDx = x - anchorScreenX;
        localDy = y - anchorScreenY;
		outX = localDx * cosAngle - localDy * sinAngle + anchorScreenX;
		outY = localDx * sinAngle + localDy * cosAngle + anchorScreenY;
	}

	/**
	 * Scales the offset from the anchor by rate times zoomScale. With rateX 2 and zoomScale 0.5,
	 * an offset of 10 stays 10.
	 */
	private final void applyScale(double x, double y)
	{
		outX = (x - anchorScreenX) * rateX * zoomScale + anchorScreenX;
		outY = (y - anchorScreenY) * rateY * zoomScale + anchorScreenY;
	}

	/**
	 * Constructor
	 * @param id int
	 * @param visible boolean
	 * @param zoom float
	 * @param anchor Point
	 */
	public Cosmetic(int id, boolean visible, float zoom, Point anchor)
	{
		this.id = id;
		this.visible = visible;
		this.zoom = zoom;
		this.anchorPoint = anchor;
		if(this.anchorPoint == null)
		{
			this.anchorPoint = new Point(0, 0);
		}
	}

	private native void getControlPoint0(double[] controlPoints,
			double[] controlBounds, float baseX, float baseY,
			float rateX, float rateY, float zoom,
			float sinMain, float cosMain,
			int handleSize, float deltaX, float deltaY);

	private native void getMBR0(double[] mbr, float baseX, float baseY,
			float rateX, float rateY, float zoom,
			float sinMain, float cosMain,
			float minX, float minY, float maxX, float maxY);

	private native double setControlPoint0(double[] controlPoints, double[] controlBounds, float baseX, float baseY,
			float rateX, float rateY, float zoom,
			float sinMain, float cosMain,
			float angle, int controlIndex, float dx, float dy);

	/**
	 * Add a new cosmetic item
	 * @param item CosmeticItem
	 */
	public void addCosmeticItem(CosmeticItem item)
	{
		if(item == null) return;
		item.setParent(this);
		// The first item's envelope seeds the cosmetic's envelope, and later items widen it by
		// union.
		if(envelope == null)
		{
			envelope = (Envelope) item.getEnvelope().Clone();
		}
		else
		{
			envelope.union(item.getEnvelope());
		}
		items.add(item);
	}
	
	/**
	 * Clone cosmetic.
	 * @return Cosmetic
	 */
	public Cosmetic clone()
	{
		// Copies by binary round trip. The id resets to 0, and zoom and visible are passed
		// separately because the binary form omits them. With no items toBinary gives null, and
		// the copy is empty with anchor (0,0).
		byte[] data = toBinary();
		Cosmetic cosmetic = new Cosmetic(0, visible, zoom, null);
		cosmetic.fromBinary(data);
		return cosmetic;
	}
	
	/**
	 * Draw cosmetic to IDisplay object.
	 * @param display IDisplay
	 */
	public void draw(IDisplay display)
	{
		if(!visible) return;
		int c = items.size();
		if(c == 0) return;

		display.getDisplayTransformation().fromMapPoint(anchorPoint, scratchPoint);
		display.getCanvas().save();
		// Recomputed on every draw as stored zoom divided by display zoom, with zoom 0 meaning no
		// scaling. For example, zoom 2 at display zoom 4 gives 0.5. Hit testing and control points
		// reuse the value from the last draw.
		zoomScale = 1.0f;
		if(zoom != 0 && display.getDisplayTransformation().getZoom() != zoom)
		{
			zoomScale = zoom / display.getDisplayTransformation().getZoom();
		}
		display.getCanvas().rotate(angle, (float)scratchPoint.getX(), (float)scratchPoint.getY());
		display.getCanvas().scale(zoomScale * rateX, zoomScale * rateY, (float)scratchPoint.getX(), (float)scratchPoint.getY());
		// After rotating and scaling about the anchor, the canvas is translated to the anchor, so
		// items draw in coordinates relative to it.
		display.getCanvas().translate((float)scratchPoint.getX(), (float)scratchPoint.getY());
		for(int i = 0; i < c; ++i)
		{
			CosmeticItem item = (CosmeticItem)items.get(i);
			item.draw(display);
		}
		display.getCanvas().restore();
	}
	
	/**
	 * Load cosmetic from byte array.
	 * @param data Array
	 */
	public void fromBinary(byte[] data)
	{
		if(data == null || data.length == 0) return;
		
		// Header is 40 bytes: four little-endian floats (envelope), two doubles (anchor), then
		// floats rateX, rateY and angle. Items are appended to the existing list, not replacing
		// it.
		envelope = new Envelope();
		
		int pos = 0;
		float xMin = Converter.bytesToFloatLittleEndian(data, pos);
		pos += 4;
        float yMin = Converter.bytesToFloatLittleEndian(data, pos);
		pos += 4;
        float xMax = Converter.bytesToFloatLittleEndian(data, pos);
		pos += 4;
        float yMax = Converter.bytesToFloatLittleEndian(data, pos);
        envelope.setXMin(xMin);
        envelope.setYMin(yMin);
        envelope.setXMax(xMax);
        envelope.setYMax(yMax);
		pos += 4;
		
        double anchorX = Converter.bytesToDoubleLittleEndian(data, pos);
		pos += 8;
        double anchorY = Converter.bytesToDoubleLittleEndian(data, pos);
		pos += 8;
		
		this.anchorPoint = new Point(anchorX, anchorY);
		rateX = Converter.bytesToFloatLittleEndian(data, pos);
		pos += 4;
		rateY = Converter.bytesToFloatLittleEndian(data, pos);
		pos += 4;
		// Only angle is set here; cosAngle and sinAngle keep their values until setAngle runs.
		angle = Converter.bytesToFloatLittleEndian(data, pos);
		pos += 4;
		
		int c = data.length;
		for(int i = pos; i < c;)
		{
			// Each item is a type byte followed by its own bytes, and its fromBinary returns the
			// length consumed. An unknown type advances past only the type byte.
			int type = data[i++];
			CosmeticItem item = null;
			// item type codes: 0 rect, 1 line, 2 circle, 3 ellipse, 4 path, 5 text, 6 svg
			switch(type)
			{
				case CosmeticItemType.Line:
				{
					CosmeticItemLine line = new CosmeticItemLine();
					i += line.fromBinary(data, i);
					line.setParent(this);
					item = line;
				}
				break;
				case CosmeticItemType.Circle:
				{
					CosmeticItemCircle circle = new CosmeticItemCircle();
					i += circle.fromBinary(data, i);
					circle.setParent(this);
					item = circle;
				}
				break;
				case CosmeticItemType.Ellipse:
				{
					CosmeticItemEllipse ellipse = new CosmeticItemEllipse();
					i += ellipse.fromBinary(data, i);
					ellipse.setParent(this);
					item = ellipse;
				}
				break;
				case CosmeticItemType.Rect:
				{
					CosmeticItemRect rect = new CosmeticItemRect();
					i += rect.fromBinary(data, i);
					rect.setParent(this);
					item = rect;
				}
				break;
				case CosmeticItemType.Path:
				{
					CosmeticItemPath path = new CosmeticItemPath();
					i += path.fromBinary(data, i);
					path.setParent(this);
					item = path;
				}
				break;
				case CosmeticItemType.Text:
				{
					CosmeticItemText text = new CosmeticItemText();
					i += text.fromBinary(data, i);
					text.setParent(this);
					item = text;
				}
				break;
				case CosmeticItemType.Svg:
				{
					CosmeticItemSvg svg = new CosmeticItemSvg();
					i += svg.fromBinary(data, i);
					svg.setParent(this);
					item = svg;
				}
				break;
			}
			if(item != null)
			{
				this.items.addElement(item);
			}
		}
	}
	
	/**
	 * Convert screen point to cosmetic point
	 * @param screenX double
	 * @param screenY double
	 * @param cosmeticPoint Point
	 */
	public void fromScreenPoint(double screenX, double screenY, Point cosmeticPoint)
	{
		// Inverse of toScreenPoint: it rotates by -angle by flipping sin, then scales by the
		// reciprocals. The fields are flipped temporarily and restored, so the order of these
		// lines matters.
		sinAngle = -sinAngle;
		applyRotation(screenX, screenY);
	    sinAngle = -sinAngle;
		cosmeticPoint.setX(outX);
		cosmeticPoint.setY(outY);

		float r1 = rateX;
		float r2 = rateY;
		float r3 = zoomScale;
		rateX = 1.0f / rateX;
		rateY = 1.0f / rateY;
		zoomScale = 1.0f / zoomScale;
		applyScale(cosmeticPoint.getX(), cosmeticPoint.getY());
		rateX = r1;
		rateY = r2;
		zoomScale = r3;
		cosmeticPoint.setX(outX);
		cosmeticPoint.setY(outY);
	}

	/**
	 * Get anchor point which is used to draw cosmetic in the anchor map point.
	 * @return Point
	 */
	public Point getAnchorPoint()
	{
		return anchorPoint;
	}
	
	/**
	 * Get the angle of cosmetic.
	 * @return float 
	 */
	public float getAngle()
	{
		return angle;
	}
	
	/**
	 * Get the control points used to change size, location and angle of cosmetic.
	 * @param displayTransformation IDisplayTransformation
	 * @return double[]
	 */
	public double[] getControlPoint(IDisplayTransformation displayTransformation)
	{
		// The largest absolute envelope coordinate on each axis, passed to the native
		// control-point code.
		float xMin = (float) Math.abs(envelope.getXMin());
		float xMax = (float) Math.abs(envelope.getXMax());
		float yMin = (float) Math.abs(envelope.getYMin());
		float yMax = (float) Math.abs(envelope.getYMax());
		float deltaX = xMax > xMin ? xMax : xMin;
		float deltaY = yMax > yMin ? yMax : yMin;
		
		displayTransformation.fromMapPoint(anchorPoint, scratchPoint);
		anchorScreenX = (float)scratchPoint.getX();
		anchorScreenY = (float)scratchPoint.getY();
		getControlPoint0(controlPoints, controlBounds, anchorScreenX, anchorScreenY,
				rateX, rateY, zoomScale, sinAngle, cosAngle, handleSize, deltaX, deltaY);
		// Snapshot taken at the start of a drag; setControlPoint divides by these, so
		// getControlPoint must run first.
		controlWidth = controlBounds[2] - controlBounds[0];
		controlHeight = controlBounds[5] - controlBounds[3];
		baseRateX = rateX;
		baseRateY = rateY;
		
		return controlPoints;
	}
	
	/**
	 * Get cosmetic item with special index.
	 * @param index int
	 * @return CosmeticItem
	 */
	public CosmeticItem getCosmeticItem(int index)
	{
		if(index >=0 && index < items.size())
    	{
    		return (CosmeticItem)items.get(index);
    	}
		else
		{
			return null;
		}
	}

    /**
     * Get the count of cosmetic items.
     * @return int
     */
    public int getCosmeticItemCount()
    {
    	return items.size();
    }

    public Envelope getEnvelope()
	{
		return envelope;
	}
	
	/**
	 * Get ID of cosmetic.
	 * @return int
	 */
	public int getID()
	{
		return id;
	}
	
	/**
	 * Get scale rate of x direction.
	 * @return float
	 */
	public float getRateX()
	{
		return rateX;
	}
	
	/**
	 * Get scale rate of y direction.
	 * @return float
	 */
	public float getRateY()
	{
		return rateY;
	}
	
	/**
	 * Get visible flag of cosmetic.
	 * @return boolean
	 */
	public boolean getVisible()
	{
		return visible;
	}

	/**
	 * Get zoom of cosmetic.
	 * @return float
	 */
	public float getZoom()
	{
		return zoom;
	}
	
	/**
	 * Judge whether cosmetic contains screen point (screenX, screenY).
	 * @param displayTransformation IDisplayTransformation
	 * @param screenX int
	 * @param screenY int
	 * @return boolean
	 */
	public boolean hitTest(IDisplayTransformation displayTransformation, int screenX, int screenY)
	{
		IEnvelope envelope = getEnvelope();
		
		displayTransformation.fromMapPoint(anchorPoint, scratchPoint);
		anchorScreenX = (float)scratchPoint.getX();
		anchorScreenY = (float)scratchPoint.getY();

		// Refreshes cosAngle and sinAngle from angle, which fromBinary sets without them.
		setAngle(angle);
		getMBR0(mbrPoints, anchorScreenX, anchorScreenY, rateX, rateY, zoomScale, sinAngle, cosAngle,
				(float)envelope.getXMin(), (float)envelope.getYMin(), (float)envelope.getXMax(), (float)envelope.getYMax());

		// mbrLine wraps mbrPoints, so the ring the native call just filled is what gets tested.
		return Arithmetic.EntireContains(mbrLine, screenX, screenY);
	}

	/**
	 * Judge whether cosmetic rotated or scaled.
	 * @return boolean
	 */
	public boolean isTransformed()
	{
		// Uses cosAngle, so any angle that is a multiple of 360 counts as not rotated.
		return cosAngle != 1.0f || rateX != 1.0f || rateY != 1.0f || zoomScale != 1.0f;
	}

	/**
	 * Move the cosmetic distanceX and distanceY in the screen respectively.
	 * @param distanceX float
	 * @param distanceY float
	 */
	public void move(float distanceX, float distanceY)
	{
		int c = items.size();
		if(c == 0) return;

		for(int i = 0; i < c; ++i)
		{
			CosmeticItem item = (CosmeticItem)items.get(i);
			item.move(distanceX, distanceY);
		}
		recalcEnvelope();
	}
	
	/**
	 * Recalculate envelope of cosmetic
	 */
	public void recalcEnvelope()
	{
		// With no items the envelope stays null.
		if(envelope != null)
		{
			envelope = null;
		}
		int c = items.size();
		if(c > 0)
		{
			envelope = (Envelope) ((CosmeticItem)items.get(0)).getEnvelope().Clone();
			for(int i = 1; i < c; ++i)
			{
				CosmeticItem item = (CosmeticItem)items.get(i);
				envelope.union(item.getEnvelope());
			}
		}
	}

	/**
	 * Remove CosmeticItem specified.
	 * @param item CosmeticItem
	 */
	public void removeCosmeticItem(CosmeticItem item)
	{
		items.remove(item);
		recalcEnvelope();
	}

	/**
	 * Select a cosmetic item according to screen point assigned.
	 * @param displayTransformation IDisplayTransformation
	 * @param screenX int
	 * @param screenY int
	 * @return CosmeticItem
	 */
	public CosmeticItem selectCosmeticItem(IDisplayTransformation displayTransformation, int screenX, int screenY)
	{
		int c = items.size();
		int cosmeticIndex = -1;
		double distance = Double.MAX_VALUE;
		for(int i = 0; i < c; ++i)
		{
			CosmeticItem item = (CosmeticItem)items.get(i);
			double dis = item.hitTest(displayTransformation, screenX, screenY);
			// Keeps the nearest item, the earliest on ties; anything farther than 10 counts as a
			// miss.
			if(distance > dis)
			{
				cosmeticIndex = i;
				distance = dis;
			}
		}
		if(distance > 10)
		{
			return null;
		}
		if(cosmeticIndex != -1)
		{
			return (CosmeticItem)items.get(cosmeticIndex);
		}
		return null;
	}

	/**
	 * Set anchor point of cosmetic.
	 * @param anchorPoint Point
	 */
	public void setAnchorPoint(Point anchorPoint)
	{
		this.anchorPoint = anchorPoint;
	}

	/**
	 * Set angle of cosmetic to @param angle
	 * @param angle float
	 */
	public void setAngle(float angle)
	{
		this.angle = angle;
		double r = this.angle * Math.PI / 180;
		cosAngle = (float) Math.cos(r);
		sinAngle = (float) Math.sin(r);
	}

	/**
	 * Modify the size, location and angle of cosmetic by dragged control point.
	 * @param displayTransformation IDisplayTransformation
	 * @param controlIndex int
	 * @param dx float
	 * @param dy float
	 * @return double[]
	 */
	public double[] setControlPoint(IDisplayTransformation displayTransformation, int controlIndex, float dx, float dy)
	{
		double deltaAngle = setControlPoint0(controlPoints, controlBounds, anchorScreenX, anchorScreenY,
				rateX, rateY, zoomScale, sinAngle, cosAngle, angle, controlIndex, dx, dy);
		// Indexes 0-3 resize, 4-7 rotate and 8 moves the anchor. Resize example: baseRateX 1 and a
		// bound width going from 100 to 150 gives rateX 1.5.
		if(0 <= controlIndex && controlIndex <= 3)
		{
			rateX = (float)(baseRateX * Math.abs(controlBounds[2] - controlBounds[0]) / controlWidth);
			rateY = (float)(baseRateY * Math.abs(controlBounds[5] - controlBounds[3]) / controlHeight);
		}
		else if(4 <= controlIndex && controlIndex <= 7)
		{
			setAngle((float)(getAngle() + deltaAngle));
		}
		else if(controlIndex == 8)
		{
			scratchPoint.setX(controlPoints[16]);
			scratchPoint.setY(controlPoints[17]);
			// Writes into the anchorPoint object itself, so any holder of that Point sees the
			// move.
			displayTransformation.toMapPoint(scratchPoint, anchorPoint);
			anchorScreenX = (float)controlPoints[16];
			anchorScreenY = (float)controlPoints[17];
		}
		return controlPoints;
	}

	/**
	 * Set id of cosmetic
	 * @param id int
	 */
	public void setID(int id)
	{
		this.id = id;
	}
	
	/**
	 * Set scale rate of x direction.
	 * @param rateX float
	 */
	public void setRateX(float rateX)
	{
		this.rateX = rateX;
	}
	
	/**
	 * Set scale rate of y direction.
	 * @param rateY float
	 */
	public void setRateY(float rateY)
	{
		this.rateY = rateY;
	}
	
	/**
	 * Set visible flag of cosmetic.
	 * @param visible boolean
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	/**
	 * Set zoom level of cosmetic.
	 * @param zoom float
	 */
	public void setZoom(float zoom)
	{
		this.zoom = zoom;
	}

	/**
	 * Convert cosmetic to byte array.
	 * @return byte[]
	 */
	public byte[] toBinary()
	{
		// Same layout as fromBinary; id, zoom and visible are not written. Returns null when there
		// are no items.
		int c = items.size();
		if(c > 0)
		{
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();

			try 
			{
				stream.write(Converter.floatToBytes((float)envelope.getXMin()));
				stream.write(Converter.floatToBytes((float)envelope.getYMin()));
				stream.write(Converter.floatToBytes((float)envelope.getXMax()));
				stream.write(Converter.floatToBytes((float)envelope.getYMax()));
				stream.write(Converter.doubleToBytes(anchorPoint.getX()));
				stream.write(Converter.doubleToBytes(anchorPoint.getY()));
				stream.write(Converter.floatToBytes(rateX));
				stream.write(Converter.floatToBytes(rateY));
				stream.write(Converter.floatToBytes(angle));
				for(int i = 0; i < c; ++i)
				{
					CosmeticItem item = (CosmeticItem)items.get(i);
					stream.write(item.getType());
					stream.write(item.toBinary());
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}

			return stream.toByteArray();
		}
		return null;
	}

	/**
	 * Convert cosmetic point to screen point.
	 * @param cosmeticX double
	 * @param cosmeticY double
	 * @param screenPoint Point
	 */
	public void toScreenPoint(double cosmeticX, double cosmeticY, Point screenPoint)
	{
		// Scales first, then rotates, both about the anchor screen position from the last
		// getControlPoint or hitTest.
		applyScale(cosmeticX, cosmeticY);
		screenPoint.setX(outX);
		screenPoint.setY(outY);
		applyRotation(screenPoint.getX(), screenPoint.getY());
		screenPoint.setX(outX);
		screenPoint.setY(outY);
	}
}

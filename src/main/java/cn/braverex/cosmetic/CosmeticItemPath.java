/*
 * Represents a free-form path item: a CosmeticPath of elements built from SVG path commands or
 * read from binary, drawn filled or stroked with its own color, stroke settings and optional dash.
 * Its bounds come from the path itself rather than from the inherited envelope field. Editing
 * works in two steps that share the controlPoints and pointIndices caches. getControlPoint, which
 * hitTest also runs, lists screen handles and records which element each belongs to.
 * setControlPoint then moves one of those elements by handle index and calls makePath again.
 */
package cn.braverex.cosmetic;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.SVGControlPoint;
import cn.braverex.gridgis.util.SVGPath;

import java.io.ByteArrayOutputStream;

public class CosmeticItemPath extends CosmeticItem {
	private CosmeticPath path;
	/**
	 * 0 fills the path; any other value strokes it.
	 */
	private int paintType;
	private int color;
	private float strokeWidth;
	private Paint.Cap strokeCap;
	private Paint.Join strokeJoin;
	private float[] dash;
	private DashPathEffect dashEffect;
	/**
	 * Screen positions of the handles, two doubles per handle, rebuilt by getControlPoint.
	 */
	private double[] controlPoints;
	/**
	 * For each handle, the index of the path element it belongs to.
	 */
	private int[] pointIndices;
	
	/**
	 * Leaves path null, so getEnvelope returns null and move or setPosition cannot run until
	 * fromBinary or importPath supplies a path.
	 */
	public CosmeticItemPath() {
		super(0f, 0f);
		type = CosmeticItemType.Path;
	}

	public CosmeticItemPath(float x, float y, CosmeticPath path, int paintType, int color, float strokeWidth, Paint.Cap strokeCap, Paint.Join strokeJoin, float[] dash) {
		super(x, y);
		type = CosmeticItemType.Path;
		this.path = path;
		this.paintType = paintType;
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.strokeCap = strokeCap;
		this.strokeJoin = strokeJoin;
		this.dash = dash;
		if(dash != null)
			dashEffect = new DashPathEffect(dash, 1f);
	}
	
	/**
	 * Starts with no path at the origin; importPath then builds the elements and sets x, y from
	 * the first point.
	 */
	public CosmeticItemPath(SVGPath p) {
		this(0f, 0f, null, p.paintType, p.color, p.strokeWidth, p.strokeCap, p.strokeJoin, p.dash);
		importPath(p);
		type = CosmeticItemType.Path;
	}
	
	public void setPaintType(int type) {
		paintType = type;
	}
	
	public int getPaintType() {
		return paintType;
	}
	
	public CosmeticPath getPath() {
		return path;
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
	
	public void setDash(float[] dash) {
		this.dash = dash;
		if(dash != null)
			dashEffect = new DashPathEffect(dash, 1f);
		else
			dashEffect = null;
	}
	
	/**
	 * Replaces the path with new elements, one per SVG control point. Upper and lower case letters
	 * map to the same class, and the letter is kept in the element, except for Z. Letters outside
	 * M, L, S, C, Z, H, V and A add nothing. An empty point list leaves x, y unchanged and the
	 * path empty.
	 */
	public void importPath(SVGPath path) {
		int size = path.points.size();
		SVGControlPoint pt;
		this.path = null;
		this.path = new CosmeticPath();
		for(int i = 0; i < size; i++) {
			pt = (SVGControlPoint)path.points.elementAt(i);
			if(i == 0) {
				x = pt.x;
				y = pt.y;
			}
			
			switch(pt.type) {
			case 'M':
			case 'm':
				this.path.addPoint(new CosmeticOffsetElement(pt.type, pt.x, pt.y));
				break;
			case 'L':
			case 'l':
				this.path.addPoint(new CosmeticPointElement(pt.type, pt.x, pt.y));
				break;
			case 'S':
			case 's':
				this.path.addPoint(new CosmeticRectElement(pt.type, pt.x2, pt.y2, pt.x, pt.y));
				break;
			case 'C':
			case 'c':
				this.path.addPoint(new CosmeticLineElement(pt.type, pt.x1, pt.y1, pt.x2, pt.y2, pt.x, pt.y));
				break;
			case 'Z':
			case 'z':
				this.path.addPoint(new CosmeticEndElement());
				break;
			// H and V both become CosmeticWidthElement, taking x for H and y for V.
			case 'H':
			case 'h':
				this.path.addPoint(new CosmeticWidthElement(pt.type, pt.x));
				break;
			case 'V':
			case 'v':
				this.path.addPoint(new CosmeticWidthElement(pt.type, pt.y));
				break;
			case 'A':
			case 'a':
				this.path.addPoint(new CosmeticSymbolElement(pt.x, pt.y, pt.x1, pt.y1, pt.x2, pt.i1, pt.i2));
				break;
			}
		}
	}
	
	/**
	 * Reads the bounds and x, y, then a path block of variable length, then a paint type byte,
	 * color, width, cap, join, dash count and dash floats. It returns cursor minus offset because
	 * the path block's length is whatever path.fromBinary reports.
	 */
	public int fromBinary(byte[] buf, int offset) {
		int cursor = offset, len;
		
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
		
		// The path receives the stored bounds before makePath runs.
		path = new CosmeticPath();
		cursor += path.fromBinary(buf, cursor);
		path.setEnvelope(envelope);
		path.makePath();
		
		paintType = buf[cursor++];
		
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
		// A zero count keeps any earlier dash and effect.
		len = buf[cursor++];
		if(len > 0) {
			dash = new float[len];
			for(int i = 0; i < len; i++) {
				dash[i] = Converter.bytesToFloatLittleEndian(buf, cursor);
				cursor += 4;
			}
			dashEffect = new DashPathEffect(dash, 1f);
		}
		return cursor - offset;
	}
	
	/**
	 * Mirrors fromBinary field for field. The path's envelope is first assigned to the inherited
	 * field, so the written bounds and the field both refer to the path's current bounds.
	 */
	public byte[] toBinary() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		try {
			envelope = path.getEnvelope();
			bos.write(Converter.floatToBytes((float)envelope.getXMin()));
			bos.write(Converter.floatToBytes((float)envelope.getYMin()));
			bos.write(Converter.floatToBytes((float)envelope.getXMax()));
			bos.write(Converter.floatToBytes((float)envelope.getYMax()));
			
			bos.write(Converter.floatToBytes(x));
			bos.write(Converter.floatToBytes(y));
			bos.write(path.toBinary());
			
			bos.write(paintType);
			
			bos.write(Converter.intToBytes(color));
			bos.write(Converter.floatToBytes(strokeWidth));
			// Cap and join codes match fromBinary, and a null value is written as 0.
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
	 * Only the elements are shifted; x and y stay as they were, unlike in setPosition.
	 */
	public void move(float x, float y) {
		path.move(x, y);
		path.makePath();
	}

	/**
	 * The cache must already be filled by getControlPoint, since the new screen coordinates are
	 * written straight into it. iPoint indexes the cache, and pointIndices maps it to the element
	 * index passed to movePoint, along with the new position relative to the anchor.
	 */
	@Override
	public void setControlPoint(IDisplayTransformation transformation,
			int iPoint, float x, float y) {
		controlPoints[iPoint << 1] = x;
		controlPoints[(iPoint << 1) + 1] = y;
		
		// Same anchor conversion as getControlPoint; dx and dy become the handle's new offset from
		// the anchor.
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		float dx, dy;
		if(!parent.isTransformed()) {
			dx = x - (float)point.getX();
			dy = y - (float)point.getY();
		} else {
			// The anchor is saved before fromScreenPoint overwrites point.
			double x2 = point.getX(), y2 = point.getY();
			parent.fromScreenPoint(x, y, point);
			dx = (float)(point.getX() - x2);
			dy = (float)(point.getY() - y2);
		}
		path.movePoint(pointIndices[iPoint], dx, dy);
		path.makePath();
	}
	
	/**
	 * Rebuilds the handle cache, which also refreshes pointIndices for a following
	 * setControlPoint. It then measures the raw screen point against the polyline through the
	 * handles in path order, so curves are judged by their handle positions only.
	 */
	public double hitTest(IDisplayTransformation transformation, float x, float y) {
		getControlPoint(transformation);
		
		LineString line = new LineString(controlPoints);
		point.setX(x);
		point.setY(y);
		return Arithmetic.GetNearest(point, line);
	}

	@Override
	public void draw(IDisplay display) {
		// A fill uses only the color; width, cap, join and dash apply only in the stroke branch.
		if(this.paintType == 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			display.getCanvas().drawPath(path.getPath(), paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeCap(strokeCap);
			paint.setStrokeJoin(strokeJoin);
			paint.setPathEffect(dashEffect);
			paint.setColor(color);
			display.getCanvas().drawPath(path.getPath(), paint);
			// Reset after stroking so later drawing through this paint starts with no dash, a BUTT
			// cap and a BEVEL join.
			paint.setPathEffect(null);
			paint.setStrokeCap(Paint.Cap.BUTT);
			paint.setStrokeJoin(Paint.Join.BEVEL);
		}
	}
	
	// control points are recomputed on each call and kept for setControlPoint
	@Override
	public double[] getControlPoint(IDisplayTransformation transformation) {
		// The screen positions are rebuilt from the current transformation on every call.
		// The first pass counts the elements that carry a handle: M, L, C, A and S. Z, H and V get
		// none, so M L C Z gives 3 handles and a 6-element array.
		int n = path.getPointCount(), count = 0;
		for(int i = 0; i < n; i++) {
			CosmeticElement e = path.getPoint(i);
			switch(e.typeCode) {
			case 'M':
			case 'm':
			case 'L':
			case 'l':
			case 'C':
			case 'c':
			case 'A':
			case 'a':
			case 'S':
			case 's':
				count++;
				break;
			}
		}
		
		// New arrays are made on each call, so arrays returned earlier are not updated.
		controlPoints = new double[count << 1];
		pointIndices = new int[count];
		transformation.fromMapPoint(parent.getAnchorPoint(), point);
		// The anchor is copied to x, y because toScreenPoint reuses point. In the untransformed
		// branch nothing overwrites point, so reading it again gives the same anchor.
		double x = point.getX(), y = point.getY();
		
		int i, j;
		for(i = 0, j = 0; i < n; i++) {
			CosmeticElement e = path.getPoint(i);
			switch(e.typeCode) {
			// Each branch reads its element's own fields for the handle: M and C use
			// offsetX/offsetY, L uses anchorX/anchorY, A uses startX/startY and S uses left/top. j
			// advances only inside these branches, keeping pointIndices[j] aligned with handle j.
			case 'M':
			case 'm':
				CosmeticOffsetElement e2 = (CosmeticOffsetElement)e;
				if(!parent.isTransformed()) {
					controlPoints[j << 1] = e2.offsetX + point.getX();
					controlPoints[(j << 1) + 1] = e2.offsetY + point.getY();
				} else {
					parent.toScreenPoint(e2.offsetX + x, e2.offsetY + y, point);
					controlPoints[j << 1] = point.getX();
					controlPoints[(j << 1) + 1] = point.getY();
				}
				pointIndices[j] = i;
				j++;
				break;
			case 'L':
			case 'l':
				CosmeticPointElement e3 = (CosmeticPointElement)e;
				if(!parent.isTransformed()) {
					controlPoints[j << 1] = e3.anchorX + point.getX();
					controlPoints[(j << 1) + 1] = e3.anchorY + point.getY();
				} else {
					parent.toScreenPoint(e3.anchorX + x, e3.anchorY + y, point);
					controlPoints[j << 1] = point.getX();
					controlPoints[(j << 1) + 1] = point.getY();
				}
				pointIndices[j] = i;
				j++;
				break;
			case 'C':
			case 'c':
				CosmeticLineElement e4 = (CosmeticLineElement)e;
				if(!parent.isTransformed()) {
					controlPoints[j << 1] = e4.offsetX + point.getX();
					controlPoints[(j << 1) + 1] = e4.offsetY + point.getY();
				} else {
					parent.toScreenPoint(e4.offsetX + x, e4.offsetY + y, point);
					controlPoints[j << 1] = point.getX();
					controlPoints[(j << 1) + 1] = point.getY();
				}
				pointIndices[j] = i;
				j++;
				break;
			case 'A':
			case 'a':
				CosmeticSymbolElement e6 = (CosmeticSymbolElement)e;
				if(!parent.isTransformed()) {
					controlPoints[j << 1] = e6.startX + point.getX();
					controlPoints[(j << 1) + 1] = e6.startY + point.getY();
				} else {
					parent.toScreenPoint(e6.startX + x, e6.startY + y, point);
					controlPoints[j << 1] = point.getX();
					controlPoints[(j << 1) + 1] = point.getY();
				}
				pointIndices[j] = i;
				j++;
				break;
			case 'S':
			case 's':
				CosmeticRectElement e5 = (CosmeticRectElement)e;
				if(!parent.isTransformed()) {
					controlPoints[j << 1] = e5.left + point.getX();
					controlPoints[(j << 1) + 1] = e5.top + point.getY();
				} else {
					parent.toScreenPoint(e5.left + x, e5.top + y, point);
					controlPoints[j << 1] = point.getX();
					controlPoints[(j << 1) + 1] = point.getY();
				}
				pointIndices[j] = i;
				j++;
				break;
			}
		}
		return controlPoints;
	}
	
	/**
	 * Bounds come from the path, not from the inherited envelope field; null while no path exists.
	 */
	@Override
	public Envelope getEnvelope() {
		if(path == null)
			return null;
		return path.getEnvelope();
	}
	
	@Override
	public void setPosition(float x, float y) {
		// The whole path moves by the change of position, so the shape is kept.
		path.move(x - this.x, y - this.y);
		super.setPosition(x, y);
		path.makePath();
	}
}

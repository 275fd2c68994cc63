/*
 * Keeps an ordered list of single-letter drawing commands (move, line, horizontal, vertical,
 * cubic, smooth cubic, symbol and close, where lowercase means relative) and derives a drawable
 * Android Path, a bounding envelope and a binary form from it. Commands enter either through
 * fromBinary or through a beginAddPoint call followed by repeated addPoint calls. addPoint
 * rewrites relative commands into absolute ones while it tracks a pen position and widens the
 * envelope. makePath then walks the same list to build the Path that getPath returns, and it is
 * not rerun by any editing method. hitTest, move and movePoint read or edit the stored coordinates
 * in place, and toBinary writes the list back in the layout fromBinary reads.
 */
package cn.braverex.cosmetic;

import android.graphics.Path;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.util.Converter;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class CosmeticPath {
	/**
	 * Every method casts each element to a concrete subclass chosen by its typeCode letter, so an
	 * element whose class does not match its letter fails with ClassCastException.
	 */
	private Vector points;
	
	/**
	 * Only makePath assigns this, so it stays null until makePath first runs and goes stale after
	 * any later edit to points.
	 */
	private Path path;
	
	/**
	 * Covers stored endpoints only, not curve control points; null until the first point is added
	 * or after clear, and addPoint and movePoint only ever widen it.
	 */
	private Envelope envelope;

	/**
	 * Pen position that addPoint uses to turn relative commands into absolute ones; beginAddPoint
	 * resets it to the origin.
	 */
	private float lastX = 0.0f, lastY = 0.0f;
	
	/**
	 * Set to true when addPoint meets a curve command and cleared again by beginAddPoint.
	 */
	private boolean hasCurve = false;
	
	/**
	 * Start of the current subpath, recorded by move commands so that a close command can return
	 * the pen there.
	 */
	private float subpathStartX = 0.0f, subpathStartY = 0.0f;

	public CosmeticPath() {
		points = new Vector();
	}
	
	/**
	 * Resets only the pen and subpath cursor, so relative commands in the next run of addPoint are
	 * measured from (0,0); points and envelope are kept, so clear is also needed to start an empty
	 * path.
	 */
	public void beginAddPoint() {
		lastX = 0.0f;
		lastY = 0.0f;
		hasCurve = false;
		
		subpathStartX = 0.0f;
		subpathStartY = 0.0f;
	}
	
	/**
	 * Mutates e in place when it is relative, turning its letter to uppercase and its coordinates
	 * to absolute, then moves the pen, widens the envelope and appends e; callers that keep e will
	 * see the rewritten values.
	 */
	public void addPoint(CosmeticElement e) {
		switch (e.typeCode) {
		case 'l':
		case 'L': {
			CosmeticPointElement ple = (CosmeticPointElement) e;
			// Example: with the pen at (10,5), an 'l' of (3,-2) becomes 'L' at (13,3) and the pen
			// moves there.
			if (e.typeCode == 'l') {
				lastX += ple.anchorX;
				lastY += ple.anchorY;
				ple.typeCode = 'L';
				ple.anchorX = lastX;
				ple.anchorY = lastY;
			} else {
				lastX = ple.anchorX;
				lastY = ple.anchorY;
			}
			// The first point creates a zero-size envelope at that point; later points stretch
			// each side only when they fall outside it.
			if (envelope == null) {
				envelope = new Envelope(ple.anchorX, ple.anchorX, ple.anchorY,
						ple.anchorY);
			} else {
				if (ple.anchorX < envelope.getXMin()) {
					envelope.setXMin(ple.anchorX);
				}
				if (ple.anchorX > envelope.getXMax()) {
					envelope.setXMax(ple.anchorX);
				}
				if (ple.anchorY < envelope.getYMin()) {
					envelope.setYMin(ple.anchorY);
				}
				if (ple.anchorY > envelope.getYMax()) {
					envelope.setYMax(ple.anchorY);
				}
			}
		}
		break;
		case 'm':
		case 'M': {
			CosmeticOffsetElement oe = (CosmeticOffsetElement) e;
			// A relative move also marks the start of a new subpath, so a later close returns here
			// rather than to the origin.
			if (e.typeCode == 'm') {
				lastX += oe.offsetX;
				lastY += oe.offsetY;
				subpathStartX = lastX;
				subpathStartY = lastY;
				oe.typeCode = 'M';
				oe.offsetX = lastX;
				oe.offsetY = lastY;
			} else {
				lastX = oe.offsetX;
				lastY = oe.offsetY;
				subpathStartX = oe.offsetX;
				subpathStartY = oe.offsetY;
			}
			if (envelope == null) {
				envelope = new Envelope(oe.offsetX, oe.offsetX, oe.offsetY,
						oe.offsetY);
			} else {
				if (oe.offsetX < envelope.getXMin()) {
					envelope.setXMin(oe.offsetX);
				}
				if (oe.offsetX > envelope.getXMax()) {
					envelope.setXMax(oe.offsetX);
				}
				if (oe.offsetY < envelope.getYMin()) {
					envelope.setYMin(oe.offsetY);
				}
				if (oe.offsetY > envelope.getYMax()) {
					envelope.setYMax(oe.offsetY);
				}
			}
		}
		break;
		case 's':
		case 'S': {
			hasCurve = true;
			CosmeticRectElement re = (CosmeticRectElement) e;
			// Both the stored control point and the endpoint are shifted by the pen, and the pen
			// then moves to (left, top), which makePath treats as the curve's endpoint.
			if (e.typeCode == 's') {
				re.right += lastX;
				re.left += lastX;
				re.bottom += lastY;
				re.top += lastY;
				e.typeCode = 'S';
			}
			lastX = re.left;
			lastY = re.top;
			
			// Only the endpoint enters the envelope; the control point held in right and bottom is
			// ignored.
			if (envelope == null) {
				envelope = new Envelope(re.left, re.left, re.top, re.top);
			} else {
				if (re.left < envelope.getXMin()) {
					envelope.setXMin(re.left);
				}
				if (re.left > envelope.getXMax()) {
					envelope.setXMax(re.left);
				}
				if (re.top < envelope.getYMin()) {
					envelope.setYMin(re.top);
				}
				if (re.top > envelope.getYMax()) {
					envelope.setYMax(re.top);
				}
			}
		}
		break;
		case 'c':
		case 'C': {
			hasCurve = true;
			CosmeticLineElement le = (CosmeticLineElement) e;
			// All three points shift by the pen: minX/minY and maxX/maxY are the two control
			// points as makePath reads them, offsetX/offsetY the endpoint.
			if (e.typeCode == 'c') {
				le.minX += lastX;
				le.maxX += lastX;
				le.offsetX += lastX;
				le.minY += lastY;
				le.maxY += lastY;
				le.offsetY += lastY;
				e.typeCode = 'C';
			}
			
			lastX = le.offsetX;
			lastY = le.offsetY;
			
			if (envelope == null) {
				envelope = new Envelope(le.offsetX, le.offsetX, le.offsetY, le.offsetY);
			} else {
				if (le.offsetX < envelope.getXMin()) {
					envelope.setXMin(le.offsetX);
				}
				if (le.offsetX > envelope.getXMax()) {
					envelope.setXMax(le.offsetX);
				}
				if (le.offsetY < envelope.getYMin()) {
					envelope.setYMin(le.offsetY);
				}
				if (le.offsetY > envelope.getYMax()) {
					envelope.setYMax(le.offsetY);
				}
			}
		}
		break;
		case 'h':
		case 'H': {
			CosmeticWidthElement we = (CosmeticWidthElement) e;
			// Horizontal and vertical commands are never stored; each is replaced by an absolute
			// 'L' at the new pen position. Example: pen at (4,7) and 'h' 5 gives 'L' at (9,7).
			if (e.typeCode == 'h') {
				lastX += we.size;
			} else {
				lastX = we.size;
			}

			// The recursive call widens the envelope and appends the new 'L', so the return below
			// keeps the original element out of the list.
			addPoint(new CosmeticPointElement('L', lastX, lastY));
			return;
		}
		case 'v':
		case 'V': {
			CosmeticWidthElement we = (CosmeticWidthElement) e;
			if (e.typeCode == 'v') {
				lastY += we.size;
			} else {
				lastY = we.size;
			}

			addPoint(new CosmeticPointElement('L', lastX, lastY));
			return;
		}
		case 'a':
		case 'A': {
			// A symbol is stored unchanged whatever its case, and only its start point moves the
			// pen and widens the envelope.
			CosmeticSymbolElement se = (CosmeticSymbolElement) e;
			lastX = se.startX;
			lastY = se.startY;
			if (envelope == null) {
				envelope = new Envelope(se.startX, se.startX, se.startY, se.startY);
			} else {
				if (se.startX < envelope.getXMin()) {
					envelope.setXMin(se.startX);
				}
				if (se.startX > envelope.getXMax()) {
					envelope.setXMax(se.startX);
				}
				if (se.startY < envelope.getYMin()) {
					envelope.setYMin(se.startY);
				}
				if (se.startY > envelope.getYMax()) {
					envelope.setYMax(se.startY);
				}
			}
		}
		break;
		case 'z':
		case 'Z': {
			// Returning the pen to the subpath start makes a following relative command measure
			// from there.
			lastX = this.subpathStartX;
			lastY = this.subpathStartY;			
		}
		break;
		}
		points.addElement(e);
	}

	public void clear() {
		points.clear();
		envelope = null;
	}

	/**
	 * Reads a little-endian int count, then for each element a one-byte type letter and its float
	 * or int fields, and returns the number of bytes consumed so a caller can continue reading
	 * after this path. The list is replaced only when count is positive, the envelope is left
	 * untouched, and lowercase elements stay relative.
	 */
	public int fromBinary(byte[] data, int offset) {
		int s = 0;

		int count = Converter.bytesToIntLittleEndian(data, offset + s);
		s += 4;

		if (count > 0) {
			points = new Vector(count);

			for (int i = 0; i < count; i++) {
				// A letter matching no case adds no element and consumes no payload bytes.
				char type = (char) data[offset + s];
				++s;

				switch (type) {
				case 'a':
				case 'A': {
					// A symbol takes 28 bytes: five floats then two ints, in the order toBinary
					// writes them.
					float startX = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					
					float startY = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					
					float endX = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					
					float endY = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					
					float radius = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					int colorIndex = Converter.bytesToIntLittleEndian(data, offset + s);
					s += 4;
					
					int styleIndex = Converter.bytesToIntLittleEndian(data, offset + s);
					s += 4;
					
					points.addElement(new CosmeticSymbolElement(startX, startY, endX, endY, radius, colorIndex, styleIndex));
				}
				break;
				case 's':
				case 'S': {
					// Four floats (16 bytes), read in the same order toBinary writes right,
					// bottom, left, top.
					float c2x = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float c2y = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float x = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float y = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					
					points.addElement(new CosmeticRectElement(type, c2x, c2y, x, y));
				}
				break;
				case 'c':
				case 'C': {
					// Six floats (24 bytes): first control point, second control point, endpoint.
					float c1x = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float c1y = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float c2x = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float c2y = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float x = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float y = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					
					points.addElement(new CosmeticLineElement(type, c1x, c1y, c2x, c2y, x, y));
				}
				break;
				case 'l':
				case 'L': {
					float anchorX = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;

					float anchorY = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					
					points.addElement(new CosmeticPointElement(type, anchorX, anchorY));
				}
				break;
				case 'h':
				case 'H': {
					float size = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					points.addElement(new CosmeticWidthElement(type, size));
				}
				break;
				case 'v':
				case 'V': {
					float size = Converter.bytesToFloatLittleEndian(data, offset + s);
					s += 4;
					points.addElement(new CosmeticWidthElement(type, size));
				}
				break;
				case 'm':
				case 'M': {
					float offsetX = Converter.bytesToFloatLittleEndian(data, offset
							+ s);
					s += 4;

					float offsetY = Converter.bytesToFloatLittleEndian(data, offset
							+ s);
					s += 4;
					points.addElement(new CosmeticOffsetElement(type, offsetX, offsetY));
				}
				break;
				case 'z':
				case 'Z': {
					// A close command carries no payload, only its type byte.
					points.addElement(new CosmeticEndElement());
				}
				break;
				}
			}
		}

		// Example: one 'L' element takes 4 bytes of count, 1 type byte and 8 bytes of coordinates,
		// so 13 is returned.
		return s;
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public Path getPath() {
		return path;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getPointCount() - 1.
	 */
	public CosmeticElement getPoint(int index) {
		return (CosmeticElement) points.elementAt(index);
	}

	public int getPointCount() {
		return points.size();
	}

	/**
	 * Compares each element's stored endpoint with (x,y) and returns the index of the first one
	 * closer than 10 units, or -1. Example: an anchor at (100,50) and a touch at (106,58) are
	 * exactly 10 apart, which is not less than 10, so that anchor is not hit.
	 */
	public int hitTest(float x, float y) {
		int result = -1;

		int count = points.size();
		
		// Stored coordinates are used as they are, with no pen tracking, so they are read as
		// absolute.
		float curentX = 0.0f, currentY = 0.0f;

		for (int i = 0; i < count; i++) {
			CosmeticElement e = (CosmeticElement) points.elementAt(i);

			switch (e.typeCode) {
			case 'l':
			case 'L': {
				CosmeticPointElement ple = (CosmeticPointElement) e;
				curentX = ple.anchorX;
				currentY = ple.anchorY;
			}
				break;
			case 'm':
			case 'M': {
				CosmeticOffsetElement oe = (CosmeticOffsetElement) e;
				curentX = oe.offsetX;
				currentY = oe.offsetY;
			}
				break;
			case 's':
			case 'S': {
				CosmeticRectElement re = (CosmeticRectElement) e;
				curentX = re.left;
				currentY = re.top;
			}
				break;
			case 'c':
			case 'C': {
				CosmeticLineElement le = (CosmeticLineElement) e;
				curentX = le.offsetX;
				currentY = le.offsetY;
			}
				break;
			case 'h':
			case 'H':
			case 'v':
			case 'V':
			case 'z':
			case 'Z':
				// these elements are not tested against the point
				continue;
			case 'a':
			case 'A': {
				CosmeticSymbolElement se = (CosmeticSymbolElement) e;
				curentX = se.startX;
				currentY = se.startY;
			}
			break;
			}

			float deltaX = curentX - x;
			float deltaY = currentY - y;

			double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

			if (dist < 10.0) {
				result = i;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Rebuilds the Path from scratch and handles both relative and absolute letters, since
	 * fromBinary leaves lowercase elements relative. totalLastX/Y is the current point; lastX/Y
	 * holds the previous second control point after a curve and otherwise equals the current
	 * point, which is what smooth curves reflect.
	 */
	public void makePath() {
		path = null;
		path = new Path();
		float lastX = 0.0f;
		float lastY = 0.0f;
		float startPointX = 0.0f;
		float startPointY = 0.0f;
		float totalLastX = 0.0f;
		float totalLastY = 0.0f;
		boolean hasCurve = false;

		int count = points.size();

		for (int i = 0; i < count; i++) {
			CosmeticElement e = (CosmeticElement) points.elementAt(i);
			// Cleared for every element so that any non-curve command syncs lastX/Y to the current
			// point at the end of the loop body.
			hasCurve = false;

			char type = e.typeCode;

			switch (type) {
			case 'a':
			case 'A': {
				// A symbol only moves the tracked point and adds nothing to the Path.
				CosmeticSymbolElement se = (CosmeticSymbolElement) e;
				totalLastX = se.startX;
				totalLastY = se.startY;
			}
				break;
			case 'l':
			case 'L': {
				CosmeticPointElement ple = (CosmeticPointElement) e;
				float anchorX = ple.anchorX;
				float anchorY = ple.anchorY;
				if (type == 'l') {
					path.rLineTo(anchorX, anchorY);
					totalLastX += anchorX;
					totalLastY += anchorY;
				} else {
					path.lineTo(anchorX, anchorY);
					totalLastX = anchorX;
					totalLastY = anchorY;
				}
			}
				break;
			case 'm':
			case 'M': {
				CosmeticOffsetElement oe = (CosmeticOffsetElement) e;
				float offsetX = oe.offsetX;
				float offsetY = oe.offsetY;
				if (type == 'm') {
					path.rMoveTo(offsetX, offsetY);
					totalLastX += offsetX;
					totalLastY += offsetY;
					startPointX = totalLastX;
					startPointY = totalLastY;
				} else {
					path.moveTo(offsetX, offsetY);
					totalLastX = offsetX;
					totalLastY = offsetY;
					startPointX = offsetX;
					startPointY = offsetY;
				}
			}
				break;
			case 's':
			case 'S': {
				hasCurve = true;
				
				CosmeticRectElement re = (CosmeticRectElement) e;
				float c2x = re.right;
				float c2y = re.bottom;
				float x = re.left;
				float y = re.top;
				if (type == 's') {
					c2x += totalLastX;
					x += totalLastX;
					c2y += totalLastY;
					y += totalLastY;
				}
				// first control point mirrors the previous second control point
				float c1x = totalLastX * 2.0f - lastX;
				float c1y = totalLastY * 2.0f - lastY;
				path.cubicTo(c1x, c1y, c2x, c2y, x, y);
				lastX = c2x;
				lastY = c2y;
				totalLastX = x;
				totalLastY = y;
			}
				break;
			case 'c':
			case 'C': {
				hasCurve = true;
				
				CosmeticLineElement le = (CosmeticLineElement) e;
				float c1x = le.minX;
				float c1y = le.minY;
				float c2x = le.maxX;
				float c2y = le.maxY;
				float x = le.offsetX;
				float y = le.offsetY;
				if (type == 'c') {
					c1x += totalLastX;
					c2x += totalLastX;
					x += totalLastX;
					c1y += totalLastY;
					c2y += totalLastY;
					y += totalLastY;
				}

				lastX = c2x;
				lastY = c2y;
				totalLastX = x;
				totalLastY = y;
				
				// The fields are updated before drawing, but cubicTo takes the local copies, so
				// this order does not change the curve.
				path.cubicTo(c1x, c1y, c2x, c2y, x, y);
			}
				break;
			case 'h':
			case 'H': {
				CosmeticWidthElement we = (CosmeticWidthElement) e;
				float size = we.size;
				if (type == 'h') {
					path.rLineTo(size, 0.0f);
					totalLastX += size;
				} else {
					// An absolute horizontal line keeps the current y; the vertical case below
					// mirrors this by keeping the current x.
					path.lineTo(size, totalLastY);
					totalLastX = size;
				}
			}
				break;
			case 'v':
			case 'V': {
				CosmeticWidthElement we = (CosmeticWidthElement) e;
				float size = we.size;
				if (type == 'v') {
					path.rLineTo(0.0f,size);
					totalLastY += size;
				} else {
					path.lineTo(totalLastX, size);
					totalLastY = size;
				}
			}
				break;
			case 'z':
			case 'Z': {
				// After closing, the explicit moveTo to the subpath start keeps the Path's current
				// point and the tracked point in step for the next relative command.
				path.close();
				
				path.moveTo(startPointX, startPointY);
				totalLastX = startPointX;
				totalLastY = startPointY;

			}
				break;
			}

			// Curve commands keep lastX/Y as their second control point so that an immediately
			// following smooth curve can reflect it.
			if (!hasCurve) {
				lastX = totalLastX;
				lastY = totalLastY;
			}
		}
	}
	
	/**
	 * Shifts the envelope and every stored coordinate by the same delta, including curve control
	 * points; horizontal, vertical and close elements have no case here and are left as they are.
	 * The Path is not rebuilt, so makePath must run again.
	 */
	public void move(float deltaX, float deltaY) {
		envelope.offset(deltaX, deltaY);

		int count = points.size();

		for (int i = 0; i < count; i++) {
			CosmeticElement e = (CosmeticElement) points.elementAt(i);

			switch (e.typeCode) {
			case 'a':
			case 'A': {
				CosmeticSymbolElement se = (CosmeticSymbolElement) e;
				se.startX += deltaX;
				se.startY += deltaY;
			}
				break;
			case 'l':
			case 'L': {
				CosmeticPointElement ple = (CosmeticPointElement) e;
				ple.anchorX += deltaX;
				ple.anchorY += deltaY;
			}
				break;
			case 'm':
			case 'M': {
				CosmeticOffsetElement oe = (CosmeticOffsetElement) e;
				oe.offsetX += deltaX;
				oe.offsetY += deltaY;
			}
				break;
			case 's':
			case 'S': {
				CosmeticRectElement re = (CosmeticRectElement) e;

				re.right += deltaX;
				re.bottom += deltaY;
				re.left += deltaX;
				re.top += deltaY;
			}
				break;
			case 'c':
			case 'C': {
				CosmeticLineElement le = (CosmeticLineElement) e;
				le.minX += deltaX;
				le.minY += deltaY;
				le.maxX += deltaX;
				le.maxY += deltaY;
				le.offsetX += deltaX;
				le.offsetY += deltaY;
			}
				break;
			}
		}
	}

	/**
	 * Sets only the endpoint of the element at pointIndex to (x,y), leaving curve control points
	 * where they were, and widens the envelope to include it. The envelope never shrinks: with x
	 * bounds 0 to 100, moving the point at x 100 to 50 leaves xMax at 100.
	 */
	public void movePoint(int pointIndex, float x, float y) {
		CosmeticElement e = (CosmeticElement) points.get(pointIndex);

		switch (e.typeCode) {
		case 'a':
		case 'A': {
			CosmeticSymbolElement se = (CosmeticSymbolElement) e;
			se.startX = x;
			se.startY = y;

			if (envelope == null) {
				envelope = new Envelope(se.startX, se.startX, se.startY,
						se.startY);
			} else {
				if (se.startX < envelope.getXMin()) {
					envelope.setXMin(se.startX);
				}
				if (se.startX > envelope.getXMax()) {
					envelope.setXMax(se.startX);
				}
				if (se.startY < envelope.getYMin()) {
					envelope.setYMin(se.startY);
				}
				if (se.startY > envelope.getYMax()) {
					envelope.setYMax(se.startY);
				}
			}
		}
			break;
		case 'l':
		case 'L': {
			CosmeticPointElement ple = (CosmeticPointElement) e;
			ple.anchorX = x;
			ple.anchorY = y;

			if (envelope == null) {
				envelope = new Envelope(ple.anchorX, ple.anchorX, ple.anchorY,
						ple.anchorY);
			} else {
				if (ple.anchorX < envelope.getXMin()) {
					envelope.setXMin(ple.anchorX);
				}
				if (ple.anchorX > envelope.getXMax()) {
					envelope.setXMax(ple.anchorX);
				}
				if (ple.anchorY < envelope.getYMin()) {
					envelope.setYMin(ple.anchorY);
				}
				if (ple.anchorY > envelope.getYMax()) {
					envelope.setYMax(ple.anchorY);
				}
			}
		}
			break;
		case 'm':
		case 'M': {
			CosmeticOffsetElement oe = (CosmeticOffsetElement) e;
			oe.offsetX = x;
			oe.offsetY = y;

			if (envelope == null) {
				envelope = new Envelope(oe.offsetX, oe.offsetX, oe.offsetY,
						oe.offsetY);
			} else {
				if (oe.offsetX < envelope.getXMin()) {
					envelope.setXMin(oe.offsetX);
				}
				if (oe.offsetX > envelope.getXMax()) {
					envelope.setXMax(oe.offsetX);
				}
				if (oe.offsetY < envelope.getYMin()) {
					envelope.setYMin(oe.offsetY);
				}
				if (oe.offsetY > envelope.getYMax()) {
					envelope.setYMax(oe.offsetY);
				}
			}
		}
			break;
		case 's':
		case 'S': {
			CosmeticRectElement re = (CosmeticRectElement) e;

			re.left = x;
			re.top = y;
			
			if (envelope == null) {
				envelope = new Envelope(re.left, re.left, re.top, re.top);
			} else {
				if (re.left < envelope.getXMin()) {
					envelope.setXMin(re.left);
				}
				if (re.left > envelope.getXMax()) {
					envelope.setXMax(re.left);
				}
				if (re.top < envelope.getYMin()) {
					envelope.setYMin(re.top);
				}
				if (re.top > envelope.getYMax()) {
					envelope.setYMax(re.top);
				}
			}			
		}
			break;
		case 'c':
		case 'C': {
			CosmeticLineElement le = (CosmeticLineElement) e;

			le.offsetX = x;
			le.offsetY = y;

			if (envelope == null) {
				envelope = new Envelope(le.offsetX, le.offsetX, le.offsetY,
						le.offsetY);
			} else {
				if (le.offsetX < envelope.getXMin()) {
					envelope.setXMin(le.offsetX);
				}
				if (le.offsetX > envelope.getXMax()) {
					envelope.setXMax(le.offsetX);
				}
				if (le.offsetY < envelope.getYMin()) {
					envelope.setYMin(le.offsetY);
				}
				if (le.offsetY > envelope.getYMax()) {
					envelope.setYMax(le.offsetY);
				}
			}
		}
			break;
		case 'h':
		case 'H': {
			CosmeticWidthElement we = (CosmeticWidthElement) e;

			// A horizontal element takes only the new x, and the vertical case below takes only y;
			// the other coordinate is discarded.
			we.size = x;			
			if (envelope == null) {
				// With no envelope yet, the y range is fixed at 0. Example: size 30 gives x from
				// 30 to 30 and y from 0 to 0.
				envelope = new Envelope(we.size, we.size,
						0.0,
						0.0);
			} else {
				if (we.size < envelope.getXMin()) {
					envelope.setXMin(we.size);
				}
				if (we.size > envelope.getXMax()) {
					envelope.setXMax(we.size);
				}
			}
		}
			break;
		case 'v':
		case 'V': {
			CosmeticWidthElement he = (CosmeticWidthElement) e;
			he.size = y;

			if (envelope == null) {
				envelope = new Envelope(0.0, 0.0,
						he.size,
						he.size);
			} else {
				if (he.size < envelope.getYMin()) {
					envelope.setYMin(he.size);
				}
				if (he.size > envelope.getYMax()) {
					envelope.setYMax(he.size);
				}
			}
		}
			break;
		case 'z':
		case 'Z':
			break;
		}
	}

	/**
	 * Replaces the envelope as given; a later addPoint or movePoint widens whatever is set here,
	 * and null makes the next one start a fresh envelope.
	 */
	public void setEnvelope(Envelope newEnvelope) {
		envelope = newEnvelope;
	}

	/**
	 * Writes an int count, then for each element its type byte and fields in the order fromBinary
	 * reads them; returns null if any write throws.
	 */
	public byte[] toBinary() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			int count = points.size();

			os.write(Converter.intToBytes(count));

			for (int i = 0; i < count; i++) {
				CosmeticElement e = (CosmeticElement) points.elementAt(i);

				// OutputStream.write(int) keeps only the low 8 bits, so each type letter takes
				// exactly one byte.
				os.write(e.typeCode);

				switch (e.typeCode) {
				case 'a':
				case 'A': {
					CosmeticSymbolElement se = (CosmeticSymbolElement) e;
					os.write(Converter.floatToBytes(se.startX));
					os.write(Converter.floatToBytes(se.startY));
					os.write(Converter.floatToBytes(se.endX));
					os.write(Converter.floatToBytes(se.endY));
					os.write(Converter.floatToBytes(se.radius));
					os.write(Converter.intToBytes(se.colorIndex));
					os.write(Converter.intToBytes(se.styleIndex));
				}
				break;
				case 's':
				case 'S': {
					CosmeticRectElement re = (CosmeticRectElement) e;
					os.write(Converter.floatToBytes(re.right));
					os.write(Converter.floatToBytes(re.bottom));
					os.write(Converter.floatToBytes(re.left));
					os.write(Converter.floatToBytes(re.top));
				}
				break;
				case 'c':
				case 'C': {
					CosmeticLineElement le = (CosmeticLineElement) e;
					os.write(Converter.floatToBytes(le.minX));
					os.write(Converter.floatToBytes(le.minY));
					os.write(Converter.floatToBytes(le.maxX));
					os.write(Converter.floatToBytes(le.maxY));
					os.write(Converter.floatToBytes(le.offsetX));
					os.write(Converter.floatToBytes(le.offsetY));
				}
				break;
				case 'l':
				case 'L': {
					CosmeticPointElement ple = (CosmeticPointElement) e;
					os.write(Converter.floatToBytes(ple.anchorX));
					os.write(Converter.floatToBytes(ple.anchorY));
				}
				break;
				case 'h':
				case 'H': {
					CosmeticWidthElement we = (CosmeticWidthElement) e;
					os.write(Converter.floatToBytes(we.size));
				}
				break;
				case 'v':
				case 'V': {
					CosmeticWidthElement we = (CosmeticWidthElement) e;
					os.write(Converter.floatToBytes(we.size));
				}
				break;
				case 'm':
				case 'M': {
					CosmeticOffsetElement oe = (CosmeticOffsetElement) e;
					os.write(Converter.floatToBytes(oe.offsetX));
					os.write(Converter.floatToBytes(oe.offsetY));
				}
				break;
				case 'z':
				case 'Z':
					break;
				}
			}

			return os.toByteArray();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

		// Reached only after an exception, so callers must allow for a null result.
		return null;
	}
}

/*
 * Draws an SVG document into the Picture given to it through SAX callbacks, and keeps each shape
 * as an SVGObject. startElement opens recording at the svg element and applies each element's
 * transform by saving the canvas. It records on a stack whether it did so, letting endElement
 * restore in step. Each shape is built into a Path, then filled and stroked with one shared Paint.
 * Path data is tokenised into both the commands as written and an absolute Path, with elliptical
 * arcs converted through their centre. The setters affect only elements parsed after they are
 * called.
 */
package cn.braverex.gridgis.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an SVG document with SAX and draws it into a Picture. Handled are svg (size and
 * viewBox), g (transform), rect, line, circle, ellipse, polyline, polygon, path and text, with
 * fill, stroke, stroke-width, stroke-linecap, stroke-linejoin and stroke-dasharray given as
 * attributes or in style; colours are read as #rrggbb. Each shape is also kept as an SVGObject in
 * its own coordinates, and each line can be kept as a LineStyle.
 */
class SvgContentHandler extends DefaultHandler {
	private final Picture picture;
	/**
	 * Non-null only between the svg start tag and its end tag; elements outside that span are
	 * neither drawn nor kept.
	 */
	private Canvas canvas;
	private Integer width, height;
	private boolean recordBounds;
	private boolean strictMode;
	private boolean collectLineStyles;

	/** the drawn area: the picture size, or with setRecordBounds the shapes' extent */
	RectF bounds;
	/** the svg viewBox; an infinite top means none was given */
	RectF viewBox = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
			Float.POSITIVE_INFINITY);

	private final Vector objects = new Vector();
	private final ArrayList lineStyles = new ArrayList();
	/**
	 * A stack with one Boolean per open element, true when its start tag saved the canvas for a
	 * transform; every start pushes and every end pops, so nesting stays balanced even for skipped
	 * elements.
	 */
	private final ArrayList saved = new ArrayList();
	/**
	 * Vertical centre of the drawing in its own units, the zero line against which line offsets
	 * are measured.
	 */
	private float centerY;
	/**
	 * Shared by every draw call, so each use sets style, colour and path effect again instead of
	 * inheriting them from the previous element.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The text element being read, with textBuffer gathering its characters until the end tag;
	 * both are null outside text.
	 */
	private SVGText text;
	private StringBuilder textBuffer;

	SvgContentHandler(Picture picture) {
		this.picture = picture;
	}

	/**
	 * The size to draw at; 0 or null keeps the size the document gives.
	 */
	void setSize(Integer width, Integer height) {
		this.width = width;
		this.height = height;
	}

	void setRecordBounds(boolean recordBounds) {
		this.recordBounds = recordBounds;
	}

	/**
	 * In strict mode a malformed number ends the parse with an error; otherwise the element
	 * holding it is skipped.
	 */
	void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

	void setCollectLineStyles(boolean collectLineStyles) {
		this.collectLineStyles = collectLineStyles;
	}

	SVGObject[] getObjects() {
		SVGObject[] result = new SVGObject[objects.size()];
		objects.copyInto(result);
		return result;
	}

	/**
	 * The collected strokes. A stroke at -offset of another is attached to it as its friend, and
	 * is not listed on its own.
	 */
	LineStyle[] getLineStyles() {
		// Pairs greedily in order: offsets 0, 3, -3, 2 give three styles, 0 alone, 3 with -3 as
		// friend, and 2 alone. A zero offset is never paired, and each style takes only the first
		// remaining match.
		ArrayList result = new ArrayList();
		// A copy, so lineStyles itself keeps every stroke, though friendStyle is set on the shared
		// LineStyle objects.
		ArrayList single = new ArrayList(lineStyles);
		while (!single.isEmpty()) {
			LineStyle style = (LineStyle) single.remove(0);
			if (style.offset != 0) {
				for (int i = 0; i < single.size(); i++) {
					LineStyle other = (LineStyle) single.get(i);
					if (other.offset == -style.offset) {
						style.friendStyle = other;
						single.remove(i);
						break;
					}
				}
			}
			result.add(style);
		}
		return (LineStyle[]) result.toArray(new LineStyle[result.size()]);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Without namespace processing the local name is empty, so the qualified name is used.
		String name = localName.length() > 0 ? localName : qName;
		boolean pushed = false;
		try {
			if (name.equals("svg")) {
				startSvg(atts);
			} else if (canvas != null) {
				String transform = SvgPicture.getAttribute("transform", atts);
				Matrix matrix = transform == null ? null : SvgPicture.parseTransform(transform);
				if (matrix != null) {
					// Saved and concatenated before the element is drawn and undone in endElement,
					// so the transform also covers the element's children.
					canvas.save();
					canvas.concat(matrix);
					pushed = true;
				}
				if (name.equals("text")) {
					startText(atts);
				} else if (!name.equals("g")) {
					shape(name, atts);
				}
			}
		} catch (NumberFormatException e) {
			// Outside strict mode the failing element gets no object and parsing goes on with the
			// next element.
			if (strictMode)
				throw new SAXException(e);
		}
		// Pushed even when the element was ignored or failed after saving the canvas, so the
		// matching endElement pops exactly this entry and restores when needed.
		saved.add(Boolean.valueOf(pushed));
	}

	public void characters(char[] ch, int start, int length) {
		if (textBuffer != null)
			textBuffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("text") && text != null) {
			// Characters can arrive over several calls, so the text is only taken at the end tag.
			text.text = textBuffer.toString().trim();
			if (canvas != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(text.color);
				paint.setTextSize(text.fontSize);
				// Drawn before the restore below, so the text's own transform still applies.
				canvas.drawText(text.text, text.x, text.y, paint);
			}
			objects.add(text);
			text = null;
			textBuffer = null;
		}
		if (!saved.isEmpty() && ((Boolean) saved.remove(saved.size() - 1)).booleanValue())
			canvas.restore();
		if (name.equals("svg") && canvas != null) {
			// Ending recording makes the picture usable; later elements, unless another svg
			// begins, are neither drawn nor kept.
			picture.endRecording();
			canvas = null;
		}
	}

	private void startSvg(Attributes atts) {
		Float w = size("width", atts);
		Float h = size("height", atts);
		String boxText = SvgPicture.getAttribute("viewBox", atts);
		if (boxText != null) {
			// parseNumberList skips the first character, so the list is read from a leading space
			FloatListResult box = SvgPicture.parseNumberList(" " + boxText.trim());
			if (box.values.size() == 4) {
				float x = (Float) box.values.get(0), y = (Float) box.values.get(1);
				viewBox = new RectF(x, y, x + (Float) box.values.get(2), y + (Float) box.values.get(3));
			}
		}
		boolean hasBox = !Float.isInfinite(viewBox.top);
		// Size comes from the width attribute, else the viewBox width, else 0, and setSize
		// overrides it when positive. Example: width 100, height 50 and viewBox 0 0 50 25 give a
		// 100 by 50 picture scaled by 2 both ways.
		float docWidth = w != null ? w : hasBox ? viewBox.width() : 0;
		float docHeight = h != null ? h : hasBox ? viewBox.height() : 0;
		float outWidth = width != null && width > 0 ? width : docWidth;
		float outHeight = height != null && height > 0 ? height : docHeight;
		canvas = picture.beginRecording((int) Math.ceil(outWidth), (int) Math.ceil(outHeight));
		bounds = new RectF(0, 0, outWidth, outHeight);
		if (hasBox && viewBox.width() > 0 && viewBox.height() > 0) {
			// Scaling before translating maps the viewBox's top-left corner to the picture's
			// origin: with viewBox 10 10 50 25 at scale 2, point 10, 10 lands on 0, 0.
			canvas.scale(outWidth / viewBox.width(), outHeight / viewBox.height());
			canvas.translate(-viewBox.left, -viewBox.top);
			centerY = viewBox.centerY();
		} else {
			// Without a usable viewBox, document units are stretched to the requested size:
			// setSize(200, 0) on a 100 by 50 document scales x by 2 and y by 1.
			if (docWidth > 0 && docHeight > 0)
				canvas.scale(outWidth / docWidth, outHeight / docHeight);
			centerY = docHeight / 2;
		}
		// With recordBounds set, the bounds start null and are grown by each shape; a document
		// without shapes leaves them null.
		if (recordBounds)
			bounds = null;
	}

	/**
	 * A size in user units or px; other units (such as %) count as not given.
	 */
	private static Float size(String name, Attributes atts) {
		try {
			return SvgPicture.getFloatAttribute(name, atts);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void startText(Attributes atts) {
		StyleAttributes style = new StyleAttributes(atts);
		SVGText text = new SVGText();
		text.x = SvgPicture.getFloatAttribute("x", atts, 0f);
		text.y = SvgPicture.getFloatAttribute("y", atts, 0f);
		Float size = style.getFloat("font-size");
		text.fontSize = size != null ? size : 16;
		Integer fill = style.getColor("fill");
		// Colours are ORed with an opaque alpha, so a parsed colour always draws fully opaque;
		// text without fill is black.
		text.color = fill != null ? fill | 0xFF000000 : Color.BLACK;
		textBuffer = new StringBuilder();
		this.text = text;
	}

	private void shape(String name, Attributes atts) {
		SVGObject object;
		Path path = new Path();
		if (name.equals("rect")) {
			SVGRect r = new SVGRect();
			r.x = SvgPicture.getFloatAttribute("x", atts, 0f);
			r.y = SvgPicture.getFloatAttribute("y", atts, 0f);
			r.width = SvgPicture.getFloatAttribute("width", atts, 0f);
			r.height = SvgPicture.getFloatAttribute("height", atts, 0f);
			r.rx = SvgPicture.getFloatAttribute("rx", atts, 0f);
			// ry defaults to rx, so a single corner radius rounds both ways.
			r.ry = SvgPicture.getFloatAttribute("ry", atts, r.rx);
			path.addRoundRect(new RectF(r.x, r.y, r.x + r.width, r.y + r.height), r.rx, r.ry, Path.Direction.CW);
			object = r;
		} else if (name.equals("line")) {
			SVGLine l = new SVGLine();
			l.x1 = SvgPicture.getFloatAttribute("x1", atts, 0f);
			l.y1 = SvgPicture.getFloatAttribute("y1", atts, 0f);
			l.x2 = SvgPicture.getFloatAttribute("x2", atts, 0f);
			l.y2 = SvgPicture.getFloatAttribute("y2", atts, 0f);
			path.moveTo(l.x1, l.y1);
			path.lineTo(l.x2, l.y2);
			object = l;
		} else if (name.equals("circle")) {
			SVGCircle c = new SVGCircle();
			c.x = SvgPicture.getFloatAttribute("cx", atts, 0f);
			c.y = SvgPicture.getFloatAttribute("cy", atts, 0f);
			c.r = SvgPicture.getFloatAttribute("r", atts, 0f);
			path.addCircle(c.x, c.y, c.r, Path.Direction.CW);
			object = c;
		} else if (name.equals("ellipse")) {
			SVGEllipse e = new SVGEllipse();
			e.x = SvgPicture.getFloatAttribute("cx", atts, 0f);
			e.y = SvgPicture.getFloatAttribute("cy", atts, 0f);
			e.rx = SvgPicture.getFloatAttribute("rx", atts, 0f);
			e.ry = SvgPicture.getFloatAttribute("ry", atts, 0f);
			path.addOval(new RectF(e.x - e.rx, e.y - e.ry, e.x + e.rx, e.y + e.ry), Path.Direction.CW);
			object = e;
		} else if (name.equals("path") || name.equals("polyline") || name.equals("polygon")) {
			SVGPath p = new SVGPath();
			String d = SvgPicture.getAttribute("d", atts);
			if (!name.equals("path")) {
				String points = SvgPicture.getAttribute("points", atts);
				// Point lists are read as path data, so the first pair is a move and the rest are
				// lines; polygon appends z to close. Points 0,0 10,0 10,10 on a polygon become
				// M0,0 10,0 10,10z.
				d = points == null ? null : "M" + points.trim() + (name.equals("polygon") ? "z" : "");
			}
			if (d != null)
				parsePath(d, p.points, path);
			object = p;
		} else {
			// Other element names draw nothing and get no object.
			return;
		}
		StyleAttributes style = new StyleAttributes(atts);
		Integer fill = style.getColor("fill");
		String fillText = style.getString("fill");
		Integer stroke = style.getColor("stroke");
		Float strokeWidth = style.getFloat("stroke-width");
		object.strokeWidth = strokeWidth != null ? strokeWidth : 1;
		String cap = style.getString("stroke-linecap");
		if ("round".equals(cap))
			object.strokeCap = Paint.Cap.ROUND;
		else if ("square".equals(cap))
			object.strokeCap = Paint.Cap.SQUARE;
		String join = style.getString("stroke-linejoin");
		if ("round".equals(join))
			object.strokeJoin = Paint.Join.ROUND;
		else if ("bevel".equals(join))
			object.strokeJoin = Paint.Join.BEVEL;
		String dash = style.getString("stroke-dasharray");
		if (dash != null && !dash.trim().equals("none")) {
			FloatListResult list = SvgPicture.parseNumberList(" " + dash.trim());
			if (list.values.size() > 0) {
				// An odd count is repeated to make an even one, because a dash pattern needs on
				// and off pairs: 5 3 2 becomes 5 3 2 5 3 2.
				object.dash = new float[list.values.size() % 2 == 0 ? list.values.size() : list.values.size() * 2];
				for (int i = 0; i < object.dash.length; i++)
					object.dash[i] = (Float) list.values.get(i % list.values.size());
			}
		}
		// an element without fill is filled black, as SVG does; lines are never filled
		boolean filled = !(object instanceof SVGLine) && (fill != null || fillText == null);
		if (filled) {
			// When a shape is both filled and stroked, the object keeps paintType 0 and the fill
			// colour; the stroke is drawn, but its colour is not stored.
			object.paintType = 0;
			object.color = fill != null ? fill | 0xFF000000 : Color.BLACK;
			paint.setStyle(Paint.Style.FILL);
			// Cleared because the shared paint may still carry the previous stroke's dashes.
			paint.setPathEffect(null);
			paint.setColor(object.color);
			canvas.drawPath(path, paint);
		}
		if (stroke != null) {
			if (!filled) {
				object.paintType = 1;
				object.color = stroke | 0xFF000000;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(stroke | 0xFF000000);
			paint.setStrokeWidth(object.strokeWidth);
			paint.setStrokeCap(object.strokeCap);
			paint.setStrokeJoin(object.strokeJoin);
			paint.setPathEffect(object.dash == null ? null : new DashPathEffect(object.dash, 0));
			canvas.drawPath(path, paint);
			if (collectLineStyles && object instanceof SVGLine) {
				LineStyle lineStyle = new LineStyle();
				lineStyle.color = stroke | 0xFF000000;
				lineStyle.width = object.strokeWidth;
				lineStyle.dash = object.dash;
				// Only stroked line elements become line styles. The offset is y1's distance from
				// centerY, rounded: in a drawing 10 high, lines at y1 2 and 8 get -3 and 3, and
				// are later paired as friends.
				lineStyle.offset = Math.round(((SVGLine) object).y1 - centerY);
				lineStyles.add(lineStyle);
			}
		}
		if (recordBounds) {
			RectF box = new RectF();
			// computeBounds covers the geometry only, not the stroke width; the canvas matrix then
			// maps it through the viewBox scale and any open transforms into picture units.
			path.computeBounds(box, true);
			canvas.getMatrix().mapRect(box);
			if (bounds == null)
				bounds = box;
			else
				bounds.union(box);
		}
		objects.add(object);
	}

	/**
	 * Reads path data into control points, as written, and into an absolute Path for drawing.
	 */
	private static void parsePath(String d, Vector points, Path path) {
		ArrayList tokens = new ArrayList();
		int i = 0, n = d.length();
		while (i < n) {
			char c = d.charAt(i);
			// Letters other than e and E, which belong to exponents, are commands; commas, spaces
			// and any other characters only separate numbers.
			if (Character.isLetter(c) && c != 'e' && c != 'E') {
				tokens.add(Character.valueOf(c));
				i++;
			} else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
				// A number ends at any character that cannot continue it, so 10-5 gives 10 and -5,
				// and 0.5.5 gives 0.5 and .5. A lone sign makes Float.valueOf throw
				// NumberFormatException, which startElement handles.
				int start = i++;
				boolean dot = c == '.';
				while (i < n) {
					char k = d.charAt(i);
					if (Character.isDigit(k)) {
						i++;
					} else if (k == '.' && !dot) {
						dot = true;
						i++;
					} else if ((k == 'e' || k == 'E') && i + 1 < n) {
						i += (d.charAt(i + 1) == '-' || d.charAt(i + 1) == '+') ? 2 : 1;
					} else {
						break;
					}
				}
				tokens.add(Float.valueOf(d.substring(start, i)));
			} else {
				i++;
			}
		}
		// cx, cy is the current point in absolute units, startX, startY the subpath start used by
		// z, and lastCx, lastCy the last second control point, used by S.
		float cx = 0, cy = 0, startX = 0, startY = 0, lastCx = 0, lastCy = 0;
		char command = 'M', previous = ' ';
		int t = 0;
		while (t < tokens.size()) {
			// A number where a letter could stand repeats the current command, so M0 0 10 0 20 0
			// is a move followed by two lines.
			if (tokens.get(t) instanceof Character) {
				command = ((Character) tokens.get(t++)).charValue();
				if (command == 'Z' || command == 'z') {
					SVGControlPoint p = new SVGControlPoint();
					p.type = command;
					p.x = startX;
					p.y = startY;
					points.add(p);
					path.close();
					// Closing returns the current point to the subpath start, so relative commands
					// after z measure from there.
					cx = startX;
					cy = startY;
					previous = command;
					continue;
				}
			}
			int count = "Aa".indexOf(command) >= 0 ? 7 : "Cc".indexOf(command) >= 0 ? 6
					: "SsQq".indexOf(command) >= 0 ? 4 : "HhVv".indexOf(command) >= 0 ? 1 : 2;
			// A command with too few values left ends the parse without drawing it.
			if (t + count > tokens.size())
				break;
			float[] v = new float[count];
			for (int k = 0; k < count; k++) {
				Object token = tokens.get(t + k);
				if (!(token instanceof Float))
					throw new NumberFormatException("path data: " + d);
				v[k] = ((Float) token).floatValue();
			}
			t += count;
			boolean relative = Character.isLowerCase(command);
			// Relative values are offset by the current point for the Path, while the control
			// point keeps the values as written.
			float ox = relative ? cx : 0, oy = relative ? cy : 0;
			SVGControlPoint p = new SVGControlPoint();
			p.type = command;
			switch (Character.toUpperCase(command)) {
			case 'M':
			case 'L':
				p.x = v[0];
				p.y = v[1];
				cx = ox + v[0];
				cy = oy + v[1];
				if (Character.toUpperCase(command) == 'M') {
					path.moveTo(cx, cy);
					startX = cx;
					startY = cy;
					// further pairs after a move are lines
					command = relative ? 'l' : 'L';
				} else {
					path.lineTo(cx, cy);
				}
				break;
			case 'H':
				p.x = v[0];
				cx = ox + v[0];
				path.lineTo(cx, cy);
				break;
			case 'V':
				p.y = v[0];
				cy = oy + v[0];
				path.lineTo(cx, cy);
				break;
			case 'C':
				p.x1 = v[0];
				p.y1 = v[1];
				p.x2 = v[2];
				p.y2 = v[3];
				p.x = v[4];
				p.y = v[5];
				lastCx = ox + v[2];
				lastCy = oy + v[3];
				path.cubicTo(ox + v[0], oy + v[1], lastCx, lastCy, ox + v[4], oy + v[5]);
				cx = ox + v[4];
				cy = oy + v[5];
				break;
			case 'S': {
				p.x2 = v[0];
				p.y2 = v[1];
				p.x = v[2];
				p.y = v[3];
				boolean smooth = "CcSs".indexOf(previous) >= 0;
				// After C or S, the first control point is the previous control point mirrored
				// through the current point: current 10,10 and last control 8,6 give 12,14. After
				// any other command it is the current point.
				float x1 = smooth ? 2 * cx - lastCx : cx, y1 = smooth ? 2 * cy - lastCy : cy;
				lastCx = ox + v[0];
				lastCy = oy + v[1];
				path.cubicTo(x1, y1, lastCx, lastCy, ox + v[2], oy + v[3]);
				cx = ox + v[2];
				cy = oy + v[3];
				break;
			}
			case 'Q':
				p.x2 = v[0];
				p.y2 = v[1];
				p.x = v[2];
				p.y = v[3];
				path.quadTo(ox + v[0], oy + v[1], ox + v[2], oy + v[3]);
				cx = ox + v[2];
				cy = oy + v[3];
				break;
			case 'A':
				p.x1 = v[0];
				p.y1 = v[1];
				p.x2 = v[2];
				p.i1 = (int) v[3];
				p.i2 = (int) v[4];
				p.x = v[5];
				p.y = v[6];
				arcTo(path, cx, cy, v[0], v[1], v[2], v[3] != 0, v[4] != 0, ox + v[5], oy + v[6]);
				cx = ox + v[5];
				cy = oy + v[6];
				break;
			default:
				// commands that are not handled (T) end the path
				return;
			}
			points.add(p);
			// Records the command as executed, so after M it is L and a following S does not
			// reflect.
			previous = command;
		}
	}

	/**
	 * Appends an SVG elliptical arc from x0, y0 to x, y, found through its centre.
	 */
	private static void arcTo(Path path, float x0, float y0, float rx, float ry, float angle, boolean large,
			boolean sweep, float x, float y) {
		rx = Math.abs(rx);
		ry = Math.abs(ry);
		// A zero radius or coincident end points fall back to a straight line.
		if (rx == 0 || ry == 0 || (x0 == x && y0 == y)) {
			path.lineTo(x, y);
			return;
		}
		double phi = Math.toRadians(angle), cos = Math.cos(phi), sin = Math.sin(phi);
		double dx = (x0 - x) / 2.0, dy = (y0 - y) / 2.0;
		// Half the chord, rotated into the ellipse's axes.
		double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;
		double lambda = x1 * x1 / (rx * rx) + y1 * y1 / (ry * ry);
		// Radii too small to reach the end point are scaled up until they just do. For example,
		// from 0,0 to 10,0 with radius 2, x1 is -5 and lambda 6.25, so both radii become 5.
		if (lambda > 1) {
			rx *= Math.sqrt(lambda);
			ry *= Math.sqrt(lambda);
		}
		double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
		double den = rx * rx * y1 * y1 + ry * ry * x1 * x1;
		// Of the two centres that fit, the sign picks the one matching the large-arc and sweep
		// flags, and max with 0 keeps rounding from taking the root of a negative. In the example
		// num is 0, so the centre is the chord's midpoint, 5,0.
		double coef = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, num / den));
		double ccx = coef * rx * y1 / ry, ccy = -coef * ry * x1 / rx;
		double start = Math.toDegrees(Math.atan2((y1 - ccy) / ry, (x1 - ccx) / rx));
		// Angles are measured on the unit circle of the scaled ellipse, and the sweep is then
		// wrapped to the flag's direction: in the example, start is 180 and the raw sweep -180,
		// which becomes 180 when sweep is set.
		double sweepAngle = Math.toDegrees(Math.atan2((-y1 - ccy) / ry, (-x1 - ccx) / rx)) - start;
		if (sweep && sweepAngle < 0)
			sweepAngle += 360;
		else if (!sweep && sweepAngle > 0)
			sweepAngle -= 360;
		// The centre is rotated back from the ellipse's axes and moved to the chord's midpoint.
		double centerX = cos * ccx - sin * ccy + (x0 + x) / 2.0;
		double centerY = sin * ccx + cos * ccy + (y0 + y) / 2.0;
		if (angle == 0) {
			// With false as the last argument, the Path joins the current point to the arc's start
			// with a line instead of starting a new contour.
			path.arcTo(new RectF((float) (centerX - rx), (float) (centerY - ry), (float) (centerX + rx),
					(float) (centerY + ry)), (float) start, (float) sweepAngle, false);
		} else {
			Matrix m = new Matrix();
			m.postRotate(angle);
			m.postTranslate((float) centerX, (float) centerY);
			Matrix inverse = new Matrix();
			m.invert(inverse);
			// For a rotated ellipse, the whole path is taken into the ellipse's frame, the
			// axis-aligned arc is added around the origin, and everything is transformed back,
			// leaving earlier segments where they were.
			path.transform(inverse);
			path.arcTo(new RectF(-rx, -ry, rx, ry), (float) start, (float) sweepAngle, false);
			path.transform(m);
		}
	}
}

/*
 * Parses SVG input with a SAX parser into an Android Picture and its bounds, and optionally into
 * line styles or drawable objects, all produced by SvgContentHandler. load turns on strict mode
 * and copies the handler's objects. parse and parseLineStyles go through parseWithStyles, and only
 * parseLineStyles collects styles. External entities resolve to empty input. Static helpers find
 * attributes by local name and turn number lists and transform strings into floats and Matrix
 * objects.
 */
package cn.braverex.gridgis.util;

import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class SvgPicture
{
	// Resolves every external entity or DTD to empty input instead of loading it
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
	{
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
	};

	private Picture picture;
	private RectF bounds;

	/**
	 * Set only when parsing with line-style collection on; null otherwise.
	 */
	public LineStyle[] lineStyles;
	/**
	 * Set only on the load path; pictures from parse leave it null.
	 */
	public SVGObject[] objects;

	SvgPicture(Picture picture, RectF bounds)
	{
		this.picture = picture;
		this.bounds = bounds;
	}

	// Parses a single SVG transform such as "translate(10,20)"
	static Matrix parseTransform(String s)
	{
		if (s.startsWith("matrix("))
		{
			FloatListResult np = parseNumberList(s.substring(7));
			if (np.values.size() == 6)
			{
				Matrix matrix = new Matrix();
				// matrix(a,b,c,d,e,f) becomes the row-major 3x3 [a c e; b d f; 0 0 1], the order
				// Matrix.setValues takes.
				matrix.setValues(new float[] { (Float) np.values.get(0),
						(Float) np.values.get(2), (Float) np.values.get(4),
						(Float) np.values.get(1), (Float) np.values.get(3),
						(Float) np.values.get(5), 0, 0, 1 });
				return matrix;
			}
		} else if (s.startsWith("translate("))
		{
			FloatListResult np = parseNumberList(s.substring(10));
			if (np.values.size() > 0)
			{
				float tx = (Float) np.values.get(0);
				// A missing ty defaults to 0, so translate(5) moves along x only.
				float ty = 0;
				if (np.values.size() > 1)
				{
					ty = (Float) np.values.get(1);
				}
				Matrix matrix = new Matrix();
				matrix.postTranslate(tx, ty);
				return matrix;
			}
		} else if (s.startsWith("scale("))
		{
			FloatListResult np = parseNumberList(s.substring(6));
			if (np.values.size() > 0)
			{
				float sx = (Float) np.values.get(0);
				// With one number both axes share it, so scale(2) doubles x and y.
				float sy = sx;
				if (np.values.size() > 1)
				{
					sy = (Float) np.values.get(1);
				}
				Matrix matrix = new Matrix();
				matrix.postScale(sx, sy);
				return matrix;
			}
		} else if (s.startsWith("skewX("))
		{
			FloatListResult np = parseNumberList(s.substring(6));
			if (np.values.size() > 0)
			{
				float angle = (Float) np.values.get(0);
				Matrix matrix = new Matrix();
				// The skew factor is the tangent of the angle, so 45 degrees gives 1.
				matrix.postSkew((float) Math.tan(Math.toRadians(angle)), 0);
				return matrix;
			}
		} else if (s.startsWith("skewY("))
		{
			FloatListResult np = parseNumberList(s.substring(6));
			if (np.values.size() > 0)
			{
				float angle = (Float) np.values.get(0);
				Matrix matrix = new Matrix();
				matrix.postSkew(0, (float) Math.tan(Math.toRadians(angle)));
				return matrix;
			}
		} else if (s.startsWith("rotate("))
		{
			FloatListResult np = parseNumberList(s.substring(7));
			if (np.values.size() > 0)
			{
				float angle = (Float) np.values.get(0);
				float cx = 0;
				float cy = 0;
				// A centre is used only when three numbers are given; with two, the rotation is
				// about the origin.
				if (np.values.size() > 2)
				{
					cx = (Float) np.values.get(1);
					cy = (Float) np.values.get(2);
				}
				Matrix matrix = new Matrix();
				// Moving the centre to the origin, rotating, then moving back rotates about (cx,
				// cy).
				matrix.postTranslate(-cx, -cy);
				matrix.postRotate(angle);
				matrix.postTranslate(cx, cy);
				return matrix;
			}
		}
		// Unknown transform names and transforms with too few numbers both yield null.
		return null;
	}

	/**
	 * The resulting picture has neither line styles nor objects filled in.
	 */
	public static SvgPicture parse(InputStream in, int width, int height)
	{
		return parseWithStyles(in, width, height, false, false);
	}

	/**
	 * Strict mode is enabled only here, and only here are the handler's objects copied into the
	 * result.
	 */
	private static SvgPicture parseBasic(InputStream in, Integer width,
			Integer height, boolean searchColorMode)
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			Picture pic = new Picture();

			SvgContentHandler handler = new SvgContentHandler(pic);
			handler.setSize(width, height);
			handler.setRecordBounds(false);
			handler.setStrictMode(true);
			xr.setContentHandler(handler);
			// Set before parsing so any DTD or external entity reference is read as empty input.
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			xr.parse(new InputSource(in));

			SvgPicture result;
			result = new SvgPicture(pic, handler.bounds);

			result.objects = handler.getObjects();
			return result;
		} catch (Exception ex)
		{
			// Any parser or handler failure prints the trace and returns null, so callers must
			// check for null.
			ex.printStackTrace();
			return null;
		}
	}

	private static SvgPicture parseWithStyles(InputStream in, Integer width,
			Integer height, boolean searchColorMode, boolean collectLineStyles)
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			Picture pic = new Picture();
			SvgContentHandler handler = new SvgContentHandler(pic);
			handler.setSize(width, height);
			handler.setRecordBounds(false);
			handler.setCollectLineStyles(collectLineStyles);
			xr.setContentHandler(handler);
			xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
			xr.parse(new InputSource(in));

			SvgPicture result;
			result = new SvgPicture(pic, handler.bounds);
			if (collectLineStyles)
			{
				result.lineStyles = handler.getLineStyles();
			}
			return result;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public static LineStyle[] parseLineStyles(InputStream in)
	{
		// Width and height are 0 because only the styles are used; the result is null when parsing
		// failed.
		SvgPicture p = parseWithStyles(in, 0, 0, false, true);
		LineStyle[] lineStyles = null;

		if (p != null)
		{
			lineStyles = p.lineStyles;
			p.lineStyles = null;
		}

		return lineStyles;
	}

	public static SvgPicture load(InputStream in, int width, int height)
	{
		return parseBasic(in, width, height, false);
	}

	public Picture getPicture()
	{
		return this.picture;
	}

	public RectF getBounds()
	{
		return this.bounds;
	}

	/**
	 * Splits at whitespace, comma or minus and stops at a path command letter or ')'. Example:
	 * "10,20)" gives 10 and 20. "5-3" gives 5 and -3, because the minus starts the next number.
	 */
	static FloatListResult parseNumberList(String s)
	{
		int in = 1;
		int p = 0;
		int ch;
		ArrayList nums = new ArrayList();
		boolean skipCommaWsp = false;

		int len = s.length();

		while (in < len)
		{
			// If pending comma/WSP then the next char is skipped
			if (skipCommaWsp)
			{
				skipCommaWsp = false;
				in++;
				continue;
			}

			ch = s.charAt(in);

			switch (ch)
			{
			case ' ':
			case ',':
			case '\n':
			case '\t':
			case '-':
				String str = s.substring(p, in);
				// An empty piece, as after leading spaces, just moves the start past the
				// separator.
				if (str.trim().length() > 0)
				{
					nums.add(Float.parseFloat(str));
					p = in;
					// Keep number start index for negative numbers
					if (ch != '-')
					{
						p++;
						skipCommaWsp = true;
					}
				} else
				{
					p++;
				}
				break;
			case 'A':
			case 'L':
			case 'M':
			case 'S':
			case 'C':
			case 'a':
			case 'l':
			case 'm':
			case 's':
			case 'c':
			case 'T':
			case 't':
			case 'Q':
			case 'q':
			case 'z':
			case 'Z':
			case 'H':
			case 'h':
			case 'V':
			case 'v':
			case ')':
				// stop
				str = s.substring(p, in);
				if (str.trim().length() > 0)
				{
					nums.add(Float.parseFloat(str));
				}
				return new FloatListResult(nums, in);
			}
			in++;
		}
		// With no terminator, whatever follows the last separator becomes the final number.
		String last = s.substring(p);
		if (last.length() > 0)
		{
			try
			{
				nums.add(Float.parseFloat(last));
			} catch (NumberFormatException nfe)
			{
				// Just white-space, forget it
			}
			p = s.length();
		}
		return new FloatListResult(nums, p);
	}

	/**
	 * Only the first attribute with a matching local name is parsed; null when none matches.
	 */
	static FloatListResult getNumberListAttribute(String name,
			Attributes attributes)
	{
		int length = attributes.getLength();

		for (int i = 0; i < length; i++)
		{
			if (attributes.getLocalName(i).equals(name))
			{
				return parseNumberList(attributes.getValue(i));
			}
		}

		return null;
	}

	static Float getFloatAttribute(String name, Attributes attributes)
	{
		return getFloatAttribute(name, attributes, null);
	}

	static Float getFloatAttribute(String name, Attributes attributes,
			Float defaultValue)
	{
		String v = getAttribute(name, attributes);
		if (v == null)
		{
			return defaultValue;
		} else
		{
			// A trailing "px" is dropped, so "12px" reads as 12; other units reach parseFloat and
			// throw NumberFormatException.
			if (v.endsWith("px"))
			{
				v = v.substring(0, v.length() - 2);
			}
			return Float.parseFloat(v);
		}
	}

	/**
	 * Returns the value of the first attribute whose local name equals name, or null.
	 */
	static String getAttribute(String name, Attributes attributes)
	{
		int length = attributes.getLength();

		for (int i = 0; i < length; i++)
		{
			if (attributes.getLocalName(i).equals(name))
			{
				return attributes.getValue(i);
			}
		}

		return null;
	}
}

/*
 * Wraps an SVG element's SAX attributes so that each lookup checks the parsed style attribute
 * first and falls back to a plain attribute of the same name. The typed getters return null when
 * the value is absent or cannot be parsed, and colours must be written as '#' followed by hex
 * digits.
 */
package cn.braverex.gridgis.util;

import org.xml.sax.Attributes;

final class StyleAttributes
{
	private Attributes attributes;
	private StyleMap styleMap = null;

	StyleAttributes(Attributes attributes)
	{
		this.attributes = attributes;

		String styleStr = SvgPicture.getAttribute("style", attributes);
		if (styleStr != null)
		{
			styleMap = new StyleMap(styleStr);
		}
	}

	private String lookup(String name)
	{
		String result = null;
		if (styleMap != null)
		{
			result = styleMap.get(name);
		}

		if (result == null)
		{
			result = SvgPicture.getAttribute(name, attributes);
		}

		return result;
	}

	public String getString(String name)
	{
		return lookup(name);
	}

	public Integer getColor(String name)
	{
		String v = lookup(name);
		if (v != null)
		{
			if (!v.startsWith("#"))
			{
				return null;
			}
			try
			{
				// Example: "#ff0000" gives 0xff0000; no alpha bits are added.
				return Integer.parseInt(v.substring(1), 16);
			} catch (NumberFormatException nfe)
			{
				// Colour is malformed hex
				return null;
			}
		} else
		{
			return null;
		}
	}

	public Float getFloat(String name)
	{
		String v = lookup(name);
		if (v == null)
		{
			return null;
		}

		try
		{
			return Float.parseFloat(v);
		} catch (NumberFormatException e)
		{
			return null;
		}
	}
}

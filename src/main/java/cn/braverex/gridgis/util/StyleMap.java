package cn.braverex.gridgis.util;

import java.util.HashMap;

final class StyleMap
{
	private HashMap styles;

	/**
	 * Entries without exactly one colon are dropped; keys and values are trimmed, so "fill:
	 * red" stores "red".
	 */
	StyleMap(String styleStr)
	{
		styles = new HashMap();
		String[] parts = styleStr.split(";");
		for (String keyValue : parts)
		{
			String[] parts2 = keyValue.split(":");
			if (parts2.length == 2)
			{
				styles.put(parts2[0].trim(), parts2[1].trim());
			}
		}
	}

	public String get(String name)
	{
		return (String) styles.get(name);
	}
}

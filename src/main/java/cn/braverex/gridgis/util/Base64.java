package cn.braverex.gridgis.util;

/**
 * Base64 for HTTP basic authentication, and the hook for the code's hidden strings.
 */
public final class Base64
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Standard Base64 (RFC 4648) with = padding.
	 */
	public static String encode(byte[] data)
	{
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3)
		{
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				b |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				b |= data[i + 2] & 0xff;
			sb.append(ALPHABET[b >> 18 & 63]);
			sb.append(ALPHABET[b >> 12 & 63]);
			sb.append(i + 1 < data.length ? ALPHABET[b >> 6 & 63] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b & 63] : '=');
		}
		return sb.toString();
	}

	/**
	 * The hook for the code's hidden strings. It decodes nothing here and returns its argument
	 * unchanged.
	 */
	public static String restore(String s)
	{
		return s;
	}
}

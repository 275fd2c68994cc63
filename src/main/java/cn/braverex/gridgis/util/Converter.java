/*
 * Reads little-endian numbers from a byte array at an offset, and writes them back as new
 * little-endian arrays. Floats and doubles go through their raw IEEE bit patterns, so bytes
 * written here read back unchanged. Only bytesToInt can also read big-endian, and only from offset
 * 0.
 */
package cn.braverex.gridgis.util;

/**
 * Conversions between numbers and bytes. Numbers are written little-endian, the byte order of
 * the map files.
 */
public final class Converter
{
	public static short bytesToShortLittleEndian(byte[] b, int offset)
	{
		// Each byte is masked with 0xff so that a negative byte does not sign-extend over the
		// others: bytes 0x34, 0x12 give 0x1234, and 0xff, 0xff give -1 once cast to short.
		return (short) ((b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8);
	}

	public static int bytesToIntLittleEndian(byte[] b, int offset)
	{
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8
				| (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
	}

	public static long bytesToLongLittleEndian(byte[] b, int offset)
	{
		// The low word is masked to 32 bits; otherwise a set top bit would fill the high word with
		// ones when widened to long.
		return (bytesToIntLittleEndian(b, offset) & 0xffffffffL)
				| (long) bytesToIntLittleEndian(b, offset + 4) << 32;
	}

	public static float bytesToFloatLittleEndian(byte[] b, int offset)
	{
		return Float.intBitsToFloat(bytesToIntLittleEndian(b, offset));
	}

	public static double bytesToDoubleLittleEndian(byte[] b, int offset)
	{
		return Double.longBitsToDouble(bytesToLongLittleEndian(b, offset));
	}

	/**
	 * The first four bytes of b as an int, most significant first when bigEndian is true.
	 */
	public static int bytesToInt(byte[] b, boolean bigEndian)
	{
		if (!bigEndian)
			return bytesToIntLittleEndian(b, 0);
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
				| (b[3] & 0xff);
	}

	public static byte[] shortToBytes(short v)
	{
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	public static byte[] intToBytes(int v)
	{
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16),
				(byte) (v >> 24) };
	}

	public static byte[] floatToBytes(float v)
	{
		return intToBytes(Float.floatToIntBits(v));
	}

	public static byte[] doubleToBytes(double v)
	{
		long l = Double.doubleToLongBits(v);
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) (l >> (i << 3));
		return b;
	}
}

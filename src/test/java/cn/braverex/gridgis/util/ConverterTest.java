package cn.braverex.gridgis.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The little-endian readers of the map, tile index and cosmetic files against known bytes, and the
 * writers they read back.
 */
public class ConverterTest {
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	@Test
	public void littleEndianReadersAtAnOffset() {
		byte[] b = bytes(0x55, 0x34, 0x12, 0xfe, 0xff, 0xff, 0xff, 0x80);
		assertEquals(0x1234, Converter.bytesToShortLittleEndian(b, 1));
		assertEquals((short) 0xfffe, Converter.bytesToShortLittleEndian(b, 3));
		assertEquals(0xfffffe12, Converter.bytesToIntLittleEndian(b, 2));
		assertEquals(0x80fffffffe123455L, Converter.bytesToLongLittleEndian(b, 0));
		// 1.5f is 0x3fc00000, 1.5 is 0x3ff8000000000000
		assertEquals(1.5f, Converter.bytesToFloatLittleEndian(bytes(9, 0, 0, 0xc0, 0x3f), 1), 0);
		assertEquals(-1.5, Converter.bytesToDoubleLittleEndian(bytes(0, 0, 0, 0, 0, 0, 0xf8, 0xbf), 0), 0);
		// ARGB pixels are read most significant first
		assertEquals(0xff102030, Converter.bytesToInt(bytes(0xff, 0x10, 0x20, 0x30), true));
		assertEquals(0x302010ff, Converter.bytesToInt(bytes(0xff, 0x10, 0x20, 0x30), false));
	}

	@Test
	public void writersGiveWhatTheReadersRead() {
		assertArrayEquals(bytes(0x34, 0x12), Converter.shortToBytes((short) 0x1234));
		assertArrayEquals(bytes(0xfe, 0xff, 0xff, 0xff), Converter.intToBytes(-2));
		assertEquals(-123.25f, Converter.bytesToFloatLittleEndian(Converter.floatToBytes(-123.25f), 0), 0);
		assertEquals(Math.PI, Converter.bytesToDoubleLittleEndian(Converter.doubleToBytes(Math.PI), 0), 0);
	}
}

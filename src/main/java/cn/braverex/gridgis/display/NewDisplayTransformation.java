/*
 * Turns geometry coordinates into screen coordinates through native routines, and rebuilds short,
 * int, float and double values from fixed byte positions of a buffer. loadTransformation copies
 * the center, scale, filter and angle from a DisplayTransformation and passes the device size and
 * rotation center to native init. It also sets the hasFilter and hasRotation flags, which
 * toScreenPoints uses to choose rotated, filtered or plain conversion. Every conversion call
 * passes the one static screen array, so all instances share it. printReaderResults runs each
 * reader on a zero-filled buffer and prints what it returns.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geometry.IWrappedGeometry;
import cn.braverex.gridgis.geometry.LineString;

import java.io.FileInputStream;

public class NewDisplayTransformation {
	/**
	 * Static, so one 200000-float buffer is handed to each native conversion call of every
	 * instance.
	 */
	public static float[] screen = new float[200000];
	private IDisplayTransformationFilter filter;
	private boolean hasFilter;
	private boolean hasRotation;
	private double originX;
	private double originY;
	private float scale;

	NewDisplayTransformation() {

	}

	private native void init(double centerX, double centerY, float scale, float displayWidth, float displayHeight,
			double rotateCenterX, double rotateCenterY);

	private native float[] toScreen(double[] geometry, float[] screen);

	private native float[] toScreenWithFilter(double[] geometry, float[] screen, IDisplayTransformationFilter filter);

	private native float[] toScreenWithRotate(double[] geometry, float[] screen);

	/**
	 * Reads array[2] as the high byte and array[1] as the low byte, so {0, 0x34, 0x12} gives
	 * 0x1234. The offset is not read, and the array needs at least 3 bytes.
	 */
	short readShortBigEndian(byte[] array, int offset) {
		int iret = 0;

		for (int i = 2; i > 0; i--) {
			iret = iret << 8 | (array[i] & 0xFF);
		}
		return (short) iret;
	}

	/**
	 * 以大端格式读入一个Short型的变量(第1、2字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return short.
	 */
	short readShortForward(byte[] array, int offset) {
		// With {0, 0x12, 0x34} this gives 0x1234; an array of fewer than 3 bytes throws
		// ArrayIndexOutOfBoundsException.
		int iret = 0;
		for (int i = 1; i < 3; i++) {
			iret = iret << 8 | (array[i] & 0xFF);
		}
		return (short) iret;
	}

	/**
	 * 以小端格式读入一个Float型的变量(第1至4字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return float.
	 */
	float readFloatForward(byte[] array, int offset) {
		long iret = 0;
		// The shift climbs 0, 8, 16, 24 while i runs from 1 to 4, so array[1] lands in the lowest
		// byte. Zero bytes are skipped, which does not change the result.
		for (int i = 1, shift = 0; shift < 32; i++) {
			if (array[i] != 0) {
				iret = iret | ((array[i] & 0xFFl) << shift);
			}
			shift = shift + 8;
		}
		return Float.intBitsToFloat((int) iret);
	}

	/**
	 * 以大端格式读入一个Float型的变量(第1至4字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return float.
	 */
	float readFloatReverse(byte[] array, int offset) {
		long iret = 0;
		// Walks i down from 4 to 1 as the shift climbs, putting array[4] in the lowest byte and
		// array[1] in the highest; the array needs at least 5 bytes.
		for (int i = 4, shift = 0; shift < 32; i--) {
			if (array[i] != 0) {
				iret = iret | ((array[i] & 0xFFl) << shift);
			}
			shift = shift + 8;
		}
		return Float.intBitsToFloat((int) iret);
	}

	/**
	 * 以大端格式读入一个Int型的变量(第1至4字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return int.
	 */
	int readIntForward(byte[] array, int offset) {
		int iret = 0;
		// Each pass shifts the earlier bytes up by 8, so array[1] ends in the top byte: {0, 0, 0,
		// 1, 0} gives 256.
		for (int i = 1; i < 5; i++) {
			iret = iret << 8 | (array[i] & 0xFF);
		}
		return iret;
	}

	/**
	 * 以小端格式读入一个Double类型的变量(第1至8字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return double.
	 */
	double readDoubleForward(byte[] array, int offset) {
		long iret = 0l;
		// Eight passes, with i from 1 to 8, place array[i] at bit 8*(i-1). The mask is a long, so
		// shifts past 31 do not wrap.
		for (int i = 1, shift = 0; shift < 64; i++) {
			if (array[i] != 0) {
				iret = iret | ((array[i] & 0xFFl) << shift);
			}
			shift = shift + 8;
		}
		return Double.longBitsToDouble(iret);
	}

	/**
	 * 以大端格式读入一个Double类型的变量(第1至8字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return double.
	 */
	double readDoubleReverse(byte[] array, int offset) {
		long iret = 0l;
		// i runs from 8 down to 1, so array[8] becomes the lowest byte; a buffer shorter than 9
		// bytes throws.
		for (int i = 8, shift = 0; shift < 64; i--) {
			if (array[i] != 0) {
				iret = iret | ((array[i] & 0xFFl) << shift);
			}
			shift = shift + 8;
		}
		return Double.longBitsToDouble(iret);
	}

	/**
	 * 以小端格式读入一个Int型的变量(第1至4字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return int.
	 */
	int readIntAtOffset1(byte[] array, int offset) {
		int iret = 0;
		// The last byte read, array[1], ends lowest: {0, 1, 0, 0, 0} gives 1, and {0, 0, 1, 0, 0}
		// gives 256.
		for (int i = 4; i > 0; i--)
			iret = iret << 8 | (array[i] & 0xFF);
		return iret;
	}

	/**
	 * 小端格式读入一个Float类型的变量(第0至3字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return float.
	 */
	float readFloatLittleEndian(byte[] array, boolean offset) {

		// Uses int arithmetic, so array[3] shifted by 24 fills the sign bit directly; it reads
		// array[0] to array[3].
		int iret = 0, i = 0, shift = 0;
		while (shift < 32) {
			if (array[i] != 0) {
				iret = iret | ((array[i] & 0xFF) << shift);
			}
			i++;
			shift = shift + 8;
		}
		return Float.intBitsToFloat(iret);
	}

	/**
	 * 以小端格式读入一个Short的变量(第0、1字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return short.
	 */
	short readShortLittleEndian(byte[] array, boolean offset) {

		int iret = 0;
		// array[1] becomes the high byte and array[0] the low one, so {0x34, 0x12} gives 0x1234;
		// the boolean is not read.
		for (int i = 1; i >= 0; i--) {
			iret = iret << 8 | (array[i] & 0xFF);
		}
		return (short) iret;
	}

	/**
	 * 以小端格式读入一个Int的变量(第0至3字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return int.
	 */
	int readIntBigEndian(byte[] array, boolean offset) {

		int iret = 0;
		// Reads array[3] first, so it ends as the highest byte and array[0] as the lowest: {1, 0,
		// 0, 0} gives 1.
		for (int i = 3; i >= 0; i--) {
			iret = iret << 8 | (array[i] & 0xFF);
		}
		return iret;

	}

	/**
	 * 以小端格式读入一个double类型的变量(第0至7字节)
	 * 
	 * @param array
	 *            要读入的缓冲区
	 * @param offset
	 *            未使用
	 * @return double.
	 */
	double readDoubleLittleEndian(byte[] array, boolean offset) {
		long iret = 0;
		// The (long) cast applies before the shift, so bytes 4 to 7 reach bits 32 to 63 instead of
		// wrapping inside an int.
		for (int i = 0, shift = 0; shift < 64; i++) {
			if (array[i] != 0) {
				iret = iret | (long) (array[i] & 0xFF) << shift;
			}
			shift = shift + 8;
		}
		return Double.longBitsToDouble(iret);
	}

	/**
	 * This is the only place that sets filter, hasFilter and hasRotation; until it runs, both
	 * flags are false and toScreenPoints takes the plain path. A zero angle leaves hasRotation
	 * false even when a rotation center is given.
	 */
	void loadTransformation(DisplayTransformation Transformation) {
		filter = Transformation.filter;
		originX = Transformation.centerX;
		originY = Transformation.centerY;
		scale = Transformation.scale;
		hasFilter = Transformation.getFilter() != null;
		hasRotation = Transformation.getAngle() != 0;
		init(originX, originY, scale, Transformation.deviceWidth, Transformation.deviceHeight, Transformation.rotateCenterX, Transformation.rotateCenterY);
	}

	/**
	 * Always rotates, whatever hasRotation says. Wrapped geometries supply their own rotated
	 * points instead of going through the native call.
	 */
	float[] toRotatedScreenPoints(LineString geom) {
		if (geom instanceof IWrappedGeometry) {
			return ((IWrappedGeometry) geom).getScreenPointsWithRotate();
		}
		return toScreenWithRotate(geom.getPoints(), screen);
	}

	/**
	 * Rotation takes precedence over the filter: with a nonzero angle and a filter both set, the
	 * points are rotated and the filter is not applied. For wrapped geometries, only the filter
	 * case goes through native code, and it uses the raw points.
	 */
	float[] toScreenPoints(LineString geom) {
		if (geom instanceof IWrappedGeometry) {
			if (hasRotation)
				return ((IWrappedGeometry) geom).getScreenPointsWithRotate();
			if (hasFilter) {
				return toScreenWithFilter(geom.getPoints(), screen, filter);
			}
			return ((IWrappedGeometry) geom).getScreenPoints();
		}
		double[] points = geom.getPoints();
		if (hasRotation) {
			return toScreenWithRotate(points, screen);
		}
		if (hasFilter) {
			return toScreenWithFilter(points, screen, filter);
		}
		return toScreen(points, screen);
	}

	/**
	 * Ignores both flags and converts without rotation or filter.
	 */
	float[] toScreenPointsPlain(LineString geom) {
		if (geom instanceof IWrappedGeometry) {
			return ((IWrappedGeometry) geom).getScreenPoints();
		}
		return toScreen(geom.getPoints(), screen);
	}

	/**
	 * 用足够长度的缓冲区调用各个读取方法并打印结果
	 */
	public void printReaderResults()
	{
		// Both helpers are inner classes, so they are created through this instance; their results
		// are not used here.
		StreamHolder sc = new StreamHolder("fsdsfds", 1000);
		sc.close();
		ThresholdCheck vc = new ThresholdCheck(10);
		vc.isValid();
		
		// Each buffer is sized to the highest index its reader touches: 8, 4, 4 and 2 bytes for
		// the readers that start at byte 0, and 9, 5 and 3 bytes for those that start at byte 1.
		System.out.println(this.readDoubleLittleEndian(new byte[8], false));
		System.out.println(this.readFloatLittleEndian(new byte[4], false));
		System.out.println(this.readIntBigEndian(new byte[4], false));
		System.out.println(this.readShortLittleEndian(new byte[2], false));
		
		System.out.println(this.readDoubleReverse(new byte[9], 1));
		System.out.println(this.readDoubleForward(new byte[9], 1));
		System.out.println(this.readFloatReverse(new byte[5], 1));
		System.out.println(this.readFloatForward(new byte[5], 1));
		System.out.println(this.readShortForward(new byte[3], 1));
		
		System.out.println(this.readShortBigEndian(new byte[3], 1));
		System.out.println(this.readIntForward(new byte[5], 1));
		System.out.println(this.readIntAtOffset1(new byte[5], 1));
	}

	public class StreamHolder {

		private FileInputStream stream;

		/**
		 * Both arguments are ignored, and stream starts as null.
		 */
		StreamHolder(String filePath, int bufferInterval) {
			this.stream = null;
		}

		/**
		 * Closes the stream only when it is non-null, then clears the field. If close throws, the
		 * exception is printed and swallowed, and stream stays set because the assignment after
		 * close is skipped.
		 */
		void close() {
			try {
				if (this.stream != null) {
					this.stream.close();
				}
				this.stream = null;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public class ThresholdCheck {
		private int threshold;
		private int checks;

		/**
		 * The argument is ignored, and threshold is always 10.
		 */
		ThresholdCheck(int limit) {
			this.threshold = 10;
			this.checks = 0;
		}

		/**
		 * Returns true without reading threshold or checks.
		 */
		boolean isValid() {
			return true;
		}
	}
}

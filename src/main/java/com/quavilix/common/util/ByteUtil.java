/*
 * Every overload ends in put, which writes the low len bytes of the value most significant first
 * from off and returns the same array; float and double go through their IEEE bit patterns.
 */
package com.quavilix.common.util;

/**
 * Big-endian conversions used by CommonByteArrayOutput; CommonByteArrayInput reads the same order.
 */
public class ByteUtil {

	public static byte[] toBytes(short v) {
		return toBytes(new byte[2], 0, v);
	}

	public static byte[] toBytes(int v) {
		return toBytes(new byte[4], 0, v);
	}

	public static byte[] toBytes(float v) {
		return toBytes(Float.floatToIntBits(v));
	}

	public static byte[] toBytes(double v) {
		return toBytes(new byte[8], 0, Double.doubleToLongBits(v));
	}

	public static byte[] toBytes(byte[] b, int off, short v) {
		return put(b, off, v, 2);
	}

	public static byte[] toBytes(byte[] b, int off, int v) {
		return put(b, off, v, 4);
	}

	public static byte[] toBytes(byte[] b, int off, long v) {
		return put(b, off, v, 8);
	}

	/** The low 3 bytes of v. */
	public static byte[] toBytes3(byte[] b, int off, int v) {
		return put(b, off, v, 3);
	}

	/** The low 5 bytes of v. */
	public static byte[] toBytes5(byte[] b, int off, long v) {
		return put(b, off, v, 5);
	}

	/**
	 * Fills the bytes from last to first, shifting 8 bits each step: v=0x010203 with len 3 gives
	 * 01 02 03, and any higher bytes are dropped.
	 */
	private static byte[] put(byte[] b, int off, long v, int len) {
		for (int i = len - 1; i >= 0; i--) {
			b[off + i] = (byte) v;
			v >>= 8;
		}
		return b;
	}
}

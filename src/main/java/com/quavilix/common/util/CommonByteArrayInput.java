/*
 * Decodes a byte array front to back with pos as the one cursor every read advances, so fields
 * must be read in the order they were written; reading past the end throws EOFException.
 */
package com.quavilix.common.util;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads what CommonByteArrayOutput writes.
 */
public class CommonByteArrayInput {

	private final byte[] buf;
	private int pos = 0;

	public CommonByteArrayInput(byte[] buf) {
		this.buf = buf;
	}

	private int readByte() throws IOException {
		if (pos >= buf.length) {
			throw new EOFException();
		}
		// The result is signed, -128 to 127; readText masks it with 0xFF to get a length.
		return buf[pos++];
	}

	/** len bytes, big-endian, sign-extended. */
	private long readSigned(int len) throws IOException {
		// Only the first byte keeps its sign, so tag 1 followed by 0xFF gives -1, while the later
		// bytes are masked so they stay unsigned.
		long v = readByte();
		for (int i = 1; i < len; i++) {
			v = (v << 8) | (readByte() & 0xFF);
		}
		return v;
	}

	private byte[] read(int len) throws IOException {
		if (len < 0 || pos + len > buf.length) {
			throw new EOFException();
		}
		byte[] b = new byte[len];
		System.arraycopy(buf, pos, b, 0, len);
		pos += len;
		return b;
	}

	/** A tag byte giving the payload length (0, 1, 2, 3, 4, 5 or 8), then the value. */
	public long readDecimal() throws IOException {
		int len = readByte();
		switch (len) {
		case 0:
			return 0;
		case 1: case 2: case 3: case 4: case 5: case 8:
			return readSigned(len);
		default:
			throw new IOException("Unknown decimal tag " + len);
		}
	}

	public int readDecimalInt() throws IOException {
		return (int) readDecimal();
	}

	public boolean readBoolean() throws IOException {
		return readDecimal() != 0;
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat((int) readSigned(4));
	}

	public String readText() throws IOException {
		// Lengths up to 253 sit in this byte; 0xFF escapes to a 2-byte length and 0xFE to a 4-byte
		// one.
		int len = readByte() & 0xFF;
		if (len == 0xFF) {
			len = (int) readSigned(2) & 0xFFFF;
		} else if (len == 0xFE) {
			len = (int) readSigned(4);
		}
		return len == 0 ? "" : new String(read(len), StandardCharsets.UTF_8);
	}

	/** A decimal length and the bytes, inflated when compressed. */
	public byte[] readBytes(boolean compressed) throws IOException {
		// The length comes from readDecimal narrowed to int, and read refuses a negative one.
		byte[] b = read(readDecimalInt());
		return compressed ? CompressUtil.decompress(b) : b;
	}
}

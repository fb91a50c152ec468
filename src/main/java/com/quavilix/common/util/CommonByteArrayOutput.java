/*
 * Builds a binary message in memory through chainable writers over a ByteArrayOutputStream,
 * keeping its own count of bytes written. Integers written with writeDecimal take a tag byte
 * giving the number of value bytes that follow. Blobs and text take a 1-, 3- or 5-byte length
 * prefix, and arrays are written as a count followed by their elements. toByteArray can return the
 * buffer deflate-compressed. Fixed-width writers add raw bytes with no tag, so a reader must know
 * the exact sequence of calls.
 */
package com.quavilix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 扩充ByteArrayOutputStream
 * 
 */
public class CommonByteArrayOutput {

	/**
	 * Signed 3-byte (±2^23) and 5-byte (±2^39) ranges, used to choose writeDecimal tags 3 and 5.
	 */
	static public final int INT3_MIN_VALUE = -8388608;
	static public final int INT3_MAX_VALUE = 8388607;
	static public final long LONG5_MIN_VALUE = -549755813888L;
	static public final long LONG5_MAX_VALUE = 549755813887L;
	
	private ByteArrayOutputStream baos = null;
	/**
	 * Counts the bytes passed through this object's writers; size returns it instead of asking the
	 * stream.
	 */
	private int written;
	
	public CommonByteArrayOutput(int size) 
	{
		this.baos = new ByteArrayOutputStream(size); 
	}
	public CommonByteArrayOutput()
	{
		this.baos = new ByteArrayOutputStream(); 
	}

	/**
	 * 返回byte[]内容
	 * @param isCompress
	 * @return
	 */
	public byte[] toByteArray(boolean isCompress)
	{
		if (this.baos != null) {
			if (isCompress) {
				// Compresses at BEST_SPEED; the stream itself stays uncompressed, so later writes
				// are still possible.
				return CompressUtil.compressSpeed(this.baos.toByteArray());
			} else {
				return baos.toByteArray();
			}
		} else {
			return null;
		}
	}
	
	public byte[] toByteArray()
	{
		return toByteArray(false);
	}
	
	/**
	 * 【boolean】写入boolean值
	 * @param b
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeBoolean(boolean b) throws IOException
	{
		if ( ! b) {
			writeDecimal(0);
		} else {
			writeDecimal(1);
		}
		return this;
	}
	
	/**
	 * 【int[]】写入int[]
	 * @param v
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeDecimalIntArray(int[] v) throws IOException 
	{
		// An all-zero or empty array becomes a 0 marker followed by its length, and no elements;
		// for example, {0,0,0} is written as 0 then 3. A non-empty array's count is never 0, so a
		// leading 0 marks the collapsed form.
		if (isEmptyArray(v)) {
			writeDecimal(0);
			writeDecimal(v.length);//写入有效时的个数
		} else {
			writeDecimal(v.length);
			for (int i = 0; i < v.length; i++) {
				writeDecimal(v[i]);
			}
		}
		
		return this;
	}
	
	/**
	 * 【long[]】写入long[]
	 * @param v
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeLongArray(long[] v) throws IOException 
	{		
		if (isEmptyArray(v)) {
			writeDecimal(0);
			writeDecimal(v.length);//写入有效时的个数
		} else {
			writeDecimal(v.length);
			for (int i = 0; i < v.length; i++) {
				writeDecimal(v[i]);
			}
		}
		
		return this;
	}
	

	/**
	 * 【float[]】写入float[]
	 * @param v
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeFloatArray(float[] v) throws IOException 
	{		
		if (isEmptyArray(v)) {
			writeDecimal(0);
			writeDecimal(v.length);//写入有效时的个数
		} else {
			writeDecimal(v.length);
			for (int i = 0; i < v.length; i++) {
				// Elements are raw 4-byte floats, not tagged decimals.
				writeFloat(v[i]);
			}
		}
		
		return this;
	}
	
	/**
	 * 判断float[]是否全部为空
	 * @param v
	 * @return
	 */
	private boolean isEmptyArray(float[] v)
	{
		// -0.0F compares equal to 0 and counts as zero; NaN does not.
		boolean isAllZero = true;
		for (float f : v) {
			if (f != 0.0F) {
				isAllZero = false;
				break;
			}
		}
		
		return isAllZero;
	}
	
	/**
	 * 判断int[]是否全部为空
	 * @param v
	 * @return
	 */
	private boolean isEmptyArray(int[] v)
	{
		boolean isAllZero = true;
		for (int f : v) {
			if (f != 0.0F) {
				isAllZero = false;
				break;
			}
		}
		
		return isAllZero;
	}
	
	/**
	 * 判断long[]是否全部为空
	 * @param v
	 * @return
	 */
	private boolean isEmptyArray(long[] v)
	{
		boolean isAllZero = true;
		for (long f : v) {
			// A non-zero long never converts to 0.0F, so this is the same as comparing with 0.
			if (f != 0.0F) {
				isAllZero = false;
				break;
			}
		}
		
		return isAllZero;
	}
	
	/**
	 * 【text】写入text
	 * @param s
	 * @param isCompress 是否压缩
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeText(String s, boolean isCompress) throws IOException
	{
		// Empty text is the single byte 0, the same as an empty blob.
		if (StringUtil.isEmpty(s)) {
			writeByte(0);
		} else {
			byte[] b = s.getBytes("UTF-8");
			if (isCompress) {
				// Gzip is applied before the length prefix, so the prefix gives the compressed
				// size.
				b = CompressUtil.zip(b);
			}
			writeBlob(b);
		}
		
		
		return this;
	}
	
	/**
	 * 【text】写入text
	 * @param s
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeText(String s) throws IOException
	{
		if (StringUtil.isEmpty(s)) {
			writeByte(0);
		} else {
			writeBlob(s.getBytes("UTF-8"));
		}
		
		return this;
	}
	
	/**
	 * 【text】写入text
	 * @param s
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeText(StringBuffer s) throws IOException
	{
		if (s == null) {
			writeByte(0);
		} else {
			// Null and an empty buffer both end up as the single byte 0.
			writeBlob(s.toString().getBytes("UTF-8"));
		}
		
		return this;
	}
	
	/**
	 * 【blob】写入blob
	 * @param value
	 * @param offset
	 * @param length
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeBlob(byte[] value, int offset, int length) throws IOException
	{
		if (value == null || value.length == 0) {
			//空
			writeByte(0);
	    } else {
	    	
	        // Clamps the length to the bytes that remain after offset.
	        final int len = Math.min(length, value.length - offset);
	        // Lengths up to 253 fit in one byte, which keeps 0xFE and 0xFF free as markers; for
	        // example, 300 bytes gives 0xFF, two length bytes, then the data.
	        if (len <= 253) {
	            //若只有一个字节，返回字长度
	            writeByte((byte) len);
	            write(value, offset, len);
	        } else if (len <= 65535) {
	            //若有3个字节，第一个字节FF，第二第三字节表示字长度
	        	byte[] buff = new byte[3];
	            // The (short) cast keeps the low 16 bits, so lengths of 32768..65535 still fit in
	            // the two bytes.
	            buff[0] = (byte) 0xFF;
	            write(ByteUtil.toBytes(buff, 1, (short)len));
	            write(value, offset, len);
	        } else {
	            //若有5个字节，第一个字节FE，第二到第五个字节表示字长度
	        	byte[] buff = new byte[5];
	            buff[0] = (byte) 0xFE;
	            write(ByteUtil.toBytes(buff, 1, len));
	            write(value, offset, len);    
	        }
	    }
		
		return this;
	}
	
	/**
	 * 【blob】写入blob
	 * @param value
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeBlob(byte[] value) throws IOException
	{
		if (value == null || value.length == 0) {
			writeByte(0);
		} else {
			final int len = value.length;
			if (len <= 253) {
	            //若只有一个字节，返回字长度
	            writeByte((byte) len);
	            write(value);
	        } else if (len <= 65535) {
	            //若有3个字节，第一个字节FF，第二第三字节表示字长度
	        	byte[] buff = new byte[3];
	            buff[0] = (byte) 0xFF;
	            write(ByteUtil.toBytes(buff, 1, (short)len));
	            write(value);
	        } else {
	            //若有5个字节，第一个字节FE，第二到第五个字节表示字长度
	        	byte[] buff = new byte[5];
	            buff[0] = (byte) 0xFE;
	            write(ByteUtil.toBytes(buff, 1, len));
	            write(value);    
	        }
		}
		
		return this;
	}
	
	/**
	 * 【概念】写入一个整数
	 * @param v 整数
	 */
	public CommonByteArrayOutput writeDecimal(long v) throws IOException 
	{
		// Tag byte = number of value bytes: 0 for zero alone, then 1, 2, 3, 4, 5 or 8 by the
		// smallest fitting range; for example, 300 takes tag 2 plus 2 bytes, and 10,000,000
		// exceeds the 3-byte range and takes tag 4.
		if (v == 0) {
			writeByte(0);
		} else if (Byte.MIN_VALUE <= v && v <= Byte.MAX_VALUE) {
			byte[] b = new byte[2];
			b[0] = 1;
			b[1] = (byte)v;
			write(b);
		} else if (Short.MIN_VALUE <= v && v <= Short.MAX_VALUE) {
			byte[] b = new byte[3];
			b[0] = 2;
			ByteUtil.toBytes(b, 1, (short)v);
			write(b);
		} else if (INT3_MIN_VALUE <= v && v <= INT3_MAX_VALUE) {
			byte[] b = new byte[4];
			b[0] = 3;
			write(ByteUtil.toBytes3(b, 1, (int)v), 0, 4);
		} else if (Integer.MIN_VALUE <= v && v <= Integer.MAX_VALUE) {
			byte[] b = new byte[5];
			b[0] = 4;
			write(ByteUtil.toBytes(b, 1, (int)v), 0, 5);
		} else if (LONG5_MIN_VALUE <= v && v <= LONG5_MAX_VALUE) {
			byte[] b = new byte[6];
			b[0] = 5;
			write(ByteUtil.toBytes5(b, 1, v), 0, 6);
		} else if (Long.MIN_VALUE <= v && v <= Long.MAX_VALUE) {
			byte[] b = new byte[9];
			b[0] = 8;
			write(ByteUtil.toBytes(b, 1, v), 0, 9);
		}

		return this;
	}
	
	/**
	 * 写入1字节
	 * @param v
	 * @return
	 * @throws IOException
	 */
	public CommonByteArrayOutput writeByte(int v) throws IOException {
		written++;
		// Only the low 8 bits of v are stored.
		baos.write((byte)v);
		return this;
	}
	public CommonByteArrayOutput write(byte[] b) throws IOException 
	{
		return write(b, false);
	}
	
	/**
	 * 复写，可标记写入大小
	 * @param b 要写入的内容
	 * @param withLength 是否写入大小
	 * @return
	 * @throws IOException
	 */
	public CommonByteArrayOutput write(byte[] b, boolean withLength) throws IOException 
	{
		// Null writes the single byte 0 whatever withLength is, which reads the same as an empty
		// array with a length prefix.
		if(b == null){
			writeDecimal(0);
			return this;
		}
		
		if(withLength){
			// This prefix uses the writeDecimal encoding, not the blob length format.
			writeDecimal(b.length);
		}
		
		written += b.length;
		baos.write(b);
		return this;
	}
	
	public CommonByteArrayOutput write(byte[] b, int off, int len) throws IOException 
	{
		written += len;
		baos.write(b,off,len);
		return this;
	}
	
	public CommonByteArrayOutput writeShort(int v) throws IOException 
	{
		written += 2;
		baos.write(ByteUtil.toBytes((short)v));
		return this;
	}
	
	
	public CommonByteArrayOutput writeInt(int v) throws IOException 
	{
		written += 4;
		baos.write(ByteUtil.toBytes(v));
		return this;
	}

	public CommonByteArrayOutput writeFloat(float v) throws IOException 
	{
		written += 4;
		baos.write(ByteUtil.toBytes(v));
		return this;
	}
	
	public CommonByteArrayOutput writeDouble(double v) throws IOException 
	{
		written += 8;
		baos.write(ByteUtil.toBytes(v));
		return this;
	}
	
	/**
	 * 复写
	 * @param cbao 要写入的内容
	 * @param withLength 是否写入长度
	 * @return
	 */
	public CommonByteArrayOutput write(CommonByteArrayOutput cbao, boolean withLength) throws IOException
	{
		if (withLength) {
			// Only the other object's uncompressed bytes are copied, optionally after a
			// writeDecimal length.
			write(cbao.toByteArray(), true);
		} else {
			write(cbao.toByteArray());
		}

		return this;
	}
	
	/**
	 * 已写入的内容总大小
	 * @return
	 */
	public int size() {
		// Equals the uncompressed byte count and ignores any compression applied by toByteArray.
		return written;
	}
}

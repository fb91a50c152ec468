package com.quavilix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 转换器
 * 
 * 
 */
public class ConvUtil {
	
	static Logger logger = Logger.getLogger(ConvUtil.class);

	/**
	 * byte[]转换int 4byte
	 * @param bytes
	 * @param offset
	 * @return
	 */
	public static int bytesToInt(byte[] bytes,int offset)
	{
		// Little-endian: bytes[offset] is the lowest byte, and the masks drop the sign extension
		// of negative bytes. Example: 01 02 03 04 gives 0x04030201.
		int b4 = (bytes[offset+3]<<24) & 0xff000000;
		int b3 = (bytes[offset+2]<<16) & 0x00ff0000;
		int b2 = (bytes[offset+1]<<8) & 0x0000ff00;
	    int b1 = bytes[offset] & 0xff;
	    return b4 | b3 | b2 | b1;
	}
	
	
	/**
	 * byte[] 转换String
	 * @param bytes 需要转换的byte[]
	 * @param offset 起始偏移
	 * @return 转换后的string
	 */
	public static String bytesToString(byte[] bytes,int offset)
	{
		// Decoded with the platform default charset. The text ends at the first NUL char, matching
		// the zero padding of writeWithNull.
		String value=new String(bytes,offset,bytes.length-offset);
		
		int idx=value.indexOf((byte)0);
		
		if(idx==-1)
		{
			return value;
		}
		else
		{
			value=value.substring(0,idx);
			
			return value;
		}
		
		
	}
	

	/**
	 * byte[]转换long
	 * 
	 * @param bytes
	 *            byte[] bytes Big endian
	 * @param offset
	 *            start offset
	 * @return long value
	 */
	public static long bytesToLongJava(byte[] bytes, int offset) {
		// Big-endian, the reverse of longToBytesJava: bytes[offset] is the highest byte. Example:
		// six zero bytes, then 01 00, gives 256.
		return ((((long) bytes[7 + offset] & 0xff))
				+ (((long) bytes[6 + offset] & 0xff) << 8)
				+ (((long) bytes[5 + offset] & 0xff) << 16)
				+ (((long) bytes[4 + offset] & 0xff) << 24)
				+ (((long) bytes[3 + offset] & 0xff) << 32)
				+ (((long) bytes[2 + offset] & 0xff) << 40)
				+ (((long) bytes[1 + offset] & 0xff) << 48) + (((long) bytes[0
				+ offset] & 0xff) << 56));
	}

	/**
	 * Little endian
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int readLITInt(byte[] data, int offset) {
		return readLITInt(data, offset, 4);
	}

	/**
	 * Little endian
	 * 
	 * @param data
	 * @param offset
	 * @param len
	 * @return
	 */
	public static int readLITInt(byte[] data, int offset, int len) {
		int ret = 0;
		final int off = offset;
		final int end = off + len;
		// Walks from the last byte down so the first byte ends up lowest. Example: len 3 over 01
		// 02 03 gives 0x030201. With len below 4 the result is never negative.
		for (int i = end - 1; i >= off; i--) {
			ret <<= 8; // 8bit left shift
			if (data[i] >= 0) {
				// 这里没有检测空值 for NULL_DATA, NULL_DATA_SHORT, NULL_DATA_3INT
				ret |= data[i];
			} else {
				// Adds 256 to turn a negative byte into its unsigned value 128..255.
				ret |= (data[i] + 256);
			}
		}
		return ret;
	}
	
	/**
	 * int转换byte[] 4byte
	 * 
	 * @param intValue
	 * @return
	 */
	public static byte[] intToBytes(int intValue) {
		// Little-endian, the inverse of bytesToInt and of readLITInt with len 4.
		byte[] bytes = new byte[4];

		int index = 0;
		// 逐字节拆分
		// low bit
		bytes[index] = (byte) (intValue & 0xff);
		index++;
		bytes[index] = (byte) ((intValue & 0xff00) >> 8);
		index++;
		bytes[index] = (byte) ((intValue & 0xff0000) >> 16);
		index++;
		bytes[index] = (byte) ((intValue & 0xff000000) >> 24);
		// high bit
		return bytes;
	}

	/**
	 * long转换byte[] java8字节 Big endian
	 * 
	 * @param n
	 *            long value
	 * @return
	 */
	public static byte[] longToBytesJava(long n) {
		byte[] b = new byte[8];
		// The highest byte goes to b[0], and each cast keeps only the low 8 bits.
		b[7] = (byte) n;
		n >>>= 8;
		b[6] = (byte) n;
		n >>>= 8;
		b[5] = (byte) n;
		n >>>= 8;
		b[4] = (byte) n;
		n >>>= 8;
		b[3] = (byte) n;
		n >>>= 8;
		b[2] = (byte) n;
		n >>>= 8;
		b[1] = (byte) n;
		n >>>= 8;
		b[0] = (byte) n;
		return b;
	}
	
	
	/**
	 * 字符串是否为数字
	 * 
	 * @param num
	 * @return
	 */
	public static boolean isNumber(String num) {
		/* 测试字符串是否为数字 */
		try {
			// Accepts only values in int range after trimming, so "1.5" and "2147483648" give
			// false; a null num throws NullPointerException.
			Integer.parseInt(num.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * write int to outputstream
	 * 
	 * @param value
	 * @throws IOException
	 */
	public static void writeIntToBytes(ByteArrayOutputStream baos,
			int value) throws IOException {
		byte[] bs = intToBytes(value);
		baos.write(bs, 0, bs.length);
	}
	
	/**
	 * write long to outputstream
	 * 
	 * @param value
	 * @throws IOException
	 */
	public static void writeLongToBytesJava(ByteArrayOutputStream baos,
			long value) throws IOException {
		byte[] bs = longToBytesJava(value);
		baos.write(bs, 0, bs.length);
	}
	
	
	/**
	 * 按照长度写入不够的补空
	 * @param baos
	 * @param src 写入的内容
	 * @param maxLen 长度
	 * @throws IOException
	 */
	public static void writeWithNull(ByteArrayOutputStream baos,byte[] src,int maxLen) throws IOException
	{
		// Always writes exactly maxLen bytes: a longer src is cut and a shorter src is padded with
		// zeros. Example: 3 bytes with maxLen 8 add 5 zero bytes.
		if (src.length <= maxLen) {
			baos.write(src, 0, src.length);
		} else {
			//超出给定范围
			baos.write(src, 0, maxLen);
		}
		// Negative when src was cut, so no padding is written.
		int remain = maxLen - src.length;
		for (int i = 0; i < remain; i++) {
			baos.write(0);
		}
	}
	
}

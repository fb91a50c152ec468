/*
 * Wraps java.util.zip. compress and compressSpeed deflate to zlib-format bytes at best compression
 * and best speed; decompress inflates such bytes; zip and unZip use gzip streams. The deflate and
 * inflate methods swallow exceptions and return whatever output was produced, or null if no output
 * buffer was created. zip and unZip pass IOException on to the caller.
 */
package com.quavilix.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

/**
 * 压缩用类
 *
 */
public class CompressUtil
{
	/**
	 * 压缩
	 * @param  src要压缩的String
	 * @return  成功后的压缩结果
	 */
	public static byte [] compress(String src)
	{
		// String.getBytes() uses the platform default charset, so the same text can compress to
		// different bytes on different JVMs.
		byte[] dataByte = src.getBytes();
		ByteArrayOutputStream bao = null;
		Deflater deflater = null;
		try {
			deflater = new Deflater();
			deflater.setLevel(Deflater.BEST_COMPRESSION);//设置压缩模式
			deflater.setInput(dataByte);
			// finish() comes before the loop so that deflate flushes all input; the loop then
			// drains 1024-byte chunks until finished.
			deflater.finish();
			// 目标输出
			bao = new ByteArrayOutputStream(dataByte.length);
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				int compByte = deflater.deflate(buf);
				bao.write(buf, 0, compByte);
			}
		} catch (Exception e) {
			
		} finally {
			try {
				if (bao != null) {
					bao.close();
				}
			} catch (IOException e) {
				
			}
			// end() releases the Deflater's native resources.
			deflater.end();
		}
		if (bao != null) {
			return bao.toByteArray();
		} else {
			return null;
		}
	}
	
	/**
	 * 快速压缩
	 * @param src要压缩的byte[]
	 * @return  成功后的压缩结果
	 */
	public static byte [] compressSpeed(byte[] src)
	{
		byte[] dataByte = src;
		ByteArrayOutputStream bao = null;
		Deflater deflater = null;
		try {
			deflater = new Deflater();
			deflater.setLevel(Deflater.BEST_SPEED);//设置压缩模式
			deflater.setInput(dataByte);
			deflater.finish();
			// 目标输出
			bao = new ByteArrayOutputStream(dataByte.length);
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				int compByte = deflater.deflate(buf);
				bao.write(buf, 0, compByte);
			}
		} catch (Exception e) {
			
		} finally {
			try {
				if (bao != null) {
					bao.close();
				}
			} catch (IOException e) {
				
			}
			deflater.end();
		}
		if (bao != null) {
			return bao.toByteArray();
		} else {
			return null;
		}
	}
	
	
	
	
	/**
	 * 解压缩
	 * 
	 * @param  data 输入的字符
	 * @return  解压缩后的byte[]
	 */
	public static byte [] decompress(byte[] data)
	{
		ByteArrayOutputStream bao = null;
		try {
			// 1、解压缩			
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			
			// 2、解压缩完成到输出
			try {
				bao = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				while (!inflater.finished()) {
					int compByte = inflater.inflate(buf);
					// Stops when nothing is produced and more input or a preset dictionary is
					// needed, so truncated data cannot loop forever; the partial output is
					// returned.
					if (compByte == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						break;
					}
					bao.write(buf, 0, compByte);
				}
			} catch (DataFormatException e) {
				
			} catch (Exception e) {
				
			} finally {
				try {
					if (bao != null) {
						bao.close();
					}
				} catch (IOException e) {
					
				}
				inflater.end();
			}
		} catch (Exception e) {
			
		} finally {
			
			if (bao != null) {
				 // A return inside finally hands back partial output even when an exception was
				 // thrown.
				 return bao.toByteArray();
			}
		}
		return null;
	}
	
	
	
/*
 *java 内存工具-字节 压缩与解压
 */
public static byte[] zip(byte[] data) throws IOException
{
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	GZIPOutputStream gout = new GZIPOutputStream(out);
	gout.write(data);
	// close() writes the gzip trailer, so it must come before toByteArray.
	gout.close();
	return out.toByteArray();
}

public static byte[] unZip(byte[] data) throws IOException
{
	ByteArrayInputStream in = new ByteArrayInputStream(data);
	GZIPInputStream gin = new GZIPInputStream(in);
	data = FileUtil.readAll(gin);
	gin.close();
	return data;
}
	
	
}

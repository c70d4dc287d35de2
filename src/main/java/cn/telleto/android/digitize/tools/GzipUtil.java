/*
 * Compresses or decompresses whole byte arrays in memory with java.util.zip GZIP streams. Each
 * call builds its own streams, and neither method catches IOException.
 */
package cn.telleto.android.digitize.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip工具类
 */
public class GzipUtil {

	/**
	 * 压缩（空输入原样返回）
	 */
	public static byte[] compress(byte[] bt) throws IOException{
		byte[] reByte = null;
		if (bt == null || bt.length == 0){
			// Null or empty input is returned as the same reference, uncompressed.
			return bt;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzipout = new GZIPOutputStream(out);
		gzipout.write(bt);
		// Closing finishes the gzip stream and writes its trailer, so it must happen before
		// toByteArray.
		gzipout.close();
	    reByte = out.toByteArray();
		return reByte;
	}
	 
	
	
	/**
	 * 解压
	 */
	public static byte[] decompress(byte[] bt) throws IOException {
		byte[] reByte = null;
		if (bt == null || bt.length == 0) {
			// Here null or empty input gives null, not an empty array.
			return reByte;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(bt);
		GZIPInputStream gzipin = new GZIPInputStream(in);
		byte[] buf = new byte[256];
		int num = -1;
		while ((num = gzipin.read(buf)) >= 0) {
			out.write(buf, 0, num);
		}
		reByte = out.toByteArray();
		return reByte;
	}
	
}

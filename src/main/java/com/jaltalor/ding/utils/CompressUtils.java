/*
 * Turns a response body into UTF-8 text. Null or empty input gives "". Bytes starting with the
 * GZIP magic 0x1f 0x8b are inflated; anything else is decoded as it is.
 */
package com.jaltalor.ding.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 服务器返回的数据为GZIP压缩；不是GZIP的（如exit）原样返回
 */
public class CompressUtils {

	public static String strByteUnCompress(byte[] bytes) throws IOException {
		if (bytes == null || bytes.length == 0) {
			return "";
		}
		// Masking with 0xff lets the signed byte match 0x8b. Without the mask, bytes[1] reads as
		// -117 and never equals 0x8b.
		if (bytes.length < 2 || (bytes[0] & 0xff) != 0x1f || (bytes[1] & 0xff) != 0x8b) {
			return new String(bytes, "UTF-8");
		}
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

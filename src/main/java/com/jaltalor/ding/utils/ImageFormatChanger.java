/*
 * Encodes an image as Base64 PNG text on one line.
 */
package com.jaltalor.ding.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageFormatChanger {

	/**
	 * 图片转成PNG的Base64字符串（上传时suffix为png）
	 * 
	 * @param imgPath 不为null时读取该文件，否则用bitmap
	 * @param bitmap
	 * @param imgFormat 未使用
	 * @return 没有图片时返回null
	 */
	public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
		if (imgPath != null) {
			// A non-null path replaces the bitmap argument. If the file cannot be decoded,
			// decodeFile gives null and the method returns null even when a bitmap was passed.
			bitmap = BitmapFactory.decodeFile(imgPath);
		}
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect. NO_WRAP keeps the Base64 output free of
		// line breaks.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}

/*
 * Shrinks a bitmap proportionally to fit a longest-side limit and never enlarges it.
 */
package com.jaltalor.ding.utils;

import android.graphics.Bitmap;

public class MBitMapUtils {

	/**
	 * 按比例缩放，使最长边不超过maxLength，返回新的图片（不超过时返回原图）
	 */
	public static Bitmap scale(Bitmap bitmap, int maxLength) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= maxLength && h <= maxLength) {
			return bitmap;
		}
		// Example: 4000x3000 with maxLength 1000 gives ratio 0.25 and a 1000x750 result.
		// Math.max(1, ...) stops a very thin side from rounding to 0.
		float ratio = (float) maxLength / Math.max(w, h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)),
				Math.max(1, Math.round(h * ratio)), true);
	}
}

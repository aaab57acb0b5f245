/*
 * ImageView that clips its normal drawing to the largest circle centred in the view. A 100x80 view
 * gets radius 40 at (50, 40). The path object is reused on every draw and the canvas is restored
 * afterwards.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按ImageView原样绘制，再裁成内切圆。
 */
public class CircularImage extends ImageView {

	private final Path mPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPath.reset();
		mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip even if super.onDraw left extra saves on
		// the canvas.
		canvas.restoreToCount(save);
	}
}

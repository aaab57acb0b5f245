/*
 * Places children in rows from left to right, starting a new row when the next child would pass
 * the right padding edge; each row is as tall as its tallest child. onMeasure and onLayout repeat
 * the same walk, so a change to the wrap rule must be made in both.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 已选联系人头像的流式布局：子View从左到右排列，一行放不下时换行。
 */
public class PredicateLayout extends LinearLayout {

	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width the limit is Integer.MAX_VALUE, so all children share one row.
		int max = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0, right = x;
		// Children get an unlimited height so each reports its natural height.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, childHeightSpec);
			int cw = child.getMeasuredWidth();
			// The x > left padding test keeps a child wider than the row on its own row instead of
			// leaving an empty row first. Example: limit 300, x 250, child 80 gives 330, so it
			// moves to a new row at the left padding.
			if (x + cw > max && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowH;
				rowH = 0;
			}
			x += cw;
			right = Math.max(right, x);
			rowH = Math.max(rowH, child.getMeasuredHeight());
		}
		// Size is the widest row and the summed row heights plus padding, then fitted to the
		// parent's specs by resolveSize.
		setMeasuredDimension(resolveSize(right + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowH + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row limit comes from the assigned bounds: right minus left, less the right padding.
		int max = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (x + cw > max && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowH;
				rowH = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw;
			rowH = Math.max(rowH, ch);
		}
	}
}

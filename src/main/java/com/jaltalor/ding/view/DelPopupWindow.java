/*
 * Shows the popupwindow_item layout as a small popup placed beside a given view, with a
 * fade-and-grow entry animation. The constructor inflates the layout and sets a transparent
 * background once. After that, show can be called with a parent view, which the popup is attached
 * to, and a second view whose window y-coordinate sets the popup's height on screen.
 */
package com.jaltalor.ding.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jaltalor.ding.R;
import com.jaltalor.ding.utils.DensityUtil;

public class DelPopupWindow extends PopupWindow {

	View contentView;
	RelativeLayout rl_del;
	private Activity activity;

	public DelPopupWindow(Activity activity) {
		this.activity = activity;
		this.setOutsideTouchable(false);
		contentView = View.inflate(activity, R.layout.popupwindow_item, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fully transparent drawable is used, so only the inflated layout's own background is
		// drawn.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		rl_del = (RelativeLayout) contentView.findViewById(R.id.rl_del);

	}

	public void show(View v, View view) {
		int[] locations = new int[2];
		view.getLocationInWindow(locations); // 获取在当前窗口内的坐标
		// With RIGHT|TOP gravity, x is measured from the right edge, so 120 dp is the gap on that
		// side. At density 2.0 that is 240 px. The top is 100 px above the view's window y, so a
		// view at y=500 places the popup at 400.
		int width = DensityUtil.dip2px(activity, 120);
		this.showAtLocation(v, Gravity.RIGHT | Gravity.TOP,
				width, locations[1] - 100);
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(500);
		// The scale pivot is the left edge and the vertical middle, so the content grows rightward
		// while staying centred vertically. AnimationSet(false) keeps each animation's own
		// interpolator, and both run together for 500 ms.
		ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(500);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(aa);
		as.addAnimation(sa);
		contentView.startAnimation(as);

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}

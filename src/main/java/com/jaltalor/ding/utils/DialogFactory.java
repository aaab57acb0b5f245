/*
 * Builds a loading dialog from the loading_dialog layout, with the loading animation already
 * running on its img view. The caller decides when to show and dismiss it.
 */
package com.jaltalor.ding.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.jaltalor.ding.R;

public class DialogFactory {

	/**
	 * 加载中对话框（未显示）。返回键可关闭，点外部不关闭
	 */
	public static Dialog createLoadingDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		// The animation starts before the dialog is shown, so it is already moving when show() is
		// called.
		view.findViewById(R.id.img).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		return dialog;
	}
}

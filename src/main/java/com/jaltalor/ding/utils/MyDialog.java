/*
 * A Dialog whose content is the inflated R.layout.mydialog, built in both constructors. setTitle
 * writes into that layout's title view. The positive and negative listeners attach to its confirm
 * and cancel images rather than to standard dialog buttons.
 */
package com.jaltalor.ding.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ding.R;

public class MyDialog extends Dialog {
	private TextView dialog_title;
	private ImageView iv_dialog_cancel;
	private ImageView iv_dialog_confirm;

	public MyDialog(Context context) {
		super(context);
		// context must be assigned before setCustomView runs, because setCustomView inflates the
		// layout with it.
		this.context = context;
		setCustomView();
	}
	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCustomView();
	}

	/**
	 * Declared after the constructors but assigned in them; declaration order does not matter here
	 * because the field has no initializer.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void setCustomView(){
		View mView = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
		dialog_title = (TextView) mView.findViewById(R.id.dialog_title);
		iv_dialog_cancel = (ImageView) mView.findViewById(R.id.iv_dialog_cancel);
		iv_dialog_confirm = (ImageView) mView.findViewById(R.id.iv_dialog_confirm);
		super.setContentView(mView);
	}
	@Override
	public void setTitle(CharSequence title) {
		// Overrides the platform title, so the text goes into the layout's dialog_title instead of
		// the window title.
		dialog_title.setText(title);
	}

	public void setOnPositiveListener(View.OnClickListener listener){
		iv_dialog_confirm.setOnClickListener(listener);
	}
	public void setOnNegativeListener(View.OnClickListener listener){
		iv_dialog_cancel.setOnClickListener(listener);
	}
}

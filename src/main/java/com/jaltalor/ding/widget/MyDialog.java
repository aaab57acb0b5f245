/*
 * A dialog whose content is the mydialog layout, with a title text and two image buttons. Both
 * constructors inflate the layout immediately, so setTitle and the listener setters can be called
 * right after construction. Callers attach their own click handlers for confirm and cancel,
 * because the class adds no other handlers to those images.
 */
package com.jaltalor.ding.widget;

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
	/**
	 * Used only to get a LayoutInflater in setCustomView.
	 */
	Context context;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
		setCustomView();
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCustomView();
	}

	private ImageView iv_dialog_cancel;
	private ImageView iv_dialog_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Finds the title and both image buttons before setting the content, so the setters below have
	 * their targets.
	 */
	private void setCustomView() {
		View mView = LayoutInflater.from(context).inflate(R.layout.mydialog,
				null);
		dialog_title = (TextView) mView.findViewById(R.id.dialog_title);
		iv_dialog_cancel = (ImageView) mView
				.findViewById(R.id.iv_dialog_cancel);
		iv_dialog_confirm = (ImageView) mView
				.findViewById(R.id.iv_dialog_confirm);

		super.setContentView(mView);

	}

	/**
	 * Writes into the layout's own title view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		dialog_title.setText(title);
	}

	/**
	 * Replaces any earlier confirm handler.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		iv_dialog_confirm.setOnClickListener(listener);
	}

	/**
	 * Replaces any earlier cancel handler.
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
		iv_dialog_cancel.setOnClickListener(listener);
	}

}

/*
 * A dialog that shows one message and a single confirm image button. The view is inflated in the
 * constructor, so setRemind and the listener can be set before show().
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

/**
 * 单按钮Dialog
 *
 */


public class RemindDialog extends Dialog {

	private String TAG = "RemindDialog";
	private TextView dialog_remind;
	private ImageView iv_dialog_confirm;
	private Context context;

	public RemindDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public RemindDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Public, so it can be called again, but a second call inflates a new view and replaces the
	 * content, losing text and listeners set earlier.
	 */
	public void initView() {
		View mView = LayoutInflater.from(context).inflate(R.layout.remind_dialog, null);
		dialog_remind = (TextView) mView.findViewById(R.id.dialog_remind);
		iv_dialog_confirm = (ImageView) mView.findViewById(R.id.iv_dialog_confirm);
		super.setContentView(mView);
	}

	/**
	 * Sets the message text shown in the dialog body.
	 */
	public void setRemind(String remind) {
		dialog_remind.setText(remind);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		// The confirm button only runs this listener and does not dismiss the dialog by itself.
		iv_dialog_confirm.setOnClickListener(listener);
	}
}

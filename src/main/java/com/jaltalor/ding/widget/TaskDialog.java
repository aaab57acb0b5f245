/*
 * A dialog with a title, a content field and confirm and cancel image buttons, built in the
 * constructor so the setters work before show(). getRemark returns the trimmed content text.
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

public class TaskDialog extends Dialog {

	private TextView dialog_title,et_reply_content;
	private ImageView iv_dialog_confirm, iv_dialog_cancel;
	Context context;

	public TaskDialog(Context context) {
		super(context);
		this.context = context;
		setCustomView();
	}

	public TaskDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCustomView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void setCustomView() {
		View mView = LayoutInflater.from(context).inflate(	R.layout.task_dialog, null);
		dialog_title = (TextView) mView.findViewById(R.id.dialog_title);
		iv_dialog_cancel = (ImageView) mView.findViewById(R.id.iv_dialog_cancel);
		iv_dialog_confirm = (ImageView) mView.findViewById(R.id.iv_dialog_confirm);
		// Cast to TextView, which also covers an EditText, since EditText extends TextView.
		et_reply_content = (TextView) mView.findViewById(R.id.et_reply_content);
		super.setContentView(mView);
	}

	/**
	 * 设置大标题的值
	 * 
	 * @param title
	 */

	@Override
	public void setTitle(CharSequence title) {
		// Puts the title into the layout's text view instead of the platform title bar.
		dialog_title.setText(title);
	}

	public String getRemark() {
		// Trimmed, so whitespace-only content gives an empty string.
		return et_reply_content.getText().toString().trim();
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		// Clicking only runs the listener; the caller dismisses the dialog.
		iv_dialog_confirm.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		iv_dialog_cancel.setOnClickListener(listener);
	}

}

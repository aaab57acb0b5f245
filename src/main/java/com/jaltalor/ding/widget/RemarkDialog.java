/*
 * A custom dialog with a title, a text field and confirm and cancel image buttons. The view is
 * built in the constructor, so the setters work before show(). The caller's click listeners read
 * getRemark and decide when to dismiss.
 */
package com.jaltalor.ding.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ding.R;

public class RemarkDialog extends Dialog {

	private EditText dialog_edit;
	private TextView dialog_title;
	private ImageView iv_dialog_confirm, iv_dialog_cancel;
	Context context;

	public RemarkDialog(Context context) {
		super(context);
		this.context = context;
		setCustomView();
	}

	public RemarkDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCustomView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs from both constructors, so each view field is set before any setter can use it.
	 */
	private void setCustomView() {
		View mView = LayoutInflater.from(context).inflate(	R.layout.dialog_enter_remark, null);
		dialog_title = (TextView) mView.findViewById(R.id.dialog_title);
		dialog_edit = (EditText) mView.findViewById(R.id.dialog_edit);
		iv_dialog_cancel = (ImageView) mView.findViewById(R.id.iv_dialog_cancel);
		iv_dialog_confirm = (ImageView) mView.findViewById(R.id.iv_dialog_confirm);
		super.setContentView(mView);
	}

	/**
	 * 设置大标题的值
	 * 
	 * @param title
	 */

	@Override
	public void setTitle(CharSequence title) {
		// Overridden so the title goes into the layout's own text view, not the platform title
		// bar.
		dialog_title.setText(title);
	}

	public String getRemark() {
		// Whitespace-only input comes back as an empty string.
		return dialog_edit.getText().toString().trim();
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		// Clicking only runs the given listener; nothing here dismisses the dialog.
		iv_dialog_confirm.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		iv_dialog_cancel.setOnClickListener(listener);
	}

}

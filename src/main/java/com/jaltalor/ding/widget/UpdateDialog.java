/*
 * A dialog with a title, a description, a progress bar and two text buttons, built in the
 * constructor. Its setters show or hide parts, so the same dialog can first ask a question and
 * then show progress. The buttons only run the caller's listeners.
 */
package com.jaltalor.ding.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltalor.ding.R;

public class UpdateDialog extends Dialog {

	private TextView dialog_title;
	private TextView dialog_des;
	private TextView iv_dialog_cancel;
	private TextView iv_dialog_confirm;
	private ProgressBar pb_update;
	private View view;
	Context context;

	public UpdateDialog(Context context) {
		super(context);
		this.context = context;
		setCustomView();
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCustomView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs from both constructors, so each view field is set before any setter uses it.
	 */
	private void setCustomView() {
		View mView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
		dialog_title = (TextView) mView.findViewById(R.id.dialog_title);
		iv_dialog_cancel = (TextView) mView.findViewById(R.id.tv_dialog_cancel);
		pb_update = (ProgressBar) mView.findViewById(R.id.pb_update);
		iv_dialog_confirm = (TextView) mView.findViewById(R.id.tv_dialog_confirm);
		dialog_des = (TextView) mView.findViewById(R.id.dialog_des);
		// Shown and hidden together with the title by setTitleVisible.
		view = mView.findViewById(R.id.view);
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

	public void setDes(String des) {
		dialog_des.setText(des);
	}

	/**
	 * Only shows the bar; nothing here hides it again.
	 */
	public void setPbUpdateViewVisible() {
		pb_update.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE frees the title's space as well as hiding it, so the description moves up.
	 */
	public void setTitleVisible(boolean visible) {
		if (visible) {
			dialog_title.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		} else {
			dialog_title.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Both buttons are shown or hidden together; neither can be toggled alone.
	 */
	public void setButtonVisible(boolean visible) {
		if (visible) {
			iv_dialog_confirm.setVisibility(View.VISIBLE);
			iv_dialog_cancel.setVisibility(View.VISIBLE);
		} else {
			iv_dialog_confirm.setVisibility(View.GONE);
			iv_dialog_cancel.setVisibility(View.GONE);
		}
	}

	public void setPbUpdate(int progress) {
		// ProgressBar clamps values outside the range 0 to its max.
		pb_update.setProgress(progress);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		// Clicking only runs the listener; nothing here dismisses the dialog.
		iv_dialog_confirm.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		iv_dialog_cancel.setOnClickListener(listener);
	}

}

/*
 * Shows the full receiver list for a task the user started. The list arrives as the serializable
 * "receiver" extra and is handed to TaskHisMoreInfoListView. Cancel closes this screen together
 * with the topmost remaining registered activity, while back closes only this one. Both paths
 * unregister from ActivityManageUtils, and session timing is reported to MobclickAgent in onResume
 * and onPause.
 */
package com.jaltalor.ding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.Receiver;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.widget.TaskHisMoreInfoListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我发起的更多收悉人员界面
 */
@ContentView(R.layout.activity_task_more_his_info)
public class MoreHisInformActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.iv_cancel)
	ImageView iv_cancel;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.listView)
	TaskHisMoreInfoListView listView;
	private List<Receiver> receiverList;

	private String TAG = "MoreHisInformActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registers with the shared activity registry; goMain and goBack both remove the entry
		// before finishing.
		ActivityManageUtils.getInstance(this).addActivity(this);
		Logger.d(TAG,
				"ActivityCount===="
						+ ActivityManageUtils.getInstance(this).getCount());
		initView();
		initData();
	}

	@Override
	protected void initData() {
		// 接收我发起的任务列表的receiver
		receiverList = (List<Receiver>) this.getIntent().getSerializableExtra(
				"receiver");
		if (receiverList != null) {
			// The list is passed with null as the second argument.
			listView.init(receiverList, null);
		}
	}

	@Override
	protected void initView() {
		iv_cancel.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancel:
			goMain();
			break;
		case R.id.iv_back:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * This screen leaves the registry first, so getTopActivity is asked only about the screens
	 * that remain. That activity is finished and removed too, then this one finishes with a
	 * slide-down exit.
	 */
	private void goMain() {
		ActivityManageUtils.getInstance(this).removeActivity(this);
		Logger.d(TAG,
				"ActivityCount====="
						+ ActivityManageUtils.getInstance(this).getCount());
		Logger.d(TAG,
				"ActivityCount=====top="
						+ ActivityManageUtils.getInstance(this).getTopActivity());
		Activity activity = ActivityManageUtils.getInstance(this)
				.getTopActivity();
		activity.finish();
		ActivityManageUtils.getInstance(this).removeActivity(activity);
		finish();
		overridePendingTransition(0, R.anim.bottom_down_out);
	}

	private void goBack() {
		// Removes only this screen's registry entry, leaving the one below it open.
		ActivityManageUtils.getInstance(this).removeActivity(this);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message code for NEWWORK_FAILED; the handler below closes the loading dialog and shows the
	 * network failure toast when it receives a message with this code.
	 */
	private final int NEWWORK_FAILED = 2;
	/**
	 * Messages with any other what value fall through to the default Handler behaviour.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NEWWORK_FAILED:
				dialogUtils.closeLoadingDialog();
				dialogUtils.showToast(MoreHisInformActivity.this,
						Constant.HttpFailReminder, Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

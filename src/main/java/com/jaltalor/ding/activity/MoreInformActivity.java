/*
 * Shows the full receiver list for a task. The list arrives as the serializable "receiver" extra
 * and is handed to TaskMoreInfoListView. Back closes only this screen. Cancel closes this screen
 * and the topmost remaining registered activity, and if the registry is then empty it relaunches
 * the app from its launch intent so the user is not left with no screen. MobclickAgent timing is
 * paired in onResume and onPause.
 */
package com.jaltalor.ding.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.Receiver;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.widget.TaskMoreInfoListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 更多收悉人员界面
 */
@ContentView(R.layout.activity_task_more_info)
public class MoreInformActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_cancel)
	ImageView iv_cancel;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.listView)
	TaskMoreInfoListView listView;
	private List<Receiver> receiverList;

	private String TAG = "MoreInformActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and before ViewUtils.inject sets the @ContentView
		// layout, since a window feature can't be requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(this).addActivity(this);
		Logger.d(TAG,
				"ActivityCount===="
						+ ActivityManageUtils.getInstance(this).getCount());
		initView();
		initData();
	}

	@Override
	protected void initData() {
		// 接收传入的receiver列表
		receiverList = (List<Receiver>) this.getIntent().getSerializableExtra(
				"receiver");
		if (receiverList != null) {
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
	 * Removing this screen first makes getTopActivity return a different registered activity,
	 * which is then finished and removed as well.
	 */
	private void goMain() {
		ActivityManageUtils.getInstance(this).removeActivity(this);
		Activity activity = ActivityManageUtils.getInstance(this).getTopActivity();
		activity.finish();
		ActivityManageUtils.getInstance(this).removeActivity(activity);
		Logger.d(TAG,
				"ActivityCount====="
						+ ActivityManageUtils.getInstance(this).getCount());
		// 已无界面时重新启动应用
		if (ActivityManageUtils.getInstance(this).getCount() == 0) {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			Intent intent = new Intent();
			intent = packageManager.getLaunchIntentForPackage("com.jaltalor.ding");
			// getLaunchIntentForPackage returns null when the package has no launcher entry; then
			// only a log line is written and this screen still finishes.
			if (intent == null) {
				Logger.d(TAG, "APP not found!");
			} else {
				// The launch goes through the application context because this activity is about
				// to finish.
				getApplicationContext().startActivity(intent);
			}
			finish();
		} else {
			finish();
		}

		// Called right after finish so the slide-down exit replaces the default transition.
		overridePendingTransition(0, R.anim.bottom_down_out);
	}

	private void goBack() {
		// Removes only this screen's registry entry before finishing.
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
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NEWWORK_FAILED:
				dialogUtils.closeLoadingDialog();
				dialogUtils.showToast(MoreInformActivity.this,
						Constant.HttpFailReminder, Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

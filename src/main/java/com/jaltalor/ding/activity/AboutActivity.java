/*
 * Shows the app's installed version name on a simple screen. The top-left back icon and the
 * hardware back key both leave through goBack, which also removes the screen from
 * ActivityManageUtils.
 */
package com.jaltalor.ding.activity;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于：应用图标、版本号和简介
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.tv_num)
	TextView tv_num;//版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is turned off before ViewUtils.inject, which reads @ContentView and sets
		// the layout; Android rejects a window feature requested after the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// Registered here and removed again in goBack, so the manager only lists screens that are
		// still open.
		ActivityManageUtils.getInstance(this).addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		try {
			// versionName is read from this package's own manifest entry; if the lookup throws,
			// the error is only logged and the text stays as the layout set it.
			tv_num.setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_top_left) {
			goBack();
		}
	}

	private void goBack() {
		ActivityManageUtils.getInstance(this).removeActivity(this);
		finish();
		// The slide pair plays the exit animation in the opposite direction.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}

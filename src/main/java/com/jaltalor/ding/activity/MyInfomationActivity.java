/*
 * Shows the signed-in user's avatar, id, display name and login name, all read from fields
 * inherited from BaseActivity. Taps on the rows open sub-screens: the name row starts
 * ChangeNameMainActivity for a result, and the password row opens ModifyPwdActivity. When the name
 * screen returns RESULT_OK, onActivityResult writes the new name and avatar back into the
 * inherited fields and redraws them. The back arrow and the back key unregister the screen and
 * slide it out.
 */
package com.jaltalor.ding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的信息界面
 */
@ContentView(R.layout.activity_my_information)
public class MyInfomationActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.rl_name)
	RelativeLayout rl_name;
	@ViewInject(R.id.rl_password)
	RelativeLayout rl_password;
	@ViewInject(R.id.rl_phone)
	RelativeLayout rl_phone;
	@ViewInject(R.id.iv_icon)
	CircularImage iv_icon;
	@ViewInject(R.id.tv_uid)
	TextView tv_uid;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.rl_icon)
	RelativeLayout rl_icon;

	private String TAG = "MyInfomationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before ViewUtils.inject applies the layout, which is
		// the last point Android accepts a window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(this).addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void initData() {
		// Without a loginResult the screen keeps its layout defaults and shows no user data.
		if (loginResult != null) {
			// 显示头像
			if (image != null && !image.equals("")) {
				// An image starting with "head", such as "head3", goes to Tools.setIcon; any other
				// non-empty value is turned into a URL and loaded remotely.
				if (image.startsWith("head")) {
					Tools.setIcon(this, iv_icon, image);
				} else {
					String url = ImageDisplayUtil.setImageUrl(image);
					ImageDisplayUtil.display(this, iv_icon, url);
				}
			} else {
				// An empty or null image is replaced by a value derived from the name, and that
				// value is written back into the inherited image field.
				image = StringSplitUtils.getLastW(name);
				// Old child views are cleared so a rebuilt custom icon is not stacked on an
				// earlier one.
				rl_icon.removeAllViews();
				Tools.setCustomIcon(this, rl_icon, image);// 满足条件的自定义头像
			}
			// 显示其他信息
			tv_uid.setText("当前用户ID:" + uid);
			tv_name.setText(name);
			tv_phone.setText(loginName);
		}
	}

	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		// rl_icon gets no listener, so tapping the avatar does nothing.
		rl_password.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Logger.d(TAG, "======onResume======");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_name:
			goChangeName();
			break;
		case R.id.rl_password:
			goChangePwd();
			break;
		case R.id.iv_top_left:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到修改密码
	 */
	private void goChangePwd() {
		// ModifyPwdActivity is started without a result; on a successful change it goes to the
		// login screen on its own.
		Intent intent = new Intent(this, ModifyPwdActivity.class);
		startActivity(intent);
		// 设置动画效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 跳转到更改用户名
	 */
	private void goChangeName() {
		Intent intent = new Intent(this, ChangeNameMainActivity.class);
		// Request code 1 must match the check in onActivityResult, or the new name is never shown.
		startActivityForResult(intent, 1);
		// 设置动画效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 1 is read, and it is expected to carry "name" and
		// "head" extras.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Overwrites the inherited name and image fields, so later reads in this screen see
			// the new values.
			name = data.getExtras().getString("name");
			tv_name.setText(name);
			// 刷新我头像
			image = data.getExtras().getString("head");
			Logger.d(TAG, "======onResume====image==" + image + "  " + name);
			// rl_icon is cleared before showIcon so a previously generated icon does not remain
			// under the new one.
			rl_icon.removeAllViews();
			ImageDisplayUtil.showIcon(this, image, name, iv_icon, rl_icon);
		}
	}

	/**
	 * 返回上一界面
	 */
	private void goBack() {
		// Unregisters before finishing so the registry does not keep this finished screen.
		ActivityManageUtils.getInstance(this).removeActivity(this);
		finish();
		// 设置动画效果
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack so the registry entry is removed and the slide-out animation
		// plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}

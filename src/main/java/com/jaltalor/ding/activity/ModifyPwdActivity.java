/*
 * Lets the signed-in user change their password. The confirm button runs changePwd, which checks
 * the three fields in order and, if all pass, posts the user id with MD5 digests of the old and
 * new passwords. The server reply comes back through update, since this screen is the Observer; a
 * timeout comes back through the OutTimeListener instead. Both paths close the loading dialog and
 * re-enable the confirm button that changePwd disabled. On success the cached account data is
 * cleared and the login screen is opened with a toast asking the user to log in again.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.utils.AccountCheckUtils;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.MD5;
import com.jaltalor.ding.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

/**
 * 用户修改密码界面
 */
@ContentView(R.layout.activity_modifypwd)
public class ModifyPwdActivity extends BaseActivity implements
		Observer, View.OnClickListener {
	/**
	 * These view fields are filled by ViewUtils.inject in onCreate, so they are null until that
	 * call has run.
	 */
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.ll_confirm)
	private LinearLayout ll_confirm;
	@ViewInject(R.id.et_old_password)
	EditText et_old_password;
	@ViewInject(R.id.et_new_password)
	EditText et_new_password;
	@ViewInject(R.id.et_confirm_password)
	EditText et_confirm_password;

	/**
	 * Trimmed field text captured by changePwd each time it runs; no other method here reads
	 * these.
	 */
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	private String TAG = "ModifyPwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before ViewUtils.inject, which sets the layout from @ContentView,
		// because Android rejects a window feature requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// Registers the screen with the shared activity registry; goBack removes it again, so
		// every exit path should go through goBack.
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(
				this);
		initView();
		initData();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		ll_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_confirm:
			changePwd();
			break;
		case R.id.iv_top_left:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters before finishing so the registry never holds this finished screen, then plays
	 * the slide-back animation.
	 */
	private void goBack() {
		ActivityManageUtils.getInstance(getApplicationContext())
				.removeActivity(this);
		finish();
		// 设置动画效果
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * 修改密码
	 */
	protected void changePwd() {
		// Values are trimmed, so a field holding only spaces counts as empty and fails the checks
		// below.
		oldPwd = et_old_password.getText().toString().trim();
		newPwd = et_new_password.getText().toString().trim();
		confirmPwd = et_confirm_password.getText().toString().trim();
		// Checks run in a fixed order and only the first failure is shown, with nothing sent. For
		// example, an empty new password reports "新密码不能为空" even if the confirmation also differs.
		if (TextUtils.isEmpty(oldPwd)) {
			dialogUtils.showToast(this, "原始密码不能为空", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(newPwd)) {
			dialogUtils.showToast(this, "新密码不能为空", Toast.LENGTH_SHORT);
		} else if (!AccountCheckUtils.passwordCheck(oldPwd)
				|| !AccountCheckUtils.passwordCheck(newPwd)) {
			dialogUtils
					.showToast(this, "您输入的密码格式不正确", Toast.LENGTH_SHORT);
		} else if (!confirmPwd.equals(newPwd)) {
			dialogUtils.showToast(this, "新密码与确认密码不能一致",
					Toast.LENGTH_SHORT);
		} else if (!DeviceInfo.checkConnected(this)) {
			// With no network the request is skipped and the confirm button stays enabled.
			dialogUtils.showToast(this, Constant.HttpFailReminder,
					Toast.LENGTH_SHORT);
		} else {
			String url = urlManager.modifyPwdURL();
			// The loading dialog and the disabled button block a second submit until update or the
			// timeout handler restores them.
			dialogUtils.openLoadingDialog();
			setViewEnable(ll_confirm, false, R.drawable.register_btn_nomal_bg);
			// uid is inherited from BaseActivity; only MD5 digests of the passwords go into the
			// request, not the typed text.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", uid);
			params.put("oldpwd", MD5.getMD5(oldPwd));
			params.put("newpwd", MD5.getMD5(newPwd));
			HttpHelper<BasicResult> httpHelper = new HttpHelper<BasicResult>(
					url, BasicResult.class, Observer.ACTION_CHANGE_PWD, this,
					new OutTimeListener() {
						@Override
						public void outTimeHandle(String result) {
							// Only the button re-enable is posted through runOnUiThread, so that
							// view change runs on the main thread whichever thread invokes this
							// listener.
							dialogUtils.showToast(ModifyPwdActivity.this,
									com.jaltalor.ding.constant.Constant.HttpFailReminder,
									Toast.LENGTH_LONG);
							dialogUtils.closeLoadingDialog();
							ModifyPwdActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setViewEnable(ll_confirm, true, R.drawable.register_btn_nomal_bg);
								}
							});
						}
					});
			// The reply is delivered to update tagged with ACTION_CHANGE_PWD.
			httpHelper.execute(HttpHelper.HTTP_POST, params);
		}
	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		// Button and dialog are restored first, for every reply including a null result.
		setViewEnable(ll_confirm, true, R.drawable.register_btn_nomal_bg);
		dialogUtils.closeLoadingDialog();
		if (result != null) {
			// The string result "exit" is handled before any cast and ends the session through
			// Tools.exitApp.
			if (result.equals("exit")) {
				Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
				Tools.exitApp(dao, db, this, dialogUtils);
			} else {
				// Other action ids are ignored; only here is the result cast to BasicResult.
				if (actionId == Observer.ACTION_CHANGE_PWD) {
					BasicResult bResult = (BasicResult) result;

					if (bResult.getStatus().equals("success")) {
						dialogUtils.showToast(this,
								bResult.getMessage() + "请重新登录",
								Toast.LENGTH_LONG);
						// Order matters: cached data is deleted and open screens are closed before
						// the login screen starts and this one finishes.
						Tools.deleteCache(dao, db, this);
						Tools.closeActivity(this);
						Intent intent = new Intent(this,
								com.jaltalor.ding.activity.LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						dialogUtils.showToast(this, bResult.getMessage(),
								Toast.LENGTH_LONG);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through goBack so the screen is unregistered and animated like the arrow
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}

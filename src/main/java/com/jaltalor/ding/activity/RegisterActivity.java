/*
 * Handles sign-up: it checks the form fields and posts the account with an MD5-hashed password to
 * the register URL. On success it stores the login name and default quiet-hour settings, then logs
 * in with the same credentials and opens the main screen. Every network reply comes back through
 * update(), which branches on the action id: register, login or device token. Timeouts and the
 * step from register to login are posted to the inner Handler. The phoneNum and password fields
 * are set in register() and read later by login(), so a registration must come first.
 */
package com.jaltalor.ding.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.AccountCheckUtils;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.LoginHelper;
import com.jaltalor.ding.utils.MD5;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements OnClickListener,
		Observer {
	@ViewInject(R.id.register_phone)
	EditText etPhone;
	@ViewInject(R.id.register_password)
	EditText etPassword;
	@ViewInject(R.id.register_confirm_password)
	EditText etConfirmPwd;
	@ViewInject(R.id.register_name)
	EditText etName;
	@ViewInject(R.id.register_btn)
	LinearLayout llRegister;
	@ViewInject(R.id.registerToLogin)
	LinearLayout registerToLogin;
	@ViewInject(R.id.tv_register_lisence)
	TextView tv_register_lisence;
	@ViewInject(R.id.tv_return_login)
	TextView tv_return_login;
	@ViewInject(R.id.cb_register_read_lisence)
	CheckBox cbReadLisence;
	public String TAG = "RegisterActivity";
	/**
	 * Kept between calls because login() runs later, from the GOMAIN message, and reads phoneNum
	 * and password from these fields rather than from the form.
	 */
	private String phoneNum;
	private String password;
	private String confirmPassword;
	private String userName;
	/**
	 * Message codes for the inner handler: one shows the network-failure toast and the other
	 * starts the login after registration.
	 */
	private final int NETWORK_FAILED = 1;
	private final int GOMAIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before the content view is set. ViewUtils.inject sets
		// the content view from @ContentView and fills the @ViewInject fields that initView and
		// initData use, so this order is needed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		initView();
		initData();

	}

	@Override
	protected
	void initData() {
		// Fills the form only when the extras carry from equal to "rfxa". The confirm field gets
		// the same password, so the match check in register() passes without retyping.
		Intent intent = getIntent();
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null && "rfxa".equals(extras.getString("from"))) {
			userName = extras.getString("userName");
			phoneNum = extras.getString("loginName");
			password = extras.getString("password");
			Logger.d(TAG, "userName====" + userName);
			etName.setText(userName);
			etPhone.setText(phoneNum);
			etPassword.setText(password);
			etConfirmPwd.setText(password);
		}
	}

	@Override
	protected
	void initView() {
		// dialogUtils must exist before any click or reply arrives, because every toast and
		// loading dialog goes through it.
		dialogUtils = new DialogUtils(RegisterActivity.this);
		llRegister.setOnClickListener(this);
		registerToLogin.setOnClickListener(this);
		tv_register_lisence.setOnClickListener(this);
		tv_return_login.setText("<<登录");
		tv_register_lisence.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn:
			register();
			break;
		case R.id.tv_register_lisence:
			goLisence();
			break;
		case R.id.registerToLogin:
			goLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity;
	 * its messages run in that thread's loop.
	 */
	private handler handler = new handler();

	class handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_FAILED:
				dialogUtils.showToast(RegisterActivity.this,
						Constant.HttpFailReminder, Toast.LENGTH_SHORT);
				break;
			case GOMAIN:
				login();
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Hashes the password the same way register() does, so the server sees the value it stored.
	 * Because this activity is passed as the observer, the reply arrives in update().
	 */
	private void login() {
		String url = URLManager.loginURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", phoneNum);
		params.put("password", MD5.getMD5(password));
		dialogUtils.openLoadingDialog();
		new LoginHelper(RegisterActivity.this, url, this,
				new OutTimeListener() {

					@Override
					public void outTimeHandle(String type) {
						Message msg = new Message();
						msg.what = NETWORK_FAILED;
						handler.sendMessage(msg);
					}

				}).login(params);

	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		// Runs for every reply, including login and device-token replies, so the register button
		// is always usable again after a response.
		setViewEnable(llRegister, true, R.drawable.register_btn_nomal_bg);
		// A null result is treated as a failed request; the string "exit" leads to Tools.exitApp
		// with the database handles.
		if (result == null) {
			dialogUtils.showToast(RegisterActivity.this,
					Constant.HttpFailReminder, Toast.LENGTH_SHORT);
			dialogUtils.closeLoadingDialog();
		} else if (result.equals("exit")) {
			dialogUtils.closeLoadingDialog();
			Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
			Tools.exitApp(dao,db,this,dialogUtils);
		}else{
			BasicResult bResult = (BasicResult) result;
			if (actionId == Observer.ACTION_REGISTER) {
				if (bResult.getStatus().equals("success")) {
					dialogUtils.closeLoadingDialog();
					dialogUtils.showToast(RegisterActivity.this,
							((BasicResult) result).getMessage(),
							Toast.LENGTH_LONG);
					// After a successful registration, the trimmed phone number becomes the saved
					// login name. The quiet period defaults to 22:00 through 8:00.
					SharePrefUtil.saveLoginNameString(RegisterActivity.this,
							Constant.LOGINNAME, etPhone.getText().toString()
									.trim());
					SharePrefUtil.saveSettingTimeInt(RegisterActivity.this,
							Constant.STARTHOUR,22);
					SharePrefUtil.saveSettingTimeInt(RegisterActivity.this,
							Constant.STARTMIN,0);
					SharePrefUtil.saveSettingTimeInt(RegisterActivity.this,
							Constant.ENDHOUR,8);
					SharePrefUtil.saveSettingTimeInt(RegisterActivity.this,
							Constant.ENDMIN,0);
					// The login is not called here; it starts when the handler receives GOMAIN.
					Message msg = new Message();
					msg.what = GOMAIN;
					handler.sendMessage(msg);
				} else {
					dialogUtils.closeLoadingDialog();
					setViewEnable(llRegister, true,
							R.drawable.register_btn_nomal_bg);
					dialogUtils.showToast(RegisterActivity.this,
							((BasicResult) result).getMessage(),
							Toast.LENGTH_LONG);
				}

			} else if (actionId == Observer.ACTION_LOGIN) {
				LoginResult loginResult = (LoginResult) result;
				if (loginResult != null && !loginResult.equals("")
						&& !loginResult.equals("null")) {
					// Both fields must match exact strings, status "success" and loggedIn "true";
					// anything else shows the server message instead.
					if (loginResult.getStatus().equals("success")
							&& loginResult.getLoggedIn().equals("true")) {
						try {
							// 登陆成功之后如果成功，将返回的uid和token保存
							db.deleteAll(LoginResult.class);
							db.saveBindingId(loginResult);
						} catch (DbException e) {
							e.printStackTrace();
						}
						sendDeviceToken(loginResult.getUid(), loginResult.getToken());
						SharePrefUtil.saveString(RegisterActivity.this,
								"loginName",
								etPhone.getText().toString().trim());
						goMain();
						
					} else {
						dialogUtils.showToast(RegisterActivity.this,
								loginResult.getMessage(), Toast.LENGTH_LONG);
						Logger.d(TAG,
								"=====loginResult==>>" + loginResult.getMessage());
					}
				}
				
			}else if(actionId==Observer.ACTION_SEND_DEVICE_TOKEN){
				Logger.d(TAG, ((BasicResult) result).getMessage());
			}
			// Closes the loading dialog on every non-null path, including the device-token reply.
			dialogUtils.closeLoadingDialog();
		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast. For example, an
	 * empty phone field reports that error even if the password is also bad. Only when all checks
	 * pass, including the licence checkbox, is the request sent.
	 */
	private void register() {
		phoneNum = etPhone.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		confirmPassword = etConfirmPwd.getText().toString().trim();
		userName = etName.getText().toString().trim();
		if (phoneNum.equals("")) {
			dialogUtils.showToast(RegisterActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT);
		} else if (!AccountCheckUtils.phoneNumberCheck(phoneNum)) {
			dialogUtils.showToast(RegisterActivity.this, "手机号码格式不正确",
					Toast.LENGTH_SHORT);
		} else if (password.equals("")) {
			dialogUtils.showToast(RegisterActivity.this, "请输入密码",
					Toast.LENGTH_SHORT);
		} else if (!AccountCheckUtils.passwordCheck(password)) {
			dialogUtils.showToast(RegisterActivity.this, "密码格式不正确",
					Toast.LENGTH_SHORT);
		} else if (!(password.equals(confirmPassword))) {
			dialogUtils.showToast(RegisterActivity.this, "密码输入不一致",
					Toast.LENGTH_SHORT);
		} else if (userName.equals("")) {
			dialogUtils.showToast(RegisterActivity.this, "请输入昵称",
					Toast.LENGTH_SHORT);
		} else if (!AccountCheckUtils.nameCheck(userName)) {
			Logger.d(TAG, "userName=====" + userName);
			dialogUtils.showToast(RegisterActivity.this, "昵称格式不正确",
					Toast.LENGTH_SHORT);
		} else if(!cbReadLisence.isChecked()){
			dialogUtils.showToast(RegisterActivity.this, "必须接受盯着点用户协议才能注册",
					Toast.LENGTH_SHORT);	
		} else {
			dialogUtils.openLoadingDialog();
			// The button stays disabled until update() or the timeout callback turns it back on,
			// which blocks a second submission while one is pending.
			setViewEnable(llRegister, false, R.drawable.register_btn_pressed_bg);
			String url = URLManager.registerURL();
			DeviceInfo info = new DeviceInfo(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginName", phoneNum);
			// The server's userName takes the phone number, while the nickname typed by the user
			// goes under name.
			params.put("userName", phoneNum);// userName 为手机号码
			params.put("password", MD5.getMD5(password));
			params.put("imei", info.getIMEI());
			params.put("email", "");
			params.put("image", "");
			params.put("name", userName);
			params.put("source", "android");
			params.put("vcode", "YOUR_VCODE");
			params.put("ip",DeviceInfo.getIp());
			new HttpHelper<BasicResult>(url, BasicResult.class,
					Observer.ACTION_REGISTER, RegisterActivity.this,
					new OutTimeListener() {

						@Override
						public void outTimeHandle(String type) {
							// On timeout the button is re-enabled here, and the failure toast is
							// shown through the handler.
							setViewEnable(llRegister, true,
									R.drawable.register_btn_nomal_bg);
							Message msg = new Message();
							msg.what = NETWORK_FAILED;
							handler.sendMessage(msg);
						}

					}).execute(HttpHelper.HTTP_POST, params);
		}
	}

	/**
	 * finish() removes this screen, so back from the login screen does not return here; the slide
	 * animation runs with the switch.
	 */
	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private void goMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();

	}
	/**
	 * Builds the inherited urlManager from the uid and token, and the background thread reads it
	 * to get the report URL. The thread collects the push registration id from JPushInterface, app
	 * version, IP and device model, then posts them; the reply reaches update() as
	 * ACTION_SEND_DEVICE_TOKEN.
	 */
	public void sendDeviceToken(String uid,String token){
		urlManager = new URLManager(uid,token);
		if(urlManager!=null){
			new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				DeviceInfo info = new DeviceInfo(RegisterActivity.this);
				String deviceToken = JPushInterface.getRegistrationID(getApplicationContext());
				params.put("deviceToken", deviceToken);
				params.put("version", DeviceInfo.getVersion());
				params.put("ip", DeviceInfo.getIp());
				params.put("phoneMode", info.getManufacturerAndModel());
				params.put("source", "android");
				String url = urlManager.getSendDeviceTokenURL();
				new HttpHelper<BasicResult>(url, BasicResult.class,
						Observer.ACTION_SEND_DEVICE_TOKEN, RegisterActivity.this,
						new OutTimeListener() {

					// A timeout on this report is ignored; the user has already moved to the main
					// screen.
					@Override
					public void outTimeHandle(String type) {
						
					}

				}).execute(HttpHelper.HTTP_POST, params);
				
			}
		}).start();
			
		}
		
	}

	/**
	 * Back goes to the login screen via goLogin(), which also finishes this one, instead of just
	 * closing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goLogin();
		}
		return false;
	}
	/**
	 * Shows the protocol text in a plain dialog; the OK button has no listener, so it only
	 * dismisses it.
	 */
	private void goLisence(){
		new AlertDialog.Builder(this).setMessage(R.string.protocol).setPositiveButton("确定", null).show();
	}
}

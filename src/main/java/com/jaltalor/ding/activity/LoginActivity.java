/*
 * Login screen that checks the entered account and password, posts them through LoginHelper, and
 * handles the server reply in update. The fields are filled either from registration extras or
 * from the last saved login name. A successful reply replaces the stored LoginResult rows and
 * sends the push registration ID with device details on a background thread. It also saves the
 * login name and default start/end times of 22:00 and 08:00, then opens MainActivity. The login
 * button stays greyed out while a request runs; update or the timeout listener enables it again.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.AccountCheckUtils;
import com.jaltalor.ding.utils.ActivityManageUtils;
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

/**
 * 登录界面
 * 
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener,Observer {

	public String TAG = "LoginActivity";
	
	@ViewInject(R.id.login_num)
	EditText etLoginNum;
	@ViewInject(R.id.login_btn)
	LinearLayout llLogin;
	@ViewInject(R.id.login_password)
	EditText etPassword;
	@ViewInject(R.id.login_register)
	LinearLayout llRegister;
	@ViewInject(R.id.login_forget)
	TextView login_forget;
	
	/**
	 * Set only from the launching intent's "phoneNum" and "password" extras; both stay null when
	 * the screen is opened any other way.
	 */
	private String phoneNum = null;
	private String passwordRegi = null;

	/**
	 * Message code the timeout listener posts to handler so the failure toast is shown from the
	 * handler's thread.
	 */
	private final int NETWORK_FAILED = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, which sets the layout from @ContentView; window
		// features cannot be requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Injection has to finish before initView and initData, because both use the injected view
		// fields.
		ViewUtils.inject(this);
		initView();
		initData();
	}
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phoneNum");
		passwordRegi = intent.getStringExtra("password");
		// Both extras are needed to prefill the fields; if either is missing, only the saved login
		// name is used and the password stays empty.
		if(phoneNum!=null && passwordRegi!=null){
			etLoginNum.setText(phoneNum);
			etPassword.setText(passwordRegi);
		}else{
			String loginNum = SharePrefUtil.getLoginNameString(LoginActivity.this, Constant.LOGINNAME, "");
			etLoginNum.setText(loginNum);
			// Puts the caret at the end of the restored name; with the "" default the length is 0.
			etLoginNum.setSelection(loginNum.length());
		}

	}

	@Override
	protected void initView() {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
		// 添加事件
		llLogin.setOnClickListener(this);
		llRegister.setOnClickListener(this);
		login_forget.setOnClickListener(this);
		login_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );   
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register:
			goRegister();
			break;
		case R.id.login_forget:
			forgetPwd();
			break;

		default:
			break;
		}
	}

	/**
	 * 处理返回数据
	 */
	@Override
	public void update(int actionId, Object result, String jsonString) {
		// Runs for every reply, including device-token replies, so the loading dialog never
		// outlives a request.
		dialogUtils.closeLoadingDialog();
		if(result!=null){		
			if(result.equals("exit")){
				Logger.d(TAG,"无法解压无法解压=exit=="+jsonString);
				Tools.exitApp(dao,db,LoginActivity.this,dialogUtils);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
			}else{
				// Enables the button again for any reply other than "exit", whether or not the
				// login succeeded.
				setViewEnable(llLogin, true,R.drawable.login_btn_normal_bg);			
				// 登录返回信息
				if (actionId == Observer.ACTION_LOGIN) {
					LoginResult loginResult = (LoginResult) result;			
					if (loginResult == null || loginResult.equals("") || loginResult.equals("null")) {						
					} else {
						// Both conditions must hold: a reply with status "success" but loggedIn
						// other than "true" goes to the error toast branch.
						if(loginResult.getStatus().equals("success")&&loginResult.getLoggedIn().equals("true")){
							try {
								// The old rows are cleared first, so earlier logins' results are
								// removed before this one is saved; a DbException is only printed
								// and the login still continues.
								db.deleteAll(LoginResult.class);
								db.saveBindingId(loginResult);
							} catch (DbException e) {	
								e.printStackTrace();
							}
							// Starts the token upload on its own thread before goMain finishes
							// this activity; its reply returns to update as
							// ACTION_SEND_DEVICE_TOKEN.
							sendDeviceToken(loginResult.getUid(),loginResult.getToken());
							SharePrefUtil.saveLoginNameString(LoginActivity.this,Constant.LOGINNAME,etLoginNum.getText().toString().trim());
							// Each successful login resets these times to 22:00 start and 08:00
							// end, overwriting any earlier values.
							SharePrefUtil.saveSettingTimeInt(LoginActivity.this,Constant.STARTHOUR, 22);
							SharePrefUtil.saveSettingTimeInt(LoginActivity.this,Constant.STARTMIN, 0);
							SharePrefUtil.saveSettingTimeInt(LoginActivity.this,Constant.ENDHOUR, 8);
							SharePrefUtil.saveSettingTimeInt(LoginActivity.this,Constant.ENDMIN, 0);
							goMain();
						}else{
							// Shows the server's message text when the login is refused.
							dialogUtils.showToast(LoginActivity.this, loginResult.getMessage(), Toast.LENGTH_LONG);
							Logger.d(TAG,"=====loginResult==>>"+loginResult.getMessage());
						}
					}
				// 返回保存设备Token
				} else if(actionId == Observer.ACTION_SEND_DEVICE_TOKEN){
					BasicResult basicResult = (BasicResult) result;
					Logger.d(TAG,basicResult.getMessage());
				}
			}
		}
	}

	/**
	 * 登录
	 */
	private void login(){
		String account = etLoginNum.getText().toString().trim();
		String password = etPassword.getText().toString().trim();		
		if (account.equals("")) {
			dialogUtils.showToast(LoginActivity.this,"请输入账号",Toast.LENGTH_LONG);
		} else if (!AccountCheckUtils.phoneNumberCheck(account)&&!AccountCheckUtils.dingAccountCheck(account)) {
			dialogUtils.showToast(LoginActivity.this,"账号格式不正确",Toast.LENGTH_LONG);
		} else if (password.equals("")) {
			dialogUtils.showToast(LoginActivity.this,"请输入密码",Toast.LENGTH_LONG);
		} else if (!AccountCheckUtils.passwordCheck(password)) {
			dialogUtils.showToast(LoginActivity.this,"密码格式不正确",Toast.LENGTH_LONG);
		} else {
			String url = URLManager.loginURL();
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginName", account);
			// Only the MD5 of the trimmed password is sent, never the plain text.
			params.put("password", MD5.getMD5(password));
			dialogUtils.openLoadingDialog();
			// 界面变灰，不让点击
			setViewEnable(llLogin, false,R.drawable.login_btn_pressed_bg);
			new LoginHelper(LoginActivity.this, url, this,new OutTimeListener() {
				@Override
				public void outTimeHandle(String type) {
					// Enables the button so the user can retry after a timeout.
					setViewEnable(llLogin, true, R.drawable.login_btn_normal_bg);
					Message msg = new Message();
					msg.what = NETWORK_FAILED;
					handler.sendMessage(msg);
				}
			}).login(params);
		}
	}

	/**
	 * 注册
	 */
	private void goRegister() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		intent.putExtra("from", "login");
		startActivity(intent);
		// Register replaces this screen in the back stack, while forgetPwd keeps it, so back from
		// the forgot-password screen returns here.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 忘记密码
	 */
	private void forgetPwd() {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	public void sendDeviceToken(String uid, String token){
		// Builds the device-token URL from the uid and token of the successful login.
		urlManager = new URLManager(uid, token);
		if(urlManager!=null){
			// The JPush registration ID and device details are gathered off the main thread before
			// posting.
			new Thread(new Runnable(){
				@Override
				public void run() {
					//保存设备信息
					Map<String,String> params = new HashMap<String,String>();
					DeviceInfo mDeviceInfo = new DeviceInfo(LoginActivity.this);
					
					String deviceToken = JPushInterface.getRegistrationID(getApplicationContext());
					Logger.d(TAG,"RegistrationID==login="+deviceToken);
					
					params.put("deviceToken",deviceToken);
					params.put("version",DeviceInfo.getVersion());
					params.put("ip", DeviceInfo.getIp());
					params.put("phoneMode", mDeviceInfo.getManufacturerAndModel());
					params.put("source", "android");
					Logger.d(TAG,"login urlManager=="+urlManager);
					String url = urlManager.getSendDeviceTokenURL();
					new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_SEND_DEVICE_TOKEN, LoginActivity.this, new OutTimeListener() {
						@Override
						public void outTimeHandle(String type) {
						}
					}).execute(HttpHelper.HTTP_POST, params);
				}
			}).start();
		}
	}
	
	/**
	 * 跳转主界面
	 */
	private void goMain(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing here stops back from returning to the login screen.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and the
	 * toast can touch the UI.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case NETWORK_FAILED:
				dialogUtils.showToast(LoginActivity.this,Constant.HttpFailReminder,Toast.LENGTH_LONG);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears every tracked activity and closes the database manager before finishing;
			// the event is still passed to super.
			ActivityManageUtils.getInstance(this).clearAll();
			DingDbUtils.closeDBManager();
			finish();
			overridePendingTransition(0 , R.anim.slide_left_out); 
	    }
	    return super.onKeyDown(keyCode, event);
	}
}

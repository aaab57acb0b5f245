/*
 * Launch screen that decides where the app goes at startup. onCreate sets up the xUtils database,
 * the shared SQLite connection kept in the static DingDbUtils.db, WeChat registration and JPush,
 * and then initStart reads the first stored LoginResult. Without both uid and token it opens
 * LoginActivity. With them it posts the JPush registration ID and device details to the server and
 * opens MainActivity. Each navigation first waits one second on a background thread, so the splash
 * layout stays visible at least that long.
 */
package com.jaltalor.ding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.jaltalor.ding.R;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DBOpenHelper;
import com.jaltalor.ding.db.DatabaseManager;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.Tools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class StartActivity extends Activity implements Observer {
	public String TAG = "StartActivity";
	private String uid = null;
	private String token = null;
	/**
	 * Static, so the registered WeChat handle stays reachable after this activity finishes.
	 */
	private static IWXAPI api;
	private DbUtils db;
	private DingDbUtils dao;
	private URLManager urlManager;
	private DialogUtils dialogUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		db = DbUtils.create(this);
		dao=new DingDbUtils(this);
		dialogUtils=new DialogUtils(this);
		regToWx();
		Tools.jpushInit(this);
		// The manager is initialized with the open helper before getInstance is asked for a
		// connection, and the opened database is stored in the static DingDbUtils.db field.
		DatabaseManager.initializeInstance(DBOpenHelper.newInstance(this));
		DingDbUtils.db = DatabaseManager.getInstance().openDatabase();
		// initStart runs last because it reads from the database created above.
		initStart();
	}

	private void initStart() {
		try {
			// Only the first stored row counts. A DbException leaves uid and token null, which
			// routes the user to login.
			LoginResult loginResult = db.findFirst(LoginResult.class);
			if (loginResult != null) {
				uid=loginResult.getUid();
				token=loginResult.getToken();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(token==null||uid==null){//没有这两个，说明是首次进入，跳转到登录
			goLogin();
		}else{
			// The token request runs on its own thread, and goMain does not wait for it.
			sendDeviceToken(uid, token);
			goMain();
		}
	}

	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true);
		api.registerApp(Constant.WX_APP_ID);
		Logger.d(TAG, "微信分享注册=================");
	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		// An "exit" result, for example from the device-token request, triggers Tools.exitApp with
		// a fresh DingDbUtils.
		if (result != null && result.equals("exit")) {
			Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
			Tools.exitApp(new DingDbUtils(this), db, StartActivity.this,
					dialogUtils);
		}
	}

	/**
	 * 跳转到主界面
	 */
	private void goMain() {
		// The thread sleeps one second, then starts MainActivity and finishes this screen so Back
		// does not return to the splash. An interrupt only cuts the delay short.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClass(StartActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		}).start();
	}

	private void goLogin() {
		// Same one-second delay and finish as goMain, but the target is LoginActivity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(StartActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		}).start();
	}

	/**
	 * 向服务器发送deviceToken
	 * 
	 * @param uid
	 * @param token
	 */
	public void sendDeviceToken(String uid, String token) {
		// 构造urlmanager
		urlManager = new URLManager(uid, token);
		if (urlManager != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The POST body carries the JPush registration ID as deviceToken, the app
					// version, the IP, manufacturer and model, and the fixed source "android".
					Map<String, String> params = new HashMap<String, String>();
					DeviceInfo info = new DeviceInfo(StartActivity.this);
					String registrationID = JPushInterface
							.getRegistrationID(getApplicationContext());
					Logger.d(TAG, "RegistrationID==start=" + registrationID);
					params.put("deviceToken", registrationID);
					params.put("version", DeviceInfo.getVersion());
					params.put("ip", DeviceInfo.getIp());
					params.put("phoneMode",
							info.getManufacturerAndModel());
					params.put("source", "android");
					Logger.d(TAG, "login urlManager==" + urlManager);
					String url = urlManager.getSendDeviceTokenURL();
					HttpHelper<BasicResult> helper = new HttpHelper<BasicResult>(
							url, BasicResult.class,
							Observer.ACTION_SEND_DEVICE_TOKEN,StartActivity.this,new OutTimeListener() {
								@Override
								public void outTimeHandle(String msg) {
									
								}
							});
					helper.execute(HttpHelper.HTTP_POST, params);
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about each resume and pause of this screen.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}

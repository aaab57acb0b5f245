/*
 * Application subclass that, when the process starts, sets up push, registers the shared database
 * helper, turns off debug logging and analytics debug mode, and stores the notification manager, a
 * notification helper and the alarm manager in static fields. Those static fields, together with
 * the shared maps and timer, let any code in the process reach them without a context. A static
 * helper builds a JSON string that identifies the device.
 */
package com.jaltalor.ding.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltalor.ding.db.DBOpenHelper;
import com.jaltalor.ding.db.DatabaseManager;
import com.jaltalor.ding.receiver.DzdNotificationUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class DingApplication extends Application {
	
	public static final String TAG = "DingApplication";
	public static Map<String, PendingIntent> dzdPendingIntentList = new HashMap<String, PendingIntent>();// 通知命令
	public static String headIcon = "";
	public static Map<String, String> mapGroupDetail = new HashMap<String, String>();
	public static NotificationManager mNotificationManager;
	public static AlarmManager am = null;

	// 当前的通知
	public static DzdNotificationUtils dzdNotificationUtils;
	/**
	 * Passing true makes this a daemon timer, so its thread does not keep the process alive; one
	 * instance is shared by everything in the process.
	 */
	public static Timer mTimer = new Timer(true);

	@Override
	public void onCreate() {
		super.onCreate();

		Tools.jpushInit(getApplicationContext());

		//初始化方法
		DatabaseManager.initializeInstance(DBOpenHelper.newInstance(this));
		Logger.setDebugMode(false);
		MobclickAgent.setDebugMode(false);
		// 获取系统的NotificationManager
		mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		// Each is created only while its static field is still null, so an instance that already
		// exists is kept.
		if (dzdNotificationUtils == null) {
			dzdNotificationUtils = new DzdNotificationUtils(this
					.getApplicationContext());
		}
		if (am == null) {
			am = (AlarmManager) this.getApplicationContext().getSystemService(
					Context.ALARM_SERVICE);
		}
	}

	/**
	 * Returns a JSON string with the keys mac and device_id, or null if any step throws. device_id
	 * falls back from the telephony id to the Wi-Fi MAC and then to ANDROID_ID, and each fallback
	 * is taken only when the value before it is null or empty. For example, with no telephony id
	 * and a MAC present, device_id equals mac.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String devive_id = telephonyManager.getDeviceId();
			
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			
			if (TextUtils.isEmpty(devive_id)) {
				devive_id = mac;
			}
			
			if (TextUtils.isEmpty(devive_id)) {
				devive_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			
			json.put("device_id", devive_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

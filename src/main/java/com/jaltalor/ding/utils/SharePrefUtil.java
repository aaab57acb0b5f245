/*
 * Static wrappers over two private SharedPreferences files: config for general settings and
 * login_name for the saved login name. Every save calls commit(), which writes synchronously on
 * the calling thread, so the value can be read back at once. clear empties only the config file,
 * whatever its key types.
 */
package com.jaltalor.ding.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置保存。登录名另存一个文件，clear()不清除它，退出后登录页仍能显示账号
 */
public class SharePrefUtil {
	private static final String FILE_NAME = "config";
	private static final String LOGIN_FILE_NAME = "login_name";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences loginSp(Context context) {
		return context.getSharedPreferences(LOGIN_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit() blocks until the write finishes and ignores its success result.
		sp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveLoginNameString(Context context, String key, String value) {
		loginSp(context).edit().putString(key, value).commit();
	}

	public static String getLoginNameString(Context context, String key, String defValue) {
		return loginSp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * If the key was stored with another type, SharedPreferences throws ClassCastException instead
	 * of returning defValue.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	/**
	 * Stores any int under the key; nothing restricts it to time settings beyond the method name.
	 */
	public static void saveSettingTimeInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getSettingTimeInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void clear(Context context) {
		sp(context).edit().clear().commit();
	}
}

/*
 * Forwards messages to android.util.Log at each level, but only while the static debugModeSwitchOn
 * flag is true. The flag starts true, and setDebugMode changes it for the whole process, silencing
 * or enabling every level at once.
 */
package com.jaltalor.ding.utils;

import android.util.Log;

public class Logger {

	public static boolean debugModeSwitchOn = true;

	public static void setDebugMode(boolean value) {
		debugModeSwitchOn = value;
	}

	public static void e(String tag, String msg) {
		if(debugModeSwitchOn) {
			Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if(debugModeSwitchOn) {
			Log.w(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if(debugModeSwitchOn) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if(debugModeSwitchOn) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if(debugModeSwitchOn) {
			Log.v(tag, msg);
		}
	}

}

/*
 * Reads device and app facts from Android system services: telephony device id, OS release, model,
 * first IPv4 address, app version name, connectivity, screen size and whether a named process is
 * running. The constructor stores its Context in a static field that every instance shares, and
 * the static getVersion reads that field. A DeviceInfo must therefore be constructed before
 * getVersion is called. The other static methods take their own Context or none at all.
 */
package com.jaltalor.ding.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.Size;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfo {
	/**
	 * Static, so each new DeviceInfo overwrites the Context seen by all instances and by
	 * getVersion.
	 */
	private static Context context;
	private TelephonyManager tManager;
	public DeviceInfo(Context context) {
		DeviceInfo.context = context;
		tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}
	public String getIMEI() {
		// Returns the device id exactly as TelephonyManager reports it.
		return tManager.getDeviceId();
	}
	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机的ip地址
	 * @return ip
	 */
	public static String getIp(){
		// Stays empty when no address qualifies or the enumeration fails, so callers get "" rather
		// than null.
		String ipaddress = "";
		try {  
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
			// 遍历所用的网络接口  
			while (en.hasMoreElements()) {  
				// 得到每一个网络接口绑定的所有ip  
				NetworkInterface nif = en.nextElement();  
				Enumeration<InetAddress> inet = nif.getInetAddresses();  
				// 遍历每一个接口绑定的所有ip  
				while (inet.hasMoreElements()) {  
					InetAddress ip = inet.nextElement();  
					// The first non-loopback address whose text form is IPv4 wins. IPv6 and
					// loopback addresses are skipped, and when several addresses qualify,
					// interface order decides.
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip  
							.getHostAddress())) {  
						ipaddress = ip.getHostAddress();  
						return ipaddress;  
					}  
				}  
			}  
		} catch (SocketException e) {
			Logger.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}  
		return ipaddress;
	}
	public String getManufacturerAndModel(){
		return Build.MODEL;
	}
	/**
	 * @return	获取当前应用的版本号
	 */
	public static String getVersion(){
		String version="";
		// Uses the static context set by the most recent constructor call.
		PackageManager pm=context.getPackageManager();
		try {
			//得到应用的PackageInfo，其中有对应用可以设相关的版本信息  
			PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);
			// version stays "" if the package lookup throws.
			version=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}
	public static boolean checkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		// True only when an active network exists and reports itself connected; no active network
		// gives false.
		if (info != null && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取设备的尺寸
	 * @return
	 */
	public static Size getWindowSize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		// Width and height are the default display's size in pixels.
		Size winSize = new Size(wm.getDefaultDisplay().getWidth(),
				wm.getDefaultDisplay().getHeight());
		return winSize;
	}

	public static boolean isRunning(Context mContext, String packageName) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		// Process names must equal packageName exactly. The loop does not stop at the first match,
		// so the debug print runs once for each matching process.
		for (RunningAppProcessInfo rapi : infos) {
			if (rapi.processName.equals(packageName)) {
				// 包名与要判断的应用包名一致，则正在运行
				isAppRunning = true;
				if(Constant.DEBUG){
					System.out.println("isrunning=========");
				}
			}
		}
		return isAppRunning;
	}

}

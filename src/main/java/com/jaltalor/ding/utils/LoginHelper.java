/*
 * Sends the login request as an HTTP POST through HttpHelper, which parses the reply into
 * LoginResult and reports it under Observer.ACTION_LOGIN. login adds device and client fields
 * directly into the caller's parameter map. It reads the push registration id from the private
 * "config" preferences.
 */
package com.jaltalor.ding.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.LoginResult;

import java.util.Map;

public class LoginHelper extends HttpHelper<LoginResult> {
	private SharedPreferences sp;
	private Context context;

	public LoginHelper(Context context, String url, Observer observer, OutTimeListener callback) {
		super(url, LoginResult.class, Observer.ACTION_LOGIN, observer, callback);
		this.context = context;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public void login(Map<String,String> params){
		// Constructing DeviceInfo also sets its static Context, which the DeviceInfo.getVersion
		// call below depends on.
		DeviceInfo deviceInfo = new DeviceInfo(context);
		//添加其他参数
		params.put("imei", deviceInfo.getIMEI());
		params.put("source", "android");
		params.put("version", DeviceInfo.getVersion());
		params.put("ip", DeviceInfo.getIp());
		params.put("cmodel", deviceInfo.getManufacturerAndModel());
		// Sends "" when no registrationId has been stored.
		params.put("deviceToken", sp.getString("registrationId", ""));
		params.put("clientfrom", Constant.CLIENT_MARKET);
		super.execute(HTTP_POST, params);
	}
}

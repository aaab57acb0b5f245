/*
 * Runs when a local reminder broadcast arrives: for the reminder action it reads the task's id,
 * ring, content, start time and period from the intent extras. It logs them, shows a short toast
 * if the notification helper's isNotify check passes, and then passes the same values back to
 * setLocalNotification. The superclass handler always runs first.
 */
package com.jaltalor.ding.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地广播消息接收器
 */
public class LocalReceiver extends BootBroadcastReceiver {
	private DialogUtils dialogUtils;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Only this action is handled; any other broadcast gets only the superclass behaviour.
		if (intent.getAction().equals(DzdNotificationUtils.MY_ACTION)) {
			long period = intent.getExtras().getLong("period");
			String id = intent.getExtras().getString("id");
			String ring = intent.getExtras().getString("ring");
			long startTime = intent.getExtras().getLong("startTime");
			// This formatter is used only for the log line below.
			DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
			Logger.d("   ", String.format("==Receiver==init startTime:%s, period:%d, cur:%s", df.format(new Date(startTime)), period, df.format(new Date())));
			String content = intent.getExtras().getString("content");
			Logger.d("  ", "LocalReceiver==id==  " + id);
			Logger.d("  ", "LocalReceiver===ring==  " + ring);
			Logger.d("  ", "LocalReceiver===notifyTime==  " + period);
			Logger.d("  ", "LocalReceiver==delay==  " + startTime);
			if (DingApplication.dzdNotificationUtils.isNotify(context)) {
				DialogUtils.showLocal(context, "您收到" + content + "任务提醒", Toast.LENGTH_SHORT);
			}
			// The start time and period go back unchanged, so the helper receives the same task
			// data it received before.
			DingApplication.dzdNotificationUtils.setLocalNotification(context, id, content, "盯着点", ring,
					new Date(startTime), period);
			Logger.d("   ", "LocalReceiver==End time: "+new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
		}
	}
	
	
}

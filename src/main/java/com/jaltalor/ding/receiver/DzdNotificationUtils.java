/*
 * Schedules, shows and cancels local task reminders. setAlamManager arms a repeating RTC_WAKEUP
 * alarm that broadcasts MY_ACTION with the reminder's extras, and records its PendingIntent in the
 * shared DingApplication.dzdPendingIntentList under the reminder id. The two remove methods use
 * that map to cancel the alarm, and they cancel the notification posted under the same id parsed
 * as an int. setLocalNotification posts that notification unless isNotify finds the current time
 * inside the quiet hours kept in shared preferences.
 */
package com.jaltalor.ding.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.TaskDetailActivity;
import com.jaltalor.ding.activity.TaskWorkingFragment;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

@SuppressLint({ "SimpleDateFormat", "UseSparseArrays" })
public class DzdNotificationUtils {

	public static final String MY_ACTION = "com.jaltalor.ding.receiver.LOCALRECEIVER";

	private static int currPintent = 0;
	private Context context;

	public DzdNotificationUtils(Context context) {
		this.context = context;
	}

	/**
	 * 设置闹钟服务
	 * 
	 * @param context
	 * @param id
	 * @param content
	 * @param title
	 * @param ring
	 */
	public void setAlamManager(Context context, String id, String content, String title, String ring,
			Date startTime, long timePeriod) {
		Intent i = new Intent();
		i.setAction(MY_ACTION);
		i.putExtra("id", id);
		i.putExtra("ring", ring);
		i.putExtra("period", timePeriod);
		i.putExtra("startTime", startTime.getTime());
		i.putExtra("content", content);

		// id must be a decimal int string. It is also the request code, so each reminder gets its
		// own PendingIntent; FLAG_UPDATE_CURRENT gives a reminder set again its new extras.
		int tempId = Integer.parseInt(id);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, tempId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// BootBroadcastReceiver checks this entry to skip a reminder, and the remove methods use
		// it to cancel the alarm; putting the same id again replaces the entry.
		DingApplication.dzdPendingIntentList.put(id, pIntent);
		// timePeriod is the repeat interval in milliseconds and startTime the first trigger in
		// wall-clock time; RTC_WAKEUP wakes the device for it.
		DingApplication.am.setRepeating(AlarmManager.RTC_WAKEUP, startTime.getTime(), timePeriod, pIntent);

	}

	/**
	 * 显示本地通知
	 * 
	 * @param context
	 *            上下文对象
	 * @param content
	 *            显示内容
	 * @param title
	 */
	public void setLocalNotification(Context context, String id, String content, String title, String ring,
			Date startTime, long timePeriod) {
		if (isNotify(context)) {
			Notification notification = new Notification();

			// 如果锁屏或者在后台，以声音形式提醒。
			if (Tools.isApplicationBroughtToBackground(context) || Tools.isLockScreen(context)) {
				// Sound is set only in the background or on a locked screen, and a ring other than
				// these four names leaves it unset, so the notification then only vibrates and
				// lights.
				if (ring.equals("ding1.wav")) {
					notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ding1);
				} else if (ring.equals("ding2.wav")) {
					notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ding2);
				} else if (ring.equals("ding3.wav")) {
					notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ding3);
				} else if (ring.equals("default")) {
					notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound);
				}

				Logger.d("  ", " setLocalNotification===" + ring);

			}

			notification.tickerText = content;
			notification.icon = R.drawable.ding_noti;
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_VIBRATE;
			// 灯光(ledARGB, ledOnMS, ledOffMS)，每个参数做不同的设置。就可以让灯光闪烁起来
			notification.ledARGB = Color.BLUE;
			// flags is assigned here and FLAG_SHOW_LIGHTS is OR-ed in below, so the notification
			// clears when tapped and flashes the LED 300 ms on, 1000 ms off.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			Intent intent = new Intent(context, TaskDetailActivity.class);
			intent.putExtra("from", "localpush");
			intent.putExtra("id", id);
			Logger.v("android123", "localPush======" + id);

			// The id is both this request code and the notification id below, so a later
			// notification for the same reminder replaces the earlier one and its tap target; id
			// must be a decimal int string.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(id), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, content, pendingIntent);
			if (notification != null) {
				DingApplication.mNotificationManager.notify(Integer.parseInt(id), notification);

				TaskWorkingFragment.JPushListener listener = TaskWorkingFragment.JPushListener.getInstence();
				if (listener != null) {
					listener.refreshList();
				}

			}
		}

	}
	/**
	 * 判断免打扰时间
	 * @param context
	 * @return
	 */
	public boolean isNotify(Context context) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String date = dateFormat.format(new Date());
		Date currDate = null, startDate = null, endDate = null;

		int startMin = SharePrefUtil.getSettingTimeInt(context, Constant.STARTMIN, 0);
		int startHour = SharePrefUtil.getSettingTimeInt(context, Constant.STARTHOUR, 22);
		int endMin = SharePrefUtil.getSettingTimeInt(context, Constant.ENDMIN, 0);
		int endHour = SharePrefUtil.getSettingTimeInt(context, Constant.ENDHOUR, 8);

		try {
			// Every value is parsed with HH:mm only, so all three fall on the same day and the
			// comparisons below are by time of day to the minute.
			currDate = dateFormat.parse(date);
			// With the defaults this parses "22:0" and "8:0", which the parser reads as 22:00 and
			// 08:00.
			startDate = dateFormat.parse(startHour + ":" + startMin);
			endDate = dateFormat.parse(endHour + ":" + endMin);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		boolean result = true;
		// A window inside one day, such as 12:00 to 14:00, is quiet strictly between its ends.
		// Otherwise it wraps midnight and is quiet after the start or before the end. With 22:00
		// to 08:00, 23:15 returns false and 09:00 returns true. The exact start and end minutes
		// return true, and equal start and end make every other minute quiet.
		if (endDate.after(startDate)) {
			if (currDate.after(startDate) && currDate.before(endDate)) {
				result = false;
			} else {
				result = true;
			}
		} else if (currDate.after(startDate) || currDate.before(endDate)) {
			result = false;
		} else {
			result = true;
		}
		Logger.d("  ", "isNotify====result==" + result);
		return result;
	}

	/**
	 * 根据id移除Notification
	 * 
	 * @param tid
	 */
	public void removeLocalNotificationById(String tid) {

		Iterator<Map.Entry<String, PendingIntent>> iter = DingApplication.dzdPendingIntentList.entrySet().iterator();
		while (iter.hasNext()) {

			Map.Entry<String, PendingIntent> entry = iter.next();
			String id = entry.getKey();
			if (!id.equals(tid)) {
				continue;
			}
			PendingIntent pendingIntent = entry.getValue();
			Logger.d("  ", "====removeLocalNotificationById====id=" + id);
			DingApplication.mNotificationManager.cancel(Integer.parseInt(id));
			DingApplication.am.cancel(pendingIntent);

			break;
		}
		// The removal runs even when no entry matched; the loop stops at the first match because
		// map keys are unique.
		DingApplication.dzdPendingIntentList.remove(tid);
		Logger.d("  ", "====removeLocalNotificationById====size=" + DingApplication.dzdPendingIntentList.size());
	}

	public void removeAllLocalNotification() {
		Iterator<Map.Entry<String, PendingIntent>> iter = DingApplication.dzdPendingIntentList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, PendingIntent> entry = iter.next();
			String id = entry.getKey();
			PendingIntent pendingIntent = entry.getValue();
			Logger.d("  ", "PendingIntent========" + id);
			// The key parsed as an int is the same number setLocalNotification posted the
			// notification under.
			DingApplication.mNotificationManager.cancel(Integer.parseInt(id));
			DingApplication.am.cancel(pendingIntent);
		}
		// Once the map is empty, BootBroadcastReceiver no longer skips any of these ids.
		DingApplication.dzdPendingIntentList.clear();
	}

}

/*
 * Opens the app database when this broadcast arrives, then re-arms an alarm for each stored local
 * reminder that has no PendingIntent yet in DingApplication.dzdPendingIntentList. Only reminders
 * that repeat, or whose start time is not yet past, are armed. Each one's start time is first
 * moved past the current time by whole repeat periods, then DzdNotificationUtils.setAlamManager
 * schedules it.
 */
package com.jaltalor.ding.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.db.DBOpenHelper;
import com.jaltalor.ding.db.DatabaseManager;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.model.LocalRemindInfo;
import com.jaltalor.ding.utils.Logger;
import com.lidroid.xutils.DbUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class BootBroadcastReceiver extends BroadcastReceiver {

	private static String TAG = BootBroadcastReceiver.class.getSimpleName();
	private DbUtils db;
	private Context context;
	private DingDbUtils dao;
	private List<LocalRemindInfo> localRemindList = new ArrayList<LocalRemindInfo>();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		db = DbUtils.create(context);
		dao = new DingDbUtils(context);
		// DatabaseManager must be initialized before getInstance().openDatabase() on the next
		// line. The static DingDbUtils.db is set here, before setLocalRemind runs its queries.
		DatabaseManager.initializeInstance(DBOpenHelper.newInstance(context));// 获取数据
		DingDbUtils.db = DatabaseManager.getInstance().openDatabase();

		// 循环设置本地提醒
		setLocalRemind();

	}

	private void setLocalRemind() {
		localRemindList = dao.queryLocalRemind(Constant.LOCAL_REMIND);
		Logger.d(TAG, "BootBroadcastReceiver=====localRemindList==" + localRemindList.size());
		if (localRemindList != null && localRemindList.size() > 0) {
			for (int i = 0; i < localRemindList.size(); i++) {
				LocalRemindInfo localRemind = localRemindList.get(i);
				// Reminders that already hold a PendingIntent in the shared map are skipped, so
				// none is armed twice.
				if (!DingApplication.dzdPendingIntentList.containsKey(localRemind.getId())) {
					Date startTime = null;
					String begintime = localRemind.getBegintime();
					String notifyTime = localRemind.getNotifyCron();
					if (notifyTime == null) {
						notifyTime = "0";
					}

					// 时间间隔
					long time = Long.parseLong(notifyTime);
					// Formatting now and parsing it back drops whatever the fTime format does not
					// hold, so now is compared at the same precision as the stored begin time.
					Date date1 = new Date(System.currentTimeMillis());
					String currTime = GlobalParameter.fTime.format(date1);
					Date currDate = null;
					try {
						currDate = GlobalParameter.fTime.parse(currTime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					try {
						startTime = GlobalParameter.fTime.parse(begintime);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// 重复提醒或开始时间未过时才设置闹钟，开始时间顺延到当前时间之后
					if (time != 0 || !startTime.before(currDate)) {
						// Example: begin 09:00, period 3600000 ms (one hour), now 11:30. The start
						// steps to 10:00, 11:00, then 12:00, the first time not before now. With
						// period 0 the loop never runs, because the check above lets a one-off
						// reminder through only when its start is not past.
						while (startTime.before(currDate)) {
							long temp = startTime.getTime();
							temp = temp + time;
							startTime.setTime(temp);
						}

						DingApplication.dzdNotificationUtils.setAlamManager(context, localRemind.getId(),
								localRemind.getContent(), localRemind.getTitle(),
								localRemind.getRing(), startTime, time);
					}
				}
			}
		}

	}
}

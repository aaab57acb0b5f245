/*
 * Converts between text timestamps in the yyyy-MM-dd HH:mm:ss form and epoch milliseconds, and
 * turns times and intervals into Chinese display text. timeCheck validates a reminder time and an
 * optional deadline; when a rule fails it shows a failure dialog through DialogUtils and returns
 * false. getStandardDate parses a timestamp with getStringToDate and describes how long ago it
 * was. The remaining methods format reminder intervals or cut fields out of timestamp strings. No
 * state is shared, and each call builds its own formatter.
 */
package com.jaltalor.ding.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	public static final String TAG = "TimeUtils";

	/**
	 * Inputs carry no seconds, since ":00" is appended before parsing, so they are expected as
	 * yyyy-MM-dd HH:mm. Returns true only when the reminder time is not in the past and the
	 * deadline, if not empty, is neither in the past nor before the reminder time. An empty
	 * deadline skips those checks, and any failed rule shows one dialog and returns false.
	 */
	public static boolean timeCheck(final Context context, String deadline,
			String remindTime) {
		boolean timeflag1 = false;
		if (remindTime.equals("")) {
			DialogUtils.showFailedDialog(context, "提醒时间不能为空");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateRemindTime = null;
			try {
				dateRemindTime = sdf.parse(remindTime + ":00");
				// One now value serves both comparisons, so the reminder and deadline checks see
				// the same instant.
				Date now = new Date();
				if (dateRemindTime.before(now)) {// 提醒时间小于当前系统
					DialogUtils.showFailedDialog(context, "提醒时间不能早于现在");
				} else {
					if (!deadline.equals("")) {
						Date dateDeadline = sdf.parse(deadline + ":00");
						if (dateDeadline.before(now)) {
							DialogUtils.showFailedDialog(context, "截止时间不能早于现在");
						} else if (dateDeadline.before(dateRemindTime)) {
							DialogUtils.showFailedDialog(context, "截止时间不能早于提醒时间");
						} else {
							timeflag1 = true;
						}
					} else {
						timeflag1 = true;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// 解析失败时不拦截
				timeflag1 = true;
			}

		}
		return timeflag1;
	}

	/**
	 * Returns "刚刚" when less than 2000 ms have passed, which includes timestamps in the future
	 * whose difference is negative. Otherwise the largest unit whose rounded count is at least 2
	 * is used, followed by "前".
	 */
	public static String getStandardDate(String timeStr) {
		Logger.d(TAG, "timeStr=======" + timeStr);
		long t = getStringToDate(timeStr);// 毫秒数

		StringBuffer sb = new StringBuffer();
		Logger.d(TAG, "time======ttt  " + t);
		Logger.d(TAG, "time======ttt  " + getDateToString(t));

		Logger.d(TAG, "time======ccc  " + System.currentTimeMillis());
		Logger.d(TAG, "time======ccc  " + getDateToString(System.currentTimeMillis()));

		long time = System.currentTimeMillis() - t;
		Logger.d(TAG, "time======jjjj  " + time);

		// time / 1000 is whole-number division before ceil, so seconds round down while minutes,
		// hours and days round up. For example, 90000 ms gives second 90 but minute 2 (90000/60 =
		// 1500, 1500/1000.0f = 1.5, ceil 2).
		long second = (long) Math.ceil(time / 1000); //秒前  
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前   
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时   
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前  

		// A count of 1 falls through to the next smaller unit. For example, 23.5 hours gives day
		// ceil(0.98) = 1, so the hour branch runs with hour 24 and prints "1天"; 25 hours gives day
		// 2 and "2天".
		if ((day - 1) > 0) {
			sb.append(day + "天");
		} else if ((hour - 1) > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if ((minute - 1) > 0) {
			// Minute reaches 60 only for just under an hour, where hour rounds up to 1 and its
			// branch is skipped.
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if ((second - 1) > 0) {
			// Second is 60 here only for 60000 to 60059 ms, because from 60060 ms time / 60
			// exceeds 1000 and minute rounds up to 2.
			if (second == 60) {
				sb.append("1分钟");
			} else {
				sb.append(second + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

	/**
	 * If parsing fails, the error is logged and the current time is returned, because date starts
	 * as now.
	 */
	public static long getStringToDate(String time) {
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();// 必须要有此步骤
		try {
			date = formatTime.parse(time);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return date.getTime();
	}

	public static String getDateToString(long time) {
		Date d = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}

	/**
	 * 格式转化/将毫秒转换成 15分钟提醒
	 * 
	 * @param time
	 * @return
	 */
	public static String formatRemindTime(String time) {
		// Integer.parseInt limits input to the int range and throws NumberFormatException for
		// other text. Minutes are whole: 900000 ms gives 15, and any count other than the six
		// listed returns an empty string.
		long t = Integer.parseInt(time);

		String result = "";
		Logger.d(TAG, "formatRemindTime====" + t);
		String remindTime = (t / 1000 / 60) + "";
		// 15/30/60/240/480/720
		if (remindTime.equals("15")) {
			result = "每隔十五分钟提醒一次";
		} else if (remindTime.equals("30")) {
			result = "每隔三十分钟提醒一次";
		} else if (remindTime.equals("60")) {
			result = "每隔一小时提醒一次";
		} else if (remindTime.equals("240")) {
			result = "每隔四小时提醒一次";
		} else if (remindTime.equals("480")) {
			result = "每隔八小时提醒一次";
		} else if (remindTime.equals("720")) {
			result = "每隔十二小时提醒一次";
		}
		return result;
	}

	/**
	 * 格式转化/将毫秒转换成 15分钟提醒
	 * 
	 * @param time
	 * @return
	 */
	public static String formatRemindTime2(String time) {
		long t = Integer.parseInt(time);
		// Seconds are dropped and hours are not capped at 24; 5400000 ms gives hour 1 and min 30,
		// so the result is "每隔01时30分提醒一次".
		int hour = (int) (t / 1000 / 3600);
		int min = (int) (t / 1000 % 3600 / 60);
		String hourM = "";
		String minM = "";
		if (hour < 10) {
			hourM = "0" + hour;
		} else {
			hourM = hour + "";
		}
		if (min < 10) {
			minM = "0" + min;
		} else {
			minM = min + "";
		}
		return "每隔" + hourM + "时" + minM + "分提醒一次";
	}

	/**
	 * 获取当前系统时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String currentTime = sdf.format(date);
		return currentTime;

	}

	/**
	 * 月-日
	 * 
	 * @param date
	 * @return
	 */
	public static String getMonAddDay(String date) {
		// Expects a date part that splits on "-" into at least three fields; text without a space
		// uses the whole input as the date part.
		String[] ymd = (date.split(" "))[0].split("-");
		return ymd[1] + "-" + ymd[2];
	}

	/**
	 * 格式化接口返回时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getHisDate(String date) {
		// Needs a space followed by a time with at least hour and minute, or an
		// ArrayIndexOutOfBoundsException follows. The result keeps two spaces between the MM-dd
		// part and HH:mm.
		String[] dateTime = date.split(" ");
		String[] ymd = dateTime[0].split("-");
		String[] hms = dateTime[1].split(":");
		return "于" + ymd[1] + "-" + ymd[2] + "  " + hms[0] + ":" + hms[1];
	}

	/**
	 * 字符串的日期格式 转化成毫秒
	 */
	public static long getSecond(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millionSeconds = 0;
		try {
			millionSeconds = sdf.parse(date).getTime();// 毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	/**
	 * 截取日期
	 * 
	 * @param date
	 * @return
	 */
	public static String getYMD(String date) {
		return date.split(" ")[0];
	}
}

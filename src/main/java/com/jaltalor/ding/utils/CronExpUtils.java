/*
 * Builds a six-field cron string (second, minute, hour, day, month, week) from a "yyyy-MM-dd
 * HH:mm" reminder time and a repeat interval in minutes. With an interval of 0, the string fires
 * once at that date and time. With 15, 30, 60, 240, 480 or 720, it repeats, anchored to the start
 * time's minute and hour. convert2Frequence turns such strings back into a Chinese frequency label
 * by looking at the shape and length of the fields.
 */
package com.jaltalor.ding.utils;

public class CronExpUtils {

	public static final String TAG = "CronExpUtils";

	/**
	 * 根据起始时间、定时时间生成cron表达式
	 *
	 * @param remindTime
	 * @param timingTime
	 * @return
	 */
	public static String generateCronExp(String remindTime, int timingTime) {
		if (timingTime == 0) {// 0分钟，不重复
			return generate(remindTime);
		} else {
			return generate(remindTime, timingTime);// 重复模式的cron表达式生成
		}
	}

    /* 不重复的cron表达式生成 */

	/**
	 * 生成不重复的cron表达式
	 * 例：2015-12-14 20:08
	 * corn表达式：0 8 20 14 12 ?
	 *
	 * @param remindTime 2015-12-14 20:08
	 * @return
	 */
	private static String generate(String remindTime) {
		String second = "0";
		String minute;
		String hour;
		String day;
		String month;
		String week = "?";

		// The fields are read from fixed positions, and parseInt drops leading zeros, for example
		// "08" becomes 8. The year is never used.
		month = Integer.parseInt(remindTime.substring(5, 7)) + "";
		day = Integer.parseInt(remindTime.substring(8, 10)) + "";
		hour = Integer.parseInt(remindTime.substring(11, 13)) + "";
		minute = Integer.parseInt(remindTime.substring(14, 16)) + "";
		return second + " " + minute + " " + hour + " " + day + " " + month + " " + week;
	}

	/* 重复计划cron表达式生成 */

	/**
	 * 分钟、小时
	 * @param remindTime
	 * @param timingTime
	 * @return
	 */
	private static String generate(String remindTime, int timingTime) {
		String second = "0";
		String minute = "";
		String hour = "";
		String day = "*";
		String month = "*";
		String week = "?";

		int min = Integer.parseInt(remindTime.substring(14, 16));
		int h = Integer.parseInt(remindTime.substring(11, 13));

		// The start minute modulo the interval anchors the step, for example 20:08 every 15 gives
		// "8/15", and 20:40 every 30 gives "10/30".
		if (timingTime == 15 || timingTime == 30) {// 每15分钟，每30分钟
			min = min % timingTime;
			minute = min + "/" + timingTime;
			hour = "*";
		} else if (timingTime == 60) {// 每时（1小时）
			minute = min + "";
			hour = "*";// 每小时执行
		} else if (timingTime == 240) {// 四小时
			minute = min + "";
			// For example, 21:00 gives 21 % 4 = 1, and the loop builds "1,5,9,13,17,21,".
			h = h % 4;// 0~4小时间隔
			for (int i = 0; i <= 5; i++) {
				hour += (h + i * 4) + ",";
			}
			// Removes the trailing comma that the loop left.
			hour = hour.substring(0, hour.length() - 1);
		} else if (timingTime == 480) {// 八小时
			minute = min + "";
			// For example, 20:00 gives 20 % 8 = 4, which yields the hours "4,12,20".
			h = h % 8;// 0~8小时间隔
			for (int i = 0; i < 3; i++) {
				hour += (h + i * 8) + ",";
			}
			hour = hour.substring(0, hour.length() - 1);
		} else if (timingTime == 720) {// 十二小时
			minute = min + "";
			// For example, 20:00 gives 8, which yields the hours "8,20". Any interval not listed
			// here leaves the minute and hour fields empty.
			h = h % 12;// 0~12小时间隔
			for (int i = 0; i < 2; i++) {
				hour += (h + i * 12) + ",";
			}
			hour = hour.substring(0, hour.length() - 1);
		}

		Logger.d(TAG, "cron=====" + second + " " + minute + " " + hour + " " + day + " " + month + " " + week);
		return second + " " + minute + " " + hour + " " + day + " " + month + " " + week;
	}

	/**
	 * 将cron表达式转化成相应的频率格式
	 *
	 * @param cron
	 * @return
	 */
	public static String convert2Frequence(String cron) {
		String frequce = "";

		if (cron == null)
			return frequce;
		Logger.d(TAG, "cron = " + cron);

		// The cron string needs at least six space-separated fields; with fewer, reading index 5
		// throws.
		String[] time = cron.split(" "); // 拆分

		// A one-time cron from generate has a numeric month, so it fails the check on the next
		// line and returns "".
		if (time[5].equals("?")) {// 第六位为？
			if (time[4].equals("*") && time[3].equals("*")) {// 月、日
				if (time[2].equals("*")) {// 小时
					// A bare minute such as "8" or "59" means hourly, while stepped forms such as
					// "8/15" have four or more characters.
					if (time[1].length() < 3) { // 分钟位只有单个数值，表示每小时执行一次
						frequce = "每一小时提醒一次";
					} else { // 分钟位为 x/15 或 x/30 的形式
						int length = time[1].length();
						// The last two characters give the step, for example "8/15" gives "15".
						String fre = time[1].substring(length - 2);
						if (fre.equals("15")) {
							frequce = "每十五分钟提醒一次";
						} else if (fre.equals("30")) {
							frequce = "每三十分钟提醒一次";
						}
					}
				} else {// 不为*
					// The hour lists are told apart by length: the four-hour lists, such as
					// "0,4,8,12,16,20", have 14 or 15 characters. The eight-hour lists, such as
					// "0,8,16" or "7,15,23", have 6 to 8. The twelve-hour lists, such as "0,12" or
					// "11,23", have 4 or 5.
					if (time[2].length() > 10) {
						// 四小时
						Logger.d(TAG, "sixiaoshi=====" + time[2].length());
						frequce = "每四小时提醒一次";
					} else if (time[2].length() <= 10 && time[2].length() > 5) {
						frequce = "每八小时提醒一次";
					} else if (time[2].length() <= 5) {
						frequce = "每十二小时提醒一次";
					}
				}
			}
		}
		return frequce;
	}

}

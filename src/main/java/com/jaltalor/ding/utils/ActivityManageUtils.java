/*
 * Singleton list of activities in the order they were added. The top is the last one added, and
 * clearAll finishes every entry and then empties the list.
 */
package com.jaltalor.ding.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内的界面栈：各界面在onCreate时加入、退出时移除，getCount()>0表示界面还在
 */
public class ActivityManageUtils {
	private static ActivityManageUtils activityManageUtils = null;
	/**
	 * Plain ArrayList with no locking. The same activity can be added twice, and remove drops only
	 * its first occurrence.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * The context argument is not used; synchronized only guards creation of the instance.
	 */
	public static synchronized ActivityManageUtils getInstance(Context context) {
		if (activityManageUtils == null) {
			activityManageUtils = new ActivityManageUtils();
		}
		return activityManageUtils;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public boolean existActivity(Activity activity) {
		return activities.contains(activity);
	}

	public int getCount() {
		return activities.size();
	}

	/**
	 * 最后加入的界面，没有时返回null
	 */
	public Activity getTopActivity() {
		// Empty list gives null, so callers must check before using the result.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * 关闭所有界面并清空
	 */
	public void clearAll() {
		// Loops over a copy, so an activity that removes itself while finishing cannot change the
		// list mid-loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}

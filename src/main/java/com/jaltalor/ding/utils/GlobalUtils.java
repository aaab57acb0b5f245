/*
 * Ends pull-to-refresh and load-more on the two custom list views and stamps the refresh time. The
 * work is posted to each view's thread, so it may be called from any thread.
 */
package com.jaltalor.ding.utils;

import android.content.Context;

import com.jaltalor.ding.widget.DzdExpandableListView;
import com.jaltalor.ding.widget.DzdListView;

public class GlobalUtils {

	/**
	 * 结束列表的刷新与加载更多，并记下刷新时间。可在网络线程调用，转到界面线程执行
	 */
	public static void onLoad(Context context, final DzdListView listView) {
		// post queues the Runnable on the view's UI thread, which is what makes worker-thread
		// calls allowed. The context argument is not used.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(TimeUtils.getCurrentTime());
			}
		});
	}

	/**
	 * Same three steps for the expandable contact list.
	 */
	public static void onLoadForContact(Context context, final DzdExpandableListView listView) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(TimeUtils.getCurrentTime());
			}
		});
	}
}

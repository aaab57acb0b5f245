package com.jaltalor.ding.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.jaltalor.ding.adapter.MyContatcsListViewAdapter;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows contacts grouped under string keys in an expandable list. init copies the given groups
 * into a list owned by this view and wraps it in a new adapter. It then opens every group, hides
 * the divider and the group indicator, and leaves 20 px between rows.
 */
public class MyContatcsListView extends DzdExpandableListView {
	private static final String TAG = "MyContatcsListView";
	private MyContatcsListViewAdapter adapter;
	/**
	 * The same list instance is reused across init calls and is shared with each adapter created.
	 */
	private List<KeyValue<String, List<Friend>>> data = new ArrayList<KeyValue<String, List<Friend>>>();

	public MyContatcsListView(Context context) {
		super(context);
	}

	public MyContatcsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyContatcsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 * @param data
	 *            联系人列表信息
	 */
	public void init(Activity activity, List<KeyValue<String, List<Friend>>> data) {
		init(activity, data, null);
	}

	/**
	 * 初始化
	 * 
	 * @param data
	 *            联系人列表信息
	 * @param onClickListener
	 *            点击事件（未使用）
	 */
	public void init(Activity activity,
			List<KeyValue<String, List<Friend>>> data,
			AdapterView.OnItemClickListener onClickListener) {
		// Clearing first keeps earlier groups from piling up. Because the previous adapter held
		// this same list, it is emptied too.
		this.data.clear();
		// Only the outer list is copied; the KeyValue entries and their Friend lists are shared
		// with the caller.
		this.data.addAll(data);
		adapter = new MyContatcsListViewAdapter(activity, this.data);
		setAdapter(adapter);
		// For example, three groups expand indices 0, 1 and 2, so every contact shows without a
		// tap.
		if (!adapter.isEmpty()) {
			int groupCount = adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				expandGroup(i);

			}
		}
		// Clearing the divider zeroes its height, so 20 px is set afterwards.
		setDivider(null);
		setDividerHeight(20);
		// setIndicator null
		setGroupIndicator(null);
	}

	public MyContatcsListViewAdapter getMyContatcsAdapter() {
		return adapter;
	}
}

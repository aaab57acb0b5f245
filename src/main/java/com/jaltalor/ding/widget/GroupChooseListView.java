/*
 * Lists GroupName entries for choosing a group through a GroupChooseListViewAdapter. It has a
 * single init with no listener overload. Each init call replaces the adapter, removes the divider
 * drawable and leaves 20 px between rows.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jaltalor.ding.adapter.GroupChooseListViewAdapter;
import com.jaltalor.ding.model.GroupName;

import java.util.List;

/**
 * 显示分组列表信息，
 * 
 */
public class GroupChooseListView extends ListView {
	private GroupChooseListViewAdapter adapter;

	public GroupChooseListView(Context context) {
		this(context, null);
	}

	public GroupChooseListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupChooseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param list 分组列表
	 */
	public void init(List<GroupName> list) {
		// The adapter wraps the caller's list using the view's own context.
		adapter = new GroupChooseListViewAdapter(getContext(), list);
		setAdapter(adapter);
		// setDivider(null) zeroes the height, hence the height is set next.
		setDivider(null);
		setDividerHeight(20);
	}

	/**
	 * Null until init has run.
	 */
	public GroupChooseListViewAdapter getGroupChooseListViewAdapter() {
		return adapter;
	}
}

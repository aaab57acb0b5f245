/*
 * Lists Friend entries through an AddGroupsAdapter built from the view's own context. Each init
 * call replaces the adapter, removes the divider drawable and keeps 20 px between rows.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltalor.ding.adapter.AddGroupsAdapter;
import com.jaltalor.ding.model.Friend;

import java.util.List;

/**
 * 显示群组信息
 * 
 * 
 */
public class AddGroupsListView extends ListView {
	private AddGroupsAdapter adapter;

	public AddGroupsListView(Context context) {
		this(context, null);
	}

	public AddGroupsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddGroupsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param friendList
	 *            联系人列表信息
	 */
	public void init(List<Friend> friendList) {
		// Passes a null listener; the two-argument init ignores it.
		init(friendList, null);
	}

	/**
	 * 初始化
	 * 
	 * @param friendList
	 *            联系人列表信息
	 * @param onClickListener
	 *            点击事件（未使用）
	 */
	public void init(List<Friend> friendList, AdapterView.OnItemClickListener onClickListener) {
		// The view's context is used, not an activity, and the caller's list goes straight to the
		// adapter.
		adapter = new AddGroupsAdapter(getContext(), friendList);
		setAdapter(adapter);
		// Height is set after removing the drawable because clearing the divider zeroes its
		// height.
		setDivider(null);
		setDividerHeight(20);
	}

	/**
	 * Null before init.
	 */
	public AddGroupsAdapter getAddGroupsAdapter() {
		return adapter;
	}
}

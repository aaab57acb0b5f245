/*
 * Lists group members (GroupUsers) through a GroupsDetailAdapter built from the view's context.
 * Each init call replaces the adapter, removes the divider drawable and sets 20 px between rows.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltalor.ding.adapter.GroupsDetailAdapter;
import com.jaltalor.ding.model.GroupUsers;

import java.util.List;

/**
 * 群成员显示
 * 
 * 
 */
public class GroupsDetailListView extends ListView {
	private GroupsDetailAdapter adapter;

	public GroupsDetailListView(Context context) {
		this(context, null);
	}

	public GroupsDetailListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupsDetailListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param friendList
	 *            朋友列表信息
	 */
	public void init(List<GroupUsers> friendList) {
		// Supplies a null listener, which the next overload does not apply.
		init(friendList, null);
	}

	/**
	 * 初始化
	 * 
	 * @param friendList
	 *            朋友列表信息
	 * @param onClickListener
	 *            点击事件（未使用）
	 */
	public void init(List<GroupUsers> friendList,
			AdapterView.OnItemClickListener onClickListener) {
		// Any adapter from an earlier call is replaced.
		adapter = new GroupsDetailAdapter(getContext(), friendList);
		setAdapter(adapter);
		// The height must follow setDivider(null), which resets it to zero.
		setDivider(null);
		setDividerHeight(20);
	}

	/**
	 * Returns null before init.
	 */
	public GroupsDetailAdapter getGroupsDetailAdapter() {
		return adapter;
	}
}

/*
 * Shows Friend entries for selection through a ContactsChooseAdapter in a plain ListView. Each
 * init call builds a new adapter from the view's context and the given list, drops the divider
 * drawable and keeps 20 px between rows. The getter exposes the adapter so callers can read it
 * after init.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltalor.ding.adapter.ContactsChooseAdapter;
import com.jaltalor.ding.model.Friend;

import java.util.List;

/**
 * 显示朋友ListView，指显示朋友；
 * 
 * 
 */
public class ContactsChooseListView extends ListView {
	private ContactsChooseAdapter adapter;

	public ContactsChooseListView(Context context) {
		this(context, null);
	}

	public ContactsChooseListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactsChooseListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param friendList
	 *            朋友列表信息
	 */
	public void init(List<Friend> friendList) {
		// The null listener is never applied by the overload it reaches.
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
	public void init(List<Friend> friendList, AdapterView.OnItemClickListener onClickListener) {
		// Replaces any adapter from an earlier init call.
		adapter = new ContactsChooseAdapter(getContext(), friendList);
		setAdapter(adapter);
		// Must come after setDivider(null), which resets the height to zero.
		setDivider(null);
		setDividerHeight(20);
	}

	/**
	 * Returns null if init has not run.
	 */
	public ContactsChooseAdapter getContactsChooseAdapter() {
		return adapter;
	}
}

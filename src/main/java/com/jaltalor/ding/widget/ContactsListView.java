/*
 * Lists Friend entries through a FriendsAdapter, which, unlike the sibling list views, is built
 * from an Activity rather than the view's context. Each init call replaces the adapter, removes
 * the divider drawable and spaces rows 20 px apart.
 */
package com.jaltalor.ding.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltalor.ding.adapter.FriendsAdapter;
import com.jaltalor.ding.model.Friend;

import java.util.List;

/**
 * 显示朋友ListView，指显示好友；
 * 
 */
public class ContactsListView extends ListView {
	private FriendsAdapter adapter;

	public ContactsListView(Context context) {
		this(context, null);
	}

	public ContactsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 * @param friendList
	 *            朋友列表信息
	 */
	public void init(Activity activity, List<Friend> friendList) {
		// Delegates with a null listener, which is not used further.
		init(activity, friendList, null);
	}

	/**
	 * 初始化
	 * 
	 * @param friendList
	 *            朋友列表信息
	 * @param onClickListener
	 *            点击事件（未使用）
	 */
	public void init(Activity activity, List<Friend> friendList,
			AdapterView.OnItemClickListener onClickListener) {
		// The activity passed here, not getContext(), is what the adapter receives.
		adapter = new FriendsAdapter(activity, friendList);
		setAdapter(adapter);
		// Clearing the divider zeroes its height, so the 20 px gap is set afterwards.
		setDivider(null);
		setDividerHeight(20);
	}

	/**
	 * Null until init runs.
	 */
	public FriendsAdapter getFriendsAdapter() {
		return adapter;
	}
}

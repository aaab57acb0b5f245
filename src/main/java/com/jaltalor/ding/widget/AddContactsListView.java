/*
 * Lists User entries through an AddFriendsAdapter on top of DzdListView. The adapter exists only
 * after init has run, and each init call replaces it. init also removes the divider drawable and
 * leaves 20 px of space between rows.
 */
package com.jaltalor.ding.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.jaltalor.ding.adapter.AddFriendsAdapter;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.User;

import java.util.List;

/**
 * 显示添加的联系人UI；
 * 
 */
public class AddContactsListView extends DzdListView {
	private AddFriendsAdapter adapter;

	public AddContactsListView(Context context) {
		this(context, null);
	}

	public AddContactsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddContactsListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param activity
	 * @param friendList
	 *            联系人列表信息
	 */
	public void init(Activity activity, List<User> friendList,
			URLManager urlManager) {
		// Delegates with a null listener, which the four-argument init never applies anyway.
		init(activity, friendList, null, urlManager);
	}

	/**
	 * 初始化
	 * 
	 * @param friendList
	 *            联系人列表信息
	 * @param onClickListener
	 *            点击事件（未使用）
	 */
	public void init(Activity activity, List<User> friendList,
			AdapterView.OnItemClickListener onClickListener, URLManager urlManager) {
		// The new adapter wraps the caller's list and URL manager, and replaces any earlier
		// adapter.
		adapter = new AddFriendsAdapter(activity, friendList, urlManager);
		setAdapter(adapter);
		// setDivider(null) resets the divider height to zero, so the 20 px height must be set
		// after it.
		setDivider(null);
		setDividerHeight(20);
	}

	/**
	 * Returns null until init has been called.
	 */
	public AddFriendsAdapter getAllFriendsAdapter() {
		return adapter;
	}
}

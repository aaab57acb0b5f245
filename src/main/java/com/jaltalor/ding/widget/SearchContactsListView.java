/*
 * A ListView of Friend entries that can be created from XML or in code; init must be called to
 * attach a SearchFriendsAdapter before rows appear. getSearchFriendsAdapter returns null until
 * init has run.
 */
package com.jaltalor.ding.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltalor.ding.adapter.SearchFriendsAdapter;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.Friend;

import java.util.List;

/**
 * 自定义控件：ListView
 * 
 */
public class SearchContactsListView extends ListView {
	private SearchFriendsAdapter adapter;

	/**
	 * Both shorter constructors lead into the three-argument one, which passes everything to
	 * ListView.
	 */
	public SearchContactsListView(Context context) {
		this(context, null);
	}

	public SearchContactsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchContactsListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Activity activity, List<Friend> friendList,URLManager urlManager) {
		// Same as the full init with no item click listener.
		init(activity, friendList, null,urlManager);
	}

	public void init(Activity activity, List<Friend> friendList,
			AdapterView.OnItemClickListener onItemClickListener,URLManager urlManager) {
		
		// Each init call makes a new adapter, so any reference taken from getSearchFriendsAdapter
		// earlier goes stale.
		adapter = new SearchFriendsAdapter(activity, friendList,urlManager);
		setAdapter(adapter);
		setOnItemClickListener(onItemClickListener);
		// Removes the divider line and keeps a 20-pixel gap between rows.
		setDivider(null);
		setDividerHeight(20);
	}

	public SearchFriendsAdapter getSearchFriendsAdapter() {
		return adapter;
	}

}

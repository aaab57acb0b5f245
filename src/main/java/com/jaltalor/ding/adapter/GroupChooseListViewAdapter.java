/*
 * Lists groups as plain TextViews built in code, with no layout inflated. Each row shows
 * getGroupName, and the item id is the row position.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltalor.ding.model.GroupName;

import java.util.List;

/**
 * 选择分组的列表，每行显示分组名
 */
public class GroupChooseListViewAdapter extends BaseAdapter {
	private Context context;
	private List<GroupName> groupList;

	public GroupChooseListViewAdapter(Context context, List<GroupName> list) {
		this.context = context;
		this.groupList = list;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView only comes from this adapter, which returns only TextViews, so the cast
		// matches it.
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		view.setText(groupList.get(position).getGroupName());
		return view;
	}
}

/*
 * A ListView of Receiver entries backed by TaskMoreInfoAdapter, which init builds from this view's
 * context and the given Observer. getTaskAdapter returns null until init has run.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltalor.ding.adapter.TaskMoreInfoAdapter;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.Receiver;

import java.util.List;

/**
 * 自定义控件：ListView
 * 
 */
public class TaskMoreInfoListView extends ListView {

	private TaskMoreInfoAdapter adapter;


	public TaskMoreInfoListView(Context context) {
		this(context, null);
	}

	public TaskMoreInfoListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TaskMoreInfoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void init(List<Receiver> msgList, Observer observer) {
		// Same as the full init with no item click listener.
		init(msgList, observer, null);
	}

	public void init(List<Receiver> msgList, Observer observer,
			AdapterView.OnItemClickListener onItemClickListener) {
		
		// Every call replaces the adapter, so a reference taken earlier goes stale.
		adapter = new TaskMoreInfoAdapter(getContext(), observer, msgList);
		setAdapter(adapter);
		setOnItemClickListener(onItemClickListener);
		// No divider line, with a 20-pixel gap between rows.
		setDivider(null);
		setDividerHeight(20);

	}

	

	
	public TaskMoreInfoAdapter getTaskAdapter() {
		return adapter;
	}

}

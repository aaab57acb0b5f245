/*
 * Lists Task entries through a HistoryTaskAdapter on top of DzdListView. The Observer given to
 * init is handed to the adapter together with the task list. Each call rebuilds the adapter and
 * spaces rows 20 px apart.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.jaltalor.ding.adapter.HistoryTaskAdapter;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.Task;

import java.util.List;

/**
 * 显示历史任务；
 * 
 */
public class HistoryTaskListView extends DzdListView {
	private HistoryTaskAdapter adapter;

	public HistoryTaskListView(Context context) {
		this(context, null);
	}

	public HistoryTaskListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HistoryTaskListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(List<Task> hisTaskList, Observer observer) {
		// The null listener is not used by the overload it reaches.
		init(hisTaskList, observer, null);
	}

	public void init(List<Task> hisTaskList, Observer observer,
			AdapterView.OnItemClickListener onClickListener) {
		// The constructor order here is context, observer, list, which differs from the init
		// parameter order.
		adapter = new HistoryTaskAdapter(getContext(), observer, hisTaskList);
		setAdapter(adapter);
		// Height is set after clearing the divider because clearing zeroes it.
		setDivider(null);
		setDividerHeight(20);
	}

	/**
	 * Null until init has run.
	 */
	public HistoryTaskAdapter getHistoryTaskAdapter() {
		return adapter;
	}
}

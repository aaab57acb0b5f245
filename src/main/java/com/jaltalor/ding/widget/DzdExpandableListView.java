/*
 * Gives an ExpandableListView the pull-down refresh header and load-more footer of DzdListView by
 * handing all state to one DzdListView.Pull built in each constructor. Every touch passes through
 * Pull before normal scrolling, and the footer is attached once, just before the first adapter is
 * set.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 联系人列表用的下拉刷新ExpandableListView，头部、底部和手势与DzdListView相同。
 */
public class DzdExpandableListView extends ExpandableListView {

	private final DzdListView.Pull mPull;

	public DzdExpandableListView(Context context) {
		super(context);
		mPull = new DzdListView.Pull(this);
	}

	public DzdExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new DzdListView.Pull(this);
	}

	public DzdExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPull = new DzdListView.Pull(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// addFooter only attaches on its first call, so replacing the adapter keeps a single
		// footer.
		mPull.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull only reads the event and resizes the header or footer hint; super still handles
		// scrolling.
		mPull.onTouch(ev);
		return super.onTouchEvent(ev);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setXListViewListener(IXListViewListener l) {
		mPull.listener = l;
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.time.setText(time);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener extends DzdListView.IXListViewListener {
	}
}

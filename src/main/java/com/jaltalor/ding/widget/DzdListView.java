/*
 * Adds pull-down refresh and pull-up load-more to a ListView; all gesture handling and header and
 * footer state sit in the nested Pull, which DzdExpandableListView also uses. A move either
 * stretches the header or sums an upward pull at the list end, and on release Pull starts a
 * refresh or a load and calls the listener. Each stays running, blocking a repeat, until the
 * caller ends it with stopRefresh or stopLoadMore.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalor.ding.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 刷新头部在构造时加入，所以列表位置0是头部，数据从位置1开始；加载更多的底部在setAdapter时加入。
 */
public class DzdListView extends ListView {

	private final Pull mPull;

	public DzdListView(Context context) {
		super(context);
		mPull = new Pull(this);
	}

	public DzdListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new Pull(this);
	}

	public DzdListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPull = new Pull(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPull.addFooter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * 头部与底部的状态和手势，DzdListView和DzdExpandableListView共用。
	 */
	static class Pull implements View.OnClickListener {
		private final ListView list;
		private final View header, headerArrow, headerProgress, footer, footerContent, footerProgress;
		private final TextView headerHint, footerHint;
		final TextView time;
		private final int height; // 头部内容高度，也是触发刷新/加载的拉动距离
		IXListViewListener listener;
		/**
		 * refreshing and loading block a second start until the matching stop call; footerAdded
		 * keeps the footer from being added twice.
		 */
		private boolean loadEnable, refreshing, loading, footerAdded;
		/**
		 * lastY holds the previous Y for per-move deltas; pulledUp is the total upward drag at the
		 * list end, zeroed on down and on release.
		 */
		private float lastY, pulledUp;

		Pull(ListView list) {
			this.list = list;
			Context ctx = list.getContext();
			// 60 dp in pixels, truncated: at density 2.0 this is 120 px.
			height = (int) (60 * ctx.getResources().getDisplayMetrics().density);
			View headerView = LayoutInflater.from(ctx).inflate(R.layout.xlistview_header, null);
			header = headerView.findViewById(R.id.xlistview_header_content);
			headerArrow = header.findViewById(R.id.xlistview_header_arrow);
			headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
			headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
			time = (TextView) header.findViewById(R.id.xlistview_header_time);
			footer = LayoutInflater.from(ctx).inflate(R.layout.xlistview_footer, null);
			footerContent = footer.findViewById(R.id.xlistview_footer_content);
			footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
			footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
			footer.setOnClickListener(this);
			// Added with isSelectable false, so the header is not a clickable item.
			list.addHeaderView(headerView, null, false);
			// Load-more starts off, with the footer content hidden until enabled.
			setPullLoadEnable(false);
		}

		void addFooter() {
			if (!footerAdded) {
				footerAdded = true;
				list.addFooterView(footer, null, false);
			}
		}

		void setPullLoadEnable(boolean enable) {
			loadEnable = enable;
			footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
			// Disabling also clears a running load, so a later enable can start a new one.
			if (!enable) {
				loading = false;
			}
			setFooterState(false);
		}

		@Override
		public void onClick(View v) {
			startLoadMore();
		}

		void onTouch(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				pulledUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				int h = header.getLayoutParams().height;
				// The header grows only at the top and when no refresh runs; once it has height,
				// an upward move shrinks it too.
				if (!refreshing && list.getFirstVisiblePosition() == 0 && (h > 0 || dy > 0)) {
					// Dividing by 1.8 damps the drag: a 90 px finger move adds 50 px of header.
					setHeaderHeight(h + (int) (dy / 1.8f));
					list.setSelection(0);
				} else if (loadEnable && !loading && dy < 0 && list.getLastVisiblePosition() == list.getCount() - 1) {
					// dy is negative here, so subtracting adds the upward distance; past height
					// the footer hint switches to ready.
					pulledUp -= dy;
					setFooterState(pulledUp > height);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// While refreshing the header is left as is. Otherwise a header taller than height
				// starts a refresh and snaps to height, e.g. height 120 and header 150 gives a 120
				// px header, and anything shorter collapses to 0.
				if (!refreshing) {
					if (header.getLayoutParams().height > height) {
						refreshing = true;
						setHeaderHeight(height);
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
				}
				// startLoadMore still checks loadEnable and loading, so a long pull during a load
				// does nothing.
				if (pulledUp > height) {
					startLoadMore();
				}
				pulledUp = 0;
				break;
			}
		}

		private void setHeaderHeight(int h) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			// Clamps shrinking drags at 0 so the layout never gets a negative height.
			lp.height = Math.max(h, 0);
			header.setLayoutParams(lp);
			headerArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
			headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
			// The arrow flips and the hint turns to ready once the header passes the trigger
			// distance.
			headerArrow.setRotation(lp.height > height ? 180 : 0);
			headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
					: lp.height > height ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}

		private void setFooterState(boolean ready) {
			footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
			footerHint.setVisibility(loading ? View.GONE : View.VISIBLE);
			footerHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		}

		private void startLoadMore() {
			// Shared by the footer click and a released pull.
			if (loadEnable && !loading) {
				loading = true;
				setFooterState(false);
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		}

		void stopRefresh() {
			// A second call, or one with no refresh running, does nothing.
			if (refreshing) {
				refreshing = false;
				setHeaderHeight(0);
			}
		}

		void stopLoadMore() {
			if (loading) {
				loading = false;
				setFooterState(false);
			}
		}
	}
}

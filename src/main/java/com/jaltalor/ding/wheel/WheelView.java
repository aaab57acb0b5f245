/*
 * Custom view that draws a vertical LinearLayout of item views through a translated, clipped
 * canvas, instead of hosting real children. buildItems fills that layout with the current item
 * plus visibleItems/2+1 neighbours on each side, all given the tallest item's height, and
 * onMeasure asks for visibleItems rows of that height. Dragging adds to offset in scroll, which
 * moves currentItem each time offset passes half an item and fires the change listeners. Releasing
 * resets offset to 0. itemsDirty marks when the layout must be rebuilt before the next draw.
 */
package com.jaltalor.ding.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jaltalor.ding.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：以当前项为中心显示visibleItems项，上下拖动切换当前项，松手后停在最近的一项。
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean drawShadows = true;
	/**
	 * Common height of all item views, never below 1, set in buildItems and used as the divisor in
	 * scroll.
	 */
	private int itemHeight;
	private int offset; // 拖动中内容相对当前项的偏移(px)，向下为正
	private float lastY;
	private boolean scrolling;
	/**
	 * True when itemsLayout no longer matches the adapter, currentItem, visibleItems or width;
	 * onDraw rebuilds it then.
	 */
	private boolean itemsDirty = true;
	/**
	 * Never attached to a window: it is measured, laid out and drawn by hand in buildItems and
	 * onDraw.
	 */
	private final LinearLayout itemsLayout;
	private final Drawable centerDrawable;
	/**
	 * Minimum drag before a move counts as scrolling, so a tap does not shift the wheel.
	 */
	private final int touchSlop;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundResource(R.drawable.wheel_bg);
	}

	/**
	 * The number of built items and the measured height both depend on count, so this marks the
	 * items dirty and asks for a new layout.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		itemsDirty = true;
		requestLayout();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	/**
	 * viewAdapter must not be null. A currentItem past the new adapter's end resets to 0 without
	 * firing change listeners.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		if (currentItem >= viewAdapter.getItemsCount()) {
			currentItem = 0;
		}
		offset = 0;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围的index被忽略 */
	public void setCurrentItem(int index) {
		// Silently ignores calls with no adapter, an out-of-range index or an unchanged index.
		// Listeners fire only on a real change, after currentItem and the dirty flag are updated.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		itemsDirty = true;
		invalidate();
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 重建当前项上下各visibleItems/2+1项的View，并按width排好 */
	private void buildItems(int width) {
		itemsLayout.removeAllViews();
		// Example: visibleItems 5 gives half 3 and seven slots, currentItem-3 to currentItem+3.
		// The current item always sits at slot index half, and slots outside 0..count-1 get the
		// empty item or a blank View.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View v = null;
			if (viewAdapter != null) {
				v = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, itemsLayout)
						: viewAdapter.getEmptyItem(null, itemsLayout);
			}
			itemsLayout.addView(v != null ? v : new View(getContext()));
		}
		// Without a real width, items are measured unconstrained; itemsDirty then stays true so
		// the next draw rebuilds them at the view's width.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, heightSpec);
		// Starts at 1, so scroll never divides by zero even if every item measures 0 high.
		itemHeight = 1;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
		}
		// 空项和较矮的项都拉到同一高度
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).setMinimumHeight(itemHeight);
		}
		// Measures again so the raised minimum heights take effect before layout.
		itemsLayout.measure(widthSpec, heightSpec);
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		// Only a build with a real width counts as up to date.
		itemsDirty = width <= 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Items are built during measure because the wanted height is itemHeight*visibleItems:
		// five items of 40px ask for 200px.
		buildItems(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0);
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Forces a rebuild at the new width on the next draw.
		itemsDirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		// Rebuilds if anything changed or if the layout was built at a different width.
		if (itemsDirty || itemsLayout.getWidth() != getWidth()) {
			buildItems(getWidth());
		}
		int h = getHeight();
		int center = h / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), h);
		// Moves slot index visibleItems/2+1 to the centre. With height 200, itemHeight 40 and
		// visibleItems 5 the shift is 100-20-120 = -40, so slot 3 spans 80 to 120. offset then
		// moves everything with the finger.
		canvas.translate(0, center - itemHeight / 2 - (visibleItems / 2 + 1) * itemHeight + offset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// The highlight covers exactly the centre band, 80 to 120 in the example above.
		centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (drawShadows) {
			// 当前项以外的部分蒙一层淡色
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), center - itemHeight / 2);
			canvas.drawARGB(0x88, 0xFF, 0xFF, 0xFF);
			canvas.restore();
			canvas.save();
			canvas.clipRect(0, center + itemHeight / 2, getWidth(), h);
			canvas.drawARGB(0x88, 0xFF, 0xFF, 0xFF);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes events even when disabled or without an adapter, so touches never reach views
		// underneath.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolling = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture once the finger goes down
				// on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			if (!scrolling) {
				// lastY is not updated below the slop, so small moves add up until they pass it.
				if (Math.abs(dy) < touchSlop) {
					break;
				}
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			lastY = event.getY();
			// The int cast drops the fractional part of each move.
			scroll((int) dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				// The current item already changed during the drag, so finishing only resets
				// offset; no extra change event fires here.
				offset = 0;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/** 内容移动dy，越过半项时换当前项；两端最多拖出半项 */
	private void scroll(int dy) {
		offset += dy;
		int count = viewAdapter.getItemsCount();
		// offset/itemHeight, rounded, is how many items the content has moved; a downward drag
		// moves towards lower indexes. Example: itemHeight 40 and offset 25 round to 1, so target
		// is currentItem-1. The result is clamped to 0..count-1.
		int target = Math.max(0, Math.min(count - 1, currentItem - Math.round((float) offset / itemHeight)));
		// Removes the distance of the items passed, so the content stays under the finger: 25 -
		// 1*40 = -15 in the example.
		offset -= (currentItem - target) * itemHeight;
		// Fires the change listeners during the drag whenever the target differs from currentItem.
		setCurrentItem(target);
		int half = itemHeight / 2;
		// At the ends the clamp leaves offset unconsumed, so it is capped at half an item to limit
		// how far the wheel can be pulled past its first or last item.
		if (currentItem == 0 && offset > half) {
			offset = half;
		}
		if (currentItem == count - 1 && offset < -half) {
			offset = -half;
		}
		invalidate();
	}
}

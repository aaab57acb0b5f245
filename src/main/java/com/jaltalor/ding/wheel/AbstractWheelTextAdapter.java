/*
 * Base for wheel adapters that show text. Subclasses supply the item count and getItemText, and
 * getItem builds or reuses an item view, finds its TextView and sets the text. With the default
 * resource the item is a bare TextView, which also gets centred, single-line styling with the
 * adapter's color and size. Observers are kept in a list but are not notified anywhere in this
 * class.
 */
package com.jaltalor.ding.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮adapter的基类：项的View由布局itemResource(默认一个TextView)生成，文字写进其中的itemTextResource。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 项的View就是代码生成的TextView */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Opaque default text color (alpha 0xFF) and a default size of 24, both applied only to
	 * default TextView items.
	 */
	private int textColor = 0xFF101010;
	private int textSize = 24;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
	}

	/**
	 * itemTextResource 0 means the item view itself is the TextView; a nonzero id must name a
	 * TextView inside the inflated layout.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** 只作用于默认的TextView项 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** 只作用于默认的TextView项，单位sp */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// An out-of-range index gives null. WheelView only asks for in-range indexes and puts a
		// blank View wherever an item is null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			view = itemResourceId == TEXT_VIEW_ITEM_RESOURCE ? new TextView(context)
					: inflater.inflate(itemResourceId, parent, false);
		}
		// With itemTextResource 0, a custom layout whose root is not a TextView fails this cast
		// with ClassCastException.
		TextView text = itemTextResourceId == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
		text.setText(getItemText(index));
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			// 8dp padding above and below, converted to pixels by truncation: at density 2 that is
			// 16px.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			text.setPadding(0, pad, 0, pad);
			text.setGravity(Gravity.CENTER);
			text.setLines(1);
			text.setTextColor(textColor);
			// setTextSize(int) is read in sp, so the default draws at 24sp.
			text.setTextSize(textSize);
		}
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// Returns no empty view, so WheelView fills slots past either end with a blank View.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}

/*
 * A grid that shows GridViewInfo items through a GeneralGridViewAdapter. Unlike the list views,
 * init does not change spacing. getAdapter is overridden to return the typed adapter kept in a
 * field.
 */
package com.jaltalor.ding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jaltalor.ding.adapter.GeneralGridViewAdapter;
import com.jaltalor.ding.model.GridViewInfo;

import java.util.List;

/**
 * 客户自动new对象的传值方式gridViewInfo
 * 
 * 
 */
public class GeneralGridView extends GridView {
	/**
	 * Package-visible, and set only by init.
	 */
	GeneralGridViewAdapter adapter;

	public GeneralGridView(Context context) {
		super(context);
	}

	public GeneralGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GeneralGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(List<GridViewInfo> list) {
		// Passes a null listener, which the overload never uses.
		init(list, null);
	}

	/**
	 * 
	 * @param list
	 *            网格项列表
	 * @param onClickListener
	 *            点击事件（未使用）
	 */
	public void init(List<GridViewInfo> list, AdapterView.OnItemClickListener onClickListener) {
		// Each call replaces the adapter with one wrapping the given list.
		adapter = new GeneralGridViewAdapter(getContext(), list);
		setAdapter(adapter);
	}

	/**
	 * Returns the field rather than the superclass value, so it is null before init even if an
	 * adapter was set another way.
	 */
	@Override
	public GeneralGridViewAdapter getAdapter() {
		return adapter;
	}

}

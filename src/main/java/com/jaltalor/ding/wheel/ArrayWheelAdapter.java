/*
 * Wheel adapter over an array: the count is the array length and each label is the element's
 * toString, so a null element throws NullPointerException.
 */
package com.jaltalor.ding.wheel;

import android.content.Context;

/**
 * 以数组为数据的文字滚轮adapter，每项显示toString()。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}

package com.jaltalor.ding.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based item source for a wheel. getItem and getEmptyItem should reuse cachedView when it is
 * non-null instead of inflating a new view. getEmptyItem may return null. Registered observers
 * should be told when the data changes, so that views built from it get refreshed.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item view
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            previous cached view that can be reused. Can be null.
	 * @param parent
	 *            the parent view group
	 * @return wheel item view
	 */
	View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Gets an empty item view.
	 * 
	 * @param cachedView
	 *            previous cached view that can be reused. Can be null.
	 * @param parent
	 *            the parent view group
	 * @return empty item view or null
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}

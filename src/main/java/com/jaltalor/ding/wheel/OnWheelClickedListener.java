package com.jaltalor.ding.wheel;

/**
 * Notified with the index of the wheel item that was tapped.
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * 
	 * @param wheel
	 *            the wheel view
	 * @param itemIndex
	 *            the index of clicked item
	 */
	public void onItemClicked(WheelView wheel, int itemIndex);
}

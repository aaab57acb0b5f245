package com.jaltalor.ding.callback;

/**
 * Tab title callbacks; both receive the tab's new title text.
 */
public interface IBtnCallListener {
	/**
	 * 待办点击事件
	 * */
	public void taskWork(String text);
	
	public void taskHistory(String text);
}

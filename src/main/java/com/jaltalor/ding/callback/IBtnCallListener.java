package com.jaltalor.ding.callback;

/**
 * Click callbacks; both receive the task id as a string.
 */
public interface IBtnCallListener {
	/**
	 * 待办点击事件
	 * */
	public void taskWork(String id);
	
	public void taskHistory(String id);
}

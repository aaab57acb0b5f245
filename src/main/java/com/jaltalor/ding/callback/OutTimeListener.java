/*
 * Abstract callback that is handed a message when a connection times out.
 */
package com.jaltalor.ding.callback;

public abstract class OutTimeListener {
	// 当连接超时的时候调用此方法
	public abstract void outTimeHandle(String message);
}

/*
 * Process-wide singleton holding one connectivity flag, which stateChanged overwrites.
 */
package com.jaltalor.ding.network;

import android.content.Context;

/**
 * 记录NetworkStateReceiver报告的网络是否连通
 */
public class NetworkState {
	private static NetworkState networkState = null;
	/**
	 * Starts true, so before the first report the network counts as connected.
	 */
	private boolean connected = true;

	/**
	 * synchronized so two threads cannot both create the instance; the context argument is not
	 * used.
	 */
	public static synchronized NetworkState getInstance(Context context) {
		if (networkState == null) {
			networkState = new NetworkState();
		}
		return networkState;
	}

	public void stateChanged(boolean connected) {
		this.connected = connected;
	}
}

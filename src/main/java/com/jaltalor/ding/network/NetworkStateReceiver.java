package com.jaltalor.ding.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.jaltalor.ding.activity.TaskWorkingFragment;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.NoNetworkInfo;
import com.jaltalor.ding.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reacts to connectivity broadcasts: reports online or offline to NetworkState and, once
 * connected, resends task updates queued while offline. It is also the Observer for those resends.
 */
public class NetworkStateReceiver extends BroadcastReceiver implements Observer {

	public static final String TAG = "NetworkStateReceiver";

	protected DingDbUtils dao = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 设备可能没有对应的网络类型
		NetworkInfo netInfoWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifiState = netInfoWifi != null ? netInfoWifi.getState() : null;

		NetworkInfo netInfoMobile = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobileState = netInfoMobile != null ? netInfoMobile.getState() : null;

		// 上网方式的判断
		if (wifiState != null && mobileState != null && State.CONNECTED != wifiState
				&& State.CONNECTED == mobileState) {
			Logger.d(TAG, "连上运营商网络");
			NetworkState.getInstance(context).stateChanged(true);
			// 加载未上传的数据
			syncLocalForServer(context);

		} else {
			// Offline is reported only when both types exist and neither is connected. If one type
			// is missing and wifi is down, nothing is reported.
			if (wifiState != null && mobileState != null && State.CONNECTED != wifiState
					&& State.CONNECTED != mobileState) {
				Logger.d(TAG, "网络没有连接");

				NetworkState.getInstance(context).stateChanged(false);

			} else if (wifiState != null && State.CONNECTED == wifiState) {
				Logger.d(TAG, "连上wifi网络");

				NetworkState.getInstance(context).stateChanged(true);

				// 加载未上传的数据
				syncLocalForServer(context);
			}
		}
	}

	/**
	 * Each queued row becomes one request to the task update URL as ACTION_UPDATE_TASK. Its local TASK
	 * row is deleted before the request is sent, whatever the result; the queued row only when the
	 * server takes the change (see update).
	 */
	private void syncLocalForServer(Context context) {
		dao = new DingDbUtils(context);

		List<NoNetworkInfo> NoNetworkList = new ArrayList<NoNetworkInfo>();

		NoNetworkList = dao.queryNoNetwork(Constant.NO_NETWORK);
		if (NoNetworkList != null && NoNetworkList.size() > 0) {
			for (int i = 0; i < NoNetworkList.size(); i++) {
				NoNetworkInfo noNetworkInfo = NoNetworkList.get(i);
				String url = URLManager.getInstance(context).updateTaskURL();

				String id = noNetworkInfo.getId();
				String remark = noNetworkInfo.getRemark();

				String status = noNetworkInfo.getStatus();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("status", status);
				params.put("remark", remark);
				dao.delete(id, Constant.TASK);
				TaskWorkingFragment.TASK_DETAIL_HANDLE = true;
				new HttpHelper<NoNetworkInfo>(url, NoNetworkInfo.class, Observer.ACTION_UPDATE_TASK, forRow(id, this), new OutTimeListener() {
					@Override
					public void outTimeHandle(String type) {
					}
				}).execute(HttpHelper.HTTP_POST, params);
			}
		}
	}

	/**
	 * The observer of one queued row's resend: the reply carries no task id, so the row's id is set on
	 * it before it goes on to observer.
	 */
	public static Observer forRow(final String id, final Observer observer) {
		return new Observer() {
			@Override
			public void update(int actionId, Object result, String resultStr) {
				if (result instanceof NoNetworkInfo) {
					((NoNetworkInfo) result).setId(id);
				}
				observer.update(actionId, result, resultStr);
			}
		};
	}

	@Override
	public void update(int actionId, Object result, String resultStr) {
		// Only the row that the server took is removed from NO_NETWORK; a failed resend stays
		// queued for the next connection.
		if (actionId == Observer.ACTION_UPDATE_TASK) {
			NoNetworkInfo noNetworkInfo = result instanceof NoNetworkInfo ? (NoNetworkInfo) result : null;
			if (noNetworkInfo != null && "success".equals(noNetworkInfo.getStatus())) {
				dao.delete(noNetworkInfo.getId(), Constant.NO_NETWORK);
			}
			TaskWorkingFragment.JPushListener listener = TaskWorkingFragment.JPushListener.getInstence();
			if (listener != null) {
				listener.refreshList();
			}

		}

	}
}

/*
 * Handles broadcasts from the JPush SDK. Each call reads tid, ring, msgType and command from the
 * push's JSON extras into fields, then acts on them. A delTask command cancels the local reminder
 * for tid, msgType "1" marks a new friend request, and msgType "0" marks a task message. For an
 * opened notification it starts the matching screen, or the app's launcher activity when no
 * activities are counted. For any other action, a task message refreshes the open task lists in
 * the foreground and plays the pushed ring when the app is in the background or the screen is
 * locked.
 */
package com.jaltalor.ding.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.FriendsAuthActivity;
import com.jaltalor.ding.activity.MyContactsActivity;
import com.jaltalor.ding.activity.TaskDetailActivity;
import com.jaltalor.ding.activity.TaskHistoryFragment;
import com.jaltalor.ding.activity.TaskWorkingFragment;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.lidroid.xutils.DbUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class JPushReceiver extends BroadcastReceiver {

	public static final String TAG = "JPushReceiver";

	/**
	 * Static, so a tid read from one push stays for later pushes whose extras are empty or fail to
	 * parse; getInApp and getInAuth read this value.
	 */
	private static String tid = null;
	private String ring;
	private String msgType;
	private boolean sound = false;
	private String title = null;
	private String message = null;
	private String command;
	private DbUtils db;
	private DingDbUtils dao;
	private SoundPool soundPool;
	private AudioManager audioManager;
	private int sourceid;
	private Context context;
	private HashMap<Integer, Integer> spMap;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Each of these is made only while its field is still null, so a receiver instance that
		// handles more broadcasts keeps its helpers, its pool and its loaded samples. The shared
		// DzdNotificationUtils is made here when nothing has made it yet, because the delTask
		// branch calls it.
		if (dao == null) {
			dao = new DingDbUtils(context); // 获取数据
		}
		if (db == null) {
			db = DbUtils.create(context); // 获取数据
		}
		if (DingApplication.dzdNotificationUtils == null) {
			DingApplication.dzdNotificationUtils = new DzdNotificationUtils(context);
		}

		if (soundPool == null) {
			// One stream at a time on the system stream; play() scales its volume by that same
			// stream.
			soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		}
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		if (spMap == null) {
			// Keys 0 to 3 stand for the ring names default, ding1.wav, ding2.wav and ding3.wav,
			// mapped to the sample ids the loads return; play() picks from them.
			spMap = new HashMap<Integer, Integer>();
			spMap.put(0, soundPool.load(context, R.raw.sound, 1));
			spMap.put(1, soundPool.load(context, R.raw.ding1, 1));
			spMap.put(2, soundPool.load(context, R.raw.ding2, 1));
			spMap.put(3, soundPool.load(context, R.raw.ding3, 1));
		}

		Bundle bundle = intent.getExtras();
		String registrationId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		Logger.d(TAG, "==onReceive===intent==>>" + intent.toString());
		Logger.d(TAG, "==onReceive===registrationId==>>" + registrationId);

		title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Logger.d(TAG, "==onReceive===title==>>" + title);

		message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Logger.d(TAG, "==onReceive===message==>>" + message);

		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Logger.d(TAG, "==onReceive===extras==>>" + extras);

		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject extraJson = new JSONObject(extras);
				// getString throws on a missing key and the reads stop there, so that key and the
				// ones after it keep their earlier values, and sound is not set.
				tid = extraJson.getString("tid");
				ring = extraJson.getString("ring");
				msgType = extraJson.getString("msgType");
				command = extraJson.getString("command");
				sound = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Cancels both the alarm and any shown notification for the deleted task, whatever else
		// the push holds.
		if (tid != null && command != null && command.equals("delTask")) {
			DingApplication.dzdNotificationUtils.removeLocalNotificationById(tid);

		}
		// msgType Jpush加好友发送的
		if (extras != null && msgType != null && msgType.equals("1") && !msgType.equals("null")) {
			Logger.d(TAG, "=====msgType==ffffffffffffffff>>" + msgType);
			MyContactsActivity.JPushListenerNew newFriend = MyContactsActivity.JPushListenerNew.getInstence();

			// Only a contacts screen with a registered listener refreshes now; the two flags are
			// saved whether or not that listener exists.
			if (newFriend != null) {
				newFriend.update();
			}

			SharePrefUtil.saveBoolean(context, Constant.FLAG_NEW_FRIEND_RED_HOT, true);

			SharePrefUtil.saveBoolean(context, Constant.FLAG_NEW_FRIEND, true);
		}
		Logger.d(TAG, "=====msgType==rrrrrrrrrr>>" + msgType);
		String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		Logger.d(TAG, "=====type==>>" + type);

		String file = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
		Logger.d(TAG, "=====file==>>" + file);

		String extraMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		Logger.d(TAG, "=====extraMsg==>>" + extraMsg);

		String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);

		Logger.d(TAG, "=====msgId==rrrrrrrrrr>>" + msgId);

		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Logger.d(TAG, "=====用户点击打开了通知=====");
			// 事件上报
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

			// msgType "0" opens the task detail and "1" opens friend authorization; any other
			// value opens nothing.
			if (msgType != null && msgType.equals("0")) {
				getInApp(context);
			} else if (msgType != null && msgType.equals("1")) {
				getInAuth(context);
			}

		} else {
			// Both are read once and decide where a task message goes. In the foreground the list
			// is told and sound plays only on a locked screen; in the background sound always
			// plays.
			boolean isBackground = Tools.isApplicationBroughtToBackground(context);
			boolean isLock = Tools.isLockScreen(context);
			if (extras != null && msgType != null && msgType.equals("0")) {
				// 在应用中
				if (!isBackground) {
					TaskWorkingFragment.JPushListener listener = TaskWorkingFragment.JPushListener.getInstence();
					if (listener != null) {
						listener.update(message);
						// Set only when a task list listener took the update.
						GlobalParameter.globalNewMsg = true;
					}
					// 删除任务时通知历史列表刷新
					if (command != null && command.equals("delTask")) {
						TaskHistoryFragment.JPushListenerHistory Historyistener = TaskHistoryFragment.JPushListenerHistory
								.getInstence();
						if (Historyistener != null) {
							Historyistener.update();
						}
					}
					// 锁屏---声音提示
					if (isLock) {
						play();
					}
				} else {// 在后台
					play();
				}
			}

		}

	}

	// 声音提醒
	private void play() {
		Logger.d(TAG, "ring=======" + ring);
		sound = false;
		// With a ring other than the four names, sourceid keeps the id chosen by an earlier call,
		// or zero in a new instance.
		if (ring != null) {
			if (ring.equals("ding1.wav")) {
				sourceid = spMap.get(1);
			} else if (ring.equals("ding2.wav")) {
				sourceid = spMap.get(2);
			} else if (ring.equals("ding3.wav")) {
				sourceid = spMap.get(3);
			} else if (ring.equals("default")) {
				sourceid = spMap.get(0);
			}
			// Playback runs in the load-complete callback of the chosen sample, once that sample
			// has loaded; the callbacks of the other samples play nothing.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					if (sampleId != sourceid) {
						return;
					}
					// Current 6 of max 15 gives a ratio of 0.4. The ratio is that of the system
					// stream, the stream the pool plays on.
					float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
					float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
					float volumnRatio = volumnCurrent / audioMaxVolumn;
					soundPool.play(sourceid, volumnRatio, volumnRatio, 1, 0, 1f);
				}
			});
		}
	}

	// 打开应用的认证消息页
	private void getInAuth(Context context) {
		// When the count is above zero the screen opens directly; otherwise the app is started
		// through its launch intent.
		int count = ActivityManageUtils.getInstance(JPushReceiver.this.context).getCount();
		if (count > 0) {
			Logger.d(TAG, "=====tid==>>" + tid);
			// tid must be non-empty and not the literal text "null", even though
			// FriendsAuthActivity is not given it; otherwise nothing opens.
			if (tid != null && (!tid.equals("")) && (!tid.equals("null"))) {
				Logger.d(TAG, "=====tid==" + "sss" + ">>" + tid);
				Intent tnt = new Intent(context, FriendsAuthActivity.class);
				// A receiver's context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				tnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tnt.putExtra("from", "jpush");
				context.startActivity(tnt);
			}
		} else {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent();
			String PackageName = "com.jaltalor.ding"; // 要打开的程序包名
			// getLaunchIntentForPackage returns null when the package has no launcher activity;
			// the check below then logs instead of starting anything.
			intent = packageManager.getLaunchIntentForPackage(PackageName);

			if (intent == null) {
				Logger.d(TAG, "APP not found!");
			} else {
				context.startActivity(intent);
			}

		}
	}

	// 打开任务详情，应用未运行时启动应用
	private void getInApp(Context context) {
		int count = ActivityManageUtils.getInstance(context).getCount();
		if (count > 0) {
			Logger.d(TAG, "=====tid==>>" + tid);
			if (tid != null && (!tid.equals("")) && (!tid.equals("null"))) {
				Logger.d(TAG, "=====tid==" + "sss" + ">>" + tid);
				Intent tnt = new Intent(context, TaskDetailActivity.class);
				tnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The task id picks the task that TaskDetailActivity opens, and from=jpush marks
				// the screen as opened from a push.
				tnt.putExtra("id", tid);
				tnt.putExtra("from", "jpush");
				context.startActivity(tnt);
			}
		} else {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent();
			String PackageName = "com.jaltalor.ding"; // 要打开的程序包名
			intent = packageManager.getLaunchIntentForPackage(PackageName);

			if (intent == null) {
				Logger.d(TAG, "APP not found!");
			} else {
				context.startActivity(intent);
			}

		}
	}

}

/*
 * Drives the app from outside its screens: pushes fed to JPushReceiver, alarms read and fired
 * through the Robolectric alarm shadow, and connectivity broadcasts sent after faking wifi state.
 * Each test signs in two users; the one signed in last is the phone under test, while the other
 * acts only through call, which sends its own uid and token to the server. Pushes are rebuilt by
 * push from the target's newest server message, so a server action must come before lastMsg. Quiet
 * hours are stored settings, set relative to the current hour so the test passes at any time of
 * day.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ding.activity.FriendsAuthActivity;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.activity.MyContactsActivity;
import com.jaltalor.ding.activity.StartActivity;
import com.jaltalor.ding.activity.TaskDetailActivity;
import com.jaltalor.ding.activity.TaskWorkingFragment;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.receiver.JPushReceiver;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.widget.DzdListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Pushes, local reminders and boot, offline changes sent on reconnect. */
public class BackgroundTest extends TestSupport {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newTaskPush() throws Exception {
		LoginResult b = signIn(newPhone(), "派发人");
		LoginResult a = signIn(newPhone(), "接收人");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView count = main.findViewById(R.id.tv_task_working);
		// Waits for the first load to finish before sending, so the task appearing later comes
		// from the push.
		waitFor(() -> count.getText().toString().equals("进行中任务(0)"));
		sendTask(b, a, "交周报", "2099-01-01 09:00", "0");
		JSONObject msg = lastMsg(a);
		// Restricted input mode mimics a locked screen when the push arrives.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		JPushReceiver r = push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", msg, "addTask");
		assertEquals("您收到" + msg.getString("content") + "任务提醒", toast());
		waitFor(() -> contents(main).contains("交周报"));
		// The receiver's SoundPool is read by reflection; after all three sounds report loaded,
		// only ding2, the ring sent with the task, has one playback.
		SoundPool pool = ReflectionHelpers.getField(r, "soundPool");
		for (int raw : new int[] { R.raw.ding1, R.raw.ding2, R.raw.ding3 }) {
			shadowOf(pool).notifyResourceLoaded(raw, true);
		}
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.ding2).size());

		// Cleared so nextStarted returns what opening the notification starts.
		shadowOf(app).clearNextStartedActivities();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, msg, "addTask");
		Intent detail = nextStarted();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(msg.getString("tid"), detail.getStringExtra("id"));
	}

	@Test
	public void friendRequestPush() throws Exception {
		LoginResult b = signIn(newPhone(), "请求人"), c = signIn(newPhone(), "老同学"), d = signIn(newPhone(), "老朋友");
		LoginResult a = signIn(newPhone(), "本人");
		// d is a friend before the contacts screen loads; c becomes one after, so its appearance
		// shows the push made the list reload.
		befriend(a, d);
		MyContactsActivity contacts = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
		View dot = ReflectionHelpers.getField(contacts, "v_red_hot");
		waitFor(() -> friends(contacts).contains("老朋友"));
		befriend(a, c);
		// b's request to a is the message the addFriend push is built from.
		call(b, "u", "contact/addFriend", "fid", a.getUid(), "remark", "我是请求人");
		JSONObject msg = lastMsg(a);
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", msg, "addFriend");
		waitFor(() -> friends(contacts).contains("老同学") && dot.getVisibility() == View.VISIBLE);

		shadowOf(app).clearNextStartedActivities();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, msg, "addFriend");
		Intent auth = nextStarted();
		assertEquals(FriendsAuthActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("jpush", auth.getStringExtra("from"));
		// 应用没在运行时点通知启动应用
		ReflectionHelpers.setStaticField(ActivityManageUtils.class, "activityManageUtils", null);
		// With the ActivityManageUtils singleton cleared, opening the same notification goes to
		// StartActivity rather than FriendsAuthActivity.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, msg, "addFriend");
		assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void localReminderAndBoot() throws Exception {
		LoginResult b = signIn(newPhone(), "派发人"), a = signIn(newPhone(), "接收人");
		// Begins in the past with a 3600000 ms interval, so the alarm must fall on an hourly step
		// from the begin time.
		sendTask(b, a, "喝水", "2020-01-01 09:00", "3600000");
		String tid = lastMsg(a).getString("tid");
		ShadowAlarmManager alarms = shadowOf(DingApplication.am);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long begin = GlobalParameter.fTime.parse("2020-01-01 09:00").getTime(), now = System.currentTimeMillis();
		assertEquals(3600000, alarm.interval);
		assertEquals(0, (alarm.triggerAtTime - begin) % 3600000);
		// The trigger is the next hourly step at or after about now: with begin 09:00 and now
		// 14:20 it is 15:00, since 14:00 is more than a minute back.
		assertTrue(alarm.triggerAtTime >= now - 60000 && alarm.triggerAtTime < now + 3600000);

		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// (h + 23) % 24 is the hour before, so the window spans now and wraps at midnight: h 0
		// gives 23 to 1. A reminder fired inside it posts no notification.
		quietHours((h + 23) % 24, (h + 1) % 24);
		alarm.operation.send();
		waitFor(() -> true);
		ShadowNotificationManager bar = shadowOf(DingApplication.mNotificationManager);
		assertEquals(0, bar.size());
		// Moves the window two hours ahead, so the same alarm now notifies.
		quietHours((h + 2) % 24, (h + 3) % 24);
		alarm.operation.send();
		waitFor(() -> bar.size() == 1);
		assertEquals("您收到喝水任务提醒", toast());
		// The notification id is the task id as an int, and its sound is the raw resource named by
		// the ring.
		Notification n = bar.getNotification(Integer.parseInt(tid));
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.ding2, n.sound.toString());
		shadowOf(app).clearNextStartedActivities();
		n.contentIntent.send();
		Intent detail = nextStarted();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(tid, detail.getStringExtra("id"));

		// 重启：闹钟和内存里的记录都没了，开机广播从local_remind表重设；开机时列表不在加载
		awaitHttp();
		// The boot broadcast must then schedule the alarm again at exactly the earlier trigger
		// time.
		DingApplication.am.cancel(alarm.operation);
		DingApplication.dzdPendingIntentList.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		assertEquals(alarm.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void delTaskPush() throws Exception {
		LoginResult b = signIn(newPhone(), "派发人"), a = signIn(newPhone(), "接收人");
		sendTask(b, a, "买菜", "2099-01-01 09:00", "0");
		JSONObject msg = lastMsg(a);
		ShadowAlarmManager alarms = shadowOf(DingApplication.am);
		ShadowNotificationManager bar = shadowOf(DingApplication.mNotificationManager);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		quietHours((h + 2) % 24, (h + 3) % 24);
		alarms.peekNextScheduledAlarm().operation.send();
		// Waits for the notification and for the working list's observer to stop refreshing, read
		// by reflection, so the later list check starts from settled data.
		Object list = TaskWorkingFragment.JPushListener.getInstence().getObserver();
		waitFor(() -> bar.size() == 1 && !(Boolean) ReflectionHelpers.getField(list, "refreshing"));

		// b sets the task status to -2 on the server; the delTask push carries the revocation
		// text.
		call(b, "t", "task/updateTask", "id", msg.getString("tid"), "status", "-2", "remark", "");
		msg.put("content", "派发人撤销了任务：买菜");
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", msg, "delTask");
		// The notification and alarm go at once on the push; only the list removal is waited for.
		assertEquals(0, bar.size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		waitFor(() -> !contents(main).contains("买菜"));
	}

	@Test
	public void offlineChangeSentOnReconnect() throws Exception {
		LoginResult b = signIn(newPhone(), "派发人"), a = signIn(newPhone(), "接收人");
		MainActivity main = completeOffline(b, a, "写报告");

		online(true);
		// The connectivity broadcast with wifi up must resend the offline completion.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !contents(main).contains("写报告"));
		JSONObject sent = call(b, "t", "task/taskPage", "status", "100", "pageNo", "1", "pageSize", "9");
		// Seen from b, the task listed with status 100 carries s3 of 1 once the completion
		// arrives.
		assertEquals("1", sent.getJSONArray("taskList").getJSONObject(0).getString("s3"));
	}

	@Test
	public void offlineChangeKeptWhenResendFails() throws Exception {
		LoginResult b = signIn(newPhone(), "派发人"), a = signIn(newPhone(), "接收人");
		MainActivity main = completeOffline(b, a, "订机票");

		// 第一次连上网时重发失败，这条修改留着；用户退出应用后再连上网时发出
		online(true);
		// Makes the first resend fail with 500, so the change must be kept for later.
		taskserver.TaskServer.failNext("task/updateTask", "500");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitHttp();
		// Two back presses leave the app; the next broadcast must still find and send the kept
		// change.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Polls b's list, since the resend happens after the broadcast returns.
		waitFor(() -> !call(b, "t", "task/taskPage", "status", "100", "pageNo", "1", "pageSize", "9").getJSONArray("taskList").isEmpty());
		JSONObject sent = call(b, "t", "task/taskPage", "status", "100", "pageNo", "1", "pageSize", "9");
		assertEquals("1", sent.getJSONArray("taskList").getJSONObject(0).getString("s3"));
	}

	/** b sends a a task, which a completes offline from the main screen's list; that main screen. */
	private MainActivity completeOffline(LoginResult b, LoginResult a, String title) throws Exception {
		sendTask(b, a, title, "2099-01-01 09:00", "0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> contents(main).contains(title));
		// Goes offline only after the task is listed, so the completion is made without a network.
		online(false);
		ListView list = find(main.getWindow().getDecorView(), DzdListView.class);
		// Position 1 is the first task, since position 0 is the refresh header.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, nextStarted()).setup().get();
		detail.findViewById(R.id.complete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		// The detail screen closes even though the update could not be sent.
		assertTrue(detail.isFinishing());
		return main;
	}

	/** Wifi comes up or goes down (mobile data is off). */
	private void online(boolean up) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? State.CONNECTED : State.DISCONNECTED);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
		// Without a connection the active network is null.
		cm.setActiveNetworkInfo(up ? wifi : null);
	}

	private void quietHours(int start, int end) {
		// Stored as start and end hours in the app's settings.
		SharePrefUtil.saveSettingTimeInt(app, Constant.STARTHOUR, start);
		SharePrefUtil.saveSettingTimeInt(app, Constant.ENDHOUR, end);
	}

	/** x accepts a's friend request, on x's own phone. */
	private static void befriend(LoginResult a, LoginResult x) throws Exception {
		call(a, "u", "contact/addFriend", "fid", x.getUid(), "remark", "");
		// x takes the first pending request from listSq, taken to be a's, and accepts it with
		// status 1.
		String id = call(x, "u", "contact/listSq", "pageNo", "1").getJSONArray("contactList").getJSONObject(0).getString("id");
		call(x, "u", "contact/yzFriend", "id", id, "status", "1");
	}

	private static List<String> friends(MyContactsActivity contacts) {
		ExpandableListAdapter adapter = ((ExpandableListView) contacts.findViewById(R.id.myContatcslistView))
				.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		// Flattens the children of every group, in group order, into their names.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int i = 0; i < adapter.getChildrenCount(g); i++) {
				out.add(((Friend) adapter.getChild(g, i)).getName());
			}
		}
		return out;
	}

	/** The push as the push service delivers it for the user's latest server message. */
	private JPushReceiver push(String action, JSONObject msg, String command) {
		// Only these message fields and the command go into the extras JSON; the title, alert and
		// message id travel as separate extras.
		JSONObject extra = new JSONObject();
		extra.put("tid", msg.getString("tid"));
		extra.put("ring", msg.getString("ring"));
		extra.put("msgType", msg.getString("msgType"));
		extra.put("command", command);
		Intent intent = new Intent(action).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, msg.getString("title"))
				.putExtra(JPushInterface.EXTRA_ALERT, msg.getString("content"))
				.putExtra(JPushInterface.EXTRA_MSG_ID, msg.getString("msg_id"))
				.putExtra(JPushInterface.EXTRA_EXTRA, extra.toJSONString());
		// A fresh receiver per push, returned so the test can read its fields.
		JPushReceiver r = new JPushReceiver();
		r.onReceive(app, intent);
		return r;
	}

	private static JSONObject lastMsg(LoginResult who) throws Exception {
		// Asks for one message, the newest, and returns its content object.
		JSONObject r = call(who, "u", "auth/hismsg", "pageNo", "1", "pageSize", "1", "status", "100", "lastId", "0");
		return r.getJSONArray("msgList").getJSONObject(0).getJSONObject("content");
	}

	private static void sendTask(LoginResult from, LoginResult to, String content, String begin, String cron)
			throws Exception {
		call(from, "t", "task/addTask", "content", content, "begintime", begin, "notifyCron", cron, "receiver",
				to.getUid(), "ring", "ding2.wav");
	}

	/** What the other user's phone asks of the server. */
	private static JSONObject call(LoginResult who, String host, String op, String... kv) throws Exception {
		// The token is URL-encoded before it goes into the query.
		return call("https://" + host + ".taskserver.example/mobile/" + op + "/" + who.getUid() + "/?token="
				+ URLEncoder.encode(who.getToken(), "utf-8"), kv);
	}

	/** The contents of the tasks in the working list. */
	private static List<String> contents(MainActivity main) {
		ListView list = find(main.getWindow().getDecorView(), DzdListView.class);
		// The list's adapter is a HeaderViewListAdapter because of the header and footer; reading
		// the wrapped adapter skips both.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			out.add(((Task) adapter.getWrappedAdapter().getItem(i)).getContent());
		}
		return out;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first: returns the first match in child order, the view itself first, or null.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}

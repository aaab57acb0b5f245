/*
 * Drives MainActivity's working list under Robolectric against the task server that TestSupport
 * starts, with real HTTP between them. Each test first builds server state with call and send as
 * one or two users, then opens the screen and polls with waitFor until replies from the app's
 * worker threads reach the main looper. Since call switches the URLManager singleton to whichever
 * user it speaks as, tests switch back to a, the user signed in last, before opening a screen.
 * TaskServer.failNext makes one chosen request fail.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.model.NoNetworkInfo;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.widget.DzdListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taskserver.TaskServer;

/** The working list of the main screen: sent and received tasks, refresh, more pages, the cache offline. */
public class TaskWorkingTest extends TestSupport {

	/**
	 * Creates a task from `from`; receivers is one uid or several joined with ';'. Because it goes
	 * through call, it leaves URLManager set to `from`.
	 */
	static void send(LoginResult from, String receivers, String content) {
		call(from, URLManager::addTaskURL, "content", content, "receiver", receivers, "notifyCron", "0", "begintime",
				"2030-01-01 08:00:00", "ring", "default");
	}

	/**
	 * Builds a fresh row view through the adapter with no convert view, so any position can be
	 * read without scrolling; position 0 is the pull header, so the first task is at 1.
	 */
	static String row(DzdListView list, int position, int view) {
		ListAdapter a = list.getAdapter();
		return ((TextView) a.getView(position, null, list).findViewById(view)).getText().toString();
	}

	/**
	 * For example, 50 task rows give an adapter count of 53.
	 */
	private static int rows(DzdListView list) {
		return list.getAdapter().getCount() - 3; // the pull header, the fragment's footer, the load-more footer
	}

	/**
	 * All events share one timestamp. From 10 to 300 this sends DOWN at 10, fifteen MOVEs at 10,
	 * 30, ... 290, and UP at 300, which is a downward drag.
	 */
	private static void pull(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (float y = from; y <= to; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void listsSentAndReceivedWithCountsRefreshesAndLoadsMore() throws Exception {
		LoginResult b = signIn(newPhone(), "乙"), a = signIn(newPhone(), "甲");
		// With the shared task and b's task, a has 51 tasks, one more than the 50 rows the first
		// page shows.
		for (int i = 1; i <= 49; i++) {
			send(a, b.getUid(), "甲的任务" + i);
		}
		send(a, b.getUid() + ";" + a.getUid(), "一起做");
		// At this point b's newest task is the shared one, so a page of size one returns it.
		JSONObject together = call(b, URLManager::getTaskPageURL, "status", "1", "flag", "1", "pageNo", "1", "pageSize", "1")
				.getJSONArray("taskList").getJSONObject(0);
		call(b, URLManager::updateTaskURL, "id", together.getString("id"), "status", "0", "remark", "");
		send(b, a.getUid(), "乙的任务");
		// send left URLManager on b; the screen must load as a.
		URLManager.updateInstance(a);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DzdListView list = (DzdListView) main.findViewById(R.id.listView);
		TextView tab = (TextView) main.findViewById(R.id.tv_task_working);
		// 51 tasks with pages of 50 give 50 rows, while the tab counts all 51.
		waitFor(() -> rows(list) == 50);
		assertEquals("进行中任务(51)", tab.getText().toString());
		assertEquals("乙的任务", row(list, 1, R.id.tv_title));
		assertEquals("3", ((Task) list.getItemAtPosition(1)).getMtype());
		assertEquals("一起做", row(list, 2, R.id.tv_title));
		assertEquals("1", row(list, 2, R.id.tv_complete_num));
		View banner = main.findViewById(R.id.rl_head_message_remind);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("您共有1条未读消息，请点击查看", ((TextView) main.findViewById(R.id.tv_head_message_remind)).getText().toString());

		send(b, a.getUid(), "乙的新任务");
		URLManager.updateInstance(a);
		// Only the next taskPage request fails. The first pull shows its message as the app's own
		// toast, and the second pull succeeds.
		TaskServer.failNext("task/taskPage", "服务器忙");
		pull(list, 10, 300);
		assertEquals("服务器忙", toast());
		pull(list, 10, 300);
		waitFor(() -> row(list, 1, R.id.tv_title).equals("乙的新任务"));
		// Still 50 rows, because a refresh reloads only the first page; the tab now counts 52.
		assertEquals(50, rows(list));
		assertEquals("进行中任务(52)", tab.getText().toString());

		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the load-more footer. Clicking it loads the second page,
		// which holds the 2 oldest of the 52 tasks.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list) == 52);
		// Row 52 is the last row after the header: the first task a sent.
		assertEquals("甲的任务1", row(list, 52, R.id.tv_title));
	}

	@Test
	public void offlineShowsTheCachedList() throws Exception {
		LoginResult b = signIn(newPhone(), "乙"), a = signIn(newPhone(), "甲");
		send(b, a.getUid(), "离线可见");
		URLManager.updateInstance(a);
		// This online screen loads one task and so fills the app's cache.
		DzdListView online = (DzdListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listView);
		waitFor(() -> rows(online) == 1);

		send(b, a.getUid(), "离线时看不到");
		URLManager.updateInstance(a);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app is offline, and this second screen must show the cached
		// list, not the task added since.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DzdListView list = (DzdListView) main.findViewById(R.id.listView);
		View banner = main.findViewById(R.id.rl_head_message_remind);
		waitFor(() -> banner.getVisibility() == View.VISIBLE); // the replies that did come have come
		assertEquals(1, rows(list));
		assertEquals("离线可见", row(list, 1, R.id.tv_title));
		assertEquals("进行中任务(1)", ((TextView) main.findViewById(R.id.tv_task_working)).getText().toString());
	}

	@Test
	public void queuedChangeLeavesTheQueueOnlyWhenItsOwnResendSucceeds() throws Exception {
		LoginResult b = signIn(newPhone(), "乙"), a = signIn(newPhone(), "甲");
		send(b, a.getUid(), "一");
		send(b, a.getUid(), "二");
		DingDbUtils dao = new DingDbUtils(RuntimeEnvironment.getApplication());
		// a's two tasks come newest first. The loop queues a status-0 change for each in that
		// order in the offline table. call leaves URLManager on a, so the screen below runs as a.
		for (Object t : call(a, URLManager::getTaskPageURL, "status", "1", "flag", "1", "pageNo", "1", "pageSize", "2").getJSONArray("taskList")) {
			NoNetworkInfo change = new NoNetworkInfo();
			change.setId(((JSONObject) t).getString("id"));
			change.setStatus("0");
			change.setRemark("");
			dao.insertNoNetwork(change, Constant.NO_NETWORK);
		}
		TaskServer.failNext("task/updateTask", "500");
		Robolectric.buildActivity(MainActivity.class).setup();
		awaitHttp();
		List<NoNetworkInfo> left = dao.queryNoNetwork(Constant.NO_NETWORK);
		assertEquals(1, left.size());
		// The change left behind is the newest task's, which was queued first and whose resend met
		// the failure. The other change, resent afterwards, left the queue.
		assertEquals(left.get(0).getId(), call(a, URLManager::getTaskPageURL, "status", "1", "flag", "1", "pageNo", "1", "pageSize", "2")
				.getJSONArray("taskList").getJSONObject(0).getString("id"));
	}

	@Test
	public void repliesArrivingAfterTheScreenClosedDoNotCrash() throws Exception {
		signIn(newPhone(), "甲");
		Throwable[] crash = new Throwable[1];
		// The default handler is process-wide, so the old one is restored in finally to keep later
		// tests' crash handling.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// the server (loaded outside Robolectric's sandbox) answers once the screen is gone
			synchronized (ClassLoader.getSystemClassLoader().loadClass(TaskServer.class.getName())) {
				Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
			}
			// Lets the held-back replies arrive and be handled after destroy.
			awaitHttp();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(null, crash[0]);
	}

	@Test
	public void shareSheetHandsTheAppLinkToEachWay() throws Exception {
		LoginResult a = signIn(newPhone(), "甲");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		share(main, R.id.tv_share_friends);
		assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());

		for (String p : new String[] { "com.tencent.mm", "com.tencent.mobileqq" }) {
			PackageInfo client = new PackageInfo();
			client.packageName = p;
			shadowOf(main.getPackageManager()).installPackage(client);
		}
		String link = "http://m.taskshare.example/shareapp.jsp";
		// The array pairs a view id with the expected scene extra: friends gives 0 and moments
		// gives 1. The loop steps by two, so i = 0 checks friends and i = 2 checks moments.
		int[] scenes = { R.id.tv_share_friends, 0, R.id.tv_share_moments, 1 };
		for (int i = 0; i < 4; i += 2) {
			share(main, scenes[i]);
			Intent wx = nextStarted();
			assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
			assertEquals(scenes[i + 1], wx.getIntExtra("scene", -1));
			assertEquals(link + "?uid=" + a.getUid(), wx.getStringExtra("webpageUrl"));
		}
		share(main, R.id.tv_share_QQ);
		Intent qq = nextStarted();
		// The mqqapi intents get the bare link, without a uid.
		assertEquals("mqqapi://share/to_fri", qq.getDataString());
		assertEquals(link, qq.getStringExtra("targetUrl"));
		share(main, R.id.tv_share_Qzone);
		Intent qzone = nextStarted();
		assertEquals("mqqapi://share/to_qzone", qzone.getDataString());
		assertEquals(link, qzone.getStringExtra("targetUrl"));
		share(main, R.id.tv_share_sms);
		Intent sms = nextStarted();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(Constant.shareSMSDes, sms.getStringExtra("sms_body"));
		share(main, R.id.tv_share_mail);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Constant.shareTitle, mail.getStringExtra(Intent.EXTRA_SUBJECT));

		share(main, R.id.tv_share_copy);
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(Constant.shareSMSDes, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已将链接复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the share sheet from the working list and taps one way, which closes the sheet. */
	private static void share(MainActivity main, int way) throws Exception {
		main.findViewById(R.id.rl_share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(way).performClick();
		// Waiting until the sheet closes means the next share starts with no sheet open and finds
		// the one it opens.
		waitFor(() -> !sheet.isShowing());
	}
}

/*
 * Walks the task composer end to end: choosing executors from groups and friends, a begin time
 * from a date and time dialog, a repeat interval from two wheels, and a ring from a list that
 * plays a preview. It then sends the task and reads it back from both users' task lists. Users and
 * relations are set up through URLManager URLs and HttpUtils rather than the UI.
 * URLManager.updateInstance switches which user those URLs are built for, so the order of those
 * calls matters. Other tests cover a failing group list, and the values sent when the interval is
 * removed and the ring left at its default.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ding.activity.AddExecuteActivity;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.activity.NewTaskActivity;
import com.jaltalor.ding.http.HttpUtils;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.wheel.WheelView;
import com.jaltalor.ding.widget.DzdListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The composer: content, executors from friends and groups, begin time, repeat interval and ring, then send. */
public class NewTaskTest extends TestSupport {

	private static void befriend(LoginResult a, LoginResult b) {
		// a sends the request with itself as inviter. URLManager is then switched to b to read b's
		// request list and accept its first entry with status "1". URLManager is left on b, so
		// callers switch back to a afterwards.
		call(a, URLManager::addFriendURL, "fid", b.getUid(), "remark", "", "inviterid", a.getUid());
		URLManager.updateInstance(b);
		String id = JSON.parseObject(HttpUtils.get(URLManager.getListSqURL("100"), null)).getJSONArray("contactList")
				.getJSONObject(0).getString("id");
		call(b, m -> URLManager.getYzFriendURL(), "id", id, "remark", "", "status", "1");
	}

	private static void click(ListView list, int position) {
		// Builds a fresh view for the position and passes the position as the item id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Drags a wheel up by the given number of items. */
	private static void turn(WheelView wheel, int items, int visible) {
		long t = SystemClock.uptimeMillis();
		// The wheel shows `visible` items across its height, so one item is height/visible pixels.
		// With a height of 300, 3 visible and 1 item, the drag goes from y=150 up to y=50.
		float y = wheel.getHeight() / 2f, to = y - items * wheel.getHeight() / (float) visible;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void sendsToChosenFriendAndGroupWithTimeIntervalAndRing() throws Exception {
		// friendMap and groupMap are static and outlive a test, so they are cleared to start with
		// nothing chosen.
		AddExecuteActivity.friendMap.clear();
		AddExecuteActivity.groupMap.clear();
		String pb = newPhone();
		LoginResult b = signIn(pb, "乙"), a = signIn(newPhone(), "甲");
		befriend(a, b);
		call(a, URLManager::addGroupURL, "groupName", "乙组", "fids", b.getUid(), "remark", "", "ring", "");
		URLManager.updateInstance(a);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.iv_add).performClick();
		Intent composerStart = nextStarted();
		NewTaskActivity composer = Robolectric.buildActivity(NewTaskActivity.class, composerStart).setup().get();
		// main is paused now, so resuming it later reloads its task list.
		main.pause();
		composer.findViewById(R.id.iv_confrim).performClick();
		assertEquals("请输入任务内容", toast());

		composer.findViewById(R.id.ll_task_add_contacts).performClick();
		Intent pickStart = nextStarted();
		assertEquals(AddExecuteActivity.class.getName(), pickStart.getComponent().getClassName());
		AddExecuteActivity pick = Robolectric.buildActivity(AddExecuteActivity.class, pickStart).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.shooseListView);
		waitFor(() -> list.getAdapter().getCount() == 3); // the group, then the friends: me and 乙
		pick.findViewById(R.id.tv_confirm_top_right).performClick();
		assertEquals("请选择执行人", toast());
		EditText search = (EditText) pick.findViewById(R.id.search_contatc_view);
		// Filtering by 甲 leaves only the user's own row, which is then chosen.
		search.setText("甲");
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		search.setText("");
		assertEquals("乙组", ((Friend) list.getAdapter().getItem(0)).getGroupName());
		click(list, 0);
		pick.findViewById(R.id.tv_confirm_top_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// dingNum joins the chosen uids with ";", the user first and then 乙. 乙 is reached through
		// the group and listed once.
		assertEquals(a.getUid() + ";" + b.getUid(), shadowOf(pick).getResultIntent().getStringExtra("dingNum"));
		shadowOf(composer).receiveResult(pickStart, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

		composer.findViewById(R.id.ll_add_begintime).performClick();
		AlertDialog when = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) when.findViewById(R.id.datepicker)).updateDate(2031, 0, 2);
		TimePicker time = (TimePicker) when.findViewById(R.id.timepicker);
		time.setHour(9);
		time.setMinute(30);
		when.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting on a condition that is already true lets posted work run before the label is
		// read.
		waitFor(() -> true);
		assertEquals("2031年01月02日 09:30", ((TextView) composer.findViewById(R.id.tv_add_begintime)).getText().toString());

		composer.findViewById(R.id.ll_add_recycltime).performClick();
		AlertDialog every = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> true);
		// The first wheel shows 3 items and moves by one unit; the number wheel shows 4 and moves
		// from 1 to 2.
		turn((WheelView) every.findViewById(R.id.selection), 1, 3); // 小时 -> 天
		turn((WheelView) every.findViewById(R.id.selection_number), 1, 4); // 1 -> 2
		every.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("每隔2天提醒一次", ((TextView) composer.findViewById(R.id.tv_add_recycltime)).getText().toString());

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Giving every source a 1000 ms duration lets the preview player prepare; the listener
		// collects each new player's shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		composer.findViewById(R.id.ll_add_music).performClick();
		android.app.Dialog ring = ShadowDialog.getLatestDialog();
		click((ListView) ring.findViewById(R.id.listView), 2);
		// Row 2 previews ding2, and its name "月光" is shown once the dialog is confirmed.
		assertEquals(R.raw.ding2, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		ring.findViewById(R.id.iv_dialog_confirm).performClick();
		assertEquals("月光", ((TextView) composer.findViewById(R.id.tv_music)).getText().toString());

		((EditText) composer.findViewById(R.id.et_task_contents)).setText("买牛奶");
		ShadowToast.reset(); // the reply's toast comes from the app's worker thread
		composer.findViewById(R.id.iv_confrim).performClick();
		assertEquals("任务发送成功", toast());
		waitFor(composer::isFinishing);

		main.resume();
		DzdListView mine = (DzdListView) main.get().findViewById(R.id.listView);
		// When the task list is reloaded it holds 4 entries, and the new task is at position 1.
		waitFor(() -> mine.getAdapter().getCount() == 4);
		Task sent = (Task) mine.getItemAtPosition(1);
		assertEquals("买牛奶", sent.getContent());
		assertEquals("2031-01-02 09:30", sent.getBegintime());
		// Every 2 days in milliseconds is 2 × 86,400,000 = 172,800,000, sent as a string.
		assertEquals(String.valueOf(2 * 86400000L), sent.getNotifyCron().get(0).getT());
		assertEquals("ding2.wav", sent.getRing());

		// Signing in again as 乙 shows the same task from the receiving side.
		signIn(pb, "乙");
		DzdListView theirs = (DzdListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listView);
		waitFor(() -> theirs.getAdapter().getCount() == 4);
		assertEquals("买牛奶", ((Task) theirs.getItemAtPosition(1)).getContent());
		assertEquals("3", ((Task) theirs.getItemAtPosition(1)).getMtype());
	}

	@Test
	public void executorsListedWhenTheGroupListFails() throws Exception {
		LoginResult b = signIn(newPhone(), "乙"), a = signIn(newPhone(), "甲");
		befriend(a, b);
		URLManager.updateInstance(a);
		// Makes the next group-list call fail; the picker must toast the message and still list
		// friends without its loading dialog.
		taskserver.TaskServer.failNext("contact/getGroupByUid", "系统繁忙");
		AddExecuteActivity pick = Robolectric.buildActivity(AddExecuteActivity.class).setup().get();
		assertEquals("系统繁忙", toast());
		ListView list = (ListView) pick.findViewById(R.id.shooseListView);
		// Without the group row, only the user and 乙 remain.
		waitFor(() -> list.getAdapter().getCount() == 2); // me and 乙
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void removedIntervalAndAnEarlierTasksRingAreNotSentAndNoExecutorMeansMe() throws Exception {
		LoginResult a = signIn(newPhone(), "甲");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		NewTaskActivity earlier = Robolectric.buildActivity(NewTaskActivity.class, new Intent().putExtra("from", "main")).setup().get();
		earlier.findViewById(R.id.ll_add_music).performClick();
		// An earlier composer picks the ring at row 3 and is cancelled; the new composer must not
		// send that ring.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		earlier.findViewById(R.id.iv_cancel).performClick();

		NewTaskActivity composer = Robolectric.buildActivity(NewTaskActivity.class, new Intent().putExtra("from", "main")).setup().get();
		// Confirming an interval and then pressing the negative button removes it, so the label is
		// empty and the interval sent is "0".
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			composer.findViewById(R.id.ll_add_recycltime).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			waitFor(() -> true);
		}
		assertEquals("", ((TextView) composer.findViewById(R.id.tv_add_recycltime)).getText().toString());
		composer.findViewById(R.id.ll_add_music).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick(); // 默认 is the one checked
		assertEquals("默认", ((TextView) composer.findViewById(R.id.tv_music)).getText().toString());
		((EditText) composer.findViewById(R.id.et_task_contents)).setText("只提醒一次");
		taskserver.TaskServer.failNext("task/addTask", "服务器忙");
		composer.findViewById(R.id.iv_confrim).performClick();
		// The first send fails with the server's message.
		assertEquals("服务器忙", toast());
		// After the failure the send button is enabled again.
		waitFor(composer.findViewById(R.id.iv_confrim)::isEnabled); // so it can be sent again
		composer.findViewById(R.id.iv_confrim).performClick();
		assertEquals("任务发送成功", toast());
		// A page size of 1 fetches only the user's newest task.
		JSONObject t = call(a, URLManager::getTaskPageURL, "status", "1", "flag", "1", "pageNo", "1", "pageSize", "1")
				.getJSONArray("taskList").getJSONObject(0);
		// With no executor chosen, the task goes to the user alone, with mtype "2", interval "0"
		// and ring "default".
		assertEquals("2", t.getString("mtype"));
		assertEquals("0", t.getJSONArray("notifyCron").getJSONObject(0).getString("t"));
		assertEquals("default", t.getString("ring"));
	}
}

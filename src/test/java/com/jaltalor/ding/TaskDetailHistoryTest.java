/*
 * Makes pairs of friends through server calls, sends tasks between them and drives the main
 * screen's working and history pages, the task detail screen and its receiver lists. The field
 * main holds the latest MainActivity controller; mainList sets it and back() pauses and resumes it
 * so that its lists reload, so mainList must run before back. All list helpers treat adapter
 * position 0 as the header: row index i is adapter position i+1. Checks mix screen text with
 * server state read back through the signed-in user.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.activity.MoreHisInformActivity;
import com.jaltalor.ding.activity.MoreInformActivity;
import com.jaltalor.ding.activity.TaskDetailActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpUtils;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.model.NoNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import taskserver.TaskServer;

/** Task detail (complete, give up, refuse, revoke, offline queue), its receivers, and the history list. */
public class TaskDetailHistoryTest extends TestSupport {
	private ActivityController<MainActivity> main;

	/** Two new users, made friends by request and accept; signed in as the first. {phone, uid, name} each. */
	private static String[][] friends() throws Exception {
		String a = newPhone(), b = newPhone();
		// The second user signs in first so that the first is the one signed in when the request
		// is sent; the phone's tail from index 7 keeps the names distinct.
		LoginResult ub = signIn(b, "乙" + b.substring(7)), ua = signIn(a, "甲" + a.substring(7));
		call(URLManager.getInstance(null).addFriendURL(), "fid", ub.getUid(), "remark", "", "inviterid", ua.getUid());
		// Signing in again with an empty name switches the current user to an existing account.
		signIn(b, "");
		// The first pending request in the second user's list is the one just sent, and status 1
		// accepts it.
		String sq = JSONObject.parseObject(HttpUtils.get(URLManager.getListSqURL("0"), null)).getJSONArray("contactList")
				.getJSONObject(0).getString("id");
		call(URLManager.getYzFriendURL(), "id", sq, "status", "1");
		signIn(a, "");
		return new String[][] { { a, ua.getUid(), ua.getNickName() }, { b, ub.getUid(), ub.getNickName() } };
	}

	/** A task from the signed-in user, with the composer's fields; returns its id. */
	private static String send(String content, String receivers) throws Exception {
		// A notifyCron of 3600000 ms is one hour, which the detail screen shows as a reminder
		// every 01:00.
		call(URLManager.getInstance(null).addTaskURL(), "content", content, "receiver", receivers, "notifyCron", "3600000",
				"begintime", "2030-01-02 09:00", "ring", "default", "level", "", "classify", "");
		// A page of one in-progress task returns the newest, the one just sent.
		JSONObject r = call(URLManager.getInstance(null).getTaskPageURL(), "status", "1", "flag", "1", "pageNo", "1", "pageSize", "1");
		return r.getJSONArray("taskList").getJSONObject(0).getString("id");
	}

	private static void handle(String id, String status, String remark) throws Exception {
		call(URLManager.getInstance(null).updateTaskURL(), "id", id, "status", status, "remark", remark);
	}

	private static JSONObject detail(String id) throws Exception {
		return JSONObject.parseObject(HttpUtils.get(URLManager.getInstance(null).getTaskDetailURL(id), null)).getJSONObject("taskDetail");
	}

	/** The list of a main screen page (0 working, 1 history) of the signed-in user, loaded. */
	private ListView mainList(int page, int rows) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView l = (ListView) ((FragmentActivity) main.get()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + page).getView().findViewById(R.id.listView);
		waitFor(() -> rows(l) == rows);
		return l;
	}

	private static int rows(ListView l) {
		// Only data rows are counted, without header and footer.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int row) {
		return l.getAdapter().getView(row + 1, null, l);
	}

	private static Activity open(ListView l, int row) throws Exception {
		l.performItemClick(row(l, row), row + 1, 0);
		return next(TaskDetailActivity.class);
	}

	private static Activity next(Class<? extends Activity> screen) throws Exception {
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the server's detail (with receivers). */
	private static Activity loaded(Activity d) throws Exception {
		// The more link becomes visible only once the detail with its receivers has come from the
		// server.
		waitFor(() -> d.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
		return d;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Which of complete, give up, refuse, revoke are offered. */
	private static String buttons(Activity d) {
		String s = "";
		for (int id : new int[] { R.id.complete_btn, R.id.give_up_btn, R.id.refuse_btn, R.id.revoke_btn }) {
			// Each button gives 1 when shown and 0 when hidden, in the order complete, give up,
			// refuse, revoke; a receiver's 1110 offers all but revoke.
			s += d.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	/** Taps an action, writes the remark in its dialog, confirms. */
	private static void act(Activity d, int button, String remark) {
		d.findViewById(button).performClick();
		Dialog g = ShadowDialog.getLatestDialog();
		((TextView) g.findViewById(R.id.et_reply_content)).setText(remark);
		g.findViewById(R.id.iv_dialog_confirm).performClick();
	}

	private void back(Activity d) throws Exception {
		// Waiting for the detail screen to finish before resuming main makes the reload see the
		// change.
		waitFor(d::isFinishing);
		main.pause().resume();
	}

	@Test
	public void receiverCompletesFromWorkingRow() throws Exception {
		String[][] u = friends();
		String id = send("买牛奶", u[1][1]);
		signIn(u[1][0], "");
		ListView working = mainList(0, 1);
		Activity d = loaded(open(working, 0));
		// The one-hour notifyCron appears here as the reminder text, with all three counts still
		// at zero.
		assertEquals(u[0][2] + " 进行中 买牛奶 2030-01-02 09:00  每隔01时00分提醒一次 完成0  放弃0  拒绝0 1110", text(d, R.id.tv_send_name)
				+ " " + text(d, R.id.tv_status) + " " + text(d, R.id.tv_contents_detail) + " " + text(d, R.id.tv_remind_detail)
				+ " " + text(d, R.id.tv_perform_title) + " " + buttons(d));
		act(d, R.id.complete_btn, "买好了");
		assertEquals("操作成功", toast());
		back(d);
		waitFor(() -> rows(working) == 0);
		signIn(u[0][0], "");
		JSONObject r = detail(id).getJSONArray("receiver").getJSONObject(0);
		// Read back as the sender, the receiver's entry holds status 0 and the remark.
		assertEquals("0 买好了", r.getString("status") + " " + r.getString("remark"));
	}

	@Test
	public void offlineChangeIsQueuedAndRowMarked() throws Exception {
		String[][] u = friends();
		String id = send("浇花", u[1][1]);
		signIn(u[1][0], "");
		ListView working = mainList(0, 1);
		Activity d = loaded(open(working, 0));
		// The network reads as disconnected, so giving up is stored in the local queue instead of
		// being sent.
		shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		act(d, R.id.give_up_btn, "没空");
		back(d);
		List<NoNetworkInfo> queue = new DingDbUtils(d).queryNoNetwork(Constant.NO_NETWORK);
		// The queued entry keeps the task id, status -3 and the remark.
		assertEquals(id + " -3 没空", queue.get(0).getId() + " " + queue.get(0).getStatus() + " " + queue.get(0).getRemark());
		assertEquals(View.VISIBLE, row(working, 0).findViewById(R.id.tv_nonetwork).getVisibility());
		Activity again = loaded(open(working, 0));
		// The reopened detail shows the queued give-up with no actions, while the server still has
		// status 1.
		assertEquals("已放弃 0000", text(again, R.id.tv_status) + " " + buttons(again));
		assertEquals("1", detail(id).getString("status"));
	}

	@Test
	public void senderSeesReceiversClosesToMainAndRevokes() throws Exception {
		String[][] u = friends();
		// The third user is made without any friend request and is given the task together with
		// the second.
		String c = newPhone(), cid = signIn(c, "丙" + c.substring(7)).getUid();
		signIn(u[0][0], "");
		String id = send("开会", u[1][1] + ";" + cid);
		signIn(u[1][0], "");
		handle(id, "0", "到了");
		signIn(u[0][0], "");
		ListView working = mainList(0, 1);
		Activity d = loaded(open(working, 0));
		// The sender sees one completion and is offered only revoke.
		assertEquals("完成1  放弃0  拒绝0 0001", text(d, R.id.tv_perform_title) + " " + buttons(d));
		d.findViewById(R.id.tv_more).performClick();
		Activity more = next(MoreInformActivity.class);
		ListView l = more.findViewById(R.id.listView);
		View b = l.getAdapter().getView(0, null, l), other = l.getAdapter().getView(1, null, l);
		assertEquals(u[1][2] + " 到了", ((TextView) b.findViewById(R.id.tv_name)).getText() + " "
				+ ((TextView) b.findViewById(R.id.tv_remark)).getText());
		assertEquals(R.drawable.complete_item, shadowOf(((ImageView) b.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
		assertEquals("进行中...", ((TextView) other.findViewById(R.id.tv_status)).getText().toString());
		more.findViewById(R.id.iv_cancel).performClick();
		// Cancel closes the receiver list and the detail but keeps the main screen.
		assertEquals("true true false", more.isFinishing() + " " + d.isFinishing() + " " + main.get().isFinishing());
		Activity again = loaded(open(working, 0));
		act(again, R.id.revoke_btn, "不用了");
		assertEquals("操作成功", toast());
		back(again);
		waitFor(() -> rows(working) == 0);
		// Receiver 1, the one who never answered, becomes -2 once the task is revoked.
		assertEquals("-2", detail(id).getJSONArray("receiver").getJSONObject(1).getString("status"));
	}

	@Test
	public void historyFiltersLoadsMoreAndOpens() throws Exception {
		String[][] u = friends();
		String[] ids = new String[23];
		for (int i = 0; i < 23; i++) {
			ids[i] = send("h" + i, u[1][1]);
		}
		// The sender revokes h21 before switching to the receiver.
		handle(ids[21], "-2", "");
		signIn(u[1][0], "");
		for (int i = 0; i < 21; i++) {
			// h0 to h18 are completed, h19 refused and h20 given up; h22 stays in progress for
			// now.
			handle(ids[i], i < 19 ? "0" : i == 19 ? "-1" : "-3", "");
		}
		// The history tab counts 22 tasks, but its first page loads 20.
		ListView his = mainList(1, 20);
		TextView tab = main.get().findViewById(R.id.tv_task_history);
		waitFor(() -> tab.getText().equals("历史任务(22)"));
		// Giving up h22 changes nothing on screen until the tab is tapped, which updates the count
		// to 23.
		handle(ids[22], "-3", "");
		tab.performClick();
		waitFor(() -> tab.getText().equals("历史任务(23)"));
		his.getAdapter().getView(his.getAdapter().getCount() - 1, null, his).performClick();
		waitFor(() -> rows(his) == 23);
		int[] f = { R.id.rl_complete, R.id.rl_refuse, R.id.rl_giveup, R.id.rl_revoke, R.id.rl_all };
		// Filter k is checked by row count when k % 4 is 0 (complete and all) and by titles
		// otherwise; given up lists newest first, and all falls back to a first page of 20.
		String[] want = { "19", "[h19]", "[h22, h20]", "[h21]", "20" };
		for (int i = 0; i < 5; i++) {
			main.get().findViewById(f[i]).performClick();
			final int k = i;
			waitFor(() -> (k % 4 == 0 ? "" + rows(his) : titles(his).toString()).equals(want[k]));
		}
		Activity d = loaded(open(his, 0));
		// h22, given up last, is the newest history row and offers no actions.
		assertEquals("h22 已放弃 0000", text(d, R.id.tv_contents_detail) + " " + text(d, R.id.tv_status) + " " + buttons(d));
		d.findViewById(R.id.tv_more).performClick();
		Activity more = next(MoreHisInformActivity.class);
		ListView l = more.findViewById(R.id.listView);
		assertEquals(R.drawable.give_up_item, shadowOf(((ImageView) l.getAdapter().getView(0, null, l).findViewById(R.id.iv_status))
				.getDrawable()).getCreatedFromResId());
		more.findViewById(R.id.iv_cancel).performClick();
		assertEquals("true true false", more.isFinishing() + " " + d.isFinishing() + " " + main.get().isFinishing());
	}

	@Test
	public void historyLoadMoreRefusedByTheServerCanBeRepeated() throws Exception {
		String[][] u = friends();
		for (int i = 0; i < 21; i++) {
			handle(send("h" + i, u[1][1]), "-2", "");
		}
		ListView his = mainList(1, 20);
		// The first page's requests must be done so that the failure set next hits the load-more
		// request and not an earlier one.
		awaitHttp();
		// Only the next task/taskPage call fails, with this message shown as a toast.
		TaskServer.failNext("task/taskPage", "服务器忙");
		View more = his.getAdapter().getView(his.getAdapter().getCount() - 1, null, his);
		more.performClick();
		assertEquals("服务器忙", toast());
		// The same footer clicked again retries, and the 21st row arrives.
		more.performClick();
		waitFor(() -> rows(his) == 21);
	}

	private static List<String> titles(ListView l) {
		List<String> t = new ArrayList<String>();
		// Rows are built through row(), so index i reads adapter position i+1.
		for (int i = 0; i < rows(l); i++) {
			t.add(((TextView) row(l, i).findViewById(R.id.tv_title)).getText().toString());
		}
		return t;
	}
}

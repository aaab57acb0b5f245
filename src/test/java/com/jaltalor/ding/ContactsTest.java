/*
 * Drives the contact screens through Robolectric against the task server, with each test first
 * setting up users, friendships and groups by direct server calls and then checking what the
 * activities show and send. Small helpers turn adapters into comparable strings, find a laid-out
 * row by its title, and fire long presses, pulls and clicks that return the toast that follows.
 * Each screen reached by an intent is opened from the intent the previous screen started, so a
 * test walks the same path a user would. What a UI action changed on the server is read back by
 * calling the server again, often as the other user.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.ding.activity.AddContactsActivity;
import com.jaltalor.ding.activity.MainActivity;
import com.jaltalor.ding.activity.MyContactsActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.model.NewFriendAuthResult;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contact jobs: my contacts, search, find people, friend requests, delete, groups, tasks to contacts. */
public class ContactsTest extends TestSupport {

	/** A call to the task server as user who, e.g. call(b, "contact/addFriend", "fid", uid). */
	private static JSONObject call(LoginResult who, String op, String... kv) throws Exception {
		// The host letter is picked from the op: ops starting with "task" go to the "t" host and
		// all others to "u". The caller's uid ends the path and its token goes in the query, so
		// call(b, "contact/listSq") asks for .../mobile/contact/listSq/{b's uid}/?token={b's
		// token}.
		return call("https://" + (op.startsWith("task") ? "t" : "u") + ".taskserver.example/mobile/" + op + "/" + who.getUid() + "/?token=" + who.getToken(), kv);
	}

	/** The values of field in the array key of a server reply, joined. */
	private static String all(JSONObject r, String key, String field) {
		StringBuilder s = new StringBuilder();
		// Every value is followed by a comma, so two names give "ann,bob," and an empty array
		// gives "". The assertions compare against this trailing-comma form.
		for (int i = 0; i < r.getJSONArray(key).size(); i++) {
			s.append(r.getJSONArray(key).getJSONObject(i).getString(field)).append(",");
		}
		return s.toString();
	}

	/** from asks to, and to accepts. */
	private static void befriend(LoginResult from, LoginResult to) throws Exception {
		call(from, "contact/addFriend", "fid", to.getUid(), "remark", "hi");
		// Accepts the first entry of to's request list, so it relies on the request just sent
		// being at index 0; status "1" is the accept.
		String id = call(to, "contact/listSq").getJSONArray("contactList").getJSONObject(0).getString("id");
		call(to, "contact/yzFriend", "id", id, "status", "1");
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs the activity through create, start and resume, so its first load has
		// already been started when this returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Activity open(Intent next) throws Exception {
		// Opens whatever activity the intent names, so a test can follow nextStarted() without
		// knowing the target. Class.forName fails if the class is absent, and asSubclass throws if
		// it is not an Activity.
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The sections of my contacts as "section:name,name,;". */
	private static String rows(ExpandableListView l) {
		StringBuilder s = new StringBuilder();
		ExpandableListAdapter a = l.getExpandableListAdapter();
		// Builds each child view through getChildView instead of reading the laid-out children, so
		// collapsed groups are listed too. For example, one group "team" plus friends ann and bob
		// gives "群组:team,;好友:ann,bob,;".
		for (int g = 0; g < a.getGroupCount(); g++) {
			s.append(a.getGroup(g)).append(":");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// A null convertView makes every child view new. Every child layout must contain
				// tv_title, or this throws.
				s.append(((TextView) a.getChildView(g, c, false, null, l).findViewById(R.id.tv_title)).getText()).append(",");
			}
			s.append(";");
		}
		return s.toString();
	}

	/** The shown row of a list whose tv_title reads title, waiting for it. */
	private static View row(AbsListView l, String title) throws Exception {
		// The one-slot array lets the lambda hand the found view out, since a captured local must
		// be effectively final.
		View[] r = new View[1];
		waitFor(() -> {
			// Robolectric does not lay a list out by itself, so each try measures and lays it out
			// at 480x2000 to make the adapter create child views. Only rows that fit in that
			// height are searched, which is why the paging test scrolls with setSelection before
			// looking for later rows.
			l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			l.layout(0, 0, 480, 2000);
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView t = (TextView) l.getChildAt(i).findViewById(R.id.tv_title);
				// Children without a tv_title, such as headers, are skipped.
				if (t != null && t.getText().toString().equals(title)) {
					r[0] = l.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return r[0];
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Long-presses the row titled title and returns the popup it opens. */
	private static PopupWindow longPress(AbsListView l, String title) throws Exception {
		View v = row(l, title);
		// Calls the long-click listener directly with the row's adapter position and an id of 0,
		// without going through touch events.
		l.getOnItemLongClickListener().onItemLongClick(l, v, l.getPositionForView(v), 0);
		// This is the latest popup of the whole application, so it is the one the long press just
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Pulls the list down and lets go, as to refresh it. */
	private static void pull(View l) {
		long t = SystemClock.uptimeMillis();
		// Each pair is {action, y}: down at y=10, move to y=400, then up at 400. That is a
		// 390-pixel drag downward at x=10, all stamped with the same time and sent straight to
		// onTouchEvent.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			l.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	/** Clicks v and returns the toast that follows. */
	private static String click(View v) throws Exception {
		// Resetting first ensures the toast returned comes from this click and not from an earlier
		// one.
		ShadowToast.reset();
		v.performClick();
		return toast();
	}

	/** Types a task into the composer that the intent opens and sends it. */
	private static void sendTask(Intent next, String content) throws Exception {
		Activity t = open(next);
		((EditText) t.findViewById(R.id.et_task_contents)).setText(content);
		// A successful send shows this toast and then starts MainActivity.
		assertEquals("任务发送成功", click(t.findViewById(R.id.iv_confrim)));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void myContactsFromServerRefreshAndRedDot() throws Exception {
		// ann signs in last and is the user the screens run as; her own entry appears among her
		// friends.
		LoginResult b = signIn(newPhone(), "bob"), c = signIn(newPhone(), "cat"), a = signIn(newPhone(), "ann");
		befriend(b, a);
		call(a, "contact/addGroup", "groupName", "team", "fids", b.getUid());
		// cat's request to ann stays pending, and that pending request is what v_red_hot must
		// show.
		call(c, "contact/addFriend", "fid", a.getUid());
		MyContactsActivity act = open(MyContactsActivity.class, null);
		ExpandableListView list = (ExpandableListView) act.findViewById(R.id.myContatcslistView);
		// The groups section comes before the friends section.
		waitFor(() -> rows(list).equals("群组:team,;好友:ann,bob,;"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.v_red_hot).getVisibility());
		befriend(c, a);
		// After cat's request is accepted, only a pull-to-refresh reloads the list, and that is
		// what makes cat appear.
		pull(list);
		waitFor(() -> rows(list).equals("群组:team,;好友:ann,bob,cat,;"));
	}

	@Test
	public void searchMyContactsThenOnline() throws Exception {
		LoginResult b = signIn(newPhone(), "bob"), a = signIn(newPhone(), "ann");
		befriend(b, a);
		MyContactsActivity my = open(MyContactsActivity.class, null);
		// Waits for the server list to load, so the search has contacts to filter.
		waitFor(() -> rows((ExpandableListView) my.findViewById(R.id.myContatcslistView)).contains("bob"));
		my.findViewById(R.id.rl_searchView).performClick();
		Activity s = open(nextStarted());
		EditText q = (EditText) s.findViewById(R.id.search_contatc_view);
		q.setText("bo");
		// The matching row's own tv_send_task opens the composer for that contact.
		row((AbsListView) s.findViewById(R.id.search_contact_listview), "bob").findViewById(R.id.tv_send_task).performClick();
		Intent task = nextStarted();
		// The composer gets the chosen contact's uid in the dingNum extra.
		assertEquals(b.getUid(), task.getStringExtra("dingNum"));
		sendTask(task, "search me");
		assertTrue(all(call(b, "task/taskList"), "taskList", "content").contains("search me"));
		// "zq" matches no contact, so the offer to search online appears, and tapping it carries
		// the query into AddContactsActivity.
		q.setText("zq");
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_net_search).getVisibility());
		s.findViewById(R.id.tv_net_search).performClick();
		Intent add = nextStarted();
		assertEquals(AddContactsActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("zq", ((EditText) open(add).findViewById(R.id.et_search_contents)).getText().toString());
	}

	@Test
	public void findPeoplePagedAddWithRemarkOrInviteBySms() throws Exception {
		// The tag is built from the digits after index 6 of a fresh phone number, so a search for
		// it finds only the 11 users made here.
		String tag = "pg" + newPhone().substring(6);
		LoginResult f = signIn(newPhone(), tag + "f"), g = signIn(newPhone(), tag + "g");
		// f and g plus nine more make 11 matches, one more than the first page shows.
		for (int i = 0; i < 9; i++) {
			signIn(newPhone(), tag + i);
		}
		LoginResult a = signIn(newPhone(), "ann");
		befriend(f, a);
		Activity act = open(AddContactsActivity.class, new Intent().putExtra("from", "mycontact"));
		AbsListView l = (AbsListView) act.findViewById(R.id.add_contact_listview);
		EditText q = (EditText) act.findViewById(R.id.et_search_contents);
		q.setText(tag);
		act.findViewById(R.id.tv_search).performClick();
		// f is already ann's friend, so its button shows this label; the spaces are part of the
		// text being compared.
		assertEquals(" 已是好友  ", text(row(l, tag + "f"), R.id.tv_add_contacts));
		// The first page shows 10 of the 11 matches.
		assertEquals(10, l.getAdapter().getCount() - 2); // less the pull header and the footer
		View gRow = row(l, tag + "g"), add = gRow.findViewById(R.id.tv_add_contacts);
		add.performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("验证信息", text(d.getWindow().getDecorView(), R.id.dialog_title));
		((EditText) d.findViewById(R.id.dialog_edit)).setText("I am ann");
		ShadowToast.reset();
		d.findViewById(R.id.iv_dialog_confirm).performClick();
		// The button is disabled as soon as the request is confirmed, before the server replies.
		assertFalse(add.isEnabled()); // the tapped button waits for the reply
		assertEquals("好友请求已发送", toast());
		// g got exactly one request, carrying the remark typed into the dialog.
		assertEquals("I am ann,", all(call(g, "contact/listSq"), "contactList", "remark"));
		int fPos = l.getPositionForView(row(l, tag + "f"));
		// Builds a separate view for g's position that the test owns, so it can bind that view to
		// another row later.
		View r = l.getAdapter().getView(l.getPositionForView(gRow), null, l), again = r.findViewById(R.id.tv_add_contacts);
		again.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_confirm).performClick();
		// Binding g's pending view to f's position imitates a recycled row while the reply is
		// still in flight; that reply must not re-enable the button, which now belongs to f.
		l.getAdapter().getView(fPos, r, l); // before the reply, a scroll reuses g's row for f
		assertEquals("好友请求已发送", toast());
		// The && means performClick runs only if the button is enabled, so this fails if the
		// reused button is enabled or handles a click.
		assertFalse(again.isEnabled() && again.performClick());
		// Scrolls near the end so that the fixed 480x2000 layout includes the later rows and the
		// footer.
		l.setSelection(11);
		row(l, tag + "7");
		((View) l.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// The second page adds the eleventh match.
		waitFor(() -> l.getAdapter().getCount() - 2 == 11);
		// A fresh phone number belongs to no user, so the screen offers to invite by SMS. The SMS
		// intent carries that number and the shared text.
		String nobody = newPhone();
		q.setText(nobody);
		act.findViewById(R.id.tv_search).performClick();
		waitFor(() -> act.findViewById(R.id.tv_remind).getVisibility() == View.VISIBLE);
		act.findViewById(R.id.tv_remind).performClick();
		Intent sms = nextStarted();
		assertEquals(nobody, sms.getStringExtra("address"));
		assertEquals(Constant.shareSMSDes, sms.getStringExtra("sms_body"));
	}

	@Test
	public void friendRequestsAcceptRefuseDelete() throws Exception {
		// bob and dan send requests to ann, and ann sends one to cat. ann signs in last, so her
		// screens show two incoming requests and one outgoing.
		LoginResult b = signIn(newPhone(), "bob"), c = signIn(newPhone(), "cat"), d = signIn(newPhone(), "dan"), a = signIn(newPhone(), "ann");
		call(b, "contact/addFriend", "fid", a.getUid(), "remark", "from bob");
		call(d, "contact/addFriend", "fid", a.getUid());
		call(a, "contact/addFriend", "fid", c.getUid());
		// The controller is kept so the contacts screen can be paused and resumed later, which
		// makes it reload.
		ActivityController<MyContactsActivity> my = Robolectric.buildActivity(MyContactsActivity.class).setup();
		ExpandableListView contacts = (ExpandableListView) my.get().findViewById(R.id.myContatcslistView);
		// Waits for the contacts to load so the rl_new_friend header is laid out and can be
		// clicked.
		row(contacts, "ann");
		contacts.findViewById(R.id.rl_new_friend).performClick();
		Activity act = open(nextStarted());
		AbsListView l = (AbsListView) act.findViewById(R.id.listView);
		// An outgoing request shows "已发送", and an incoming one shows the sender's remark in
		// tv_phone.
		assertEquals("已发送", text(row(l, "cat"), R.id.tv_add_friend));
		assertEquals("from bob", text(row(l, "bob"), R.id.tv_phone));
		View r = l.getAdapter().getView(l.getPositionForView(row(l, "bob")), null, l);
		// Binds bob's incoming row, which has accept and refuse buttons, to cat's outgoing
		// request. Binding must show the status label again and hide rl_auth, or the stale buttons
		// would remain.
		l.getAdapter().getView(l.getPositionForView(row(l, "cat")), r, l); // a scroll reuses bob's row for cat
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_add_friend).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.rl_auth).getVisibility());
		((com.jaltalor.ding.http.Observer) act).update(23, JSON.parseObject("{\"status\":\"success\"}", NewFriendAuthResult.class), null);
		assertEquals("已添加", click(row(l, "bob").findViewById(R.id.tv_accept)));
		waitFor(() -> text(row(l, "bob"), R.id.tv_add_friend).equals("已添加"));
		// Pausing and resuming the contacts screen reloads it, so bob appears there.
		my.pause().resume();
		waitFor(() -> rows(contacts).equals("好友:ann,bob,;"));
		// The friendship shows up on bob's side as well.
		assertTrue(all(call(b, "contact/findFriends"), "contactList", "name").contains("ann"));
		row(l, "dan").findViewById(R.id.tv_refuse).performClick();
		waitFor(() -> text(row(l, "dan"), R.id.tv_add_friend).equals("已拒绝"));
		// A long press on cat's outgoing request opens a popup; its delete removes the request on
		// the server.
		assertEquals("删除成功", click(longPress(l, "cat").getContentView().findViewById(R.id.rl_del)));
		assertFalse(all(call(a, "contact/listSq"), "contactList", "name").contains("cat"));
	}

	@Test
	public void deleteFriendAndGroupButNotMyself() throws Exception {
		LoginResult b = signIn(newPhone(), "bob"), a = signIn(newPhone(), "ann");
		befriend(b, a);
		call(a, "contact/addGroup", "groupName", "team", "fids", b.getUid());
		MyContactsActivity act = open(MyContactsActivity.class, null);
		ExpandableListView l = (ExpandableListView) act.findViewById(R.id.myContatcslistView);
		waitFor(() -> rows(l).equals("群组:team,;好友:ann,bob,;"));
		View head = l.findViewById(R.id.rl_new_friend);
		// Returning false means a long press on the new-friend header is not handled, so no popup
		// opens for it.
		assertFalse(l.getOnItemLongClickListener().onItemLongClick(l, head, l.getPositionForView(head), 0));
		PopupWindow p = longPress(l, "ann");
		// The user's own row offers "无法删除", and tapping it only closes the popup.
		assertEquals("无法删除", text(p.getContentView(), R.id.tv_del));
		p.getContentView().findViewById(R.id.rl_del).performClick();
		assertFalse(p.isShowing());
		assertEquals("删除成功", click(longPress(l, "bob").getContentView().findViewById(R.id.rl_del)));
		// Without waiting, bob's row is already gone from the list.
		assertEquals("群组:team,;好友:ann,;", rows(l));
		assertFalse(all(call(b, "contact/findFriends"), "contactList", "name").contains("ann"));
		longPress(l, "team").getContentView().findViewById(R.id.rl_del).performClick();
		// The group delete is checked by polling the server until ann has no groups; the list then
		// has no group section.
		waitFor(() -> call(a, "contact/getGroupByUid").getJSONArray("groups").isEmpty());
		assertEquals("好友:ann,;", rows(l));
	}

	@Test
	public void groupListFailureShownAndFriendsStillListed() throws Exception {
		LoginResult b = signIn(newPhone(), "bob"), a = signIn(newPhone(), "ann");
		befriend(b, a);
		// Makes the next group-list call fail with this message. The screen must toast the
		// message, still list friends, and close its loading dialog.
		taskserver.TaskServer.failNext("contact/getGroupByUid", "系统繁忙");
		ShadowToast.reset();
		MyContactsActivity act = open(MyContactsActivity.class, null);
		assertEquals("系统繁忙", toast());
		waitFor(() -> rows((ExpandableListView) act.findViewById(R.id.myContatcslistView)).equals("好友:ann,bob,;"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newGroupFromChosenFriends() throws Exception {
		LoginResult b = signIn(newPhone(), "bob"), c = signIn(newPhone(), "cat"), a = signIn(newPhone(), "ann");
		befriend(b, a);
		befriend(c, a);
		MyContactsActivity my = open(MyContactsActivity.class, null);
		ExpandableListView l = (ExpandableListView) my.findViewById(R.id.myContatcslistView);
		waitFor(() -> rows(l).contains("cat"));
		my.findViewById(R.id.tv_top_right_group).performClick();
		Intent next = nextStarted();
		Activity g = open(next);
		// Confirming with nobody chosen only toasts a reminder.
		assertEquals("请您选择联系人", click(g.findViewById(R.id.tv_confirm_top_right)));
		ListView choose = (ListView) g.findViewById(R.id.shooseListView);
		for (String n : new String[] { "bob", "cat" }) {
			View v = row(choose, n);
			choose.performItemClick(v, choose.getPositionForView(v), 0);
		}
		assertEquals("创建成功", click(g.findViewById(R.id.tv_confirm_top_right)));
		assertTrue(g.isFinishing());
		// Hands g's result back to the contacts screen as if g had returned to it, which makes the
		// list reload.
		shadowOf(my).receiveResult(next, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		waitFor(() -> rows(l).matches("群组:(bob、cat|cat、bob),;.*")); // the chosen are kept in a HashMap by uid
	}

	@Test
	public void groupDetailChooseMembersAndSendTask() throws Exception {
		LoginResult b = signIn(newPhone(), "bob"), c = signIn(newPhone(), "cat"), a = signIn(newPhone(), "ann");
		befriend(b, a);
		befriend(c, a);
		// The fids value holds both uids joined by ";".
		call(a, "contact/addGroup", "groupName", "team", "fids", b.getUid() + ";" + c.getUid());
		MyContactsActivity my = open(MyContactsActivity.class, null);
		ExpandableListView l = (ExpandableListView) my.findViewById(R.id.myContatcslistView);
		View team = row(l, "team");
		l.performItemClick(team, l.getPositionForView(team), 0);
		Activity d = open(nextStarted());
		ListView members = (ListView) d.findViewById(R.id.groupDetailListView);
		View cat = row(members, "cat");
		// Every member starts checked; clicking cat unchecks cat, so only bob gets the task.
		assertTrue(((android.widget.CheckBox) cat.findViewById(R.id.cb_contacts_execute)).isChecked());
		members.performItemClick(cat, members.getPositionForView(cat), 0);
		d.findViewById(R.id.tv_top_right).performClick();
		Intent task = nextStarted();
		assertEquals(b.getUid(), task.getStringExtra("dingNum"));
		sendTask(task, "group job");
		assertTrue(all(call(b, "task/taskList"), "taskList", "content").contains("group job"));
		assertFalse(all(call(c, "task/taskList"), "taskList", "content").contains("group job"));
	}

	@Test
	public void sendTaskFromFriendAndGroupRows() throws Exception {
		LoginResult b = signIn(newPhone(), "bob"), c = signIn(newPhone(), "cat"), a = signIn(newPhone(), "ann");
		befriend(b, a);
		befriend(c, a);
		call(a, "contact/addGroup", "groupName", "team", "fids", b.getUid() + ";" + c.getUid());
		// Each pass opens a fresh contacts screen, then sends from the group row and from the
		// friend row through their own tv_send_task buttons.
		for (String[] r : new String[][] { { "team", "team job" }, { "bob", "bob job" } }) {
			Activity my = open(MyContactsActivity.class, null);
			row((AbsListView) my.findViewById(R.id.myContatcslistView), r[0]).findViewById(R.id.tv_send_task).performClick();
			sendTask(nextStarted(), r[1]);
		}
		// bob got both tasks, while cat got only the one sent to the group.
		assertEquals("bob job,team job,", all(call(b, "task/taskList"), "taskList", "content"));
		assertEquals("team job,", all(call(c, "task/taskList"), "taskList", "content"));
	}
}

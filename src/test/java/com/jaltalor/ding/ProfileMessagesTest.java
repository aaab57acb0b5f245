/*
 * Drives the side menu and the screens it opens, one activity at a time, against the task server
 * reached over HTTP. Each test signs in, seeds server state through URLManager calls and then
 * builds each activity from the intent the previous one recorded. Robolectric does not run an
 * activity started for a result, so the test builds it and copies its result back with
 * returnResult; the starter's IntentForResult must be taken before any further click. The helpers
 * below read texts, list rows and decoded image bytes, fetch the avatar from the image host and
 * replay touch gestures and popup taps.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalor.ding.activity.*;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.ImageDisplayUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the side menu: the menu and its counts, my information, nickname and avatar, the message history. */
public class ProfileMessagesTest extends TestSupport {

	@Test
	public void menuShowsMeAndMyCountsAndOpensEachEntry() throws Exception {
		LoginResult me = signIn(newPhone(), "张三丰");
		// done 1, given up 2, refused 0, revoked 3, in progress 4
		for (String st : "0 -3 -3 -2 -2 -2 1 1 1 1".split(" ")) {
			String id = sendTask(me, me, "任务" + st);
			if (!st.equals("1")) call(me, URLManager::updateTaskURL, "id", id, "status", st, "remark", "");
		}
		Activity menu = Robolectric.buildActivity(FunctionListActivity.class).setup().get();
		// The counts load asynchronously, so the test waits on the in-progress count and only then
		// asserts the other four.
		waitFor(() -> text(menu, R.id.tv_working_size).equals("4"));
		assertEquals("1 2 0 3", text(menu, R.id.tv_complete_size) + " " + text(menu, R.id.tv_give_up_size) + " "
				+ text(menu, R.id.tv_refuse_size) + " " + text(menu, R.id.tv_revoke_size));
		assertEquals("张三丰", text(menu, R.id.tv_icon_name));
		// Child 1 of the icon holder is the letter avatar, which holds the nickname's last
		// character; a three-character name gives its third.
		assertEquals("丰", ((TextView) ((ViewGroup) menu.findViewById(R.id.rl_my_icon)).getChildAt(1)).getText());
		Object[][] entries = { { R.id.rl_my_icon, MyInfomationActivity.class }, { R.id.rl_remind_message, RemindMessageActivity.class },
				{ R.id.rl_remind_setting, RemindSettingActivity.class }, { R.id.rl_feedback, FeedbackActivity.class },
				{ R.id.rl_setting, SettingActivity.class } };
		// nextStarted consumes the intent each click records, so every check sees only the
		// activity started by that one row.
		for (Object[] e : entries) {
			menu.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void newNameAndBuiltInHeadShowInMyInformationAndMenu() throws Exception {
		String phone = newPhone();
		LoginResult me = signIn(phone, "李四");
		ActivityController<FunctionListActivity> menuScreen = Robolectric.buildActivity(FunctionListActivity.class).setup();
		Activity menu = menuScreen.get();
		menu.findViewById(R.id.rl_my_icon).performClick();
		Activity info = Robolectric.buildActivity(MyInfomationActivity.class, nextStarted()).setup().get();
		// Stopping the menu now lets restart() at the end of the test bring it back the way
		// returning to it would.
		menuScreen.pause().stop();
		assertEquals("当前用户ID:" + me.getUid() + " 李四 " + phone,
				text(info, R.id.tv_uid) + " " + text(info, R.id.tv_name) + " " + text(info, R.id.tv_phone));
		// the nickname alone: the letter avatar follows it
		info.findViewById(R.id.rl_name).performClick();
		// The recorded request is kept so that the change screen's result can later be delivered
		// to this screen under the same request code.
		IntentForResult toChange = shadowOf(info).getNextStartedActivityForResult();
		Activity change = Robolectric.buildActivity(ChangeNameMainActivity.class, toChange.intent).setup().get();
		EditText name = change.findViewById(R.id.et_name);
		// A one-character nickname is refused with a toast and the screen stays open; the
		// two-character name that follows is accepted.
		name.setText("王");
		change.findViewById(R.id.ll_confrim).performClick();
		assertEquals("昵称格式不正确", toast());
		name.setText("王五");
		change.findViewById(R.id.ll_confrim).performClick();
		waitFor(change::isFinishing);
		// Only this delivered result updates the information screen; finishing the change screen
		// alone does not.
		returnResult(change, info, toChange);
		assertEquals("王五", text(info, R.id.tv_name));
		assertEquals("五", ((TextView) ((ViewGroup) info.findViewById(R.id.rl_icon)).getChildAt(1)).getText());
		// then a built-in head with another nickname
		info.findViewById(R.id.rl_name).performClick();
		toChange = shadowOf(info).getNextStartedActivityForResult();
		change = Robolectric.buildActivity(ChangeNameMainActivity.class, toChange.intent).setup().get();
		IntentForResult toHeads = pick(change, R.id.tv_pop_local);
		Activity heads = Robolectric.buildActivity(HeadImageActivity.class, toHeads.intent).setup().get();
		AbsListView grid = heads.findViewById(R.id.gridview);
		// Position 2 is the third built-in head, which is why the expected drawable is head3.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		heads.findViewById(R.id.iv_top_left).performClick();
		returnResult(heads, change, toHeads);
		assertEquals(R.drawable.head3, shadowOf(((ImageView) change.findViewById(R.id.iv_my_icon)).getDrawable()).getCreatedFromResId());
		((EditText) change.findViewById(R.id.et_name)).setText("王五六");
		change.findViewById(R.id.ll_confrim).performClick();
		waitFor(change::isFinishing);
		// The server must already hold the new name and an avatar path of the form
		// /avatar/<uid>_1.png before the result goes back.
		String seen = call(me, URLManager::getFriendsURL).toJSONString();
		assertTrue(seen, seen.contains("\"name\":\"王五六\"") && seen.contains("\"image\":\"/avatar/" + me.getUid() + "_1.png\""));
		// The reference bytes are fetched before the result is delivered, so the wait below has
		// something to compare the loaded image with.
		byte[] avatar = avatar(me);
		returnResult(change, info, toChange);
		assertEquals("王五六", text(info, R.id.tv_name));
		// The avatar loads asynchronously; shown() returns null until a bitmap is in place, so the
		// comparison fails until then.
		waitFor(() -> Arrays.equals(avatar, shown(info, R.id.iv_icon)));
		// the letter avatar that stood for no picture is gone
		assertEquals(0, ((ViewGroup) info.findViewById(R.id.rl_icon)).getChildCount());
		// the built-in heads left with none picked, then the nickname alone: the avatar stays
		info.findViewById(R.id.rl_name).performClick();
		toChange = shadowOf(info).getNextStartedActivityForResult();
		change = Robolectric.buildActivity(ChangeNameMainActivity.class, toChange.intent).setup().get();
		toHeads = pick(change, R.id.tv_pop_local);
		heads = Robolectric.buildActivity(HeadImageActivity.class, toHeads.intent).setup().get();
		// Leaving by the top-left button with nothing picked must leave the avatar that was
		// already uploaded in place.
		heads.findViewById(R.id.iv_top_left).performClick();
		returnResult(heads, change, toHeads);
		change.findViewById(R.id.ll_confrim).performClick();
		waitFor(change::isFinishing);
		returnResult(change, info, toChange);
		assertEquals(0, ((ViewGroup) info.findViewById(R.id.rl_icon)).getChildCount());
		info.findViewById(R.id.iv_top_left).performClick();
		// Restarting the menu makes it show the updated name and avatar without being rebuilt.
		menuScreen.restart().start().resume();
		assertEquals("王五六", text(menu, R.id.tv_icon_name));
		waitFor(() -> Arrays.equals(avatar, shown(menu, R.id.iv_my_icon)));
		assertEquals(0, ((ViewGroup) menu.findViewById(R.id.rl_my_icon)).getChildCount());
	}

	@Test
	public void galleryAndCameraPhotosGoThroughCropAndUpload() throws Exception {
		LoginResult me = signIn(newPhone(), "赵六");
		Activity change = Robolectric.buildActivity(ChangeNameMainActivity.class).setup().get();
		IntentForResult gallery = pick(change, R.id.tv_pop_photo);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File photo = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"));
		// The gallery's reply carries only a file uri; the change screen is expected to pass that
		// file's path on to the crop screen.
		shadowOf(change).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult toCrop = shadowOf(change).getNextStartedActivityForResult();
		assertEquals(photo.getPath(), toCrop.intent.getStringExtra("path"));
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
		crop.findViewById(R.id.gl_modify_avatar_save).performClick();
		returnResult(crop, change, toCrop);
		change.findViewById(R.id.ll_confrim).performClick();
		waitFor(change::isFinishing);
		// The source is 300x240; after crop and upload the server holds a 200x200 image.
		Bitmap uploaded = BitmapFactory.decodeStream(new ByteArrayInputStream(avatar(me)));
		assertEquals("200x200", uploaded.getWidth() + "x" + uploaded.getHeight());

		// The camera branch needs mounted external storage and a provider under the media
		// authority, which MediaScanner supplies.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		change = Robolectric.buildActivity(ChangeNameMainActivity.class).setup().get();
		IntentForResult camera = pick(change, R.id.tv_pop_camera);
		// The camera intent names its output file; writing a PNG there stands in for the photo the
		// camera would take.
		File shot = png(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera returns no data intent, so the screen must fall back to its own output path
		// when it starts the crop.
		shadowOf(change).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), shadowOf(change).getNextStartedActivityForResult().intent.getStringExtra("path"));
	}

	@Test
	public void messagesNewestFirstTenAPageOpenPullAndDelete() throws Exception {
		String phone = newPhone();
		LoginResult me = signIn(phone, "收信人");
		LoginResult other = signIn(newPhone(), "发信人");
		// Eleven tasks plus the friend request below make the twelve new messages the toast
		// reports.
		for (int i = 1; i <= 11; i++) {
			sendTask(other, me, "任务" + i);
		}
		// The friend request must be strictly newer than the tasks so that it sorts first.
		nextSecond();
		call(other, URLManager::addFriendURL, "fid", me.getUid(), "remark", "加我", "inviterid", other.getUid());
		// The last sign-in was the sender's, so signing in again makes the receiver the current
		// user for the screen.
		me = signIn(phone, "收信人");
		Activity a = Robolectric.buildActivity(RemindMessageActivity.class).setup().get();
		ListView list = a.findViewById(R.id.remind_listView);
		// The first page holds 10 of the 12 messages, newest first.
		waitFor(() -> rows(list).size() == 10);
		assertEquals("共收到12条新消息，可点击相应消息查看任务", toast());
		assertEquals("发信人请求添加您为好友", rows(list).get(0));
		// load more: the footer
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list).size() == 12);

		click(list, 0);
		Activity requests = Robolectric.buildActivity(FriendsAuthActivity.class, nextStarted()).setup().get();
		ListView reqList = requests.findViewById(R.id.listView);
		// The request screen loads its own list from the server; the sender's request is at item 1
		// of it.
		waitFor(() -> reqList.getAdapter().getCount() == 3);
		assertEquals("发信人", ((Friend) reqList.getAdapter().getItem(1)).getSq_name());
		// Row 1 is the newest task message, the one for the last task sent.
		String task = rows(list).get(1);
		click(list, 1);
		Activity detail = Robolectric.buildActivity(TaskDetailActivity.class, nextStarted()).setup().get();
		waitFor(() -> task.equals("发信人给您发送了任务：" + text(detail, R.id.tv_contents_detail)));

		nextSecond();
		// The new task is sent a second later so that, after the pull, it comes above everything
		// else.
		sendTask(other, me, "任务12");
		URLManager.updateInstance(me);
		pull(list);
		waitFor(() -> rows(list).get(0).equals("发信人给您发送了任务：任务12"));

		// Adapter positions are one past the row index because of the header.
		int row = rows(list).indexOf(task) + 1;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_del).performClick();
		// The row disappears from the list at once; the server's confirmation arrives later as a
		// toast.
		assertEquals(-1, rows(list).indexOf(task));
		waitFor(() -> "success".equals(lastToast()));
		// A single page of 50 from lastId 0 covers every remaining message, so a deleted one
		// cannot hide on a later page.
		String left = call(me, URLManager::getHisMsgURL, "pageNo", "1", "pageSize", "50", "status", "100", "lastId", "0").toJSONString();
		assertTrue(left.contains("任务12") && !left.contains("\"" + task + "\""));
	}

	/** The device's media provider as far as a camera intent needs it: a scanned file keeps its uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The Bundle returns the file at the path passed in as a file uri under EXTRA_STREAM, so
		 * the caller gets back a uri for the same file it named.
		 */
		public Bundle call(String method, String arg, Bundle in) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * Returning true marks the provider as loaded; the query and change methods below are
		 * never exercised and return empty values.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The bytes that the image on this view was decoded from. */
	private static byte[] shown(Activity a, int id) {
		Object d = ((ImageView) a.findViewById(id)).getDrawable();
		// Any drawable that is not a bitmap gives null, which never equals real bytes.
		return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromBytes() : null;
	}

	/** My avatar as the image host serves it, found through my own entry in my contacts. */
	private static byte[] avatar(LoginResult me) throws Exception {
		// Entry 0 of the contact list is taken to be the signed-in user's own entry, and its image
		// path is turned into a full URL before download.
		String image = call(me, URLManager::getFriendsURL).getJSONArray("contactList").getJSONObject(0).getString("image");
		try (InputStream in = new URL(ImageDisplayUtil.setImageUrl(image)).openStream()) {
			return in.readAllBytes();
		}
	}

	private static List<String> rows(ListView list) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Null items are skipped, so only message rows are listed.
			if (item != null) r.add(((com.jaltalor.ding.model.HisMsgInfo.HisMsgInfoSub) item).getContent().getContent());
		}
		return r;
	}

	private static void click(ListView list, int row) {
		// The row is shifted by one to step past the list header.
		list.performItemClick(null, row + 1, row + 1);
	}

	/** Drags the list down past its header's height and lets go, as a finger would. */
	private static void pull(ListView list) {
		// The finger goes down at y 10 and moves to 300 and then 600 before lifting, a 590-pixel
		// drag at x 50, all with event time 0.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
	}

	/** Taps the avatar, then the popup's item; returns what that item started for a result. */
	private static IntentForResult pick(Activity change, int item) {
		change.findViewById(R.id.iv_my_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return shadowOf(change).getNextStartedActivityForResult();
	}

	private static void returnResult(Activity from, Activity to, IntentForResult started) {
		// The finished activity's result code and intent are delivered to the starter as the reply
		// to its original request.
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank 300x240 bitmap is enough, since only its size and path are checked.
			Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Sends a task from one user to another through the server; the id of the sender's newest task. */
	private static String sendTask(LoginResult from, LoginResult to, String content) throws Exception {
		// A begin time in 2030 keeps the task in progress, so it shows in the status 1 list read
		// next.
		call(from, URLManager::addTaskURL, "content", content, "receiver", to.getUid(), "begintime", "2030-01-01 08:00", "notifyCron", "0", "ring",
				"default");
		// Only the first row of the in-progress list is read, so the returned id is right only
		// when the task just sent is the newest in progress.
		return call(from, URLManager::getTaskListURL, "pageNo", "1", "pageSize", "10", "status", "1").getJSONArray("taskList").getJSONObject(0).getString("id");
	}

	/** Waits until the clock has turned to the next second, so that the server's next message is strictly newer. */
	private static void nextSecond() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Whole seconds are compared, so at most one second passes.
		waitFor(() -> System.currentTimeMillis() / 1000 > now);
	}

	private static String lastToast() throws Exception {
		// Returns null while no toast has been shown, so the wait can poll before the toast
		// exists.
		return ShadowToast.getLatestToast() == null ? null : toast();
	}

}

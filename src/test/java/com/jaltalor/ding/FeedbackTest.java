/*
 * Checks the feedback screen against the task server: sending with a 140-character counter, seeing
 * a reply, and paging by pull-to-refresh and "load more", including that both work again after a
 * failed fetch. Earlier feedback is posted straight through HttpUtils before the screen opens.
 * Rows are read through the list's adapter with positions shifted past the header.
 */
package com.jaltalor.ding;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalor.ding.activity.FeedbackActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpUtils;
import com.jaltalor.ding.http.URLManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends TestSupport {
	@Test
	public void sendSeeRepliesRefreshAndLoadMore() throws Exception {
		signIn(newPhone(), "反馈人");
		for (int i = 1; i <= 10; i++) { // earlier feedback, ten to a page
			feedback("旧反馈" + i);
		}
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.feedback_listView);
		// Ten feedback items plus the header and the footer make 12.
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Newest first: the last item posted is row 0.
		assertEquals("旧反馈10", row(list, 0, R.id.tv_scontent));

		screen.findViewById(R.id.rl_send).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		EditText text = screen.findViewById(R.id.et_feedback_contents);
		// 150 characters are typed, but the counter stops at 140/140.
		text.setText(new String(new char[150]).replace('\0', '长'));
		assertEquals("140/140", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
		text.setText("请加夜间模式");
		assertEquals("6/140", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
		screen.findViewById(R.id.rl_send).performClick();
		assertEquals("谢谢支持，我们会尽快回复您", toast());
		waitFor(() -> "请加夜间模式".equals(row(list, 0, R.id.tv_scontent)));
		// A successful send clears the input.
		assertEquals("", text.getText().toString());

		taskserver.TaskServer.replyFeedback("请加夜间模式", "下个版本就有");
		pull(list);
		// A reply added on the server appears in the item's back-content after a refresh.
		waitFor(() -> "下个版本就有".equals(row(list, 0, R.id.tv_bcontent)));
		assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.rl_backitem).getVisibility());

		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The last adapter position is the footer.
		all.getView(all.getCount() - 1, null, list).performClick(); // "load more" under the list
		// The eleventh item brings the count to 13, and the oldest lands at row 10.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("旧反馈1", row(list, 10, R.id.tv_scontent));
	}

	@Test
	public void refreshAndLoadMoreWorkAgainAfterAFailedOne() throws Exception {
		signIn(newPhone(), "反馈人");
		for (int i = 1; i <= 11; i++) {
			feedback("旧反馈" + i);
		}
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.feedback_listView);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Waits for the first load to finish, so the failure armed next hits the pull and not that
		// load.
		awaitHttp();
		taskserver.TaskServer.failNext("support/listFedbak", "500");
		pull(list);
		// A failed refresh shows the general failure reminder.
		assertEquals(Constant.HttpFailReminder, toast());
		feedback("新反馈");
		pull(list);
		// The next pull still works, showing the item posted after the failure.
		waitFor(() -> "新反馈".equals(row(list, 0, R.id.tv_scontent)));

		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		taskserver.TaskServer.failNext("support/listFedbak", "500");
		all.getView(all.getCount() - 1, null, list).performClick(); // "load more" under the list
		// A failed "load more" shows the same reminder.
		assertEquals(Constant.HttpFailReminder, toast());
		all.getView(all.getCount() - 1, null, list).performClick();
		// Twelve items plus the header and the footer make 14; the oldest is row 11.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("旧反馈1", row(list, 11, R.id.tv_scontent));
	}

	private static void feedback(String content) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("content", content));
		// Posts as whoever URLManager was last built for, which here is the user signed in at the
		// start of the test.
		HttpUtils.post(p, URLManager.getInstance(RuntimeEnvironment.getApplication()).addFedbakURL(), null);
	}

	/** Drags the list down past its header's height and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] a : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			// Goes through dispatchTouchEvent, so the list's normal touch handling sees a
			// 300-pixel downward drag.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, a[0], 10, a[1], 0));
		}
	}

	private static View rowView(ListView list, int i) {
		// The +1 skips the pull header at adapter position 0.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static String row(ListView list, int i, int id) {
		return ((TextView) rowView(list, i).findViewById(id)).getText().toString();
	}
}

/*
 * Searches server users by the text in the search field and lists them page by page, with
 * pull-to-refresh and load-more, plus an SMS invite when nothing is found. onCreate fills the
 * field from the launching intent and starts the first request. Each request goes through
 * HttpHelper, which replies via update. A success is posted to the UI thread, where showFriends
 * merges the page into allContects, the list shared with the list view's adapter. pageNo,
 * isRefresh and refreshing decide whether a page replaces or appends rows, and let a failed page
 * be asked for again.
 */
package com.jaltalor.ding.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.PageFriends;
import com.jaltalor.ding.model.User;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.GlobalUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.AddContactsListView;
import com.jaltalor.ding.widget.DzdListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_add_contacts)
@SuppressLint("HandlerLeak")
public class AddContactsActivity extends BaseActivity implements Observer, View.OnClickListener,
		DzdListView.IXListViewListener {
	@ViewInject(R.id.tv_search)
	TextView tv_search;
	@ViewInject(R.id.et_search_contents)
	EditText et_search_contents;
	@ViewInject(R.id.add_contact_listview)
	AddContactsListView addContactsListView;
	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.tv_remind)
	TextView tv_remind;
	private String TAG = AddContactsActivity.class.getSimpleName();

	private String searchText = null;
	/**
	 * Handed to the list view in initView; showFriends changes it in place and notifies the
	 * adapter, so the instance must stay the same.
	 */
	private List<User> allContects = new ArrayList<User>();
	private boolean isRefresh = false; // 判断refresh 是刷新还是上拉加载不同
	private boolean refreshing = false; // 控制只能刷新一次或者加载一次..不让刷新很多次或者加载更多多次
	/**
	 * One-based page sent with each request: onRefresh resets it to 1, onLoadMore increments it,
	 * and failures step it back.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private boolean cache_flag = false;
	private final int NETWROK_FAILED = 3; // 网络失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		ViewUtils.inject(this);
		initView();
		initData();

		// The keyboard request waits 300 ms so the search field is laid out first. It runs on the
		// Timer thread, not the UI thread, and that thread ends after it.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_search_contents.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_search_contents, 0);
				timer.cancel();
			}
		}, 300);
	}

	@Override
	protected void initView() {
		// Created only if none exists yet; every loading-dialog call below depends on it.
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
		logo_gm.setVisibility(View.GONE);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_remind.setOnClickListener(this);
		// Load-more stays off until showFriends sees that more pages remain.
		addContactsListView.setPullLoadEnable(false);
		addContactsListView.setXListViewListener(this);
		addContactsListView.setVerticalScrollBarEnabled(false);
		addContactsListView.init(this, allContects, urlManager);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The launching intent must carry a "from" extra; only for "searchcontact" is the passed
		// query copied in, with the cursor after its last character.
		if (intent.getExtras().getString("from").equals("searchcontact")) {
			String query = intent.getExtras().getString("query");
			et_search_contents.setText(query);
			et_search_contents.setSelection(query.length());
		}
		// The first fetch runs with pageNo 1 and isRefresh false, so its rows are appended to the
		// empty list.
		getDataForServer();
	}

	private void getDataForServer() {
		dialogUtils.openLoadingDialog();
		getContactsForServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// Hidden before a new search; showFriends shows it again if the result is empty.
			tv_remind.setVisibility(View.GONE);
			searchContact();
			break;
		case R.id.tv_remind:
			// 发短信
			shareSms();
			break;
		case R.id.iv_top_left:
			goBack();
			break;

		default:
			break;
		}
	}

	private void searchContact() {
		dialogUtils.openLoadingDialog();
		// Goes through onRefresh so a new search restarts at page 1 and replaces the old rows.
		onRefresh();
	}

	private void getContactsForServer() {
		searchText = et_search_contents.getText().toString().trim();
		
		Map<String, String> params = new HashMap<String, String>();
		// An empty query is replaced by "1", both in the request and in searchText.
		if (searchText.equals(""))
			searchText = "1";
		params.put("query", searchText);
		params.put("pageNo", pageNo + "");
		params.put("pageSize", pageSize + "");
		String url = urlManager.getAllFriendsURL();

		// Replies arrive in update tagged ACTION_GET_ALL_FRIENDS; on timeout the listener clears
		// refreshing so a later refresh can start, and hands the toast to the handler.
		new HttpHelper<PageFriends>(url, PageFriends.class, Observer.ACTION_GET_ALL_FRIENDS, this, new OutTimeListener() {
			@Override
			public void outTimeHandle(String type) {
				Logger.d(TAG, "searchText==2=refreshing==" + refreshing);
				refreshing = false;
				Message msg = new Message();
				msg.what = NETWROK_FAILED;
				handler.sendMessage(msg);
				dialogUtils.closeLoadingDialog();
			}
		}).execute(HttpHelper.HTTP_POST, params);

	}

	/**
	 * Bound to the thread that created the activity, so the timeout path closes the dialog, stops
	 * the list's loading state and shows the failure toast there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtils.closeLoadingDialog();
			GlobalUtils.onLoad(AddContactsActivity.this, addContactsListView);
			switch (msg.what) {
			case NETWROK_FAILED:
				dialogUtils.showToast(AddContactsActivity.this, Constant.HttpFailReminder, Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Drops this activity from the app's activity registry before finishing, then plays the
	 * slide-back animation.
	 */
	private void goBack() {
		ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		// Any reply ends the in-flight guard set by onRefresh.
		refreshing = false;
		if (result == null) {
			if (!isRefresh && pageNo > 1) pageNo--; // the failed page is asked for again next time
			dialogUtils.closeLoadingDialog();
			GlobalUtils.onLoad(AddContactsActivity.this, addContactsListView);
		} else {
			// An "exit" result logs the app out through Tools.exitApp instead of showing data.
			if (result.equals("exit")) {
				dialogUtils.closeLoadingDialog();
				Tools.exitApp(dao, db, this, dialogUtils);
			} else {
				if (actionId == Observer.ACTION_GET_ALL_FRIENDS) {
					final PageFriends friendsResult = (PageFriends) result;
					if (friendsResult.getStatus().equals("success")) {
						// List and view changes are posted to the UI thread, not done in this
						// callback.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showFriends(friendsResult);
							}
						});
					} else {
						// Same roll-back as above: a failed load of page 3 sets pageNo to 2, so
						// the next pull asks for 3 again.
						if (!isRefresh && pageNo > 1) pageNo--;
						dialogUtils.closeLoadingDialog();
						Logger.d(TAG, "message=============" + friendsResult.getMessage());
						// The server's "Data Invalid!" message is replaced by a local hint on the
						// allowed characters.
						if (friendsResult.getMessage().equals("Data Invalid!")) {
							dialogUtils.showToast(AddContactsActivity.this, "搜索内容只能包含数据、字母、下划线",
									Toast.LENGTH_SHORT);
						} else {
							dialogUtils.showToast(AddContactsActivity.this, friendsResult.getMessage(),
									Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}
	}

	/**
	 * 显示所有好友
	 */
	private void showFriends(final PageFriends friendsResult) {
		// A refresh clears the old rows before adding the new page; otherwise the page is
		// appended.
		if (isRefresh || cache_flag) {
			isRefresh = false;
			cache_flag = false;
			allContects.clear();
		}

		// Compared as strings: page "3" of totalPages "3", or a totalCount of "0", turns load-more
		// off; page "2" of "3" keeps it on.
		if (friendsResult.getPage().getPageNo().equals(friendsResult.getPage().getTotalPages())
				|| friendsResult.getPage().getTotalCount().equals("0")) {
			addContactsListView.setPullLoadEnable(false);
		} else {
			addContactsListView.setPullLoadEnable(true);
		}
		allContects.addAll(friendsResult.getUsers());
		GlobalUtils.onLoad(AddContactsActivity.this, addContactsListView);
		// The SMS hint shows only when no users remain after merging.
		if (allContects == null || allContects.size() == 0) {
			tv_remind.setVisibility(View.VISIBLE);
		} else {
			tv_remind.setVisibility(View.GONE);
		}

		addContactsListView.getAllFriendsAdapter().notifyDataSetChanged();
		dialogUtils.closeLoadingDialog();
	}

	@Override
	public void onRefresh() {
		Logger.d(TAG, "=====onRefresh===>>");
		// Page and mode reset even while a request is in flight; only the new request is skipped
		// then.
		pageNo = 1;
		isRefresh = true;
		Logger.d(TAG, "searchText===refreshing==" + refreshing);
		if (!refreshing) {
			refreshing = true;
			getContactsForServer();
		}
	}

	@Override
	public void onLoadMore() {
		Logger.d(TAG, "=====onLoadMore===>>");
		// Advances before asking; update steps pageNo back if this page fails.
		pageNo++;
		getContactsForServer();
	}

	private void shareSms() {
		// Opens the SMS app with the search text as recipient and the share text as body, to
		// invite someone the search did not find.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		Logger.d(TAG, "phone=========" + et_search_contents.getText().toString().trim());
		sendIntent.putExtra("address", et_search_contents.getText().toString().trim());
		sendIntent.putExtra("sms_body", Constant.shareSMSDes);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}
}

/*
 * Searches the contacts cached in the local table as the user types and lists the matches.
 * initData copies every friend from the MYCONTACT table into dbFriendList once. Each text change
 * rebuilds newFriendList from it and hands it to the list view. When a non-empty query finds
 * nothing, a network-search link appears; tapping it opens AddContactsActivity with the current
 * query.
 */
package com.jaltalor.ding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.SearchFriendsAdapter;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.widget.SearchContactsListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索联系人页面
 */
public class SearchContactActivity extends BaseActivity implements View.OnClickListener {

	public String TAG = "SearchContactActivity";
	@ViewInject(R.id.search_contatc_view)
	EditText search_contatc_view;

	@ViewInject(R.id.search_contact_listview)
	SearchContactsListView searchListView;

	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;

	@ViewInject(R.id.tv_net_search)
	TextView tv_net_search;
	
	private SearchFriendsAdapter adapter;

	/**
	 * Full local copy of cached friends; filled once in initData and only read afterwards.
	 */
	List<Friend> dbFriendList =  new ArrayList<Friend>();
	
	/**
	 * Matches for the current text; cleared and refilled on every change, and the same list
	 * instance is passed to the list view each time.
	 */
	List<Friend> newFriendList = new ArrayList<Friend>();

	/**
	 * Latest search text, kept so the network-search link can pass it on.
	 */
	private String pieString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_contacts);
		ViewUtils.inject(this);
		initView();
		initData();
		
		// Raises the soft keyboard for the search field after 300 ms; the task runs on the Timer's
		// own thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {  
			InputMethodManager inputManager =  
				(InputMethodManager)search_contatc_view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputManager.showSoftInput(search_contatc_view, 0);  
			}  
		}, 300);

		search_contatc_view.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				newFriendList.clear();
				pieString = s.toString();
				if (!pieString.equals("")) {
					for (int i = 0; i < dbFriendList.size(); i++) {
						Friend value = dbFriendList.get(i);
						// Case-sensitive substring match on login name, id or display name; the ||
						// stops at the first hit, so each friend is added at most once. For
						// example, "li" matches a friend named "alice".
						if( value.getLoginName().contains(pieString) 
								|| value.getFid().contains(pieString)
								|| value.getName().contains(pieString)){  
							newFriendList.add(value);  
						} 
					}
					
					// The list view is re-initialised in both branches; only the network-search
					// link's visibility differs.
					if (newFriendList == null || newFriendList.size() == 0) {
						searchListView.init(SearchContactActivity.this, newFriendList, urlManager);  
						tv_net_search.setVisibility(View.VISIBLE);
					}else {
						searchListView.init(SearchContactActivity.this, newFriendList, urlManager);  
						tv_net_search.setVisibility(View.GONE);
					}
					
				}else {
					// Empty text shows an empty list and leaves the link's visibility as it was.
					searchListView.init(SearchContactActivity.this, newFriendList, urlManager);  
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}

	@Override
	protected void initData() {
		getContactsDataForCache();
	}

	@Override
	protected void initView() {
		tv_net_search.setOnClickListener(this);
		iv_top_left.setOnClickListener(this);
		searchListView.setDividerHeight(20);
	}

	private void getContactsDataForCache() {
		List<Friend> tempList = new ArrayList<Friend>();
		// If the table does not exist, dbFriendList stays empty and every non-empty query shows
		// the network-search link.
		if(dao.tableExist(Constant.MYCONTACT)){
			dbFriendList.clear();
			tempList = dao.queryAllFriend(Constant.MYCONTACT);
			// A null query result leaves the list empty, because it was already cleared.
			if (tempList != null) {
				dbFriendList.addAll(tempList);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_top_left:
			goBack();
			break;
		case R.id.tv_net_search:
			go2AddContact();
			break;
		}
	}
	
	//跳转到查询新联系人页面
	private void go2AddContact(){
		Intent intent = new Intent(this, AddContactsActivity.class);
		// "from" tells AddContactsActivity that it was opened from this search screen.
		intent.putExtra("query", pieString);
		intent.putExtra("from", "searchcontact");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	private void goBack(){
		ActivityManageUtils.getInstance(getApplicationContext())
		.removeActivity(this);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
	}

	/**
	 * Back runs goBack on key down and still passes the event to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(TAG, "onKeyDown++================");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.d(TAG, "onKeyDown++================");
			goBack();
		}

		return super.onKeyDown(keyCode, event);
	}
}

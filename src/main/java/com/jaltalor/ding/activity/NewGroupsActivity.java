/*
 * Builds a new contact group from the contacts cached in the local database. On create, the cached
 * contacts are loaded into friendList and into the displayed newFriendList. Tapping a row toggles
 * its checked flag and keeps friendMap, keyed by fid, in step; the selected avatars are redrawn
 * each time. Search text rebuilds newFriendList from friendList. Confirm joins the selected fids
 * and names and posts them with action id 17; the reply comes back through update, while a timeout
 * arrives as a handler message.
 */
package com.jaltalor.ding.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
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
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.GroupName;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.AddGroupsListView;
import com.jaltalor.ding.widget.PredicateLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_groups)
public class NewGroupsActivity extends BaseActivity implements OnClickListener, Observer {
	/**
	 * Tag passed to Logger.
	 */
	public String TAG = "AddGroupsActivity";
	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;
	@ViewInject(R.id.shooseListView)
	AddGroupsListView groupListview;
	@ViewInject(R.id.tv_confirm_top_right)
	TextView tv_confirm_top_right;
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.search_contatc_view)
	EditText search_contatc_view;
	@ViewInject(R.id.ll_choose_icon)
	PredicateLayout ll_choose_icon;
	@ViewInject(R.id.divid)
	View divid;

	private GroupName groupName = new GroupName();
	/**
	 * Full cached contact list; search always filters from this list, never from newFriendList.
	 */
	private List<Friend> friendList = new ArrayList<Friend>();
	/**
	 * Rows currently displayed; click positions index into this list, so it must match what the
	 * list view shows after any filtering.
	 */
	List<Friend> newFriendList = new ArrayList<Friend>(); //数据库数据List
	/**
	 * Selected contacts keyed by fid; a repeated fid replaces the earlier entry. HashMap iteration
	 * order sets the order of fids and names in the group request.
	 */
	Map<String, Friend> friendMap = new HashMap<String, Friend>();
	
	private boolean [] contactsChecked;

	private String dingNum;
	/**
	 * Message codes handled by handler below.
	 */
	private final int CONTACTSHOW = 2;
	private final int NETWROK_FAILED = 3;
	private final int NEW_GROUP_NETWROK_FAILED = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, which sets the content view from @ContentView, because
		// Android requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//选择无标题样式
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(
				this);

		// initView gives the list view friendList before initData adds the cached rows and
		// notifies the adapter.
		initView();
		initData();
		
		groupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position refers to newFriendList, so a row picked from filtered results still
				// maps to the right contact.
				Friend info = newFriendList.get(position);
				boolean cbstatus = info.cbstatus;
				Logger.d(TAG, "info.cbstatus====" + info.cbstatus);
				newFriendList.get(position).setCbstatus(!cbstatus);
				// A checked row that is in the map is removed; any other tap stores it. For
				// example, an unchecked row has cbstatus false, so it is put in the map and its
				// flag becomes true; tapping it again removes it.
				if (cbstatus && friendMap.containsKey(info.getFid())) {
					friendMap.remove(info.getFid());
				} else {
					friendMap.put(info.getFid(), info);
				}
				// Avatars are rebuilt from friendMap before the list is refreshed to show the new
				// checkbox state.
				selectedContactsIcon();
				//更新当前onItemClick调用后的数据,处于listView外
				groupListview.getAddGroupsAdapter().notifyDataSetChanged();
			}
		});

		/**
		 * 联系人搜索功能
		 */
		search_contatc_view.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Matching is a case-sensitive substring test on login name, fid or name; typing
				// "13" keeps every contact whose fid contains "13".
				newFriendList.clear();
				pieString = s.toString();
				if (!pieString.equals("")) {
					for (int i = 0; i < friendList.size(); i++) {
						Friend value = friendList.get(i);
						if (value.getLoginName().contains(pieString)
								|| value.getFid().contains(pieString)
								|| value.getName().contains(pieString)) {
							newFriendList.add(value);
						}
					}
					groupListview.init(newFriendList,null);
				} else {
					// Empty text restores the whole list, so row positions again match friendList.
					newFriendList.addAll(friendList);
					groupListview.init(friendList,null);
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
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		logo_gm.setVisibility(View.GONE);
		tv_confirm_top_right.setVisibility(View.VISIBLE);
		tv_confirm_top_right.setText("确定");
		tv_confirm_top_right.setTextColor(Color.WHITE);
		tv_confirm_top_right.setOnClickListener(this);
		divid.setVisibility(View.VISIBLE);
		groupListview.init(friendList);
	}

	/**
	 * 现将本地缓存内的MYCONTACT表内数据关联展示
	 */
	private void getContactsDataForCache() {
		// With no contact table, both lists stay empty.
		if (dao.tableExist(Constant.MYCONTACT)) {
			List<Friend> dbFriendList = dao.queryAllFriend(Constant.MYCONTACT);
			// A null query result leaves friendList empty and adds nothing to newFriendList.
			if (dbFriendList != null && friendList != null) {
				friendList.clear();
				friendList.addAll(dbFriendList);
				newFriendList.addAll(dbFriendList);
			} else {
				friendList.clear();
			}
			groupListview.getAddGroupsAdapter().notifyDataSetChanged();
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
		switch (v.getId()) {
			case R.id.iv_top_left:
				goBack();
				break;
			case R.id.tv_confirm_top_right:
				confirm();
				break;
			default:
				break;
		}
	}

	/**
	 * Latest search text.
	 */
	private String pieString = "";

	/**
	 * 确认建组
	 */
	private void confirm(){
		String fids = "";
		String groupName = "";
		String dingIcon = "";
		//遍历friendMap 取出选中的联系人 ： iter.next() 联系人key-Values对
		Iterator<Map.Entry<String,Friend>> iter = friendMap.entrySet().iterator();
		Logger.d(TAG, "friendMap======" + friendMap.size());
		while (iter.hasNext()) {
			Map.Entry<String, Friend> entry = iter.next();
			Friend info = entry.getValue();
			// Only entries whose flag is still set are joined.
			if(info.isCbstatus()){
				fids += info.getFid() + ";";
				dingIcon += info.getImage() + ";";
				groupName += info.getName() + "、";
			}
		}
		if(groupName != null){
			// Selecting "Ann" and "Bo" gives "Ann、Bo、" (7 characters), so the trailing separator
			// is dropped, giving "Ann、Bo"; anything over 10 characters keeps its first 10 and
			// gains "...".
			if (groupName.length() > 10) {
				groupName = groupName.substring(0, 10) + "...";
			}else{
				if(groupName != null && groupName.length()>1){
					groupName = groupName.substring(0, groupName.length()-1);
				}
			}
			// With no fid selected, only a prompt is shown and no request is sent.
			if(fids.length()<1){
				dialogUtils.showToast(this,"请您选择联系人",Toast.LENGTH_LONG);
			}else{
				// Strips the trailing ";", turning "a;b;" into "a;b".
				fids = fids.substring(0, fids.length()-1);
				Logger.d(TAG, "fids=======" +fids);
				if(dingIcon.length()>0){
					dingIcon = dingIcon.substring(0, dingIcon.length()-1);
				}
				// Blocks a second request while one is pending; it is re-enabled on failure or
				// timeout.
				tv_confirm_top_right.setEnabled(false);
				//组建联群网络请求
				String url = urlManager.addGroupURL();
				dialogUtils.openLoadingDialog();
				Map<String, String> params = new HashMap<String, String>();
				params.put("groupName", groupName);
				params.put("fids", fids);
				params.put("remark", "");
				params.put("ring", "");
				// Action id 17 is what update checks for, and this activity is the Observer that
				// receives the reply.
				new HttpHelper<BasicResult>(url, BasicResult.class,
						17,this,new OutTimeListener() {

					@Override
					public void outTimeHandle(String type) {
						// The timeout is routed through handler rather than touching views here,
						// so the UI work happens in handleMessage.
						Message msg = new Message();
						msg.what = NEW_GROUP_NETWROK_FAILED;
						handler.sendMessage(msg);
					}
				}).execute(HttpHelper.HTTP_POST, params);
			}
		}
	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		dialogUtils.closeLoadingDialog();
		if(result != null){
			if (result.equals("exit")) {
				Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
				Tools.exitApp(dao, db, this, dialogUtils);
			} else if (actionId == 17) {
				BasicResult bResult =	(BasicResult) result;
				if(bResult.getStatus().equals("success")){
					dialogUtils.showToast(this,bResult.getMessage(),Toast.LENGTH_LONG);
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					tv_confirm_top_right.setEnabled(true);
					dialogUtils.showToast(this,bResult.getMessage(),Toast.LENGTH_LONG);
				}
			}
		}
	}
	
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * looper and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONTACTSHOW:
					groupListview.getAddGroupsAdapter().notifyDataSetChanged();
					break;
				case NETWROK_FAILED:
					dialogUtils.showToast(NewGroupsActivity.this,
							Constant.HttpFailReminder, Toast.LENGTH_SHORT);
					break;
				// Mirrors the failure branch of update: close the dialog, re-enable confirm, show
				// the network failure text.
				case NEW_GROUP_NETWROK_FAILED:
					dialogUtils.closeLoadingDialog();
					tv_confirm_top_right.setEnabled(true);
					dialogUtils.showToast(NewGroupsActivity.this,
							Constant.HttpFailReminder, Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 列出选中的联系人头像
	 * **/
	public void selectedContactsIcon() {
			// Clears and re-adds an avatar for each flagged entry, so the row of icons always
			// matches friendMap.
			ll_choose_icon.removeAllViews();
			Iterator<Map.Entry<String, Friend>> iter = friendMap.entrySet().iterator();
			Logger.d(TAG, "friendMap======" +friendMap.size());
			while (iter.hasNext()) {
				Map.Entry<String, Friend> entry = iter.next();
				Friend info = entry.getValue();
				if(info.isCbstatus()){
					Tools.selectedContactsIcon(NewGroupsActivity.this,ll_choose_icon,info.getName(),info.getImage());
				}
			}
	}
	
	
	 private void goBack(){
		 // Undoes the addActivity registration made in onCreate before finishing; the transition
		 // is applied after finish.
		 ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(NewGroupsActivity.this);
	     finish();
		 overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	 }

	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 手机返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also goes through goBack, so the activity is removed from
		// ActivityManageUtils' list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

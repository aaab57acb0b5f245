/*
 * Lets the user choose executors, both people and groups, from contacts cached in the local
 * database, and returns the choice to the calling activity. Start-up reads groups and then friends
 * from the cache into one list of groups followed by friends. If that list is empty, two server
 * requests run, and once both have answered, showData reloads the list from the refreshed cache.
 * Clicks record choices in the static friendMap and groupMap, and the icon strip is redrawn from
 * those maps. confirm joins the chosen ids and icons into semicolon-separated strings and sets
 * them as the result.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.ContactsChooseAdapter;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.FriendsResult;
import com.jaltalor.ding.model.GroupUsers;
import com.jaltalor.ding.model.Groups;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;
import com.jaltalor.ding.widget.ContactsChooseListView;
import com.jaltalor.ding.widget.PredicateLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_execute)
public class AddExecuteActivity extends BaseActivity implements View.OnClickListener, Observer {

	  
	/**
	 * Chosen people, keyed by fid. A Friend whose login name is non-null counts as a person, and
	 * one whose login name is null counts as a group. Being static, both maps outlive any one
	 * instance, and checkIsChoose reads them to restore check marks whenever the list is rebuilt.
	 */
	public static Map<String, Friend> friendMap = new HashMap<String, Friend>();
	/**
	 * Chosen groups, keyed by group id, and filled by the same login-name rule.
	 */
	public static Map<String,Friend> groupMap = new HashMap<String, Friend>();
	@ViewInject(R.id.shooseListView)
	private ContactsChooseListView contactListview;
	public String TAG = "AddExecuteActivity";
	@ViewInject(R.id.ll_choose_icon)
	PredicateLayout ll_choose_icon;
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.tv_confirm_top_right)
	TextView tv_confirm_top_right;
	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;
	@ViewInject(R.id.search_contatc_view)
	EditText search_contatc_view;
	private ContactsChooseAdapter.ViewHolder holderC;
	/**
	 * Set by update when the group response and the friend response arrive. The list is rebuilt
	 * only when both are true.
	 */
	private boolean group_flag = false;
	private boolean contact_flag = false;

	/**
	 * Groups read from the cache. getContactsDataForCache copies them to the front of contactList.
	 */
	private List<Friend> groupList = new ArrayList<Friend>();
	private Friend groupName = new Friend();
	private List<Friend> friendList = new ArrayList<Friend>();
	/**
	 * contactList holds every group followed by every friend. newContactList is what the list view
	 * shows, either all of contactList or the search matches, and click positions index into it.
	 */
	private List<Friend> contactList = new ArrayList<Friend>();
	private List<Friend> newContactList = new ArrayList<Friend>();
	/**
	 * Sized to contactList when the cache is loaded, and toggled by click position.
	 */
	private boolean[] contactsChecked;
	private boolean[] groupChecked;

	private final int GROUPSHOW = 1;
	private final int CONTACTSHOW = 2;
	private final int NETWROK_FAILED = 3;
	/**
	 * The current search text, replaced on each text change.
	 */
	private String pieString = "";

	/**
	 * Created on the main thread, so the timeout callbacks post here to touch the UI. The two show
	 * codes both close the loading dialog and refresh the adapter. A network failure only shows
	 * the toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GROUPSHOW:
				dialogUtils.closeLoadingDialog();
				contactListview.getContactsChooseAdapter().notifyDataSetChanged();
				break;
			case CONTACTSHOW:
				dialogUtils.closeLoadingDialog();
				contactListview.getContactsChooseAdapter().notifyDataSetChanged();
				break;
			case NETWROK_FAILED:
				dialogUtils.showToast(AddExecuteActivity.this, Constant.HttpFailReminder, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, because inject sets the content view from the
		// @ContentView layout and fills the @ViewInject fields. A window feature cannot be
		// requested once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(AddExecuteActivity.this.getApplicationContext()).addActivity(AddExecuteActivity.this);
		// initView runs first because initData uses dialogUtils and contactListview, which
		// initView prepares.
		initView();
		initData();
		contactListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position refers to newContactList, so a click while searching toggles the
				// filtered entry.
				Friend info = newContactList.get(position);
				boolean cbstatus = info.isCbstatus();
				info.setCbstatus(!cbstatus);
				contactsChecked[position] = !contactsChecked[position];
				// The value before the toggle decides the action: an unchecked entry is added to
				// its map, and a checked one is removed.
				if (!cbstatus) {
					if (info.getLoginName() != null) {
						friendMap.put(info.getFid(), info);
					} else {
						groupMap.put(info.getId(), info);
					}

				} else {
					if (info.getLoginName() != null) 
					    friendMap.remove(info.getFid());
					else
						groupMap.remove(info.getId());
				}
				// The strip is redrawn from the maps, so it changes as soon as the map does.
				selectedContactsIcon();
				contactListview.getContactsChooseAdapter().notifyDataSetChanged();
			}

		});
		search_contatc_view.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rebuilds newContactList on every change. Non-empty text matches only friends
				// whose login name, fid or name contains it as a case-sensitive substring; for
				// example, "13" matches fid "1380". Groups never match a search. Empty text
				// restores all groups followed by all friends.
				newContactList.clear();
				pieString = s.toString();
				if (!pieString.equals("")) {

					for (int i = 0; i < friendList.size(); i++) {
						Friend value = friendList.get(i);
						if (value.getLoginName().contains(pieString) || value.getFid().contains(pieString) || value.getName().contains(pieString)) {
							newContactList.add(value);
						}

					}

					contactListview.init(newContactList, null);
				} else {
					newContactList.addAll(groupList);
					newContactList.addAll(friendList);
					contactListview.init(newContactList, null);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void initData() {
		// Groups load first because getContactsDataForCache appends groupList to contactList.
		getGroupsDataForCache();
		getContactsDataForCache();

		// An empty cache triggers both server requests. The list is rebuilt only after both
		// answer; see update.
		if (contactList.size() < 1) {
			if (dialogUtils != null) {
				dialogUtils.openLoadingDialog();
			}
			getGroupDataForServer();
			getContactsDataForServer();
		}
	}

	@Override
	protected void initView() {
		// Only creates dialogUtils if it has not been set already.
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(AddExecuteActivity.this);
		}

		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		logo_gm.setVisibility(View.GONE);
		tv_confirm_top_right.setVisibility(View.VISIBLE);
		tv_confirm_top_right.setText("确定");
		tv_confirm_top_right.setOnClickListener(this);

		// contactList may still be empty here; it is filled later from the cache or after the
		// server replies.
		contactListview.init(contactList);
	}

	/****
	 * 从缓存读取群组及其成员，并标记最后一个群组
	 ***/
	private void getGroupsDataForCache() {
		// Clears and rebuilds groupList. A group is added only while the member table exists, so
		// without that table groupList stays empty even when group names are cached.
		if (dao.tableExist(Constant.GROUP_NAME)) {
			List<Friend> dbGroupList = dao.queryAllGroupName();
			if (dbGroupList != null && groupList != null) {
				groupList.clear();
				for(int i=0;i<dbGroupList.size();i++){
				 	String gid = dbGroupList.get(i).getId();
					Friend tempFriend =  dbGroupList.get(i);
					// Only the final group gets true; with three groups, index 2 is marked and
					// indexes 0 and 1 are not.
					if(i==(dbGroupList.size()-1))
						tempFriend.setLastGroup(true);
					else
						tempFriend.setLastGroup(false);
					Logger.d(TAG, "gid-==========" + gid);
					if (dao.tableExist(Constant.GROUP_MEMBER)) {
						List<GroupUsers> userList = dao.queryGroupMember(Constant.GROUP_MEMBER, gid);
						Logger.d(TAG, "gid-===ddddd=======" + gid);
						tempFriend.setUsers(userList);
						groupList.add(tempFriend);
					}
				}
				
			}
		}
	}

	private void getContactsDataForCache() {
		// Appends to contactList and newContactList without clearing them, so a caller must empty
		// them first, as showData does. On the first call from initData both lists start empty.
		if (dao.tableExist(Constant.MYCONTACT)) {
			List<Friend> dbFriendList = dao.queryAllFriend(Constant.MYCONTACT);

			if (dbFriendList != null && friendList != null) {

				Logger.d(TAG, "dbFriendList=====" + dbFriendList.size());
				friendList.clear();
				friendList.addAll(dbFriendList);
				contactList.addAll(groupList);
				contactList.addAll(friendList);
				newContactList.addAll(contactList);
				// Restores check marks from the static maps before the strip is drawn and the list
				// is bound.
				checkIsChoose();
				selectedContactsIcon();
				contactsChecked = new boolean[contactList.size()];
				
				contactListview.init(contactList);

			}
		}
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
	 * Only entries whose cbstatus is true count. Friends are added first, then members of the
	 * chosen groups, so a member who is also a chosen friend is not repeated.
	 */
	private void confirm() {
		String dingNum = "";
		String dingIcon = "";
	 
		
		Iterator<Map.Entry<String, Friend>> iterC = friendMap.entrySet().iterator();
		Logger.d(TAG, "friendMap======" + friendMap.size());
		while (iterC.hasNext()) {
			Map.Entry<String, Friend> entry = iterC.next();
			Friend info = entry.getValue();

			if (info.isCbstatus()) {
				// Each id is followed by ';', giving for example "a;b;" after two friends.
				dingNum += info.getFid() + ";";
				if (info.getImage() == null || info.getImage().equals("")) {
					// With no image, the icon value is whatever StringSplitUtils.getLastW returns
					// for the name.
					dingIcon += StringSplitUtils.getLastW(info.getName()) + ";";
				} else
					dingIcon += info.getImage() + ";";
			}
		}
		Iterator<Map.Entry<String, Friend>> iterG = groupMap.entrySet().iterator();
		Logger.d(TAG, "friendMap======" + friendMap.size());
		while (iterG.hasNext()) {
			Map.Entry<String, Friend> entry = iterG.next();
			Friend info = entry.getValue();

			if (info.isCbstatus()) {
				// Each chosen group adds one "group_head" icon, however many members it has.
				dingIcon += "group_head;";
				List<GroupUsers> userList = info.getUsers();
				if(userList!=null){
				for(int i=0;i<userList.size();i++){
					// For example, with dingNum "12;" and uid "2", ";12;" does not contain ";2;",
					// so "2;" is appended.
					String fidG = userList.get(i).getUid();
					// 按完整 id 去重，避免一个 id 是另一个 id 的子串时被漏掉
					if(!(";" + dingNum).contains(";" + fidG + ";"))
					     dingNum += fidG + ";";
				}
				}
			}
		}

		// Drops the trailing separator, so "a;b;" becomes "a;b".
		if(dingNum.length()>0 )
		  dingNum =dingNum.substring(0, dingNum.length()-1);
		else dingNum = "";
		
		if(dingIcon.length()>0 )
		   dingIcon =dingIcon.substring(0, dingIcon.length()-1);
		else dingIcon="";
		Logger.d(TAG, "dingNum=====%dingIcon===="+dingNum+"  "+dingIcon);
		// The string is empty when nothing is chosen, or when the only chosen groups have no
		// members. A toast is shown and the activity stays open.
		if(dingNum.equals("")){
			dialogUtils.showToast(this, "请选择执行人", Toast.LENGTH_SHORT);
		}
		else{
		 Intent intent = new Intent();
		 // The caller reads these two extras, and a result is set only when dingNum is non-empty.
		 intent.putExtra("dingNum", dingNum);
		 intent.putExtra("dingIcon", dingIcon);
		 setResult(Activity.RESULT_OK, intent);
		 finish();
		 overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}

	

	/**
	 * Does nothing if urlManager is null. The response reaches update with ACTION_GROUP_NAME.
	 */
	private void getGroupDataForServer() {
		if (urlManager != null) {
			String url = urlManager.getGroupByUidURL();
			HttpHelper<Groups> httpHelper = new HttpHelper<Groups>(url, Groups.class, Observer.ACTION_GROUP_NAME, this, new OutTimeListener() {

				@Override
				public void outTimeHandle(String urlType) {
					Message msg = new Message();
					msg.what = NETWROK_FAILED;
					handler.sendMessage(msg);

				}
			});
			httpHelper.execute(HttpHelper.HTTP_GET, null);
		}
	}

	private void getContactsDataForServer() {
		if (urlManager != null) {
			// The response reaches update with ACTION_GET_FRIENDS, and a timeout is handled as for
			// groups.
			String url = urlManager.getFriendsURL();
			HttpHelper<FriendsResult> httpHelper = new HttpHelper<>(url, FriendsResult.class, Observer.ACTION_GET_FRIENDS, this, new OutTimeListener() {
				@Override
				public void outTimeHandle(String urlType) {
					Message msg = new Message();
					msg.what = NETWROK_FAILED;
					handler.sendMessage(msg);
				}
			});
			httpHelper.execute(HttpHelper.HTTP_GET, null);
		}
	}

	@Override
	public void update(int actionId, final Object result, String jsonString) {
		// A null result only closes the loading dialog and sets no flag, so showData will not run
		// for that round.
		if (result == null) {
			dialogUtils.closeLoadingDialog();
		} else if (result.equals("exit")) {
			Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
			// A result equal to "exit" hands shutdown to Tools.exitApp, and nothing else is
			// processed.
			Tools.exitApp(dao,db,AddExecuteActivity.this,dialogUtils);
		} else
			if (actionId == Observer.ACTION_GROUP_NAME) {
			Logger.d(TAG, "获取群组列表成功================");
			// On success the cache is replaced, and the list is rebuilt later from the cache, not
			// from this object.
			Groups groups = (Groups) result;
			if (groups.getStatus().equals("success")) {

				saveGroupToDb(groups.getGroups());
			} else {
				dialogUtils.showToast(this, groups.getMessage(), Toast.LENGTH_LONG);
			}
			// Each response sets its flag, a failed one too, whose part then comes from the
			// cache. The check runs on the UI thread, so only the second response calls showData,
			// and both flags are reset so the next refresh again needs both responses.
			group_flag = true;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (group_flag == true && contact_flag == true) {
						group_flag = false;
						contact_flag = false;
						showData();
					}
				}
			});
		} else if (actionId == Observer.ACTION_GET_FRIENDS) {
			// Same pattern as the group branch, with the friend list written to the MYCONTACT
			// table.
			FriendsResult fResult = (FriendsResult) result;
			if (fResult.getStatus().equals("success")) {
				saveFriendsToDb(fResult.getContactList());
			} else {
				dialogUtils.showToast(this, fResult.getMessage(), Toast.LENGTH_LONG);
			}
			contact_flag = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (group_flag == true && contact_flag == true) {
						group_flag = false;
						contact_flag = false;
						showData();
					}
				}
			});
		}
	}

	/**
	 * Clears both lists first, because the cache loaders append to them, and then reloads groups
	 * before friends from the refreshed cache.
	 */
	public void showData() {
		dialogUtils.closeLoadingDialog();
		contactList.clear();
		newContactList.clear();
		getGroupsDataForCache();
		getContactsDataForCache();
	}

	private void saveFriendsToDb(List<Friend> contactList2) {

		// The whole table is replaced, so friends missing from the response disappear from the
		// cache.
		dao.DeleteDatabase(Constant.MYCONTACT);
		dao.insertFriendList(contactList2, Constant.MYCONTACT);

	}

	/**
	 * Empties the group-name table, then inserts each group unless its id is already stored. A
	 * duplicate id in one response is therefore inserted once. Members are updated by their id
	 * when present and inserted otherwise, and only while the member table exists.
	 */
	private void saveGroupToDb(List<Friend> tempGroupNameList) {

		if (dao.tableExist(Constant.GROUP_NAME))
			dao.DeleteDatabase(Constant.GROUP_NAME);

		for (int i = 0; i < tempGroupNameList.size(); i++) {
			// groupName is reused as scratch storage for the current group.
			groupName = tempGroupNameList.get(i);
			String id = groupName.getId();

			if (!checkGroupMemAddNameExist(id, Constant.GROUP_NAME)) {
				dao.insertGroupName(groupName);
			}

			// 保存群组成员信息
			List<GroupUsers> groupUserList = tempGroupNameList.get(i).getUsers();
			if (groupUserList.size() > 0) {
				for (int j = 0; j < groupUserList.size(); j++) {
					Logger.d(TAG, "groupUserList====id==" + groupUserList.get(j).getId());
					String tempId = groupUserList.get(j).getId();
					if (dao.tableExist(Constant.GROUP_MEMBER)) {
						if (checkGroupMemAddNameExist(tempId, Constant.GROUP_MEMBER))
							dao.updateGroupMember(Constant.GROUP_MEMBER, tempId, groupUserList.get(j));
						else
							dao.insertGroupMember(groupUserList.get(j), Constant.GROUP_MEMBER);
					}
				}
			}
		}
	}

	/**
	 * Clears the strip and adds groups first, then friends. The order within each map follows
	 * HashMap iteration and is not guaranteed.
	 */
	public void selectedContactsIcon() {
		
		ll_choose_icon.removeAllViews();
		
		Iterator<Map.Entry<String, Friend>> iterG = groupMap.entrySet().iterator();
		while (iterG.hasNext()) {
			Map.Entry<String, Friend> entry = iterG.next();
			Friend info = entry.getValue();
			showSelectedIcon(info);
		}
		
		Iterator<Map.Entry<String, Friend>> iterC = friendMap.entrySet().iterator();
		Logger.d(TAG, "friendMap======" + friendMap.size());
		while (iterC.hasNext()) {
			Map.Entry<String, Friend> entry = iterC.next();
			Friend info = entry.getValue();
			showSelectedIcon(info);

		}

	}

	/**
	 * Draws nothing for an entry whose cbstatus is false. A person with no image gets a 100x100
	 * layout filled by Tools.setCustomIcon from the getLastW value of the name. An image starting
	 * with "head" is set with Tools.setIcon. Any other value is turned into a URL and loaded.
	 */
	public void showSelectedIcon(Friend info) {
		
		LinearLayout.LayoutParams params;
		if (info.isCbstatus()) {
			if (info.getLoginName() != null) {
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				CircularImage icon = new CircularImage(this);
				TextView tvName = new TextView(this);
				tvName.setGravity(Gravity.CENTER_HORIZONTAL);
				tvName.setTextColor(Color.WHITE);

				String head = info.getImage();
				String name = info.getName();
				
				if (head == null || head.equals("")) {
					RelativeLayout rl_content = new RelativeLayout(this);
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
				    rl_content.setLayoutParams(layoutParams);
					head = StringSplitUtils.getLastW(name);
					Tools.setCustomIcon(AddExecuteActivity.this, rl_content, head);
					ll.addView(rl_content);
					
				} else if (head.startsWith("head")) {
					Tools.setIcon(this, icon, head);
					params = new LinearLayout.LayoutParams(100, 100);
					params.setMargins(5, 0, 5, 0);
					icon.setLayoutParams(params);
					ll.addView(icon);
					
				} else {
					
					String url = ImageDisplayUtil.setImageUrl(head);
					params = new LinearLayout.LayoutParams(100, 100);
					params.setMargins(5, 0, 5, 0);
					icon.setLayoutParams(params);
					ImageDisplayUtil.display(this, icon, url);
					ll.addView(icon);
					Logger.d("   ", "showIcon===url===" + name + "   " + url);
				}
				Logger.d(TAG, "head====" + head);
				tvName.setText(name);
				ll.addView(tvName);
				ll_choose_icon.addView(ll);
			} else {
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				CircularImage icon = new CircularImage(this);
				TextView tvName = new TextView(this);
				tvName.setGravity(Gravity.CENTER_HORIZONTAL);
				tvName.setTextColor(Color.WHITE);
				// Groups always use the fixed "group_head" icon, and a missing group name falls
				// back to "群组".
				String head = "group_head";
				String name = info.getGroupName();
				Logger.d(TAG, "name群组====" + name);
				if (name == null || name.equals("")) {
					name = "群组";
				}
				Tools.setIcon(this, icon, head);
				params = new LinearLayout.LayoutParams(100, 100);
				params.setMargins(5, 0, 5, 0);
				icon.setLayoutParams(params);
				tvName.setText(name);
				ll.addView(icon);
				ll.addView(tvName);
				ll_choose_icon.addView(ll);
			}

		}

	}

	/**
	 * Sets each shown entry's cbstatus from the maps, looking up people by fid and groups by id,
	 * following the login-name rule.
	 */
	private void checkIsChoose() {
		for (int i = 0; i < newContactList.size(); i++) {

			Friend info = newContactList.get(i);
			if (info.getLoginName() != null) {
				if (friendMap.containsKey(info.getFid()))
					newContactList.get(i).cbstatus = true;
				else
					newContactList.get(i).cbstatus = false;
			} else {
				if (groupMap.containsKey(info.getId()))
					newContactList.get(i).cbstatus = true;
				else
					newContactList.get(i).cbstatus = false;
			}

		}

	}

	/**
	 * 查询指定表中是否已存在该 id 的记录
	 */
	private boolean checkGroupMemAddNameExist(String tempId, String tableName) {
		return dao.queryById(tempId, tableName);
	}

	/**
	 * Unregisters from ActivityManageUtils before finishing, with the same slide animation as
	 * confirm.
	 */
	private void goBack() {
		ActivityManageUtils.getInstance(this.getApplicationContext()).removeActivity(AddExecuteActivity.this);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls goBack, and the event is still passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

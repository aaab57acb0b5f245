/*
 * Shows the user's groups and friends as a two-section expandable list, filled first from local
 * database tables and then refreshed from the server. initData reads the cached tables into data
 * and sends the group and friend requests. Their responses reach update, which rewrites the
 * tables; once both have arrived, showData rebuilds data from those tables. Push events arrive
 * through the static JPushListenerNew holder and send the same requests again, and a data-change
 * check turns the red dot on the new-friend header on or off. A long press on a row opens a popup
 * whose delete entry removes that friend or group from the server, the database and the list.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.MyContatcsListViewAdapter;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.FriendsResult;
import com.jaltalor.ding.model.GroupUsers;
import com.jaltalor.ding.model.Groups;
import com.jaltalor.ding.model.KeyValue;
import com.jaltalor.ding.model.NewGroupInfo;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.GlobalUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.DzdExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的联系人
*/
@ContentView(R.layout.activity_contacts)
public class MyContactsActivity extends BaseActivity implements View.OnClickListener, Observer, DzdExpandableListView.IXListViewListener {
	public static String TAG = "MyContactsActivity";
	@ViewInject(R.id.iv_search)
	ImageView iv_search;
	@ViewInject(R.id.et_search_contents)
	TextView search;
	@ViewInject(R.id.et_search_contents)
	TextView et_search_contents;
	@ViewInject(R.id.tv_top_right)
	TextView tv_top_right;
	@ViewInject(R.id.tv_top_right_group)
	TextView tv_top_right_group;
	@ViewInject(R.id.rl_new_friend)
	RelativeLayout rl_new_friend;
	@ViewInject(R.id.myContatcslistView)
	DzdExpandableListView myContatcslistView;
	/**
	 * Built over data itself, so every change to data must be followed by notifyDataSetChanged.
	 */
	private MyContatcsListViewAdapter adapter;
	/**
	 * Set when the group (group_flag) or friend (contact_flag) response has been handled; update
	 * rebuilds the list only when both are true.
	 */
	private boolean group_flag = false;
	private boolean contact_flag = false;
	/**
	 * Group index into data and child index inside that group for the row last long-pressed;
	 * delContact and delGroup read them after the popup is tapped.
	 */
	private int groupPos;
	private int childPos;
	/**
	 * The same list objects are placed as values in data, so clear-and-refill keeps the adapter's
	 * view of them current.
	 */
	private List<Friend> groupList = new ArrayList<Friend>();
	private Friend groupName = new Friend();
	private List<Friend> friendList = new ArrayList<Friend>();
	/**
	 * Holds up to two sections in order: key "群组" with groupList, then key "好友" with friendList.
	 */
	private List<KeyValue<String, List<Friend>>> data = new ArrayList<KeyValue<String, List<Friend>>>();
	@ViewInject(R.id.tv_remind)
	RelativeLayout rl_del;
	@ViewInject(R.id.rl_searchView)
	RelativeLayout rl_searchView;
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;
	/**
	 * The delete popup currently shown, or null once it has been dismissed through
	 * dimissPopupwindow or a click.
	 */
	private PopupWindow window;
	/**
	 * The Friend under the last long-press; onClick uses its fid and group name to choose between
	 * deleting a group and deleting a contact.
	 */
	private Friend info = new Friend();
	/**
	 * GROUPSHOW, CONTACTSHOW and NETWROK_FAILED are handler message codes; FLAG_NEWGROUP and
	 * FLAG_NEWFRIEND are request codes for startActivityForResult.
	 */
	private final int GROUPSHOW = 1;
	private final int CONTACTSHOW = 2;
	private final int NETWROK_FAILED = 3;
	private final int FLAG_NEWGROUP = 4;
	private final int FLAG_NEWFRIEND = 5;
	@ViewInject(R.id.v_divider)
	View v_divider;
	/**
	 * Red dot inside the list header; setRedHot shows or hides it.
	 */
	private View v_red_hot;
	/**
	 * Each cache loader sets its flag after reading its table; when both are set, the second
	 * loader refreshes and expands the list and then resets both.
	 */
	private boolean groupCache = false;
	private boolean contactsCache = false;

	/**
	 * Runs on the main thread because the Handler is created while the activity is being built;
	 * the group request's timeout posts NETWROK_FAILED here so the loading dialog is closed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GROUPSHOW:
			case CONTACTSHOW:
				adapter.notifyDataSetChanged();
				if (!adapter.isEmpty()) { // 将列表的组全部展开
					int groupCount = adapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						myContatcslistView.expandGroup(i);
					}
				}
				dialogUtils.closeLoadingDialog();
				break;
			case NETWROK_FAILED:
				dialogUtils.closeLoadingDialog();
				break;
			default:
				break;
			}
			// Runs for every message, unknown codes included, so the list's loading state is
			// finished on each path.
			GlobalUtils.onLoadForContact(MyContactsActivity.this, myContatcslistView);
			super.handleMessage(msg);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before ViewUtils.inject applies the @ContentView layout, because a window
		// feature cannot be requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
        ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
        Logger.d(TAG, "ActivityCount====="+ActivityManageUtils.getInstance(this).getCount());
		// initView must come first: initData's cache loads notify and expand the adapter that
		// initView creates.
		initView();// 初始化view
		initData();// 初始化数据
        checkDataChange();
        // Returning true consumes the click, so tapping a section title never collapses it and the
        // sections stay expanded.
        myContatcslistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
        
		// A long press on a friend or group row opens the delete popup; if a popup is already
		// open, the press only closes it.
		myContatcslistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (window!=null&&window.isShowing()) {
					window.dismiss();
					window = null;
					return false;
				}else if (view.getTag(R.id.ll_group) == null) {
					// The new-friend header and the pull header carry no position tags.
					return false;
				}else {
					// The adapter tags each row with its section and child index; a child index of
					// -1 marks a section title row.
					groupPos = (Integer) view.getTag(R.id.ll_group);
					childPos = (Integer) view.getTag(R.id.tv_group_name);
				}
				
				if (childPos == -1) {
					// 点击了组名
					return false;
				} else {// 点击了孩子的执行动作
					// Example: tags 1 and 3 pick the fourth entry of the second section, which is
					// the friends section when both sections are present.
					info = data.get(groupPos).getValue().get(childPos);
					delPopWindow(parent, view, info.getFid());
					return true;
				}
			}
		});
		myContatcslistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
		    	Logger.d(TAG,  "position========setOnChildClickListener===="+groupPosition+"  "+childPosition);
		    	// A tap while the popup is open only closes it, so the first tap outside the popup
		    	// never opens a detail screen.
		    	if (window!=null&&window.isShowing()) {
					window.dismiss();
					window = null;
					return false;
				}else if(groupPosition == 0){
					Friend info = data.get(groupPosition).getValue().get( childPosition);
					String dingNum ="";
					if (info.getUsers()!=null) {
						// Joins member uids with ';' and then drops the trailing separator; for
						// example, uids 7 and 9 give "7;9;" and then "7;9". A group with a null
						// member list opens nothing.
						for (int i = 0; i < info.getUsers().size(); i++) {
							dingNum = dingNum+info.getUsers().get(i).getUid()+";";
						}
					}else {
						return false;
					}
					if (dingNum!=null&&dingNum.length()>0) {
						dingNum = dingNum.substring(0,dingNum.length()-1);
					}

					// Only the group id is passed on; the detail screen gets no other data from
					// here.
					Intent intent = new Intent(MyContactsActivity.this, GroupsDetailActivity.class);
					intent.putExtra("gid",  info.getId());
		    		Logger.d(TAG, "gid============"+info.getId());

					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		    	}
			    return false;
			}
		});
        
		// Any drag or fling closes the delete popup so it does not stay over a row that has
		// scrolled away.
		myContatcslistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				Logger.d(TAG, " scrollState==" + arg1);
				switch (arg1) {
				case SCROLL_STATE_IDLE:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					dimissPopupwindow();
					break;
				case SCROLL_STATE_FLING:// 滑动惯性
					dimissPopupwindow();
					break;
				}
			}
		
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});	
		}

	@Override
	protected void initView() {
        // Created lazily because initData and the network callbacks all call dialogUtils.
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils(this);
        }
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setOnClickListener(this);
		logo_gm.setVisibility(View.GONE);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("添加朋友");
		tv_top_right.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		et_search_contents.setOnClickListener(this);
		tv_top_right_group.setVisibility(View.VISIBLE);
		tv_top_right_group.setText("创建群组");
		tv_top_right_group.setOnClickListener(this);
		rl_searchView.setOnClickListener(this);
		search.setOnClickListener(this);
		// Push events reach this activity through the shared listener as
		// ACTION_FROM_JPUSH_NEW_FRIEND_AUTH. Setting it
		// replaces any earlier observer; onDestroy clears it.
		JPushListenerNew.getInstence().setObserver(this);
		
		// Inflated with the list as parent but not attached, so the layout params come from the
		// list while addHeaderView does the adding; this header row has no position tags.
		View headView = LayoutInflater.from(this).inflate(R.layout.headview_for_mycontacts, myContatcslistView, false);
		myContatcslistView.addHeaderView(headView);
		v_red_hot = headView.findViewById(R.id.v_red_hot);
		rl_new_friend = (RelativeLayout) headView.findViewById(R.id.rl_new_friend);
		rl_new_friend.setOnClickListener(this);
		//listview设置
    	myContatcslistView.setDivider(null);
    	// With the divider drawable set to null, the 20 px height becomes a blank gap between
    	// rows.
    	myContatcslistView.setDividerHeight(20);
	    // Only pull-to-refresh is used; onRefresh handles it and onLoadMore does nothing.
	    myContatcslistView.setPullLoadEnable(false);
	    myContatcslistView.setXListViewListener(this);
		adapter = new MyContatcsListViewAdapter(this, data);
		myContatcslistView.setAdapter(adapter);
	}
		
	@Override
	protected void initData() {
		getGroupsDataForCache();
		getContactsDataForCache();
		// Fewer than two sections means at least one table was missing, so the dialog stays open
		// until a response or a timeout closes it.
		if (data == null || data.size() < 2) {
			 dialogUtils.openLoadingDialog();
		}
		getGroupDataForServer();
		getContactsDataForServer();
	}

	/**
	 * Reads each stored group, attaches its members from the member table and appends the group
	 * section to data. Callers must clear data first, or a second group section is added.
	 */
	private void getGroupsDataForCache() {
		if (dao.tableExist(Constant.GROUP_NAME)) {
			List<Friend> dbGroupList = dao.queryAllGroupName();
			List<Friend> tempGroupList = new ArrayList<Friend>();
			if (dbGroupList != null && groupList != null) {
				for (int i = 0; i < dbGroupList.size(); i++) {
					Friend friend = dbGroupList.get(i);
					String gid = dbGroupList.get(i).getId();
					// A group is kept only when the member table exists, so with no member table
					// the group section is added empty.
					if (dao.tableExist(Constant.GROUP_MEMBER)) {
						List<GroupUsers> groupUserList = dao.queryGroupMember(
								Constant.GROUP_MEMBER, gid);
						friend.setUsers(groupUserList);
						tempGroupList.add(friend);
					}
				}
				// Refills the existing groupList instead of replacing it, because data and the
				// adapter hold that same list.
				groupList.clear();
				groupList.addAll(tempGroupList);
				KeyValue<String, List<Friend>> modelM = new KeyValue<String, List<Friend>>();
				modelM.key = "群组";
				modelM.value = groupList;
				data.add(modelM);
			}
			// Set only when the group table exists; without it this flag stays false and neither
			// loader refreshes the adapter on this pass.
			groupCache = true;
			if (groupCache && contactsCache) {
				groupCache = false;
				contactsCache = false;
				adapter.notifyDataSetChanged();
				if (!adapter.isEmpty()) { // 将列表的组全部展开
					int groupCount = adapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						myContatcslistView.expandGroup(i);
					}
				}
			}
		}
	}
	
	/**
	 * Loads the stored friend rows into friendList and appends the friend section after any group
	 * section, so callers must clear data first.
	 */
	private void getContactsDataForCache() {
		 if (dao.tableExist(Constant.MYCONTACT)) {
				List<Friend> dbFriendList = dao
						.queryAllFriend(Constant.MYCONTACT);
				if (dbFriendList != null && friendList != null) {
					Logger.d(TAG, "dbFriendList====="+dbFriendList.size());
					friendList.clear();
					friendList.addAll(dbFriendList);
					KeyValue<String, List<Friend>> modelC = new KeyValue<String, List<Friend>>();
					modelC.key = "好友";
					modelC.value = friendList;
					data.add(modelC);
				}
			// Whichever loader runs second sees both flags set and does the single refresh and
			// expand for the pair.
			contactsCache = true;
			if (groupCache && contactsCache) {
				groupCache = false;
				contactsCache = false;
				adapter.notifyDataSetChanged();
				if (!adapter.isEmpty()) { // 将列表的组全部展开
					int groupCount = adapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						myContatcslistView.expandGroup(i);
					}
				}
			}
		}
	}
	
	/**
	 * Asks whether the contact data changed; update stores the answer under "red" and shows or
	 * hides the red dot.
	 */
	private void checkDataChange() {
		if (urlManager!=null) {
			String url = URLManager.getIsDataChangeURL();
			new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_IS_DATA_CHANGE,
					MyContactsActivity.this, new OutTimeListener() {
						@Override
						public void outTimeHandle(String result) {
							dialogUtils.showToast(MyContactsActivity.this,
							Constant.HttpFailReminder,Toast.LENGTH_SHORT);
						}
					}).execute(HttpHelper.HTTP_GET, null);
		}
	}
	/**
	 * The response comes back to update as ACTION_GET_FRIENDS; a timeout only shows a toast, so
	 * contact_flag stays unset and the list is not rebuilt.
	 */
	private void getContactsDataForServer() {
		if (urlManager!=null) {
			String url = urlManager.getFriendsURL();
			new HttpHelper<FriendsResult>(url, FriendsResult.class, Observer.ACTION_GET_FRIENDS,
					MyContactsActivity.this, new OutTimeListener() {
						@Override
						public void outTimeHandle(String result) {
							dialogUtils.showToast(MyContactsActivity.this,
							Constant.HttpFailReminder,
							Toast.LENGTH_SHORT);
							}
					}).execute(HttpHelper.HTTP_GET, null);
		}
	}
	
	/**
	 * Answered in update as ACTION_GROUP_NAME, where group_flag is set.
	 */
	private void getGroupDataForServer() {
		if (urlManager!=null) {
			String url = urlManager.getGroupByUidURL();
			// A timeout is sent to the handler as NETWROK_FAILED.
			new HttpHelper<Groups>(url, Groups.class, Observer.ACTION_GROUP_NAME, MyContactsActivity.this, new OutTimeListener() {
				@Override
				public void outTimeHandle(String result) {
					Message msg = new Message();
					msg.what = NETWROK_FAILED;
					handler.sendMessage(msg);
				}
			}).execute(HttpHelper.HTTP_GET, null);
		}
	}

	/**
	 * Receives every request's answer by request id, together with push events. A null result only
	 * ends the loading state and does not set either flag.
	 */
	@Override
	public void update(int requestId, Object result, String jsonString) {
		
		if (result == null) {
			dialogUtils.closeLoadingDialog();
			GlobalUtils.onLoadForContact(this, myContatcslistView);
			} else if (result.equals("exit")) { //提示下线
			dialogUtils.closeLoadingDialog();
			Logger.d(TAG, "无法解压无法解压=exit=="+jsonString);
			Tools.exitApp(dao, db, this,dialogUtils);
		} else if (requestId == Observer.ACTION_GROUP_NAME) { //获取群组列表
			Logger.d(TAG, "获取群组列表成功================");
			Groups groups = (Groups) result;
			// On success, the stored groups are replaced before showData reads them back; on
			// failure, the old rows remain and are shown again.
			if (groups.getStatus().equals("success")) {
				saveGroupToDb(groups.getGroups());
			} else {
				dialogUtils.showToast(this, groups.getMessage(),Toast.LENGTH_LONG);
			}
			// Set even on failure, so a failed group response still lets the friend response start
			// a rebuild.
			group_flag = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list is rebuilt only after both the group and friend responses have
					// arrived; a failed one leaves its cached part. Both flags are reset so the
					// next pair of responses is needed again. onResume and onActivityResult
					// preset one flag so that a single request is enough.
					if (group_flag && contact_flag) {
						group_flag = false;
						contact_flag = false;
						showData();
					}
				}
			});
		} else if (requestId == Observer.ACTION_GET_FRIENDS) {	//获取朋友列表
			FriendsResult fResult = (FriendsResult) result;
			// saveFriendsToDb empties the table before inserting, so the stored list matches the
			// server list exactly.
			if (fResult.getStatus().equals("success")) {
				saveFriendsToDb(fResult.getContactList());
			} else {
				dialogUtils.showToast(this, fResult.getMessage(),Toast.LENGTH_LONG);
			}
			// Same pairing as group_flag above, from the friend side.
			contact_flag = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (group_flag && contact_flag) {
						group_flag = false;
						contact_flag = false;
						showData();
					}
				}
			});
		}else if (requestId == Observer.ACTION_NEW_GROUP) {	//新建群组返回消息
			// Success and failure both show the server's message, and the list is not changed
			// here.
			dialogUtils.closeLoadingDialog();
			NewGroupInfo newGroupInfo = (NewGroupInfo) result;
			if (newGroupInfo.getStatus().equals("success")) {
				dialogUtils.showToast(this, newGroupInfo.getMessage(),Toast.LENGTH_SHORT);
			} else {
				dialogUtils.showToast(this, newGroupInfo.getMessage(),Toast.LENGTH_SHORT);
			}
		}else if (requestId == Observer.ACTION_DEL_FRIEND) { //删除联系人返回信息
			BasicResult bResult = (BasicResult) result;
			if (bResult.getStatus().equals("success")) {
				dialogUtils.showToast(this, bResult.getMessage(), Toast.LENGTH_SHORT);
			} else {
				dialogUtils.showToast(this, bResult.getMessage(), Toast.LENGTH_SHORT);
			}
		}  else if (requestId == Observer.ACTION_DEL_GROUP) { //删除群组 返回信息
			BasicResult basicResult = (BasicResult) result;
			if (basicResult.getStatus().equals("success")) {
				dialogUtils.showToast(this, basicResult.getMessage(), Toast.LENGTH_SHORT);
			}
		}
		else if (requestId == Observer.ACTION_FROM_JPUSH_NEW_FRIEND_AUTH) {	//接受推送消息	，更新群组和朋友列表
			// 请求网络 获取群组数据、朋友
            getGroupDataForServer();
			getContactsDataForServer();
			// Checked again so a push also updates the red dot.
			checkDataChange();
		}
		 else if (requestId == Observer.ACTION_IS_DATA_CHANGE) {
			 BasicResult bResult = (BasicResult) result;
			 Logger.d(" ", "dataChange===="+jsonString);
				if (bResult.getStatus().equals("success")) {
					String rs = bResult.getChange();
					// Only the value "1" counts as changed; any other value clears the flag and
					// hides the dot. A non-success status leaves both untouched.
					if (rs.equals("1")) {
						Logger.d(" ", "dataChange==1111=="+jsonString);
						SharePrefUtil.saveBoolean(this,"red",true);
						setRedHot(true);
					}else {
						SharePrefUtil.saveBoolean(this,"red",false);
						setRedHot(false);
					}
				}
		}
	}

	/**
	 * Replaces the whole friend table: delete first, then insert the server list.
	 */
	private void saveFriendsToDb(List<Friend> contactList) {
		dao.DeleteDatabase(Constant.MYCONTACT);
		dao.insertFriendList(contactList, Constant.MYCONTACT);
	}

	/**
	 * Rebuilds the list from the database rather than from the responses, so the two server saves
	 * must finish before this runs.
	 */
	public void showData() {
		dialogUtils.closeLoadingDialog();
		GlobalUtils.onLoadForContact(this, myContatcslistView);
		// Must be cleared first, because both cache loaders append their section to data.
		data.clear();
		getGroupsDataForCache();
		getContactsDataForCache();
	}

	/**
	 * Clears the group-name table and writes each group again; member rows are updated in place by
	 * id or inserted, and the member table is not cleared.
	 */
	private void saveGroupToDb(List<Friend> tempGroupNameList) {
		if (dao.tableExist(Constant.GROUP_NAME)) {
			dao.DeleteDatabase(Constant.GROUP_NAME);
		}
		// 遍历群组数据 存储两个表
		for (int i = 0; i < tempGroupNameList.size(); i++) {
			groupName = tempGroupNameList.get(i);
			String id = groupName.getId();
			// Skips a group whose id is already in the table, so a group id repeated in one
			// response is stored only once.
			if (!checkGroupMemAddNameExist(id, Constant.GROUP_NAME)) {
				dao.insertGroupName(groupName);
			}
			List<GroupUsers> groupUserList = tempGroupNameList.get(i)
					.getUsers();
			if (groupUserList.size() > 0) {
				for (int j = 0; j < groupUserList.size(); j++) {
                    Logger.d(TAG, "groupUserList====id=="+groupUserList.get(j).getId());
					String tempId = groupUserList.get(j).getId();
					// Members are written only when the member table already exists; none is
					// created here.
					if (dao.tableExist(Constant.GROUP_MEMBER)) {
						if (checkGroupMemAddNameExist(tempId,
								Constant.GROUP_MEMBER)) {
							dao.updateGroupMember(Constant.GROUP_MEMBER,
									tempId, groupUserList.get(j));
						} else {
							dao.insertGroupMember(groupUserList.get(j),
									Constant.GROUP_MEMBER);
						}
					}
				}
			}
		}
	}
	
    /**
     * The usage-statistics session is opened here and closed in onPause.
     */
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
     	// The AUTH_FRIEND preference is read once and reset, so one friend approval leads to one
     	// refresh.
     	if (SharePrefUtil.getBoolean(this,Constant.AUTH_FRIEND, false)) {
     		SharePrefUtil.saveBoolean(this,Constant.AUTH_FRIEND, false);
     		// group_flag is preset because only friends are requested here, so the friend response
     		// alone starts showData.
     		group_flag = true;
     		dialogUtils.openLoadingDialog();
            getContactsDataForServer();	
		}
    }
   @Override
   protected void onPause() {
	   super.onPause();
    	MobclickAgent.onPause(this);
   }
	@Override
	protected void onDestroy() {
		// Once this screen is gone pushes no longer reach it; a newer contacts screen keeps its own.
		if (JPushListenerNew.getInstence().getObserver() == this) {
			JPushListenerNew.getInstence().setObserver(null);
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_searchView:
		case R.id.iv_search:
		case R.id.et_search_contents:
			goToSearchActivity();
			break;
		case R.id.rl_new_friend:
			newFriend();
			break;
		case R.id.iv_top_left:
			goBack();	//退出当前界面
			break;
		case R.id.tv_top_right_group:	//创建群组
			newGroup();
			break;
		case R.id.tv_top_right:	//添加朋友
			addFriend();
			break;
		case R.id.rl_del:	//删除
			  // A non-empty group name means the pressed row is a group; otherwise it is a friend.
			  String flag = info.getGroupName();
			   if (info.getFid()!=null) {
				// The user's own entry and fid "1" cannot be deleted; the popup then reads "无法删除",
				// and a tap only closes it.
				if (info.getFid().equals(uid)||info.getFid().equals("1")) {
					window.dismiss();
					break;
				}
			}
			Logger.d(TAG, "ItemLongClickflag============="+flag);
			if (flag!=null && !flag.equals("")) {
				delGroup();
			}else {
				delContact();
			}
			break;
		}
	}

	private void goToSearchActivity() {
		Intent intent = new Intent(this,SearchContactActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * Opens the friend-request screen and clears the saved new-friend dot right away, before that
	 * screen does anything.
	 */
	private void newFriend() {
		Intent intent = new Intent(this, FriendsAuthActivity.class);
		intent.putExtra("from", "mycontact");//区分从哪个页面跳转
		startActivityForResult(intent,FLAG_NEWFRIEND);
		SharePrefUtil.saveBoolean(this,Constant.FLAG_NEW_FRIEND_RED_HOT, false);
		setRedHot(false);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void addFriend() {
		Intent intent = new Intent(this, AddContactsActivity.class);
		intent.putExtra("from", "mycontact");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * onActivityResult refreshes groups when this returns RESULT_OK.
	 */
	private void newGroup() {
        Intent intent = new Intent(this, NewGroupsActivity.class);
        startActivityForResult(intent,FLAG_NEWGROUP);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// contact_flag is preset so the group response alone rebuilds the list; friends are not
		// fetched again.
		if ((requestCode == FLAG_NEWGROUP)&&(resultCode == RESULT_OK)) {
			contact_flag = true;
			dialogUtils.openLoadingDialog();
			getGroupDataForServer();
		} 
	}

	/**
	 * Builds the delete popup for one row and shows it near that row in window coordinates, with a
	 * fade and grow animation.
	 */
	private void delPopWindow(View parent, View view, String fid) {
		View contentView = View.inflate(this, R.layout.popupwindow_item, null);
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv_del = (TextView) contentView.findViewById(R.id.tv_del);
		// Same rule as the delete click: the own uid or "1" gets the label "无法删除".
		if (fid!=null) {
			if (fid.equals(uid)||fid.equals("1")) {
				tv_del.setText("无法删除");
			}
		}
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// rl_del now points at the popup's row, so onClick's R.id.rl_del branch handles the tap.
		rl_del = (RelativeLayout) contentView.findViewById(R.id.rl_del);
		rl_del.setOnClickListener(this);
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int dipValue = 120;
		// Converts 120 dp to pixels for the screen density; at density 2.0 this gives 240 px.
		int  px = DensityUtil.dip2px(getApplicationContext(), dipValue);
		System.out.println("px="+px);
		// The y of location[1]-100 puts the popup's top 100 px above the pressed row's top edge.
		window.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, px,
				location[1]-100);
		Logger.d(TAG, "location====="+location[0]+"  "+location[1] +"   "+window.getHeight());
		window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
				location[1] - window.getHeight());
		// Fades from half to full opacity over 500 ms.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1);
		aa.setDuration(500);
		// 缩放动画
		ScaleAnimation sa = new ScaleAnimation(0.5f, 1, 0.5f, 1,
				ScaleAnimation.RELATIVE_TO_SELF, 0F,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// The scale grows from half to full size, pivoting at the left edge and the vertical
		// middle, over the same 500 ms as the fade.
		sa.setDuration(500);
		AnimationSet set = new AnimationSet(false);// 动画集
		set.addAnimation(aa);
		set.addAnimation(sa);
		contentView.startAnimation(set);
	}

	/**
	 * Returns whether a row with this id exists in the named table; used for both group names and
	 * members.
	 */
	private boolean checkGroupMemAddNameExist(String tempId, String tableName) {
		boolean exist = dao.queryById(tempId, tableName);
		return exist;
	}
	
	private void goBack(){
		// Removes the activity from the shared activity registry and closes the popup before
		// finishing.
		ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this);
		dimissPopupwindow();
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	


	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Handles back like the toolbar arrow, then lets the default handling run as well.
			if (keyCode==KeyEvent.KEYCODE_BACK) {
				goBack();
			}
			return super.onKeyDown(keyCode, event);
		}
		
	//自定义内部类
	public static class JPushListenerNew {
		/**
		 * Single shared holder with one observer slot; getInstence creates it on first use, and
		 * setting an observer replaces the one before.
		 */
		private static JPushListenerNew instance;

		// 获取该类的实例
		public static JPushListenerNew getInstence() {
			if (instance == null) {
				instance = new JPushListenerNew();
			}
			return instance;
		}

		// 创建一个观察者接口变量
		private Observer observer;

		private JPushListenerNew() {
		}

		// 状态改变，调用观察者的方法。。。这就是所谓的回调
		public void update() {
			if (observer != null) {
				Logger.d(MyContactsActivity.TAG, "JPushListener======");
				// The result is an empty string, not null and not "exit". It therefore falls
				// through update to the ACTION_FROM_JPUSH_NEW_FRIEND_AUTH branch and refetches
				// groups, friends and the red dot.
				observer.update(Observer.ACTION_FROM_JPUSH_NEW_FRIEND_AUTH, "", null);// 回调
			}
		}

		public Observer getObserver() {
			return observer;
		}

		/**
		 * A null observer stops push updates; update then does nothing.
		 */
		public void setObserver(Observer observer) {
			this.observer = observer;
		}
	}

	private void delContact() {

		// Reads the ids before anything is removed, because friendList.remove shifts the later
		// entries.
		String delId = data.get(groupPos).getValue().get(childPos).getId();
		String fid = data.get(groupPos).getValue().get(childPos).getFid();
		delFriend(delId, fid);
		dao.delete(delId, Constant.MYCONTACT);
		// Removed locally at once; the server answer only shows a toast, so a failed delete shows
		// again at the next full reload.
		friendList.remove(childPos);
		KeyValue<String, List<Friend>> modelM = new KeyValue<String, List<Friend>>();
			modelM.key = "群组";
			modelM.value = groupList;
			// Rebuilds data with the group section first and then the friends section, always
			// including the group section even when groupList is empty.
			data.clear();
			data.add(modelM);

		KeyValue<String, List<Friend>> modelC = new KeyValue<String, List<Friend>>();
		modelC.key = "好友";
		modelC.value = friendList;
		data.add(modelC);
		dao.delete(delId, Constant.MYCONTACT);
		window.dismiss();
		adapter.notifyDataSetChanged();
		if (!adapter.isEmpty()) { // 将列表的组全部展开
			int groupCount = adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				myContatcslistView.expandGroup(i);
			}
		}
	}

	private void delGroup() {
		 String gid = data.get(groupPos).getValue().get(childPos).getId();
		 delGroupM(gid);	//请求服务器删除	
		dao.delete(gid, Constant.GROUP_NAME);
		dao.delete(gid, Constant.GROUP_MEMBER);
		// groupList is the list shown in section 0, so the removal is already visible once the
		// adapter is notified.
		groupList.remove(childPos);
		// With no groups left, the group section is dropped and the friend section becomes section
		// 0.
		if (groupList.size()>0) {
			KeyValue<String, List<Friend>> modelM = new KeyValue<String, List<Friend>>();
			modelM.key = "群组";
			modelM.value = groupList;
			data.clear();
			data.add(modelM);
		}else {
			data.clear();
		}
		
		KeyValue<String, List<Friend>> modelC = new KeyValue<String, List<Friend>>();
		modelC.key = "好友";
		modelC.value = friendList;
		data.add(modelC);
		window.dismiss();
		adapter.notifyDataSetChanged();
		if (!adapter.isEmpty()) { // 将列表的组全部展开
			int groupCount = adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				myContatcslistView.expandGroup(i);
			}
		}
	}
	
	protected void delGroupM(String gid) {
		String url =urlManager.DelGroupByGidURL(gid);
		Map<String, String> params = new HashMap<String, String>();
		// The gid is sent both in the URL and as a POST field.
		params.put("gid", gid);

		new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_DEL_GROUP ,this,new OutTimeListener() {
			public void outTimeHandle(String result) {
				dialogUtils.showToast(MyContactsActivity.this,Constant.HttpFailReminder, Toast.LENGTH_LONG);
			}
		}).execute(HttpHelper.HTTP_POST, params);
	}
	
	
	/**
	 * Posts the row id and the friend's fid; the answer reaches update as ACTION_DEL_FRIEND.
	 */
	private void delFriend(String id,String fid) {
		String url = URLManager.DelFriendURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("fid", fid);
		new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_DEL_FRIEND,this, new OutTimeListener() {
			public void outTimeHandle(String result) {
				dialogUtils.showToast(MyContactsActivity.this,Constant.HttpFailReminder, Toast.LENGTH_LONG);
			}
		}).execute(HttpHelper.HTTP_POST, params);
	}
	
	/**
	 * Clears window so later taps and long presses treat the popup as closed.
	 */
	private void dimissPopupwindow(){
		if (window!=null && window.isShowing()) {
			window.dismiss();
			window = null;
		}
	}
	
	/**
	 * Goes through runOnUiThread because update, which may not run on the UI thread, calls this.
	 */
	private void setRedHot(final boolean flag){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (flag) {
					v_red_hot.setVisibility(View.VISIBLE);
				}else {
					v_red_hot.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Pull-to-refresh sends both requests again; the list is rebuilt only when both responses
	 * reach update.
	 */
	@Override
	public void onRefresh() {
		Logger.d(TAG, "onRefresh============");
		getGroupDataForServer();
		getContactsDataForServer();
	}

	@Override
	public void onLoadMore() {
	}

}

/*
 * Shows the user's pending friend-verification requests, first from the local NEW_FRIEND_AUTH
 * table and then from the server, and lets the user delete one by long-pressing it. onCreate
 * injects the views, then runs initView to wire the list and adapter, then initData to load the
 * cache and possibly fetch. Server replies come back through update, which routes on the action
 * id: a list reply replaces both the shared friends list and the table, and a successful reply
 * action fetches again. A long press stores the row index in tempPosition, which the popup's
 * delete button later reads. Back navigation depends on the "from" extra.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.NewFriendsAdapter;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.NewFriendAuth;
import com.jaltalor.ding.model.NewFriendAuthResult;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.GlobalUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.DzdListView;
import com.jaltalor.ding.widget.DzdListView.IXListViewListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ 类的作用:好友授权页面
 */
@ContentView(R.layout.activity_new_friend)
public class FriendsAuthActivity extends BaseActivity implements Observer,  IXListViewListener, OnClickListener{
	@ViewInject(R.id.listView)
	DzdListView listview;
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;
	@ViewInject(R.id.tv_top_right)
	TextView tv_top_right;
	/** 用来显示暂无数据的控件 **/
	@ViewInject(R.id.tv_remind)
	TextView tv_remind;
	
	private String TAG = "NewFriendActivity";
	
	private PopupWindow window;
	private RelativeLayout rl_del;
	
	private List<NewFriendAuth> friends = new ArrayList<NewFriendAuth>();
	private NewFriendsAdapter adapter;
	/**
	 * Passed to URLManager.getListSqURL on every list request; nothing in this class changes it.
	 */
	private String status = "100";
	/**
	 * Index into friends of the long-pressed row, i.e. the list position minus one for the header
	 * view; delFriendAuth(int) reads it when the popup's delete button is tapped.
	 */
	private int tempPosition;
	private final int DEL_FRIEND = 0;
	/**
	 * NETWROK_FAILED has no case of its own and falls to default, so it only ends the
	 * pull-to-refresh state.
	 */
	private final int NETWROK_FAILED = 1;
	private String from;
	
	/**
	 * Every message ends the refresh animation through GlobalUtils.onLoad; only DEL_FRIEND also
	 * redraws the list and toggles the empty-data text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEL_FRIEND:
				adapter.notifyDataSetChanged();
				if (friends != null && friends.size() != 0) {
					tv_remind.setVisibility(View.GONE);
				} else {
					tv_remind.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
			GlobalUtils.onLoad(FriendsAuthActivity.this, listview);
			super.handleMessage(msg);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		showLoadingView(loadingView);
		initView();
		initData();
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header view takes position 0, so a long press on the first request (position
				// 1) gives index 0 in friends.
				tempPosition = position - 1;// headview
				// A second long press while the popup is showing only closes it instead of opening
				// another.
				if (null != window && window.isShowing()) {
					window.dismiss();
					window = null;
				} else {
					delPopWindow(parent, view);
				}
				return true;
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dimissPopupwindow();
				
			}
		});
		
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.d(TAG, " scrollState=="+scrollState);
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					Logger.d(TAG, " SCROLL_STATE_IDLE=="+scrollState);
					break;
				// A fling or a touch drag dismisses the popup so it does not stay over a row that
				// has moved.
				case OnScrollListener.SCROLL_STATE_FLING:
					dimissPopupwindow();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					dimissPopupwindow();
					break;

				default:
					break;
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}
	@Override
	protected void initView() {
		// Created here only when the base class has not already set it; later steps open and close
		// its loading dialog.
		if(dialogUtils ==null)
			dialogUtils = new DialogUtils(this);
		
		// Load-more is off, so only the pull-down gesture reaches this activity, through
		// onRefresh.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		logo_gm.setVisibility(View.GONE);
		// The right button is hidden, so it takes no taps and addFriend is not reached through it
		// while hidden.
		tv_top_right.setVisibility(View.GONE);
		tv_top_right.setText("添加朋友");
		tv_top_right.setOnClickListener(this);
		
		// The adapter shares the friends list, so every change to friends must be followed by
		// notifyDataSetChanged.
		adapter = new NewFriendsAdapter(this, friends,this);
		listview.setAdapter(adapter);
		
	}
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The launching intent must carry extras with "from"; the value is later compared with
		// equals here and in goBack, so a missing one throws NullPointerException.
		from = intent.getExtras().getString("from");
		
		// Cached rows are appended first so the list has content before any server reply.
		getDataForDb();
		
		boolean flag_new_friend_auth = SharePrefUtil.getBoolean(this, Constant.FLAG_NEW_FRIEND, false);
		boolean flag_send_apply = SharePrefUtil.getBoolean(this, Constant.FLAG_SEND_APPLY, false);
		boolean red = SharePrefUtil.getBoolean(this, "red", false);
		// Example: with all three flags false and from "mycontact", three cached rows mean no
		// request, while zero cached rows mean one request. Only two of the flags are cleared
		// afterwards; "red" is left as it was.
		if(flag_new_friend_auth==true || flag_send_apply==true || red==true || from.equals("RemindMessage")){
			dialogUtils.openLoadingDialog();
			getDataForServer();
			SharePrefUtil.saveBoolean(this, Constant.FLAG_NEW_FRIEND, false);
			SharePrefUtil.saveBoolean(this, Constant.FLAG_SEND_APPLY, false);
		}else{
			if(friends!=null && friends.size()==0){
				Logger.d(TAG, "friends======"+friends.size());
				dialogUtils.openLoadingDialog();
				getDataForServer();
			}
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * @Discription:取出数据库表NEW_FRIEND_AUTH中的数据
	 */
	private void getDataForDb(){
		// Cached rows are added to friends rather than replacing it, and nothing is loaded when
		// the table is absent.
		if (dao.tableExist(Constant.NEW_FRIEND_AUTH)) {
			List<NewFriendAuth> tempList = DingDbUtils.queryNewFriendAuthTable(Constant.NEW_FRIEND_AUTH);
			if(tempList!=null){
				friends.addAll(tempList);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// On first launch this runs after initData, which has already reset FLAG_SEND_APPLY to
		// false, so the same flag does not trigger a second request.
		boolean flag_send_apply = SharePrefUtil.getBoolean(this, Constant.FLAG_SEND_APPLY, false);
		
		if(flag_send_apply==true){
			dialogUtils.openLoadingDialog();
			Logger.d(TAG, "onResume============");
			getDataForServer();
			SharePrefUtil.saveBoolean(this, Constant.FLAG_SEND_APPLY, false);
		}
	}
	/**
	 * @Discription:从服务器上获取数据
	 */
	private void getDataForServer(){
		// The request is skipped when the base class's urlManager is null, although the URL itself
		// comes from the static URLManager.getListSqURL.
		if(urlManager==null)
			return;
		String url = URLManager.getListSqURL(status);
		// On timeout the listener shows a toast, closes the loading dialog and posts
		// NETWROK_FAILED so the handler stops the refresh animation.
		new HttpHelper<NewFriendAuthResult>(url , NewFriendAuthResult.class,Observer.ACTION_NEW_FRIEND, this,new OutTimeListener() {
			
			@Override
			public void outTimeHandle(String type) {
				dialogUtils.showToast(FriendsAuthActivity.this, Constant.HttpFailReminder, Toast.LENGTH_LONG);
				dialogUtils.closeLoadingDialog();
				Message msg = new Message();
				msg.what = NETWROK_FAILED;
				handler.sendMessage(msg);
			}
		}).execute(HttpHelper.HTTP_GET, null);
		
	}

	@Override
	public void update(int actionId, Object result, String jsonString) {
		// A null result closes the dialog and ends the refresh without touching the list.
		if (result == null){
			dialogUtils.closeLoadingDialog();
			GlobalUtils.onLoad(this, listview);
			return;
		}else if(result.equals("exit")){
			dialogUtils.closeLoadingDialog();
			Logger.d(TAG, "无法解压无法解压=exit=="+jsonString);
			Tools.exitApp(dao, db, this, dialogUtils);
			
		}else{
			if(actionId == Observer.ACTION_NEW_FRIEND){
				NewFriendAuthResult fResult = (NewFriendAuthResult)result;
				if(fResult.getStatus().equals("success")){
					showFriends(fResult.getContactList());
					// This replaces the whole cached table with the server list. Nothing is
					// written if the table does not exist or the reply has no list.
					saveToDb(fResult.getContactList());
				}
			}else if(actionId==Observer.ACTION_DEL_AUTH_FRIEND){
				// Success and failure both show the server's message; the row was already removed
				// locally by delFriendAuth(int).
				BasicResult basicResult = (BasicResult)result;
				if(basicResult.getStatus().equals("success")){
					dialogUtils.showToast(this, basicResult.getMessage(), Toast.LENGTH_SHORT);
				}else{//删除失败
					dialogUtils.showToast(this, basicResult.getMessage(), Toast.LENGTH_SHORT);
				}
			}else if(actionId == Observer.ACTION_REPLY_AUTH_FRIEND){
				BasicResult bResult = (BasicResult)result;
				if(bResult.getStatus().equals("success")){
					dialogUtils.showToast(this, bResult.getMessage(), Toast.LENGTH_SHORT);
					// After an ACTION_REPLY_AUTH_FRIEND success, the AUTH_FRIEND flag is set and the list is
					// fetched again.
					SharePrefUtil.saveBoolean(this, Constant.AUTH_FRIEND, true);
					getDataForServer();
				}else{
					dialogUtils.showToast(this, bResult.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		}

	}
	// 将集合中的数据保存到数据库中
	private void saveToDb(List<NewFriendAuth> list) {
		// Old rows are deleted first and the new ones are inserted one by one, so the table ends
		// up matching the server list.
		if (list != null && dao.tableExist(Constant.NEW_FRIEND_AUTH)) {
			dao.DeleteDatabase(Constant.NEW_FRIEND_AUTH);
			for (int i = 0; i < list.size(); i++) {
				dao.insertNewFrindAuthDataToTable(Constant.NEW_FRIEND_AUTH,
						list.get(i));
			}
		}
	}

	// 删除新的朋友验证
	private void delFriendAuth(String delId) {
		// Sends the id as the "id" form field to the delete URL; the reply arrives in update as
		// ACTION_DEL_AUTH_FRIEND.
		String url = URLManager.getDelSqURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", delId);
		new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_DEL_AUTH_FRIEND, this,
				new OutTimeListener() {
					@Override
					public void outTimeHandle(String type) {
						dialogUtils.showToast(FriendsAuthActivity.this,
								Constant.HttpFailReminder, Toast.LENGTH_LONG);
					}
				}).execute(HttpHelper.HTTP_POST, params);
	}

	private void showFriends(final List<NewFriendAuth> newFriends) {
		if (this == null || newFriends == null) {
			dialogUtils.closeLoadingDialog();
			return;
		}
		// The list and the adapter are changed on the UI thread, whichever thread update was
		// called on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GlobalUtils.onLoad(FriendsAuthActivity.this, listview);
				Logger.d(TAG, "onLoad-============-");
				// Clearing before adding replaces the cached rows loaded by getDataForDb instead
				// of appending to them.
				friends.clear();
				friends.addAll(newFriends);
				if (friends.size() == 0) {
					tv_remind.setVisibility(View.VISIBLE);
				} else {
					tv_remind.setVisibility(View.GONE);
				}

				if (adapter == null) {
					adapter = new NewFriendsAdapter(
							FriendsAuthActivity.this, friends,FriendsAuthActivity.this);
					listview.setAdapter(adapter);
				} else {
					
					adapter.notifyDataSetChanged();
				}
				dialogUtils.closeLoadingDialog();

			}
		});

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_top_left:
				goBack();
				break;
			case R.id.tv_top_right:
				addFriend();
				break;
			case R.id.rl_del:
				// The argument is ignored by delFriendAuth(int), which reads tempPosition itself.
				delFriendAuth(tempPosition);
				break;
		}
	}
	/**
	 * @Discription:添加好友
	 */
	private void addFriend() {
		Intent intent = new Intent(this, AddContactsActivity.class);
		intent.putExtra("from", "newfriend");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}

	private String delId ;
	protected void delFriendAuth(int position) {
		// Example: a long press at position 3 sets tempPosition to 2, so the third entry's id is
		// sent.
		delId = friends.get(tempPosition).getId();
		// The server delete is only sent here. The local row is removed right away without waiting
		// for the reply, and the ACTION_DEL_AUTH_FRIEND reply only shows a toast.
		delFriendAuthM(delId);
		// window is set here, because rl_del can only be tapped while the popup from delPopWindow
		// is showing.
		window.dismiss();
		// The table row is deleted by id before friends.remove, since removing from the list
		// shifts the later indexes.
		DingDbUtils.deleteNewFriendAuthTableById(Constant.NEW_FRIEND_AUTH, friends.get(tempPosition).getId());
		friends.remove(tempPosition);
		adapter.notifyDataSetChanged();
	}
	//删除新的朋友验证
	private void delFriendAuthM(String delId) {
		// Same request as delFriendAuth(String), except that the timeout toast is short.
		String url = URLManager.getDelSqURL();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", delId);
		new HttpHelper<BasicResult>(url, BasicResult.class, Observer.ACTION_DEL_AUTH_FRIEND, this,
				new OutTimeListener() {
					@Override
					public void outTimeHandle(String type) {
						dialogUtils.showToast(FriendsAuthActivity.this, Constant.HttpFailReminder,
								Toast.LENGTH_SHORT);

					}
				}).execute(HttpHelper.HTTP_POST, params);
	}
	private void delPopWindow(View parent, View view) {
		View contentView = View.inflate(this, R.layout.popupwindow_item, null);
		window = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		rl_del = (RelativeLayout) contentView.findViewById(R.id.rl_del);
		rl_del.setOnClickListener(this);
		int[] location = new int[2];
		// The pressed row's on-screen position gives the vertical placement of the popup.
		view.getLocationInWindow(location);
		int dip = 120;
		// 120 dp is converted to pixels for the horizontal offset, so the gap is the same on every
		// screen density.
		int px = DensityUtil.dip2px(getApplicationContext(), dip);
		System.out.println("px="+px);
		window.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, px,location[1]-100);
		Logger.d(TAG, "location====="+location[0]+"  "+location[1]+"   "+window.getHeight());
	
		window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],location[1]-window.getHeight());

		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(500);
		// The scale grows from half size about the popup's left edge and vertical middle, while
		// the alpha fades in from 0.5; both take 500 ms.
		ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(500);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(aa);
		set.addAnimation(sa);
		contentView.startAnimation(set);
	}
	
	private void goBack() {
		ActivityManageUtils.getInstance(getApplicationContext())
				.removeActivity(this);
		// Counted after this activity is removed, so it tells whether any other tracked activity
		// is still open.
		int num = ActivityManageUtils.getInstance(getApplicationContext())
				.getCount();
		// Example: from "jpush" with a count of 0 starts StartActivity before finishing, so the
		// app keeps a screen to show; "mycontact" and "RemindMessage" just finish.
		if (from.equals("mycontact")||from.equals("RemindMessage")) {
			finish();
		} else if(from.equals("jpush") &&num != 0){

			finish();
		}else{
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			finish();
		}
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs goBack and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 	
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRefresh() {
		// The pull-down refresh fetches again without opening the loading dialog.
		getDataForServer();
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
    /**
     * window is set to null so that the next long press builds a new popup.
     */
    private void dimissPopupwindow(){
        if (null != window && window.isShowing()) {
            window.dismiss();
            window = null;
        }
    }

	

}

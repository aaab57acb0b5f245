/*
 * Shows the user's reminder messages: cached messages are read page by page from the local
 * database into hisMsgList, which backs the adapter, and then newer messages are requested from
 * the server, starting after the id of the first cached message. A successful reply is written to
 * the database and the list is rebuilt from database page one. Pull-to-refresh repeats the server
 * request, while load-more only reads the next database page. A long press records a row in
 * tempPosition and info for the popup's delete button, which removes the message on the server, in
 * the list and in the database.
 */
package com.jaltalor.ding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.RemindMessageAdapter;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.HisMsgInfo;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.GlobalUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.DzdListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_remind_message)
public class RemindMessageActivity extends BaseActivity implements Observer,DzdListView.IXListViewListener,View.OnClickListener {
	private String TAG = "RemindMessageActivity";
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;
	@ViewInject(R.id.remind_listView)
	DzdListView listview;
	@ViewInject(R.id.tv_remind)
	TextView tv_remind;//提示文字
	
	private RelativeLayout rl_del;//删除控件
	private PopupWindow window;//弹出框
	private RemindMessageAdapter adapter;
	/**
	 * Message picked by the last long press; delMsg and delLocal both read it, so it must be set
	 * before the delete button can be tapped.
	 */
	HisMsgInfo.HisMsgInfoSub info;

	/**
	 * The adapter is built over this same list object, so changes to it show up after
	 * notifyDataSetChanged.
	 */
	private List<HisMsgInfo.HisMsgInfoSub> hisMsgList = new ArrayList<HisMsgInfo.HisMsgInfoSub>();
	private List<HisMsgInfo.HisMsgInfoSub> netWorkHisMsgList = new ArrayList<HisMsgInfo.HisMsgInfoSub>();
	/**
	 * Server page number sent with every request; onRefresh sets it back to 1.
	 */
	private int pageNo = 1;
	private int pageSize = 50;
	/**
	 * Database page to read next: onLoadMore increases it, and a server success or a refresh
	 * resets it to 1. dbPageSize is only compared with the size of the page read, to decide
	 * whether load-more stays enabled.
	 */
	private int dbPageNo = 1;
	private int dbPageSize = 10;
	private String totalCount;//来自网络的消息总数
	private String delId;
	/**
	 * Sent as is with the server request; it stays "100" until a cached message exists, and is
	 * then cleared to "".
	 */
	private String status="100";
	private String lastId="0";//最后查询的消息id
	
	private int tempPosition;//当前被长按条目的位置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示标题栏。
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills the @ViewInject fields, which initView and the listeners below use, so it must run
		// first.
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		
		showLoadingView(loadingView);
		initView();
		
		initData();
	
		//消息长按的操作，删除功能。
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the header (-1) or on a footer past the data is ignored. The row
				// index and its message stay in fields because the delete tap in onClick uses both
				// later.
				tempPosition = position-1;//减1是因为列表有头部
				// Guards against the header row and against rows beyond the data.
				if(tempPosition>=0 && tempPosition<hisMsgList.size()){
					info = hisMsgList.get(tempPosition);
					// A long press while the popup is open only closes it, but tempPosition and
					// info have already been updated.
					if(window!=null && window.isShowing()){
						window.dismiss();
						window = null;
					}else{
						delPopWindow(parent,view);
					}	
				}
				
				return true;
			}
		});
		
		//消息的点击事件。
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A local index is used here, so a tap does not overwrite the tempPosition that
				// the delete button relies on.
				int tempPosition = position-1;//减1是因为列表有头部
				// A tap while the delete popup is open only closes the popup.
				if(window!=null && window.isShowing()){
					window.dismiss();
					window = null;
				}else{
					if(tempPosition<0 || tempPosition>=hisMsgList.size()){
						return;
					}
					HisMsgInfo.HisMsgInfoSub info = hisMsgList.get(tempPosition);
					String tid = info.getContent().getTid();
					String msgType =info.getContent().getMsgType();
					Logger.d(TAG, "setOnItemClickListener=====msgType==="+msgType+"   tid==="+tid+" tempPosition=  "+tempPosition);
					
					//msgType为0时打开任务详情，否则打开好友验证。
					if(msgType!=null&&msgType.equals("0")){
						Intent intent=new Intent(RemindMessageActivity.this,TaskDetailActivity.class);
						intent.putExtra("from", "RemindMessage");
						intent.putExtra("id", tid);
						startActivity(intent);
						overridePendingTransition(R.anim.bottom_down_in, R.anim.bottom_up_out);
					}else{
						Intent intent=new Intent(RemindMessageActivity.this,FriendsAuthActivity.class);
						intent.putExtra("from", "RemindMessage");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			}
		});
		
		//列表滑动时关闭删除弹出框。
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.d(TAG," scrollState=="+scrollState);
				// Flinging and finger scrolling both close the popup; the idle state leaves it
				// alone.
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //滑动
					dimissPopupwindow();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //手指触屏滑动
					dimissPopupwindow();
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	@Override
	protected void initView() {
		// Load-more stays off until showDbMessage sees a full database page.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		listview.setDivider(null);
		listview.setDividerHeight(30);
		logo_gm.setVisibility(View.GONE);
		adapter = new RemindMessageAdapter(this, hisMsgList, this);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		getDataForDb();
		// With cached rows, the first row's id becomes lastId so the server returns only messages
		// after it; with none, lastId stays "0" and a loading dialog covers the wait.
		if(hisMsgList.size()>0){
			
			HisMsgInfo.HisMsgInfoSub info = hisMsgList.get(0);
			status = "";
			
			
			lastId = info.getId();//记下第一条消息的id，请求时只取此id之后的消息
			Logger.d(TAG,"lastId==="+lastId);
			// lastId is also persisted under MESSAGE_REMIND plus uid.
			SharePrefUtil.saveLoginNameString(this, Constant.MESSAGE_REMIND+uid, lastId);
		}else{
			dialogUtils.openLoadingDialog();
		}
		// Set so that only the first server reply shows the "new messages" count.
		FLAG_FIRST = true;
		getDataForServer();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 获取数据由数据库
	 */
	private void getDataForDb() {
		// If the table is missing, hisMsgList and the hint text are left untouched.
		if( dao.tableExist(Constant.HIS_MSG_INFO)){
			List<HisMsgInfo.HisMsgInfoSub> tempDbList = dao.queryHisMsgToTable(Constant.HIS_MSG_INFO,dbPageNo);

			showDbMessage(tempDbList);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * 获取数据由服务器
	 */
	private void getDataForServer() {
		if(urlManager!=null){
			String url = urlManager.getHisMsgURL();
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageNo", pageNo + "");
			params.put("pageSize", pageSize + "");
			params.put("status", status);
			params.put("lastId", lastId);
			
			new HttpHelper<HisMsgInfo>(url, HisMsgInfo.class, Observer.ACTION_REMIND_MESSAGE,
					this,new OutTimeListener() {
						@Override
						public void outTimeHandle(String type) {
							dialogUtils.showToast(RemindMessageActivity.this, Constant.HttpFailReminder,Toast.LENGTH_LONG);
							dialogUtils.closeLoadingDialog();
							Message msg = new Message();
							msg.what = NETWROK_FAILED;
							handler.sendMessage(msg);
						}
					}).execute(HttpHelper.HTTP_POST, params);
		}
	}


	@Override
	public void update(int actionId, Object result, String jsonString) {
		// A null result only closes the dialog and ends the list's loading state.
		if (result == null) {
			dialogUtils.closeLoadingDialog();
			GlobalUtils.onLoad(this, listview);
			return;
		}else if (result.equals("exit")) {
			dialogUtils.closeLoadingDialog();
			Logger.d(TAG, "无法解压无法解压=exit=="+jsonString);
			Tools.exitApp(dao, db, this, dialogUtils);
			return;
		} else if (actionId == Observer.ACTION_REMIND_MESSAGE) {
			HisMsgInfo fResult = (HisMsgInfo) result;
			if (fResult.getStatus().equals("success")) {
				
				saveToDb(fResult.getMsgList());
				totalCount = fResult.getPage().getTotalCount();
				Logger.d(TAG,"totalCount======="+totalCount);
				//提醒用户收到了多少条信息。
				if(FLAG_FIRST && totalCount!=null && Integer.parseInt(totalCount)>0){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(Integer.parseInt(totalCount) > 50){
								dialogUtils.showRemind(RemindMessageActivity.this, "共收到50+条新消息，可点击相应消息查看任务", Toast.LENGTH_LONG);
							}else{	
								dialogUtils.showRemind(RemindMessageActivity.this, "共收到"+totalCount+"条新消息，可点击相应消息查看任务", Toast.LENGTH_LONG);
							}
						}
					});
					
				}
				// Cleared so later refreshes do not repeat the count reminder.
				FLAG_FIRST = false;
				
				//重置dbPageNo，从第一页重新读取数据库。
				dbPageNo = 1;
				
				// Since dbPageNo is 1, showDbMessage clears the list and rebuilds it from page
				// one, now including the messages just saved.
				getDataForDb();
				
				dialogUtils.closeLoadingDialog();
		
			} else {
				dialogUtils.closeLoadingDialog();
				dialogUtils.showToast(this,fResult.getMessage(),Toast.LENGTH_SHORT);
				GlobalUtils.onLoad(this, listview);
			}
		}else if(actionId==Observer.ACTION_DEL_MSG){
			BasicResult bResult = (BasicResult) result;
			// Both branches show the server's message text.
			if (bResult.getMessage().equals("success")) {
				dialogUtils.showToast(this,bResult.getMessage(),Toast.LENGTH_SHORT);
			} else {
				dialogUtils.showToast(this,bResult.getMessage(),Toast.LENGTH_SHORT);
			}
		}
	}
	
	
	private void saveToDb(List<HisMsgInfo.HisMsgInfoSub> list) {
		// Messages from the server are stored only when the table exists; otherwise they are not
		// kept.
		if( dao.tableExist(Constant.HIS_MSG_INFO)){
			dao.insetHisMsgToTable(list);
		}	
	}
	
	
	
	/**
	 * The delete button's click goes to onClick, which uses tempPosition and info from the long
	 * press.
	 */
	private void delPopWindow(View parent, View view) {
		View contentView = View.inflate(this, R.layout.popupwindow_item, null);
		window = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(false);

		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		rl_del = (RelativeLayout) contentView.findViewById(R.id.rl_del);
		rl_del.setOnClickListener(this);

		// 相对于window来定位
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int dip = 120;
		int px = DensityUtil.dip2px(getApplicationContext(), dip);
		// The popup is anchored to the top right, 120dp in from the right edge and 100 px above
		// the pressed row's top in window coordinates.
		window.showAtLocation(parent, Gravity.RIGHT | Gravity.TOP,px, location[1] - 100);

		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(500);

		// 缩放动画
		ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(500);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(aa);
		set.addAnimation(sa);
		contentView.startAnimation(set);
	}
	
	/**
	 * Merges one database page into hisMsgList and refreshes the list, the empty hint and the
	 * load-more setting.
	 */
	private void showDbMessage(final List<HisMsgInfo.HisMsgInfoSub> tempDbList) {
		if(null==this) return;
		if (null == tempDbList) return;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Page 1 replaces the list; later pages are appended.
				if(dbPageNo == 1){
					hisMsgList.clear();
				}

				hisMsgList.addAll(tempDbList);
				
				if(hisMsgList.size()==0){
					tv_remind.setVisibility(View.VISIBLE);
				}else{
					tv_remind.setVisibility(View.GONE);
				}
				
				if (null == adapter) {
					adapter = new RemindMessageAdapter(RemindMessageActivity.this, hisMsgList, RemindMessageActivity.this);
					listview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}

				// With dbPageSize 10, a page of 7 turns load-more off, while a page of exactly 10
				// keeps it on even if the next page is empty.
				if(tempDbList.size()< dbPageSize){
					listview.setPullLoadEnable(false);
				}else{
					listview.setPullLoadEnable(true);
				}
				GlobalUtils.onLoad(RemindMessageActivity.this, listview);
			}
			
		});
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_top_left:
			goBack();
			break;
		// Sends the delete request, then removes the row locally using the tempPosition and info
		// set by the long press.
		case R.id.rl_del:	// 删除消息
			window.dismiss();
			delMsg();
			delLocal();
			break;
		default:
			break;
		}
	}
	
	//删除本地
	private void delLocal(){
		// Removes by index, so tempPosition must still match the row that was long-pressed.
		hisMsgList.remove(tempPosition);
		dao.delete(info.getId(),Constant.HIS_MSG_INFO);
		adapter.notifyDataSetChanged();
	}
	//删除请求
	private void delMsg() {
		URLManager urlManeger = URLManager.getInstance(this);
		String url = urlManeger.getDelMsgURL();

		Map<String, String> params = new HashMap<String, String>();
		params.put("ids", info.getId());

		new HttpHelper<BasicResult>(url, BasicResult.class,
				Observer.ACTION_DEL_MSG, this,new OutTimeListener() {
					@Override
					public void outTimeHandle(String type) {
						dialogUtils.showToast(RemindMessageActivity.this, Constant.HttpFailReminder,Toast.LENGTH_SHORT);
					}
				}).execute(HttpHelper.HTTP_POST, params);

	}
	
	
	/**
	 * Unregisters this activity from ActivityManageUtils before finishing, with a slide-out
	 * transition.
	 */
	private void goBack() {
		ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack runs before the default back handling in super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private final int NETWROK_FAILED = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NETWROK_FAILED:
				GlobalUtils.onLoad(RemindMessageActivity.this,listview);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean FLAG_FIRST= false;
	@Override
	public void onRefresh() {
		// Both page counters restart, and lastId is taken again from the current first row, so
		// only messages after it are requested.
		pageNo = 1;
		dbPageNo = 1;
		
		if(hisMsgList.size()>0){
			
			HisMsgInfo.HisMsgInfoSub info = hisMsgList.get(0);
			status = "";
			lastId = info.getId();//记下第一条消息的id，请求时只取此id之后的消息
			SharePrefUtil.saveLoginNameString(this, Constant.MESSAGE_REMIND+uid, lastId);
			Logger.d(TAG,"lastId==Msgtime="+lastId+"    "+info.getMsgtime());
		}
		getDataForServer();		
	}


	@Override
	public void onLoadMore() {
		// Only the local database is paged; no server request is made.
		dbPageNo++;
		getDataForDb();	
	}
	
	
	//关闭删除弹出框
	private void dimissPopupwindow(){
		if(window!=null && window.isShowing()){
			window.dismiss();
			window = null;
		}
	}
}

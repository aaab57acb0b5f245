/*
 * Home screen with a two-page ViewPager (working tasks at 0, history at 1), tab labels that follow
 * the page, and top buttons that open the function list and contacts. currPosition is the shared
 * index: tab taps set it and move the pager, while swipes update it through onPageSelected and
 * selectTab. On creation it registers with ActivityManageUtils and requests version info, and
 * update copies the reply into static Constant fields. Back must be pressed twice within two
 * seconds to clear all tracked activities and close the database manager.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.adapter.TaskFragmentPagerAdapter;
import com.jaltalor.ding.callback.IBtnCallListener;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.VersionResult;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.MyDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 应用程序主页面
 * 
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,IBtnCallListener,Observer {

	public String TAG = "MainActivity";

	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.iv_top_right)
	ImageView iv_top_right;
	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;

	private TextView tv_task_working,tv_task_history;

	/**
	 * Order matters: the index in this list is the page position the tabs and currPosition use, so
	 * working is 0 and history is 1.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private DialogUtils dialogUtils;
	private ViewPager mViewPager;
	/**
	 * Starts at 0 to match the working tab that initColumnTab highlights.
	 */
	private int currPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		//使用工具类管理所有Activity
		ActivityManageUtils.getInstance(this).addActivity(this);
		// Fills the @ViewInject image views, which initView uses next; the tab TextViews and pager
		// are looked up by hand.
		ViewUtils.inject(this);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		initView();
		initFragment();
		initColumnTab();	
		// Runs last, after views exist; the reply arrives in update with ACTION_GET_VERSION.
		updateVersion();
	}

	private void initView() {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(MainActivity.this);
		}
		tv_task_working = (TextView) findViewById(R.id.tv_task_working);
		tv_task_history = (TextView) findViewById(R.id.tv_task_history);
		//添加事件
		tv_task_working.setOnClickListener(this);
		tv_task_history.setOnClickListener(this);
	
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(this);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_task_working:
			//切换到当前fragment
			if(currPosition!=0){
				currPosition = 0;
				selectTab(currPosition);
				mViewPager.setCurrentItem(currPosition);
			}
			break;
		case R.id.tv_task_history:
			//切换到当前fragment
			if(currPosition!=1){
				currPosition = 1;
				selectTab(currPosition);
				mViewPager.setCurrentItem(currPosition);
			}
			break;
		case R.id.iv_top_left:
			goInFunctionList();
			break;
	    case R.id.iv_top_right:
	      	goInContacts();
			break;

		default:
			break;
		}
	}

	/**
	 * 进入功能列表
	 */
	private void goInFunctionList() {
		Intent intent = new Intent(MainActivity.this, FunctionListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * 进入我的联系人
	 */
	private void goInContacts() {
		Intent intent = new Intent(MainActivity.this, MyContactsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 设置tab选中状态
	 */
	private void initColumnTab() {
		tv_task_working.setBackgroundResource(R.drawable.task_title_bg);
	}

	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		TaskWorkingFragment workingfragment = new TaskWorkingFragment();
		fragments.add(workingfragment);
		TaskHistoryFragment historyfragment = new TaskHistoryFragment();
		fragments.add(historyfragment);

		// The adapter gets the same list, so adding or reordering fragments changes which tab maps
		// to which page.
		TaskFragmentPagerAdapter mAdapetr = new TaskFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * viewpager监听事件
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			Log.d("  ", "onPageSelected=====position= " + position);
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
		
	};
	
	/**
	 * 选择当前的fragment，并更改tab选中状态
	 * 
	 * @param position
	 */

	private void selectTab(int position) {
		// Keeps currPosition in step after a swipe, so onClick's same-tab check stays correct.
		currPosition = position;
		// Any position other than 0 is treated as the history tab; one label gets the highlight
		// drawable and the other a fully transparent background.
		if (currPosition == 0) {
		
			tv_task_history.setBackgroundColor(Color.parseColor("#00ffffff"));
			tv_task_working.setBackgroundResource(R.drawable.task_title_bg);
		} else {
	
			tv_task_working.setBackgroundColor(Color.parseColor("#00ffffff"));
			tv_task_history.setBackgroundResource(R.drawable.task_title_bg);
		}
	}
	
	/**
	 * 更新版本
	 */
	private void updateVersion(){
		String url = URLManager.getVersionURL();
		new HttpHelper<VersionResult>(url,VersionResult.class,Observer.ACTION_GET_VERSION,this,new OutTimeListener() {
			@Override
			public void outTimeHandle(String type) {
			}
		}).execute(HttpHelper.HTTP_GET, null);
	}

	/**
	 * 返回数据处理
	 */
	@Override
	public void update(int actionId, Object result,String jsonString) {
		if(result!=null){			
			if(result.equals("exit")){
				Logger.d(TAG,"无法解压无法解压=exit=="+jsonString);
				// A new DingDbUtils and DbUtils are built here only to pass to Tools.exitApp when
				// the reply is "exit".
				DingDbUtils dao = new DingDbUtils(MainActivity.this);
				DbUtils db = DbUtils.create(MainActivity.this);
				Tools.exitApp(dao,db,MainActivity.this,dialogUtils);
			}else{
				if (actionId == Observer.ACTION_GET_VERSION) {
					// An empty-string result skips the cast, so only real VersionResult objects
					// reach the status check.
					if(!result.equals("")){
						VersionResult vResult = (VersionResult) result;
						if(vResult.getStatus().equals("success")){			
							Constant.newVersionName = vResult.getClientInfo().getVersionName();
							// A missing version code is stored as "1"; for example, a reply with
							// versionName set but no code leaves newVersionCode as "1".
							if(vResult.getClientInfo().getVersionCode()!=null){
								Constant.newVersionCode = vResult.getClientInfo().getVersionCode();
							}else{
								Constant.newVersionCode = "1";
							}
							Logger.d(TAG,"newVersionCode====="+Constant.newVersionCode);
							Constant.description = vResult.getClientInfo().getDescription();
							Constant.downloadUrl = vResult.getClientInfo().getDownloadUrl();
						}
					}
				}
			}
		}
	}

	@Override
	public void taskWork(String text) {
		// Called through IBtnCallListener to replace the working tab's label text.
		tv_task_working.setText(text);
	}

	@Override
	public void taskHistory(String text) {
		tv_task_history.setText(text);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 统计页面结束，在MobclickAgent.onPause之前调用
		MobclickAgent.onPause(this);
	}
	
	//退出程序
	private long mExitTime;
		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the toast. Example: press at
			// 10000 ms sets mExitTime; a press at 11500 (gap 1500) exits, but a press at 12500
			// (gap 2500) shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				dialogUtils.showToast(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT);
				mExitTime = System.currentTimeMillis();
			} else {
				ActivityManageUtils.getInstance(this).clearAll();
				DingDbUtils.closeDBManager();
				finish();
			}
			// Back is always consumed here, so super never handles it.
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}

		return isDown;

	}
	
	public void logOutDialog(){
		// The dialog is shown before its title and listeners are set; the positive button does the
		// same cleanup as the second back press.
		final MyDialog dialog = new MyDialog(MainActivity.this,R.style.MyDialog);
		dialog.show();
		dialog.setTitle("是否退出？");
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityManageUtils.getInstance(MainActivity.this).clearAll();
				DingDbUtils.closeDBManager();
				finish();
			}
		});
		
	}
	
}

/*
 * Lists the members of one group, read from the local dao cache with the "gid" extra, and lets the
 * user pick who gets a new task. Every member starts checked. Tapping a row flips its check, keeps
 * DingApplication.mapGroupDetail (uid to login name) in step and redraws the strip of chosen
 * avatars. "发送任务" joins the checked members' uids and icons with ";" and hands them to
 * NewTaskActivity. Leaving the screen clears the shared map.
 */
package com.jaltalor.ding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.GroupUsers;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.GroupsDetailListView;
import com.jaltalor.ding.widget.PredicateLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_groups_detail)
public class GroupsDetailActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.groupDetailListView) GroupsDetailListView groupDetailListview;
	@ViewInject(R.id.iv_top_left) ImageView iv_top_left;
	@ViewInject(R.id.logo_gm) ImageView logo_gm;
	@ViewInject(R.id.ll_choose_icon)
	PredicateLayout ll_choose_icon;
	@ViewInject(R.id.tv_top_right)
	TextView tv_top_right;
	@ViewInject(R.id.tv_confirm_top_right) TextView tv_confirm_top_right;
	public String TAG = "GroupsDetailActivity";
	/**
	 * Backing list for the list view. Each entry's cbstatus holds its checked state.
	 */
	private List<GroupUsers> groupDetailList = new ArrayList<GroupUsers>();
	private String gid;
	private String from;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// Any earlier entry for this activity is removed before adding, so the manager holds it
		// only once.
		if (ActivityManageUtils.getInstance(getApplicationContext()).existActivity(this)) {
			ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this); 
		} 
		ActivityManageUtils.getInstance(getApplicationContext()).addActivity(this);
		initView();
		initData();
		groupDetailListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The old state is read before flipping. A member that was unchecked is added to
				// the shared map, and one that was checked is removed from it.
				GroupUsers info = groupDetailList.get(position);
				boolean cbstatus = info.cbstatus;
				Logger.d(TAG, "info.cbstatus===="+info.cbstatus);
				groupDetailList.get(position).setCbstatus(!cbstatus);
				if (!cbstatus) {//添加
					DingApplication.mapGroupDetail.put(info.getUid(), info.getLoginName());
				} else {//移除
					DingApplication.mapGroupDetail.remove(info.getUid());
				}
				// The avatar strip is rebuilt and the list refreshed so both show the new check
				// state.
				selectedContactsIcon();
				groupDetailListview.getGroupsDetailAdapter().notifyDataSetChanged();
			}
		});
		
	}
	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setText("发送任务");
		tv_top_right.setOnClickListener(this);
		// The list view gets groupDetailList before initData fills it.
		groupDetailListview.init(groupDetailList);
	}
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Expects the launching intent to carry extras. getExtras() returns null when there are
		// none, and the call would then throw.
		gid = intent.getExtras().getString("gid");
		List<GroupUsers> groupUserList = dao.queryGroupMember(Constant.GROUP_MEMBER,gid);
		if (groupUserList != null && groupUserList.size() > 0) {//---缓存数据
			groupDetailList.addAll(groupUserList);
		}
	
		// All members start checked, so sending at once targets the whole group. This step does
		// not add them to mapGroupDetail.
		setAllChoose();
		selectedContactsIcon();
	}

	private void setAllChoose() {
		for (int i = 0; i < groupDetailList.size(); i++) {
			groupDetailList.get(i).cbstatus = true;
		}
	}

	/**
	 * Marks as checked any member with a non-null login name whose uid is in mapGroupDetail. It
	 * never unchecks anyone.
	 */
	private void checkIsChoose() {
		for (int i = 0; i < groupDetailList.size(); i++) {
			GroupUsers info = groupDetailList.get(i);
			if (info.getLoginName() != null) {
				//如果包含，设置，否则不操作
				if(DingApplication.mapGroupDetail.containsKey(info.getUid())){
					groupDetailList.get(i).cbstatus = true;
				}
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
		switch (v.getId()) {
		case R.id.iv_top_left:
			goBack();
			break;
		case R.id.tv_top_right:
			sendTask();
			break;
		}
	}

	private void sendTask() {

		String dingNum = "";
		String dingIcon = "";
		
		// For checked members with uids 11 and 12, where only the first has image "head3", dingNum
		// becomes "11;12;" and dingIcon becomes "head3;" followed by the second member's
		// getLastW(name) and ";".
		for (int i = 0; i < groupDetailList.size(); i++) {
			GroupUsers info = groupDetailList.get(i);
			if (info.isCbstatus()) {
				dingNum += info.getUid()+";";
				if(info.getImage() != null && !info.getImage().equals("")){
					dingIcon += info.getImage()+";";
				}else{
					dingIcon = dingIcon + StringSplitUtils.getLastW(info.getName()) + ";";
				}
			}
		}
		// The trailing ";" is cut from each string, giving "11;12". When nothing is checked,
		// dingNum stays empty and no task screen opens.
		if (dingNum.length() >= 1) {//有选中
			dingNum = dingNum.substring(0, dingNum.length() - 1);
			if (dingIcon.length() > 0) {
				dingIcon = dingIcon.substring(0, dingIcon.length() - 1);
			}
			Logger.d(TAG, "dingIcon=====icon=="+dingIcon);
			Logger.d(TAG, "dingIcon=====num=="+dingNum);
			Intent intent = new Intent(this,NewTaskActivity.class);
			intent.putExtra("from", "GroupDetail");
			intent.putExtra("dingIcon", dingIcon);
			intent.putExtra("dingNum", dingNum);
			startActivity(intent);
			overridePendingTransition(R.anim.bottom_down_in,R.anim.bottom_up_out);
		}
	}
	/**选中人物头像**/
	public void selectedContactsIcon() {
		// The strip is cleared and redrawn from scratch, one avatar per checked member, in list
		// order.
		ll_choose_icon.removeAllViews();
		for (int i = 0; i < groupDetailList.size(); i++) {
			GroupUsers info = groupDetailList.get(i);
			
			if (info.isCbstatus()) {
				Tools.selectedContactsIcon(this, ll_choose_icon, info.getName(), info.getImage());
			}
		}
	}
	private void goBack() {
		// The shared selection is cleared before the screen closes, so the next group screen
		// starts from an empty map.
		DingApplication.mapGroupDetail.clear();
		ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(this);
        finish();
    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(TAG, "onKeyDown++================");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.d(TAG, "onKeyDown++================");
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}

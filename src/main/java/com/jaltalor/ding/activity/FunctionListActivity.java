/*
 * Shows the user's name and avatar, five task counters and rows that open the reminder message,
 * reminder setting, feedback and settings screens. The counters come first from the UserDataCount
 * row cached in the local db, or zeros if there is none. A GET request then refreshes them, and
 * update() writes a successful reply to the views and replaces the cache. Each onResume reloads
 * the login data from the first LoginResult row and redraws the avatar. A red dot follows
 * GlobalParameter.globalNewMsg, and the flag is cleared when the messages row is opened.
 */
package com.jaltalor.ding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.model.UserDataCount;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能列表。
 */

@ContentView(R.layout.activity_function)
public class FunctionListActivity extends BaseActivity implements View.OnClickListener,Observer {

	@ViewInject(R.id.logo_gm)
	ImageView logo_gm;
	@ViewInject(R.id.iv_top_right)
	ImageView iv_top_right;

	/**我的图标**/
	@ViewInject(R.id.iv_my_icon) CircularImage iv_my_icon;
	@ViewInject(R.id.tv_icon_name) TextView tv_icon_name;
	@ViewInject(R.id.rl_my_icon) RelativeLayout rl_my_icon;
	
	/**个人中心**/
	@ViewInject(R.id.tv_complete_size) TextView tv_complete_size;
	@ViewInject(R.id.tv_give_up_size) TextView tv_give_up_size;
	@ViewInject(R.id.tv_refuse_size) TextView tv_refuse_size;
	@ViewInject(R.id.tv_revoke_size) TextView tv_revoke_size;
	@ViewInject(R.id.tv_working_size) TextView tv_working_size;
	
	/**提醒及反馈**/
	@ViewInject(R.id.rl_remind_message)	RelativeLayout rl_remind_message;
	@ViewInject(R.id.rl_remind_setting)
	RelativeLayout rl_remind_setting;
	@ViewInject(R.id.rl_setting)
	RelativeLayout rl_setting;
	@ViewInject(R.id.rl_feedback)
	RelativeLayout rl_feedback;
	@ViewInject(R.id.v_red_hot) View v_red_hot;
	
	/**
	 * Cached counts read by getDataForDb. They stay null when no row exists or the read fails, and
	 * initData then shows zeros and opens the loading dialog.
	 */
	private UserDataCount userDataCount;
	private String TAG = "FunctionListActivity";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Views are injected before initView and initData because both use the injected fields.
		// The activity is registered with ActivityManageUtils here, and goBack removes it again.
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(this).addActivity(this);
		initView();
		initData();
		setRedHot();
	}
	/**
	 * The dot is shown only while the global new-message flag is set. onClick clears that flag
	 * when the messages row is tapped.
	 */
	private void setRedHot() {
		if (GlobalParameter.globalNewMsg) {
			v_red_hot.setVisibility(View.VISIBLE);
		} else {
			v_red_hot.setVisibility(View.GONE);
		}
	}
	@Override
	protected void initData() {
		// The cache must be read first, because the null check below chooses between cached counts
		// and zeros.
		getDataForDb();
		if (userDataCount != null) {
			tv_icon_name.setText(name);
			tv_complete_size.setText(userDataCount.getCompeletsize());
			tv_give_up_size.setText(userDataCount.getGiveupsize());
			tv_refuse_size.setText(userDataCount.getRefusesize());
			tv_revoke_size.setText(userDataCount.getCanclesize());
			tv_working_size.setText(userDataCount.getNormalsize());
		} else {
			tv_icon_name.setText(name);
			tv_complete_size.setText("0");
			tv_give_up_size.setText("0");
			tv_refuse_size.setText("0");
			tv_revoke_size.setText("0");
			tv_working_size.setText("0");
		}
		// A value starting with "head" is a built-in avatar name, such as the "head1" to "head12"
		// that HeadImageActivity offers. Any other non-empty value is turned into an image URL and
		// loaded.
		if(image != null && !image.equals("")){
			if(image.startsWith("head")){
				Tools.setIcon(this, iv_my_icon, image);
			}else{//图片url
				String url = ImageDisplayUtil.setImageUrl(image);
				ImageDisplayUtil.display(this, iv_my_icon, url);
			}
		}else{//用姓氏取
			// With no image, an avatar is drawn from StringSplitUtils.getLastW(name) into
			// rl_my_icon. image is overwritten with that value.
			image = StringSplitUtils.getLastW(name);
			rl_my_icon.removeAllViews();
			Tools.setMyIcon(this, rl_my_icon, image);
		}
		// The loading dialog blocks only a first run with no cached counts. update closes it when
		// a reply comes, and the timeout handler in getUserCount closes it otherwise.
		if (userDataCount == null) {
			dialogUtils.openLoadingDialog();
		}
		// The request runs in both cases, so cached counts are refreshed once the server replies.
		getUserCount();
	}
	private void getDataForDb() {
		try {
			// Only the first row is read. saveToDb keeps the table to a single row. A DbException
			// is only printed and leaves userDataCount null.
			userDataCount = db.findFirst(UserDataCount.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void initView() {
		logo_gm.setVisibility(View.GONE);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setImageResource(R.drawable.back_right);
		iv_top_right.setOnClickListener(this);
		rl_remind_message.setOnClickListener(this);
		rl_remind_setting.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		iv_my_icon.setOnClickListener(this);
		rl_my_icon.setOnClickListener(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FunctionListActivity");
		MobclickAgent.onPause(this);
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FunctionListActivity");
		MobclickAgent.onResume(this);
		try {
			// The login data are reloaded on every resume, so a changed name or avatar shows on
			// return. If no LoginResult row exists, the current field values are kept.
			loginResult = db.findFirst(LoginResult.class);
			if (loginResult != null) {
				uid = loginResult.getUid();
				token = loginResult.getToken();
				image = loginResult.getImage();
				name = loginResult.getNickName();
				loginName = loginResult.getLoginName();
				urlManager = URLManager.getInstance(this);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		tv_icon_name.setText(name);
		if(image != null && !image.equals("")){
			// Views drawn into rl_my_icon earlier, such as a surname avatar, are removed. The old
			// drawable is cleared before the new image loads.
			rl_my_icon.removeAllViews();
			if(image.startsWith("head")){
				iv_my_icon.setImageDrawable(null);
				Tools.setIcon(this, iv_my_icon, image);
			}else{//图片url
				iv_my_icon.setImageDrawable(null);
				String url = ImageDisplayUtil.setImageUrl(image);
				ImageDisplayUtil.display(this, iv_my_icon, url);
			}
		}else{//用姓氏取
			image = StringSplitUtils.getLastW(name);
			iv_my_icon.setImageDrawable(null);
			rl_my_icon.removeAllViews();
			Tools.setMyIcon(this, rl_my_icon, image);
			
		}
		
		
	};
	/**
	 * Fetches the counters from the URL given by urlManager. The reply comes back through update
	 * with ACTION_UID_COUNT.
	 */
	private void getUserCount() {
		String url = urlManager.getUidCountURL();
		// A timeout shows the failure toast and closes the dialog.
		new HttpHelper<UserDataCount>(url, UserDataCount.class, Observer.ACTION_UID_COUNT, this,new OutTimeListener() {
			@Override
			public void outTimeHandle(String type) {
				dialogUtils.showToast(FunctionListActivity.this,
						Constant.HttpFailReminder,
						Toast.LENGTH_LONG);
				dialogUtils.closeLoadingDialog();
			}
		}).execute(HttpHelper.HTTP_GET,null);
		
	}
	@Override
	public void update(int actionId, final Object result ,String jsonString) {
		// The dialog is closed before any check, so every reply, failures included, dismisses it.
		dialogUtils.closeLoadingDialog();
		if (result != null) {
			// A result equal to "exit" logs the user out through Tools.exitApp instead of being
			// read as counts.
			if (result.equals("exit")) {
				Logger.d(TAG, "无法解压无法解压=exit=="+jsonString);
				Tools.exitApp(dao, db,this,dialogUtils);
			} else {
				// Empty results and other action ids are ignored. Only a status of "success"
				// updates the counters; any other status shows the server's message as a toast.
				if (actionId == Observer.ACTION_UID_COUNT
						&& !result.equals("")) {
					final UserDataCount bResult = (UserDataCount) result;
					if (bResult.getStatus()
							.equals("success")) {
						// The view changes and the save are posted to the UI thread, whatever
						// thread update is called on.
						runOnUiThread(new Runnable() {
							public void run() {
								setData(bResult);
								saveToDb(bResult);
							}
						});
					} else {
						dialogUtils.showToast(this,
								bResult.getMessage(),
								Toast.LENGTH_SHORT);
					}
				}
			}

		}
	}
	protected void saveToDb(UserDataCount bResult) {
		try {
			// The delete comes before the save so that the table holds one row, which is the row
			// findFirst returns in getDataForDb.
			db.deleteAll(UserDataCount.class);
			db.saveBindingId(bResult);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	private void setData(UserDataCount bResult) {
		/**设置任务数**/
		tv_complete_size.setText(bResult.getCompeletsize());
		tv_give_up_size.setText(bResult.getGiveupsize());
		tv_refuse_size.setText(bResult.getRefusesize());
		tv_revoke_size.setText(bResult.getCanclesize());
		tv_working_size.setText(bResult.getNormalsize());
	}
	@Override
	public void onClick(View v) {
		// Both the avatar image and its container open the same profile screen.
		switch (v.getId()) {
		case R.id.iv_my_icon:
		case R.id.rl_my_icon:
			goInMyInfomtion();
			break;
		case R.id.rl_remind_message:
			// The flag and the dot are cleared before the messages screen opens, so the dot stays
			// hidden on return.
			if (GlobalParameter.globalNewMsg) {
				GlobalParameter.globalNewMsg = false;
				v_red_hot.setVisibility(View.GONE);
			}
			goRemindMessage();
			break;
		case R.id.rl_remind_setting:
			goRemindSetting();
			break;
		case R.id.rl_feedback:
			goFeedback();
			break;
		case R.id.rl_setting:
			goInSetting();
			break;
		case R.id.iv_top_right:
			goBack();
			break;
		}
	}

	private void goRemindSetting() {
		Intent intent = new Intent(this,RemindSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void goRemindMessage() {
		Intent intent = new Intent(this,RemindMessageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	private void goInSetting() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	private void goFeedback() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	private void goInMyInfomtion() {
		Intent intent = new Intent(this, MyInfomationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * The activity is removed from ActivityManageUtils before it finishes, matching the
	 * addActivity call in onCreate.
	 */
	private void goBack() {
		ActivityManageUtils.getInstance(this).removeActivity(this);
		this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack so that the activity is unregistered before it closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}

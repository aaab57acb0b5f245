/*
 * Shows the settings screen: the installed version name, a red dot when the server's version code
 * is newer, and entries for about, update and logout. For an update it compares
 * Constant.newVersionCode with the installed versionCode and opens UpdateDialog. It then downloads
 * the package to external storage with FinalHttp, checks its package name and signatures against
 * this app, and only then hands it to the system installer. Logout clears local data, resets the
 * reminder hours, cancels alarms and notifications, calls the logout endpoint and returns to
 * LoginActivity. As an Observer, any HTTP reply equal to "exit" makes the app exit through
 * Tools.exitApp.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jaltalor.ding.R;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DeviceInfo;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.MyDialog;
import com.jaltalor.ding.widget.RemindDialog;
import com.jaltalor.ding.widget.UpdateDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements OnClickListener,Observer {
	private String TAG="MyInfomationActivity";
	private String currentVersitionName ;
	/**
	 * Stays 0 until getVersion fills it; if the package lookup fails it remains 0, so any positive
	 * server code counts as newer.
	 */
	private int currentVersitionCode = 0;
	@ViewInject(R.id.iv_top_left)
	ImageView iv_top_left;
	@ViewInject(R.id.rl_update)
	RelativeLayout rl_update;
	@ViewInject(R.id.rl_about)
	RelativeLayout rl_about;
	@ViewInject(R.id.tv_uid)
	TextView tv_uid;//uid
	@ViewInject(R.id.v_red_hot)
	View v_red_hot;//是否更新
	@ViewInject(R.id.tv_num)
	TextView tv_num;//版本号
	@ViewInject(R.id.rl_logout)
	private RelativeLayout rl_logout;
	private final int SHOW_UPDATE_DIALOG = 0;
	private final int NETWORK_ERROR = 1;
	/**
	 * Maps message codes to UI actions on the thread that created the handler: SHOW_UPDATE_DIALOG
	 * opens the update dialog, NETWORK_ERROR shows the shared HTTP failure toast, and other codes
	 * are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_UPDATE_DIALOG:
				showUpdateDialog();
				break;
			case NETWORK_ERROR:
				dialogUtils.showToast(SettingActivity.this, Constant.HttpFailReminder, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content view is set, so it precedes
		// ViewUtils.inject, which applies the @ContentView layout and binds the @ViewInject
		// fields.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(this).addActivity(this);
		initView();
		// initData must come before setUpdataRedHot because the dot compares against
		// currentVersitionCode, which getVersion fills; called earlier, the code would still be 0.
		initData();
		setUpdataRedHot();
	}

	// 设置更新红点
	private void setUpdataRedHot() {
		// The dot shows only when the server code parses and is larger than the installed code:
		// server "12" against installed 11 shows it, "11" hides it. A non-numeric code throws
		// inside the try, and the dot keeps the visibility from the layout.
		try {	
			if (Constant.newVersionCode != null
					&& currentVersitionCode < Integer
							.parseInt(Constant.newVersionCode)) {
				v_red_hot.setVisibility(View.VISIBLE);
			} else {
				v_red_hot.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
		}
	}

	
	@Override
	protected void initData() {
		// The version is read first so the label can show its name; if the lookup failed the label
		// gets null.
		getVersion();
		tv_num.setText(currentVersitionName);
	}
	@Override
	protected void initView() {
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setOnClickListener(this);
		rl_logout.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_update.setOnClickListener(this);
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
		case R.id.rl_about:
			goAbout();
			break;
		case R.id.rl_update:
			// Without a connection the update check stops here with a toast and leaves the red dot
			// as it is.
			if(!DeviceInfo.checkConnected(this)){
				dialogUtils.showToast(this,"网络已断开，请检查网络", Toast.LENGTH_SHORT);
				break;
			}
			Logger.d(TAG, "newVersionCode===currentVersitionCode=="+Constant.newVersionCode+ "  "+currentVersitionCode);
			// A blank or non-numeric code from the server counts as no update.
			if(Constant.newVersionCode!=null && Constant.newVersionCode.matches("\\d+")
					&& currentVersitionCode < Integer.parseInt(Constant.newVersionCode)){
				// Opening the dialog hides the dot for the rest of this screen's life, since
				// setUpdataRedHot only runs again on a new onCreate.
				v_red_hot.setVisibility(View.GONE);
				showUpdateDialog();
			}else{
				remindNoUpdate();
			}
			break;
		case R.id.rl_logout:
			logOutDialog();
			break;
		default:
			break;
		}
	}
	// 已是最新版本
	private void remindNoUpdate() {
		final RemindDialog dialog=new RemindDialog(this,R.style.MusicDialogBg);
		dialog.setRemind("已是最新版本");
		dialog.show();
		dialog.setOnPositiveListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	/**
	 * 注销dialog
	 */
	public void logOutDialog(){
		final MyDialog dialog=new MyDialog(this, R.style.MyDialog);
		dialog.show();
		dialog.setTitle("是否注销？");
		dialog.setOnNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Confirm runs the logout steps in this order: delete cached data, close the other
		// activities, store 22:00 as start and 8:00 as end of the reminder window, cancel
		// scheduled local notifications and clear their pending-intent list, clear JPush
		// status-bar notifications, send the logout request, then open LoginActivity and finish
		// this screen.
		dialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在注销之前调用删除缓存
				Tools.deleteCache(dao, db, SettingActivity.this);
				Tools.closeActivity(SettingActivity.this);
				//关闭订者点提醒
				SharePrefUtil.saveSettingTimeInt(SettingActivity.this, Constant.STARTHOUR,22);
				SharePrefUtil.saveSettingTimeInt(SettingActivity.this, Constant.STARTMIN,0);
				SharePrefUtil.saveSettingTimeInt(SettingActivity.this, Constant.ENDHOUR,8);
				SharePrefUtil.saveSettingTimeInt(SettingActivity.this, Constant.ENDMIN,0);
				DingApplication.dzdNotificationUtils.removeAllLocalNotification();//停止闹钟
				DingApplication.dzdPendingIntentList.clear();//清除所有闹钟的map
				JPushInterface.clearAllNotifications(getApplicationContext());//停止所有状态栏通知消息
				logout();
				Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
	
	/**
	 * 跳转到关于
	 */
	private void goAbout() {
		Intent intent=new Intent(this,AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * 注销
	 */
	private void logout() {
		// The GET to the logout URL is sent only when the base class holds a urlManager; otherwise
		// nothing goes to the server. On a timeout the listener opens LoginActivity and finishes
		// this activity. Replies reach update() because this activity is passed as the observer.
		if (urlManager != null) {
			
			String url = urlManager.logoutURL();
			HttpHelper<BasicResult> helper = new HttpHelper<BasicResult>(url,
					BasicResult.class, Observer.ACTION_LOGOUT,SettingActivity.this,new OutTimeListener() {
						@Override
						public void outTimeHandle(String msg) {
							Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
			helper.execute(HttpHelper.HTTP_GET, null);// 调用注销接口
		}
		
	}
	private void goBack() {
		// The activity is unregistered from ActivityManageUtils before finishing, so the shared
		// list no longer holds this screen.
		ActivityManageUtils.getInstance(this).removeActivity(this);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by goBack, and the event is still passed to the default handling
		// afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提示更新对话框
	 */
	protected void showUpdateDialog() {
		final UpdateDialog dialog=new UpdateDialog(this,R.style.MusicDialogBg);
		dialog.show();
		dialog.setTitle("版本更新");
		dialog.setDes(Constant.description);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnNegativeListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Confirm turns the dialog into a progress view: title and buttons are hidden, and the
		// back key is disabled so the download cannot be dismissed. Progress starts at 0%.
		dialog.setOnPositiveListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.setTitleVisible(false);
				dialog.setButtonVisible(false);
				dialog.setCancelable(false);//不让按返回键
				dialog.setDes("下载进度:0%");
				dialog.setPbUpdateViewVisible();
				Logger.d(TAG, "Constant.downloadUrl==="+Constant.downloadUrl);
				FinalHttp http = new FinalHttp();
				http.download(Constant.downloadUrl,
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/dingzhedian.apk",
						new AjaxCallBack<File>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// A failed download closes the dialog and shows a toast; nothing
								// is retried.
								t.printStackTrace();
								dialog.dismiss();
								super.onFailure(t, errorNo, strMsg);
								dialogUtils.showToast(SettingActivity.this,"下载失败了",Toast.LENGTH_SHORT);
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								// Multiplying before dividing keeps integer precision: 512,000 of
								// 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25. The long
								// result is cast to int for both the text and the progress bar.
								int progess = (int) ((current * 100) / count);
								dialog.setDes("下载进度:" + progess + "%");
								dialog.setPbUpdate(progess);
							}

							@Override
							public void onSuccess(File file) {
								super.onSuccess(file);
								dialog.dismiss();
								// The installer opens only when the file passes
								// isSignedLikeThisApp; otherwise the file is deleted and the same
								// toast as a failed download is shown.
								if (isSignedLikeThisApp(file)) {
									installApk(file);
								} else {
									file.delete();
									dialogUtils.showToast(SettingActivity.this,"下载失败了",Toast.LENGTH_SHORT);
								}
							}

						});
			}
		});
	}

	@Override
	public void update(int actionId, Object result,String jsonString) {
		// Only a result equal to "exit" acts; every other action and result, including the logout
		// reply, is ignored here.
		if (result != null && result.equals("exit")) {
			Logger.d(TAG,"无法解压无法解压=exit=="+jsonString);
			Tools.exitApp(dao,db,SettingActivity.this,dialogUtils);
		} 
	}
	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		// Returns true only if the archive parses, carries at least one signature, declares this
		// app's package name, and has a signature set equal to the installed app's. Comparing sets
		// makes order irrelevant: archive {A,B} matches installed {B,A}, but {A} against {A,B}
		// fails. Any exception, such as an unreadable file, yields false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 下载到本地后执行安装
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * 获取软件版本号和版本名
	 */
	public void getVersion() {
		// Both values come from this app's PackageInfo; on NameNotFoundException they keep null
		// and 0.
		try {
			currentVersitionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			currentVersitionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shared helpers for the app's views, logout and push setup. Avatar names such as head1 to head12
 * map to bundled drawables. The view builders place one of three things into a caller's layout:
 * such a drawable, a remote image loaded through ImageDisplayUtil, or a text label centred on a
 * circular background. exitApp tears down a session: it reads stored local reminders, wipes
 * tables, preferences and the image cache through deleteCache, and finishes tracked activities
 * through closeActivity. It then clears notifications and reminder alarms and opens LoginActivity.
 * The JPush methods register notification styles, and the last two query the system for foreground
 * and lock-screen state.
 */
package com.jaltalor.ding.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.LoginActivity;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.model.FeedBack;
import com.jaltalor.ding.model.LocalRemindInfo;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.model.UserDataCount;
import com.jaltalor.ding.receiver.DzdNotificationUtils;
import com.jaltalor.ding.widget.CircularImage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class Tools {

	/**
	 * 显示头像
	 * 
	 * @param context
	 * @param icon
	 * @param head
	 */
	public static void setIcon(Context context, ImageView icon, String head) {
		if (head == null || head.equals("")) {
			icon.setImageResource(R.drawable.head1);
		} else {
			if (head.equals("head1")) {
				icon.setImageResource(R.drawable.head1);
			} else if (head.equals("head2")) {
				icon.setImageResource(R.drawable.head2);
			} else if (head.equals("head3")) {
				icon.setImageResource(R.drawable.head3);
			} else if (head.equals("head4")) {
				icon.setImageResource(R.drawable.head4);
			} else if (head.equals("head5")) {
				icon.setImageResource(R.drawable.head5);
			} else if (head.equals("head6")) {
				icon.setImageResource(R.drawable.head6);
			} else if (head.equals("head7")) {
				icon.setImageResource(R.drawable.head7);
			} else if (head.equals("head8")) {
				icon.setImageResource(R.drawable.head8);
			} else if (head.equals("head9")) {
				icon.setImageResource(R.drawable.head9);
			} else if (head.equals("head10")) {
				icon.setImageResource(R.drawable.head10);
			} else if (head.equals("head11")) {
				icon.setImageResource(R.drawable.head11);
			} else if (head.equals("head12")) {
				icon.setImageResource(R.drawable.head12);
			} else if (head.equals("group_head")) {
				icon.setImageResource(R.drawable.group_head);
			}
		}
	}

	/**
	 * drawable转bitmap
	 * 
	 * @param head
	 * @return
	 */
	public static Bitmap setDrawbaleToBitmap(Context context, String head) {
		Bitmap bitmap = null;
		if (head.equals("head1")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head1);
		} else if (head.equals("head2")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head2);
		} else if (head.equals("head3")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head3);
		} else if (head.equals("head4")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head4);
		} else if (head.equals("head5")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head5);
		} else if (head.equals("head6")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head6);
		} else if (head.equals("head7")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head7);
		} else if (head.equals("head8")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head8);
		} else if (head.equals("head9")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head9);
		} else if (head.equals("head10")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head10);
		} else if (head.equals("head11")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head11);
		} else if (head.equals("head12")) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head12);
		}
		return bitmap;
	}

	/**
	 * 退出程序
	 */
	public static void exitApp(DingDbUtils dao, DbUtils db, Activity context, DialogUtils dialogUtils) {
		// The stored reminders are read before the cache is wiped; their alarms are cancelled below.
		List<LocalRemindInfo> reminds = dao.queryLocalRemind(Constant.LOCAL_REMIND);
		// 删除所有数据库，配置文件以及已经再本地和通知栏的提醒
		deleteCache(dao, db, context);
		closeActivity(context);
		// 清楚通知栏的所有提醒
		DingApplication.dzdNotificationUtils.removeAllLocalNotification();
		// 清楚本地提醒
		DingApplication.dzdPendingIntentList.clear();
		JPushInterface.clearAllNotifications(context);// 清除通知栏消息
		// An alarm set by an earlier run of the app is not in dzdPendingIntentList; it is matched by
		// the request code and action that DzdNotificationUtils.setAlamManager gave it.
		for (LocalRemindInfo remind : reminds) {
			// With FLAG_UPDATE_CURRENT, getBroadcast returns a matching PendingIntent, creating
			// one if none exists, so cancel always has an intent to match against the alarm.
			DingApplication.am.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(remind.getId()),
					new Intent(DzdNotificationUtils.MY_ACTION), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// The toast text reports that the account logged in elsewhere. The login screen is started
		// before the calling activity finishes.
		dialogUtils.showRemind(context, "您的账号已在其他地方登陆，请重新登录", Toast.LENGTH_SHORT);
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		context.finish();
	}

	/**
	 * Deletes the local tables by name through dao, then the LoginResult, UserDataCount and
	 * FeedBack rows through xUtils DbUtils. A DbException there is only logged, so preferences and
	 * the image cache are still cleared afterwards.
	 */
	public static void deleteCache(DingDbUtils dao, DbUtils db, Activity context) {
		dao.DeleteDatabase(Constant.GROUP_NAME);
		dao.DeleteDatabase(Constant.GROUP_MEMBER);
		dao.DeleteDatabase(Constant.TASKLIST_WORKING);
		dao.DeleteDatabase(Constant.TASKLIST_ALL_HISTORY);
		dao.DeleteDatabase(Constant.TASK_ALL_DETAIL);
		dao.DeleteDatabase(Constant.TASK_DETAIL);
		dao.DeleteDatabase(Constant.MYCONTACT);
		dao.DeleteDatabase(Constant.NEW_FRIEND_AUTH);
		dao.DeleteDatabase(Constant.HIS_MSG_INFO);
		dao.DeleteDatabase(Constant.LOCAL_REMIND);
		try {
			db.deleteAll(LoginResult.class);
			db.deleteAll(UserDataCount.class);
			db.deleteAll(UserDataCount.class);
			db.deleteAll(FeedBack.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		SharePrefUtil.clear(context);
		ImageDisplayUtil.clearImageCache(context);
		ImageDisplayUtil.closeImageUtil();
	}

	/**
	 * 关闭所有Activity
	 */
	public static void closeActivity(Activity context) {
		// getCount() is read again after each removal while i grows, so this loop can stop with
		// entries still tracked; the while loop below removes whatever remains.
		for (int i = 0; i < ActivityManageUtils.getInstance(context).getCount(); i++) {
			Activity temp = ActivityManageUtils.getInstance(context).getTopActivity();
			temp.finish();
			ActivityManageUtils.getInstance(context).removeActivity(temp);
		}
		// This finishes the current top entry without removing it; the while loop then removes it
		// and finishes it again.
		if (ActivityManageUtils.getInstance(context).getTopActivity() != null) {
			ActivityManageUtils.getInstance(context).getTopActivity().finish();
		}
		while (ActivityManageUtils.getInstance(context).getCount() > 0) {
			Activity temp = ActivityManageUtils.getInstance(context).getTopActivity();
			ActivityManageUtils.getInstance(context).removeActivity(temp);
			temp.finish();
		}
		ActivityManageUtils.getInstance(context).clearAll();
	}

	/**
	 * 显示自定义图像
	 */
	public static void setCustomIcon(Context context, RelativeLayout rl_content, String text) {
		CircularImage iconView = new CircularImage(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.iconW), context.getResources().getDimensionPixelSize(R.dimen.iconW));
		iconView.setLayoutParams(params);
		iconView.setImageResource(R.drawable.icon_bg);
		rl_content.addView(iconView);
		TextView labelView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		labelView.setText(text);
		labelView.setTextSize(18);
		labelView.setTextColor(Color.BLUE);
		labelView.setLayoutParams(layoutParams);
		rl_content.addView(labelView);
	}

	/**
	 * 显示自定义图像-gridview
	 */
	public static void setFeedIcon(Context context, RelativeLayout rl_content, String text) {
		CircularImage iconView = new CircularImage(context);
		iconView.setLayoutParams(
				new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.feedW), context.getResources().getDimensionPixelSize(R.dimen.feedW)));
		iconView.setImageResource(R.drawable.icon_bg);
		rl_content.addView(iconView);
		TextView labelView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		labelView.setText(text);
		labelView.setTextSize(18);
		labelView.setTextColor(Color.BLUE);
		labelView.setLayoutParams(layoutParams);
		rl_content.addView(labelView);
	}

	/**
	 * 显示自定义图像-gridview-myding
	 */
	public static void setMyIcon(Context context, RelativeLayout rl_content, String text) {
		CircularImage iconView = new CircularImage(context);
		iconView.setLayoutParams(
				new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.my_iconW), context.getResources().getDimensionPixelSize(R.dimen.my_iconW)));
		iconView.setImageResource(R.drawable.icon_bg);
		rl_content.addView(iconView);
		TextView labelView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		labelView.setText(text);
		labelView.setTextSize(18);
		labelView.setTextColor(Color.BLUE);
		labelView.setLayoutParams(layoutParams);
		rl_content.addView(labelView);
	}

	/**
	 * 显示头像-myding
	 */
	public static void setHead(Context context, RelativeLayout rl_content, String head) {
		CircularImage iconView = new CircularImage(context);
		iconView.setLayoutParams(
				new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.my_iconW), context.getResources().getDimensionPixelSize(R.dimen.my_iconW)));
		setIcon(context, iconView, head);
		rl_content.addView(iconView);
	}

	public static void setHeadMin(Context context, RelativeLayout rl_content, String head) {
		CircularImage iconView = new CircularImage(context);
		iconView.setLayoutParams(
				new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.iconW), context.getResources().getDimensionPixelSize(R.dimen.iconW)));
		setIcon(context, iconView, head);
		rl_content.addView(iconView);
	}

	/**
	 * 显示选中的通讯录
	 * 
	 * @param context
	 * @param ll_choose_icon
	 * @param name
	 * @param head
	 */
	public static void selectedContactsIcon(Context context, LinearLayout ll_choose_icon, String name, String head) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		CircularImage icon = new CircularImage(context);
		TextView tvName = new TextView(context);
		tvName.setGravity(Gravity.CENTER_HORIZONTAL);
		tvName.setTextColor(Color.WHITE);
		if (head == null || head.equals("")) {
			// The size is GlobalParameter.iconWidth converted from dip to pixels, matching the
			// image cases below.
			RelativeLayout rl_content = new RelativeLayout(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, GlobalParameter.iconWidth),
					DensityUtil.dip2px(context, GlobalParameter.iconWidth));
			setCustomIcon(context, rl_content, StringSplitUtils.getLastW(name));
			rl_content.setLayoutParams(layoutParams);
			ll.addView(rl_content);
		} else {
			if (head.startsWith("head")) {
				setIcon(context, icon, head);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, GlobalParameter.iconWidth),
						DensityUtil.dip2px(context, GlobalParameter.iconWidth));
				// setMargins takes raw pixels, so this 5 is not scaled by density the way the
				// width is.
				params.setMargins(5, 0, 5, 0);
				icon.setLayoutParams(params);
				ll.addView(icon);
			} else {
				String url = ImageDisplayUtil.setImageUrl(head);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, GlobalParameter.iconWidth),
						DensityUtil.dip2px(context, GlobalParameter.iconWidth));
				params.setMargins(5, 0, 5, 0);
				icon.setLayoutParams(params);
				ImageDisplayUtil.display(context, icon, url);
				ll.addView(icon);
			}
		}
		tvName.setText(name);
		ll.addView(tvName);
		ll_choose_icon.addView(ll);
	}

	// ----------------JPUSH----------------------------------
	/**
	 * 初始化 JPush 并设置通知样式
	 * 
	 * @param context
	 */
	public static void jpushInit(Context context) {
		JPushInterface.setDebugMode(false); // 关闭调试日志
		JPushInterface.init(context); // 初始化 JPush

		basiPushNotificationBuilder(context);// 标准推送
	}

	/** 自定义个案 */
	public static void setCustomizedNotification(Context context) {
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		builder.statusBarDrawable = R.drawable.ding_noti_small;
		builder.layoutIconDrawable = R.drawable.ding_noti;
		JPushInterface.setPushNotificationBuilder(2, builder);
		Logger.d("tools", "RegistrationID=======" + JPushInterface.getRegistrationID(context));
	}

	/** 标准推送 */
	private static void basiPushNotificationBuilder(Context context) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		builder.statusBarDrawable = R.drawable.ding_noti;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
		builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为震动，闪灯
		JPushInterface.setPushNotificationBuilder(2, builder);
		Logger.d("tools", "getRegistrationID==" + JPushInterface.getRegistrationID(context));

	}

	// -----------------JPUSH END-----------------------------------
	public static boolean isApplicationBroughtToBackground(Context context) {
		boolean result = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				result = false;
			} else {
				result = true;
			}
		}
		Logger.d("  ", "isApplicationBroughtToBackground===" + result);
		return result;

	}

	/** 是否锁屏 */
	public static boolean isLockScreen(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
}

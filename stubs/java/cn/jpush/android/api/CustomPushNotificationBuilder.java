/*
 * Stand-in for the JPush SDK's CustomPushNotificationBuilder (cn.jpush.android.api): a notification
 * look with the app's own layout and its icon, title and text ids.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

	public int layoutIconDrawable;

	/**
	 * The layout and view ids are ignored here, while JPush's builder lays out notifications with
	 * them.
	 */
	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		super(context);
	}
}

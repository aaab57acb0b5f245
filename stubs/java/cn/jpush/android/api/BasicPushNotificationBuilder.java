/*
 * Stand-in for the JPush SDK's BasicPushNotificationBuilder (cn.jpush.android.api): the look of push
 * notifications, as Tools sets it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}

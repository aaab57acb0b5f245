/*
 * Stand-in for the QQ SDK's QQAuth (com.tencent.connect.auth): gives the token the share objects are
 * made with.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token = new QQToken();

	/**
	 * Both arguments are ignored; the SDK's token keeps the appId.
	 */
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}

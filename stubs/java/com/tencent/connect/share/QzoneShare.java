/*
 * Stand-in for the QQ SDK's QzoneShare (com.tencent.connect.share): handed to the QQ client as QQShare
 * does (mqqapi://share/to_qzone), or answered with onError when it is not installed.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QzoneShare {

	/**
	 * Context and token are ignored, unlike the SDK.
	 */
	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QQShare.handOn(activity, "mqqapi://share/to_qzone", params, listener);
	}
}

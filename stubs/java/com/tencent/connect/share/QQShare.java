/*
 * Stand-in for the QQ SDK's QQShare (com.tencent.connect.share). The SDK hands a share to the QQ
 * client: on the main thread, when the package com.tencent.mobileqq is installed, an mqqapi:// view in
 * that package with the share's params as extras; otherwise the request is answered with onError.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {

	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";

	/**
	 * Context and token are ignored here, unlike the SDK.
	 */
	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		handOn(activity, "mqqapi://share/to_fri", params, listener);
	}

	static void handOn(Activity activity, String uri, Bundle params, IUiListener listener) {
		// Only onError is ever called; the SDK calls onComplete or onCancel once QQ returns its
		// result to the activity.
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			} catch (PackageManager.NameNotFoundException e) {
				listener.onError(new UiError(-6, "QQ client not installed", null));
				return;
			}
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.tencent.mobileqq").putExtras(params));
		});
	}
}

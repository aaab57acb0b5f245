/*
 * Stand-in for the QQ SDK's QzoneShare (com.tencent.connect.share). The SDK hands a share to the QQ
 * client; there is none here, so the request is answered, on the main thread, with onError.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QzoneShare {

	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError(-6, "QQ client not installed", null)));
	}
}

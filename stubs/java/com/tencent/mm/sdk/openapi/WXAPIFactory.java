/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). Its IWXAPI sees WeChat as
 * installed when the package com.tencent.mm is; registerApp answers whether it is, and sendReq, as the
 * SDK does, hands a share to that client (an activity start in com.tencent.mm with the request as extras).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature and appId are both ignored here; with checkSignature true, the SDK verifies
	 * the WeChat client's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		final Context app = context.getApplicationContext();
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				// Nothing is registered; the SDK's registerApp sends the appId to WeChat.
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					app.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// The request's arguments are not checked; the SDK validates them and returns
				// false for a bad request.
				if (!isWXAppInstalled()) {
					return false;
				}
				Intent i = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("transaction", req.transaction);
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req r = (SendMessageToWX.Req) req;
					i.putExtra("scene", r.scene).putExtra("title", r.message.title).putExtra("description", r.message.description)
							.putExtra("thumbData", r.message.thumbData);
					if (r.message.mediaObject instanceof WXWebpageObject) {
						i.putExtra("webpageUrl", ((WXWebpageObject) r.message.mediaObject).webpageUrl);
					}
				}
				app.startActivity(i);
				return true;
			}
		};
	}
}

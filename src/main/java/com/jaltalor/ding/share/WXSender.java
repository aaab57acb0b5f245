/*
 * Sends a WeChat webpage message with a title, description and thumbnail, either to a chat or to
 * Moments. If WeChat is not installed, it only shows a toast. The description is cut to 140
 * characters, a default thumbnail is used when none is given, and each request gets a transaction
 * id with a time suffix.
 */
package com.jaltalor.ding.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.MBitMapUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * 微信分享
 */
public class WXSender {

	/**
	 * The size passed to MBitMapUtils.scale for the thumbnail.
	 */
	public static final int WX_MAX_LENGTH = 128;
	/**
	 * Values for the mark argument that select the scene: chat or Moments.
	 */
	public static final int SHARE_TO_FRIENDS = 0;
	public static final int SHARE_TO_MOMENTS = 1;

	public static void sendToWX(Context context, WXMediaMessage.IMediaObject mediaObject,
			String title, String description, Bitmap thumb, int mark) {

		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = mediaObject;
			msg.title = title;
			// A 200-character description, for example, keeps only its first 140 characters. A
			// null description throws here.
			msg.description = description.length() > 140 ? description
					.substring(0, 140) : description;

			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.share_test);
			}
			MBitMapUtils.scale(thumb, WX_MAX_LENGTH);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("ding");
			req.message = msg;
			// Any mark other than the two constants leaves req.scene unset.
			if (mark == SHARE_TO_FRIENDS) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (mark == SHARE_TO_MOMENTS) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			Logger.d("hhhhhhh","api.sendRep");
			api.sendReq(req);
		}
	}

	/**
	 * Returns the type followed by the current time in milliseconds. A null type gives the
	 * millisecond count alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}

/*
 * Shows a share sheet and sends the app's share text to WeChat chat or Moments, SMS, QQ, mail,
 * Qzone or the clipboard. The one-argument constructor sets up the QQ auth object and the QQ and
 * Qzone share objects from its token. onCreate inflates the layout and binds every target view to
 * onClick. onClick dispatches on the view id, runs one share path and then dismisses the dialog.
 * The WeChat path adds the user's uid to the share URL. The QQ call runs on a new thread, and the
 * Qzone call runs on the caller's thread.
 */
package com.jaltalor.ding.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.URLManager;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享的对话框
 */
public class ShareDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * fromMark gets FROM_STRATEGY from the one-argument constructor and FROM_NEWS from the
	 * two-argument one.
	 */
	private static final int FROM_NEWS = 1;
	private static final int FROM_STRATEGY = 3;
	public static final String TAG = "ShareDialog";
	private Activity activity;
	/**
	 * Static, so each new dialog built with the one-argument constructor replaces the previous
	 * auth object.
	 */
	public static QQAuth mQQAuth;

	private int fromMark;
	private String news;
	private QQShare mQQShare = null;
	private QzoneShare mQzoneShare;

	/**
	 * The share objects are built from the auth object's token, so the auth object has to be
	 * created first.
	 */
	public ShareDialog(Activity activity) {
		super(activity, R.style.dialog);
		this.activity = activity;
		fromMark = FROM_STRATEGY;
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", activity);
		mQQShare = new QQShare(activity, mQQAuth.getQQToken());
		mQzoneShare = new QzoneShare(activity, mQQAuth.getQQToken());
	}

	/**
	 * Sets the activity and the FROM_NEWS mark only.
	 */
	public ShareDialog(Activity activity, String news) {
		super(activity, R.style.dialog);
		this.activity = activity;
		fromMark = FROM_NEWS;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before intialView, because findViewById searches the content
		// view.
		setContentView(R.layout.dialog_share);
		intialView();
	}

	private void intialView() {

		TextView ivShareToFriends = (TextView) findViewById(R.id.tv_share_friends);
		ivShareToFriends.setOnClickListener(this);

		TextView ivShareToMoments = (TextView) findViewById(R.id.tv_share_moments);
		ivShareToMoments.setOnClickListener(this);

		TextView ivShareToSms = (TextView) findViewById(R.id.tv_share_sms);
		ivShareToSms.setOnClickListener(this);

		TextView ivShareToQQ = (TextView) findViewById(R.id.tv_share_QQ);
		ivShareToQQ.setOnClickListener(this);

		TextView ivShareToMail = (TextView) findViewById(R.id.tv_share_mail);
		ivShareToMail.setOnClickListener(this);

		TextView ivShareToQzone = (TextView) findViewById(R.id.tv_share_Qzone);
		ivShareToQzone.setOnClickListener(this);

		TextView ivShareTocopy = (TextView) findViewById(R.id.tv_share_copy);
		ivShareTocopy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_friends:
			shareToWX(WXSender.SHARE_TO_FRIENDS);
			break;
		case R.id.tv_share_moments:
			shareToWX(WXSender.SHARE_TO_MOMENTS);
			break;
		case R.id.tv_share_sms:
			shareSms();
			break;
		case R.id.tv_share_QQ:
			share2QQ();
			break;
		case R.id.tv_share_mail:
			sendMail();
			break;
		case R.id.tv_share_Qzone:
			shareToQQzone();
			break;
		case R.id.tv_share_copy:
			// Copies the same text that shareSms puts into the SMS body.
			copyToClipboard(Constant.shareSMSDes);
			break;
		}
		// Runs after every click, including a view id that no case matches.
		dismiss();
	}

	private void sendMail() {
		// A plain-text SEND intent, so any app that accepts text can take the subject and body.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, Constant.shareTitle);
		email.putExtra(android.content.Intent.EXTRA_TEXT, Constant.shareDes);
		activity.startActivity(email);
	}

	private void shareSms() {

		// "smsto:" has no number, so the user picks the recipient in the SMS app.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		sendIntent.putExtra("sms_body", Constant.shareSMSDes);
		activity.startActivity(sendIntent);
	}

	/**
	 * QQ分享的实现
	 */
	public void share2QQ() {
		// The QQ share needs a bundle with the target URL, title, image URL, summary and app name.
		Bundle bundle = new Bundle();
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Constant.shareUrl);
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, Constant.shareTitle);
		String imageUrl = "http://m.reminder.example/app_icon.png";
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, Constant.shareDes);
		bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "盯着点");
		doShareToQQ(bundle);

	}

	/**
	 * Calls shareToQQ on a new thread. The listener's methods are empty, so success, error and
	 * cancel all look the same to this class.
	 */
	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onError(UiError e) {
					}

					@Override
					public void onComplete(Object response) {

					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	/**
	 * QQ空间分享
	 */
	private void shareToQQzone() {
		final Bundle params = new Bundle();
		// The image URLs must be stored as an ArrayList under "imageUrl".
		params.putInt("req_type", 1);
		params.putString("title", Constant.shareTitle);
		params.putString("summary", Constant.shareDes);
		params.putString("targetUrl",
				Constant.shareUrl);
		ArrayList<String> imageUrls = new ArrayList<String>(); // 图片列表
		String imageUrl = "http://m.reminder.example/app_icon.png";
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);
		// Unlike doShareToQQ, this call runs on the caller's thread.
		mQzoneShare.shareToQzone(activity, params, new BaseUiListener());

	}

	/**
	 * A listener that does nothing for complete, error or cancel.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onComplete(Object arg0) {
		}

		@Override
		public void onCancel() {
		}

	}

	/**
	 * Runs the Qzone call on a new thread with empty callbacks, in the same way doShareToQQ does
	 * for QQ.
	 */
	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQzoneShare.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onError(UiError arg0) {
					}

					@Override
					public void onComplete(Object arg0) {

					}

					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	private void shareToWX(int mark) {

		URLManager urlManager = URLManager.getInstance(activity);
		// If getInstance returns null, nothing is sent, but onClick still dismisses the dialog.
		if (urlManager != null) {
			WXWebpageObject webObject = new WXWebpageObject();
			String uid = urlManager.getUid();
			webObject.webpageUrl = getShareUrl(Constant.shareUrl, uid);
			// The thumb is null, so WXSender falls back to its bundled drawable.
			WXSender.sendToWX(activity, webObject, Constant.shareTitle,
					Constant.shareDes, null, mark);
		}
	}

	/**
	 * Appends the uid as the only query parameter, for example "share" and "42" give
	 * "share?uid=42". A null uid is appended as the text "null".
	 */
	private String getShareUrl(String coarseUrl, String uid) {
		StringBuilder sb = new StringBuilder();
		sb.append(coarseUrl).append("?").append("uid=").append(uid);
		return sb.toString();
	}

	public void copyToClipboard(String shareUrl) {
		// 获取系统剪贴板
		ClipboardManager cmb = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);

		cmb.setText(shareUrl);
		Toast.makeText(activity, "已将链接复制到剪贴板", Toast.LENGTH_SHORT).show();

	}

}

/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), as ImageDisplayUtil uses it: display shows
 * the loading drawable, fetches the image over HTTP on a worker thread, decodes it no larger than
 * needed for the config's size, and hands the bitmap (or the failed drawable) to the callback on the
 * main thread. It keeps no cache, so the clear calls have nothing to do.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	/** 控件 -> 最后一次要显示的地址；列表复用控件时，旧地址的结果不再显示 */
	private final Map<View, String> shown = new WeakHashMap<View, String>();

	/**
	 * The context is ignored here, while xUtils' constructor uses it to find its disk cache
	 * directory.
	 */
	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		shown.put(container, uri);
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(config.getLoadingDrawable());
		}
		executor.execute(() -> {
			final Bitmap bitmap = load(uri, config.getBitmapMaxSize());
			mainHandler.post(() -> {
				if (shown.get(container) != uri) {
					return;
				}
				if (bitmap != null) {
					callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
				} else {
					callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
				}
			});
		});
	}

	public void clearMemoryCache() {
	}

	public void clearDiskCache() {
	}

	/** 取消未完成的加载，它们不再回调 */
	public void cancel() {
		executor.shutdownNow();
		executor = Executors.newFixedThreadPool(3);
		mainHandler.post(shown::clear);
	}

	/**
	 * Only URLs that HttpURLConnection can open will load. A bare file path fails as a malformed
	 * URL and goes to onLoadFailed, while xUtils' BitmapUtils also loads local files and assets.
	 */
	private static Bitmap load(String uri, BitmapSize maxSize) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			byte[] data;
			try (InputStream in = conn.getInputStream()) {
				data = in.readAllBytes();
			} finally {
				conn.disconnect();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (maxSize != null) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inSampleSize = 1;
				while (options.outWidth / (options.inSampleSize * 2) >= maxSize.getWidth()
						&& options.outHeight / (options.inSampleSize * 2) >= maxSize.getHeight()) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.e("BitmapUtils", "load " + uri, e);
			return null;
		}
	}
}

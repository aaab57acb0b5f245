/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal), with the download the app makes: a worker thread
 * GETs the url with HttpURLConnection and writes the body to the target path; onLoading (at most once
 * a second, and once at the end), then onSuccess(file) or onFailure run on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	/**
	 * Returns nothing, so a download can't be stopped; afinal's download returns an HttpHandler
	 * for that and calls onStart first.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					int status = conn.getResponseCode();
					if (status >= 300) {
						String message = "response status error code:" + status;
						handler.post(() -> callBack.onFailure(new IOException(message), status, message));
						return;
					}
					long count = conn.getContentLengthLong();
					File file = new File(target);
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						long current = 0;
						long noticed = 0;
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
							current += n;
							if (System.currentTimeMillis() - noticed >= 1000) {
								noticed = System.currentTimeMillis();
								final long loaded = current;
								handler.post(() -> callBack.onLoading(count, loaded));
							}
						}
						final long loaded = current;
						handler.post(() -> callBack.onLoading(count, loaded));
					}
					handler.post(() -> callBack.onSuccess(file));
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				handler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
			}
		}).start();
	}
}

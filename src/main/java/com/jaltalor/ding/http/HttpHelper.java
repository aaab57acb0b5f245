/*
 * Runs one HTTP request on a new background thread and reports the outcome to an Observer, tagged
 * with the actionId given at construction. execute chooses GET or POST from the httpWay code. post
 * turns the map into form pairs. Both pass the response text from HttpUtils to handleResult, which
 * parses it into an instance of cls and always ends in one observer.update call. That call runs on
 * the worker thread, not on the thread that called execute.
 */
package com.jaltalor.ding.http;

import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.utils.FastJsonUtils;
import com.jaltalor.ding.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * T is the type the JSON body is parsed into. One instance is bound to one url and one actionId,
 * but execute may be called repeatedly, and each call starts its own thread.
 */
public class HttpHelper<T> {
	/** TAG */
	public static final String TAG = "HttpHelper";
	/** get请求 */
	public static final int HTTP_GET = 2;
	/** post请求 */
	public static final int HTTP_POST = 1;
	
	/** url地址 */
	private String url;
	/** class */
	private Class<T> cls;
	/**
	 * Echoed unchanged as the first argument of every observer.update, so one Observer can tell
	 * its requests apart.
	 */
	private int actionId;
	/**
	 * handleResult calls this on every path, so it must not be null.
	 */
	private Observer observer;
	/** OutTimeListener callback */
	private OutTimeListener callback;

	/**
	 * HttpHelper构造函数
	 * 
	 * @param url
	 *            存储url
	 * @param cls
	 *            Class<T>
	 * @param actionId
	 *            存储actionId
	 * @param observer
	 *            Observer监听器实例化对象
	 * @param callback
	 * 			  OutTimeListener回调事件监听器
	 */
	public HttpHelper(String url, Class<T> cls, int actionId,
			Observer observer,OutTimeListener callback) {
		super();
		this.url = url;
		this.cls = cls;
		this.actionId = actionId;
		this.observer = observer;
		this.callback = callback;
	}

	/**
	 * 分别使用post 和get请求执行网络操作
	 * 
	 * @param httpWay
	 *            请求方式，post或者get网络请求方式
	 * @param params
	 *            Map<String, String>
	 */
	public void execute(final int httpWay, final Map<String, String> params) {
		// Nothing joins or cancels this thread, so execute returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A POST with null params, or an httpWay other than the two constants, sends
				// nothing and never calls observer.update.
				if (httpWay == HTTP_POST && params != null) {
					post(params);
				} else if (httpWay == HTTP_GET) {
					get();
				}
			}
		}).start();
	}
	/**
	 * 请求网络
	 */
	private void get() {
		Logger.i(TAG, "======url==>>" + url);
		// HttpUtils.get returns null for a null url and "" after a failure; handleResult treats
		// both as an empty response.
		handleResult(HttpUtils.get(url, callback));
	}

	/**
	 * post请求，调用handleResult处理数据
	 * 
	 * @param params
	 *            Map<String, String>
	 */
	private void post(Map<String, String> params) {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			postParams.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue()));
			Logger.i(TAG, "======postParams==>>" + "key=" + entry.getKey()
					+ ",value=" + entry.getValue());
		}
		Logger.i(TAG, "======url==>>" + url);
		handleResult(HttpUtils.post(postParams, url,callback));
	}

	/**
	 * 处理网络请求，并消息调用回应
	 * 
	 * @param resultStr
	 *            网络获取的字符串
	 */
	private void handleResult(String resultStr) {
		Logger.d(TAG, "resultStr==handleResult==" + resultStr);
		// Null, "" and "{}" bodies are all reported the same way, with a null result and a null
		// string.
		if (resultStr == null || resultStr.equals("")
				|| resultStr.equals("{}")) {
			Logger.e(TAG, "http返回为空指针或空字符串");
			observer.update(actionId, null, null);
		} else {
			// The literal text exit skips JSON parsing and is passed as both the result object and
			// the raw string.
			if (resultStr.equals("exit")) {
				observer.update(actionId, resultStr, resultStr);
			} else {

				T t = FastJsonUtils.getResult(resultStr, cls);
				if (t != null) {
					observer.update(actionId, t, resultStr);
				} else {
					// 解析不了的返回也通知，和空返回一样给null
					observer.update(actionId, null, null);
				}
			}
		}
	}

}

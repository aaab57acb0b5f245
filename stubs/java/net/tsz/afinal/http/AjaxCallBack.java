/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http): what FinalHttp.download reports, on the
 * main thread.
 */
package net.tsz.afinal.http;

/**
 * afinal's AjaxCallBack also has onStart.
 */
public abstract class AjaxCallBack<T> {

	/** count 为总字节数（未知时为 -1），current 为已下载字节数 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo 为 HTTP 状态码（连接或读写出错时为 0） */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

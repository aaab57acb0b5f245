/*
 * Static HTTP helpers built on the Apache HttpClient API, plus an image downloader with a file
 * cache. get and post each create a client with 20-second connect and read timeouts and run one
 * request. On status 200 they pass the body to dataProcess, which decompresses it through
 * CompressUtils and then URL-decodes it as UTF-8. Any other status, and any exception, calls
 * callback.outTimeHandle("") and leaves the result as "", so callers cannot tell a failure from an
 * empty body. getImageURI stores downloaded images in a cache directory under an MD5-based name
 * and reuses them on later calls.
 */
package com.jaltalor.ding.http;

import android.net.Uri;

import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.utils.CompressUtils;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	public static final String TAG = "HttpUtils";

	/**
	 * 用来进行网络访问的的get请求
	 * 
	 * @param url
	 * @return
	 */
	public static String get(String url, OutTimeListener callback) {
		// Returns null only for a null url. Once a url is present the result starts as "", so
		// every failure path returns "" rather than null.
		String result = null;
		if (url != null) {
			result = "";
			HttpClient client = null;
			HttpGet get;
			try {
				// A new client is built for every call and shut down in the finally block; no
				// connection is reused between requests.
				client = new DefaultHttpClient();
				get = new HttpGet(url);
				// 设置网络访问超时时间
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams
						.setConnectionTimeout(params, 20000);// 设置请求超时时间20秒
				HttpConnectionParams.setSoTimeout(params, 20000);// 读取超时时间20秒
				get.setParams(params);
				// 按照URL取数据
				HttpResponse response = client.execute(get);
				// 判断请求是否成功
				int statusCode = response.getStatusLine().getStatusCode();
				Logger.d(TAG, "===HttpUtils===statusCode====" + statusCode);
				// Only exactly 200 counts as success. A 204 or 302, for example, also calls
				// outTimeHandle even though no timeout occurred.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					Logger.i(TAG, "===HttpUtils===entity=" + entity);
					if (!entity.equals(null) && !entity.equals("")
							&& entity != null) {
						result = dataProcess(entity);
						Logger.d(TAG, "===HttpUtils===result========" + result);
					} else {
						result = "";
					}
				}else{
					// callback is dereferenced on every failure path, so it must not be null
					// whenever the request can fail.
					callback.outTimeHandle("");
				}
			} catch (ClientProtocolException e) {
				Logger.d(TAG, "网络连接超时===============");
				callback.outTimeHandle("");
				e.printStackTrace();
			} catch (IOException e) {
				callback.outTimeHandle("");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				callback.outTimeHandle("");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.d(TAG, "网络连接超时===============");
				callback.outTimeHandle("");
				e.printStackTrace();
			} finally {
				if (client != null) {// 每次请求新建的client，用完关掉它的连接
					client.getConnectionManager().shutdown();
				}
			}
		}
		return result;
	}

	/**
	 * 用来进行网络访问的的post请求
	 * 
	 * @param qparams
	 * @param url
	 * @return
	 */
	public static String post(List<NameValuePair> qparams, String url, OutTimeListener callback) {
		String result = null;
		// A null or empty parameter list sends nothing and returns null, whereas get returns null
		// only for a null url.
		if (qparams != null && qparams.size() >= 1) {
			HttpClient client = null;
			HttpPost post;
			result = "";
			try {
				client = new DefaultHttpClient();
				post = new HttpPost(url);
				// 设置网络访问超时时间
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams
						.setConnectionTimeout(params, 20000);// 设置请求超时时间20秒
				HttpConnectionParams.setSoTimeout(params, 20000);// 读取超时时间20秒
				post.setParams(params);

				// The pairs are sent as a form-encoded body in UTF-8, so keys and values need no
				// manual escaping.
				post.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));
				HttpResponse response = client.execute(post);
				// 判断请求是否成功
				int statusCode = response.getStatusLine().getStatusCode();
				Logger.d(TAG, statusCode + "");
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					Logger.i(TAG, "===HttpUtils==post=entity=" + entity);
					result = dataProcess(entity);
					Logger.d(TAG, "===HttpUtils===result========" + result);
				}else{
					callback.outTimeHandle("");
				}
			} catch (ClientProtocolException e) {
				callback.outTimeHandle("");
				e.printStackTrace();
			} catch (IOException e) {
				callback.outTimeHandle("");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				callback.outTimeHandle("");
				e.printStackTrace();
			} catch (Exception e) {
				callback.outTimeHandle("");
				e.printStackTrace();
			} finally {
				if (client != null) {// 每次请求新建的client，用完关掉它的连接
					client.getConnectionManager().shutdown();
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 对易此项目中网络请求的数据作解压缩解密处理
	 * 
	 * @param HttpEntity
	 *            entity
	 * @return String result (解压缩解密后的最终字符串)
	 * @throws IOException
	 */
	private static String dataProcess(HttpEntity entity) throws IOException {
		// Order matters: the bytes are decompressed first and only the resulting text is
		// URL-decoded. A null, empty or literal "null" decompression result becomes "" and is not
		// decoded.
		String result;
		byte[] strByte = EntityUtils.toByteArray(entity);
		// This log decodes the still-compressed bytes with the platform default charset, so it
		// shows raw bytes, not readable text.
		Logger.d(TAG, "===HttpUtils===strByte=====" + new String(strByte));
		result = CompressUtils.strByteUnCompress(strByte);
		Logger.d(TAG,
				"===HttpUtils===result===dataProcess==" + result);
		if (result != null && !result.equals("null") && !result.equals("")) {
			// URLDecoder also turns '+' into a space. It throws IllegalArgumentException on a
			// malformed % escape, and the handlers in get or post turn that into a failure
			// callback.
			result = URLDecoder.decode(result, "UTF-8");
		} else {
			result = "";
		}
		return result;
	}
    public static Uri getImageURI(String path, File cache) throws Exception {   
        // Example: a path ending in "/a.png" gives the MD5 of the whole path followed by ".png".
        // The path must contain a dot, because lastIndexOf returns -1 otherwise and substring(-1)
        // throws.
        String name=MD5.getMD5(path)+path.substring(path.lastIndexOf("."));//为了是缓存图片名字不相同
        File file=new File(cache, name); 
        // A cached file is returned without any network access, and it is never checked for
        // freshness.
        if(file.exists()){//如果图片存在
            return Uri.fromFile(file);
        }else{//如果图片不存在 
        // 网络访问，图片不存在
        URL url = new URL(path);   
        HttpURLConnection conn=(HttpURLConnection) url.openConnection(); 
        conn.setConnectTimeout(20000);   
        conn.setRequestMethod("GET");   
        conn.setDoInput(true);   
        // Any status other than 200 writes no file and falls through to return null.
        if (conn.getResponseCode()==200){ 
            InputStream is = conn.getInputStream();  
            FileOutputStream fos=new FileOutputStream(file);  
            byte[] buffer=new byte[1024];  
            int len=0;  
            try {
            while((len=is.read(buffer))!=-1){  
                fos.write(buffer, 0, len); 
            }  
            } catch (IOException e) {//下载中断：删掉不完整的文件，免得下次当缓存用
                // The stream is closed before the delete, because an open handle can block
                // deletion on some platforms. The finally block closes it again, which has no
                // further effect on a closed FileOutputStream.
                fos.close();
                file.delete();
                throw e;
            } finally {
            is.close();  
            fos.close();  
            }
            return Uri.fromFile(file);  
        }
        }
        return null;  
    }
}

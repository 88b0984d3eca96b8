/*
 * Offers send as another name for the inherited post, passing every argument through unchanged.
 */
package cn.melsadex.android.net.http;

import android.content.Context;

import org.apache.http.HttpEntity;

/**
 * 业务接口的HTTP请求，结果在主线程回调
 */
public class HttpRequest extends HttpClient {

	/**
	 * 发送请求内容（POST），同 {@link #post}
	 */
	public void send(Context context, String url, HttpEntity entity, String contentType,
			HttpCallback callback) {
		post(context, url, entity, contentType, callback);
	}
}

/*
 * Sends POST requests on a shared cached thread pool and hands the status code and body text to an
 * HttpCallback on the main thread. Timeouts come from HttpUtils.state. Every outcome, an HTTP
 * response or any exception, reaches the callback through a single main-thread post.
 */
package cn.melsadex.android.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import cn.melsadex.android.AppLog;
import cn.melsadex.android.net.HttpUtils;
import cn.melsadex.android.net.IoUtils;

/**
 * 异步HTTP客户端：请求在后台线程执行，结果通过 {@link HttpCallback} 在主线程返回
 */
public class HttpClient {
	/** 后台请求线程池 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** 主线程回调 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 异步提交HTTP POST请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            网址
	 * @param entity
	 *            请求内容，为null时发送空内容
	 * @param contentType
	 *            内容类型，优先于entity自带的类型
	 * @param callback
	 *            结果回调
	 */
	public void post(Context context, final String url, final HttpEntity entity,
			final String contentType, final HttpCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(HttpUtils.state.connectTimeout);
					conn.setReadTimeout(HttpUtils.state.readTimeout);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					// Output is enabled before the request method is set, and all headers must be
					// set before getOutputStream is called.
					conn.setRequestMethod("POST");
					if (entity != null) {
						Header h = entity.getContentType();
						if (h != null)
							conn.setRequestProperty(h.getName(), h.getValue());
						h = entity.getContentEncoding();
						if (h != null)
							conn.setRequestProperty(h.getName(), h.getValue());
					}
					// This is set after the entity's own headers, so it replaces any Content-Type
					// the entity supplied.
					if (contentType != null)
						conn.setRequestProperty("Content-Type", contentType);

					AppLog.log("post to: " + url);
					OutputStream os = conn.getOutputStream();
					// With no entity, closing the stream sends an empty body.
					if (entity != null)
						IoUtils.copyStream(entity.getContent(), os);
					else
						os.close();

					final int statusCode = conn.getResponseCode();
					// Bodies of 4xx and 5xx responses come from the error stream, which may be
					// null; content is then null.
					InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
					// The bytes are decoded using the charset HttpUtils.resolveCharset returns for
					// this connection, given UTF-8 as its second argument.
					final String content = in != null
							? new String(IoUtils.readFully(in), HttpUtils.resolveCharset(conn, "UTF-8"))
							: null;
					// The connection is released on the worker before the result is posted.
					conn.disconnect();
					AppLog.log("post " + url + " -> " + statusCode);
					deliver(new Runnable() {
						@Override
						public void run() {
							// onComplete sends 2xx codes to onSuccess and every other code to
							// onFailure.
							callback.onComplete(statusCode, content);
						}
					});
				} catch (final Exception e) {
					// Malformed URLs, connect or read timeouts and stream errors all end here, and
					// the exception message is passed as the content.
					AppLog.log("post " + url + " failed: " + e);
					deliver(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, e.getMessage());
						}
					});
				}
			}

			// With a null callback the request still runs and logs its outcome, but nothing is
			// posted.
			private void deliver(Runnable r) {
				if (callback != null)
					mainHandler.post(r);
			}
		});
	}
}

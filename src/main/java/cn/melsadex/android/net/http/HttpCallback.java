package cn.melsadex.android.net.http;

import java.io.IOException;

/**
 * HTTP请求结果回调，所有方法都在主线程调用。
 * <p>
 * 收到应答时先调 onComplete；2xx 应答接着走 onSuccess(int, String) → onSuccess(String) → onResponse，
 * 其它状态码和网络异常走 onFailure → onResponse(null)。子类覆盖其中任一环节，调用 super 即可继续传递。
 */
public abstract class HttpCallback {

	/**
	 * 收到服务器应答
	 * 
	 * @param statusCode
	 *            HTTP状态码
	 * @param content
	 *            应答内容，没有内容时为null
	 */
	public void onComplete(int statusCode, String content) {
		// Only 200–299 counts as success. Any other code, 1xx and 3xx included, goes to onFailure
		// with the server's body still passed.
		if (statusCode >= 200 && statusCode < 300)
			onSuccess(statusCode, content);
		else
			onFailure(new IOException("HTTP status " + statusCode), content);
	}

	/**
	 * 请求成功
	 */
	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	/**
	 * 请求成功
	 */
	public void onSuccess(String content) {
		onResponse(content);
	}

	/**
	 * 请求失败
	 * 
	 * @param error
	 *            失败原因
	 * @param content
	 *            服务器返回的错误内容，或异常信息
	 */
	public void onFailure(Throwable error, String content) {
		// The failure body is dropped here, so onResponse(null) is the only failure signal.
		onResponse(null);
	}

	/**
	 * 请求结束
	 * 
	 * @param content
	 *            成功时为应答内容，失败时为null
	 */
	public void onResponse(String content) {
	}
}

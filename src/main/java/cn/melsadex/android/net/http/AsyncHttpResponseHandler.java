package cn.melsadex.android.net.http;

/**
 * {@link AsyncHttpClient} 的结果回调，在主线程调用
 */
public class AsyncHttpResponseHandler extends HttpCallback {
}

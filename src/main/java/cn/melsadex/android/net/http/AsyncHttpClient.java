package cn.melsadex.android.net.http;

/**
 * 异步HTTP客户端，配合 {@link AsyncHttpResponseHandler} 使用
 */
public class AsyncHttpClient extends HttpClient {
}

/*
 * Sends one HTTP request per call on a shared thread pool and turns the JSON reply into the
 * caller's class with Gson. Callers set up the single instance through synchronized setters.
 * callServiceAsync copies the root URL and content type under the same lock. The worker thread
 * then picks GET or POST from the kind of params it was given. Any outcome, including a network or
 * parse failure thrown as an Exception, ends in one onResponse on the main looper when a handler
 * is given.
 */
package com.melsadex.join.protocol.a7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;

import cn.melsadex.android.AppLog;
import cn.melsadex.android.net.HttpUtils;
import cn.melsadex.android.net.http.RequestParams;

/**
 * 业务接口调用：向根网址发请求，把JSON应答解析成调用方给出的类型，在主线程回调。
 * <p>
 * 全局共用一个实例：根网址、序列化方式和内容类型在调用前设置，并保留到下次设置；
 * callServiceAsync 在调用时取用当前的设置，之后再改不影响已发出的请求。
 */
public final class ServiceHelper {

	/** 请求与应答的序列化方式 */
	public enum SerializerType {
		JSON("application/json");

		/** 提交内容的缺省类型 */
		final String contentType;

		SerializerType(String contentType) {
			this.contentType = contentType;
		}
	}

	/**
	 * 结果回调
	 * 
	 * @param <T>
	 *            应答类型
	 */
	public interface ResponseHandlerT<T> {
		/**
		 * @param success
		 *            请求成功且应答解析成功
		 * @param result
		 *            解析出的应答对象，失败时为null
		 */
		void onResponse(boolean success, T result);
	}

	/** 不限定类型的结果回调 */
	public interface ResponseCallback extends ResponseHandlerT<Object> {
	}

	/** 不限定类型的结果回调 */
	public interface ResponseHandler extends ResponseCallback {
	}

	private static ServiceHelper helper;

	/**
	 * Threads are made on demand and reused when idle, so concurrent calls do not queue behind
	 * each other; the pool is static and shared by every call.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Gson gson = new Gson();

	private String rootUrl;
	private SerializerType serializerType = SerializerType.JSON;
	private String contentType;

	private ServiceHelper() {
	}

	/** 取得共用实例 */
	public static synchronized ServiceHelper getHelper() {
		if (helper == null)
			helper = new ServiceHelper();
		return helper;
	}

	/** 设置请求的根网址 */
	public synchronized void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	/** 设置序列化方式 */
	public synchronized void setSerializerType(SerializerType serializerType) {
		this.serializerType = serializerType;
	}

	/** 设置提交内容的类型，优先于序列化方式的缺省类型 */
	public synchronized void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * 异步调用接口
	 * 
	 * @param context
	 *            上下文
	 * @param params
	 *            null时GET根网址；{@link RequestParams}时作为查询串GET；其它对象以其字符串内容POST
	 * @param type
	 *            应答解析成的类型
	 * @param handler
	 *            结果回调，在主线程调用
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void callServiceAsync(Context context, final Object params, final Class type,
			final ResponseHandlerT handler) {
		final String url;
		final String postType;
		synchronized (this) {
			url = rootUrl;
			// An explicit content type wins; with none set, the serializer's default is used, e.g.
			// JSON gives application/json. Only the POST branch sends it.
			postType = contentType != null ? contentType : serializerType.contentType;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				boolean success = false;
				try {
					String content;
					// Null params mean a plain GET of the root URL itself, with no query string.
					if (params == null) {
						content = HttpUtils.getText(url, null, "UTF-8");
					} else if (params instanceof RequestParams) {
						content = HttpUtils.getText(
								RequestParams.getUrlWithQueryString(url, (RequestParams) params), null, "UTF-8");
					} else {
						content = HttpUtils.postText(url, null, new StringEntity(params.toString(), "UTF-8"),
								postType, "UTF-8");
					}
					// Gson returns null for an empty reply body, so success also needs a non-null
					// object; a body that is not valid JSON for type throws and leaves success
					// false with result null.
					result = gson.fromJson(content, type);
					success = result != null;
				} catch (Exception e) {
					// HttpUtils rethrows IOException unchecked; gson throws JsonParseException
					AppLog.log("callServiceAsync " + url + " failed: " + e);
				}
				// With no handler the request still runs and its result is dropped; copying into
				// final locals lets the posted Runnable capture the outcome.
				if (handler != null) {
					final boolean ok = success;
					final Object obj = result;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onResponse(ok, obj);
						}
					});
				}
			}
		});
	}
}

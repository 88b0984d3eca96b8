/*
 * Performs GET calls whose parameters become the query string, and returns the response text to a
 * listener on the main thread. The full URL is both the request address and the cache key, so the
 * same parameters added in a different order use a different cache file. Each call runs on a
 * shared cached thread pool. The chosen CallbackType decides whether the cache is read before the
 * network, after a network failure, or not at all. An optional global ResponseProxy sees each
 * non-null answer first and can take it over.
 */
package cn.melsadex.android.net.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.melsadex.android.AppLog;
import cn.melsadex.android.net.HttpUtils;
import cn.melsadex.android.net.IoUtils;
import cn.melsadex.android.net.http.RequestParams;

/**
 * JSON接口调用：以GET方式请求网址（参数拼成查询串），应答文本按需缓存在应用缓存目录
 */
public final class JSONApiHelper {

	/** 缓存策略 */
	public enum CallbackType {
		/** 只从网络取，不读也不写缓存 */
		NoCache,
		/** 有缓存时直接返回缓存，没有时从网络取并写入缓存 */
		CacheFirst,
		/** 总是从网络取并更新缓存，网络失败时返回缓存 */
		ForceUpdate
	}

	/** 接口应答回调，在主线程调用；请求失败且无缓存时内容为null */
	public interface StringResponseListener {
		/**
		 * Receives null when the fetch fails and no cache entry could be read, including every
		 * network failure under NoCache.
		 */
		void onResponse(String content);
	}

	/**
	 * 应答预处理：每个非空应答在交给监听者之前先经过它（在后台线程调用），返回true表示应答已处理，不再回调监听者
	 */
	public static abstract class ResponseProxy {
		/**
		 * @param content
		 *            应答内容
		 * @param isCache
		 *            是否来自缓存
		 * @return 已处理时返回true
		 */
		public boolean handleResponse(String content, boolean isCache) {
			// The three-argument overload forwards here, so a subclass can override either one; by
			// default nothing is handled.
			return false;
		}

		/**
		 * @param content
		 *            应答内容
		 * @param isCache
		 *            是否来自缓存
		 * @param cacheKey
		 *            缓存键，即完整请求网址
		 * @return 已处理时返回true
		 */
		public boolean handleResponse(String content, boolean isCache, String cacheKey) {
			// The cache key passed here is the full URL with its query string, the same string
			// that is hashed into the cache file name.
			return handleResponse(content, isCache);
		}
	}

	private static final String CACHE_DIR = "jsonapi";

	/**
	 * The pool creates threads on demand, so concurrent calls never wait for each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile so that a proxy set on one thread is seen by the pool threads that read it in
	 * isHandled.
	 */
	private static volatile ResponseProxy responseProxy;

	/**
	 * 设置全局应答预处理
	 * 
	 * @param proxy
	 *            预处理，为null时取消
	 */
	public static void setResponseProxy(ResponseProxy proxy) {
		responseProxy = proxy;
	}

	/**
	 * 异步调用JSON接口
	 * 
	 * @param context
	 *            上下文，用于定位缓存目录
	 * @param type
	 *            缓存策略
	 * @param url
	 *            接口网址
	 * @param params
	 *            查询参数，可为null
	 * @param listener
	 *            结果回调，在主线程调用
	 */
	public static void callJSONAPI(final Context context, final CallbackType type, String url,
			RequestParams params, final StringResponseListener listener) {
		// A null or empty params leaves the URL unchanged, as RequestParams.getUrlWithQueryString
		// shows.
		final String fullUrl = RequestParams.getUrlWithQueryString(url, params);
		// The cache file is resolved on the caller's thread; only the file I/O runs in the pool.
		final File cacheFile = cacheFile(context, fullUrl);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String content = null;
				boolean isCache = false;
				// CacheFirst with a readable cache file skips the network entirely, and isCache is
				// then true.
				if (type == CallbackType.CacheFirst) {
					content = readCache(cacheFile);
					isCache = content != null;
				}
				if (content == null) {
					// Reached for NoCache, for ForceUpdate, and for CacheFirst when the cache file
					// is absent or unreadable.
					content = fetch(fullUrl);
					if (content != null) {
						// Only a successful fetch is written, so a failed request never replaces
						// an older cached answer.
						if (type != CallbackType.NoCache)
							writeCache(cacheFile, content);
					} else if (type == CallbackType.ForceUpdate) {
						// ForceUpdate falls back to the cached copy only after the fetch fails,
						// and marks the result as coming from the cache.
						content = readCache(cacheFile);
						isCache = content != null;
					}
				}
				// When the proxy returns true, the listener is not called at all, not even with
				// null.
				if (content != null && isHandled(content, isCache, fullUrl))
					return;
				// A final copy is needed because the main-thread Runnable captures it.
				final String result = content;
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(result);
						}
					});
				}
			}
		});
	}

	/**
	 * 同步调用JSON接口（不使用缓存），须在后台线程调用
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            接口网址
	 * @param params
	 *            查询参数，可为null
	 * @return 应答内容，失败或已被预处理时返回null
	 */
	public static String syncCallJSONAPI(Context context, String url, RequestParams params) {
		String fullUrl = RequestParams.getUrlWithQueryString(url, params);
		// This path neither reads nor writes the cache, and it blocks the calling thread until
		// HttpUtils.getText returns or throws.
		String content = fetch(fullUrl);
		if (content != null && isHandled(content, false, fullUrl))
			return null;
		return content;
	}

	private static boolean isHandled(String content, boolean isCache, String cacheKey) {
		// Reading the volatile field once means a concurrent setResponseProxy(null) cannot clear
		// it between the null check and the call.
		ResponseProxy proxy = responseProxy;
		return proxy != null && proxy.handleResponse(content, isCache, cacheKey);
	}

	/** 网络请求，失败返回null */
	private static String fetch(String url) {
		try {
			// Any exception from the request is turned into a null result, which callCallJSONAPI
			// treats as a failed fetch.
			return HttpUtils.getText(url, null, "UTF-8");
		} catch (Exception e) {
			// HttpUtils rethrows IOException unchecked
			AppLog.log("callJSONAPI " + url + " failed: " + e);
			return null;
		}
	}

	/** Answers are kept outside getCacheDir(), whose size the settings show as the image cache they clear. */
	private static File cacheFile(Context context, String key) {
		// getDir creates the directory if needed, and the platform adds an app_ prefix to its
		// name.
		File dir = context.getDir(CACHE_DIR, Context.MODE_PRIVATE);
		// The MD5 hex of the URL gives a fixed 32-character file name with no URL characters in
		// it.
		return new File(dir, md5(key));
	}

	private static String readCache(File file) {
		// A missing file counts as a cache miss, so CacheFirst goes on to the network and
		// ForceUpdate delivers null.
		if (!file.isFile())
			return null;
		try {
			return new String(IoUtils.readFully(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			AppLog.log("read cache " + file + " failed: " + e);
			return null;
		}
	}

	private static void writeCache(File file, String content) {
		File dir = file.getParentFile();
		// If the directory cannot be created, the answer is still delivered and simply not cached.
		if (!dir.isDirectory() && !dir.mkdirs())
			return;
		// 先写临时文件再改名，读缓存的线程不会读到写了一半的内容
		File tmp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
		try {
			// The temp name ends with the writing thread's id, so two pool threads saving the same
			// URL at once never write into the same temp file.
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(content.getBytes("UTF-8"));
			out.close();
			// If the rename fails, the temp file is removed and any older cache file stays as it
			// was.
			if (!tmp.renameTo(file))
				tmp.delete();
		} catch (IOException e) {
			tmp.delete();
			AppLog.log("write cache " + file + " failed: " + e);
		}
	}

	/**
	 * Each of the 16 digest bytes becomes two lowercase hex digits through %02x on its unsigned
	 * value, giving 32 characters.
	 */
	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5 and UTF-8, so neither catch is
			// expected to run.
			throw new AssertionError(e);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Fetches text over HTTP with GET or POST through HttpURLConnection. Before connecting, the host
 * is resolved on a shared cached thread pool with a time limit. The body is then decoded with the
 * charset from the Content-Type header or a fallback. The static state object supplies the connect
 * and read timeouts and records the latest response code and headers. Each call resets that state
 * on entry, so concurrent calls overwrite each other's results. IOExceptions leave as unchecked
 * throws through sneakyThrow.
 */
package cn.melsadex.android.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;

import cn.melsadex.android.AppLog;

/**
 * HTTP网络访问工具集
 */
public final class HttpUtils {
	/**
	 * 共享的HTTP连接状态
	 */
	public static HttpState state = new HttpState();

	/**
	 * 获取HTTP文本
	 * 
	 * @param url
	 *            网址
	 * @param extras
	 *            头参数
	 * @param def
	 *            缺省编码
	 * @return 文本字符串
	 * @throws IOException
	 *             加载失败异常
	 */
	public static String getText(String url, Header[] extras, String def) {
		try {
			// Reset first, so a failure before any response leaves -1 and null, not the previous
			// call's values.
			state.responseCode = -1;
			state.headerFields = null;

			// dns lookup
			URL u = new URL(url);
			AppLog.log("dns lookup for: " + u.getHost());
			final int DNS_TIMEOUT = 3000; // 3s
			// Resolution is limited to 3000 ms; a failure or timeout throws UnknownHostException
			// whose message reads "in 3 seconds" (3000 / 1000).
			if (!HttpUtils.isHostResolvable(u.getHost(), DNS_TIMEOUT)) {
				throw new UnknownHostException("Faile to resolve " + u.getHost()
						+ " in " + DNS_TIMEOUT / 1000 + " seconds");
			}

			AppLog.log("connect to: " + url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(state.connectTimeout);
			conn.setReadTimeout(state.readTimeout);
			if (extras != null)
				for (final Header extra : extras)
					conn.setRequestProperty(extra.getName(), extra.getValue());

			// Recorded before getInputStream, which throws an IOException for error statuses such
			// as 404, so state still holds the code and headers after such a failure.
			state.responseCode = conn.getResponseCode();
			state.headerFields = conn.getHeaderFields();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String charset = resolveCharset(conn, def);
			AppLog.log("charset = " + charset);
			// copyStream closes both streams, and the whole body is buffered before it is decoded.
			IoUtils.copyStream(in, out);
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			// sneakyThrow always throws, so this throw is never reached; it only satisfies the
			// compiler, and the original IOException reaches the caller unchanged.
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * 提交HTTP POST方式调用
	 * 
	 * @param url
	 *            网址
	 * @param extras
	 *            头参数
	 * @param entity
	 *            HTTP内容实体
	 * @param type
	 *            内容类型
	 * @param def
	 *            缺省返回内容编码
	 * @return 返回内容字符串
	 * @throws IOException
	 *             提交失败异常
	 */
	public static String postText(String url, Header[] extras,
			HttpEntity entity, String type, String def) {
		try {
			state.responseCode = -1;
			state.headerFields = null;

			// dns lookup
			URL u = new URL(url);
			AppLog.log("dns lookup for: " + u.getHost());
			final int DNS_TIMEOUT = 3000; // 3s
			if (!HttpUtils.isHostResolvable(u.getHost(), DNS_TIMEOUT)) {
				throw new UnknownHostException("Faile to resolve " + u.getHost()
						+ " in " + DNS_TIMEOUT / 1000 + " seconds");
			}

			AppLog.log("connect to: " + url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(state.connectTimeout);
			conn.setReadTimeout(state.readTimeout);
			// Output must be enabled before getOutputStream is called at 346, or the body cannot
			// be written.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			if (extras != null)
				for (final Header extra : extras)
					conn.setRequestProperty(extra.getName(), extra.getValue());

			// entity must be non-null; its headers are applied first, so an explicit type at 343
			// replaces Content-Type.
			Header h = entity.getContentType();
			if (h != null) // post时内容编码信息需要自己传递
				conn.setRequestProperty(h.getName(), h.getValue());
			h = entity.getContentEncoding();
			if (h != null)
				conn.setRequestProperty(h.getName(), h.getValue());
			if (type != null) // 这里的值优于上面的设置
				conn.setRequestProperty("Content-Type", type);

			OutputStream os = conn.getOutputStream();
			// The body is written and the output stream closed before getResponseCode, which
			// completes the request.
			IoUtils.copyStream(entity.getContent(), os);
			state.responseCode = conn.getResponseCode();
			state.headerFields = conn.getHeaderFields();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String charset = resolveCharset(conn, def);
			AppLog.log("charset = " + charset);
			IoUtils.copyStream(in, out);
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Reads the body of a connection the caller has already configured, using UTF-8 when the
	 * header names no charset.
	 */
	public static String readText(URLConnection connection) {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String charset = resolveCharset(connection, "UTF-8");
			IoUtils.copyStream(in, out);
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Example: "text/html; charset=GBK" returns "GBK" at once. For "text/html" with def null, an
	 * HttpURLConnection gets "UTF-8", while any other URLConnection throws.
	 */
	public static String resolveCharset(URLConnection urlConnection, String def) {
		String charset = def != null ? def : "UTF-8";
		String contentType = urlConnection.getContentType();
		if (contentType != null) {
			HeaderElement[] values = BasicHeaderValueParser.parseElements(
					contentType, new BasicHeaderValueParser());

			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");

				if (param != null) {
					charset = param.getValue();
					return charset;
				}
			}
		}
		// A fallback is accepted only for HTTP connections; other connection types with no
		// declared charset fail with an IOException thrown unchecked.
		if (!(urlConnection instanceof HttpURLConnection)) {
			throw HttpUtils.<RuntimeException>sneakyThrow(new IOException(
					"Unabled to determine character encoding"));
		}
		return charset;
	}
	
	/** 线程池提供异步DNS查询 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * 检查DNS名称是否可解析
	 * 
	 * @param host
	 *            主机名称
	 * @param timeout
	 *            超时时间，毫秒
	 * @return 结果
	 */
	public static boolean isHostResolvable(String host, int timeout) {
		// Resolution runs on a pool thread, so the caller waits at most timeout ms, not for the
		// full system lookup.
		Future<InetAddress> result = executor.submit(new HostResolver(host));
		try {
			// HostResolver yields null when resolution fails, which counts as unresolvable.
			return result.get(timeout, TimeUnit.MILLISECONDS) != null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			// Cancelling with interrupt stops waiting on the task; the method then returns false
			// like the other failures.
			result.cancel(true);
		}
		return false;
	}

	/** 不声明地重新抛出受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the checked exception is thrown as is, without
		// being wrapped.
		throw (T) thrown;
	}

	/**
	 * 异步DNS查询
	 */
	public final static class HostResolver implements Callable<InetAddress> {
		private String host; // 主机名称

		public HostResolver(String host) {
			this.host = host;
		}

		// 阻塞型解址
		private InetAddress resolveAddress() {
			InetAddress result;
			try {
				// Blocks until the system resolver answers, which is why it runs on the executor.
				result = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		public InetAddress call() {
			return resolveAddress();
		}
	}

	/** HTTP连接超时设置与最近一次响应状态 */
	public final static class HttpState {
		/**
		 * Times are in milliseconds and are read on every request, so changing them affects all
		 * later calls.
		 */
		public int connectTimeout = 5000; // 5s 链接超时
		public int readTimeout = 30000; // 30s 读取超时

		/**
		 * Holds -1 and null while a request is in progress or after it fails before a response.
		 */
		public int responseCode;
		public Map<String, List<String>> headerFields;
	}
}

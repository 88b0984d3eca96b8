/*
 * Collects string parameters and renders them as a UTF-8 URL-encoded query string, then attaches
 * that string to a URL with the right separator.
 */
package cn.melsadex.android.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP请求参数，按加入顺序组成URL查询串
 */
public class RequestParams {
	/**
	 * A LinkedHashMap keeps insertion order; putting an existing key again replaces its value but
	 * keeps its first position.
	 */
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	/**
	 * 加入一个参数；同名参数后加入的覆盖先加入的，键或值为null时忽略
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void put(String key, String value) {
		if (key != null && value != null)
			urlParams.put(key, value);
	}

	/**
	 * 以UTF-8编码的查询串，如 a=1&b=2，不带前导的?
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0)
				result.append('&');
			// URLEncoder encodes both the name and the value, so a space becomes + and & or =
			// inside a value become %26 or %3D.
			result.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return result.toString();
	}

	/**
	 * 把参数接到网址后面：网址已有?时用&连接，以?或&结尾时直接接上
	 * 
	 * @param url
	 *            网址
	 * @param params
	 *            参数，可为null
	 * @return 完整网址
	 */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params == null)
			return url;
		String query = params.toString();
		// Parameters that are all ignored or absent leave the URL untouched, with no dangling ?.
		if (query.length() == 0)
			return url;
		// For example, with a=1: "/api" gives "/api?a=1", "/api?t=2" gives "/api?t=2&a=1", and
		// "/api?" gives "/api?a=1".
		if (url.endsWith("?") || url.endsWith("&"))
			return url + query;
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new AssertionError(e);
		}
	}
}

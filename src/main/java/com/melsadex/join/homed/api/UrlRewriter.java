package com.melsadex.join.homed.api;

import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;

/**
 * Rewrites the addresses the server hands out (play, icon, poster and upload URLs) so that they
 * point at the host the app is configured to use.
 */
public final class UrlRewriter {

	private UrlRewriter() {
	}

	/**
	 * Replaces every occurrence of AppConfig.urlRewriteKey (the address the server writes into its
	 * URLs) with AppConfig.playUrlHost. The URL is returned unchanged when it is null or empty, or
	 * when either setting is empty.
	 */
	public static String rewrite(String url) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(AppConfig.urlRewriteKey)
				|| TextUtils.isEmpty(AppConfig.playUrlHost)) {
			return url;
		}
		// A literal replace, not a pattern, and it replaces every occurrence, including any in the
		// path or query.
		return url.replace(AppConfig.urlRewriteKey, AppConfig.playUrlHost);
	}

	/**
	 * Puts host in place of the host name of url, e.g. replaceHost("10.0.0.5",
	 * "http://slave.example:13160/a/b.jpg") gives "http://10.0.0.5:13160/a/b.jpg". The original
	 * port is kept unless host names its own ("10.0.0.5:8080"). A null or empty host or url, or a
	 * url without "://", is returned unchanged.
	 */
	public static String replaceHost(String host, String url) {
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		start += 3;
		int end = start;
		// The host part ends at the first '/', '?' or '#', or at the end of the string.
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		String authority = url.substring(start, end);
		int colon = authority.lastIndexOf(':');
		// For "slave.example:13160" the colon is at 13 and ":13160" is kept; a host that has its
		// own colon replaces host and port together.
		String newAuthority = (colon < 0 || host.contains(":")) ? host : host + authority.substring(colon);
		return url.substring(0, start) + newAuthority + url.substring(end);
	}
}

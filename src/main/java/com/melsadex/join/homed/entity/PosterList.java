package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;

/**
 * Poster block of a program, channel, series or song. Poster files live under dir; list maps a
 * key (a size such as "246x138", or a video id in a series' video_poster_list) to the file name,
 * several files for one key being joined by "|", e.g.
 * {"dir":"http://host/posters/","list":{"246x138":"a.jpg|b.jpg","160x200":"c.jpg"}}. Channels
 * also carry realtime_list, built the same way, whose entries point at the live frame of the
 * channel. Every URL is dir followed by the first file of the entry; nothing is rewritten here.
 */
public class PosterList implements Serializable {
	@Expose
	private String dir;
	@Expose
	private Map<String, String> list;
	@Expose
	private Map<String, String> realtime_list;
	@Expose
	private String singer_icon;

	/**
	 * URL of the first entry in server order, which is the size the request asked for; null when
	 * the list is null or empty.
	 */
	public String getPostUrl() {
		return firstUrl(list);
	}

	/**
	 * URL of the entry for key (a size or, in a series' video poster list, a video id); null when
	 * there is no such entry.
	 */
	public String getPostUrl(String key) {
		return urlOf(list, key);
	}

	/**
	 * URL of the poster of exactly this size, e.g. "160x200"; null when that size is missing.
	 */
	public String getPostUrlBySize(String size) {
		return getPostUrl(size);
	}

	/**
	 * URL of the poster of this size if there is one, otherwise of the size whose width to height
	 * ratio is nearest to it, so that a vertical slot still gets a vertical poster. Null when the
	 * list is empty.
	 */
	public String getFitPostUrl(String size) {
		String url = getPostUrl(size);
		// An exact key wins. With no list there is nothing to compare, so the null from getPostUrl
		// is returned.
		if (url != null || list == null) {
			return url;
		}
		// Example: a wanted size of 160x200 has ratio 0.8. Against 246x138 (about 1.78) and
		// 120x160 (0.75), 120x160 is picked. If size itself is not "WxH", wanted is 0 and the
		// tallest poster wins.
		float wanted = ratioOf(size);
		String best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Map.Entry<String, String> entry : list.entrySet()) {
			float ratio = ratioOf(entry.getKey());
			// Keys that are not "WxH" (such as video ids) get ratio 0 and are skipped, as are
			// entries with no file.
			if (ratio <= 0 || TextUtils.isEmpty(entry.getValue())) {
				continue;
			}
			float diff = Math.abs(ratio - wanted);
			// Strict less-than keeps the entry met first when two are equally near.
			if (best == null || diff < bestDiff) {
				best = entry.getKey();
				bestDiff = diff;
			}
		}
		// When no key is a usable size, this falls back to the first non-empty entry.
		return best != null ? urlOf(list, best) : getPostUrl();
	}

	/**
	 * URL of the channel's live frame, first entry of realtime_list; null when there is none.
	 */
	public String getRealtimePostUrl() {
		return firstUrl(realtime_list);
	}

	/**
	 * URL of the channel's live frame at this size; null when that size is missing.
	 */
	public String getRealtimePostUrlBySize(String size) {
		return urlOf(realtime_list, size);
	}

	/**
	 * URL of the singer's picture (singer_icon under dir); null when there is none.
	 */
	public String getSingerIcon() {
		return toUrl(singer_icon);
	}

	/**
	 * Entries are tried in the map's iteration order, and null or empty values are skipped, so a
	 * blank first entry does not hide a later one.
	 */
	private String firstUrl(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		for (String files : map.values()) {
			if (!TextUtils.isEmpty(files)) {
				return toUrl(files);
			}
		}
		return null;
	}

	private String urlOf(Map<String, String> map, String key) {
		if (map == null || key == null) {
			return null;
		}
		return toUrl(map.get(key));
	}

	private String toUrl(String files) {
		if (TextUtils.isEmpty(files)) {
			return null;
		}
		String file = files.split("\\|")[0];
		return dir != null ? dir + file : file;
	}

	/**
	 * Width divided by height of a "WxH" key; 0 for anything else.
	 */
	private static float ratioOf(String size) {
		if (size == null) {
			return 0;
		}
		int x = size.indexOf('x');
		// The 'x' needs text on both sides: "x200" and "160x" give 0.
		if (x <= 0 || x == size.length() - 1) {
			return 0;
		}
		String w = size.substring(0, x);
		String h = size.substring(x + 1);
		if (!TextUtils.isDigitsOnly(w) || !TextUtils.isDigitsOnly(h) || Integer.parseInt(h) == 0) {
			return 0;
		}
		return (float) Integer.parseInt(w) / Integer.parseInt(h);
	}
}

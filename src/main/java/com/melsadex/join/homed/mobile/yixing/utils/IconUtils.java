package com.melsadex.join.homed.mobile.yixing.utils;

import android.widget.TextView;

import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.mobile.yixing.helper.SourceNameMap;

/**
 * Source logos of programmes: the glyph of the icon font that stands for a content source name
 * (TTC, CNTV, WASU, SITV, YOUKU, iPanel); unknown or empty sources get the iPanel glyph.
 */
public class IconUtils {

	private static IconUtils instance;

	/**
	 * Lazy and synchronized, so callers on any thread share one instance.
	 */
	public static synchronized IconUtils getInstance() {
		if (instance == null) {
			instance = new IconUtils();
		}
		return instance;
	}

	/**
	 * The glyph for the source, to be shown in a view that uses the icon font.
	 */
	public String getIcon(String source) {
		return SourceNameMap.getInstance().lookupName(source);
	}

	/**
	 * Switches the view to the icon font and shows the source's glyph.
	 */
	public void applyIcon(TextView view, String source) {
		// The typeface goes on first: the glyph text only reads as a logo in the icon font.
		Icon.applyTypeface(view);
		view.setText(getIcon(source));
	}
}

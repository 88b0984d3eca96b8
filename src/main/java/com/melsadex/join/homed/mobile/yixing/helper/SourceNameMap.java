/*
 * Maps a source identifier to a single display character, falling back to a default character for
 * unknown, empty or null names. The table is static and getInstance fills it, so lookupName
 * returns the default for every name until getInstance has run once.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.text.TextUtils;

import java.util.HashMap;

public final class SourceNameMap {

	// TTC 伱
	// CNTV 伲
	// WASU 伳
	// SITV 丘
	// YOUKU 丙
	// iPanel 业

	private static SourceNameMap instance;

	public synchronized static SourceNameMap getInstance() {
		if (instance == null) {
			instance = new SourceNameMap();
			initTable();
		} else {
			// Refills the table if it has been emptied since it was first built.
			if (sourceNames.size() <= 0) {
				initTable();
			}
		}
		return instance;
	}

	static HashMap<String, String> sourceNames = new HashMap<String, String>();

	public static String lookupName(String name) {
		String result = "业";
		if (sourceNames.size() > 0 && !TextUtils.isEmpty(name)) {
			// A name not in the table yields null, which the next check turns into the default.
			result = sourceNames.get(name);
			if (TextUtils.isEmpty(result)) {
				result = "业";
			}
		}
		return result;
	}

	private static void initTable() {
		sourceNames.clear();
		sourceNames.put("TTC", "伱");
		sourceNames.put("CNTV", "伲");
		sourceNames.put("WASU", "伳");
		sourceNames.put("SITV", "丘");
		sourceNames.put("YOUKU", "丙");
		sourceNames.put("iPanel", "业");
		sourceNames.put("iPanelDebugProject", "业");
	}

}

/*
 * Keeps one shared list of open activities, each recorded at most once. finishAll closes every
 * recorded activity that is not already finishing and then empties the list.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的播放页。新的播放页打开时可以先关掉之前的，保证同一时间只有一个播放页。
 */
public class ActivityStack {

	private static ActivityStack instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public static void addActivity(Activity activity) {
		List<Activity> list = getInstance().activities;
		if (!list.contains(activity)) {
			list.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		getInstance().activities.remove(activity);
	}

	/**
	 * 关闭记录着的所有页面并清空记录。
	 */
	public static void finishAll() {
		List<Activity> list = getInstance().activities;
		// Walks a copy of the list, so changes to the list while the loop runs cannot break the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(list)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Also drops entries that were already finishing.
		list.clear();
	}
}

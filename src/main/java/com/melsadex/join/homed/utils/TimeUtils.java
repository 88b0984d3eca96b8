/*
 * Both helpers convert between seconds and the millisecond clock that System and Date use: reading
 * the time divides by 1000, and formatting multiplies by 1000.
 */
package com.melsadex.join.homed.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 预约提醒用的时间工具，时间以秒计。
 */
public class TimeUtils {

	/**
	 * 当前时间，秒。
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 以秒表示的时刻，格式 HH:mm，如节目开始时间。
	 */
	public static String formatTime(long seconds) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
	}
}

/*
 * Forwards protocol log lines to Android's Log under the caller's tag, at info or debug level.
 */
package com.melsadex.join.protocol.a7;

import android.util.Log;

/**
 * 接口协议日志（请求参数等），按调用方给出的标签输出
 */
public final class ProtocolLogger {

	/** 信息级日志 */
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** 调试级日志 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}

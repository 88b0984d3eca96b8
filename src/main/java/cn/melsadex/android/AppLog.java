package cn.melsadex.android;

import android.util.Log;

/**
 * 库内部的调试日志
 */
public final class AppLog {
	/**
	 * Every message from the library goes out under this one tag.
	 */
	private static final String TAG = "AppLog";

	/**
	 * 输出一条调试日志
	 * 
	 * @param msg
	 *            日志内容
	 */
	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}

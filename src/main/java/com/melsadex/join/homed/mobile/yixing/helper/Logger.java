/*
 * Sends every public overload to write, which prints through Log.println only when
 * BuildConfig.DEBUG is true. The overloads differ only in priority and tag. d, debug and print log
 * at DEBUG; i, info, log and logWithTag log at INFO; warn logs at WARN; error logs at ERROR.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.util.Log;

import com.melsadex.join.homed.mobile.yixing.BuildConfig;

/**
 * Logcat output of the app, written only in debug builds. Calls without a tag log under
 * {@link #TAG}.
 */
public final class Logger {

    private static final String TAG = "YiXing";

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Logger() {
    }

    private static void write(int priority, String tag, String message) {
        if (BuildConfig.DEBUG) {
            // String.valueOf prints a null message as the text "null" rather than passing null to
            // Log.println.
            Log.println(priority, tag, String.valueOf(message));
        }
    }

    public static void d(String message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void d(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void print(String message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void i(String message) {
        write(Log.INFO, TAG, message);
    }

    public static void i(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void info(String message) {
        write(Log.INFO, TAG, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void log(String message) {
        write(Log.INFO, TAG, message);
    }

    public static void log(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void logWithTag(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void warn(String message) {
        write(Log.WARN, TAG, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void error(String message) {
        write(Log.ERROR, TAG, message);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }
}

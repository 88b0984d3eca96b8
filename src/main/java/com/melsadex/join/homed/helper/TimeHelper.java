package com.melsadex.join.homed.helper;

import com.melsadex.join.homed.util.TimeUtil;

/**
 * Time helpers under the names the older screens use; the formatting itself is done by
 * {@link TimeUtil}. Times are in seconds.
 */
public final class TimeHelper {

    private TimeHelper() {
    }

    /** Current time in seconds. */
    public static long getUTCtime() {
        // Same value as currentTimeSeconds; the two differ only in name.
        return TimeUtil.nowSeconds();
    }

    /** Current time in seconds. */
    public static long currentTimeSeconds() {
        return TimeUtil.nowSeconds();
    }

    /** Local midnight of today plus dayOffset days, in seconds (not milliseconds, despite the name). */
    public static long getUTCMillisecond(int dayOffset) {
        // 0 gives today's local midnight, -1 yesterday's, 1 tomorrow's, all in seconds.
        return TimeUtil.getDayStartSeconds(dayOffset);
    }

    /** A duration as HH:mm:ss. */
    public static String getHourFromSecond(long seconds) {
        return TimeUtil.formatHoursMinutesSeconds(seconds);
    }

    /** A duration below one hour as mm:ss. */
    public static String getTimeFromSecond(long seconds) {
        return TimeUtil.formatTimeWithinHour(seconds);
    }

    /** How long ago, e.g. "5分钟前". */
    public static String getRelativeTimeString(long seconds) {
        return TimeUtil.formatRelativeTime(seconds);
    }

    /** HH:mm */
    public static String formatClock(long seconds) {
        // formatClock, getTimeString_b and getTimeString_e all call TimeUtil.formatShortTime, so
        // changing that method changes all three.
        return TimeUtil.formatShortTime(seconds);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatDate(long seconds) {
        return TimeUtil.formatDateTime(seconds);
    }

    /** yyyy-MM-dd */
    public static String getDateString_a(long seconds) {
        return TimeUtil.formatDateOnly(seconds);
    }

    /** HH:mm */
    public static String getTimeString_b(long seconds) {
        return TimeUtil.formatShortTime(seconds);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDateTimeString_c(long seconds) {
        // Same as formatDate; only the name differs.
        return TimeUtil.formatDateTime(seconds);
    }

    /** yyyyMMddHHmmss, for the starttime/endtime parameters of play URLs. */
    public static String getDateTime_d(long seconds) {
        return TimeUtil.formatCompactDateTime(seconds);
    }

    /** HH:mm */
    public static String getTimeString_e(long seconds) {
        return TimeUtil.formatShortTime(seconds);
    }

    /** MM-dd, for an episode index that is a time stamp. */
    public static String getDate_f(long seconds) {
        return TimeUtil.formatMonthDay(seconds);
    }
}

package com.melsadex.join.homed.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Time stamps from the server (start_time, end_time, order_time ...) are in
 * seconds; durations and play positions are passed in seconds too unless a method says otherwise.
 * Dates are shown in the device's time zone.
 */
public final class TimeUtil {

    /** Pattern for {@link #formatDate(long, String)} when a date is shown as an issue ("2017-03-28期"). */
    public static final String dateFormat = "yyyy-MM-dd";

    private TimeUtil() {
    }

    /** Current time in seconds. */
    public static long nowSeconds() {
        // Truncated; the milliseconds are dropped.
        return System.currentTimeMillis() / 1000;
    }

    /** Local midnight of today plus dayOffset days, in seconds; e.g. 1 is the start of tomorrow. */
    public static long getDayStartSeconds(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Added after clearing the time of day. The calendar carries over months and years, e.g.
        // offset 1 on 31 December gives 1 January.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis() / 1000;
    }

    /** Formats a time given in milliseconds with a SimpleDateFormat pattern. */
    public static String formatDate(long millis, String pattern) {
        // A new formatter on every call, since SimpleDateFormat must not be shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatDateTime(long seconds) {
        return formatDate(seconds * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateMinute(long seconds) {
        return formatDate(seconds * 1000, "yyyy-MM-dd HH:mm");
    }

    /** yyyy-MM-dd */
    public static String formatDateOnly(long seconds) {
        return formatDate(seconds * 1000, dateFormat);
    }

    /** Today as yyyy-MM-dd. */
    public static String getTodayDate() {
        return formatDateOnly(nowSeconds());
    }

    /** yyyyMMdd, the form an 8-digit episode index already has. */
    public static String formatCompactDate(long seconds) {
        return formatDate(seconds * 1000, "yyyyMMdd");
    }

    /** yyyyMMddHHmmss, the form of the starttime/endtime parameters of time-shift and look-back play URLs. */
    public static String formatCompactDateTime(long seconds) {
        return formatDate(seconds * 1000, "yyyyMMddHHmmss");
    }

    /** Start and end times of a look-back play URL; the same form as {@link #formatCompactDateTime(long)}. */
    public static String formatPlayTime(long seconds) {
        return formatCompactDateTime(seconds);
    }

    /** MM-dd */
    public static String formatMonthDay(long seconds) {
        return formatDate(seconds * 1000, "MM-dd");
    }

    /** HH:mm, e.g. the start of a programme in the guide. */
    public static String formatShortTime(long seconds) {
        return formatDate(seconds * 1000, "HH:mm");
    }

    /** MM-dd of the day dayOffset days from today (-1 is yesterday). */
    public static String getMonthDayAfterDays(int dayOffset) {
        return formatDate(getDayStartSeconds(dayOffset) * 1000, "MM-dd");
    }

    /** dd/MM of the day dayOffset days from today. */
    public static String getDayMonthAfterDays(int dayOffset) {
        return formatDate(getDayStartSeconds(dayOffset) * 1000, "dd/MM");
    }

    /** A duration as HH:mm:ss, e.g. 3725 gives "01:02:05". */
    public static String formatHoursMinutesSeconds(long seconds) {
        // Hours are not capped, e.g. 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** A duration below one hour as mm:ss; longer ones keep counting minutes, e.g. 3725 gives "62:05". */
    public static String formatTimeWithinHour(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A play position or length: mm:ss, or H:mm:ss once it reaches an hour. */
    public static String formatTime(long seconds) {
        if (seconds >= 3600) {
            // The hour is not padded, e.g. 3725 gives "1:02:05", while 3599 gives "59:59".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return formatTimeWithinHour(seconds);
    }

    /** A lyric time stamp given in milliseconds as mm:ss.SSS, the LRC form, e.g. 83450 gives "01:23.450". */
    public static String formatMinutesSecondsMillis(long millis) {
        return String.format(Locale.US, "%02d:%02d.%03d", millis / 60000, millis % 60000 / 1000, millis % 1000);
    }

    /**
     * How long ago a comment was written: "刚刚" under a minute, then minutes, hours and days
     * ("5分钟前", "3小时前", "2天前") up to a week, and the date (yyyy-MM-dd) after that.
     */
    public static String formatRelativeTime(long seconds) {
        long elapsed = nowSeconds() - seconds;
        // A time in the future (negative elapsed) also shows "刚刚".
        if (elapsed < 60) {
            return "刚刚";
        } else if (elapsed < 3600) {
            return elapsed / 60 + "分钟前";
        } else if (elapsed < 24 * 3600) {
            return elapsed / 3600 + "小时前";
        } else if (elapsed < 7 * 24 * 3600) {
            // Whole days, rounded down, e.g. 47 hours gives "1天前".
            return elapsed / (24 * 3600) + "天前";
        }
        return formatDateOnly(seconds);
    }
}

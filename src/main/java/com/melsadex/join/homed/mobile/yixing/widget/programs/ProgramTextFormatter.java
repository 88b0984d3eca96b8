/*
 * Builds the short caption shown on program, subject and recommendation tiles: an episode or issue
 * label, a rating, a running time, or nothing, chosen by the item's content type. The three public
 * get*Text methods share one switch table, and unknown content types fall into the 1800 branch.
 * They delegate to formatIndex for episode counts, to formatSeriesIndex for index strings that may
 * also be dates or timestamps, and to formatDuration for lengths in seconds. getProgressPercent
 * separately measures how far the current broadcast has advanced.
 */
package com.melsadex.join.homed.mobile.yixing.widget.programs;

import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SubjectListObject;
import com.melsadex.join.homed.util.TimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramTextFormatter {
    private static String TAG = ProgramTextFormatter.class.getSimpleName();

    /**
     * Uses only the first entry of the pf list and treats its start and end as seconds, comparable
     * with TimeUtil.nowSeconds. For start 1000, end 4600 and now 1900 it gives 900 * 100 / 3600 =
     * 25. Returns 0 when the list is null or empty.
     */
    public static int getProgressPercent(RecommendData.RecommendInfo info) {
        int value = 0;
        if (null == info.getPfInfoList() || info.getPfInfoList().size() == 0)
            return value;
        long duration = Long.parseLong(info.getPfInfoList().get(0).getEnd_time()) - Long.parseLong(info.getPfInfoList().get(0).getStart_time());
        long current = TimeUtil.nowSeconds() - Long.parseLong(info.getPfInfoList().get(0).getStart_time());
        value = (int) (current * 100 / duration);
        return value;
    }

    private static String formatDuration(long duration) {
        String value = "";
        // Zero or negative lengths give an empty string. 3599 goes through the within-hour format,
        // while 3600 and above go through hours-minutes-seconds.
        if (duration > 0) {
            value = duration < 3600 ? TimeUtil.formatTimeWithinHour(duration) : TimeUtil.formatHoursMinutesSeconds(duration);
        }
        return value;
    }

    public static String getProgramText(ProgramListObject.ProgramListItem question) {
        String value = "";
        // Type 21 items never get a caption, whatever their content type.
        if (question.getType() == 21) {
            return "";
        }
        switch (question.getContent_type()) {
            case 1100:
                value = formatIndex(question.getCurrent_idx(), question.getSeries_total());
                break;
            // default sits above case 1800, so every unlisted content type shares the 1800 body.
            // That body gives a series index when the series has more than one part and an index
            // is present, and the duration otherwise.
            default:
            case 1800:
                value = question.getSeries_total() > 1 && !TextUtils.isEmpty(question.getCurrent_idx()) ? formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total())
                        : formatDuration(question.getDuration());
                break;
            case 1101:
                float f = question.getScore();
                // Adding a float to the empty string yields its text, so a score of 85 becomes
                // "8.5" and 80 becomes "8.0".
                value += f / 10;
                break;
            case 1109:
            case 1112:
            case 1400:
                value = "";
                break;
            case 1104:
            case 1105:
            case 1106:
            case 1108:
                value = question.getSeries_total() > 1 && !TextUtils.isEmpty(question.getCurrent_idx()) ? formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total()) : formatDuration(question.getDuration());
                break;
            case 1102:
            case 1107:
                if (!TextUtils.isEmpty(question.getCurrent_idx())) {
                    value = formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total());
                }
                break;
            case 1103:
                value = formatDuration(question.getDuration());
                break;
        }
        return value;
    }


    public static String getSubjectText(SubjectListObject.SubjectItem question) {
        String value = "";
        if (question.type == 21) {
            return "";
        }
        // Content type is cast to int so it can be switched on. The table matches getProgramText,
        // except that 1102 and 1107 skip the empty-index check, which formatSeriesIndex repeats
        // anyway.
        switch ((int) question.getContent_type()) {
            case 1100:
                value = formatIndex(question.getCurrent_idx(), question.getSeries_total());
                break;
            default:
            case 1800:
                value = question.getSeries_total() > 1 && !TextUtils.isEmpty(question.getCurrent_idx()) ? formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total()) : formatDuration(question
                        .getDuration());
                break;
            case 1101:
                float f = question.getScore();
                value += f / 10;
                break;
            case 1109:
            case 1112:
            case 1400:
                value = "";
                break;
            case 1104:
            case 1105:
            case 1106:
            case 1108:
                value = question.getSeries_total() > 1 && !TextUtils.isEmpty(question.getCurrent_idx()) ? formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total()) : formatDuration(question.getDuration());
                break;
            case 1102:
            case 1107:
                value = formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total());
                break;
            case 1103:
                value = formatDuration(question.getDuration());
                break;
        }
        return value;
    }

    /**
     * 将 yyyyMMdd 或 yyyy-MM-dd 格式的日期转成 yyyy-MM-dd
     *
     * @return yyyy-MM-dd，解析失败时为空串
     */
    public static String formatDate(String event_idx) {
        DateFormat bj_simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat oldFormat;
        // Strings longer than eight characters are parsed as hyphenated dates and all others as
        // compact ones. A parse failure is logged and leaves the result empty.
        if (event_idx.length() > "yyyyMMdd".length()) {
            oldFormat = new SimpleDateFormat("yyyy-MM-dd");
            bj_simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        } else {
            oldFormat = new SimpleDateFormat("yyyyMMdd");
        }
        Date date;
        String formatValue = "";
        try {
            date = oldFormat.parse(event_idx);
            formatValue = bj_simpleDateFormat.format(date);
        } catch (Exception e) {
            Log.e(TAG, "formatEvent_idx exception" + e.getMessage());
        }
        return formatValue;
    }

    /**
     * Returns "N集全" when the index equals the series total, e.g. "12" with total 12. Otherwise it
     * returns an "updated to" label whose unit is 篇 for the 上/中/下 parts and 集 for anything else,
     * so "5" gives "更新至5集".
     */
    private static String formatIndex(String current_idx, long series_total) {
        String indexStr = "";
        if (TextUtils.isEmpty(current_idx)) {
            indexStr = "";
        } else {
            if (current_idx.equals(String.valueOf(series_total))) {
                indexStr = String.format("%s集全", current_idx);
            } else {
                if (!"上".equals(current_idx) && !"中".equals(current_idx) && !"下".equals(current_idx)) {
                    indexStr = String.format("更新至%s集", current_idx);
                } else {
                    indexStr = String.format("更新至%s篇", current_idx);
                }
            }
        }
        return indexStr;
    }

    /**
     * Applies the same switch table as getSubjectText to recommendation entries.
     */
    public static String getRecommendText(RecommendData.RecommendInfo question) {
        String value = "";
        if (question.getType() == 21) {
            return "";
        }
        switch ((int) question.getContent_type()) {
            case 1100:
                value = formatIndex(question.getCurrent_idx(), question.getSeries_total());
                break;
            default:
            case 1800:
                value = question.getSeries_total() > 1 && !TextUtils.isEmpty(question.getCurrent_idx()) ? formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total()) : formatDuration(question.getDuration());
                break;
            case 1101:
                float f = question.getScore();
                value += f / 10;
                break;
            case 1109:
            case 1112:
            case 1400:
                value = "";
                break;
            case 1104:
            case 1105:
            case 1106:
            case 1108:
                value = question.getSeries_total() > 1 && !TextUtils.isEmpty(question.getCurrent_idx()) ? formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total()) : formatDuration(question
                        .getDuration());
                break;
            case 1102:
            case 1107:
                value = formatSeriesIndex(question.getCurrent_idx(), question.getSeries_total());
                break;
            case 1103:
                value = formatDuration(question.getDuration());
                break;
        }
        return value;
    }

    /**
     * The index length decides its meaning. Under eight characters it is an episode index, exactly
     * eight is a compact date, and anything longer is a timestamp in seconds, multiplied by 1000
     * for TimeUtil. Both date forms get the 期 suffix.
     */
    private static String formatSeriesIndex(String current_idx, long series_total) {
        String indexStr = "";
        if (TextUtils.isEmpty(current_idx)) {
            indexStr = "";
        } else if (current_idx.length() < 8) {
            indexStr = formatIndex(current_idx, series_total);
        } else if (current_idx.length() == 8) {
            indexStr = formatDate(current_idx) + "期";
        } else {
            try {
                indexStr = TimeUtil.formatDate(Long.parseLong(current_idx) * 1000, TimeUtil.dateFormat) + "期";
            } catch (Exception e) {
                // 非数字时返回空串
            }
        }
        return indexStr;
    }


}

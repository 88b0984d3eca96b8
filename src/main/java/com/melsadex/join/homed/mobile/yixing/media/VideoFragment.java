package com.melsadex.join.homed.mobile.yixing.media;

import com.melsadex.join.homed.api.AppUtils;

/**
 * What the program lists share: the placeholder colours for posters without a picture, the short
 * release time shown under an item, and the callback of a list whose header snaps in and out.
 */
public final class VideoFragment {

    /** Background colours for poster slots, taken in turn by list position. */
    public static final int[] COLORS = {-1141205, -7554740, -3309905, -11421721,
            -3239956, -11748941, -1072207, -2051762};

    /**
     * This class only holds constants and static helpers.
     */
    private VideoFragment() {
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" release time as "HH:mm" for today and "MM-dd" for earlier days.
     */
    public static String getShowTime(String releaseTime) {
        // The formatting itself happens in AppUtils.formatReleaseTime; this only passes the string
        // through.
        return AppUtils.formatReleaseTime(releaseTime);
    }

    /**
     * Told when a list header starts or stops following the list's scroll position.
     */
    public interface OnSnappedChangeListener {
        /**
         * true when the header starts following the scroll, false when it stops.
         */
        void onSnappedChange(boolean snapped);
    }
}

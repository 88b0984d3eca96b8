package com.melsadex.join.homed.helper;

import android.app.Activity;

import com.melsadex.join.homed.util.CommonUtil;

/**
 * The MD5 and keyboard helpers under the names the older code uses; see {@link CommonUtil}.
 */
public final class OperationUtils {

    private OperationUtils() {
    }

    /** Lower-case hex MD5 of the text. */
    public static String getMD5(String text) {
        return CommonUtil.md5(text);
    }

    /**
     * Only forwards. What happens with no focused view is up to CommonUtil.hideKeyboard.
     */
    public static void hideKeyboard(Activity activity) {
        CommonUtil.hideKeyboard(activity);
    }
}

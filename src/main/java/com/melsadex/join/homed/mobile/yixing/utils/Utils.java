package com.melsadex.join.homed.mobile.yixing.utils;

import com.melsadex.join.homed.api.UrlRewriter;

public final class Utils {

    /**
     * Static helpers only; never instantiated.
     */
    private Utils() {
    }

    /**
     * Points a poster or play URL handed out by the server at the host the app is configured to
     * use; see {@link UrlRewriter#rewrite(String)}. Without that configuration the URL is
     * returned as it is.
     */
    public static String replaceDomain(String url) {
        return UrlRewriter.rewrite(url);
    }

    /** True when the text contains a Chinese character; see {@link com.melsadex.join.homed.utils.Utils#isCJK(String)}. */
    public static boolean isCJK(String text) {
        // Fully qualified because this class has the same simple name.
        return com.melsadex.join.homed.utils.Utils.isCJK(text);
    }
}

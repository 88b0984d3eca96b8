package com.melsadex.join.homed.helper;

import com.melsadex.join.homed.util.SizeFormat;

/**
 * File and storage sizes in bytes as short text for the offline list, in the same form as
 * SizeFormat.
 */
public final class FormetSizeHelper {

    private FormetSizeHelper() {
    }

    public static String FormetFileSize(long bytes) {
        return SizeFormat.formatSize(bytes);
    }

    /**
     * Both overloads go to SizeFormat.formatSize, so a long and a double of the same value give
     * the same text.
     */
    public static String FormetFileSizeofDouble(double bytes) {
        return SizeFormat.formatSize(bytes);
    }
}

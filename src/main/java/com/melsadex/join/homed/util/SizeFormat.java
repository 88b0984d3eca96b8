package com.melsadex.join.homed.util;

import java.math.BigDecimal;

/**
 * Byte counts as short text with two decimals in the largest fitting unit, e.g. 1536 gives
 * "1.50KB" and 3221225472 gives "3.00GB"; under one kilobyte the plain count with "B".
 */
public final class SizeFormat {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    private SizeFormat() {
    }

    public static String formatSize(double bytes) {
        if (bytes < 1024) {
            // The fraction is cut off, e.g. 1023.9 gives "1023B"; negative counts also land here.
            return (long) bytes + "B";
        }
        double size = bytes / 1024;
        int unit = 0;
        // Stops at TB, so 2^50 bytes gives "1024.00TB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Going through Double.toString rounds the decimal as printed. 1.005 gives "1.01", where
        // new BigDecimal(1.005) would give "1.00".
        return new BigDecimal(Double.toString(size)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + UNITS[unit];
    }
}

/*
 * Computes the total byte size of a directory tree by recursively summing file lengths, and
 * formats that total in 1024-based units with two decimals.
 */
package com.melsadex.join.homed.api;

import java.io.File;
import java.math.BigDecimal;

public final class FileSizeUtil {
    public static long getDirSize(File dir) {
        File[] flist = null;
        long size = 0;
        try {
            flist = dir.listFiles();
            // If listFiles returns null, flist.length throws; the catch prints the trace and the
            // size summed so far, here zero, is returned.
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getDirSize(flist[i]);
                } else {
                    size = size + flist[i].length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getFormattedSize(File d) {
        double size = getDirSize(d);
        String fileSize = "";
        double fSize = size / 1024;
        if (fSize < 1) {
            // Below 1024 bytes the raw double is printed, e.g. 500.0Byte.
            fileSize = size + "Byte";
        } else if (fSize / 1024 < 1) {
            fileSize = new BigDecimal(Double.toString(fSize)).setScale(
                    2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB";
        } else if ((fSize = fSize / 1024) / 1024 < 1) {
            fileSize = new BigDecimal(Double.toString(fSize)).setScale(
                    2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "MB";
        } else if ((fSize = fSize / 1024) / 1024 < 1) {
            fileSize = new BigDecimal(Double.toString(fSize)).setScale(
                    2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "GB";
        } else {
            fSize = fSize / 1024;
            fileSize = new BigDecimal(fSize).setScale(2,
                    BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "TB";
        }
        return fileSize;
    }
}

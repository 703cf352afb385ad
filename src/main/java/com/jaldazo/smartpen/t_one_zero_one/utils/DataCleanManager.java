/*
 * Reports and clears the app's cache space. getTotalCacheSize adds the recursive byte counts of
 * the internal and external cache folders and turns the sum into text. clearAllCache empties the
 * same two folders through FileHelper.ClearCache with clearAll false, so the share copies are left
 * alone.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches (internal cache dir and external cache dir).
 */
public class DataCleanManager {

    /**
     * Total size of both caches, formatted by getFormatSize.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) {
        FileHelper.ClearCache(context, false);
    }

    private static long getFolderSize(File file) {
        // A missing external cache folder (null when external storage is unavailable) counts as 0
        // bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a folder it cannot read, which then adds nothing to the
        // total.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Byte count as text, e.g. "0KB", "12.35KB", "3.2MB", "1.05GB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Anything under 1024 bytes reports as "0KB". For example, 5,242,880 bytes is 5120 KB,
        // which is not under 1024, so the result is "5MB".
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return format(gigaByte) + "GB";
        }
        return format(teraBytes) + "TB";
    }

    private static String format(double value) {
        // Double.toString keeps the printed decimal digits, then HALF_UP rounds to two places and
        // stripTrailingZeros drops the extra zeros: 3.2049 gives "3.2" and 2.0 gives "2".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}

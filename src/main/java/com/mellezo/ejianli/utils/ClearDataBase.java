/*
 * Measures and empties the app's cache folders. The external cache is counted and cleared only
 * while external storage is mounted, and clearing goes through
 * DataCleanManager.deleteFilesByDirectory, which keeps the folders themselves.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 设置界面的缓存大小与清除缓存
 */
public class ClearDataBase {

    /**
     * 内部和外部缓存的总大小，如 "1.25MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (SDcardUtils.isMounted()) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        DataCleanManager.deleteFilesByDirectory(context.getCacheDir());
        if (SDcardUtils.isMounted()) {
            DataCleanManager.deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * Adds up file lengths recursively; null or a missing path counts 0, and a plain file counts
     * its own length.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Under 1 KB gives "0K". Otherwise divides by 1024 while the value is at least 1024, e.g.
     * 1310720 bytes is 1280 KB, then 1.25, which gives "1.25MB".
     */
    private static String getFormatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kb;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB, e.g. "2048.00TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}

/*
 * Deletes the contents of the app's private folders: the internal cache, the external cache when
 * storage is mounted, and the shared preferences folder. Each method hands one folder to
 * deleteFilesByDirectory, which empties it but leaves the folder itself in place.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存和偏好设置文件
 */
public class DataCleanManager {

    /** 清除 /data/data/包名/cache */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /** 清除外部存储上的 Android/data/包名/cache */
    public static void cleanExternalCache(Context context) {
        if (SDcardUtils.isMounted()) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /** 清除 /data/data/包名/shared_prefs 下的文件 */
    public static void cleanSharedPreference(Context context) {
        // shared_prefs sits next to the files folder inside the app's data folder.
        deleteFilesByDirectory(new File(context.getFilesDir().getParent(), "shared_prefs"));
    }

    /**
     * 删除目录下的文件和子目录，保留目录本身
     */
    static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                // A subfolder is emptied first, since File.delete removes only empty folders.
                deleteFilesByDirectory(file);
            }
            // The result is ignored: a file that cannot be deleted stays, and the loop goes on.
            file.delete();
        }
    }
}

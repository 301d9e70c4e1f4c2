/*
 * Reports whether shared external storage is mounted with read and write access.
 */
package com.mellezo.ejianli.utils;

import android.os.Environment;

/**
 * SD 卡状态
 */
public class SDcardUtils {

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

/*
 * Thin wrappers over android.util.Log; the one-argument e() logs under the fixed app tag.
 */
package com.mellezo.ejianli.utils;

import android.util.Log;

/**
 * 日志
 */
public class UtilLog {

    private static final String TAG = "ejianli";

    public static void e(String tag, String msg) {
        // Appending "" turns a null msg into the text "null".
        Log.e(tag, msg + "");
    }

    public static void e(String msg) {
        Log.e(TAG, msg + "");
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg + "");
    }
}

/*
 * Shared static state: the screen size, written by screens at start-up, and folder paths under the
 * app's folder in external storage.
 */
package com.mellezo.ejianli.utils;

import android.os.Environment;

/**
 * 全局变量：屏幕尺寸、文件目录
 */
public class UtilVar {

    /** 屏幕宽高(Welcome 等界面启动时写入) */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Set once when the class loads, so all three paths keep the storage root as it was then.
     */
    private static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ejianli";
    /** 下载的文件 */
    public static String FILE_PARENT_PATH = APP_PATH + "/download";
    /** 复制的图片 */
    public static String COYP_IMG = APP_PATH + "/copyimg";
    /** 签名图片 */
    public static String TEMPLATE_SIGNATURE = APP_PATH + "/signature";
}

/*
 * Rate-limits clicks app-wide with one static timestamp that every caller shares.
 */
package com.mellezo.ejianli.utils;

/**
 * 防止连续点击
 */
public class PreventDoubleClickUtil {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * 距上次有效点击超过 1 秒时返回 true
     */
    public static boolean noDoubleClick() {
        long now = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime, so rejected taps don't extend the wait; a tap
        // exactly 1000 ms later is still rejected.
        if (now - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}

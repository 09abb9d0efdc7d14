package com.rentara.ecgapplication.utils;

import android.os.SystemClock;

/**
 * Debounce for taps: a second call within the window answers false.
 */
public class DoubleClickUtil {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts one window back, so the first tap passes even right after boot.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public static synchronized boolean isCanClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}

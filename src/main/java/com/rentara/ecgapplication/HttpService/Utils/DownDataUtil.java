package com.rentara.ecgapplication.HttpService.Utils;

import android.content.Context;

import com.rentara.ecgapplication.utils.SPUtils;

/**
 * Remembers which lists were already downloaded once, in the "DOWN_DATA_SP" preferences file.
 */
public class DownDataUtil {
    /**
     * Must be set by initSPUtils before getFirstDown or setNoFirstDown runs.
     */
    private static SPUtils downDataSpUtils;

    public static void initSPUtils(Context context) {
        downDataSpUtils = new SPUtils("DOWN_DATA_SP", context);
    }

    public static String getFirstDownKey(String id, String url) {
        // No separator is added between the two parts.
        return id + url;
    }

    /**
     * True until setNoFirstDown is called for the key.
     */
    public static boolean getFirstDown(String key) {
        return !downDataSpUtils.getBoolean(key);
    }

    public static void setNoFirstDown(String key) {
        downDataSpUtils.putBoolean(key, true);
    }
}

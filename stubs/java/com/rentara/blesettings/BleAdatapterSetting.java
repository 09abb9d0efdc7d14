// Stand-in for the rentara blesettings library (not available here): tells whether the phone is a
// Huawei one, whose BLE stack wants its own connection interval, and hands the values on.
package com.rentara.blesettings;

import android.content.Context;
import android.os.Build;

public class BleAdatapterSetting {
    public static final int HUAWEI_MIN_INTERVAL = 24;
    public static final int HUAWEI_MAX_INTERVAL = 40;

    public interface OnSettingLinster {
        void isHuaWeiModel(boolean is, int maxConn, int interval);
    }

    public static void setBleAdatapter(Context context, OnSettingLinster linster) {
        boolean huawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
        linster.isHuaWeiModel(huawei, HUAWEI_MIN_INTERVAL, HUAWEI_MAX_INTERVAL);
    }
}

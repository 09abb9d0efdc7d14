/*
 * Reads the app's version name from the package manager and the device's ANDROID_ID. Both methods
 * return an empty string rather than throwing or returning null.
 */
package com.rentara.ecgapplication.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The app's version name and an id of this device.
 */
public class DeviceUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This is reached when the package manager does not know the app's own package name.
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

/*
 * Shows a toast with a string resource and a duration such as Toast.LENGTH_SHORT.
 */
package com.rentara.ecgapplication.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages on the screen.
 */
public class ToastUtil {

    public static void openBaseToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}

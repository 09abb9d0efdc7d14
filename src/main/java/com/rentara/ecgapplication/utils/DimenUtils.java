/*
 * Converts sizes for this screen with TypedValue.applyDimension and the device's DisplayMetrics.
 * dp to pixels is rounded to a whole pixel, while the millimetre conversions stay floats.
 */
package com.rentara.ecgapplication.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts between dp, millimetres and pixels on the device's screen.
 */
public class DimenUtils {

    public static int dip2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static float px2mm(Context context, int px) {
        // Divides by the number of pixels in 1 mm. For example, with an xdpi of 254, 1 mm is 254 /
        // 25.4 = 10 px, so 50 px is 5 mm.
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, metrics(context));
    }

    public static float mm2px(Context context, float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, metrics(context));
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}

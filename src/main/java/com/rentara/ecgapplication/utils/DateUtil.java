package com.rentara.ecgapplication.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the readings: the server's timestamps are milliseconds as text.
 */
public class DateUtil {
    private static long lastSubtle;

    /**
     * Now in microseconds (milliseconds times 1000, the sub-millisecond part from the nano clock),
     * unique per call.
     */
    public static synchronized long currentSubtleTime() {
        long now = System.currentTimeMillis() * 1000 + (System.nanoTime() / 1000) % 1000;
        // Strictly increasing: two calls in one microsecond give t and t + 1, and a clock set back
        // still gives last + 1.
        lastSubtle = Math.max(now, lastSubtle + 1);
        return lastSubtle;
    }

    /**
     * The milliseconds of a timestamp; 0 when it is not a number.
     */
    public static long getTimes(String timestamp) {
        try {
            // A null timestamp also gives 0.
            return Long.parseLong(timestamp.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The date and time of the milliseconds, "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeWithMS(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}

package com.rentara.ecgapplication.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The measurement clock: ticks each second on the main thread for the duration of its stamp,
 * calls toGetDiease with 10 s left and stop at the end.
 */
public class ECGTimer {

    public enum Type {
        UP, DOWN
    }

    /**
     * The durations of the time menu, by the stamp kept in "time_set".
     */
    public enum Range {
        S40("1", 40), S60("2", 60), S120("3", 120), S240("4", 240);

        private final String stamp;
        private final int seconds;

        Range(String stamp, int seconds) {
            this.stamp = stamp;
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }

        /**
         * An unknown stamp is the shortest duration.
         */
        public static Range getRange(String stamp) {
            for (Range range : values()) {
                if (range.stamp.equals(stamp)) return range;
            }
            // A null stamp also lands here.
            return S40;
        }
    }

    public interface ResultListener {
        /**
         * Seconds gone (UP) or left (DOWN).
         */
        void currentSeconds(int seconds);

        void toGetDiease();

        void stop();
    }

    private static final int CLOUD_SECONDS_LEFT = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Type type = Type.UP;
    private ResultListener resultListener;
    private String stamp = "1";
    private int seconds;
    private int duration;
    /**
     * The first tick comes one second after start. For S40, UP reports 1 to 40 and DOWN 39 to 0;
     * toGetDiease follows the 30th tick and stop the 40th.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (resultListener != null) resultListener.currentSeconds(type == Type.UP ? seconds : duration - seconds);
            if (duration - seconds == CLOUD_SECONDS_LEFT && resultListener != null) resultListener.toGetDiease();
            if (seconds >= duration) {
                if (resultListener != null) resultListener.stop();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setType(Type type) {
        this.type = type;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getStamp() {
        return stamp;
    }

    public void startTask() {
        // Removed first, so a restart does not run two chains at double speed.
        handler.removeCallbacks(tick);
        seconds = 0;
        // Read once here; a later setStamp takes effect at the next start.
        duration = Range.getRange(stamp).getSeconds();
        handler.postDelayed(tick, 1000);
    }

    /**
     * Halts the ticks without calling the listener's stop.
     */
    public void stop() {
        handler.removeCallbacks(tick);
    }
}

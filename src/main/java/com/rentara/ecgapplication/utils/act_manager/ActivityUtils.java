package com.rentara.ecgapplication.utils.act_manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts on the activities that ActUtils follows.
 */
public class ActivityUtils {

    /**
     * Finishes every living activity of the class; false when there was none.
     */
    public static boolean finishActivity(Class<? extends Activity> clz) {
        // The matches are copied under the lock, so finish runs without holding it and the list is
        // not changed during the loop.
        List<Activity> found = new ArrayList<>();
        synchronized (ActUtils.ACTIVITIES) {
            for (Activity activity : ActUtils.ACTIVITIES) {
                // Exact class only: subclasses of clz are left running.
                if (activity.getClass() == clz) {
                    found.add(activity);
                }
            }
        }
        for (Activity activity : found) {
            activity.finish();
        }
        return !found.isEmpty();
    }
}

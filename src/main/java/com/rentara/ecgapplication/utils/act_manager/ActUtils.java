/*
 * Registers lifecycle callbacks on the application that keep a list of created, not yet destroyed
 * activities and a reference to the front one. The front one is set on create and resume and
 * cleared when it is destroyed.
 */
package com.rentara.ecgapplication.utils.act_manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * Follows the activity lifecycle: the stack of living activities and the one in front.
 */
public class ActUtils {
    /**
     * Package-visible so ActivityUtils can walk it; every access holds its lock, since the
     * callbacks add and remove entries.
     */
    static final List<Activity> ACTIVITIES = new LinkedList<>();
    private static Activity topActivity;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.add(activity);
                }
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming makes an activity front again after one above it finishes.
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                }
                // Once the front activity is destroyed the front stays null until another activity
                // resumes.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    public static Activity getTopActivity() {
        return topActivity;
    }
}

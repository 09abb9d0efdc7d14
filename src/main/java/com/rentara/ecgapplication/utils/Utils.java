package com.rentara.ecgapplication.utils;

import android.app.Activity;
import android.content.Context;

import com.rentara.ecgapplication.ui.activity.base.BaseActivity;
import com.rentara.ecgapplication.utils.act_manager.ActUtils;

/**
 * Process-wide helper: the application context and the activity in front.
 */
public class Utils {
    private static volatile Utils instance;
    /**
     * Only the application context is kept, so this static field never keeps an activity alive.
     */
    private static Context context;

    public static Utils getInstance() {
        if (instance == null) {
            synchronized (Utils.class) {
                if (instance == null) {
                    instance = new Utils();
                }
            }
        }
        return instance;
    }

    /**
     * Call once at startup, before anything reads the context.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The BaseActivity in front, or null when the front activity is none.
     */
    public BaseActivity getBaseActivity() {
        Activity top = ActUtils.getTopActivity();
        // Also null when the front activity is not a BaseActivity.
        return top instanceof BaseActivity ? (BaseActivity) top : null;
    }
}

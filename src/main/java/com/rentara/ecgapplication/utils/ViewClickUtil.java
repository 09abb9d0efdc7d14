/*
 * Sets a touch listener that dims a view to 60% opacity on press and restores full opacity on
 * release or cancel.
 */
package com.rentara.ecgapplication.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a view a pressed effect: it dims while touched.
 */
public class ViewClickUtil {

    public static void viewClick(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's own handling, so clicks and long
                // presses still fire.
                return false;
            }
        });
    }
}

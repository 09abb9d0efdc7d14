/*
 * Sets a hint text and plays a 600 ms fade-in with an upward slide, holding the view weakly so
 * clearAnimator can stop it without keeping the view alive.
 */
package com.rentara.ecgapplication.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Shows a hint text as it fades and slides in.
 */
public class ShowAnimatorUtil {
    private static WeakReference<TextView> last = new WeakReference<>(null);

    public static void showTextAnimationSet(TextView textView, String text) {
        last = new WeakReference<>(textView);
        textView.setText(text);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // The text starts one text size below its place and slides up to it; with a 42 px text
        // size it moves from y 42 to 0.
        set.addAnimation(new TranslateAnimation(0, 0, textView.getTextSize(), 0));
        set.setDuration(600);
        textView.startAnimation(set);
    }

    /**
     * Stops the animation of the last hint shown.
     */
    public static void clearAnimator() {
        TextView textView = last.get();
        if (textView != null) textView.clearAnimation();
    }
}

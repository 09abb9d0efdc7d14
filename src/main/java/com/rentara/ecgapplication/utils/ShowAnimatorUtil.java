package com.rentara.ecgapplication.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Shows a hint text as it fades and slides in.
 */
public class ShowAnimatorUtil {

    public static void showTextAnimationSet(TextView textView, String text) {
        textView.setText(text);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(0, 0, textView.getTextSize(), 0));
        set.setDuration(600);
        textView.startAnimation(set);
    }
}

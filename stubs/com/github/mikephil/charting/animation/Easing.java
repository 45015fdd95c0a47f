/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    /**
     * Speeds up over the first half and slows down over the second.
     */
    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            if (input < 0.5f) {
                return 2f * input * input;
            }
            float remaining = 1f - input;
            return 1f - 2f * remaining * remaining;
        }
    };

    public interface EasingFunction extends TimeInterpolator {
    }
}

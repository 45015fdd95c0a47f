/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Ready-made colour palettes.
 */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 235, 160), Color.rgb(255, 245, 150), Color.rgb(255, 210, 150),
            Color.rgb(150, 220, 250), Color.rgb(255, 170, 170)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 80, 130), Color.rgb(250, 150, 40), Color.rgb(245, 215, 60),
            Color.rgb(90, 200, 120), Color.rgb(60, 160, 230)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 60), Color.rgb(250, 120, 20), Color.rgb(240, 200, 20),
            Color.rgb(40, 160, 90), Color.rgb(40, 110, 200)
    };
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(210, 245, 245), Color.rgb(150, 210, 215), Color.rgb(130, 190, 195),
            Color.rgb(110, 170, 180), Color.rgb(50, 120, 140)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(70, 100, 140), Color.rgb(140, 110, 150), Color.rgb(170, 120, 130),
            Color.rgb(160, 150, 120), Color.rgb(130, 160, 150)
    };

    private ColorTemplate() {
    }

    /**
     * The holo theme's light blue.
     */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}

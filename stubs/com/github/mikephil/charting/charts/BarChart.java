/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean isDrawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrawBarShadowEnabled() {
        return isDrawBarShadow;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        isDrawBarShadow = drawBarShadow;
    }
}

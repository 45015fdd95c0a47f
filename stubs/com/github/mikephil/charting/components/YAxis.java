/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.components;

/**
 * A vertical axis. Its range follows the data unless a minimum or maximum is set.
 */
public class YAxis extends AxisBase {
    private Float axisMinimum;
    private Float axisMaximum;

    /**
     * Null while the minimum follows the data.
     */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    /**
     * Null while the maximum follows the data.
     */
    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }
}

/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.components;

/**
 * What both axes have: grid lines.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean isDrawGridLines = true;

    public boolean isDrawGridLinesEnabled() {
        return isDrawGridLines;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        isDrawGridLines = drawGridLines;
    }
}

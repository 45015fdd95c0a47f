/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What every part of a chart (axis, legend, description) has: whether it shows, and its text
 * colour.
 */
public abstract class ComponentBase {
    private boolean isEnabled = true;
    private int textColor = Color.BLACK;

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

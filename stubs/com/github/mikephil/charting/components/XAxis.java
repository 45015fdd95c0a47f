/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The horizontal axis: where it sits, its labels and how they are formatted.
 */
public class XAxis extends AxisBase {
    private XAxisPosition position = XAxisPosition.TOP;
    private boolean isDrawLabels = true;
    private float spaceMax;
    private float granularity;
    private ValueFormatter valueFormatter;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public boolean isDrawLabelsEnabled() {
        return isDrawLabels;
    }

    public void setDrawLabels(boolean drawLabels) {
        isDrawLabels = drawLabels;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    /**
     * Extra room after the last value, in x units.
     */
    public void setSpaceMax(float spaceMax) {
        this.spaceMax = spaceMax;
    }

    public float getGranularity() {
        return granularity;
    }

    /**
     * The smallest step between two labels, in x units.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }
}

/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Shows a value as a percentage with one decimal, e.g. "25.0 %".
 */
public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat decimalFormat = new DecimalFormat("#,##0.0");

    public PercentFormatter() {
    }

    @Override
    public String getFormattedValue(float value) {
        return decimalFormat.format(value) + " %";
    }
}

package com.obridex.library.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Writes a bar's value as an amount in the device's locale: grouped thousands and at most two
 * decimals, so 1234.5 shows as "1,234.5" and 20.0 as "20" in English.
 */
public class MyValueFormatter extends ValueFormatter {

    private final DecimalFormat decimalFormat = new DecimalFormat("#,##0.##");

    @Override
    public String getFormattedValue(float value) {
        return decimalFormat.format(value);
    }
}

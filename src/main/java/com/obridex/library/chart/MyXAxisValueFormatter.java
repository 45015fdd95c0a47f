/*
 * Turns an x-axis position into a label by looking it up in an integer-keyed map that the caller
 * supplies.
 */
package com.obridex.library.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Map;

public class MyXAxisValueFormatter extends ValueFormatter {

    private Map<Integer, String> xAxisFormatterValueMap;

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float is truncated to an int, so 2.9 reads key 2. A missing key gives a null label,
        // and a call made before the map is set throws a NullPointerException.
        return xAxisFormatterValueMap.get((int) value);
    }

    public void setxAxisFormatterValueMap(Map<Integer, String> xAxisFormatterValueMap) {
        this.xAxisFormatterValueMap = xAxisFormatterValueMap;
    }
}

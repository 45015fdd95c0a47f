/*
 * Configures MPAndroidChart bar charts through one shared instance. createBasicBarChart sets up
 * the look, the axes and touch behaviour, and setBarChartData then fills the chart with one data
 * set and redraws it. Bars sit at the list indexes 0, 1, 2 and so on, which are the integer
 * positions an x-axis formatter such as MyXAxisValueFormatter looks up.
 */
package com.obridex.library.chart;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class BarChartUtils {

    private static final BarChartUtils ourInstance = new BarChartUtils();

    public static BarChartUtils getInstance() {
        return ourInstance;
    }

    private BarChartUtils() {
    }

    /**
     * Styles the chart, axes and legend with white text and turns off zoom gestures, leaving
     * horizontal drag. Call it before setBarChartData so the axis range and the label formatter
     * are in place when data arrives.
     */
    public void createBasicBarChart(BarChart barChart, Integer yAxisMaxValue, MyXAxisValueFormatter myXAxisValueFormatter) {

        barChart.getDescription().setEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDragXEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        barChart.getLegend().setTextColor(Color.WHITE);

        XAxis xAxis = barChart.getXAxis();
        // A granularity of 1 keeps x labels on whole numbers, which match the integer bar indexes
        // and the int cast in the formatter.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        if (myXAxisValueFormatter != null) {
            xAxis.setValueFormatter(myXAxisValueFormatter);
        }
        xAxis.setTextColor(Color.WHITE);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextColor(Color.WHITE);
        // The left axis is fixed to 0 through yAxisMaxValue, so bars above the maximum are
        // clipped. A null maximum throws a NullPointerException when it is unboxed.
        leftAxis.setAxisMaximum(yAxisMaxValue);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setAxisMinimum(0f);

    }

    public void setBarChartData(BarChart barChart,
                                List<Float> yAxisData,
                                String title,
                                MyValueFormatter yAxisValueFormatter) {

        ArrayList<BarEntry> entries = new ArrayList<>();
        BarDataSet set = new BarDataSet(entries, title);
        // The fill is semi-transparent cyan, and the border is a more opaque cyan.
        set.setColor(Color.parseColor("#8000FFFF"));
        set.setBarBorderColor(Color.parseColor("#BB00FFFF"));
        set.setBarBorderWidth(2f);
        set.setLabel(title);
        set.setValueTextColor(Color.WHITE);
        set.setHighLightColor(Color.WHITE);

        // Each value becomes a bar at x equal to its list position, so [3.5, 7.0] gives bars at x
        // 0 and 1. An empty list yields a data set with no bars.
        int i = 0;
        for (Float f : yAxisData) {
            set.addEntry(new BarEntry(i, f));
            i++;
        }
        BarData data = new BarData(set);
        if (yAxisValueFormatter != null) {
            data.setValueFormatter(yAxisValueFormatter);
        }

        // The chart takes the new data before it animates and invalidates, so the redraw shows
        // that data. Each call replaces any earlier data.
        barChart.setData(data);
        barChart.animateY(1200);
        barChart.invalidate();

    }

}

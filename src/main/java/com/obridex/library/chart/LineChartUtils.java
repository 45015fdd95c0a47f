/*
 * Sets up MPAndroidChart line charts through one shared instance. createLineChart fixes the
 * chart's appearance and gestures, and setLineChartData builds a single data set from an x-to-y
 * map and redraws. Point circles take their colours from a caller-supplied list, while the line
 * itself stays gray, and no values or legend are drawn.
 */
package com.obridex.library.chart;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineChartUtils {

    private static final LineChartUtils ourInstance = new LineChartUtils();

    public static LineChartUtils getInstance() {
        return ourInstance;
    }

    private LineChartUtils() {
    }

    /**
     * Hides the x labels, the grid lines, the description, the legend and the right axis, which
     * leaves only the left axis values. Drag and scaling on both axes stay on.
     */
    public void createLineChart(LineChart lineChart) {
        lineChart.setDrawGridBackground(false);

        // no description text
        lineChart.getDescription().setEnabled(false);

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);

        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawLabels(false);
        lineChart.getAxisRight().setEnabled(false);
        // Adds 0.1 x units of space after the last x value.
        lineChart.getXAxis().setSpaceMax(0.1f);
        lineChart.getAxisLeft().setDrawGridLines(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);

        lineChart.getLegend().setEnabled(false);

    }

    public void setLineChartData(LineChart chart, Map<Integer, Float> dataMap, List<Integer> colors, String title) {

        ArrayList<Entry> values = new ArrayList<>();

        // Each map key becomes an x value and its value becomes the y. Points are added in the
        // map's iteration order, so a key-sorted map such as a TreeMap gives points in x order.
        for (Map.Entry<Integer, Float> entry : dataMap.entrySet()) {
            values.add(new Entry(entry.getKey(), entry.getValue()));
        }

        LineDataSet set;
        set = new LineDataSet(values, title);
        set.setDrawIcons(false);
        set.setColor(Color.GRAY);

        set.setCircleColor(Color.GRAY);

        set.setCircleRadius(4f);
        set.setDrawCircleHole(false);
        // Circle colours come from colors and replace the single gray circle colour set just
        // above.
        set.setCircleColors(colors);
        set.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        LineData data = new LineData(dataSets);

        // Replaces any earlier data. Unlike the bar chart, invalidate redraws at once with no
        // animation.
        chart.setData(data);
        chart.invalidate();

    }

}

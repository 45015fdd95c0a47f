/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * A chart with an x axis, a left and a right y axis, that can be dragged and zoomed.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean isDrawGridBackground;
    private boolean isDragXEnabled = true;
    private boolean isDragYEnabled = true;
    private boolean isScaleXEnabled = true;
    private boolean isScaleYEnabled = true;
    private boolean isPinchZoom;
    private boolean isDoubleTapToZoomEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return isDrawGridBackground;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        isDrawGridBackground = drawGridBackground;
    }

    public boolean isDragXEnabled() {
        return isDragXEnabled;
    }

    public void setDragXEnabled(boolean dragXEnabled) {
        isDragXEnabled = dragXEnabled;
    }

    public boolean isDragYEnabled() {
        return isDragYEnabled;
    }

    /**
     * Allows or forbids dragging in both directions.
     */
    public void setDragEnabled(boolean dragEnabled) {
        isDragXEnabled = dragEnabled;
        isDragYEnabled = dragEnabled;
    }

    public boolean isScaleXEnabled() {
        return isScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return isScaleYEnabled;
    }

    /**
     * Allows or forbids zooming along both axes.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        isScaleXEnabled = scaleEnabled;
        isScaleYEnabled = scaleEnabled;
    }

    public boolean isPinchZoomEnabled() {
        return isPinchZoom;
    }

    /**
     * True zooms both axes together with a pinch; false zooms each axis on its own.
     */
    public void setPinchZoom(boolean pinchZoom) {
        isPinchZoom = pinchZoom;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return isDoubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
        isDoubleTapToZoomEnabled = doubleTapToZoomEnabled;
    }
}

/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * What every chart has: its data, description, legend, highlighted values and the listener told
 * when a value is selected.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean isTouchEnabled = true;
    private OnChartValueSelectedListener onChartValueSelectedListener;
    private Highlight[] highlighted;
    private int animationDurationY;
    private Easing.EasingFunction animationEasingY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public boolean isTouchEnabled() {
        return isTouchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        isTouchEnabled = touchEnabled;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return onChartValueSelectedListener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener onChartValueSelectedListener) {
        this.onChartValueSelectedListener = onChartValueSelectedListener;
    }

    /**
     * Null while nothing is highlighted.
     */
    public Highlight[] getHighlighted() {
        return highlighted;
    }

    /**
     * Highlights the entry at x in the data set at dataSetIndex and tells the listener; when
     * there is no such entry, the highlight is cleared and the listener told nothing is selected.
     */
    public void highlightValue(float x, float y, int dataSetIndex) {
        Entry entry = null;
        if (data != null) {
            IDataSet<? extends Entry> dataSet = data.getDataSetByIndex(dataSetIndex);
            if (dataSet != null) {
                entry = dataSet.getEntryForXValue(x);
            }
        }

        if (entry == null) {
            highlighted = null;
            if (onChartValueSelectedListener != null) {
                onChartValueSelectedListener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(x, y, dataSetIndex);
            highlighted = new Highlight[]{highlight};
            if (onChartValueSelectedListener != null) {
                onChartValueSelectedListener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    /**
     * Replaces the highlighted values without telling the listener; null clears them.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public int getAnimationDurationY() {
        return animationDurationY;
    }

    public Easing.EasingFunction getAnimationEasingY() {
        return animationEasingY;
    }

    public void animateY(int durationMillis) {
        animateY(durationMillis, null);
    }

    /**
     * Redraws the chart; the duration and easing are kept, and no frames are drawn in between.
     */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animationDurationY = durationMillis;
        animationEasingY = easing;
        invalidate();
    }
}

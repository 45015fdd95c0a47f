/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A series drawn as a line with a circle on each point. Point i's circle is drawn in circle
 * colour i modulo the number of circle colours.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private boolean isDrawIcons = true;
    private List<Integer> circleColors = new ArrayList<>();
    private float circleRadius = 3f;
    private boolean isDrawCircleHole = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
        circleColors.add(Color.DKGRAY);
    }

    public boolean isDrawIconsEnabled() {
        return isDrawIcons;
    }

    public void setDrawIcons(boolean drawIcons) {
        isDrawIcons = drawIcons;
    }

    public List<Integer> getCircleColors() {
        return circleColors;
    }

    /**
     * Draws every circle in one colour.
     */
    public void setCircleColor(int color) {
        circleColors = new ArrayList<>();
        circleColors.add(color);
    }

    public void setCircleColors(List<Integer> circleColors) {
        this.circleColors = circleColors;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public boolean isDrawCircleHoleEnabled() {
        return isDrawCircleHole;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        isDrawCircleHole = drawCircleHole;
    }
}

/*
 * Stand-in for MPAndroidChart (not served): charts are Views that keep the data and settings they
 * are given and draw no chart of their own.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * A pie or doughnut chart: the hole in the middle, the text in it, the slice labels and how the
 * pie turns.
 */
public class PieChart extends Chart<PieData> {
    private float[] extraOffsets = new float[4];
    private boolean isUsePercentValues;
    /**
     * Starts at 0 in this stub, while the library starts pie charts at 0.9.
     */
    private float dragDecelerationFrictionCoef;
    private boolean isDrawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;
    private boolean isDrawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha;
    /**
     * This field and transparentCircleRadius start at 0 in this stub, while the library starts
     * them at 50 and 55 percent.
     */
    private float holeRadius;
    private float transparentCircleRadius;
    /**
     * Starts at 0 in this stub, while the library starts the first slice at 270 degrees.
     */
    private float rotationAngle;
    private boolean isRotationEnabled = true;
    private boolean isHighlightPerTapEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize;
    private boolean isDrawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left, top, right and bottom, in dp.
     */
    public float[] getExtraOffsets() {
        return extraOffsets;
    }

    /**
     * Keeps the four values as given, while the library converts them from dp to pixels.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    public boolean isUsePercentValuesEnabled() {
        return isUsePercentValues;
    }

    /**
     * True shows each slice's value as its share of the total.
     */
    public void setUsePercentValues(boolean usePercentValues) {
        isUsePercentValues = usePercentValues;
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    /**
     * Stores the value unchanged, while the library clamps it to at least 0 and below 1.
     */
    public void setDragDecelerationFrictionCoef(float dragDecelerationFrictionCoef) {
        this.dragDecelerationFrictionCoef = dragDecelerationFrictionCoef;
    }

    public boolean isDrawCenterTextEnabled() {
        return isDrawCenterText;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        isDrawCenterText = drawCenterText;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText != null ? centerText : "";
    }

    public float getCenterTextSize() {
        return centerTextSize;
    }

    public void setCenterTextSize(float centerTextSize) {
        this.centerTextSize = centerTextSize;
    }

    public int getCenterTextColor() {
        return centerTextColor;
    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
    }

    public Typeface getCenterTextTypeface() {
        return centerTextTypeface;
    }

    public void setCenterTextTypeface(Typeface centerTextTypeface) {
        this.centerTextTypeface = centerTextTypeface;
    }

    public boolean isDrawHoleEnabled() {
        return isDrawHole;
    }

    public void setDrawHoleEnabled(boolean drawHoleEnabled) {
        isDrawHole = drawHoleEnabled;
    }

    public int getHoleColor() {
        return holeColor;
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    public int getTransparentCircleColor() {
        return transparentCircleColor;
    }

    public void setTransparentCircleColor(int transparentCircleColor) {
        this.transparentCircleColor = transparentCircleColor;
    }

    public int getTransparentCircleAlpha() {
        return transparentCircleAlpha;
    }

    public void setTransparentCircleAlpha(int transparentCircleAlpha) {
        this.transparentCircleAlpha = transparentCircleAlpha;
    }

    /**
     * In percent of the pie's radius.
     */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    /**
     * In percent of the pie's radius.
     */
    public float getTransparentCircleRadius() {
        return transparentCircleRadius;
    }

    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    /**
     * Where the first slice starts, in degrees clockwise from three o'clock.
     */
    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public boolean isRotationEnabled() {
        return isRotationEnabled;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        isRotationEnabled = rotationEnabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return isHighlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean highlightPerTapEnabled) {
        isHighlightPerTapEnabled = highlightPerTapEnabled;
    }

    public int getEntryLabelColor() {
        return entryLabelColor;
    }

    public void setEntryLabelColor(int entryLabelColor) {
        this.entryLabelColor = entryLabelColor;
    }

    public float getEntryLabelTextSize() {
        return entryLabelTextSize;
    }

    public void setEntryLabelTextSize(float entryLabelTextSize) {
        this.entryLabelTextSize = entryLabelTextSize;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return isDrawEntryLabels;
    }

    public void setDrawEntryLabels(boolean drawEntryLabels) {
        isDrawEntryLabels = drawEntryLabels;
    }
}

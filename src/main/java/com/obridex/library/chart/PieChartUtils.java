/*
 * Configures MPAndroidChart pie charts through one shared instance, which also owns a public
 * colour list that callers can pass back in as slice colours. createBasicPieChart sets up the
 * donut look and gestures. setPieChartData turns a label-to-count map into slices and redraws.
 * Both methods end by turning off most drawn text, so in effect the chart shows only coloured
 * slices.
 */
package com.obridex.library.chart;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Map;

public class PieChartUtils {

    private static final PieChartUtils ourInstance = new PieChartUtils();

    public static PieChartUtils getInstance() {
        return ourInstance;
    }

    /**
     * Instance field initializers run before this body, so pieChartColors already exists when it
     * is filled here.
     */
    private PieChartUtils() {
        initPieChartColorV2();
    }

    /**
     * After construction this list holds one transparent colour. It is public and mutable, and
     * everything that uses the single instance shares it.
     */
    public ArrayList<Integer> pieChartColors = new ArrayList<>();

    public void createBasicPieChart(PieChart pieChart, String centerText) {

        pieChart.setExtraOffsets(0, 0, 0, 0);
        // Slices show their share of the total as percentages rather than raw counts, so counts 1
        // and 3 become 25% and 75%.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawCenterText(true);
        pieChart.setCenterText(centerText);
        pieChart.setCenterTextSize(30f);

        pieChart.setCenterTextColor(Color.parseColor("#00EEFF"));
        pieChart.setCenterTextTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleColor(Color.BLACK);
        pieChart.setTransparentCircleAlpha(77);
        // Both radii are percentages of the chart radius, so the translucent ring at 41 extends 11
        // points past the hole at 30.
        pieChart.setHoleRadius(30);
        pieChart.setTransparentCircleRadius(41f);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.animateY(1400, Easing.EaseInOutQuad);

        Legend l = pieChart.getLegend();
        l.setTextColor(Color.parseColor("#EEEEEE"));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        pieChart.setEntryLabelColor(Color.parseColor("#333333"));
        pieChart.setEntryLabelTextSize(12f);

        // These later calls override earlier ones. The legend, the entry labels and the center
        // text all end up hidden, so the legend styling and center text set above show only if
        // these lines change.
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawCenterText(false);

    }

    public void setPieChartData(PieChart chart, Map<String, Integer> pieChartDataMap, ArrayList<Integer> colors, String title) {

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Each key becomes a slice label and its count becomes the slice value, in the map's
        // iteration order. Colours from colors are applied to slices in that same order.
        for (Map.Entry<String, Integer> entry : pieChartDataMap.entrySet()) {
            entries.add(new PieEntry(entry.getValue(), entry.getKey()));
        }

        PieDataSet dataSet = new PieDataSet(entries, title);

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);

        dataSet.setValueLineColor(Color.parseColor("#000000"));
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(13f);
        data.setValueTextColor(Color.parseColor("#000000"));

        // Value text is turned off here on the set and again below on the data. Because of that,
        // the percent formatter and the value-line settings do not show.
        dataSet.setDrawValues(false);

        chart.setData(data);

        // This shift is set after the data is attached. As the last selection shift set, its value
        // of 0 means a tapped slice is not pushed outward.
        dataSet.setSelectionShift(0f);
        data.setDrawValues(false);

        // Passing null clears any highlight left from earlier data before the redraw.
        chart.highlightValues(null);
        chart.invalidate();

    }

    /**
     * Builds a longer palette by appending the library's template colour arrays in a fixed order,
     * then adds holo blue at the end.
     */
    private void initPieChartColor() {
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            pieChartColors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            pieChartColors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            pieChartColors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            pieChartColors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            pieChartColors.add(c);

        pieChartColors.add(ColorTemplate.getHoloBlue());
    }

    /**
     * Seeds the palette with a single transparent colour.
     */
    private void initPieChartColorV2() {
        pieChartColors.add(Color.TRANSPARENT);
    }

    /**
     * Builds a two-line styled text. The first 14 characters are enlarged, a middle range is
     * shrunk and grayed, and the last 14 characters are italic and holo blue.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("MPAndroidChart\ndeveloped by Jordan Example");
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 14, s.length() - 15, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, s.length() - 15, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 14, s.length() - 15, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 14, s.length(), 0);
        return s;
    }

}

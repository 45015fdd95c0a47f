/*
 * Exercises the transaction, category and balance charts reached from Menu → Chart under
 * Robolectric. Transactions are added through the add screen or straight into the repository,
 * dated now, last month or two years back. The tests compare the MPAndroidChart line points or pie
 * slices against maps built with calendar arithmetic on those dates. Charts load asynchronously,
 * so assertPoints and assertSlices retry through assertSoon. Rows tapped drill down into nested
 * charts or a TransactionListFragment, whose amounts assertList reads. Two tests probe timing: the
 * adapter must hold its old rows until it is notified, and a chart closed mid-load must leave the
 * type selection screen in place.
 */
package com.obridex.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.obridex.R;
import com.obridex.controller.setting.chart.ChartTypeSelectionFragment;
import com.obridex.controller.setting.chart.main.BalanceChartFragment;
import com.obridex.controller.setting.chart.main.CategoryChartFragment;
import com.obridex.controller.setting.chart.main.TransactionChartFragment;
import com.obridex.controller.setting.common.TransactionListFragment;
import com.obridex.model.GlobalData;
import com.obridex.search.WithTransactions;
import com.obridex.widget.ActionSheetFragment;
import com.obridex.widget.DatePickerDialogFragment;
import com.obridex.widget.DateRangeFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Menu → Chart → the transaction, category and balance charts. */
public class ChartTest extends WithTransactions {
    /**
     * Expected for the first circle of the line chart and for the Others slice.
     */
    private static final int GREY = Color.parseColor("#666666");
    /**
     * Not final: it is replaced by the add screen's date, which can fall on the next day past
     * midnight.
     */
    private Date now = new Date();
    /**
     * The tests take this to be the 15th of the previous month; the daily checks put its amount on
     * day 15.
     */
    private final Date lastMonth = day15(-1);
    private final Date twoYearsAgo = day15(-24);

    @Test
    public void transactionChartByDayMonthYearPagesAndDrillsDownToTheList() {
        launch();
        // Lunch 12 and Dinner 8 today make the expense total 20; the salary is income and stays
        // out.
        addByScreen(false, "Lunch", "12", "");
        now = screenDate();
        addByScreen(false, "Dinner", "8", "");
        addByScreen(true, "Salary", "100", "");
        addByRepo("Expense", "Pet", "#FFE57F", 30, "", lastMonth);
        addByRepo("Expense", "Apparel", "#FF80AB", 50, "", twoYearsAgo);
        View chart = openChart(R.id.buttonTransactionChart, TransactionChartFragment.class);

        // Daily, this month: one point a day from x = 1, today's two expenses together.
        Map<Integer, Float> days = zeros(1, days(now));
        days.put(day(now), 20f);
        assertPoints(days, chart);
        // One circle colour per point.
        assertEquals(days.size(), line(chart).getCircleColors().size());
        assertEquals(GREY, (int) line(chart).getCircleColors().get(0));
        assertEquals("Total : 20.00", text(chart, R.id.textViewTotal));
        // The row for day d sits at index d-1.
        assertEquals(format("dd E", now), text(rows(chart).get(day(now) - 1), R.id.textViewTitle));

        click(chart.findViewById(R.id.buttonDateLeft));
        assertEquals(format("M/yyyy", lastMonth), text(chart, R.id.buttonDate));
        days = zeros(1, days(lastMonth));
        // The 30 from Pet lands on the 15th.
        days.put(15, 30f);
        assertPoints(days, chart);
        // Index 14 is day 15.
        click(rows(chart).get(14));
        assertList("30");

        // Monthly, last month's year; its month drills down into its days, then a day's list.
        filter(chart, R.string.monthly);
        Map<Integer, Float> months = zeros(1, 12);
        months.put(month(lastMonth), 30f);
        // This month's 20 counts only in the same year; in January last month is December of the
        // year before.
        if (year(now) == year(lastMonth)) months.put(month(now), 20f);
        assertPoints(months, chart);
        click(rows(chart).get(month(lastMonth) - 1));
        View nested = top(TransactionChartFragment.class).getView();
        assertEquals(format("MMM yyyy", lastMonth), text(nested, R.id.textViewTitle));
        assertPoints(days, nested);
        click(rows(nested).get(14));
        assertList("30");
        click(nested.findViewById(R.id.buttonBack));

        // Yearly: twelve years up to last month's, x from 0; rows newest first.
        filter(chart, R.string.yearly);
        // Keys 0 to 11, with 11 for last month's year. The two older dates are 23 months apart, so
        // the years differ by 2, or by 1 in January. Example in May: Apparel lands at 11-2 = 9.
        Map<Integer, Float> years = zeros(0, 11);
        years.merge(11 - (year(lastMonth) - year(twoYearsAgo)), 50f, Float::sum);
        years.merge(11, 30f + (year(now) == year(lastMonth) ? 20f : 0f), Float::sum);
        assertPoints(years, chart);
        ((LineChart) chart.findViewById(R.id.lineChart)).highlightValue(11, 0, 0); // a tap on last month's year
        // Rows list years newest first, so x 11 is row 0.
        assertEquals(View.VISIBLE, rows(chart).get(0).findViewById(R.id.imageViewHighlighted).getVisibility());
        // Newest first, so the row for the older year sits at the year gap.
        View row = rows(chart).get(year(lastMonth) - year(twoYearsAgo));
        assertEquals("" + year(twoYearsAgo), text(row, R.id.textViewTitle));
        click(row);
        nested = top(TransactionChartFragment.class).getView();
        // Its drill-down shows that year's months, with the 50 in Apparel's month.
        months = zeros(1, 12);
        months.put(month(twoYearsAgo), 50f);
        assertPoints(months, nested);
    }

    @Test
    public void transactionChartKeepsARangeOfIncomeForTheNextOpening() {
        launch();
        addByScreen(false, "Lunch", "12", "");
        addByRepo("Income", "Salary", "#69F0AE", 40, "", lastMonth);
        View chart = openChart(R.id.buttonTransactionChart, TransactionChartFragment.class);
        click(chart.findViewById(R.id.buttonIncome));
        filter(chart, R.string.date_range);
        click(chart.findViewById(R.id.buttonDateRange));
        View range = top(DateRangeFragment.class).getView();
        // Three days centred on the salary day: x 0 to 2, the 40 at x 1.
        pickDay(range.findViewById(R.id.buttonStartDate), plusDays(lastMonth, -1));
        pickDay(range.findViewById(R.id.buttonEndDate), plusDays(lastMonth, 1));
        click(range.findViewById(R.id.buttonBack));

        Map<Integer, Float> range3 = zeros(0, 2);
        range3.put(1, 40f);
        assertPoints(range3, chart);
        assertEquals("Total : 40.00", text(chart, R.id.textViewTotal));
        // Row 1 is the middle day.
        assertEquals(format("d MMM yyyy", lastMonth), text(rows(chart).get(1), R.id.textViewTitle));
        click(rows(chart).get(1));
        assertList("40");
        click(top(TransactionListFragment.class).getView().findViewById(R.id.buttonBack));

        click(chart.findViewById(R.id.buttonBack));
        // A fresh chart comes back on the Range filter and the Income type with the same points.
        chart = openChart(R.id.buttonTransactionChart, TransactionChartFragment.class);
        assertEquals("Range", text(chart, R.id.buttonDateFilter));
        assertPoints(range3, chart);
    }

    @Test
    public void categoryChartShowsTopFourAndOthersAndEachCategorysList() {
        launch();
        // Lunch totals 30+20 = 50. All expenses sum to 100, so amounts read directly as
        // percentages. After the top four, Pet 7 and Apparel 5 make Others 12.
        addByScreen(false, "Lunch", "30", "");
        addByRepo("Expense", "Lunch", "#69F0AE", 20, "", now);
        addByRepo("Expense", "Dinner", "#69F0AE", 20, "", now);
        addByRepo("Expense", "Breakfast", "#69F0AE", 10, "", now);
        addByRepo("Expense", "Snacks", "#FF8A80", 8, "", now);
        addByRepo("Expense", "Pet", "#FFE57F", 7, "", now);
        addByRepo("Expense", "Apparel", "#FF80AB", 5, "", now);
        addByRepo("Income", "Salary", "#69F0AE", 100, "", now);
        View chart = openChart(R.id.buttonCategoryChart, CategoryChartFragment.class);

        assertSlices("[Lunch=50.0, Dinner=20.0, Breakfast=10.0, Snacks=8.0, Others=12.0]", chart);
        assertEquals(List.of(Color.parseColor("#69F0AE"), Color.parseColor("#69F0AE"), Color.parseColor("#69F0AE"),
                Color.parseColor("#FF8A80"), GREY), pie(chart).getColors());
        List<String> legend = new ArrayList<>();
        for (View row : rows(chart.findViewById(R.id.recyclerViewTopFive))) {
            legend.add(text(row, R.id.textViewTitle) + " " + text(row, R.id.textViewPercentage));
        }
        assertEquals(List.of("Lunch 50.0%", "Dinner 20.0%", "Breakfast 10.0%", "Snacks 8.0%", "Others 12.0%"), legend);
        List<View> full = rows(chart.findViewById(R.id.recycleViewFullList));
        // The full list has all six categories, the smallest, Apparel, last.
        assertEquals(6, full.size());
        assertEquals("Apparel 5.00", text(full.get(5), R.id.textViewTitle) + " " + text(full.get(5), R.id.textViewAmount));
        assertEquals("Total : 100.00", text(chart, R.id.textViewTotal));
        click(full.get(0));
        // Both Lunch transactions, 30 then 20.
        assertList("30", "20");
        click(top(TransactionListFragment.class).getView().findViewById(R.id.buttonBack));

        // Last month holds nothing: no slices, five light grey colours, the no-data label.
        click(chart.findViewById(R.id.buttonDateLeft));
        assertSlices("[]", chart);
        // An empty month still gives five colours, all light grey.
        assertEquals(5, pie(chart).getColors().size());
        assertEquals(Color.parseColor("#F5F5F5"), (int) pie(chart).getColors().get(0));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.textViewNoData).getVisibility());

        // The picker under the date button brings this month back.
        click(chart.findViewById(R.id.buttonDate));
        View picker = top(DatePickerDialogFragment.class).getView();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year(now), month(now) - 1, day(now));
        // The chart reloads while the picker is still open.
        waitFor(() -> pie(chart).getEntries().size() == 5);
        assertEquals(format("M/yyyy", now), text(chart, R.id.buttonDate));
        // A tap on the background closes the picker.
        click(picker.findViewById(R.id.viewBackground));
        assertNull(top(DatePickerDialogFragment.class));

        filter(chart, R.string.yearly);
        click(chart.findViewById(R.id.buttonIncome));
        // The picker put the chart back on today, so its year holds today's salary.
        assertSlices("[Salary=100.0]", chart);
    }

    @Test
    public void balanceChartCarriesEachDaysBalanceForward() {
        launch();
        addByScreen(false, "Lunch", "12", "");
        now = screenDate();
        // 100 of income on the 15th of last month, less today's 12, leaves 88.
        addByRepo("Income", "Salary", "#69F0AE", 100, "", lastMonth);
        View chart = openChart(R.id.buttonBalanceChart, BalanceChartFragment.class);

        // This month: last month's 100 until today's expense leaves 88.
        Map<Integer, Float> days = zeros(1, days(now));
        // The balance carries forward day by day: 100 before today, 88 from today.
        for (int d = 1; d <= days(now); d++) days.put(d, d < day(now) ? 100f : 88f);
        assertPoints(days, chart);
        assertEquals("88.00", text(rows(chart).get(day(now) - 1), R.id.textViewAmount));

        // A row tapped highlights its point.
        click(rows(chart).get(2));
        // Row index 2 is day 3, so the highlight sits at x 3.
        assertEquals(3f, ((LineChart) chart.findViewById(R.id.lineChart)).getHighlighted()[0].getX(), 0);
        assertEquals(View.VISIBLE, rows(chart).get(2).findViewById(R.id.imageViewHighlighted).getVisibility());

        click(chart.findViewById(R.id.buttonDateLeft));
        days = zeros(1, days(lastMonth));
        // Last month is zero before the 15th, then 100 carried to its end.
        for (int d = 15; d <= days(lastMonth); d++) days.put(d, 100f);
        assertPoints(days, chart);

        filter(chart, R.string.monthly);
        Map<Integer, Float> months = zeros(1, 12);
        // Months before the income are zero, later ones carry 100. If this month shares the year,
        // it and later months show 88; e.g. in May, April is 100 and May to December are 88.
        for (int m = month(lastMonth); m <= 12; m++) months.put(m, year(now) == year(lastMonth) && m >= month(now) ? 88f : 100f);
        assertPoints(months, chart);

        filter(chart, R.string.yearly);
        // The balance chart numbers years 1 to 12, where the transaction chart used 0 to 11; only
        // the newest holds a balance.
        Map<Integer, Float> years = zeros(1, 12);
        years.put(12, year(now) == year(lastMonth) ? 88f : 100f);
        assertPoints(years, chart);

        // A range from the day before last month's income to the day after.
        filter(chart, R.string.date_range);
        click(chart.findViewById(R.id.buttonDateRange));
        View range = top(DateRangeFragment.class).getView();
        pickDay(range.findViewById(R.id.buttonStartDate), plusDays(lastMonth, -1));
        pickDay(range.findViewById(R.id.buttonEndDate), plusDays(lastMonth, 1));
        click(range.findViewById(R.id.buttonBack));
        // The range is keyed 1 to 3 here: the day before the income is 0, the day of it and the
        // day after are 100.
        Map<Integer, Float> range3 = zeros(1, 3);
        range3.put(2, 100f);
        range3.put(3, 100f);
        assertPoints(range3, chart);
    }

    @Test
    public void chartListsChangeOnlyWhenTheyAreTold() throws InterruptedException {
        launch();
        addByRepo("Expense", "Pet", "#FFE57F", 30, "", now);
        for (int button : new int[]{R.id.buttonBalanceChart, R.id.buttonTransactionChart}) {
            View chart = openChart(button, Fragment.class);
            RecyclerView list = chart.findViewById(R.id.recycleView);
            // More than 12 rows means the daily list has loaded, since any month has at least 28
            // days.
            waitFor(() -> list.getAdapter().getItemCount() > 12);
            // Daily to Monthly.
            click(chart.findViewById(R.id.buttonDateFilter));
            assertShownUntilTold(list, child(top(ActionSheetFragment.class).getView().findViewById(R.id.linearLayoutOption), activity.getString(R.string.monthly)));
            assertEquals(12, list.getAdapter().getItemCount());
            click(chart.findViewById(R.id.buttonBack));
        }
        View chart = openChart(R.id.buttonCategoryChart, CategoryChartFragment.class);
        RecyclerView list = chart.findViewById(R.id.recycleViewFullList);
        // The category chart shows the one Pet row; Income has none.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertShownUntilTold(list, chart.findViewById(R.id.buttonIncome));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void chartsClosedBeforeTheirLoadEndsCloseQuietly() throws InterruptedException {
        launch();
        for (int button : new int[]{R.id.buttonTransactionChart, R.id.buttonCategoryChart}) {
            View chart = openChart(button, Fragment.class);
            // Back follows straight after a new load starts, so the load ends with the chart gone.
            chart.findViewById(R.id.buttonDateLeft).performClick();
            chart.findViewById(R.id.buttonBack).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            // Gives the load time to finish before the selection screen is checked.
            Thread.sleep(500);
            settle();
            assertTrue(top(ChartTypeSelectionFragment.class) != null);
        }
    }

    /**
     * While a chart loads, a layout pass may read its list at any time: until the list is told, on
     * the UI thread, it keeps showing what it showed.
     */
    private void assertShownUntilTold(RecyclerView list, View startsALoad) throws InterruptedException {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int shown = adapter.getItemCount();
        // An array so the observer can set it from inside the anonymous class.
        boolean[] told = {false};
        // Only onChanged is overridden, so the wait ends on a whole-data-set notification.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        startsALoad.performClick();
        // For one second, polled every millisecond, the count must stay what it was.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            assertEquals(shown, adapter.getItemCount());
        }
        waitFor(() -> told[0]);
    }

    /** The date the add screen gave the first transaction: today, or tomorrow past midnight. */
    private Date screenDate() {
        Date date = onDb(() -> GlobalData.getInstance().appDatabase.transactionDao().all().get(0).getTransactionDate());
        // The date must fall between the earlier now and this moment.
        assertTrue(date + " from " + now, !date.before(now) && !date.after(new Date()));
        return date;
    }

    private View openChart(int button, Class<? extends Fragment> type) {
        // The menu is opened only when the selection screen is not already on top.
        if (top(ChartTypeSelectionFragment.class) == null) {
            click(R.id.buttonMenu);
            click(R.id.layoutChart);
        }
        assertEquals("Cash", text(top(ChartTypeSelectionFragment.class).getView(), R.id.textViewAccountName));
        click(top(ChartTypeSelectionFragment.class).getView().findViewById(button));
        return top(type).getView();
    }

    private void filter(View chart, int name) {
        click(chart.findViewById(R.id.buttonDateFilter));
        // The option is found by its label text.
        click(child(top(ActionSheetFragment.class).getView().findViewById(R.id.linearLayoutOption), activity.getString(name)));
    }

    /** The amounts the list opened by a drill-down shows. */
    private void assertList(String... amounts) {
        TransactionListFragment list = top(TransactionListFragment.class);
        List<String> shown = new ArrayList<>();
        for (View row : rows(list.getView().findViewById(R.id.recycleView))) shown.add(text(row, R.id.textViewAmount));
        assertEquals(List.of(amounts), shown);
    }

    private List<View> rows(View chart) {
        return rows((RecyclerView) chart.findViewById(R.id.recycleView));
    }

    private void assertPoints(Map<Integer, Float> expected, View chart) {
        assertSoon(expected, () -> points(chart));
    }

    private void assertSlices(String expected, View chart) {
        assertSoon(expected, () -> slices(chart));
    }

    private static LineDataSet line(View chart) {
        return (LineDataSet) ((LineChart) chart.findViewById(R.id.lineChart)).getData().getDataSetByIndex(0);
    }

    private static Map<Integer, Float> points(View chart) {
        Map<Integer, Float> points = new LinkedHashMap<>();
        // No data gives an empty map. The map is compared by equality, so key order does not
        // matter.
        if (((LineChart) chart.findViewById(R.id.lineChart)).getData() == null) return points;
        for (Entry e : line(chart).getEntries()) points.put((int) e.getX(), e.getY());
        return points;
    }

    private static PieDataSet pie(View chart) {
        return ((PieChart) chart.findViewById(R.id.pieChartCategory)).getData().getDataSet();
    }

    private static String slices(View chart) {
        List<String> slices = new ArrayList<>();
        // No data gives "", which differs from "[]" for data with no entries.
        if (((PieChart) chart.findViewById(R.id.pieChartCategory)).getData() == null) return "";
        for (PieEntry e : pie(chart).getEntries()) slices.add(e.getLabel() + "=" + e.getValue());
        return slices.toString();
    }

    private static Map<Integer, Float> zeros(int from, int to) {
        Map<Integer, Float> map = new LinkedHashMap<>();
        // Both ends inclusive.
        for (int i = from; i <= to; i++) map.put(i, 0f);
        return map;
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static int day(Date d) {
        return cal(d).get(Calendar.DAY_OF_MONTH);
    }

    private static int month(Date d) {
        // Calendar months are zero-based; this returns 1 to 12.
        return cal(d).get(Calendar.MONTH) + 1;
    }

    private static int year(Date d) {
        return cal(d).get(Calendar.YEAR);
    }

    private static int days(Date d) {
        // The real length of that month, e.g. 28 or 29 for February.
        return cal(d).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Date plusDays(Date d, int n) {
        Calendar c = cal(d);
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    private static String format(String pattern, Date d) {
        // Formats in the default locale, as the screen's text is compared against it.
        return new SimpleDateFormat(pattern).format(d);
    }
}

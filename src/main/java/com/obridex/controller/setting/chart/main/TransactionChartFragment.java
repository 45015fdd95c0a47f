/*
 * Totals one account's income or expense transactions per day of a month, per month of a year, per
 * year over twelve years, or per day of a chosen range, and shows them as a line chart above a
 * list of rows with share, amount and bar. Button handlers change the period, mode, range or type
 * and call readTransactionData, which queues a read-and-build job on a single worker thread and
 * saves those settings to LocalStorage. Each job groups the transactions into TransactionData
 * buckets held in shared fields, fills gaps so every period has a bucket, and calls reloadUI,
 * which copies the results and hands them to the chart and adapter on the UI thread. Tapping a
 * point marks its row; tapping a row opens the bucket's transactions or a nested instance of this
 * fragment, primed with setMonthlyView or setYearlyView and the account before it is shown, which
 * charts the given transactions without reading the repository.
 */
package com.obridex.controller.setting.chart.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.common.TransactionListFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.library.chart.LineChartUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.model.LocalStorage;
import com.obridex.object.chart.TransactionData;
import com.obridex.widget.ActionSheetFragment;
import com.obridex.widget.DatePickerDialogFragment;
import com.obridex.widget.DateRangeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionChartFragment extends BaseFragment implements
        OnChartValueSelectedListener {

    /**
     * Supplies screenWidth, from which the fill-up steps size each row's bar.
     */
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;

    private LinearLayout linearLayoutSegment;
    private Button buttonDateFilter;
    private Button buttonDate;
    /**
     * Holds the period stepper; it is hidden in Date Range mode and in the nested monthly and
     * yearly views.
     */
    private View constraintLayoutDate;
    private Button buttonDateRange;
    private TextView textViewNoData;
    private TextView textViewTitle;

    private MyAdapter myAdapter;
    private LineChart lineChart;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    View rootView;
    private TextView textViewTotal;

    /**
     * Texts for buttonDate: month and year while stepping by month (Daily, Date Range), year alone
     * while stepping by year (Monthly, Yearly).
     */
    private SimpleDateFormat monthlyFormatter = new SimpleDateFormat("M/yyyy");
    private SimpleDateFormat yearlyFormatter = new SimpleDateFormat("yyyy");
    /**
     * Shows both range bounds on buttonDateRange, as built by updateButtonDateRange.
     */
    private SimpleDateFormat dateRangeFormatter = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Daily bucket key, also used to read day numbers back as ints. Its output has no leading
     * zero, so the key for day 5 is "5", equal to Integer.toString(5), which is the key
     * fillUpTransactionData looks buckets up by; a padded pattern would make every filled day look
     * empty.
     */
    private SimpleDateFormat dayDateFormatter = new SimpleDateFormat("d");
    /**
     * Row label for a day, two-digit day and short weekday name, applied through getLabelTitle.
     */
    private SimpleDateFormat dailyLabelTitleDateFormatter = new SimpleDateFormat("dd E");

    /**
     * Monthly bucket key: 1 to 12 without padding, matching the keys fillUpTransactionData builds
     * for months 1 through 12.
     */
    private SimpleDateFormat monthDateFormatter = new SimpleDateFormat("M");
    private SimpleDateFormat monthlyLabelTitleDateFormatter = new SimpleDateFormat("MMM");

    /**
     * Yearly bucket key; a four-digit year equals Integer.toString of the year number the fill-up
     * step iterates over.
     */
    private SimpleDateFormat yearDateFormatter = new SimpleDateFormat("yyyy");
    /**
     * Only used to read the first and last year of the yearly window as ints; yearly row labels
     * come from columnNumber.
     */
    private SimpleDateFormat yearlyLabelTitleDateFormatter = new SimpleDateFormat("yyyy");

    /**
     * Date Range bucket key. It carries month and year, so days with the same number in different
     * months stay in separate buckets.
     */
    private SimpleDateFormat dateRangeDateFormatter = new SimpleDateFormat("d MMM yyyy");
    private SimpleDateFormat dateRangeLabelTitleFormatter = new SimpleDateFormat("d MMM yyyy");

    /**
     * Non-null while a picker opened from buttonDate is showing; its dismiss listener sets it back
     * to null.
     */
    private DatePickerDialogFragment datePickerDialogFragment;
    private TransactionRepository transactionRepository = TransactionRepository.getInstance();
    private CategoryRepository categoryRepository = CategoryRepository.getInstance();
    /**
     * The period on screen. Daily and Date Range step it by a month, Monthly and Yearly by a year;
     * the builders derive their bucket bounds from it on the worker thread.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Bounds of the Date Range mode; the read widens them to the start of the first day and the
     * end of the last.
     */
    private Date dateRangeStart;
    private Date dateRangeEnd;

    /**
     * One of "Daily", "Monthly", "Yearly" or "Date Range". It picks the step size, the loader, the
     * button texts, the mode copied into each bucket for its label, and what a row tap opens.
     */
    private String dateFilter = "Daily";

    /**
     * Input of the builders: filled by a read method on the worker, or handed in by setMonthlyView
     * or setYearlyView for a nested view.
     */
    private List<Transaction> transactionList = null;
    /**
     * Scratch list of the builders. It first holds the buckets that have transactions, sorted by
     * total so the first gives highestAmount; the fill-up step then replaces it with one bucket
     * per period in time order, and that order numbers the chart points.
     */
    private List<TransactionData> transactionDataList = new ArrayList<TransactionData>();
    /**
     * Key to bucket for the current load. Each builder clears it first and makes every bucket as a
     * new object, so buckets handed to the screen by an earlier load are not touched by the next
     * one.
     */
    private Map<String, TransactionData> transactionDataMap = new HashMap<>();
    /**
     * Sum of all amounts in the current load; the percentage denominator and the total shown under
     * the list.
     */
    private double overAllAmount = 0;
    /**
     * Largest bucket total, raised to 1 when there are no buckets or it is at most 0.0001, so bar
     * lengths are not divided by zero or a tiny number.
     */
    private double highestAmount = 0;

    /**
     * The same buckets as transactionDataList in row order: by date for Daily and Date Range, by
     * month ascending for Monthly, by year descending for Yearly.
     */
    private List<TransactionData> transactionDataSortedList = new ArrayList<TransactionData>();
    private List<TransactionData> transactionDataTopFive = new ArrayList<TransactionData>();

    private ArrayList<Integer> colors;
    /**
     * One dot colour per chart point, in the same order as the x values.
     */
    private ArrayList<Integer> circleColors = new ArrayList<>();
    /**
     * "Income" or "Expense"; passed to the repository and on to nested views opened from a row.
     */
    private String transactionType = "Expense";
    private int colorDefault;
    /**
     * Row marked by a chart tap, as an index into the shown row list; -1 marks none.
     */
    private int highlightedPosition = -1;

    /**
     * Set by setMonthlyView or setYearlyView before the view is built; init then takes the nested
     * path, which charts the given transactions and neither restores nor saves LocalStorage
     * settings.
     */
    private boolean isMonthlyView = false;
    private boolean isYearlyView = false;
    /**
     * Heading shown only in the nested views.
     */
    private String title = "";

    /**
     * LocalStorage keys under which the last date, range, mode and type are kept between openings.
     */
    private String lsTransactionCurrentDate = "lsTransactionCurrentDate";
    private String lsTransactionDateRangeStart = "lsTransactionDateRangeStart";
    private String lsTransactionDateRangeEnd = "lsTransactionDateRangeEnd";
    private String lsTransactionDateFilter = "lsTransactionDateFilter";
    private String lsTransactionType = "lsTransactionType";

    /**
     * Account whose transactions are read and whose decimal setting formats amounts. The reads,
     * the fill-up steps and reloadUI all dereference it, so the opener must set it before the view
     * is created.
     */
    public Account account = null;

    /**
     * Chart x value to bucket, used to turn a tapped point back into a row.
     */
    private Map<Integer, TransactionData> lineChartDataMap = new LinkedHashMap<>();
    /**
     * Chart x value to bucket total as a float: the series the chart draws.
     */
    private Map<Integer, Float> lineChartEntryDataMap = new LinkedHashMap<>();
    /**
     * What the list and the chart's taps read: copies of transactionDataSortedList and
     * lineChartDataMap taken when a load ends and swapped in on the UI thread, so a load never
     * changes them under the list.
     */
    private List<TransactionData> shownTransactionDataSortedList = new ArrayList<TransactionData>();
    private Map<Integer, TransactionData> shownLineChartDataMap = new LinkedHashMap<>();
    /**
     * Runs loads one at a time, in the order they were requested.
     */
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows without a title bar, styled by the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_transaction_chart, container, false);

        // init finds its views in rootView, so the inflate must come first.
        init();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loads already queued still run after shutdown, and reloadUI skips its UI work once the
        // fragment is no longer added; an execute call made after this point would be rejected by
        // the executor.
        loadExecutor.shutdown();
    }

    private void init() {

        buttonDateFilter = rootView.findViewById(R.id.buttonDateFilter);
        buttonDate = rootView.findViewById(R.id.buttonDate);
        constraintLayoutDate = rootView.findViewById(R.id.constraintLayoutDate);
        textViewNoData = rootView.findViewById(R.id.textViewNoData);
        buttonDateRange = rootView.findViewById(R.id.buttonDateRange);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        linearLayoutSegment = rootView.findViewById(R.id.linearLayoutSegment);
        textViewTotal = rootView.findViewById(R.id.textViewTotal);

        textViewNoData.setVisibility(View.INVISIBLE);

        buttonDateFilter.setText(R.string.daily);
        // The range button only shows in Date Range mode, and Daily is the starting mode.
        buttonDateRange.setVisibility(View.INVISIBLE);

        // Default range is the current month; a restored range replaces it.
        dateRangeStart = MyDateUtils.getInstance().startOfMonth(calendar.getTime());
        dateRangeEnd = MyDateUtils.getInstance().endOfMonth(calendar.getTime());

        // Starting text; updateDateFilterMode sets it again once the saved mode and date are
        // restored.
        buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
        // Views, adapter and colorDefault are all set up before any load is queued: reloadUI posts
        // work that uses myAdapter and lineChart, and the builders give colorDefault to each
        // bucket.
        initRecycleView();
        initLineChart();
        initColor();
        initButtonCallBack();

        // Nested views chart the transactions they were given; the top-level screen restores its
        // saved settings, and that restore starts the first load.
        if (isMonthlyView) {
            initMonthlyView();
        } else if (isYearlyView) {
            initYearlyView();
        } else {
            loadLocalStorageData();
        }
    }

    private void initLineChart() {
        lineChart = rootView.findViewById(R.id.lineChart);
        // Chart styling is left to LineChartUtils; this fragment is then registered for point
        // taps.
        LineChartUtils.getInstance().createLineChart(lineChart);
        lineChart.setOnChartValueSelectedListener(this);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The builders number x values from 1 (daily, monthly) or 0 (yearly, range), and the yearly
        // list runs newest first, so the row is found through the bucket the point stands for.
        int position = shownTransactionDataSortedList.indexOf(shownLineChartDataMap.get((int) e.getX()));
        // The adapter reads highlightedPosition on rebind, so the full refresh below moves the
        // mark to the row of the tapped point.
        highlightedPosition = position;
        recyclerView.scrollToPosition(position);
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected() {
        // A tap away from the points clears the mark.
        highlightedPosition = -1;
        myAdapter.notifyDataSetChanged();
    }

    private void initColor() {
        colors = new ArrayList<>();
        colors.add(Color.parseColor("#FD8F9E"));
        colors.add(Color.parseColor("#FFDB91"));
        colors.add(Color.parseColor("#FFF191"));
        colors.add(Color.parseColor("#C8FD91"));
        colors.add(Color.parseColor("#8FEBFF"));

        // Dot colour the builders give every bucket, and so every chart point.
        colorDefault = Color.parseColor("#666666");
    }

    /**
     * Adapter over the shown copy of transactionDataSortedList, one row per bucket. It marks the
     * row chosen on the chart.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageViewBackground;
            public ImageView imageViewHighlighted;
            public ImageView imageViewColorDot;
            public TextView textViewTitle;
            public TextView textViewPercentage;
            public TextView textViewAmount;
            public ImageView imageViewBar;

            public ViewHolder(View v) {
                super(v);

                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewHighlighted = v.findViewById(R.id.imageViewHighlighted);
                imageViewColorDot = v.findViewById(R.id.imageViewColorDot);
                textViewTitle = v.findViewById(R.id.textViewTitle);
                textViewPercentage = v.findViewById(R.id.textViewPercentage);
                textViewAmount = v.findViewById(R.id.textViewAmount);
                imageViewBar = v.findViewById(R.id.imageViewBar);
            }
        }

        public MyAdapter() {

        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_chart_list_item, parent, false);

            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(view);

            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The bucket is captured as final so the click listener acts on the bucket bound to
            // this holder.
            final TransactionData transactionData = shownTransactionDataSortedList.get(position);
            holder.imageViewColorDot.setColorFilter(transactionData.imageDotColor);
            holder.textViewTitle.setText(transactionData.lblTitle);
            holder.textViewPercentage.setText(transactionData.lblTotalPercentage);
            holder.textViewAmount.setText(transactionData.lblTotalAmount);
            // Bar width in pixels as computed by the fill-up step: (screenWidth − 75) × total ÷
            // highestAmount.
            holder.imageViewBar.getLayoutParams().width = transactionData.barLength;

            // The mark is set or cleared on every bind because recycled holders keep the state of
            // their last row.
            if (highlightedPosition == position){
                holder.imageViewHighlighted.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewHighlighted.setVisibility(View.INVISIBLE);
            }

            // dateFilter is read when the row is tapped, not when it is bound. Daily and Date
            // Range rows list their transactions; Monthly rows open a day-by-day chart of that
            // month, Yearly rows a month-by-month chart of that year.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dateFilter.equals("Daily")){
                        onDailyRowClicked(transactionData);
                    } else if (dateFilter.equals("Monthly")) {
                        onMonthlyRowClicked(transactionData);
                    } else if (dateFilter.equals("Yearly")) {
                        onYearlyRowClicked(transactionData);
                    } else if (dateFilter.equals("Date Range")) {
                        onDailyRowClicked(transactionData);
                    }
                }
            });
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return shownTransactionDataSortedList.size();
        }
    }

    private void initRecycleView() {

        recyclerView = rootView.findViewById(R.id.recycleView);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initButtonCallBack(){

        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        // Closes this screen.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonDateLeft = rootView.findViewById(R.id.buttonDateLeft);
        // Moves the period one step back: a month in Daily and Date Range, a year in Monthly and
        // Yearly, then relabels and reloads.
        buttonDateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateFilter.equals("Daily")){
                    calendar.add(Calendar.MONTH, -1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Monthly")){
                    calendar.add(Calendar.YEAR, -1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Yearly")){
                    calendar.add(Calendar.YEAR, -1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Date Range")){
                    calendar.add(Calendar.MONTH, -1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                }
                // Also saves the new date to LocalStorage.
                readTransactionData();
            }
        });

        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second tap on buttonDate while the picker shows closes it instead of opening
                // another.
                if (datePickerDialogFragment != null){
                    datePickerDialogFragment.dismiss();
                    return;
                }

                datePickerDialogFragment = new DatePickerDialogFragment();
                datePickerDialogFragment.setHeaderHeight((int)MyUtils.pxFromDp(mainActivity,46));
                // The picker starts from the shown period.
                datePickerDialogFragment.setCalendar(calendar);
                datePickerDialogFragment.setOnDateChangedListener(new DatePickerDialogFragment.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(Calendar calendar) {
                        // Here calendar is the listener's parameter, which hides the field, so the
                        // label follows the picker's date while readTransactionData loads from the
                        // field.
                        if (dateFilter.equals("Daily")){
                            buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                        } else if (dateFilter.equals("Monthly")){
                            buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                        } else if (dateFilter.equals("Yearly")){
                            buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                        } else if (dateFilter.equals("Date Range")){
                            buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                        }
                        readTransactionData();
                    }
                });
                datePickerDialogFragment.setOnDismissListener(new BaseFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        // If the picker reports a change, the label is rebuilt from the field and
                        // a further load is queued, in addition to any queued by onDateChanged.
                        if (datePickerDialogFragment.isDateChanged()){
                            if (dateFilter.equals("Daily")){
                                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Monthly")){
                                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Yearly")){
                                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Date Range")){
                                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            }
                            readTransactionData();
                        }

                        // Cleared last so the next tap on buttonDate opens a fresh picker.
                        datePickerDialogFragment = null;
                    }
                });
                datePickerDialogFragment.showInstantly();
            }
        });

        Button buttonDateRight = rootView.findViewById(R.id.buttonDateRight);
        // Mirror of the back arrow: one month or one year forward, then relabel and reload.
        buttonDateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateFilter.equals("Daily")){
                    calendar.add(Calendar.MONTH, 1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Monthly")){
                    calendar.add(Calendar.YEAR, 1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Yearly")){
                    calendar.add(Calendar.YEAR, 1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Date Range")){
                    calendar.add(Calendar.MONTH, 1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                }
                readTransactionData();
            }
        });

        buttonDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
                actionSheetFragment.setTitle(getString(R.string.account_title));
                actionSheetFragment.setMessage(getString(R.string.filter_transaction_by_account));
                // Map keys are the mode ids stored in dateFilter and LocalStorage; values are the
                // localized texts shown in the sheet.
                actionSheetFragment.getNameObjectMap().put("Daily", getString(R.string.daily));
                actionSheetFragment.getNameObjectMap().put("Monthly", getString(R.string.monthly));
                actionSheetFragment.getNameObjectMap().put("Yearly", getString(R.string.yearly));
                actionSheetFragment.getNameObjectMap().put("Date Range", getString(R.string.date_range));
                actionSheetFragment.setOnSelectedListener(new ActionSheetFragment.OnSelectedListener() {
                    @Override
                    public void onSelected(String objectId) {
                        // objectId is one of the four keys above, so it is stored in dateFilter as
                        // is.
                        dateFilter = objectId;
                        if (dateFilter.equals("Daily")){
                            buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.daily));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        } else if (dateFilter.equals("Monthly")){
                            buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.monthly));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        } else if (dateFilter.equals("Yearly")){
                            buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.yearly));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        }else if (dateFilter.equals("Date Range")){
                            // Date Range swaps the period stepper for the range button and shows
                            // the current bounds.
                            buttonDateFilter.setText(getString(R.string.date_range_short));
                            constraintLayoutDate.setVisibility(View.INVISIBLE);
                            buttonDateRange.setVisibility(View.VISIBLE);
                            updateButtonDateRange();
                        }
                        // Loads the chosen mode and saves it.
                        readTransactionData();
                    }
                });
                actionSheetFragment.showInstantly();
            }
        });

        buttonDateRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DateRangeFragment dateRangeFragment = new DateRangeFragment();
                // The range picker opens on the current bounds.
                dateRangeFragment.setStartDate(dateRangeStart);
                dateRangeFragment.setEndDate(dateRangeEnd);
                dateRangeFragment.setOnDismissListener(new BaseFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The bounds are read back on every dismissal, and a load is queued even
                        // if they did not change.
                        dateRangeStart = dateRangeFragment.getStartDate();
                        dateRangeEnd = dateRangeFragment.getEndDate();
                        updateButtonDateRange();
                        readTransactionData();
                    }
                });
                dateRangeFragment.show();

            }
        });

        Button buttonIncome = rootView.findViewById(R.id.buttonIncome);
        buttonIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The segment background marks the chosen type; the load asks the repository for
                // that type.
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
                transactionType = "Income";
                readTransactionData();
            }
        });

        Button buttonExpense = rootView.findViewById(R.id.buttonExpense);
        buttonExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
                transactionType = "Expense";
                readTransactionData();
            }
        });
    }

    private void updateButtonDateRange(){
        // Both bounds as day/month/year, joined by a dash.
        String dateRange = dateRangeFormatter.format(dateRangeStart) + " - " + dateRangeFormatter.format(dateRangeEnd);
        buttonDateRange.setText(dateRange);
    }

    private void loadLocalStorageData(){
        // Restores the top-level screen's settings in a fixed order, date, range, type and then
        // mode, because setting the mode starts the load and the load must see the rest.
        try {
            Object object = null;

            object = LocalStorage.getInstance().get(lsTransactionCurrentDate);
            if (object != null){
                // Stored values are cast to Date; a value of another type throws and lands in the
                // catch below.
                calendar.setTime((Date)object);
            }

            object = LocalStorage.getInstance().get(lsTransactionDateRangeStart);
            if (object != null){
                dateRangeStart = (Date)object;
            }

            object = LocalStorage.getInstance().get(lsTransactionDateRangeEnd);
            if (object != null){
                dateRangeEnd = (Date)object;
            }

            object = LocalStorage.getInstance().get(lsTransactionType);
            if (object != null){
                // Any stored type other than "Expense" shows the income background, while the
                // stored text itself is what the repository receives.
                transactionType = object.toString();
                if (transactionType.equals("Expense")){
                    linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
                } else {
                    linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
                }
            }

            object = LocalStorage.getInstance().get(lsTransactionDateFilter);
            if (object != null){
                // Starts the load for the stored mode, which also saves the settings again.
                updateDateFilterMode(object.toString());
            } else {
                // First opening: no mode is stored and dateFilter is still "Daily".
                runDailyBackgroundTask();
            }

        } catch (Exception e){
            e.printStackTrace();
            // On any failure during restore, a monthly load runs with whatever values were
            // restored before the failure.
            runMonthlyBackgroundTask();
        }
    }

    private void saveLocalStorageData(){
        // Keeps calendar's time, mode, range and type so the next opening of the top-level screen
        // returns to the same view.
        LocalStorage.getInstance().put(lsTransactionCurrentDate, calendar.getTime());
        LocalStorage.getInstance().put(lsTransactionDateFilter, dateFilter);
        LocalStorage.getInstance().put(lsTransactionDateRangeStart, dateRangeStart);
        LocalStorage.getInstance().put(lsTransactionDateRangeEnd, dateRangeEnd);
        LocalStorage.getInstance().put(lsTransactionType, transactionType);
    }

    private void updateDateFilterMode(String dFilter){
        // Sets dateFilter and the button texts for the stored mode, then loads. The three stepping
        // modes leave the stepper and range button as init set them; Date Range swaps them. A
        // string matching no case changes nothing and starts no load.
        switch (dFilter){
            case "Daily":{
                dateFilter = "Daily";
                buttonDateFilter.setText(R.string.daily);
                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                readTransactionData();
                break;
            }
            case "Monthly":{
                dateFilter = "Monthly";
                buttonDateFilter.setText(R.string.monthly);
                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                readTransactionData();
                break;
            }
            case "Yearly":{
                dateFilter = "Yearly";
                buttonDateFilter.setText(R.string.yearly);
                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                readTransactionData();
                break;
            }
            case "Date Range":{
                dateFilter = "Date Range";
                buttonDateFilter.setText(R.string.date_range_short);
                updateButtonDateRange();
                constraintLayoutDate.setVisibility(View.INVISIBLE);
                buttonDateRange.setVisibility(View.VISIBLE);
                readTransactionData();
                break;
            }
        }
    }

    /**
     * Primes a nested view that breaks the given transactions down by day of date's month. It must
     * be called before show, since init reads the flags only when the view is built; that init
     * path neither reads the repository nor saves settings.
     */
    public void setMonthlyView(String title, List<Transaction> transactionList, Date date, String type){
        isMonthlyView = true;
        this.title = title;
        this.transactionList = transactionList;
        calendar.setTime(date);
        transactionType = type;
    }

    /**
     * Primes a nested view that breaks the given transactions down by month of date's year; it has
     * the same call order as setMonthlyView.
     */
    public void setYearlyView(String title, List<Transaction> transactionList, Date date, String type){
        isYearlyView = true;
        this.title = title;
        this.transactionList = transactionList;
        calendar.setTime(date);
        transactionType = type;
    }

    private void initMonthlyView(){
        // Shows the title and hides the stepper, type toggle and mode button, so the nested view
        // stays on the given period.
        textViewTitle.setText(title);
        textViewTitle.setVisibility(View.VISIBLE);
        constraintLayoutDate.setVisibility(View.INVISIBLE);
        linearLayoutSegment.setVisibility(View.GONE);
        // Daily mode, so labels are day names and a row tap opens that day's transaction list.
        dateFilter = "Daily";
        buttonDateFilter.setVisibility(View.INVISIBLE);

        // Builds from the given transactionList on the worker, skipping the repository read.
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initDailyLineChartData();
                    // reloadUI takes its copies here on the UI thread, after the build, and then
                    // posts its own UI update.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reloadUI();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void initYearlyView(){
        textViewTitle.setText(title);
        textViewTitle.setVisibility(View.VISIBLE);
        constraintLayoutDate.setVisibility(View.INVISIBLE);
        linearLayoutSegment.setVisibility(View.GONE);
        // Monthly mode, so the given year's transactions form twelve month buckets and a row tap
        // opens that month's daily view.
        dateFilter = "Monthly";
        buttonDateFilter.setVisibility(View.INVISIBLE);

        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initMonthlyLineChartData();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reloadUI();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues the loader for the current mode and saves the settings straight away, before the load
     * has run.
     */
    private void readTransactionData() {

        if (dateFilter.equals("Daily")){
            runDailyBackgroundTask();
        } else if (dateFilter.equals("Monthly")){
            runMonthlyBackgroundTask();
        } else if (dateFilter.equals("Yearly")){
            runYearlyBackgroundTask();
        } else if (dateFilter.equals("Date Range")){
            runDateRangeBackgroundTask();
        }
        saveLocalStorageData();
    }

    /**
     * Each task reads, builds and then calls reloadUI, all on the worker; the single-thread
     * executor keeps two loads from building into the shared fields at once.
     */
    private void runDailyBackgroundTask(){

        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readDailyTransactionByDate();
                    initDailyLineChartData();
                    reloadUI();
                } catch (Exception e){
                    // A failing read or build is printed and reloadUI is skipped, so the screen
                    // keeps the data of the last load that finished.
                    e.printStackTrace();
                }
            }
        });
    }

    private void runMonthlyBackgroundTask(){
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readMonthlyTransactionByDate();
                    initMonthlyLineChartData();
                    reloadUI();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void runYearlyBackgroundTask(){
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readYearlyTransactionByDate();
                    initYearlyLineChartData();
                    reloadUI();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void runDateRangeBackgroundTask(){
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readDateRangeTransactionByDate();
                    initDateRangeLineChartData();
                    reloadUI();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void readDailyTransactionByDate() {
        // Daily window: the month containing calendar.
        Date dateFrom = MyDateUtils.getInstance().startOfMonth(calendar.getTime());
        Date dateTo = MyDateUtils.getInstance().endOfMonth(calendar.getTime());
        transactionList = transactionRepository.getTransactionWithAmountSortDesc(dateFrom, dateTo, transactionType, account.getAccountId());
    }

    private void readMonthlyTransactionByDate() {
        // Monthly window: the year containing calendar.
        Date dateFrom = MyDateUtils.getInstance().startOfYear(calendar.getTime());
        Date dateTo = MyDateUtils.getInstance().endOfYear(calendar.getTime());
        transactionList = transactionRepository.getTransactionWithAmountSortDesc(dateFrom, dateTo, transactionType, account.getAccountId());
    }

    private void readYearlyTransactionByDate() {
        // Yearly window: twelve calendar years, from eleven years before calendar's year to
        // calendar's own, worked out on separate calendars so the field is not moved.
        Calendar dateToCalendar = Calendar.getInstance();
        dateToCalendar.setTime(calendar.getTime());
        Date dateTo = MyDateUtils.getInstance().endOfYear(dateToCalendar.getTime());

        Calendar dateFromCalendar = Calendar.getInstance();
        dateFromCalendar.setTime(calendar.getTime());
        dateFromCalendar.add(Calendar.YEAR, -11);
        Date dateFrom = MyDateUtils.getInstance().startOfYear(dateFromCalendar.getTime());

        transactionList = transactionRepository.getTransactionWithAmountSortDesc(dateFrom, dateTo, transactionType, account.getAccountId());
    }

    private void readDateRangeTransactionByDate() {
        // Range widened to whole days, so both bound days count in full.
        Date dateFrom = MyDateUtils.getInstance().startOfDay(dateRangeStart);
        Date dateTo = MyDateUtils.getInstance().endOfDay(dateRangeEnd);
        transactionList = transactionRepository.getTransactionWithAmountSortDesc(dateFrom, dateTo, transactionType, account.getAccountId());
    }

    /**
     * Callers run on worker threads, so the chart, list and total are updated inside
     * runOnUiThread. They read copies of the data taken at this call.
     */
    private void reloadUI(){
        // Copies are taken on the calling thread right after a build, before the next queued load
        // can clear the fields.
        final Map<Integer, Float> entryDataMap = new LinkedHashMap<>(lineChartEntryDataMap);
        final ArrayList<Integer> colorList = new ArrayList<>(circleColors);
        final List<TransactionData> sortedList = new ArrayList<TransactionData>(transactionDataSortedList);
        final Map<Integer, TransactionData> dataMap = new LinkedHashMap<>(lineChartDataMap);
        final double totalAmount = overAllAmount;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have closed while the load ran.
                if (!isAdded()) return;
                // The chart draws entryDataMap keyed by x, with colorList giving the per-point
                // colours.
                LineChartUtils.getInstance().setLineChartData(lineChart, entryDataMap, colorList, "");
                // Both are swapped in together on the UI thread, so taps and binds see the rows
                // and map of one load.
                shownTransactionDataSortedList = sortedList;
                shownLineChartDataMap = dataMap;
                if (sortedList.size() > 0){
                    textViewNoData.setVisibility(View.INVISIBLE);
                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                myAdapter.notifyDataSetChanged();
                // The total uses the account's decimal setting, as the row amounts do.
                textViewTotal.setText(getString(R.string.total) + " : " + MyUtils.formatCurrency(totalAmount, account.getDecimal()));
            }
        });
    }

    /**
     * Builds day buckets for calendar's month: group by day key summing totals, sort by total to
     * get highestAmount, fill every day with labels and bars, sort rows by date, and number chart
     * points from 1. For example, 40 on day 3 and 60 on day 10 gives overAllAmount 100,
     * highestAmount 60, and rows of 40% and 60% among empty days.
     */
    private void initDailyLineChartData(){
        transactionDataMap.clear();
        transactionDataList.clear();
        overAllAmount = 0;
        String key = "";

        // A bucket's date is that of the first transaction grouped into it.
        for(Transaction transaction: transactionList){
            key = dayDateFormatter.format(transaction.getTransactionDate());

            TransactionData transactionData = transactionDataMap.get(key);
            if (transactionData == null){
                transactionData = new TransactionData();
                transactionData.transactionDate = transaction.getTransactionDate();
                transactionData.transactionDataID = key;
                transactionData.imageDotColor = colorDefault;
                transactionDataMap.put(key, transactionData);
                transactionDataList.add(transactionData);
            }

            transactionData.transactionList.add(transaction);

            transactionData.totalAmount += transaction.getAmount();
            overAllAmount += transaction.getAmount();
        }

        // Only the first element matters after this sort, because the fill-up step below rebuilds
        // the list in day order.
        Collections.sort(transactionDataList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.totalAmount > o2.totalAmount){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        // The floor of 1 covers an empty month and all-zero totals; with all-zero totals every bar
        // is 0 wide.
        if (transactionDataList.size() > 0){
            highestAmount = transactionDataList.get(0).totalAmount;
            if (highestAmount <= 0.0001){
                highestAmount = 1;
            }
        } else {
            highestAmount = 1;
        }

        Date dateFrom = MyDateUtils.getInstance().startOfMonth(calendar.getTime());
        Date dateTo = MyDateUtils.getInstance().endOfMonth(calendar.getTime());
        // Day numbers of the month's bounds, read with the same formatter as the keys; for a
        // thirty-day month, 1 and 30 give thirty buckets.
        int dayFrom = Integer.parseInt(dayDateFormatter.format(dateFrom));
        int dayTo = Integer.parseInt(dayDateFormatter.format(dateTo));
        // Must follow the totals and highestAmount, which the fill-up uses for percentages and
        // bars.
        fillUpTransactionData(dateFrom, dayFrom, dayTo, Calendar.DAY_OF_MONTH);

        transactionDataSortedList.clear();
        transactionDataSortedList.addAll(transactionDataList);

        // Row order by bucket date: empty days carry the stepped calendar date, filled days their
        // first transaction's date.
        Collections.sort(transactionDataSortedList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.transactionDate.getTime() < o2.transactionDate.getTime()){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        // Points are numbered 1, 2, … in day order, so day 1 is x = 1 and its bucket sits under
        // key 1 in both maps.
        int index = 1;
        for(TransactionData data: transactionDataList){
            circleColors.add(data.imageDotColor);
            lineChartDataMap.put(index, data);
            lineChartEntryDataMap.put(index, (float)data.totalAmount);
            index++;
        }
    }

    /**
     * Month buckets for calendar's year, built the same way as the daily ones but keyed by month
     * number.
     */
    private void initMonthlyLineChartData(){
        transactionDataMap.clear();
        transactionDataList.clear();
        overAllAmount = 0;
        String key = "";

        for(Transaction transaction: transactionList){
            key = monthDateFormatter.format(transaction.getTransactionDate());

            TransactionData transactionData = transactionDataMap.get(key);
            if (transactionData == null){
                transactionData = new TransactionData();
                transactionData.transactionDate = transaction.getTransactionDate();
                transactionData.transactionDataID = key;
                transactionData.imageDotColor = colorDefault;
                transactionDataMap.put(key, transactionData);
                transactionDataList.add(transactionData);
            }

            transactionData.transactionList.add(transaction);
            transactionData.totalAmount += transaction.getAmount();
            overAllAmount += transaction.getAmount();
        }

        Collections.sort(transactionDataList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.totalAmount > o2.totalAmount){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        if (transactionDataList.size() > 0){
            highestAmount = transactionDataList.get(0).totalAmount;
            if (highestAmount <= 0.0001){
                highestAmount = 1;
            }
        } else {
            highestAmount = 1;
        }

        // Twelve buckets, months 1 to 12, with empty months dated by stepping one month at a time
        // from the start of the year.
        Date dateFrom = MyDateUtils.getInstance().startOfYear(calendar.getTime());
        int monthFrom = 1;
        int monthTo = 12;
        fillUpTransactionData(dateFrom, monthFrom, monthTo, Calendar.MONTH);

        transactionDataSortedList.clear();
        transactionDataSortedList.addAll(transactionDataList);

        // Rows run from month 1 to month 12 by columnNumber, the month number set in the fill-up.
        Collections.sort(transactionDataSortedList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.columnNumber < o2.columnNumber){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        int index = 1;
        for(TransactionData data: transactionDataList){
            circleColors.add(data.imageDotColor);
            lineChartDataMap.put(index, data);
            lineChartEntryDataMap.put(index, (float)data.totalAmount);
            index++;
        }
    }

    /**
     * Year buckets over the twelve-year window read by readYearlyTransactionByDate, keyed by
     * four-digit year.
     */
    private void initYearlyLineChartData(){
        transactionDataMap.clear();
        transactionDataList.clear();
        overAllAmount = 0;
        String key = "";

        for(Transaction transaction: transactionList){
            key = yearDateFormatter.format(transaction.getTransactionDate());

            TransactionData transactionData = transactionDataMap.get(key);
            if (transactionData == null){
                transactionData = new TransactionData();
                transactionData.transactionDate = transaction.getTransactionDate();
                transactionData.transactionDataID = key;
                transactionData.imageDotColor = colorDefault;
                transactionDataMap.put(key, transactionData);
                transactionDataList.add(transactionData);
            }

            transactionData.transactionList.add(transaction);

            transactionData.totalAmount += transaction.getAmount();
            overAllAmount += transaction.getAmount();
        }

        Collections.sort(transactionDataList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.totalAmount > o2.totalAmount){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        if (transactionDataList.size() > 0){
            highestAmount = transactionDataList.get(0).totalAmount;
            if (highestAmount <= 0.0001){
                highestAmount = 1;
            }
        } else {
            highestAmount = 1;
        }

        // If calendar is in year Y, yearTo is Y and yearFrom is Y − 11, so the fill-up makes
        // twelve buckets, oldest first.
        int yearTo = Integer.parseInt(yearlyLabelTitleDateFormatter.format(calendar.getTime()));

        Calendar dateFromCalendar = Calendar.getInstance();
        dateFromCalendar.setTime(calendar.getTime());
        dateFromCalendar.add(Calendar.YEAR, -11);
        int yearFrom = Integer.parseInt(yearlyLabelTitleDateFormatter.format(dateFromCalendar.getTime()));

        // Empty years are dated by stepping a year at a time from eleven years before calendar's
        // date.
        fillUpTransactionData(dateFromCalendar.getTime(), yearFrom, yearTo, Calendar.YEAR);

        transactionDataSortedList.clear();
        transactionDataSortedList.addAll(transactionDataList);

        // Rows list the newest year first, the reverse of the chart's point order.
        Collections.sort(transactionDataSortedList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.columnNumber > o2.columnNumber){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        // Points are numbered from 0 here, so the oldest year is x = 0.
        int index = 0;
        for(TransactionData data: transactionDataList){
            circleColors.add(data.imageDotColor);
            lineChartDataMap.put(index, data);
            lineChartEntryDataMap.put(index, (float)data.totalAmount);
            index++;
        }
    }

    /**
     * Day buckets across the chosen range, keyed by full date so a range spanning months keeps its
     * days apart.
     */
    private void initDateRangeLineChartData(){
        transactionDataMap.clear();
        transactionDataList.clear();
        overAllAmount = 0;
        String key = "";

        for(Transaction transaction: transactionList){
            key = dateRangeDateFormatter.format(transaction.getTransactionDate());

            TransactionData transactionData = transactionDataMap.get(key);
            if (transactionData == null){
                transactionData = new TransactionData();
                transactionData.transactionDate = transaction.getTransactionDate();
                transactionData.transactionDataID = key;
                transactionData.imageDotColor = colorDefault;
                transactionDataMap.put(key, transactionData);
                transactionDataList.add(transactionData);
            }

            transactionData.transactionList.add(transaction);

            transactionData.totalAmount += transaction.getAmount();
            overAllAmount += transaction.getAmount();
        }


        Collections.sort(transactionDataList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.totalAmount > o2.totalAmount){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        if (transactionDataList.size() > 0){
            highestAmount = transactionDataList.get(0).totalAmount;
            if (highestAmount <= 0.0001){
                highestAmount = 1;
            }
        } else {
            highestAmount = 1;
        }

        // Same whole-day bounds as the read used.
        Date dateFrom = MyDateUtils.getInstance().startOfDay(dateRangeStart);
        Date dateTo = MyDateUtils.getInstance().endOfDay(dateRangeEnd);
        // Must follow the totals and highestAmount. The walk goes by date rather than by number,
        // since day numbers repeat across months.
        fillUpTransactionDataByDate(dateFrom, dateTo, Calendar.DAY_OF_MONTH);

        transactionDataSortedList.clear();
        transactionDataSortedList.addAll(transactionDataList);

        // Rows in date order, which matches the order the fill-up gave the chart points.
        Collections.sort(transactionDataSortedList, new Comparator<TransactionData>() {
            @Override
            public int compare(TransactionData o1, TransactionData o2) {
                if (o1.transactionDate.getTime() < o2.transactionDate.getTime()){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        // Points are numbered from 0, so the first day of the range is x = 0.
        int index = 0;
        for(TransactionData data: transactionDataList){
            circleColors.add(data.imageDotColor);
            lineChartDataMap.put(index, data);
            lineChartEntryDataMap.put(index, (float)data.totalAmount);
            index++;
        }
    }

    /**
     * Row label for a bucket, chosen by the mode copied into it; a mode matching no case falls
     * back to the bucket key.
     */
    private String getLabelTitle(TransactionData data){
        switch (data.dateFilter){
            case "Daily":{
                return dailyLabelTitleDateFormatter.format(data.transactionDate);
            }
            case "Monthly":{
                return monthlyLabelTitleDateFormatter.format(data.transactionDate);
            }
            case "Yearly":{
                // Yearly rows show the year number the fill-up stored as columnNumber.
                return Integer.toString(data.columnNumber);
            }
            case "Date Range":{
                return dateRangeLabelTitleFormatter.format(data.transactionDate);
            }
        }
        return data.transactionDataID;
    }

    /**
     * Replaces transactionDataList with one bucket per value from valueFrom to valueTo inclusive,
     * found in transactionDataMap by Integer.toString(value). Gaps get a new empty bucket, not
     * added to the map, dated by stepping a calendar from dateFrom by typeInterval. Every bucket
     * gets its column number, mode, label, amount text, percentage and bar length, so
     * overAllAmount and highestAmount must already hold the current load's values.
     */
    private void fillUpTransactionData(Date dateFrom, int valueFrom, int valueTo, int typeInterval){

        transactionDataList.clear();

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(dateFrom);
        Date currentDate = dateFrom;

        for(;valueFrom<=valueTo;valueFrom++){
            String key = Integer.toString(valueFrom);
            TransactionData transactionData = transactionDataMap.get(key);

            if (transactionData == null){
                transactionData = new TransactionData();
                transactionData.transactionDate = currentDate;
                transactionData.transactionDataID = key;
                transactionData.imageDotColor = colorDefault;
            }

            double percentage = 0;
            // Percentage is 0 when the overall total is at most 0.0001; otherwise it is the
            // bucket's share, so 25 of 200 gives 12.5, shown rounded to one decimal with a percent
            // sign.
            if (overAllAmount <= 0.0001){
                percentage = 0;
            } else {
                percentage = (transactionData.totalAmount / overAllAmount) * 100;
            }

            transactionData.columnNumber = valueFrom;
            transactionData.dateFilter = dateFilter;
            transactionData.lblTitle = getLabelTitle(transactionData);
            transactionData.lblTotalAmount = MyUtils.formatCurrency(transactionData.totalAmount, account.getDecimal());
            transactionData.lblTotalPercentage = MyUtils.roundByDecimal(percentage, 1) + "%";
            // The bar is scaled so the largest bucket spans screenWidth − 75: with a width of 1080
            // and highestAmount 200, a bucket of 50 gets 1005 × 50 / 200 = 251.25, truncated to
            // 251.
            int maxBarLength = (int) ((globalData.screenWidth-75) * transactionData.totalAmount / highestAmount);
            transactionData.barLength = maxBarLength;
            transactionDataList.add(transactionData);

            // The calendar moves one unit per value, so currentDate is the date an empty bucket in
            // the next column receives.
            currentCalendar.add(typeInterval, 1);

            currentDate = currentCalendar.getTime();
        }
    }

    /**
     * Same filling as fillUpTransactionData, but walking dates one typeInterval at a time from
     * dateFrom while they are before dateTo, with keys from dateRangeDateFormatter; new empty
     * buckets are also put into transactionDataMap. A start after the end gives no buckets, and
     * reloadUI then shows the no-data text.
     */
    private void fillUpTransactionDataByDate(Date dateFrom, Date dateTo, int typeInterval){

        transactionDataList.clear();

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(dateFrom);
        Date currentDate = dateFrom;

        // With dateFrom at the start of the first day and dateTo later on the last day, a
        // three-day range makes three passes, because the fourth start of day is not before
        // dateTo.
        for(;currentDate.getTime() < dateTo.getTime();){
            String key = dateRangeDateFormatter.format(currentDate);
            TransactionData transactionData = transactionDataMap.get(key);

            if (transactionData == null){
                transactionData = new TransactionData();
                transactionDataMap.put(key, transactionData);
                transactionData.transactionDate = currentDate;
                transactionData.transactionDataID = key;
                transactionData.imageDotColor = colorDefault;
            }

            double percentage = 0;
            if (overAllAmount <= 0.0001){
                percentage = 0;
            } else {
                percentage = (transactionData.totalAmount / overAllAmount) * 100;
            }

            // columnNumber is the day of the month here, so it repeats across months and is not
            // used to order rows or points.
            transactionData.columnNumber = Integer.parseInt(dayDateFormatter.format(currentDate));
            transactionData.dateFilter = dateFilter;
            transactionData.lblTitle = getLabelTitle(transactionData);
            transactionData.lblTotalAmount = MyUtils.formatCurrency(transactionData.totalAmount, account.getDecimal());
            transactionData.lblTotalPercentage = MyUtils.roundByDecimal(percentage, 1) + "%";
            int maxBarLength = (int) ((globalData.screenWidth-75) * transactionData.totalAmount / highestAmount);
            transactionData.barLength = maxBarLength;
            transactionDataList.add(transactionData);

            currentCalendar.add(typeInterval, 1);
            currentDate = currentCalendar.getTime();
        }
    }

    /**
     * Opens the bucket's transactions in a list screen; Daily and Date Range rows use this.
     */
    private void onDailyRowClicked(TransactionData data){
        TransactionListFragment transactionListFragment = new TransactionListFragment();
        transactionListFragment.setTitle(getString(R.string.transaction_list));
        transactionListFragment.setTransactionList(data.transactionList);
        transactionListFragment.show();
    }

    /**
     * Opens a nested chart of the tapped month's transactions, one row per day, titled with the
     * month's short name and year.
     */
    private void onMonthlyRowClicked(TransactionData data){
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");

        TransactionChartFragment transactionChartFragment = new TransactionChartFragment();
        transactionChartFragment.account = account;
        // The bucket's date places the nested calendar in that month; the type and account are
        // passed on.
        transactionChartFragment.setMonthlyView(sdf.format(data.transactionDate), data.transactionList, data.transactionDate, transactionType);
        transactionChartFragment.show();
    }

    /**
     * Opens a nested chart of the tapped year's transactions, one row per month, titled with the
     * year.
     */
    private void onYearlyRowClicked(TransactionData data){
        TransactionChartFragment transactionChartFragment = new TransactionChartFragment();
        transactionChartFragment.account = account;
        transactionChartFragment.setYearlyView(yearDateFormatter.format(data.transactionDate), data.transactionList, data.transactionDate, transactionType);
        transactionChartFragment.show();
    }
}

/*
 * Shows one account's balance over time as a line chart with a matching list, for one of four
 * periods: the days of a month, the months of a year, twelve years, or a chosen date range. Each
 * change of period or date queues a load on one background thread. The load reads balance rows by
 * yyyyMMdd date number, groups them into columns keyed by day, month, year or day of the range,
 * fills each empty column with the balance carried from the column before it, and numbers the
 * columns from 1 as chart x values. reloadUI then hands copies to the UI thread, where the chart
 * and the list's shown data are replaced together. The mode, calendar and range are saved to
 * LocalStorage whenever readTransactionData queues a load, and are read back when the view is
 * built.
 */
package com.obridex.controller.setting.chart.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.library.chart.LineChartUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.model.LocalStorage;
import com.obridex.object.chart.BalanceData;
import com.obridex.object.chart.TransactionData;
import com.obridex.widget.ActionSheetFragment;
import com.obridex.widget.DatePickerDialogFragment;
import com.obridex.widget.DateRangeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the chart's selection listener so chart taps can move the list highlight; the adapter is
 * an inner class, so it reads the fragment's shown data and highlight directly.
 */
public class BalanceChartFragment extends BaseFragment implements OnChartValueSelectedListener {
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;

    /**
     * Period label formats for buttonDate: monthlyFormatter in Daily and Date Range,
     * yearlyFormatter in Monthly and Yearly; dateRangeFormatter builds the range button text.
     */
    private SimpleDateFormat monthlyFormatter = new SimpleDateFormat("M/yyyy");
    private SimpleDateFormat yearlyFormatter = new SimpleDateFormat("yyyy");
    private SimpleDateFormat dateRangeFormatter = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Pattern "d" has no leading zero, so a day key such as "5" equals Integer.toString(5), which
     * is how fillUpBalanceData finds the grouped bucket for column 5; it also formats Daily
     * labels.
     */
    private SimpleDateFormat dayDateFormatter = new SimpleDateFormat("d");
    private SimpleDateFormat dailyLabelTitleDateFormatter = new SimpleDateFormat("dd E");

    /**
     * Monthly bucket key: "M" gives "1" to "12" with no leading zero, matching the column numbers
     * 1 to 12 that fillUpBalanceData looks up.
     */
    private SimpleDateFormat monthDateFormatter = new SimpleDateFormat("M");
    private SimpleDateFormat monthlyLabelTitleDateFormatter = new SimpleDateFormat("MMM");

    /**
     * Yearly bucket key, and the source of the end year in initYearlyLineChartData; a four-digit
     * year string equals Integer.toString of the same year.
     */
    private SimpleDateFormat yearDateFormatter = new SimpleDateFormat("yyyy");
    private SimpleDateFormat yearlyLabelTitleDateFormatter = new SimpleDateFormat("yyyy");


    /**
     * Labels Date Range columns; dateRangeLabelTitleFormatter plays the same part in the
     * TransactionData overload of getLabelTitle.
     */
    private SimpleDateFormat dateRangeDateFormatter = new SimpleDateFormat("d MMM yyyy");
    private SimpleDateFormat dateRangeLabelTitleFormatter = new SimpleDateFormat("d MMM yyyy");


    private Button buttonDateFilter;
    private Button buttonDate;
    private View constraintLayoutDate;
    private Button buttonDateRight;
    private Button buttonDateRange;
    private TextView textViewNoData;

    private BalanceRepository balanceRepository = BalanceRepository.getInstance();
    private CategoryRepository categoryRepository = CategoryRepository.getInstance();

    /**
     * Inclusive range for Date Range mode, set to the current month in init, then replaced by
     * stored or picked dates; the load thread reads both when it builds that mode's columns.
     */
    private Date dateRangeStart;
    private Date dateRangeEnd;

    /**
     * The selected period: the arrows and the date picker move it, and the load thread reads it to
     * choose the month, year or twelve-year span to query.
     */
    private Calendar calendar = Calendar.getInstance();

    // Daily, Monthly, Yearly, Date Range
    private String dateFilter = "Daily";

    /**
     * Rows returned by the latest read, in repository order; null until the first load, and
     * written and read only inside one task on the load thread.
     */
    private List<Balance> balanceList = null;

    /**
     * Working column list built on the load thread; fillUpBalanceData leaves it holding one bucket
     * per column in column order, and reloadUI copies it for the list.
     */
    private List<BalanceData> balanceDataList = new ArrayList<>();
    /**
     * What the list shows: a copy of balanceDataList taken when a load ends and swapped in on the
     * UI thread when the list is told, so the background load never changes it under the list.
     */
    private List<BalanceData> shownBalanceDataList = new ArrayList<>();
    /**
     * Chart entries matching shownBalanceDataList, swapped in on the UI thread together with it.
     */
    private Map<Integer, Float> shownLineChartEntryDataMap = new LinkedHashMap<>();
    /**
     * Runs loads one at a time, in the order they were requested.
     */
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Column id string to bucket: grouping fills it from rows, then fillUpBalanceData adds a
     * bucket for each column that has no rows.
     */
    private Map<String, BalanceData> balanceDataMap = new HashMap<>();

    private double overAllAmount = 0;
    private double highestAmount = 0;

    View rootView;

    private LineChart lineChart;


    private ArrayList<Integer> colors;
    /**
     * Circle colour given to every column; set in initColor before the first load is queued, since
     * the chart builders read it.
     */
    private int colorDefault;

    /**
     * One colour per chart entry, rebuilt by each load and copied by reloadUI for the chart.
     */
    private ArrayList<Integer> circleColors = new ArrayList<Integer>();

    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means no row shows the highlight image.
     */
    private int highlightedPosition = -1;
    /**
     * Non-null while the date picker is shown, so a second tap on buttonDate closes it instead of
     * opening another.
     */
    private DatePickerDialogFragment datePickerDialogFragment;

    /**
     * Balance of the last row of the latest load, or 0 when that load returned no rows.
     */
    private double currentBalance = 0;


    /**
     * LocalStorage keys for the selected date, the two range ends and the mode;
     * saveLocalStorageData writes them and loadLocalStorageData reads them.
     */
    private String lsBalanceCurrentDate = "lsBalanceCurrentDate";
    private String lsBalanceDateRangeStart = "lsBalanceDateRangeStart";
    private String lsBalanceDateRangeEnd = "lsBalanceDateRangeEnd";
    private String lsBalanceDateFilter = "lsBalanceDateFilter";

    /**
     * Must be set before the view is created: init queues the first load, and every read and
     * amount label uses this account's id and getDecimal value; if it is null the load throws and
     * the task's catch only prints the trace.
     */
    public Account account = null;


    // Line Chart
    private Map<Integer, BalanceData> lineChartDataMap = new LinkedHashMap<>();
    /**
     * Column index, from 1, to the balance plotted there; reloadUI copies it, and the copy becomes
     * shownLineChartEntryDataMap.
     */
    private Map<Integer, Float> lineChartEntryDataMap = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the dialog style is in place before the dialog and its view are
        // built.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_balance_chart, container, false);

        // init looks up views inside rootView, so it can run only after the layout is inflated.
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
        // shutdown lets loads already queued finish, but any later execute call is rejected with
        // RejectedExecutionException.
        loadExecutor.shutdown();
    }


    private void init() {
        buttonDateFilter = rootView.findViewById(R.id.buttonDateFilter);
        buttonDate = rootView.findViewById(R.id.buttonDate);
        constraintLayoutDate = rootView.findViewById(R.id.constraintLayoutDate);
        textViewNoData = rootView.findViewById(R.id.textViewNoData);
        buttonDateRange = rootView.findViewById(R.id.buttonDateRange);
        buttonDateRight = rootView.findViewById(R.id.buttonDateRight);

        textViewNoData.setVisibility(View.INVISIBLE);

        buttonDateFilter.setText(R.string.daily);
        buttonDateRange.setVisibility(View.INVISIBLE);

        // The default range is the current month; loadLocalStorageData may replace it with stored
        // dates.
        dateRangeStart = MyDateUtils.getInstance().startOfMonth(calendar.getTime());
        dateRangeEnd = MyDateUtils.getInstance().endOfMonth(calendar.getTime());
        buttonDate.setText(monthlyFormatter.format(calendar.getTime()));


        // The list, the chart and the colour are set up before loadLocalStorageData, because it
        // queues a load whose results reach the adapter, the chart and colorDefault.
        initRecycleView();
        initLineChart();
        initColor();
        initButtonCallBack();
        loadLocalStorageData();
    }


    private void initLineChart() {
        lineChart = rootView.findViewById(R.id.lineChart);
        LineChartUtils.getInstance().createLineChart(lineChart);
        lineChart.setOnChartValueSelectedListener(this);
    }

    @Override
    public void onValueSelected(Entry entry, Highlight h) {
        // Entries are numbered from 1 and list rows from 0, so a tapped entry at x 5 maps to row
        // 4.
        int position = ((int) entry.getX()) - 1;
        highlightedPosition = position;

        recyclerView.scrollToPosition(position);
        // Rebinding every row is what moves the highlight image, since onBindViewHolder sets it by
        // comparing each position with highlightedPosition.
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected() {
        // With no chart selection, every row is rebound without the highlight.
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
        // colorDefault is the colour each chart builder assigns to every column's circle.
        colorDefault = Color.parseColor("#666666");
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }


    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageViewBackground;
            public ImageView imageViewHighlighted;
            public TextView textViewTitle;
            public TextView textViewAmount;

            public ViewHolder(View v) {
                super(v);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewHighlighted = v.findViewById(R.id.imageViewHighlighted);
                textViewTitle = v.findViewById(R.id.textViewTitle);
                textViewAmount = v.findViewById(R.id.textViewAmount);
            }
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_balance_chart_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Binds from the shown copy, not balanceDataList, so rows match the chart last handed
            // to the UI thread even while a new load runs.
            final BalanceData balanceData = shownBalanceDataList.get(position);

            viewHolder.textViewTitle.setText(balanceData.lblTitle);
            viewHolder.textViewAmount.setText(balanceData.lblAmount);


            // Only the highlight image depends on selection; the title and amount come from labels
            // prebuilt by fillUpBalanceData.
            if (highlightedPosition == position) {
                viewHolder.imageViewHighlighted.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewHighlighted.setVisibility(View.INVISIBLE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chart entries are numbered from 1
                    highlightedPosition = position + 1;
                    // The amount is the y value of that chart entry; highlightValue takes it with
                    // x to mark the point in data set 0, and the adapter is then rebound to move
                    // the row highlight.
                    float amount = shownLineChartEntryDataMap.get(highlightedPosition);
                    lineChart.highlightValue(highlightedPosition, amount, 0);
                    myAdapter.notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the shown list, so it changes only when reloadUI swaps that
            // list and notifies.
            return shownBalanceDataList.size();
        }
    }


    private void initButtonCallBack() {
        Button button = rootView.findViewById(R.id.buttonBack);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        final Button buttonDateLeft = rootView.findViewById(R.id.buttonDateLeft);
        buttonDateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back arrow: Daily and Date Range step the calendar one month, Monthly and Yearly
                // one year, and the label is reformatted to match.
                if (dateFilter.equals("Daily")) {
                    calendar.add(Calendar.MONTH, -1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Monthly")) {
                    calendar.add(Calendar.YEAR, -1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Yearly")) {
                    calendar.add(Calendar.YEAR, -1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Date Range")) {
                    calendar.add(Calendar.MONTH, -1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                }
                // Queues a load for the new calendar and saves the state.
                readTransactionData();
            }
        });


        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the picker is up closes it; its dismiss listener then clears
                // this field.
                if (datePickerDialogFragment != null) {
                    datePickerDialogFragment.dismiss();
                    return;
                }

                datePickerDialogFragment = new DatePickerDialogFragment();
                datePickerDialogFragment.setHeaderHeight((int) MyUtils.pxFromDp(mainActivity, 46));
                // The picker is given the fragment's own calendar object, and the loads it
                // triggers read that same field.
                datePickerDialogFragment.setCalendar(calendar);
                datePickerDialogFragment.setOnDateChangedListener(new DatePickerDialogFragment.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(Calendar cal) {
                        // Each date change relabels from the picker's cal and queues a load;
                        // queued loads run one after another in order.
                        if (dateFilter.equals("Daily")) {
                            buttonDate.setText(monthlyFormatter.format(cal.getTime()));
                        } else if (dateFilter.equals("Monthly")) {
                            buttonDate.setText(yearlyFormatter.format(cal.getTime()));
                        } else if (dateFilter.equals("Yearly")) {
                            buttonDate.setText(yearlyFormatter.format(cal.getTime()));
                        } else if (dateFilter.equals("Date Range")) {
                            buttonDate.setText(monthlyFormatter.format(cal.getTime()));
                        }
                        readTransactionData();
                    }
                });
                datePickerDialogFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // On dismiss the label is redone from the fragment's calendar, and one
                        // more load is queued only if the picker reports a change.
                        if (datePickerDialogFragment.isDateChanged()) {
                            if (dateFilter.equals("Daily")) {
                                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Monthly")) {
                                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Yearly")) {
                                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Date Range")) {
                                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            }
                            readTransactionData();
                        }
                        // Clearing the field lets the next tap open a new picker.
                        datePickerDialogFragment = null;
                    }
                });
                datePickerDialogFragment.showInstantly();

            }
        });


        final Button buttonDateRight = rootView.findViewById(R.id.buttonDateRight);
        buttonDateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward arrow, mirroring the back arrow with one month or one year added.
                if (dateFilter.equals("Daily")) {
                    calendar.add(Calendar.MONTH, 1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Monthly")) {
                    calendar.add(Calendar.YEAR, 1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Yearly")) {
                    calendar.add(Calendar.YEAR, 1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Date Range")) {
                    calendar.add(Calendar.MONTH, 1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                }
                readTransactionData();
            }
        });

        buttonDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
                actionSheetFragment.setTitle(getString(R.string.account_title));
                actionSheetFragment.setMessage(getString(R.string.filter_transaction_by_account));
                // Keys are the mode strings compared throughout this class; the values are the
                // translated labels shown in the sheet.
                actionSheetFragment.getNameObjectMap().put("Daily", getString(R.string.daily));
                actionSheetFragment.getNameObjectMap().put("Monthly", getString(R.string.monthly));
                actionSheetFragment.getNameObjectMap().put("Yearly", getString(R.string.yearly));
                actionSheetFragment.getNameObjectMap().put("Date Range", getString(R.string.date_range));
                actionSheetFragment.setOnSelectedListener(new ActionSheetFragment.OnSelectedListener() {
                    @Override
                    public void onSelected(String objectId) {
                        // onSelected receives the key, so dateFilter holds one of the four mode
                        // strings.
                        dateFilter = objectId;
                        if (dateFilter.equals("Daily")) {
                            buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.daily));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        } else if (dateFilter.equals("Monthly")) {
                            buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.monthly));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        } else if (dateFilter.equals("Yearly")) {
                            buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.yearly));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        } else if (dateFilter.equals("Date Range")) {
                            // Date Range hides the period control and shows the range button
                            // instead; buttonDate keeps its old text.
                            buttonDateFilter.setText(getString(R.string.date_range_short));
                            constraintLayoutDate.setVisibility(View.INVISIBLE);
                            buttonDateRange.setVisibility(View.VISIBLE);

                            updateButtonDateRange();
                        }
                        // Runs for every selection, including the mode already active.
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
                // The range picker opens on the current range.
                dateRangeFragment.setStartDate(dateRangeStart);
                dateRangeFragment.setEndDate(dateRangeEnd);
                dateRangeFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Any dismissal reads both dates back and reloads, whether or not they
                        // changed.
                        dateRangeStart = dateRangeFragment.getStartDate();
                        dateRangeEnd = dateRangeFragment.getEndDate();
                        updateButtonDateRange();
                        readTransactionData();
                    }
                });
                dateRangeFragment.showInstantly();
            }
        });

    }

    private void updateButtonDateRange() {
        // Shown as "dd/MM/yyyy - dd/MM/yyyy", start first.
        String dateRange = dateRangeFormatter.format(dateRangeStart)
                + " - " + dateRangeFormatter.format(dateRangeEnd);
        buttonDateRange.setText(dateRange);
    }


    /**
     * Dates are restored before the mode because updateDateFilterMode starts a load that uses
     * them. With no stored mode, the Daily view is loaded. A stored mode that matches no case
     * loads nothing. Any exception, such as a stored value that is not a Date, falls back to
     * loading the mode currently selected.
     */
    private void loadLocalStorageData() {
        try {
            Object object;
            object = LocalStorage.getInstance().get(lsBalanceCurrentDate);
            if (object != null) {
                calendar.setTime((Date) object);
            }

            object = LocalStorage.getInstance().get(lsBalanceDateRangeStart);
            if (object != null) {
                dateRangeStart = (Date) object;
            }
            object = LocalStorage.getInstance().get(lsBalanceDateRangeEnd);
            if (object != null) {
                dateRangeEnd = (Date) object;
            }

            object = LocalStorage.getInstance().get(lsBalanceDateFilter);
            if (object != null) {
                // Sets the mode, its labels and, for Date Range, its controls, then queues the
                // load through readTransactionData, which saves the state again.
                updateDateFilterMode(object.toString());
            } else {
                // Queued directly, not through readTransactionData, so nothing is written to
                // LocalStorage on this path until the user changes something.
                runDailyBackgroundTask();
            }

        } catch (Exception e) {
            e.printStackTrace();
            readTransactionData();
        }
    }

    private void saveLocalStorageData() {
        // Called right after each load is queued, so the stored values are the ones that load was
        // queued with.
        LocalStorage.getInstance().put(lsBalanceCurrentDate, calendar.getTime());
        LocalStorage.getInstance().put(lsBalanceDateFilter, dateFilter);
        LocalStorage.getInstance().put(lsBalanceDateRangeStart, dateRangeStart);
        LocalStorage.getInstance().put(lsBalanceDateRangeEnd, dateRangeEnd);
    }


    private void updateDateFilterMode(String filterMode) {
        // Daily, Monthly and Yearly leave view visibility as init set it, with the range button
        // hidden; only Date Range swaps the controls.
        switch (filterMode) {
            case "Daily":
                dateFilter = "Daily";
                buttonDateFilter.setText(R.string.daily);
                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                readTransactionData();
                break;
            case "Monthly":
                dateFilter = "Monthly";
                buttonDateFilter.setText(R.string.monthly);
                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                readTransactionData();
                break;
            case "Yearly":
                dateFilter = "Yearly";
                buttonDateFilter.setText(R.string.yearly);
                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                readTransactionData();
                break;
            case "Date Range":
                dateFilter = "Date Range";
                buttonDateFilter.setText(R.string.date_range_short);
                updateButtonDateRange();
                constraintLayoutDate.setVisibility(View.INVISIBLE);
                buttonDateRange.setVisibility(View.VISIBLE);
                readTransactionData();
                break;
        }
    }

    private void readTransactionData() {
        // A mode string that matches none of the four queues no load, but the state is still
        // saved.
        if (dateFilter.equals("Daily")) {
            runDailyBackgroundTask();
        } else if (dateFilter.equals("Monthly")) {
            runMonthlyBackgroundTask();
        } else if (dateFilter.equals("Yearly")) {
            runYearlyBackgroundTask();
        } else if (dateFilter.equals("Date Range")) {
            runDateRangeBackgroundTask();
        }

        // The save runs on the UI thread at once and does not wait for the queued load.
        saveLocalStorageData();
    }

    private void runDailyBackgroundTask() {
        // Each task reads, builds and publishes in that order; the single-thread executor finishes
        // one task before it starts the next, so two loads never use balanceList or the working
        // maps at the same time.
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readDailyBalanceByDate();
                    initDailyLineChartData();
                    reloadUI();

                } catch (Exception e) {
                    // Any failure ends this load after the trace is printed; the chart and list
                    // keep what the last completed load showed.
                    e.printStackTrace();
                }
            }
        });
    }

    private void runMonthlyBackgroundTask() {
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readMonthlyBalanceByDate();
                    initMonthlyLineChartData();
                    reloadUI();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void runYearlyBackgroundTask() {
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readYearlyBalanceByDate();
                    initYearlyLineChartData();
                    reloadUI();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void runDateRangeBackgroundTask() {
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readDateRangeBalanceByDate();
                    initDateRangeLineChartData();
                    reloadUI();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void readDailyBalanceByDate() {
        // Daily spans the calendar's whole month.
        Date startDate = MyDateUtils.getInstance().startOfMonth(calendar.getTime());
        Date endDate = MyDateUtils.getInstance().endOfMonth(calendar.getTime());

        // yyyyMMdd integers sort in the same order as the dates they encode, so the repository can
        // take the span as a numeric range.
        int startDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(startDate));
        int endDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(endDate));

        balanceList = balanceRepository.getBalanceByDate(startDateNumber, endDateNumber, account.getAccountId());
    }

    private void readMonthlyBalanceByDate() {
        // Monthly spans the calendar's whole year.
        Date startDate = MyDateUtils.getInstance().startOfYear(calendar.getTime());
        Date endDate = MyDateUtils.getInstance().endOfYear(calendar.getTime());

        int startDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(startDate));
        int endDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(endDate));
        balanceList = balanceRepository.getBalanceByDate(startDateNumber, endDateNumber, account.getAccountId());
    }

    /**
     * Twelve years ending with the calendar's year: the end is that year's last day and the start
     * is the first day of the year eleven earlier, so year Y gives Y-11 through Y.
     */
    private void readYearlyBalanceByDate() {
        Calendar cal = null;
        cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        Date endDate = MyDateUtils.getInstance().endOfYear(cal.getTime());

        // A fresh Calendar copy keeps the eleven-year step from moving the shared calendar.
        cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        cal.add(Calendar.YEAR, -11);

        Date startDate = MyDateUtils.getInstance().startOfYear(cal.getTime());

        int startDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(startDate));
        int endDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(endDate));
        balanceList = balanceRepository.getBalanceByDate(startDateNumber, endDateNumber, account.getAccountId());
    }

    private void readDateRangeBalanceByDate() {
        // Start and end are widened to whole days, though only the day part reaches the date
        // number.
        Date startDate = MyDateUtils.getInstance().startOfDay(dateRangeStart);
        Date endDate = MyDateUtils.getInstance().endOfDay(dateRangeEnd);

        int startDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(startDate));
        int endDateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(endDate));
        balanceList = balanceRepository.getBalanceByDate(startDateNumber, endDateNumber, account.getAccountId());

    }

    /**
     * Chart and list are touched only on the UI thread. They read copies of the data taken on
     * the background thread at this call.
     */
    private void reloadUI() {
        final Map<Integer, Float> entryDataMap = new LinkedHashMap<>(lineChartEntryDataMap);
        final ArrayList<Integer> colorList = new ArrayList<>(circleColors);
        final List<BalanceData> dataList = new ArrayList<>(balanceDataList);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LineChartUtils.getInstance().setLineChartData(lineChart,
                        entryDataMap, colorList, "");

                // After fillUpBalanceData the list has one entry per column, so it is empty only
                // when there are no columns; in these four modes that happens only for a date
                // range whose end lies a full day or more before its start.
                if (dataList.size() > 0) {
                    textViewNoData.setVisibility(View.INVISIBLE);
                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                // Both shown fields are swapped before notifyDataSetChanged, so the rebind and any
                // row tap see the list and the entries of the same load.
                shownBalanceDataList = dataList;
                shownLineChartEntryDataMap = entryDataMap;
                myAdapter.notifyDataSetChanged();
            }
        });
    }


    private void initDailyLineChartData() {
        // All working state is reset, because these maps and lists are fields reused by every
        // load.
        balanceDataMap.clear();
        balanceDataList.clear();
        currentBalance = 0;

        double lastBalance = 0;

        // The first row's date number seeds the carried balance; with no rows,
        // getLastBalanceAmount looks up by the calendar's date instead.
        Balance firstBalance = null;
        if (balanceList.size() > 0) {
            firstBalance = balanceList.get(0);
        }
        // lastBalance fills every column before the first column that has rows.
        lastBalance = getLastBalanceAmount(firstBalance);

        for (Balance balance : balanceList) {
            Date transactionDate = null;
            try {
                transactionDate = MyDateUtils.getInstance().yyyyMMddDateFormatter.parse("" + balance.getDateNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A date number that fails to parse leaves transactionDate null, and this format call
            // then throws, ending the load in the task's catch.
            String transactionDateDateId = dayDateFormatter.format(transactionDate);
            BalanceData balanceData = balanceDataMap.get(transactionDateDateId);
            if (balanceData == null) {
                balanceData = new BalanceData();

                balanceData.balanceDate = transactionDate;
                balanceData.balanceDataID = transactionDateDateId;
                balanceDataMap.put(transactionDateDateId, balanceData);

                // fillUpBalanceData clears balanceDataList before rebuilding it in column order,
                // so what carries over from here is the map entry.
                balanceDataList.add(balanceData);
            }

            // Overwritten by each later row with the same key, so the last row in list order sets
            // the day's balance, while balanceList collects all of them.
            balanceData.balance = balance.getBalance();
            balanceData.balanceList.add(balance);
        }


        // Columns run from day 1 to the month's last day, stepping the date one day at a time.
        Date startDate = MyDateUtils.getInstance().startOfMonth(calendar.getTime());
        Date endDate = MyDateUtils.getInstance().endOfMonth(calendar.getTime());


        int start = 1;
        // The last day's "d" value is the month length, for example 30 for a 30-day month.
        int end = Integer.parseInt(dayDateFormatter.format(endDate));
        fillUpBalanceData(startDate, start, end, Calendar.DAY_OF_YEAR, lastBalance);

        // currentBalance comes from the rows, not the filled columns, so it stays 0 for a month
        // with none.
        if (balanceList.size() > 0) {
            currentBalance = balanceList.get(balanceList.size() - 1).getBalance();
        }

        // Entries are keyed 1 to n in column order, each with the default circle colour; a 30-day
        // month gives keys 1 to 30.
        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        int i = 1;
        for (BalanceData balanceData : balanceDataList) {
            circleColors.add(colorDefault);
            lineChartDataMap.put(i, balanceData);
            lineChartEntryDataMap.put(i, (float) balanceData.amount);
            i += 1;
        }
    }


    /**
     * Same steps as the daily builder, grouped by month number, with columns 1 to 12 stepping one
     * month from the year's first day.
     */
    private void initMonthlyLineChartData() {
        balanceDataMap.clear();
        balanceDataList.clear();
        currentBalance = 0;

        double lastBalance = 0;

        Balance firstBalance = null;
        if (balanceList.size() > 0) {
            firstBalance = balanceList.get(0);
        }
        lastBalance = getLastBalanceAmount(firstBalance);

        for (Balance balance : balanceList) {
            Date transactionDate = null;
            try {
                transactionDate = MyDateUtils.getInstance().yyyyMMddDateFormatter.parse("" + balance.getDateNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String transactionMonthNumber = monthDateFormatter.format(transactionDate);
            BalanceData balanceData = balanceDataMap.get(transactionMonthNumber);
            if (balanceData == null) {
                balanceData = new BalanceData();

                balanceData.balanceDate = transactionDate;
                balanceData.balanceDataID = transactionMonthNumber;
                balanceDataMap.put(transactionMonthNumber, balanceData);

                balanceDataList.add(balanceData);
            }

            balanceData.balance = balance.getBalance();
            balanceData.balanceList.add(balance);
        }


        Date startDate = MyDateUtils.getInstance().startOfYear(calendar.getTime());

        int start = 1;
        int end = 12;
        fillUpBalanceData(startDate, start, end, Calendar.MONTH, lastBalance);
        if (balanceList.size() > 0) {
            currentBalance = balanceList.get(balanceList.size() - 1).getBalance();
        }

        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        int i = 1;
        for (BalanceData balanceData : balanceDataList) {
            circleColors.add(colorDefault);
            lineChartDataMap.put(i, balanceData);
            lineChartEntryDataMap.put(i, (float) balanceData.amount);
            i += 1;
        }
    }

    /**
     * Same steps, grouped by four-digit year, with twelve columns ending at the calendar's year.
     */
    private void initYearlyLineChartData() {
        balanceDataMap.clear();
        balanceDataList.clear();
        currentBalance = 0;

        double lastBalance = 0;

        Balance firstBalance = null;
        if (balanceList.size() > 0) {
            firstBalance = balanceList.get(0);
        }
        lastBalance = getLastBalanceAmount(firstBalance);


        for (Balance balance : balanceList) {
            Date transactionDate = null;
            try {
                transactionDate = MyDateUtils.getInstance().yyyyMMddDateFormatter.parse("" + balance.getDateNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String transactionYearDateId = yearDateFormatter.format(transactionDate);
            BalanceData balanceData = balanceDataMap.get(transactionYearDateId);
            if (balanceData == null) {
                balanceData = new BalanceData();

                balanceData.balanceDate = transactionDate;
                balanceData.balanceDataID = transactionYearDateId;
                balanceDataMap.put(transactionYearDateId, balanceData);

                balanceDataList.add(balanceData);
            }

            balanceData.balance = balance.getBalance();
            balanceData.balanceList.add(balance);
        }

        Date startDate = MyDateUtils.getInstance().startOfYear(calendar.getTime());

        // end is the calendar's year and start is eleven years before it, so year Y gives columns
        // Y-11 through Y, twelve in all.
        int end = Integer.parseInt(yearDateFormatter.format(startDate));
        int start = end - 11;

        // Yearly labels are taken from the column id, so each column is titled with its own year
        // number.
        fillUpBalanceData(startDate, start, end, Calendar.YEAR, lastBalance);
        if (balanceList.size() > 0) {
            currentBalance = balanceList.get(balanceList.size() - 1).getBalance();
        }


        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        int i = 1;
        for (BalanceData balanceData : balanceDataList) {
            circleColors.add(colorDefault);
            lineChartDataMap.put(i, balanceData);
            lineChartEntryDataMap.put(i, (float) balanceData.amount);
            i += 1;
        }
    }

    /**
     * Same steps, grouped by day of the range (1 for its first day), one column per day of it.
     */
    private void initDateRangeLineChartData() {
        balanceDataMap.clear();
        balanceDataList.clear();
        currentBalance = 0;

        double lastBalance = 0;

        Balance firstBalance = null;
        if (balanceList.size() > 0) {
            firstBalance = balanceList.get(0);
        }
        lastBalance = getLastBalanceAmount(firstBalance);

        for (Balance balance : balanceList) {
            Date transactionDate = null;
            try {
                transactionDate = MyDateUtils.getInstance().yyyyMMddDateFormatter.parse("" + balance.getDateNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Key is the whole days from the start of the range's first day, rounded, plus 1, so a
            // row two days later gives "3"; rounding absorbs a clock shift such as 47 hours, which
            // is 1.96 days and still rounds to 2.
            String transactionDateDateId = "" + (Math.round((transactionDate.getTime() - MyDateUtils.getInstance().startOfDay(dateRangeStart).getTime()) / 86400000.0) + 1);
            BalanceData balanceData = balanceDataMap.get(transactionDateDateId);
            if (balanceData == null) {
                balanceData = new BalanceData();

                balanceData.balanceDate = transactionDate;
                balanceData.balanceDataID = transactionDateDateId;
                balanceDataMap.put(transactionDateDateId, balanceData);

                balanceDataList.add(balanceData);
            }

            balanceData.balance = balance.getBalance();
            balanceData.balanceList.add(balance);
        }


        // The column count uses the raw range dates, truncated to whole days: ends 6 days and 20
        // hours apart give diffDays 6 and seven columns, 1 to 7.
        long diff = dateRangeEnd.getTime() - dateRangeStart.getTime();
        int diffDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);


        Date startDate = dateRangeStart;
        int end = diffDays + 1;
        int start = 1;

        // Columns step one day at a time from dateRangeStart itself, whose time of day carries
        // into each column's date.
        fillUpBalanceData(startDate, start, end, Calendar.DAY_OF_YEAR, lastBalance);
        if (balanceList.size() > 0) {
            currentBalance = balanceList.get(balanceList.size() - 1).getBalance();
        }


        circleColors.clear();
        lineChartEntryDataMap.clear();
        lineChartDataMap.clear();
        int i = 1;
        for (BalanceData balanceData : balanceDataList) {
            circleColors.add(colorDefault);
            lineChartDataMap.put(i, balanceData);
            lineChartEntryDataMap.put(i, (float) balanceData.amount);
            i += 1;
        }
    }


    /**
     * Label for a TransactionData column: day and weekday for Daily, short month name for Monthly,
     * the column number for Yearly, the full date for Date Range, and the id for any other mode.
     */
    private String getLabelTitle(TransactionData transactionData) {
        switch (transactionData.dateFilter) {
            case "Daily":
                return dailyLabelTitleDateFormatter.format(transactionData.transactionDate);
            case "Monthly":
                return monthlyLabelTitleDateFormatter.format(transactionData.transactionDate);
            case "Yearly":
                return Integer.toString(transactionData.columnNumber);
            case "Date Range":
                return dateRangeLabelTitleFormatter.format(transactionData.transactionDate);
        }
        return transactionData.transactionDataID;
    }

    /**
     * Returns the balance of the first row readLastBalance gives for the account and date number,
     * or 0 when it gives none.
     */
    private double getLastBalanceAmount(Balance firstBalance) {
        if (firstBalance != null) {
            List<Balance> lastBalanceList
                    = balanceRepository.readLastBalance(account.getAccountId(), firstBalance.getDateNumber());
            if (lastBalanceList.size() > 0) {
                Balance balance = lastBalanceList.get(0);
                return balance.getBalance();
            }
        } else {
            // With no rows in the span, the lookup uses the calendar's date in every mode, Date
            // Range included.
            int dateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(calendar.getTime()));
            List<Balance> lastBalanceList
                    = balanceRepository.readLastBalance(account.getAccountId(), dateNumber);
            if (lastBalanceList.size() > 0) {
                Balance balance = lastBalanceList.get(0);
                return balance.getBalance();
            }
        }
        return 0;
    }


    /**
     * Rebuilds balanceDataList with one bucket per column number from dateStartNumber to
     * dateEndNumber inclusive, stepping the date by the Calendar field in filter. Empty columns
     * take the running balance, and columns with rows update it: seed 50 with rows on day 3 (100)
     * and day 7 (80) gives 50 for days 1-2, 100 for days 3-6 and 80 from day 7 on. An end below
     * the start gives no columns.
     */
    private void fillUpBalanceData(Date dateStart, int dateStartNumber, int dateEndNumber, int filter, double lastBalance) {
        balanceDataList.clear();

        // A local Calendar shadows the field, so stepping through columns never moves the selected
        // date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateStart);

        for (int i = dateStartNumber; i <= dateEndNumber; i++) {
            // Column ids are plain integers, matching the grouping keys, which have no leading
            // zeros.
            String dateDataId = Integer.toString(i);
            BalanceData balanceData = balanceDataMap.get(dateDataId);
            if (balanceData == null) {
                balanceData = new BalanceData();
                balanceData.balanceDataID = dateDataId;
                balanceDataMap.put(dateDataId, balanceData);

                // Use last balance
                balanceData.balance = lastBalance;

            } else {
                lastBalance = balanceData.balance;
            }

            // Each column's date is the stepped date, replacing the date that grouping took from
            // its first row.
            balanceData.balanceDate = dateStart;
            balanceData.columnNumber = i;
            // The mode is copied onto the bucket so getLabelTitle can choose its format per
            // column.
            balanceData.dateFilter = dateFilter;

            balanceData.lblTitle = getLabelTitle(balanceData);
            // Both the list text and the chart value are the running balance; the text is
            // formatted with the account's getDecimal value.
            balanceData.lblAmount = MyUtils.formatCurrency(lastBalance, account.getDecimal());
            balanceData.amount = lastBalance;

            balanceDataList.add(balanceData);

            // The date advances after each column is filled, so column i gets dateStart moved i
            // minus dateStartNumber steps.
            calendar.add(filter, 1);
            dateStart = calendar.getTime();
        }
    }

    /**
     * Picks a column label by its mode; an unknown mode gives an empty label.
     */
    private String getLabelTitle(BalanceData balanceData) {
        switch (balanceData.dateFilter) {
            case "Daily":
                return dayDateFormatter.format(balanceData.balanceDate);
            case "Monthly":
                // Monthly also moves the bucket's date to its month's end, a change that stays on
                // the bucket after the label is made.
                balanceData.balanceDate = MyDateUtils.getInstance().endOfMonth(balanceData.balanceDate);
                return monthlyLabelTitleDateFormatter.format(balanceData.balanceDate);
            case "Yearly":
                // Yearly uses the column id, which is the year number itself.
                return balanceData.balanceDataID;
            case "Date Range":
                return dateRangeDateFormatter.format(balanceData.balanceDate);
        }
        return "";
    }

}

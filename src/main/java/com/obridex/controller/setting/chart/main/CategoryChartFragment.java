/*
 * Shows, for one account and one transaction type, how the amounts in a month, a year or a chosen
 * date range split by category, as a pie chart, a top-five list and a full list. Each button
 * handler changes the calendar, the filter mode, the range or the type, then calls
 * readTransactionData. That call queues a task on a single worker thread, which queries the
 * repository, groups the rows by category, sorts the groups and builds the chart data, and then
 * hands copies to the UI thread through reloadUI. The filter state is saved to LocalStorage on
 * every read and restored when the view is created.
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

import com.github.mikephil.charting.charts.PieChart;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.common.TransactionListFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.library.chart.PieChartUtils;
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

/**
 * Shown as a dialog-styled fragment and closed with dismiss. The public account field is read by
 * every query and by currency formatting. If it is null, each read throws inside its task, the
 * exception is printed and the screen stays empty.
 */
public class CategoryChartFragment extends BaseFragment {

    /**
     * The inflated layout that init and the RecyclerView setup search with findViewById.
     */
    View rootView;

    private Button buttonDateFilter;
    private Button buttonDate;
    private View constraintLayoutDate;
    private PieChart pieChartCategory;
    private LinearLayout linearLayoutSegment;
    private TextView textViewNoData;
    private TextView textViewTotal;

    private RecyclerView.LayoutManager layoutManagerTopFive;
    private AdapterTopFive adapterTopFive;
    private RecyclerView recyclerViewTopFive;

    private RecyclerView.LayoutManager layoutManagerFullList;
    private AdapterFullList adapterFullList;
    private RecyclerView recyclerViewFullList;

    private Button buttonDateRange;

    private ArrayList<Integer> colors;
    private int colorDefault;

    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;
    /**
     * The three formatters give the label shapes: month without a leading zero then the year, the
     * year alone, and day/month/year for the range button.
     */
    private SimpleDateFormat monthlyFormatter = new SimpleDateFormat("M/yyyy");
    private SimpleDateFormat yearlyFormatter = new SimpleDateFormat("yyyy");
    private SimpleDateFormat dateRangeFormatter = new SimpleDateFormat("dd/MM/yyyy");
    private TransactionRepository transactionRepository = TransactionRepository.getInstance();
    private CategoryRepository categoryRepository = CategoryRepository.getInstance();

    /**
     * The month or year being shown in Monthly and Yearly mode. The arrows move it, the date
     * picker is given it, and it is saved and restored under lsCategoryCurrentDate.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Non-null only while a picker is open. The picker's dismiss listener sets it back to null,
     * and a tap on buttonDate checks it.
     */
    private DatePickerDialogFragment datePickerDialogFragment;

    /**
     * Compared with equals in every handler and saved as is. A value matching none of the modes
     * makes readTransactionData queue nothing.
     */
    private String dateFilter = "Monthly"; //Monthly, Yearly, Date Range
    /**
     * The range bounds start as this month's first and last moments in init and may be replaced by
     * stored values. Only Date Range mode reads them, widened to whole days.
     */
    private Date dateRangeStart;
    private Date dateRangeEnd;

    /**
     * Replaced by each query on the worker thread. It is null until the first read finishes its
     * query.
     */
    private List<Transaction> transactionList = null;
    /**
     * The map finds a category's group in one lookup, and the list keeps the groups in first-seen
     * order so they can be sorted. Both are cleared at the start of every grouping pass.
     */
    private List<TransactionData> transactionDataList = new ArrayList<TransactionData>();
    private Map<String, TransactionData> transactionDataMap = new HashMap<String, TransactionData>();

    /**
     * The sum of every amount in the current read, and the divisor for each group's percentage.
     */
    private double overAllAmount = 0.0;
    /**
     * The largest category total, used as the divisor for bar lengths. It is set to 1 when there
     * are no groups or the largest total is at most 0.0001, so the division never uses zero.
     */
    private double highestAmount = 0.0;
    /**
     * After fillUpTransactionData this refers to the same list object as transactionDataList.
     */
    private List<TransactionData> transactionDataSortedList = new ArrayList<TransactionData>();
    /**
     * Holds at most five entries: the four largest categories, then an Others entry when a fifth
     * category exists.
     */
    private List<TransactionData> transactionDataTopFive = new ArrayList<TransactionData>();
    /**
     * Parallel to pieChartDataMap by position, one colour per slice.
     */
    private ArrayList<Integer> pieChartColors = new ArrayList<Integer>();
    /**
     * What the lists show: copies of transactionDataSortedList and transactionDataTopFive taken
     * when a read ends and swapped in on the UI thread, so a read never changes them under a list.
     */
    private List<TransactionData> shownTransactionDataSortedList = new ArrayList<TransactionData>();
    private List<TransactionData> shownTransactionDataTopFive = new ArrayList<TransactionData>();
    /**
     * Runs reads one at a time, in the order they were requested.
     */
    private final ExecutorService readExecutor = Executors.newSingleThreadExecutor();

    private String transactionType = "Expense"; //Expense or Income

    /**
     * LocalStorage keys for the calendar date, range start, range end, filter mode and transaction
     * type.
     */
    private String lsCategoryCurrentDate = "lsCategoryCurrentDate";
    private String lsCategoryDateRangeStart = "lsCategoryDateRangeStart";
    private String lsCategoryDateRangeEnd = "lsCategoryDateRangeEnd";
    private String lsCategoryDateFilter = "lsCategoryDateFilter"; //Monthly, Yearly, Date Range
    private String lsCategoryType = "lsCategoryType"; //Expense or Income

    public Account account = null;

    /**
     * A LinkedHashMap keeps the top-five order, so each slice lines up with its colour in
     * pieChartColors.
     */
    private Map<String, Integer> pieChartDataMap = new LinkedHashMap<String, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the fragment without a title bar, using the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_chart, container, false);

        // init runs before the view is returned, so every view field and adapter exists before any
        // read can reach reloadUI.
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
        // Stops the worker from taking new reads. A read already running can still finish, and
        // reloadUI's isAdded check keeps it away from the views.
        readExecutor.shutdown();
    }

    private void init() {
        this.buttonDateFilter = rootView.findViewById(R.id.buttonDateFilter);
        this.buttonDate = rootView.findViewById(R.id.buttonDate);
        this.constraintLayoutDate = rootView.findViewById(R.id.constraintLayoutDate);
        this.pieChartCategory = rootView.findViewById(R.id.pieChartCategory);
        this.textViewNoData = rootView.findViewById(R.id.textViewNoData);
        this.buttonDateRange = rootView.findViewById(R.id.buttonDateRange);
        this.linearLayoutSegment = rootView.findViewById(R.id.linearLayoutSegment);
        this.textViewTotal = rootView.findViewById(R.id.textViewTotal);

        // The starting view matches Monthly mode: the arrow row shows and the range button is
        // hidden. updateDateFilterMode changes this when a stored mode is restored.
        this.textViewNoData.setVisibility(View.INVISIBLE);
        this.buttonDateFilter.setText(R.string.monthly);
        this.buttonDateRange.setVisibility(View.INVISIBLE);

        // Gives Date Range mode a default of the current month, so its button has something to
        // show if no range was saved.
        this.dateRangeStart = MyDateUtils.getInstance().startOfMonth(this.calendar.getTime());
        this.dateRangeEnd = MyDateUtils.getInstance().endOfMonth(this.calendar.getTime());
        this.buttonDate.setText(this.monthlyFormatter.format(this.calendar.getTime()));

        // The lists, chart and colours are set up before loadLocalStorageData, because that call
        // queues the first read, whose reloadUI notifies the adapters and fills the chart.
        this.initRecycleViewTopFive();
        this.initRecycleViewFullList();
        this.initPieChart();
        this.initColor();
        this.initButtonCallBack();

        this.loadLocalStorageData();
    }

    private void initPieChart() {
        PieChartUtils.getInstance().createBasicPieChart(pieChartCategory, "");
    }

    /**
     * colorDefault, a grey, marks the Others entry built in fillUpTransactionData.
     */
    private void initColor() {
        colors = new ArrayList<Integer>();

        colors.add(Color.parseColor("#FD8F9E"));//red
        colors.add(Color.parseColor("#FFDB91"));//orange
        colors.add(Color.parseColor("#FFF191"));//yellow
        colors.add(Color.parseColor("#C8FD91"));//green
        colors.add(Color.parseColor("#8FEBFF"));//blue

        colorDefault = Color.parseColor("#666666");
    }

    private void initRecycleViewTopFive() {
        recyclerViewTopFive = rootView.findViewById(R.id.recyclerViewTopFive);

        // Each list is told its size does not change with its contents, so RecyclerView skips some
        // layout passes on updates.
        recyclerViewTopFive.setHasFixedSize(true);

        layoutManagerTopFive = new LinearLayoutManager(this.getContext());
        recyclerViewTopFive.setLayoutManager(layoutManagerTopFive);

        adapterTopFive = new AdapterTopFive();
        recyclerViewTopFive.setAdapter(adapterTopFive);
    }

    private void initRecycleViewFullList() {
        recyclerViewFullList = rootView.findViewById(R.id.recycleViewFullList);

        recyclerViewFullList.setHasFixedSize(true);

        layoutManagerFullList = new LinearLayoutManager(this.getContext());
        recyclerViewFullList.setLayoutManager(layoutManagerFullList);

        adapterFullList = new AdapterFullList();
        recyclerViewFullList.setAdapter(adapterFullList);
    }

    /**
     * Every handler here that changes what is shown ends in readTransactionData, which queues a
     * read and saves the current state.
     */
    private void initButtonCallBack() {
        Button btn;

        btn = rootView.findViewById(R.id.buttonBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryChartFragment.this.dismiss();
            }
        });

        btn = rootView.findViewById(R.id.buttonDateLeft);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over the year, so going back from month 1 lands on month 12
                // of the previous year. In any other mode the calendar is left alone, but a read
                // is still queued.
                if (dateFilter.equals("Monthly")) {
                    calendar.add(Calendar.MONTH, -1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Yearly")) {
                    calendar.add(Calendar.YEAR, -1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                }

                readTransactionData();
            }
        });

        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the picker is open closes it instead of opening another. The
                // dismiss listener then clears the field.
                if (datePickerDialogFragment != null) {
                    datePickerDialogFragment.dismiss();
                    return;
                }

                datePickerDialogFragment = new DatePickerDialogFragment();
                datePickerDialogFragment.setHeaderHeight((int) MyUtils.pxFromDp(mainActivity, 46));
                // The dismiss listener below formats this same calendar field, so the label shows
                // whatever the calendar holds when the picker closes.
                datePickerDialogFragment.setCalendar(calendar);
                datePickerDialogFragment.setOnDateChangedListener(new DatePickerDialogFragment.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(Calendar cal) {
                        // Labels the button from the date the picker passes in, then queues a
                        // read. The read itself uses the calendar field.
                        if (dateFilter.equals("Daily")) {
                            buttonDate.setText(monthlyFormatter.format(cal.getTime()));
                        } else if (dateFilter.equals("Monthly")) {
                            buttonDate.setText(monthlyFormatter.format(cal.getTime()));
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
                        // Relabels and reads only when the picker reports a change. The field is
                        // cleared on every close, so the next tap opens a new picker.
                        if (datePickerDialogFragment.isDateChanged()) {
                            if (dateFilter.equals("Daily")) {
                                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Monthly")) {
                                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Yearly")) {
                                buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            } else if (dateFilter.equals("Date Range")) {
                                buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            }

                            readTransactionData();
                        }

                        datePickerDialogFragment = null;
                    }
                });

                datePickerDialogFragment.showInstantly();
            }
        });

        btn = rootView.findViewById(R.id.buttonDateRight);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateFilter.equals("Monthly")) {
                    calendar.add(Calendar.MONTH, 1);
                    buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                } else if (dateFilter.equals("Yearly")) {
                    calendar.add(Calendar.YEAR, 1);
                    buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                }

                readTransactionData();
            }
        });

        btn = buttonDateFilter;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys put into the name map are the same mode strings that onSelected assigns
                // to dateFilter and that every handler compares against.
                ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
                actionSheetFragment.setTitle(getString(R.string.account_title));
                actionSheetFragment.setMessage(getString(R.string.filter_transaction_by_account));
                actionSheetFragment.getNameObjectMap().put("Monthly", getString(R.string.monthly));
                actionSheetFragment.getNameObjectMap().put("Yearly", getString(R.string.yearly));
                actionSheetFragment.getNameObjectMap().put("Date Range", getString(R.string.date_range));
                actionSheetFragment.setOnSelectedListener(new ActionSheetFragment.OnSelectedListener() {
                    @Override
                    public void onSelected(String objectId) {
                        dateFilter = objectId;

                        // Monthly and Yearly show the arrow row and hide the range button. Date
                        // Range does the reverse and fills the range label from the current
                        // bounds.
                        if (dateFilter.equals("Monthly")) {
                            buttonDate.setText(monthlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.monthly));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        } else if (dateFilter.equals("Yearly")) {
                            buttonDate.setText(yearlyFormatter.format(calendar.getTime()));
                            buttonDateFilter.setText(getString(R.string.yearly));
                            constraintLayoutDate.setVisibility(View.VISIBLE);
                            buttonDateRange.setVisibility(View.INVISIBLE);
                        } else if (dateFilter.equals("Date Range")) {
                            buttonDateFilter.setText(getString(R.string.date_range_short));
                            constraintLayoutDate.setVisibility(View.INVISIBLE);
                            buttonDateRange.setVisibility(View.VISIBLE);
                            updateButtonDateRange();
                        }

                        readTransactionData();
                    }
                });
                actionSheetFragment.showInstantly();
            }
        });

        btn = buttonDateRange;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range dialog starts from the current bounds. On any dismiss both dates are
                // read back, the label is rebuilt and a read is queued, whether or not the dates
                // changed.
                final DateRangeFragment dateRangeFragment = new DateRangeFragment();
                dateRangeFragment.setStartDate(dateRangeStart);
                dateRangeFragment.setEndDate(dateRangeEnd);
                dateRangeFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dateRangeStart = dateRangeFragment.getStartDate();
                        dateRangeEnd = dateRangeFragment.getEndDate();

                        updateButtonDateRange();
                        readTransactionData();
                    }
                });
                dateRangeFragment.show();
            }
        });

        btn = rootView.findViewById(R.id.buttonIncome);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The segment background shows which type is selected. Income and Expense have
                // separate drawables.
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
                transactionType = "Income";

                readTransactionData();
            }
        });

        btn = rootView.findViewById(R.id.buttonExpense);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
                transactionType = "Expense";

                readTransactionData();
            }
        });
    }

    /**
     * Builds a label such as "01/03/yyyy - 31/03/yyyy" from the two bounds, using day/month/year
     * with leading zeros.
     */
    private void updateButtonDateRange() {
        String title = dateRangeFormatter.format(this.dateRangeStart) + " - " + dateRangeFormatter.format(this.dateRangeEnd);

        buttonDateRange.setText(title);
    }

    /**
     * Restores the calendar, the range and the type first, and the filter mode last, because
     * restoring the mode queues the read, and that read should see the other restored values. With
     * no stored mode, a monthly read is queued directly. Any exception, such as a stored object
     * failing a cast, is printed and falls back to a monthly read with whatever was restored
     * before the failure.
     */
    private void loadLocalStorageData() {
        try {
            Object obj;

            obj = LocalStorage.getInstance().get(this.lsCategoryCurrentDate);
            if (obj != null) {
                this.calendar.setTime((Date) obj);
            }

            obj = LocalStorage.getInstance().get(this.lsCategoryDateRangeStart);
            if (obj != null) {
                this.dateRangeStart = (Date) obj;
            }

            obj = LocalStorage.getInstance().get(this.lsCategoryDateRangeEnd);
            if (obj != null) {
                this.dateRangeEnd = (Date) obj;
            }

            obj = LocalStorage.getInstance().get(this.lsCategoryType);
            if (obj != null) {
                this.transactionType = obj.toString();

                if (this.transactionType.equals("Expense")) {
                    this.linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
                } else {
                    this.linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
                }
            }

            obj = LocalStorage.getInstance().get(this.lsCategoryDateFilter);
            if (obj != null) {
                // updateDateFilterMode queues the read and saves the state. A stored string
                // matching none of its cases queues nothing.
                this.updateDateFilterMode(obj.toString());
            } else {
                this.runMonthlyBackgroundTask();
            }
        } catch (Exception e) {
            e.printStackTrace();

            this.runMonthlyBackgroundTask();
        }
    }

    /**
     * Called on the UI thread right after a read is queued, so it stores the state that read was
     * queued with.
     */
    private void saveLocalStorageData() {
        LocalStorage.getInstance().put(this.lsCategoryCurrentDate, this.calendar.getTime());
        LocalStorage.getInstance().put(this.lsCategoryDateFilter, this.dateFilter);
        LocalStorage.getInstance().put(this.lsCategoryDateRangeStart, this.dateRangeStart);
        LocalStorage.getInstance().put(this.lsCategoryDateRangeEnd, this.dateRangeEnd);
        LocalStorage.getInstance().put(this.lsCategoryType, this.transactionType);
    }

    /**
     * The Monthly and Yearly cases leave visibility alone, because init already shows the arrow
     * row and hides the range button.
     */
    private void updateDateFilterMode(String dateFilterMode) {
        switch (dateFilterMode) {
            case "Monthly":
                this.dateFilter = "Monthly";
                this.buttonDateFilter.setText(R.string.monthly);
                this.buttonDate.setText(monthlyFormatter.format(calendar.getTime()));

                this.readTransactionData();
                break;
            case "Yearly":
                this.dateFilter = "Yearly";
                this.buttonDateFilter.setText(R.string.yearly);
                this.buttonDate.setText(yearlyFormatter.format(calendar.getTime()));

                this.readTransactionData();
                break;
            case "Date Range":
                this.dateFilter = "Date Range";
                this.buttonDateFilter.setText(R.string.date_range_short);
                this.updateButtonDateRange();
                this.constraintLayoutDate.setVisibility(View.INVISIBLE);
                this.buttonDateRange.setVisibility(View.VISIBLE);

                this.readTransactionData();
                break;
        }
    }

    /**
     * The read is only queued here and runs later on the worker. The save happens at once, before
     * the read finishes.
     */
    private void readTransactionData() {
        if (this.dateFilter.equals("Monthly")) {
            runMonthlyBackgroundTask();
        } else if (this.dateFilter.equals("Yearly")) {
            runYearlyBackgroundTask();
        } else if (this.dateFilter.equals("Date Range")) {
            runDateRangeBackgroundTask();
        }

        this.saveLocalStorageData();
    }

    /**
     * Query and grouping run on the read worker thread, and only reloadUI touches views, through
     * runOnUiThread. Any exception is printed and the screen keeps its previous contents. An
     * unparsable category colour is one such exception.
     */
    private void runMonthlyBackgroundTask() {
        // The single-thread executor runs reads in request order, so the last one requested is the
        // last to call reloadUI, and the screen ends on the newest state.
        readExecutor.execute(new Runnable() {
            public void run() {
                try {
                    readMonthlyTransactionByDate();
                    initMonthlyPieChartData();
                    reloadUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as the monthly task, using the year that holds the calendar date.
     */
    private void runYearlyBackgroundTask() {
        readExecutor.execute(new Runnable() {
            public void run() {
                try {
                    readYearlyTransactionByDate();
                    initYearlyPieChartData();
                    reloadUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as the monthly task, using the stored range bounds.
     */
    private void runDateRangeBackgroundTask() {
        readExecutor.execute(new Runnable() {
            public void run() {
                try {
                    readDateRangeTransactionByDate();
                    initDateRangePieChartData();
                    reloadUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The repository receives the calendar's date, the current type and the account id, and
     * chooses the month from the date.
     */
    private void readMonthlyTransactionByDate() {
        this.transactionList = this.transactionRepository.getMonthlyTransactionWithAmountSortDesc(
                this.calendar.getTime(),
                transactionType, account.getAccountId());
    }

    private void readYearlyTransactionByDate() {
        // Bounds run from the start to the end of the year that holds the calendar date.
        Date startDate = MyDateUtils.getInstance().startOfYear(calendar.getTime());
        Date endDate = MyDateUtils.getInstance().endOfYear(calendar.getTime());

        this.transactionList = this.transactionRepository.getTransactionWithAmountSortDesc(startDate,
                endDate,
                this.transactionType,
                account.getAccountId());
    }

    private void readDateRangeTransactionByDate() {
        // The range is widened to whole days, so a start and end on the same day cover all of that
        // day.
        Date startDate = MyDateUtils.getInstance().startOfDay(this.dateRangeStart);
        Date endDate = MyDateUtils.getInstance().endOfDay(this.dateRangeEnd);

        this.transactionList = this.transactionRepository.getTransactionWithAmountSortDesc(startDate,
                endDate,
                this.transactionType,
                account.getAccountId());
    }

    /**
     * Runs on the worker thread. It copies the lists and the total right after grouping, so a
     * later read that refills the fields cannot change what this UI update shows. Only the lists
     * are copied. The TransactionData objects are shared, but every grouping pass builds new ones.
     */
    private void reloadUI() {
        final Map<String, Integer> chartDataMap = new LinkedHashMap<String, Integer>(pieChartDataMap);
        final ArrayList<Integer> chartColors = new ArrayList<Integer>(pieChartColors);
        final List<TransactionData> sortedList = new ArrayList<TransactionData>(transactionDataSortedList);
        final List<TransactionData> topFive = new ArrayList<TransactionData>(transactionDataTopFive);
        final double totalAmount = overAllAmount;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have closed while the read ran.
                if (!isAdded()) return;
                // Sets the pie chart from the copied map and colours.
                PieChartUtils.getInstance().setPieChartData(pieChartCategory, chartDataMap, chartColors, "");

                // The new lists are swapped in before the adapters are notified, so each adapter's
                // count and rows come from the same list.
                shownTransactionDataSortedList = sortedList;
                shownTransactionDataTopFive = topFive;
                if (sortedList.size() > 0) {
                    textViewNoData.setVisibility(View.INVISIBLE);
                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }

                adapterTopFive.notifyDataSetChanged();
                adapterFullList.notifyDataSetChanged();

                // The total is formatted with the account's number of decimal places.
                textViewTotal.setText(getString(R.string.total) + " : "
                        + MyUtils.formatCurrency(totalAmount, account.getDecimal()));
            }
        });
    }

    /**
     * Groups the rows by category. The first row of each category creates its entry with date, id
     * and dot colour, and every row then adds to its group and to the overall sum. Example: Food
     * 10, Rent 50, Food 5 gives Food 15 and Rent 50, in that order, with an overall sum of 65. The
     * colour string is parsed with Color.parseColor, which throws on a malformed value and ends
     * the read.
     */
    private void initMonthlyPieChartData() {
        this.transactionDataList.clear();
        this.transactionDataMap.clear();
        this.overAllAmount = 0;

        for (Transaction transaction : this.transactionList) {
            String transactionCategory = transaction.getCategory();
            TransactionData transactionData = this.transactionDataMap.get(transactionCategory);

            if (transactionData == null) {
                transactionData = new TransactionData();
                transactionData.transactionDate = transaction.getTransactionDate();
                transactionData.transactionDataID = transactionCategory;
                transactionData.imageDotColor = Color.parseColor(transaction.getCategoryColor());

                this.transactionDataMap.put(transactionCategory, transactionData);
                this.transactionDataList.add(transactionData);
            }

            transactionData.transactionList.add(transaction);
            transactionData.totalAmount += transaction.getAmount();

            this.overAllAmount += transaction.getAmount();
        }

        this.fillUpTransactionData();
    }

    /**
     * The same grouping as the monthly version, applied to the yearly query's rows.
     */
    private void initYearlyPieChartData() {
        this.transactionDataList.clear();
        this.transactionDataMap.clear();
        this.overAllAmount = 0;

        for (Transaction transaction : this.transactionList) {
            String transactionCategory = transaction.getCategory();
            TransactionData transactionData = this.transactionDataMap.get(transactionCategory);

            if (transactionData == null) {
                transactionData = new TransactionData();
                transactionData.transactionDate = transaction.getTransactionDate();
                transactionData.transactionDataID = transactionCategory;
                transactionData.imageDotColor = Color.parseColor(transaction.getCategoryColor());

                this.transactionDataMap.put(transactionCategory, transactionData);
                this.transactionDataList.add(transactionData);
            }

            transactionData.transactionList.add(transaction);
            transactionData.totalAmount += transaction.getAmount();

            this.overAllAmount += transaction.getAmount();
        }

        this.fillUpTransactionData();
    }

    /**
     * The same grouping as the monthly version, applied to the date range query's rows.
     */
    private void initDateRangePieChartData() {
        this.transactionDataList.clear();
        this.transactionDataMap.clear();
        this.overAllAmount = 0;

        for (Transaction transaction : this.transactionList) {
            String transactionCategory = transaction.getCategory();
            TransactionData transactionData = this.transactionDataMap.get(transactionCategory);

            if (transactionData == null) {
                transactionData = new TransactionData();
                transactionData.transactionDate = transaction.getTransactionDate();
                transactionData.transactionDataID = transactionCategory;
                transactionData.imageDotColor = Color.parseColor(transaction.getCategoryColor());

                this.transactionDataMap.put(transactionCategory, transactionData);
                this.transactionDataList.add(transactionData);
            }

            transactionData.transactionList.add(transaction);
            transactionData.totalAmount += transaction.getAmount();

            this.overAllAmount += transaction.getAmount();
        }

        this.fillUpTransactionData();
    }

    private void fillUpTransactionData() {
        // Sorts the groups by total, largest first. Equal totals compare as 0, and
        // Collections.sort is stable, so tied groups keep their first-seen order.
        Collections.sort(this.transactionDataList, new Comparator<TransactionData>() {
            public int compare(TransactionData lhs, TransactionData rhs) {
                //descending order
                if (lhs.totalAmount == rhs.totalAmount)
                    return 0;
                return lhs.totalAmount < rhs.totalAmount ? 1 : -1;
            }
        });

        if (this.transactionDataList.size() > 0) {
            this.highestAmount = this.transactionDataList.get(0).totalAmount;

            if (this.highestAmount <= 0.0001) {
                this.highestAmount = 1;
            }
        } else {
            this.highestAmount = 1;
        }

        // This is the same list object, not a copy. reloadUI copies it for the full-list adapter.
        this.transactionDataSortedList = this.transactionDataList;
        this.transactionDataTopFive.clear();

        int index = 0;
        TransactionData otherTransactionData = null;

        for (TransactionData tData : this.transactionDataSortedList) {
            // Each group's date is replaced by the calendar's current time. Its index becomes its
            // columnNumber.
            tData.transactionDate = this.calendar.getTime();
            this.initTransactionData(index, tData);

            // Indexes 0 to 3 go in as they are. Index 4 starts an Others entry with that
            // category's amount, and later indexes add to it. Example: totals 50, 30, 20, 10, 8, 2
            // (overall 120) give four rows plus Others with 10. With exactly five categories,
            // Others holds only the fifth.
            if (index <= 3) {
                this.transactionDataTopFive.add(tData);
            } else if (index == 4) {
                otherTransactionData = new TransactionData();
                this.transactionDataTopFive.add(otherTransactionData);

                otherTransactionData.totalAmount += tData.totalAmount;
                otherTransactionData.totalPercentage += tData.totalPercentage;
                otherTransactionData.transactionDataID = getString(R.string.others);
                otherTransactionData.imageDotColor = this.colorDefault;
            } else {
                otherTransactionData.totalAmount += tData.totalAmount;
                otherTransactionData.totalPercentage += tData.totalPercentage;
            }

            index++;
        }

        if (otherTransactionData != null) {
            // Others never went through initTransactionData, so its labels, bar and column 4 are
            // set here. Its percentage is recomputed from the summed total. In the example, 10 /
            // 120 gives about 8.3.
            this.initTransactionData(4, otherTransactionData);
        }

        //update the pie chart
        this.pieChartDataMap.clear();
        this.pieChartColors.clear();

        for (TransactionData tData : this.transactionDataTopFive) {
            // Amounts are cast to int for the chart, which drops the fraction, so 12.9 becomes a
            // slice of 12.
            this.pieChartDataMap.put(tData.transactionDataID, (int) tData.totalAmount);
            this.pieChartColors.add(tData.imageDotColor);
        }

        // With no data, five light grey colours are supplied even though the map is empty.
        if (this.pieChartColors.size() == 0) {
            for (int i = 0; i < 5; i++) {
                this.pieChartColors.add(Color.parseColor("#F5F5F5"));
            }
        }
    }

    /**
     * Fills one entry's display fields from its total. Percentage is the total / overAllAmount *
     * 100, or 0 when the overall sum is at most 0.0001. Bar length is the screen width * total /
     * highestAmount. Example: width 1080, total 30, highest 50 gives 648 pixels. The largest
     * category always spans the full width.
     */
    private void initTransactionData(int columnNumber, TransactionData transactionData) {
        double percentage = 0;

        if (this.overAllAmount <= 0.0001) {
            percentage = 0;
        } else {
            percentage = transactionData.totalAmount / this.overAllAmount * 100.0;
        }

        transactionData.columnNumber = columnNumber;
        transactionData.dateFilter = this.dateFilter;
        transactionData.totalPercentage = percentage;
        // Category ids that contain " -> " are shown with an arrow glyph in their place.
        transactionData.lblTitle = transactionData.transactionDataID.replace(" -> ", " ➔ ");
        transactionData.lblTotalAmount = MyUtils.formatCurrency(transactionData.totalAmount, account.getDecimal());
        // The percentage is rounded to one decimal place by roundByDecimal, with "%" appended.
        transactionData.lblTotalPercentage = MyUtils.roundByDecimal(percentage, 1) + "%";
        transactionData.barLength = (int) (globalData.screenWidth * transactionData.totalAmount / highestAmount);
    }

    /**
     * One row per category from the shown sorted list, with a dot, a title, a percentage, an
     * amount and a bar. Tapping a row opens that category's transactions.
     */
    public class AdapterFullList extends RecyclerView.Adapter<AdapterFullList.ViewHolder> {

        private List<String> users = new ArrayList<String>();

        /**
         * Finds the row's views once per holder, so binding a recycled row does not search the
         * layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageViewBackground;
            public ImageView imageViewColorDot;
            public TextView textViewTitle;
            public TextView textViewPercentage;
            public TextView textViewAmount;
            public ImageView imageViewBar;

            public ViewHolder(View v) {
                super(v);
                this.imageViewBackground = v.findViewById(R.id.imageViewBackground);
                this.imageViewColorDot = v.findViewById(R.id.imageViewColorDot);
                this.textViewTitle = v.findViewById(R.id.textViewTitle);
                this.textViewPercentage = v.findViewById(R.id.textViewPercentage);
                this.textViewAmount = v.findViewById(R.id.textViewAmount);
                this.imageViewBar = v.findViewById(R.id.imageViewBar);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_chart_list_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Reads the copy of the sorted list that the last finished read swapped in.
            final TransactionData transactionData = shownTransactionDataSortedList.get(position);

            viewHolder.imageViewColorDot.setColorFilter(transactionData.imageDotColor);
            viewHolder.textViewPercentage.setText(transactionData.lblTotalPercentage);
            viewHolder.textViewAmount.setText(transactionData.lblTotalAmount);
            // The bar width is written into the layout params in pixels, taken from barLength.
            viewHolder.imageViewBar.getLayoutParams().width = transactionData.barLength;
            viewHolder.textViewTitle.setText(transactionData.lblTitle);

            // The listener captures the entry bound at this moment, so the dialog opens the
            // transactions that were on screen.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TransactionListFragment dialog = new TransactionListFragment();
                    dialog.setTitle(getString(R.string.transaction_list));
                    dialog.setTransactionList(transactionData.transactionList);
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return shownTransactionDataSortedList.size();
        }
    }

    /**
     * Shows the copy of transactionDataTopFive that reloadUI swapped in, which holds at most five
     * entries: four categories and Others.
     */
    public class AdapterTopFive extends RecyclerView.Adapter<AdapterTopFive.ViewHolder> {

        /**
         * Finds the dot, title and percentage views once per holder. The top-five rows have no
         * amount or bar.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageViewColorDot;
            public TextView textViewTitle;
            public TextView textViewPercentage;

            public ViewHolder(View v) {
                super(v);
                this.imageViewColorDot = v.findViewById(R.id.imageViewColorDot);
                this.textViewTitle = v.findViewById(R.id.textViewTitle);
                this.textViewPercentage = v.findViewById(R.id.textViewPercentage);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_category_top_five_list_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Top-five rows get no click handler, unlike full-list rows.
            final TransactionData transactionData = shownTransactionDataTopFive.get(position);

            viewHolder.imageViewColorDot.setColorFilter(transactionData.imageDotColor);
            viewHolder.textViewPercentage.setText(transactionData.lblTotalPercentage);
            viewHolder.textViewTitle.setText(transactionData.lblTitle);
        }

        @Override
        public int getItemCount() {
            return shownTransactionDataTopFive.size();
        }
    }
}

/*
 * Runs the app's main screen, which shows one account's transactions for one month, and starts
 * every other screen. At start it loads the encoded settings and then opens the database on a
 * worker thread. When no account exists it creates a default account and categories. Back on the
 * UI thread it builds the account bar, shows the selected account's month grouped by day with its
 * month-end balance, posts due repeat transactions, opens the screen for a link or file the app
 * was launched with, and applies the passcode lock. The GlobalData singleton holds the settings,
 * database, account list and the open screens that other code reaches. isDataReady holds back the
 * add button and the resume passcode check until the database is open. reloadGeneration makes sure
 * only the newest reload reaches the list.
 */
package com.obridex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obridex.Constant.AdProvider;
import com.obridex.Constant.DataAction;
import com.obridex.Constant.RepeatTransactionType;
import com.obridex.Constant.SaveKey;
import com.obridex.base.BaseFragment;
import com.obridex.controller.main.MainAdapter;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.main.introduction.IntroductionFragment;
import com.obridex.controller.setting.account.share.ImportShareAccountFragment;
import com.obridex.controller.setting.backupRestore.RestoreProgressFragment;
import com.obridex.controller.setting.friendReferral.EnterCodeFragment;
import com.obridex.controller.setting.importExport.ImportCSVFragment;
import com.obridex.controller.setting.moneyTribe.MoneyTribeFragment;
import com.obridex.controller.setting.passcode.PasscodeLockFragment;
import com.obridex.controller.setting.resetPasswordLink.ResetPasswordFragment;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.MyDB;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.BudgetRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.RepeatTransactionRepository;
import com.obridex.database.repository.ShareLinkRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyEncryption;
import com.obridex.library.MySharePreferences;
import com.obridex.library.MyUtils;
import com.obridex.library.VipUtils;
import com.obridex.library.googleIap.GoogleIAP;
import com.obridex.library.http.HttpPost;
import com.obridex.library.http.HttpUtils;
import com.obridex.library.mobile_ads.MyMobileAds;
import com.obridex.model.AccountDefaultData;
import com.obridex.model.AppSetting;
import com.obridex.model.CategoryDefaultData;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.TransferIds;
import com.obridex.object.httpObject.HttpGetDeviceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's only activity: loads the settings and the database, then shows the selected account's
 * transactions of one month grouped by day. Every other screen is a BaseFragment added into
 * R.id.frameLayout on top of it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The account whose month is listed, chosen by initAccountButtons from globalData.accounts and
     * read by reloadTableData and updateBalanceResult; it is null while the account list is empty.
     */
    public Account selectedAccount;
    /**
     * Read from preferences in onCreate, 0 when never stored.
     */
    public int tempVipCode;

    private GlobalData globalData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout linearLayoutAccount;
    private TextView textViewMonth, textViewBalance;
    /**
     * Day key in yyyyMMdd form mapped to that day's transactions. MainAdapter holds this same map
     * object, so reloads clear and refill it in place rather than replacing it.
     */
    private final Map<String, List<Transaction>> transactionDateMap = new HashMap<>();
    /**
     * Row position mapped to day key, newest day at 0 and "DUMMY_ITEM" after the last day.
     * Example: days A newer than B give {0: A, 1: B, 2: "DUMMY_ITEM"}. An empty month gives just
     * {0: "DUMMY_ITEM"}.
     */
    private final Map<Integer, String> transactionIndexDateMap = new HashMap<>();
    private MainAdapter mainAdapter;
    /**
     * The shown month. It is changed only on the UI thread by the month buttons and
     * initTransaction, and reloadTableData copies its time before going to a worker thread.
     */
    private final Calendar monthCalendar = Calendar.getInstance();
    /**
     * Locale.US keeps the digits ASCII, so the string order of keys is also date order.
     * SimpleDateFormat is not thread-safe, so each reload formats with its own clone.
     */
    private final SimpleDateFormat dayKeyFormatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Each reload takes the next number. A reload whose number is no longer the latest when it
     * finishes is dropped, so a slow query for an earlier month or account cannot overwrite a
     * newer one.
     */
    private final AtomicInteger reloadGeneration = new AtomicInteger();
    private final SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * Set to true only on the UI thread, once the worker in onCreate has opened the database and
     * filled globalData.accounts.
     */
    private boolean isDataReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens are rebuilt from the data, not restored: a restored fragment would miss the
        // fields its opener sets.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        globalData = GlobalData.getInstance();
        globalData.mainActivity = this;
        // Must come before loadSetting and every preference read below, since they all go through
        // this instance.
        MySharePreferences.getInstance().init(this);
        // The settings must be in GlobalData before the worker's UI callback reads them in
        // initAccountButtons and requestDeviceId.
        loadSetting();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        globalData.screenWidth = displayMetrics.widthPixels;
        globalData.screenHeight = displayMetrics.heightPixels;
        tempVipCode = MySharePreferences.getInstance().getSharedPreferences().getInt(SaveKey.TEMP_VIP_CODE, 0);

        // The ad object gets the banner container now, but the banner is displayed only once the
        // data is ready.
        globalData.myMobileAds = new MyMobileAds(this, findViewById(R.id.relativeLayoutBannerView));
        globalData.myMobileAds.initAdsProvider(AdProvider.ADMOB);
        globalData.googleIAP = new GoogleIAP(this);

        initView();

        // Read before the flag is cleared below, so only the very first start shows the
        // introduction.
        boolean isFirstLaunch = MySharePreferences.getInstance().getSharedPreferences().getBoolean(SaveKey.IS_FIRST_LAUNCH, true);
        // Kept for the worker's UI callback. Intents that arrive while the activity is running
        // come through onNewIntent instead.
        final Intent intent = getIntent();
        // Room refuses queries on the UI thread, so the database is opened and seeded here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Must be set before initRepository, because each repository takes its DAOs from
                // this database.
                globalData.appDatabase = MyDB.getInstance().getRoomInstance(getApplicationContext());
                initRepository();
                // Seeding happens only when the account table is empty, and it creates the default
                // categories along with the default account.
                if (AccountRepository.getInstance().all().isEmpty()) {
                    new AccountDefaultData(MainActivity.this).createAccount1();
                    new CategoryDefaultData(MyDateUtils.getInstance().getOriginalStartDate()).createDefaultCategories(MainActivity.this);
                }
                // Fills globalData.accounts in sequence order. initAccountButtons builds the bar
                // from this list.
                globalData.initGlobalAccounts(AccountRepository.getInstance().allSortBySequence());
                VipUtils.getInstance().checkVip();
                // The order matters here. The flag is set first so the add button works.
                // handleIntent runs before checkPasscode, so a lock shown at start covers any
                // screen the link opened.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDataReady = true;
                        initAccountSelection();
                        requestDeviceId();
                        triggerDisburseRepeatTransaction();
                        HttpUtils.checkHttpDataPendingList();
                        globalData.myMobileAds.displayBannerAds();
                        handleIntent(intent);
                        checkPasscode(true);
                    }
                });
            }
        }).start();

        // The introduction shows at once on the UI thread while the database is still opening.
        // commit() writes the flag synchronously.
        if (isFirstLaunch) {
            MySharePreferences.getInstance().getEditor().putBoolean(SaveKey.IS_FIRST_LAUNCH, false).commit();
            new IntroductionFragment().showInstantly();
        }
    }

    /**
     * Settings are stored encoded by GlobalData.saveAppSettingData/saveLocalData; a missing or
     * unreadable value starts from new settings.
     */
    private void loadSetting() {
        // A missing key reads as the empty string, which skips decoding and starts from a new
        // AppSetting.
        String setting = MySharePreferences.getInstance().getSharedPreferences().getString(SaveKey.SETTING, "");
        String decoded = setting.isEmpty() ? null : MyEncryption.decode(setting);
        // initData runs on loaded and new settings alike.
        globalData.appSetting = decoded == null ? new AppSetting() : globalData.gson.fromJson(decoded, AppSetting.class);
        globalData.appSetting.initData();

        String local = MySharePreferences.getInstance().getSharedPreferences().getString(SaveKey.LOCAL_DATA, "");
        decoded = local.isEmpty() ? null : MyEncryption.decode(local);
        globalData.localData = decoded == null ? new LocalData() : globalData.gson.fromJson(decoded, LocalData.class);
        globalData.localData.initData();
        // Both are written back right away, so the stored copies match what initData produced.
        globalData.saveAppSettingData();
        globalData.saveLocalData();
    }

    /**
     * The repositories keep the DAOs of the database they were created with.
     */
    private void initRepository() {
        // Called on the worker only after globalData.appDatabase is assigned.
        AccountRepository.getInstance().initDao();
        BalanceRepository.getInstance().initDao();
        BudgetRepository.getInstance().initDao();
        CategoryRepository.getInstance().initDao();
        CurrencyRepository.getInstance().initDao();
        DataSyncRepository.getInstance().initDao();
        RepeatTransactionRepository.getInstance().initDao();
        ShareLinkRepository.getInstance().initDao();
        TransactionRepository.getInstance().initDao();
    }

    private void initView() {
        linearLayoutAccount = findViewById(R.id.linearLayoutAccount);
        textViewMonth = findViewById(R.id.textViewMonth);
        textViewBalance = findViewById(R.id.textViewBalance);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the two map objects themselves, which reloadTableData later mutates
        // before calling notifyDataSetChanged.
        mainAdapter = new MainAdapter(transactionDateMap, transactionIndexDateMap);
        recyclerView.setAdapter(mainAdapter);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // performSwipeDataSync runs off the UI thread and posts its view changes back with
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        performSwipeDataSync();
                    }
                }).start();
            }
        });

        findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on each tap and recorded in GlobalData.
                MenuFragment menuFragment = new MenuFragment();
                globalData.menuFragment = menuFragment;
                menuFragment.show();
            }
        });
        findViewById(R.id.buttonAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the database is open, a tap on add does nothing.
                if (!isDataReady) return;
                TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
                // Once a transaction is saved the list is read again. Closing the screen also
                // rebuilds the account bar through onAccountsMayHaveChanged.
                transactionAddFragment.setOnCreatedListener(new BaseFragment.OnCreatedListener() {
                    @Override
                    public void onCreated() {
                        reloadTableData();
                    }
                });
                transactionAddFragment.setOnDismissListener(onAccountsMayHaveChanged);
                transactionAddFragment.show();
            }
        });
        findViewById(R.id.buttonPreviousMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month buttons work even before the data is ready. With no selected account,
                // reloadTableData only updates the month title.
                monthCalendar.add(Calendar.MONTH, -1);
                reloadTableData();
            }
        });
        findViewById(R.id.buttonNextMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthCalendar.add(Calendar.MONTH, 1);
                reloadTableData();
            }
        });
    }

    /**
     * The add screen's account grid and an import can create accounts: when they close, the
     * account bar is rebuilt and the shown month read again.
     */
    private final BaseFragment.OnDismissListener onAccountsMayHaveChanged = new BaseFragment.OnDismissListener() {
        @Override
        public void onDismiss() {
            initAccountButtons();
            reloadTableData();
        }
    };

    /**
     * The account bar, then this month of the selected account.
     */
    public void initAccountSelection() {
        // Restore and sync call this from their worker threads; views change on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::initAccountSelection);
            return;
        }
        // The buttons come first because initTransaction reads the selectedAccount they choose.
        // initTransaction also jumps back to the current month, so picking an account or finishing
        // a sync shows this month.
        initAccountButtons();
        initTransaction();
    }

    /**
     * One button per account; the selected one is the stored selectedAccountId, else the
     * auto-selected account, else the first.
     */
    private void initAccountButtons() {
        List<Account> accountList = globalData.accounts;
        Account selection = null;
        // The whole list is scanned, so if two accounts share the stored id, the later one wins.
        for (Account account : accountList) {
            if (account.getAccountId().equals(globalData.appSetting.selectedAccountId)) selection = account;
        }
        for (Account account : accountList) {
            // This applies only when the stored id matched nothing, and then the first
            // auto-selected account wins. Example: with [A, B auto, C auto] and an unknown stored
            // id, B is chosen.
            if (selection == null && account.isAutoSelected()) selection = account;
        }
        // An empty list leaves selection null, so the screen shows only the month title.
        if (selection == null && !accountList.isEmpty()) selection = accountList.get(0);
        selectedAccount = selection;

        // Old buttons are removed first so that repeated calls do not stack duplicate buttons.
        linearLayoutAccount.removeAllViews();
        for (final Account account : accountList) {
            Button button = new Button(this);
            button.setText(account.getName());
            button.setAllCaps(false);
            // The shown account stands out in blue.
            button.setBackgroundColor(account == selectedAccount ? 0xFF1E88E5 : 0xFFE0E0E0);
            // The identity comparison holds because selection was taken from this same list.
            button.setTextColor(account == selectedAccount ? Color.WHITE : Color.BLACK);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is saved at once. The whole bar is then rebuilt so the colours
                    // follow the new selection.
                    globalData.appSetting.selectedAccountId = account.getAccountId();
                    globalData.saveAppSettingData();
                    initAccountSelection();
                }
            });
            linearLayoutAccount.addView(button);
        }
    }

    public void initTransaction() {
        // Each call resets the view to the current month before loading it.
        monthCalendar.setTime(new Date());
        reloadTableData();
    }

    /**
     * Reads the shown month of the selected account, groups it by day (newest first) with a
     * spacer row at the end, and refreshes the balance header.
     */
    public void reloadTableData() {
        // Account and month are copied here so that changes made while the worker runs do not
        // affect this load.
        final Account account = selectedAccount;
        final Date month = monthCalendar.getTime();
        // Some callers reload from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewMonth.setText(monthFormatter.format(month));
            }
        });
        if (account == null) return;
        // The generation is taken before the worker starts, so the latest call is always the one
        // whose result is applied.
        final int generation = reloadGeneration.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Transaction> transactionList = TransactionRepository.getInstance().getMonthlyTransactionByDate(month, account.getAccountId());
                final Map<String, List<Transaction>> dateMap = new LinkedHashMap<>();
                // Overlapping reloads would share one non-thread-safe formatter, so each worker
                // formats with its own copy.
                SimpleDateFormat dayFormatter = (SimpleDateFormat) dayKeyFormatter.clone();
                for (Transaction transaction : transactionList) {
                    String key = dayFormatter.format(transaction.getTransactionDate());
                    if (!dateMap.containsKey(key)) dateMap.put(key, new ArrayList<Transaction>());
                    dateMap.get(key).add(transaction);
                }
                // This can be null, in which case updateBalanceResult leaves the previous balance
                // text in place.
                final Balance balance = BalanceRepository.getInstance().getMonthEndBalance(account.getAccountId(), month);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped entirely, including its balance.
                        if (generation != reloadGeneration.get()) return;
                        transactionDateMap.clear();
                        transactionIndexDateMap.clear();
                        List<String> keyList = new ArrayList<>(dateMap.keySet());
                        // Reverse string order of yyyyMMdd keys puts the newest day first.
                        java.util.Collections.sort(keyList, java.util.Collections.<String>reverseOrder());
                        for (String key : keyList) {
                            // Using the current size as the key numbers the rows 0, 1, 2 in the
                            // sorted order.
                            transactionIndexDateMap.put(transactionIndexDateMap.size(), key);
                            transactionDateMap.put(key, dateMap.get(key));
                        }
                        transactionIndexDateMap.put(transactionIndexDateMap.size(), "DUMMY_ITEM");
                        mainAdapter.notifyDataSetChanged();
                        updateBalanceResult(balance);
                    }
                });
            }
        }).start();
    }

    /**
     * Every user gets a device id from the backend, asked for as registration asks for it. Without
     * an answer it stays empty and is asked for again at the next start.
     */
    private void requestDeviceId() {
        // The request is sent only while no id is stored, so once one is saved later starts skip
        // it.
        if (!globalData.localData.deviceId.isEmpty()) return;
        HttpGetDeviceId httpGetDeviceId = new HttpGetDeviceId();
        httpGetDeviceId.setPlatform(MyUtils.getCurrentDeviceType(this));
        httpGetDeviceId.setDeviceToken(globalData.localData.deviceToken);
        httpGetDeviceId.setAdvertisingId(globalData.localData.advertisingId);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request(HttpUtils.GET_DEVICE_ID, globalData.gson.toJson(httpGetDeviceId));
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                // An empty answer is not stored, so the request repeats at the next start.
                if (resultString.isEmpty()) return;
                globalData.localData.deviceId = resultString;
                globalData.saveLocalData();
            }
        });
    }

    public void updateBalanceResult(Balance balance) {
        if (balance == null || selectedAccount == null) return;
        // The balance is shown with the number of decimals of the selected account.
        textViewBalance.setText(MyUtils.formatCurrency(balance.getBalance(), selectedAccount.getDecimal()));
    }

    /**
     * Pull-to-refresh: pushes and pulls the cloud changes, then reloads. Without a login no
     * request is made and the spinner stops.
     */
    public void performSwipeDataSync() {
        // A null result means no request was sent, so the spinner is stopped right away.
        HttpPost httpPost = DbSyncUtils.getInstance().syncCloudDb("data-sync");
        if (httpPost == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(final String resultString) {
                // The response is applied on a worker thread. Only the flag reset and the view
                // changes go back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DbSyncUtils.getInstance().onSuccess(resultString);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isSyncing is cleared only after the result has been applied.
                                DbSyncUtils.getInstance().isSyncing = false;
                                swipeRefreshLayout.setRefreshing(false);
                                // Rebuilds the bar and the list so that pulled accounts and
                                // transactions appear, back on the current month.
                                initAccountSelection();
                            }
                        });
                    }
                }).start();
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                // The flag is cleared on failure too, so a later pull can start.
                DbSyncUtils.getInstance().isSyncing = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Posts every due date of each enabled repeat template up to today. A posted row's id is
     * derived from the template and its date, so a date is never posted twice; lastDisburseAt then
     * moves to the next date still to come.
     */
    public void triggerDisburseRepeatTransaction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyDateUtils myDateUtils = MyDateUtils.getInstance();
                int today = myDateUtils.getDateNumber(new Date());
                boolean isPosted = false;
                // today + 1 is passed as the bound. The loop below decides date by date what is
                // due.
                for (RepeatTransaction repeatTransaction : RepeatTransactionRepository.getInstance().getDisburseRepeatTransaction(today + 1)) {
                    Date nextDate = null;
                    // Walks indexes 0, 1, 2 from the template's first date until the first date
                    // after today. Example: a weekly template whose first date is 10 days ago
                    // posts index 0 and index 1 (3 days ago), then stops at index 2 (4 days ahead)
                    // and stores that date as lastDisburseAt.
                    for (int i = 0; nextDate == null; i++) {
                        Date date = getRepeatDate(repeatTransaction, i);
                        // A template that doesn't repeat stops after index 0 with nextDate still
                        // null, so its lastDisburseAt is left unchanged. A later run reaches the
                        // same date again, and the id lookup in postRepeatTransaction skips it.
                        if (date == null) break;
                        int dateNumber = myDateUtils.getDateNumber(date);
                        if (dateNumber > today) {
                            nextDate = date;
                        } else if (dateNumber >= repeatTransaction.getLastDisburseAt()) {
                            // The flag stays true once any row has been posted.
                            isPosted |= postRepeatTransaction(repeatTransaction, date);
                        }
                    }
                    if (nextDate != null) {
                        repeatTransaction.setLastDisburseAt(myDateUtils.getDateNumber(nextDate));
                        repeatTransaction.setUpdatedAt(new Date());
                        RepeatTransactionRepository.getInstance().updateMultiple(repeatTransaction);
                        // Records the template change for the next cloud sync, just as posted rows
                        // are recorded.
                        DataSyncRepository.getInstance().insert("RepeatTransaction", repeatTransaction.getRepeatTransactionId(), DataAction.UPDATE);
                    }
                }
                // Accounts and the list are refreshed only when something was written.
                if (isPosted) {
                    globalData.initGlobalAccounts(AccountRepository.getInstance().allSortBySequence());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadTableData();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The index-th date of the template counted from its first date, or null past the only date
     * of a template that doesn't repeat.
     */
    private Date getRepeatDate(RepeatTransaction repeatTransaction, int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(repeatTransaction.getTransactionDate());
        // Every type counts from the template's first date, not from the previous occurrence, so
        // monthly dates do not drift. Example: a first date on day 31 gives day 30 of a 30-day
        // month at index 1 and day 31 again at index 2, because Calendar clamps the day.
        switch (RepeatTransactionType.getKeyByTypeName(repeatTransaction.getRepeatType())) {
            case "EVERY_DAY": calendar.add(Calendar.DAY_OF_MONTH, index); break;
            case "EVERY_WEEK": calendar.add(Calendar.DAY_OF_MONTH, 7 * index); break;
            case "EVERY_2_WEEKS": calendar.add(Calendar.DAY_OF_MONTH, 14 * index); break;
            case "EVERY_4_WEEKS": calendar.add(Calendar.DAY_OF_MONTH, 28 * index); break;
            case "EVERY_MONTH": calendar.add(Calendar.MONTH, index); break;
            case "THE_END_OF_THE_MONTH":
                // Moving to day 1 before adding months avoids clamping. Setting the actual maximum
                // afterwards lands every index on that month's last day, whether it is the 28th or
                // the 31st.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, index);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case "EVERY_2_MONTHS": calendar.add(Calendar.MONTH, 2 * index); break;
            case "EVERY_3_MONTHS": calendar.add(Calendar.MONTH, 3 * index); break;
            case "EVERY_4_MONTHS": calendar.add(Calendar.MONTH, 4 * index); break;
            case "EVERY_6_MONTHS": calendar.add(Calendar.MONTH, 6 * index); break;
            case "ANNUALLY": calendar.add(Calendar.YEAR, index); break;
            // A type that doesn't repeat has only its first date, at index 0.
            default: if (index > 0) return null;
        }
        return calendar.getTime();
    }

    /**
     * Writes the template's transaction (both legs for a transfer) on date with its balance and
     * DataSync rows, as TransactionAddFragment does; false if that date was already posted or an
     * account is gone.
     */
    private boolean postRepeatTransaction(RepeatTransaction repeatTransaction, Date date) {
        String transactionId = MyDatabase.generateRepeatTransactionStaticId(repeatTransaction.getRepeatTransactionId(), date);
        // The same template and date give the same id, so a date that already has a row is
        // skipped. For a transfer only the outgoing leg's id is looked up.
        if (TransactionRepository.getInstance().find(transactionId) != null) return false;
        int dateNumber = MyDateUtils.getInstance().getDateNumber(date);
        if (!repeatTransaction.getType().equals("Transfer")) {
            Account account = globalData.getAccountByAccountId(repeatTransaction.getAccountId());
            // If the account is no longer in globalData.accounts, nothing is written.
            if (account == null) return false;
            Transaction transaction = createRepeatTransaction(repeatTransaction, date, transactionId, repeatTransaction.getType(), repeatTransaction.getAccountId());
            TransactionRepository.getInstance().insert(transaction);
            DataSyncRepository.getInstance().insert("Transaction", transactionId, DataAction.CREATE);
            // Updates the balance of this account from dateNumber on, according to the
            // transaction's type.
            BalanceRepository.getInstance().updateAfterBalance(transaction.getType(), account, dateNumber, transaction.getAmount());
            return true;
        }
        // For a transfer, the template's toAccountId field holds a TransferIds JSON with both
        // account ids.
        TransferIds transferIds = globalData.gson.fromJson(repeatTransaction.getToAccountId(), TransferIds.class);
        Account accountFrom = globalData.getAccountByAccountId(transferIds.accountIdFrom);
        Account accountTo = globalData.getAccountByAccountId(transferIds.accountIdTo);
        if (accountFrom == null || accountTo == null) return false;
        transferIds.transactionIdFrom = transactionId;
        // The target account id is put in front of the template id, so the incoming leg's id
        // differs from the outgoing leg's id on the same date.
        transferIds.transactionIdTo = MyDatabase.generateRepeatTransactionStaticId(transferIds.accountIdTo + repeatTransaction.getRepeatTransactionId(), date);
        // A transfer is written as an Expense on the source account and an Income on the target
        // account, both for the template's amount.
        Transaction transactionFrom = createRepeatTransaction(repeatTransaction, date, transferIds.transactionIdFrom, "Expense", accountFrom.getAccountId());
        Transaction transactionTo = createRepeatTransaction(repeatTransaction, date, transferIds.transactionIdTo, "Income", accountTo.getAccountId());
        // Both legs carry the same JSON, which names both accounts and both transaction ids.
        String toFromAccountId = globalData.gson.toJson(transferIds);
        transactionFrom.setToAccountId(toFromAccountId);
        transactionTo.setToAccountId(toFromAccountId);
        TransactionRepository.getInstance().insert(transactionFrom);
        TransactionRepository.getInstance().insert(transactionTo);
        DataSyncRepository.getInstance().insert("Transaction", transferIds.transactionIdFrom, DataAction.CREATE);
        DataSyncRepository.getInstance().insert("Transaction", transferIds.transactionIdTo, DataAction.CREATE);
        BalanceRepository.getInstance().updateAfterBalance("Expense", accountFrom, dateNumber, repeatTransaction.getAmount());
        BalanceRepository.getInstance().updateAfterBalance("Income", accountTo, dateNumber, repeatTransaction.getAmount());
        return true;
    }

    private Transaction createRepeatTransaction(RepeatTransaction repeatTransaction, Date date, String transactionId, String type, String accountId) {
        // Created and updated times share one timestamp, and both authors are the stored email.
        Date createDate = new Date();
        Transaction transaction = new Transaction();
        transaction.setAccountId(accountId);
        transaction.setAmount(repeatTransaction.getAmount());
        transaction.setCategory(repeatTransaction.getCategory());
        transaction.setCategoryColor(repeatTransaction.getCategoryColor());
        transaction.setCreatedAt(createDate);
        transaction.setCreatedBy(globalData.localData.email);
        transaction.setRemark(repeatTransaction.getRemark());
        // Left empty for single transactions. Transfers overwrite it with the linking JSON.
        transaction.setToAccountId("");
        transaction.setTransactionDate(date);
        transaction.setTransactionId(transactionId);
        transaction.setType(type);
        transaction.setUpdatedAt(createDate);
        transaction.setUpdatedBy(globalData.localData.email);
        transaction.setImageJson("");
        return transaction;
    }

    /**
     * A set passcode locks the app at start, and on resume once the re-lock delay chosen in the
     * passcode options has passed since the app was left.
     */
    private void checkPasscode(boolean isStart) {
        // With no passcode set, the app never locks.
        if (globalData.localData.passcode.isEmpty()) return;
        MySharePreferences mySharePreferences = MySharePreferences.getInstance();
        long requestTime = mySharePreferences.getSharedPreferences().getLong(SaveKey.PASSCODE_REQUEST_TIME, 0);
        long lastCheckInTime = mySharePreferences.getSharedPreferences().getLong(SaveKey.LAST_PASSCODE_CHECK_IN_TIME, 0);
        // At start the lock always shows. On resume it shows only when the time since the last
        // pause has reached the stored delay. Example: with a 60000 ms delay, a 30 s absence
        // doesn't lock but a 90 s absence does. With no stored delay (0), every resume locks.
        if (!isStart && System.currentTimeMillis() - lastCheckInTime < requestTime) return;
        // If a lock is already on screen, no second one is added.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PasscodeLockFragment) return;
        }
        GlobalData.getInstance().showTime = 0;
        new PasscodeLockFragment().showInstantly();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also fires during the first start, before the worker finishes. The flag leaves
        // that start to checkPasscode(true) in onCreate.
        if (isDataReady) checkPasscode(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written on every pause. The delay check in checkPasscode measures from this time.
        MySharePreferences.getInstance().getEditor().putLong(SaveKey.LAST_PASSCODE_CHECK_IN_TIME, System.currentTimeMillis()).commit();
        // Screens change the settings without saving them all; they are kept when the app goes away.
        globalData.saveAppSettingData();
        globalData.saveLocalData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Links and files the app is opened with: the screens only they reach.
     */
    private void handleIntent(Intent intent) {
        // An intent without data opens nothing.
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) return;
        // The link's screen opens even right after the intro; a lock shown after it covers it.
        globalData.showTime = 0;
        // The string is lowercased so that ".CSV" and ".BAK" match too. The checks run in a fixed
        // order, and the first one that matches decides which screen opens.
        String path = uri.toString().toLowerCase(Locale.US);
        if (path.endsWith(".csv") || "text/csv".equals(intent.getType()) || "text/comma-separated-values".equals(intent.getType())) {
            ImportCSVFragment importCSVFragment = new ImportCSVFragment();
            importCSVFragment.setUri(uri);
            // A CSV import can add accounts, so the bar and the list are rebuilt when the screen
            // closes.
            importCSVFragment.setOnDismissListener(onAccountsMayHaveChanged);
            importCSVFragment.show();
        } else if (path.endsWith(".bak")) {
            RestoreProgressFragment restoreProgressFragment = new RestoreProgressFragment();
            restoreProgressFragment.setUri(uri);
            restoreProgressFragment.show();
        } else if (uri.isHierarchical() && uri.getQueryParameter("changePasswordToken") != null) {
            ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
            resetPasswordFragment.setChangePasswordToken(uri.getQueryParameter("changePasswordToken"));
            resetPasswordFragment.show();
        } else if (uri.isHierarchical() && uri.getQueryParameter("shareCode") != null) {
            EnterCodeFragment enterCodeFragment = new EnterCodeFragment();
            enterCodeFragment.setOpenFromLink(true, uri.getQueryParameter("shareCode"));
            enterCodeFragment.show();
        } else if (uri.isHierarchical() && uri.getQueryParameter("shareLinkId") != null) {
            ImportShareAccountFragment importShareAccountFragment = new ImportShareAccountFragment();
            importShareAccountFragment.show();
            DbSyncUtils.getInstance().registerShareAccount(importShareAccountFragment, uri.getQueryParameter("shareLinkId"));
        } else if (uri.isHierarchical() && uri.getQueryParameter("moneyTribeInviteLink") != null) {
            new MoneyTribeFragment().show();
        }
    }

    /**
     * MyPermissionManager records in GlobalData.callbackString what waits for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives an empty array, and only the first permission's result is
        // checked. Either way, a denial leaves the waiting action undone.
        if (grantResults.length == 0 || grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) return;
        switch (globalData.callbackString) {
            case "OPEN_CAMERA":
                // Each target is checked for null because that screen may have closed while the
                // permission dialog was showing.
                if (globalData.transactionAddFragment != null) globalData.transactionAddFragment.openCamera();
                break;
            case "CAMERA_CALLBACK":
                if (globalData.transactionAddFragment != null) globalData.transactionAddFragment.onCameraCallback();
                break;
            case "GALLERY_CALLBACK":
                if (globalData.transactionAddFragment != null) globalData.transactionAddFragment.onGalleryCallback();
                break;
            case "BACKUP_ON_SD_CARD":
                if (globalData.autoBackupSdCardFragment != null) globalData.autoBackupSdCardFragment.backup();
                break;
            default:
                // Any other recorded value goes to the backup screen's general permission handler.
                if (globalData.autoBackupSdCardFragment != null) globalData.autoBackupSdCardFragment.onPermissionGranted();
        }
    }

    /**
     * Back closes the top screen unless it disabled back or is not cancelable (the passcode lock).
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Fragments are walked from the last added, which is the top screen.
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                // Only the top BaseFragment is considered. If it cannot be dismissed, back does
                // nothing: it neither closes a lower screen nor leaves the activity.
                if (!((BaseFragment) fragment).isBackButtonDisabled() && ((BaseFragment) fragment).isCancelable()) ((BaseFragment) fragment).dismiss();
                return;
            }
        }
        // With no screen open, back behaves as usual for the activity.
        super.onBackPressed();
    }
}

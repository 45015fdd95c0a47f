/*
 * Builds a transaction search from a remark, a set of accounts, a set of categories, a date preset
 * or range and an amount range, runs it on a worker thread and lists the matching rows with a net
 * total. At creation it loads categories in the background and then, on the UI thread, fills the
 * id lookups and the default selections (all accounts, all categories) before releasing a one-shot
 * latch. The search button's worker waits on that latch, so a query starts only after that setup
 * has run or failed. Each filter button opens a picker fragment seeded from the filter fields, and
 * the picker's dismiss callback writes the result back and refreshes the label. The inner adapter
 * reads transactionList and accountIdMap directly, and the UI thread swaps the list after each
 * query.
 */
package com.obridex.controller.setting.search;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.common.AccountCheckListFragment;
import com.obridex.controller.setting.common.AmountRangeFragment;
import com.obridex.controller.setting.common.CategoryCheckListFragment;
import com.obridex.controller.setting.common.DateSelectionFragment;
import com.obridex.controller.transaction.TransactionViewFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SearchFragment extends BaseFragment {

    View rootView;
    //UI
    private TextView textViewRemarkSearch, textViewAccount, textViewCategory, textViewDate,
            textViewAmount, textViewTotalAmount;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;
    /**
     * Shared singleton; accountList starts as its account list and initSelectedAccountList reads
     * it again once categories have loaded.
     */
    GlobalData globalData = GlobalData.getInstance();
    /**
     * An empty remark leaves the LIKE clause out of the query entirely.
     */
    private String remark = "";
    private List<Account> accountList = globalData.accounts;
    /**
     * Preset index matching the order of the labels built in the date button: 0 all the time, 1
     * this week, 2 last week, 3 this month, 4 last month. Only 0 drops the date clause from the
     * query.
     */
    private int dateIndex;
    private List<Category> categoryList = new ArrayList<>();
    /**
     * Account and category selections are kept as ids, but the query filters the category column
     * by name, so selectedCategoryNameList mirrors selectedCategoryIdList in category order and
     * supplies the bind values.
     */
    private List<String> selectedAccountIdList = new ArrayList<>(), selectedCategoryIdList = new ArrayList<>(),
            selectedCategoryNameList = new ArrayList<>();
    /**
     * Id lookups rebuilt from accountList and categoryList; the adapter uses accountIdMap to find
     * the decimal places for each row's amount.
     */
    private Map<String, Account> accountIdMap = new HashMap<>();
    private Map<String, Category> categoryIdMap = new HashMap<>();
    /**
     * When both are zero, no amount clause is added; any other pair, such as 0 and 50, filters to
     * that inclusive range.
     */
    private double minAmount = 0, maxAmount = 0;
    /**
     * Set to the current month in init, but the query ignores them while dateIndex is 0.
     */
    private Date startDate, endDate;
    /**
     * Day/month/year pattern used only for the date label.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Replaced as a whole on the UI thread after each search rather than edited in place, so the
     * adapter's size and contents change together.
     */
    private List<Transaction> transactionList = new ArrayList<>();
    /**
     * Written by the search worker thread and read only inside searchTransaction.
     */
    private double totalAmount = 0;
    /**
     * Count of one: released once by initCategoryList, on success or failure, and awaited by every
     * search thread before it reads the selections.
     */
    private final CountDownLatch initLatch = new CountDownLatch(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown as a dialog with the app's dialog theme and no title bar; the back button closes
        // it with dismiss().
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // rootView must be assigned before init, which looks up every view through it.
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
    }

    /**
     * Resets the labels to the unfiltered state, wires the buttons and sets up the list. The
     * category load it starts finishes later, so the buttons can be pressed before the selections
     * are filled; the search button covers this with the latch.
     */
    private void init(){
        textViewRemarkSearch = rootView.findViewById(R.id.textViewRemarkSearch);
        textViewAccount = rootView.findViewById(R.id.textViewAccount);
        textViewCategory = rootView.findViewById(R.id.textViewCategory);
        textViewDate = rootView.findViewById(R.id.textViewDate);
        textViewAmount = rootView.findViewById(R.id.textViewAmount);
        textViewTotalAmount = rootView.findViewById(R.id.textViewTotalAmount);
        textViewRemarkSearch.setText("");
        textViewAccount.setText(R.string.all);
        textViewCategory.setText(R.string.all);
        textViewDate.setText(R.string.all_the_time);
        textViewAmount.setText("");
        Date currentDate = new Date();
        // Gives the date picker a range to start from; the query does not use it until a preset
        // other than 0 is chosen.
        startDate = MyDateUtils.getInstance().startOfMonth(currentDate);
        endDate = MyDateUtils.getInstance().endOfMonth(currentDate);
        // Returns at once; selections and lookups are filled later on the UI thread.
        initCategoryList();
        initButtonCallBack();
        initRecycleView();
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the fragment's fields itself, so later searches only need to swap
        // transactionList and notify.
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initButtonCallBack() {
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query runs off the UI thread. The list the adapter shows is replaced on the
                // UI thread, together with the notification.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Blocks this worker, not the UI thread, until category setup has
                            // finished; if interrupted, the catch below skips the search.
                            initLatch.await();
                            // Runs the query here on the worker thread; searchTransaction posts
                            // the total label to the UI thread by itself.
                            final List<Transaction> found = searchTransaction();
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // Swapping the list and notifying in the same UI-thread
                                        // step keeps getItemCount and onBindViewHolder consistent
                                        // with each other.
                                        transactionList = found;
                                        myAdapter.notifyDataSetChanged();
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        rootView.findViewById(R.id.buttonRemarkSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.remark_title));
                editTextFragment.setText(remark);
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String result) {
                        // Compares the trimmed result with the stored remark, so text that differs
                        // only by surrounding spaces leaves the filter and label unchanged.
                        if(!result.trim().equals(remark)){
                            remark = result.trim();
                            textViewRemarkSearch.setText(remark);
                        }
                    }
                });
                editTextFragment.show();
            }
        });

        rootView.findViewById(R.id.buttonAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCheckListFragment accountCheckListFragment = new AccountCheckListFragment();
                // The picker gets this list object itself, and the dismiss callback only refreshes
                // the label, so any change to the account selection has to come back through this
                // same list.
                accountCheckListFragment.setSelectedAccountIdList(selectedAccountIdList);
                accountCheckListFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        textViewAccount.setText(getAccountNameListString());
                    }
                });
                accountCheckListFragment.show();
            }
        });

        rootView.findViewById(R.id.buttonCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryCheckListFragment categoryCheckListFragment = new CategoryCheckListFragment();
                // Same pattern as accounts; getCategoryNameListString on dismiss also rebuilds the
                // name list the query binds.
                categoryCheckListFragment.setSelectedCategoryIdList(selectedCategoryIdList);
                categoryCheckListFragment.setCategoryList(categoryList);
                categoryCheckListFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        textViewCategory.setText(getCategoryNameListString());
                    }
                });
                categoryCheckListFragment.show();
            }
        });

        rootView.findViewById(R.id.buttonDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position of each label is the dateIndex that initTextViewDate turns into
                // dates, so the order must match its branches.
                final List<String> list = new ArrayList<>();
                list.add(getString(R.string.all_the_time));
                list.add(getString(R.string.this_week));
                list.add(getString(R.string.last_week));
                list.add(getString(R.string.this_month));
                list.add(getString(R.string.last_month));
                DateSelectionFragment dateSelectionFragment = new DateSelectionFragment();
                dateSelectionFragment.setDateIndex(dateIndex);
                dateSelectionFragment.setStartDate(startDate);
                dateSelectionFragment.setEndDate(endDate);
                dateSelectionFragment.setItemList(list);
                dateSelectionFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Reads the picker's index and dates back; initTextViewDate then
                        // overwrites the dates for presets 1 to 4, so the picker's own dates
                        // survive only for other indexes.
                        dateIndex = dateSelectionFragment.getDateIndex();
                        startDate = dateSelectionFragment.getStartDate();
                        endDate = dateSelectionFragment.getEndDate();
                        initTextViewDate();
                    }
                });
                dateSelectionFragment.show();
            }
        });

        rootView.findViewById(R.id.buttonAmount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AmountRangeFragment amountRangeFragment = new AmountRangeFragment();
                amountRangeFragment.setMinAmount(minAmount);
                amountRangeFragment.setMaxAmount(maxAmount);
                amountRangeFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The label shows the range as "min - max" with trailing zeros removed;
                        // both values zero still count as no filter in the query.
                        minAmount = amountRangeFragment.getMinAmount();
                        maxAmount = amountRangeFragment.getMaxAmount();
                        textViewAmount.setText(MyUtils.removeTrailingZero("" + minAmount) + " - " + MyUtils.removeTrailingZero("" + maxAmount));
                    }
                });
                amountRangeFragment.show();
            }
        });
    }

    /**
     * Queries the category repository off the UI thread, then fills the account and category
     * lookups on the UI thread.
     */
    private void initCategoryList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Database read done on this worker thread; only the results go to the UI
                    // thread.
                    final List<Category> categories = CategoryRepository.getInstance().allSortBySequence();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Assigning the list and building the lookups on the UI thread
                                // keeps them on the same thread as the pickers and adapter that
                                // read them.
                                categoryList = categories;
                                initSelectedAccountList();
                                initSelectedCategoryList();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }finally {
                                // Released in finally so a failing setup cannot leave a search
                                // thread waiting forever.
                                initLatch.countDown();
                            }
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                    // Covers a failure before anything was posted to the UI thread, which would
                    // otherwise leave the latch closed.
                    initLatch.countDown();
                }
            }
        }).start();
    }

    /**
     * Every account id is added to the selection, so the default search covers all accounts.
     */
    private void initSelectedAccountList() {
        accountList = globalData.accounts;
        accountIdMap.clear();
        for(Account account : accountList){
            accountIdMap.put(account.getAccountId(), account);
            selectedAccountIdList.add(account.getAccountId());
        }
    }

    /**
     * Adds every category id and name, so by default the search covers all categories, with names
     * in the same order as the ids.
     */
    private void initSelectedCategoryList() {
        categoryIdMap.clear();
        selectedCategoryNameList.clear();
        selectedCategoryNameList.clear();
        for(Category category : categoryList){
            categoryIdMap.put(category.getCategoryId(), category);
            selectedCategoryIdList.add(category.getCategoryId());
            selectedCategoryNameList.add(category.getName());
        }
    }

    /**
     * Turns a preset index into a concrete start and end and shows the range; index 0 only resets
     * the label and leaves the dates alone.
     */
    private void initTextViewDate(){
        if(dateIndex == 0){
            textViewDate.setText(R.string.all_the_time);
            return;
        }else if(dateIndex == 1){
            // Moves to the locale's first day of the current week. For example, with Sunday as the
            // first day, the range runs from that Sunday at start of day to the following Saturday
            // at end of day.
            Calendar c = Calendar.getInstance();
            int fdow = c.getFirstDayOfWeek();
            c.set(Calendar.DAY_OF_WEEK, fdow);
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.add(Calendar.DAY_OF_YEAR, 6);
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        }else if(dateIndex == 2){
            Calendar c = Calendar.getInstance();
            // Steps back one week first, then applies the same first-day-of-week logic, giving the
            // previous calendar week.
            c.add(Calendar.DAY_OF_YEAR, -7);
            int fdow = c.getFirstDayOfWeek();
            c.set(Calendar.DAY_OF_WEEK, fdow);
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.add(Calendar.DAY_OF_YEAR, 6);
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        }else if(dateIndex == 3){
            Calendar c = Calendar.getInstance();
            // First to last day of the current month, using the month's actual length.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        }else if(dateIndex == 4){
            Calendar c = Calendar.getInstance();
            // Steps back one month before taking its bounds, so for example the month before March
            // ends on its actual last day, the 28th or 29th.
            c.add(Calendar.MONTH, -1);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        }

        // For presets 1 to 4 these are the dates just computed; for any other index they are
        // whatever the picker returned.
        String dateString = simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate);
        textViewDate.setText(dateString);
    }

    private String getAccountNameListString() {
        // A selection the same size as the account list counts as all. Otherwise the selected
        // names are joined with commas in account-list order.
        if(selectedAccountIdList.size() == accountList.size()){
            return getString(R.string.all);
        }else{
            StringBuilder stringBuilder = new StringBuilder();
            for(Account account : accountList){
                if(selectedAccountIdList.indexOf(account.getAccountId()) >= 0){
                    if(stringBuilder.length() > 0){
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(account.getName());
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Apart from building the label, it also rebuilds selectedCategoryNameList in category order
     * (every name when all are selected), which searchTransaction uses as bind values.
     */
    private String getCategoryNameListString() {
        // Same size as the category list counts as all, and every name then goes back into the
        // bind list.
        if(selectedCategoryIdList.size() == categoryList.size()){
            selectedCategoryNameList.clear();
            for(Category category : categoryList) selectedCategoryNameList.add(category.getName());
            return getString(R.string.all);
        }else{
            selectedCategoryNameList.clear();
            StringBuilder stringBuilder = new StringBuilder();
            for(Category category : categoryList){
                if(selectedCategoryIdList.indexOf(category.getCategoryId()) >= 0){
                    if(stringBuilder.length() > 0){
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(category.getName());
                    selectedCategoryNameList.add(category.getName());
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Builds one SELECT over the 'Transaction' table from the current filters. Remark, account ids
     * and category names go in as bind arguments. Dates and amounts are numbers formed here and
     * are written into the SQL text. Runs on a worker thread, posts the total text to the UI
     * thread and returns the rows found.
     */
    private List<Transaction> searchTransaction() {
        // Built as text step by step; every clause after the first starts with AND, which is why
        // the first branch ends with "AND ".
        String sqlStr = "";
        // user-entered values are passed as bind arguments
        List<Object> bindArgs = new ArrayList<>();
        if(!remark.isEmpty()){
            // Double quotes are removed from the remark, and the stored field is updated too,
            // before it is bound.
            remark = remark.replaceAll("\"", "");
            sqlStr = "SELECT * From 'Transaction' where remark LIKE ? AND ";
            // Wrapping in % matches the remark anywhere in the column, e.g. "tax" also matches
            // "taxi".
            bindArgs.add("%" + remark + "%");
        }else{
            sqlStr = "SELECT * From 'Transaction' Where ";
        }
        // One placeholder per selected id, e.g. three accounts produce "accountId IN (?,?,?)",
        // followed by the ids in the same order.
        sqlStr = sqlStr + "accountId IN ("+ TextUtils.join(",", Collections.nCopies(selectedAccountIdList.size(), "?")) +") ";
        bindArgs.addAll(selectedAccountIdList);
        // The category column is compared with names, so the names list, not the id list, supplies
        // these values.
        sqlStr = sqlStr + "AND category IN ("+ TextUtils.join(",", Collections.nCopies(selectedCategoryNameList.size(), "?")) +") ";
        bindArgs.addAll(selectedCategoryNameList);
        // Dates are compared as epoch milliseconds, and startOfDay/endOfDay widen the range to
        // whole days at both ends.
        if(dateIndex>0){
            Date date1 = MyDateUtils.getInstance().startOfDay(startDate);
            Date date2 = MyDateUtils.getInstance().endOfDay(endDate);
            sqlStr = sqlStr + "AND transactionDate >= "+date1.getTime()+" AND transactionDate <= "+date2.getTime()+" ";
        }
        // Both bounds are inclusive. A range of 0 to 50 still filters, because only the pair 0 and
        // 0 turns the clause off.
        if(maxAmount != 0 || minAmount != 0){
            sqlStr = sqlStr + "And amount >= "+ minAmount +" And amount <= "+ maxAmount +" ";
        }
        // At most 1000 rows are returned and totalled.
        sqlStr = sqlStr + "limit 1000";
        SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(sqlStr, bindArgs.toArray());
        // If the query throws, the current list is returned, so the screen keeps showing the
        // previous results.
        List<Transaction> transactionList = this.transactionList;
        try{
            transactionList = TransactionRepository.getInstance().getDataFromQuery(simpleSQLiteQuery);
            if(transactionList!=null && transactionList.size()>0){
                totalAmount = 0;
                for(Transaction transaction : transactionList){
                    // Expense rows add and all other types subtract, and the sign is then dropped.
                    // For example, an expense of 30 and an income of 50 give -20, shown as 20.
                    if(transaction.getType().equalsIgnoreCase("Expense")){
                        totalAmount += transaction.getAmount();
                    }
                    else{
                        totalAmount -= transaction.getAmount();
                    }
                }
                totalAmount = Math.abs(totalAmount);
                // The decimal places for the whole total come from the account of the first row
                // only.
                Account account = globalData.getAccountByAccountId(transactionList.get(0).getAccountId());
                final String textAmount = mainActivity.getString(R.string.total) + " : "+ MyUtils.formatCurrency(totalAmount, account.getDecimal());
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            textViewTotalAmount.setText(textAmount);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }else{
                // No rows clears the total label.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            textViewTotalAmount.setText("");
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return transactionList;
    }

    /**
     * Reads the outer fragment's transactionList and accountIdMap directly instead of holding its
     * own copy.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView imageViewBackground, imageViewColorDot;
            public TextView textViewTitle, textViewAmount;

            public ViewHolder(View v){
                super(v);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewColorDot = v.findViewById(R.id.imageViewColorDot);
                textViewTitle = v.findViewById(R.id.textViewTitle);
                textViewAmount = v.findViewById(R.id.textViewAmount);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_search_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position){
            final Transaction transaction = transactionList.get(position);
            // Looked up for its decimal places when formatting this row's amount.
            Account account = accountIdMap.get(transaction.getAccountId());
            // The category colour is stored as a string that Color.parseColor turns into the dot's
            // tint.
            holder.imageViewColorDot.setColorFilter(Color.parseColor(transaction.getCategoryColor()));
            holder.textViewTitle.setText(transaction.getCategory());
            holder.textViewAmount.setText(MyUtils.formatCurrency(transaction.getAmount(), account.getDecimal()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransactionViewFragment transactionViewFragment = new TransactionViewFragment();
                    // The detail view receives this same row object; on dismiss the whole list is
                    // redrawn so any change shows.
                    transactionViewFragment.transaction = transaction;
                    transactionViewFragment.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            myAdapter.notifyDataSetChanged();
                        }
                    });
                    transactionViewFragment.show();
                }
            });
            // Background picked from the row's position and the total count, so the first, middle
            // and last rows can look different.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), holder.imageViewBackground, position, transactionList.size());
        }

        @Override
        public int getItemCount(){
            // Follows whatever list is current, so after each swap notifyDataSetChanged sees the
            // new size.
            return transactionList.size();
        }
    }

}

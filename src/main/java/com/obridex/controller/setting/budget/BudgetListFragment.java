/*
 * Lists budgets in a dialog-styled fragment, with one row per budget. Each row shows the budget
 * name, the net amount of matching transactions against the budget amount, and a bar scaled to
 * that ratio. A single-thread executor reads all budgets and categories, builds one BudgetRowData
 * per budget through initPercentageInfo, and hands a copy to the UI thread as
 * shownBudgetRowDataList, which is all the adapter reads. Tapping a row opens BudgetViewFragment.
 * After an edit only that row is recomputed; after an add or a copy the whole list is reread;
 * after a delete the row is dropped locally.
 */
package com.obridex.controller.setting.budget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.BudgetRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.BudgetRowData;
import com.obridex.widget.UnlockOptionFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BudgetListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LocalData localData = GlobalData.getInstance().localData;
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    GlobalData globalData = GlobalData.getInstance();
    View rootView;
    /**
     * Budgets from the last full read. The add button's three-budget limit counts this list, and
     * the edit view receives it.
     */
    private List<Budget> budgetList = new ArrayList<>();
    /**
     * Built on the read thread only. Each read clears it at the start and copies it once all rows
     * are done.
     */
    private List<BudgetRowData> budgetRowDataList = new ArrayList<>();
    /**
     * What the list shows: a copy of budgetRowDataList taken when a read ends and swapped in on
     * the UI thread, so a read never changes the rows under the list.
     */
    private List<BudgetRowData> shownBudgetRowDataList = new ArrayList<>();
    /**
     * Runs full reads one at a time, in the order they were requested.
     */
    private final ExecutorService readExecutor = Executors.newSingleThreadExecutor();
    /**
     * Categories in sequence order. initPercentageInfo uses this list to turn a budget's category
     * ids into category names.
     */
    private List<Category> categoryList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_budget_list, container, false);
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
        // Queued reads still finish, but no new work is accepted. A later readBudgetBackgroundTask
        // call would be rejected by the executor.
        readExecutor.shutdown();
    }


    private void init(){

        initRecycleView();
        initButtonCallBack();
        // The first read starts only after the adapter exists, because its UI step notifies
        // myAdapter.
        readBudgetBackgroundTask();
        initNativeAds(rootView);
    }

    private void initRecycleView(){

        // initialize call back
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

    }

    private void initButtonCallBack(){

        // back button
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // add button
        Button buttonAdd = rootView.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users with a VIP code above zero, or with all features unlocked, skip the limit.
                // Other users may add freely while fewer than three budgets exist. With three
                // already listed, the unlock dialog opens, and the add form appears only after its
                // video-ad success callback.
                if(localData.vipCode > 0  || localData.isAllFeatureUnlocked){
                    displayBudgetAdd();
                } else{
                    if(budgetList.size() >= 3){
                        UnlockOptionFragment unlockOptionFragment = new UnlockOptionFragment();
                        unlockOptionFragment.setOnVideoAdsSuccessListener(new UnlockOptionFragment.OnVideoAdsSuccessListener() {
                            @Override
                            public void onSuccess() {
                                displayBudgetAdd();
                            }
                        });
                        unlockOptionFragment.show();
                    } else{
                        displayBudgetAdd();
                    }
                }

            }
        });


        /** initialize swipe refresh layout **/
        swipeRefreshLayout= rootView.findViewById(R.id.swipeRefreshLayout);
        // The pull gesture does not start a read here.
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
            }
        });
    }

    private void displayBudgetAdd(){
        BudgetViewFragment budgetViewFragment = new BudgetViewFragment();
        budgetViewFragment.setOnCompletedListener(new BudgetViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                // A full reread is needed because the new budget has no row yet.
                readBudgetBackgroundTask();
            }
        });
        budgetViewFragment.show();
    }

    private void readBudgetBackgroundTask() {

        readExecutor.execute(new Runnable() {
            public void run() {
                try {
                    // Clearing first keeps rows from an earlier read out of this one.
                    budgetRowDataList.clear();
                    budgetList = BudgetRepository.getInstance().allSort();
                    categoryList = CategoryRepository.getInstance().allSortBySequence();

                    for(Budget budget: budgetList){
                        BudgetRowData budgetRowData = new BudgetRowData();
                        budgetRowData.setBudget(budget);
                        initPercentageInfo(budget, budgetRowData);
                        budgetRowDataList.add(budgetRowData);
                    }

                    // The UI receives a copy, so clearing budgetRowDataList on the next read does
                    // not touch the rows already on screen.
                    final List<BudgetRowData> rowDataList = new ArrayList<>(budgetRowDataList);
                    // run on UI thread
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try{
                                shownBudgetRowDataList = rowDataList;
                                myAdapter.notifyDataSetChanged();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    // On failure the list keeps the rows of the last finished read, and the
                    // adapter is not notified.
                    e.printStackTrace();

                }
            }
        });
    }
    private void closeSwipeRefreshLayout(){
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * init percentage information
     * @param budget
     * @param budgetRowData
     */
    private void initPercentageInfo(Budget budget, BudgetRowData budgetRowData){

        // 1. init Account List
        String accountIdList = budget.getAccountIdList();
        // Both fields are comma-separated id strings. An empty string leaves the matching IN list
        // empty, which in SQLite matches no row, so that budget's total comes out as 0.
        String categoryIdList = budget.getCategoryIdList();
        List<String> accountIdRequestList = new ArrayList<>();
        List<String> categoryNameRequestList = new ArrayList<>();

        // initialize account id request list
        if(!accountIdList.isEmpty()){
            String[] accountIdArray =  budget.getAccountIdList().split(",");
            List<String> accountIdInBudgetList = new ArrayList<>();
            for(String accountId: accountIdArray){
                // Empty pieces from leading or doubled commas are skipped. For example, ",a,,b,"
                // gives [a, b].
                if(!accountId.isEmpty()){
                    accountIdInBudgetList.add(accountId);
                }
            }

            // Only ids of accounts still present in globalData.accounts are kept, in that list's
            // order, so ids of removed accounts drop out of the query.
            for(Account account: globalData.accounts){
                if(accountIdInBudgetList.indexOf(account.getAccountId()) >= 0){
                    accountIdRequestList.add(account.getAccountId());
                }

            }
        }

        // initialize category

        if(!categoryIdList.isEmpty()){
            String[] categoryIdArray =  budget.getCategoryIdList().split(",");
            List<String> categoryIdInBudgetList = new ArrayList<>();
            for(String categoryId: categoryIdArray){
                    categoryIdInBudgetList.add(categoryId);
            }

            for(Category category: categoryList){
                if(categoryIdInBudgetList.indexOf(category.getCategoryId())>= 0){
                    // Transactions are matched on category name, not id, and double quotes are
                    // stripped from each name first.
                    categoryNameRequestList.add(category.getName().replaceAll("\"", ""));
                }
            }

        }
        // initialize query; ids and names are passed as bound arguments
        List<Object> queryArgs = new ArrayList<>();
        List<String> accountPlaceholders = new ArrayList<>();
        for(String accountId: accountIdRequestList){
            accountPlaceholders.add("?");
            queryArgs.add(accountId);
        }
        List<String> categoryPlaceholders = new ArrayList<>();
        for(String categoryName: categoryNameRequestList){
            categoryPlaceholders.add("?");
            queryArgs.add(categoryName);
        }
        String queryString = "SELECT * From 'Transaction' Where accountId IN (" + MyUtils.listJoin(",", accountPlaceholders) + ") ";
        queryString += "AND category IN (" + MyUtils.listJoin(",", categoryPlaceholders) + ") "; // category
        // A date index above zero limits the query to whole days: the start moves to the start of
        // its day and the end to the end of its day. Both are compared as epoch milliseconds
        // written into the SQL text.
        if(budget.getDateIndex() > 0){
            Date startDate = budget.getStartDate();
            Date endDate = budget.getEndDate();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
            long startMill = startDate.getTime();
            long endMill = endDate.getTime();
            queryString += "AND transactionDate >= " + startMill +  " AND transactionDate <= " + endMill;
        }

        // add account list to budgetRowData
        budgetRowData.getSelectedAccountList().clear();
        // Each matched account that still exists overwrites the row's decimal setting, so the last
        // one found decides how amounts are formatted.
        if(accountIdRequestList.size() > 0){
            for(String accountId: accountIdRequestList){
                Account account = globalData.getAccountByAccountId(accountId);
                if(account != null){
                    budgetRowData.setDecimal(account.getDecimal());
                    budgetRowData.getSelectedAccountList().add(account);
                }
            }
        }



        // request
        SimpleSQLiteQuery simpleSQLiteQuery= new SimpleSQLiteQuery(queryString, queryArgs.toArray());
        try {
            List<Transaction> transactionList = TransactionRepository.getInstance().getDataFromQuery(simpleSQLiteQuery);
            budgetRowData.setTransactionList(transactionList);

            // calculate total amount
            double totalAmount= 0.0;

            // Income adds and every other type subtracts, and then the sign is dropped. For
            // example, expenses of 30 and 20 with income of 10 give -40, which is stored as 40.
            for(Transaction transaction: transactionList){
                if (transaction.getType().equals("Income") ){
                    totalAmount += transaction.getAmount();
                } else{
                    totalAmount -= transaction.getAmount();
                }
            }
            if(totalAmount < 0.0){
                totalAmount *= -1;
            }
            budgetRowData.setTotalAmount(totalAmount);

            // calculate bar length
            double budgetAmount = budget.getAmount();
            double barLength = 0.0;
            // The bar width runs from 0 to screenWidth - 55: an over-budget total fills it,
            // otherwise it is proportional. With a screen of 1080, a budget of 200 and a total of
            // 50, the width is 1025 * 50 / 200 = 256.25. A budget of 0 or less gives a width of 0.
            if(budgetAmount <= 0){
                barLength = 0.0;
            } else{
                if(totalAmount > budgetAmount){
                    barLength = globalData.screenWidth - 55;
                } else{
                    barLength = (globalData.screenWidth - 55) * totalAmount / budgetAmount;
                }
            }
            budgetRowData.setBarLength(barLength);

        }catch (Exception e){
            // A failed query clears budgetRowDataList. In a full read, rows built before the
            // failure are lost, while rows after it are still added.
            e.printStackTrace();
            budgetRowDataList.clear();
        }


    }

    private void initRoundCorner(View mView, int color) {
        GradientDrawable shape = new GradientDrawable();
        // Gives the bar a 2 dp corner radius, converted to pixels, along with its fill colour.
        shape.setCornerRadius(MyUtils.pxFromDp(getContext(), 2));
        shape.setColor(color);
        mView.setBackground(shape);
    }

    private void onBudgetClicked(BudgetRowData budgetRowData){
        BudgetViewFragment budgetViewFragment = new BudgetViewFragment();
        budgetViewFragment.setBudgetRowData(budgetRowData);
        budgetViewFragment.setBudgetList(budgetList);
        budgetViewFragment.setOnCompletedListener(new BudgetViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                // A copy creates a new budget, so the whole list is reread. A plain edit
                // recomputes only this row in place.
                if(budgetViewFragment.isCopied()){
                    readBudgetBackgroundTask();
                }else{
                    updateBudgetRowData(budgetRowData);
                }

            }
        });
        budgetViewFragment.setOnDeletedListener(new BudgetViewFragment.OnDeletedListener() {
            @Override
            public void onDeleted() {
                // The row is removed on the UI thread with no reread, and List.remove uses equals
                // to decide which entry goes.
                budgetList.remove(budgetRowData.getBudget());
                shownBudgetRowDataList.remove(budgetRowData);
                myAdapter.notifyDataSetChanged();
            }
        });
        budgetViewFragment.show();
    }

    /**
     * update budgetRowData
     * @param budgetRowData
     */
    public void updateBudgetRowData(BudgetRowData budgetRowData){

        // Runs on its own thread rather than readExecutor. It changes the same row object that
        // shownBudgetRowDataList already holds, so the notify repaints the new values.
        Thread readSummaryThread = new Thread(new Runnable() {
            public void run() {
                try {


                    initPercentageInfo(budgetRowData.getBudget(), budgetRowData);

                    // run on UI thread
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try{

                                myAdapter.notifyDataSetChanged();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
        readSummaryThread.start();
    }

    /**
     *  Adapter
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView textViewName;
            public ImageView imageViewBar;
            public TextView textViewAmount;
            public ImageView imageViewBackground;
            public ViewHolder(View v) {
                super(v);
                textViewName = v.findViewById(R.id.textViewName);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewBar = v.findViewById(R.id.imageViewBar);
                textViewAmount = v.findViewById(R.id.textViewAmount);
            }
        }


        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_budget_list_item, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {


            // Rows are read by position, so shownBudgetRowDataList must not change between the
            // size report and this bind.
            final BudgetRowData budgetRowData = shownBudgetRowDataList.get(position);

            // Get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.textViewName.setText(budgetRowData.getBudget().getName());

            double totalAmount = budgetRowData.getTotalAmount();
            double budgetAmount = budgetRowData.getBudget().getAmount();

            // Both amounts use the row's decimal setting and are shown together as total/budget.
            String totalAmountString = MyUtils.formatCurrency(totalAmount, budgetRowData.getDecimal());
            String budgetAmountString = MyUtils.formatCurrency(budgetAmount, budgetRowData.getDecimal());

            holder.textViewAmount.setText(totalAmountString + "/" + budgetAmountString);

            // bar length
            holder.imageViewBar.getLayoutParams().width = (int)budgetRowData.getBarLength();
            initRoundCorner(holder.imageViewBar,  Color.parseColor("#3333EE"));

            // on click
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBudgetClicked(budgetRowData);

                }
            });

            // The background image is chosen from the row's position and the number of shown rows.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), holder.imageViewBackground, position, shownBudgetRowDataList.size());

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return shownBudgetRowDataList.size();
        }
    }



}

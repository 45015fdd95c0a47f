/*
 * Drives a RecyclerView where each row is one day. A row position maps to a date key through
 * transactionIndexDateMap, and that key maps to the day's transactions through transactionDateMap.
 * onBindViewHolder formats the date from the first transaction and sums the expenses and incomes.
 * It then sizes the row to fit all nested rows and gives the list to the ListViewAdapter that each
 * ViewHolder owns. The key "DUMMY_ITEM" marks a blank spacer row. Tapping a nested row opens
 * TransactionViewFragment, and when it completes the main activity reloads its table.
 */
package com.obridex.controller.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.controller.transaction.TransactionViewFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;

import java.util.List;
import java.util.Map;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {

    /**
     * Maps a date key to that day's transactions; it is read with the key found in
     * transactionIndexDateMap.
     */
    private Map<String, List<Transaction>> transactionDateMap;
    /**
     * Maps each row position to a date key; its size is the row count, so keys are expected for
     * positions zero to size minus one.
     */
    private Map<Integer, String> transactionIndexDateMap;

    public Context context = null;

    MainAdapter mainAdapter = this;


    // Constructor
    public MainAdapter(Map<String, List<Transaction>> _transactionDateMap, Map<Integer, String> _transactionIndexDateMap) {
        this.transactionDateMap = _transactionDateMap;
        this.transactionIndexDateMap = _transactionIndexDateMap;
    }

    // ViewHolder class that extends RecyclerView.ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout constraintLayoutItem;
        public View constraintLayoutMain;

        public TextView textViewDate;
        public TextView textViewExpense;
        public TextView textViewIncome;

        public ListView listViewSubItem;

        public ListViewAdapter listViewAdapter;

        /**
         * Each holder creates its nested adapter and click listener once, so rebinding only swaps
         * the adapter's list.
         */
        public ViewHolder(View v) {
            super(v);


            this.constraintLayoutItem = v.findViewById(R.id.constraintLayoutItem);
            this.textViewDate = v.findViewById(R.id.textViewDate);
            this.textViewExpense = v.findViewById(R.id.textViewExpense);
            this.textViewIncome = v.findViewById(R.id.textViewIncome);
            this.constraintLayoutMain = v.findViewById(R.id.constraintLayoutMain);

            // GlobalData's mainActivity must already be set when holders are created, since it
            // becomes the nested adapter's context.
            listViewAdapter = new ListViewAdapter(GlobalData.getInstance().mainActivity);
            listViewSubItem = v.findViewById(R.id.listViewSubItem);
            listViewSubItem.setDivider(null);
            listViewSubItem.setAdapter(listViewAdapter);

            listViewSubItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The click position indexes the list currently bound to this holder, so it
                    // picks the transaction shown in the tapped row.
                    Transaction transaction = listViewAdapter.getTransactionList().get(i);

                    TransactionViewFragment transactionViewFragment = new TransactionViewFragment();
                    transactionViewFragment.transaction = transaction;
                    transactionViewFragment.setOnCompletedListener(new TransactionViewFragment.OnCompletedListener() {
                        @Override
                        public void onCompleted() {

                            GlobalData.getInstance().mainActivity.reloadTableData();

                        }
                    });

                    transactionViewFragment.show();
                }
            });

            // set min height
            constraintLayoutItem.setMinHeight(80);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_main_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String textDateFormat = "";

        // A position with no date key falls back to the empty key; if transactionDateMap holds no
        // list under it, binding returns below before any text is set.
        String strDate = transactionIndexDateMap.get(position);
        if (strDate == null) {
            strDate = "";
        }

        List<Transaction> transactionList = transactionDateMap.get(strDate);
        MainActivity instance = GlobalData.getInstance().mainActivity;

        // Placeholder row that only reserves space at the end of the list
        if (strDate.equals("DUMMY_ITEM")) {
            // The spacer gets a fixed height of 138 dp, converted to pixels, and its content is
            // hidden, so only blank space remains.
            holder.constraintLayoutItem.getLayoutParams().height = (int) MyUtils.pxFromDp(instance, 138.0F);
            holder.constraintLayoutMain.setVisibility(View.INVISIBLE);
            return;
        }

        // Visibility must be restored because a holder last bound as the spacer keeps its
        // INVISIBLE main view when it is recycled.
        holder.constraintLayoutMain.setVisibility(View.VISIBLE);

        if (transactionList == null) {
            return;
        }

        double expenseAmount = 0;
        double incomeAmount = 0;
        int decimal = 2;

        if (transactionList != null && transactionList.size() > 0) {

            // The date and decimals come from the first transaction only, so both totals use that
            // transaction's account decimals, which default to 2.
            Transaction transaction = transactionList.get(0);

            MyDateUtils myDateUtils = MyDateUtils.getInstance();
            textDateFormat = myDateUtils.ddMMEDateFormatter.format(transaction.getTransactionDate());

            String accountId = transaction.getAccountId();
            Account account = GlobalData.getInstance().getAccountByAccountId(accountId);
            if (account != null) {
                decimal = account.getDecimal();
            }

            // Any type other than "Expense" counts as income. For example, Expense 12.5, Income
            // 100 and Expense 7.5 give expense 20 and income 100.
            for (Transaction transaction2 : transactionList) {
                if (transaction2.getType().equals("Expense")) {
                    expenseAmount += transaction2.getAmount();
                } else {
                    incomeAmount += transaction2.getAmount();
                }
            }

        }


        // Row height is an 80 dp header plus 40 dp per transaction, so three transactions give 80
        // + 3 × 40 = 200 dp in pixels.
        float itemHeight = MyUtils.pxFromDp(instance, 80);

        if (transactionList.size() > 0) {
            float singleItemHeight = MyUtils.pxFromDp(instance, 40);
            itemHeight = itemHeight + transactionList.size() * singleItemHeight;
        }

        // Fresh layout params replace the old ones, which also drops the spacer's 138 dp height
        // when a recycled spacer holder is bound to a real day.
        holder.constraintLayoutItem.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int) itemHeight));
        holder.constraintLayoutItem.invalidate();


        holder.listViewAdapter.setTransactionList(transactionList);
        // Needed because the same nested adapter is reused across bindings; without it the
        // ListView would not redraw with the new day's rows.
        holder.listViewAdapter.notifyDataSetChanged();

        holder.textViewDate.setText(textDateFormat);

        holder.textViewExpense.setText(MyUtils.formatCurrency(expenseAmount, decimal));
        holder.textViewIncome.setText(MyUtils.formatCurrency(incomeAmount, decimal));

    }

    @Override
    public int getItemCount() {
        // The row count comes from the index map, so a spacer entry, when present, counts as a
        // row.
        return transactionIndexDateMap.size();
    }




}

/*
 * Lists transactions day by day in a plain ListView. getView maps a position to a date key, finds
 * that day's transactions, and fills in the date, the expense and income totals, and a nested
 * ListView of the transactions. Every getView call builds a fresh nested ListViewAdapter and click
 * listener. The totals use one decimal count set through setDecimal, not an account's decimals.
 * Each full row drawn also records the current time in lastScrollingTime.
 */
package com.obridex.controller.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.controller.transaction.TransactionViewFragment;
import com.obridex.database.entity.Transaction;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;

import java.util.List;
import java.util.Map;

public class MainListViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Holds the time in milliseconds of the last full row drawn by getView; it stays zero until
     * the first such row.
     */
    public long lastScrollingTime = 0;
    /**
     * Used for both totals in every row; stays 2 until setDecimal is called.
     */
    private int decimal = 2;
    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    private Map<String, List<Transaction>> transactionDateMap;
    private Map<Integer, String> transactionIndexDateMap;

    public MainListViewAdapter(Context context, Map<String, List<Transaction>> _transactionDateMap, Map<Integer, String> _transactionIndexDateMap) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.transactionDateMap = _transactionDateMap;
        this.transactionIndexDateMap = _transactionIndexDateMap;
    }

    @Override
    public int getCount() {
        // The count includes a spacer entry when one is present.
        return transactionIndexDateMap.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            // Inflated without a parent, so the layout params read below may be null; each height
            // write checks for that first.
            convertView = layoutInflater.inflate(R.layout.fragment_main_item, null);
        }

        LinearLayout constraintLayoutItem = convertView.findViewById(R.id.constraintLayoutItem);
        TextView textViewDate = convertView.findViewById(R.id.textViewDate);
        TextView textViewExpense = convertView.findViewById(R.id.textViewExpense);
        TextView textViewIncome = convertView.findViewById(R.id.textViewIncome);
        View constraintLayoutMain = convertView.findViewById(R.id.constraintLayoutMain);

        // A fresh adapter and listener replace any left on a recycled view, so the click handler
        // reads only this row's list.
        final ListViewAdapter listViewAdapter = new ListViewAdapter(GlobalData.getInstance().mainActivity);
        ListView listViewSubItem = convertView.findViewById(R.id.listViewSubItem);
        listViewSubItem.setDivider(null);
        listViewSubItem.setAdapter(listViewAdapter);

        listViewSubItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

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



        String textDateFormat = "";

        // A position with no date key falls back to the empty key; if no list is stored under it,
        // the row returns below with its text untouched.
        String strDate = transactionIndexDateMap.get(position);
        if(strDate == null) {
            strDate = "";
        }
        List<Transaction> transactionList = transactionDateMap.get(strDate);
        MainActivity instance = GlobalData.getInstance().mainActivity;

        // Placeholder row that only reserves space at the end of the list
        if(strDate.equals("DUMMY_ITEM")) {
            // The spacer reserves 138 dp, converted to pixels, and hides its content.
            if(constraintLayoutItem.getLayoutParams() != null) {
                constraintLayoutItem.getLayoutParams().height = (int)MyUtils.pxFromDp(instance, 138.0F);
            }
            constraintLayoutMain.setVisibility(View.INVISIBLE);

            return convertView;
        }

        // Restores visibility, since a view recycled from the spacer row is still INVISIBLE.
        constraintLayoutMain.setVisibility(View.VISIBLE);

        if(transactionList == null) {
            return convertView;
        }

        double expenseAmount = 0;
        double incomeAmount = 0;

        if(transactionList != null && transactionList.size() > 0) {

            // The date comes from the first transaction only, so every transaction in a list is
            // assumed to share the same day.
            Transaction transaction = transactionList.get(0);

            MyDateUtils myDateUtils = MyDateUtils.getInstance();
            textDateFormat = myDateUtils.ddMMEDateFormatter.format(transaction.getTransactionDate());

            // Any type other than "Expense" counts as income. For example, Expense 12.5, Income
            // 100 and Expense 7.5 give expense 20 and income 100.
            for(Transaction transaction2 : transactionList) {
                if(transaction2.getType().equals("Expense")) {
                    expenseAmount += transaction2.getAmount();
                } else {
                    incomeAmount += transaction2.getAmount();
                }
            }

        }


        // Height is an 80 dp header plus 40 dp per transaction, so two transactions give 80 + 2 ×
        // 40 = 160 dp in pixels.
        float itemHeight = MyUtils.pxFromDp(instance, 80);

        if(transactionList.size() > 0) {
            float singleItemHeight = MyUtils.pxFromDp(instance, 40);
            itemHeight = itemHeight + transactionList.size() * singleItemHeight;
        }

        if(constraintLayoutItem.getLayoutParams() != null) {
            constraintLayoutItem.getLayoutParams().height = (int) itemHeight;
        }

        // The new params replace the existing ones with the same computed height, which also drops
        // a spacer's 138 dp height on a recycled view.
        constraintLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) itemHeight));


        listViewAdapter.setTransactionList(transactionList);

        textViewDate.setText(textDateFormat);

        textViewExpense.setText(MyUtils.formatCurrency(expenseAmount, decimal));
        textViewIncome.setText(MyUtils.formatCurrency(incomeAmount, decimal));



        // Spacer rows and rows without a list return earlier, so only full rows update this time.
        lastScrollingTime = System.currentTimeMillis();

        return convertView;
    }

}

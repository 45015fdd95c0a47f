/*
 * Renders one day's transactions as rows inside a day cell. The owning adapter hands it a list
 * through setTransactionList, and the ListView then calls getCount and getView for each position.
 * getView reads each transaction and looks up its account in GlobalData to choose how many
 * decimals the amount gets. It shows either a category color dot or a transfer icon, depending on
 * whether a destination account is set. The owner handles clicks and reads the same list back
 * through getTransactionList, so positions here match that list's indices.
 */
package com.obridex.controller.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;

import java.util.ArrayList;
import java.util.List;

class ListViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Starts empty, so getCount returns zero until setTransactionList is called.
     */
    private List<Transaction> transactionList = new ArrayList<Transaction>();

    public ListViewAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return transactionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers get transactions through getTransactionList
        // and index that list instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, which is why visibility is set on both branches
        // below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_sub_item, null);
        }

        Transaction transaction = transactionList.get(position);


        // Two decimals are used when the transaction's account id matches no account.
        int decimal = 2;
        Account account = GlobalData.getInstance().getAccountByAccountId(transaction.getAccountId());
        if(account != null) {
            decimal = account.getDecimal();
        }

        TextView textViewCategoryName = convertView.findViewById(R.id.textViewCategoryName);
        TextView textViewAmount = convertView.findViewById(R.id.textViewAmount);

        ImageView imageViewColorDot = convertView.findViewById(R.id.imageViewColorDot);
        ImageView imageViewColorBorder = convertView.findViewById(R.id.imageViewColorBorder);
        ImageView imageViewTransfer = convertView.findViewById(R.id.imageViewTransfer);



        // The remark, when present, is shown instead of the category name
        String showText = transaction.getCategory();
        if(!transaction.getRemark().isEmpty()) {
            showText = transaction.getRemark();
        }
        textViewCategoryName.setText(showText);

        double amount = transaction.getAmount();
        textViewAmount.setText(MyUtils.formatCurrency(amount, decimal));

        // Only the exact type string "Expense" gets the first fixed color; any other type, income
        // included, gets the second.
        if(transaction.getType().equals("Expense")) {
            textViewAmount.setTextColor(-14606047);
        } else {
            textViewAmount.setTextColor(-27904);
        }


        // An empty destination account id marks an ordinary transaction; any other value marks a
        // transfer, which hides the dot and border and shows the transfer icon instead.
        if(transaction.getToAccountId().isEmpty()) {
            imageViewColorDot.setVisibility(View.VISIBLE);
            imageViewColorBorder.setVisibility(View.VISIBLE);
            imageViewTransfer.setVisibility(View.INVISIBLE);
            try {
                // If the category color cannot be parsed, the dot's filter is cleared.
                int color = Color.parseColor(transaction.getCategoryColor());
                imageViewColorDot.setColorFilter(color);
            } catch (Exception ignore) {
                imageViewColorDot.clearColorFilter();
            }

        } else {
            imageViewColorDot.setVisibility(View.INVISIBLE);
            imageViewColorBorder.setVisibility(View.INVISIBLE);
            imageViewTransfer.setVisibility(View.VISIBLE);

            // Overwrites the text set above and replaces the plain arrow with a ➔ glyph, so "Cash
            // -> Bank" shows as "Cash ➔ Bank".
            String categoryName = showText.replace(" -> ", " ➔ ");
            textViewCategoryName.setText(categoryName);
        }


        return convertView;
    }

    /**
     * Keeps the caller's list by reference; an attached ListView redraws only after
     * notifyDataSetChanged.
     */
    public void setTransactionList(List<Transaction> list) {
        this.transactionList = list;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }


}

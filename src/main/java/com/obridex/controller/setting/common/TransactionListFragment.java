/*
 * Shows a titled list of transactions and opens a detail view for whichever row is tapped. Each
 * row shows the transaction date, its amount rounded to five decimals, and either a transfer icon
 * or a dot tinted with the category color. The caller sets the title, the list and an optional
 * completion listener before the view is created, because initView reads the title once and the
 * adapter reads the list on every bind. When the detail view reports an edit or a delete, the rows
 * are rebound and the completion listener, if one is set, is called. A delete also removes the
 * transaction from the list the caller passed in.
 */
package com.obridex.controller.setting.common;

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

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.transaction.TransactionViewFragment;
import com.obridex.database.entity.Transaction;
import com.obridex.library.MyUtils;
import com.obridex.widget.customize.MyTableViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionListFragment extends BaseFragment {

    View rootView;
    private MyAdapter myAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TextView textViewTitle;

    /**
     * Defaults let the screen open with no setup: an empty title and no rows.
     */
    private String title = "";
    private List<Transaction> transactionList = new ArrayList<>();

    /**
     * Renders the day, the short month name and the year, then the short weekday name, in the
     * default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, EEE");

    /**
     * Optional; every call site checks it for null first.
     */
    private OnCompletedListener onCompletedListener;

    public interface OnCompletedListener {
        void onCompleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_transaction_list, container, false);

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
     * The title view is found before initView sets its text, and the list is wired before any row
     * can be bound.
     */
    private void init() {

        textViewTitle = rootView.findViewById(R.id.textViewTitle);

        initButtonCallBack();

        initRecycleView();

        initView();
    }

    private void initButtonCallBack() {

        // buttonBack -----------------------------------------------------------------------------
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    private void initRecycleView() {

        recyclerView = rootView.findViewById(R.id.recycleView);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initView() {

        // The title is applied only here, once per view creation, so calling setTitle afterwards
        // does not change the text shown.
        textViewTitle.setText(title);
    }


    // transactionList ----------------------------------------------------------------------------
    public void setTransactionList(List<Transaction> transactionList) {

        // Kept by reference, not copied, so a delete from the detail view also removes the entry
        // from the caller's own list.
        this.transactionList = transactionList;
    }


    // title --------------------------------------------------------------------------------------
    public void setTitle(String title) {

        this.title = title;
    }


    // onCompletedListener ------------------------------------------------------------------------
    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {

        this.onCompletedListener = onCompletedListener;
    }


    // --------------------------------------------------------------------------------------------
    // Class MyAdapter
    // --------------------------------------------------------------------------------------------
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        // return viewHolder ------------------------------------------------------------------------
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_transaction_list_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(v);

            return viewHolder;
        }

        // onBindViewHolder -------------------------------------------------------------------------
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            final Transaction transaction = transactionList.get(position);

            viewHolder.textViewDate.setText(simpleDateFormat.format(transaction.getTransactionDate()));

            // The amount is rounded to five places by MyUtils.roundByDecimal, turned into a string
            // by concatenation, and then passed to MyUtils.removeTrailingZero.
            viewHolder.textViewAmount.setText(MyUtils.removeTrailingZero("" + MyUtils.roundByDecimal(transaction.getAmount(), 5)));

            // A non-empty target account id marks a transfer, and the transfer icon replaces the
            // color border and dot. Both branches set all three views because recycled holders
            // keep the visibility from their previous row.
            if (!transaction.getToAccountId().isEmpty()) {

                viewHolder.imageViewColorBorder.setVisibility(View.INVISIBLE);
                viewHolder.imageViewColorDot.setVisibility(View.INVISIBLE);
                viewHolder.imageViewTransfer.setVisibility(View.VISIBLE);

            } else {

                viewHolder.imageViewColorBorder.setVisibility(View.VISIBLE);
                viewHolder.imageViewColorDot.setVisibility(View.VISIBLE);
                viewHolder.imageViewTransfer.setVisibility(View.INVISIBLE);
                // Color.parseColor throws IllegalArgumentException for strings it cannot read.
                // Clearing the filter also removes any tint that an earlier row left on a recycled
                // holder.
                try {

                    viewHolder.imageViewColorDot.setColorFilter(Color.parseColor(transaction.getCategoryColor()));

                } catch (Exception e) {

                    // invalid category color: leave the dot untinted
                    viewHolder.imageViewColorDot.clearColorFilter();
                }
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TransactionViewFragment transactionViewFragment = new TransactionViewFragment();

                    // Hands over the row's own Transaction object, the same reference that
                    // transactionList holds.
                    transactionViewFragment.transaction = transaction;

                    // After an edit, the outer listener runs first and then every row rebinds, so
                    // the list shows the current state of its Transaction objects.
                    transactionViewFragment.setOnCompletedListener(new TransactionViewFragment.OnCompletedListener() {
                        @Override
                        public void onCompleted() {

                            if (onCompletedListener != null) {

                                onCompletedListener.onCompleted();
                            }

                            myAdapter.notifyDataSetChanged();
                        }
                    });

                    transactionViewFragment.setOnDeleteListener(new TransactionViewFragment.OnDeleteListener() {
                        @Override
                        public void onDelete(Transaction transaction) {

                            // List.remove(Object) drops the first element equal to the given
                            // transaction and does nothing if none matches. Here the rows rebind
                            // before the outer listener runs, the reverse of the order on the edit
                            // path.
                            transactionList.remove(transaction);

                            myAdapter.notifyDataSetChanged();

                            if (onCompletedListener != null) {

                                onCompletedListener.onCompleted();
                            }
                        }
                    });

                    transactionViewFragment.show();
                }
            });

            // Passes the row position and the list size to MyTableViewUtils, which sets the row's
            // background image from them.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, transactionList.size());
        }

        // getItemCount -----------------------------------------------------------------------------
        @Override
        public int getItemCount() {

            // Reads the current list, so a removal made by the delete callback shows up in the
            // count on the next rebind.
            return transactionList.size();
        }


        // --------------------------------------------------------------------------------------------
        // Class ViewHolder
        // --------------------------------------------------------------------------------------------
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView textViewDate, textViewAmount;
            public ImageView imageViewColorDot, imageViewColorBorder, imageViewTransfer, imageViewBackground;

            public ViewHolder(View v) {

                super(v);

                textViewDate = v.findViewById(R.id.textViewDate);
                textViewAmount = v.findViewById(R.id.textViewAmount);

                imageViewColorDot = v.findViewById(R.id.imageViewColorDot);
                imageViewColorBorder = v.findViewById(R.id.imageViewColorBorder);
                imageViewTransfer = v.findViewById(R.id.imageViewTransfer);

                imageViewBackground = v.findViewById(R.id.imageViewBackground);
            }
        }
    }
}

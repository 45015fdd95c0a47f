/*
 * Lists account IDs in a dialog so that one can be picked; each row shows the account name, a
 * count taken from a map, and a checkmark on the current choice. The caller fills the list, the
 * count map and the starting selection through the setters. onCreateView wires the back button and
 * a RecyclerView whose adapter reads those fields directly at bind time. Tapping a row stores its
 * ID in selectedAccountId and rebinds every row, which moves the checkmark; the choice can then be
 * read back with getSelectedAccountId.
 */
package com.obridex.controller.setting.repeatTransaction;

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
import com.obridex.database.entity.Account;
import com.obridex.model.GlobalData;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountFilterListFragment extends BaseFragment {
    /**
     * Row order and row count come straight from this list; it starts empty, so a list that is
     * never set shows no rows.
     */
    private List<String> accountIdList = new ArrayList<>();
    /**
     * Count per account ID, shown in brackets; it has no default, so it must be set before any row
     * is bound, or binding fails.
     */
    private Map<String, Integer> accountIdTotalRPMap;

    /**
     * Must stay non-null, since binding calls equals on it.
     */
    private String selectedAccountId = "";

    View rootView;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private MyAdapter myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_filter_list, container, false);

        this.init();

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

    //
    //                          init
    //

    private void init() {
        this.initButtonCallBack();
        this.initRecycleView();
    }

    private void initButtonCallBack() {
        Button btn = rootView.findViewById(R.id.buttonBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * recycleview
     */
    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    //
    //                       setter
    //

    public List<String> getAccountIdList() {
        return accountIdList;
    }

    /**
     * Stores the caller's list by reference; the adapter reads whatever this field holds when rows
     * are bound.
     */
    public void setAccountIdList(List<String> accountIdList) {
        this.accountIdList = accountIdList;
    }

    public Map<String, Integer> getAccountIdTotalRPMap() {
        return accountIdTotalRPMap;
    }

    public void setAccountIdTotalRPMap(Map<String, Integer> accountIdTotalRPMap) {
        this.accountIdTotalRPMap = accountIdTotalRPMap;
    }

    public String getSelectedAccountId() {
        return selectedAccountId;
    }

    public void setSelectedAccountId(String selectedAccountId) {
        this.selectedAccountId = selectedAccountId;
    }

    //
    //                        inner class
    //

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<String> users = new ArrayList<>();
        public MyAdapter() {
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_account_filter_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            String accountId = accountIdList.get(position);
            // An ID that GlobalData cannot resolve to an account is labelled with the "all" string
            // instead of a name.
            Account account = GlobalData.getInstance().getAccountByAccountId(accountId);
            if (account == null) {
                viewHolder.textViewName.setText(R.string.all);
            } else {
                viewHolder.textViewName.setText(account.getName());
            }

            Integer i = accountIdTotalRPMap.get(accountId);
            // Missing counts show as zero: with the map {a=3}, row a shows "(3)" and row b shows
            // "(0)".
            int total = i == null ? 0 : i.intValue();
            viewHolder.textViewTotal.setText("(" + total + ")");

            // Only the row whose ID equals the selection shows the checkmark; INVISIBLE keeps the
            // icon's space so the row layout does not shift.
            if (selectedAccountId.equals(accountId)) {
                viewHolder.imageViewCheckMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewCheckMark.setVisibility(View.INVISIBLE);
            }

            // add onclick listener
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this bind's accountId, so a recycled view always
                    // reports the ID it currently shows.
                    selectedAccountId = accountId;
                    // Rebinding every row is what clears the old checkmark and draws the new one.
                    myAdapter.notifyDataSetChanged();
                }
            });

            // The background helper is given the row's position and the list size, for example
            // position 0 of 3 for the first of three rows.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, accountIdList.size());
        }

        @Override
        public int getItemCount() {
            // The count follows accountIdList, so the list must not change size without notifying
            // the adapter.
            return accountIdList.size();
        }

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageViewBackground;
            public ImageView imageViewCheckMark;
            public TextView textViewName;
            public TextView textViewTotal;
            public ViewHolder(View v) {
                super(v);
                this.imageViewBackground = v.findViewById(R.id.imageViewBackground);
                this.imageViewCheckMark = v.findViewById(R.id.imageViewCheckMark);
                this.textViewName = v.findViewById(R.id.textViewName);
                this.textViewTotal = v.findViewById(R.id.textViewTotal);
            }
        }
    }
}

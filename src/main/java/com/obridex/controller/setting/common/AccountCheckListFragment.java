/*
 * Shows every account from the global data as a tappable check list and edits a list of selected
 * account IDs handed in by the caller. The caller must call setSelectedAccountIdList before the
 * view is created, because init reads that list's size right away. Tapping a row adds or removes
 * that account's ID, and the check-all button fills or empties the list. After each change, the
 * check-all image is recomputed by comparing the selected count with the account count. All edits
 * go straight into the passed-in list, so dismissing needs no separate save step.
 */
package com.obridex.controller.setting.common;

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

import java.util.List;

public class AccountCheckListFragment extends BaseFragment {
    View rootView;

    /**
     * Read once, when the fragment is constructed. It supplies both the rows and the total that
     * the all-checked test compares against.
     */
    private List<Account> accountList = GlobalData.getInstance().accounts;
    /**
     * Null until setSelectedAccountIdList is called. Because initView calls size() on it during
     * onCreateView, the setter must run before the fragment's view is created.
     */
    private List<String> selectedAccountIdList = null;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;

    private Button buttonCheckAll;

    /**
     * Cached result of the all-checked test. The check-all click handler reads it to decide which
     * way to toggle, and isAllChecked and updateCheckBox keep it in step with the list.
     */
    private boolean isAllChecked = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView  = inflater.inflate(R.layout.fragment_account_check_list, container, false);

        // Runs only after inflation, so every findViewById in the init steps can find its view
        // inside rootView.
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


    // ###########################################################################################
    // #  initialization
    // ###########################################################################################

    private void init() {
        // initialize button here
        initButtonCallBack();

        // initial view here
        initView();

        // initial recycle view
        initRecycleView();

        // initial native ads
        initNativeAds(rootView);
    }


    /**
     * Must run before initView, because this is where buttonCheckAll is assigned and initView sets
     * its background.
     */
    private void initButtonCallBack() {
        // button back
        Button btn = rootView.findViewById(R.id.buttonBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is copied back on close, because every selection change was already made
                // directly on the caller's list.
                AccountCheckListFragment.this.dismiss();
            }
        });

        // check all account
        buttonCheckAll = rootView.findViewById(R.id.buttonCheckAll);
        buttonCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached flag decides the direction. When everything is already checked, a tap
                // clears all. Otherwise, including when only some rows are checked, a tap selects
                // every account.
                if (isAllChecked) {
                    isAllChecked = false;
                    buttonCheckAll.setBackgroundResource(R.drawable.checkbox_unchecked);
                    uncheckAllAccount();
                }
                else {
                    isAllChecked = true;
                    buttonCheckAll.setBackgroundResource(R.drawable.checkbox_checked);
                    checkAllAccount();
                }
            }
        });
    }


    private void initView() {
        // checkbox
        if (isAllChecked()) {
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_checked);
        }
        else {
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_unchecked);
        }
    }


    /**
     * Called after each single-row toggle. It compares counts only. For example, with 3 accounts
     * and 3 selected IDs the button shows checked, and after one is removed (2 vs 3) it shows
     * unchecked. With zero accounts and an empty selection, 0 equals 0, so it shows checked.
     */
    private void updateCheckBox() {
        if (selectedAccountIdList.size() == accountList.size()) {
            isAllChecked = true;
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_checked);
        }
        else {
            isAllChecked = false;
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_unchecked);
        }
    }

    /**
     * Uses the same count test as updateCheckBox and refreshes the cached flag, but leaves the
     * button image alone so the caller can choose it.
     */
    private boolean isAllChecked() {
        if (selectedAccountIdList.size() == accountList.size()) {
            isAllChecked = true;
            return true;
        }
        else {
            isAllChecked = false;
            return false;
        }
    }



    private void checkAllAccount() {
        // Clearing first keeps repeated check-all taps from adding duplicates. With 3 accounts,
        // the list always ends up holding exactly 3 IDs.
        selectedAccountIdList.clear();
        for (Account account : accountList) {
            selectedAccountIdList.add(account.getAccountId());
        }

        // Rebinding every row redraws each check mark from the updated list, since the button tap
        // does not touch the row views directly.
        myAdapter.notifyDataSetChanged();
    }


    private void uncheckAllAccount() {
        // Empties the shared list in place, so the caller's reference also ends up with no
        // selected IDs.
        selectedAccountIdList.clear();

        myAdapter.notifyDataSetChanged();
    }






    /**
     * A LinearLayoutManager stacks the rows as a single vertical list.
     */
    private void initRecycleView() {
        // initial Recycle view
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }


    // ###########################################################################################
    // #  RecycleView
    // ###########################################################################################
    // Adapter

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {



        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textViewName;
            public ImageView imageViewBackground;
            public ImageView imageViewCheckMark;

            public ViewHolder(View v) {
                super(v);
                textViewName = v.findViewById(R.id.textViewName);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewCheckMark = v.findViewById(R.id.imageViewCheckMark);
            }

        }


        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_check_list_item, parent, false);

            ViewHolder vh = new ViewHolder(itemView);
            return vh;
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            // Get the data model based on position
            final Account account = accountList.get(position);

            // Set item views based on your views and data model
            viewHolder.textViewName.setText(account.getName());

            // imageViewCheckMark
            if (selectedAccountIdList.indexOf(account.getAccountId()) >= 0) {
                // A match anywhere in the selected list (indexOf at least 0) marks the account as
                // selected.
                viewHolder.imageViewCheckMark.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.imageViewCheckMark.setVisibility(View.INVISIBLE);
            }


            // A new listener is attached on every bind. A recycled row therefore always toggles
            // the account it currently shows, not the one it showed before.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imageViewCheckMark
                    int index = selectedAccountIdList.indexOf(account.getAccountId());
                    // The click flips the row's current state. It updates the mark on this view
                    // directly instead of notifying the adapter, then refreshes only the check-all
                    // button.
                    if (index >= 0) {
                        viewHolder.imageViewCheckMark.setVisibility(View.INVISIBLE);
                        // The ID is a String, so remove(Object) is called, which deletes the first
                        // matching entry.
                        selectedAccountIdList.remove(account.getAccountId());
                    }
                    else {
                        viewHolder.imageViewCheckMark.setVisibility(View.VISIBLE);
                        selectedAccountIdList.add(account.getAccountId());
                    }

                    // update check mark
                    updateCheckBox();
                }
            });


            // background image
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, accountList.size());

        }



        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // One row per account, taken from the same list used in the all-checked count.
            return accountList.size();
        }
    }


    // ###########################################################################################
    // #  PUBLIC
    // ###########################################################################################

    public void setSelectedAccountIdList(List<String> selectedAccountIdList) {
        // Stores the reference without copying it, so every later clear, add and remove changes
        // the caller's list.
        this.selectedAccountIdList = selectedAccountIdList;
    }
}

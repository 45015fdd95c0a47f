/*
 * Shows, as a dialog, the saved repeat transactions split into an income section and an expense
 * section, with an account filter, a delete mode, and entry points to add or edit a rule. init
 * wires the buttons and builds both RecyclerViews, then initRepeatTransaction loads rows on a
 * worker thread, removes rows whose account no longer exists, counts rows per account, splits the
 * rows by type under the current filter, and hands the results to the UI thread. Both inner
 * adapters read the fragment's list fields and isDeleteMode directly, so any change to those
 * fields must be followed by an adapter notify on the UI thread. Adding, editing, filtering and
 * deleting all end in a reload or a recount of the same shared fields.
 */
package com.obridex.controller.setting.repeatTransaction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.Constant.DataAction;
import com.obridex.Constant.RepeatTransactionType;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.RepeatTransactionRepository;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepeatTransactionListFragment extends BaseFragment {
    View rootView;
    private Button buttonDone;
    private Button buttonDelete;
    private LocalData localData = GlobalData.getInstance().localData;
    private GlobalData globalData = GlobalData.getInstance();
    /**
     * Every kept row regardless of filter; it is the source for the "ALL" total and for the
     * recount in delete. The income and expense lists below hold only rows that pass the account
     * filter, and they are what the adapters bind.
     */
    private List<RepeatTransaction> repeatTransactionList = new ArrayList<>();
    private List<RepeatTransaction> repeatTransactionIncomeList = new ArrayList<>();
    private List<RepeatTransaction> repeatTransactionExpenseList = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManagerIncome;
    private RecyclerView recyclerViewIncome;
    private MyAdapterIncome myAdapterIncome;
    private RecyclerView.LayoutManager layoutManagerExpense;
    private RecyclerView recyclerViewExpense;
    private MyAdapterExpense myAdapterExpense;
    /**
     * Read by both adapters on every bind and toggled by the Delete and Done buttons; rows only
     * change appearance once the adapters are notified.
     */
    private boolean isDeleteMode = false;
    private ConstraintLayout constraintLayoutIncome;
    private ConstraintLayout constraintLayoutExpense;
    private TextView textViewAccount;
    private TextView textViewTotal;
    /**
     * Account id to number of kept rows for that account, plus the defaultAccountId key holding
     * the overall count. It is handed to AccountFilterListFragment to show counts next to each
     * account.
     */
    private Map<String, Integer> accountIdTotalRPMap = new HashMap<>();
    /**
     * Sentinel meaning no account filter. It is also the first entry of getAccountIdList and a key
     * in accountIdTotalRPMap.
     */
    private String defaultAccountId = "ALL";
    /**
     * Starts as the sentinel, so the first load shows rows of every account.
     */
    private String selectedAccountId = defaultAccountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar; setStyle only affects a dialog created
        // after the call, which is why it runs in onCreate rather than in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_repeat_transaction_list, container, false);

        // Every lookup in init goes through rootView, so it must run after the inflate assigns it.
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

    private void init() {
        constraintLayoutIncome = rootView.findViewById(R.id.constraintLayoutIncome);
        constraintLayoutExpense = rootView.findViewById(R.id.constraintLayoutExpense);
        textViewAccount = rootView.findViewById(R.id.textViewAccount);
        textViewTotal = rootView.findViewById(R.id.textViewTotal);

        // Order matters: the adapters must exist before initRepeatTransaction, whose UI-thread
        // callback notifies them. initView sets the button state synchronously, while the data
        // arrives later.
        initButtonCallBack();
        initRecycleView();
        initRepeatTransaction();
        initView();
    }

    /**
     * Wires the back, delete, done, add and account-filter buttons. The delete and done buttons
     * swap visibility and flip isDeleteMode; the others open child dialogs whose callbacks reload
     * the list.
     */
    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebinding every row makes each one drop its tap-to-edit listener and show the
                // delete controls instead of the forward arrow.
                isDeleteMode = true;

                buttonDone.setVisibility(View.VISIBLE);
                buttonDelete.setVisibility(View.INVISIBLE);

                // buttonDone is only assigned further down, but this listener can only run after
                // initButtonCallBack has returned, so the field is set by then.
                myAdapterExpense.notifyDataSetChanged();
                myAdapterIncome.notifyDataSetChanged();
            }
        });

        buttonDone = rootView.findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving delete mode rebinds the rows so they regain the forward arrow and the
                // tap-to-edit listener.
                isDeleteMode = false;

                buttonDone.setVisibility(View.INVISIBLE);
                buttonDelete.setVisibility(View.VISIBLE);

                myAdapterExpense.notifyDataSetChanged();
                myAdapterIncome.notifyDataSetChanged();
            }
        });

        Button buttonAdd = rootView.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
                // Repeat mode makes the add dialog create a repeat transaction. Once it reports
                // creation, the list is reloaded and the main activity's
                // triggerDisburseRepeatTransaction is called.
                transactionAddFragment.setRepeatTransactionMode(true);
                transactionAddFragment.setOnCreatedListener(new OnCreatedListener() {
                    @Override
                    public void onCreated() {
                        initRepeatTransaction();
                        globalData.mainActivity.triggerDisburseRepeatTransaction();
                    }
                });
                transactionAddFragment.show("TransactionAddFragment");
            }
        });

        Button buttonAccountFilterList = rootView.findViewById(R.id.buttonAccountFilterList);
        buttonAccountFilterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountFilterListFragment accountFilterListFragment = new AccountFilterListFragment();
                // The filter dialog receives the id list with the sentinel first, the current
                // selection and the per-account counts.
                accountFilterListFragment.setAccountIdList(getAccountIdList());
                accountFilterListFragment.setSelectedAccountId(selectedAccountId);
                accountFilterListFragment.setAccountIdTotalRPMap(accountIdTotalRPMap);
                accountFilterListFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The selection is read back on every dismiss, and the list is reloaded
                        // even when the choice did not change.
                        selectedAccountId = accountFilterListFragment.getSelectedAccountId();

                        initRepeatTransaction();
                    }
                });
                accountFilterListFragment.show("AccountFilterListFragment");
            }
        });
    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be attached
     * to only one RecyclerView at a time.
     */
    private void initRecycleView() {
        recyclerViewIncome = rootView.findViewById(R.id.recyclerViewIncome);
        layoutManagerIncome = new LinearLayoutManager(getContext());
        recyclerViewIncome.setLayoutManager(layoutManagerIncome);

        myAdapterIncome = new MyAdapterIncome();
        recyclerViewIncome.setAdapter(myAdapterIncome);

        recyclerViewExpense = rootView.findViewById(R.id.recyclerViewExpense);
        layoutManagerExpense = new LinearLayoutManager(getContext());
        recyclerViewExpense.setLayoutManager(layoutManagerExpense);

        myAdapterExpense = new MyAdapterExpense();
        recyclerViewExpense.setAdapter(myAdapterExpense);
    }

    /**
     * Reloads everything off the UI thread. Example: rows A (account 1, Income), B (account 1,
     * Expense), C (account 2, Expense) and D (account gone). D is deleted and the map becomes
     * {1:2, 2:1, ALL:3}. With account 1 selected, income is [A] and expense is [B].
     */
    private void initRepeatTransaction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<RepeatTransaction> loadedList = RepeatTransactionRepository.getInstance().allSortByDesc();

                    final List<RepeatTransaction> loadedExpenseList = new ArrayList<>();
                    final List<RepeatTransaction> loadedIncomeList = new ArrayList<>();
                    final Map<String, Integer> loadedTotalMap = new HashMap<>();
                    // The loop walks a copy because loadedList.remove inside a loop over
                    // loadedList itself would throw ConcurrentModificationException.
                    for (RepeatTransaction rp: new ArrayList<>(loadedList)) {
                        Account account = globalData.getAccountByAccountId(rp.getAccountId());
                        // Repeat transactions whose account no longer exists are removed, from
                        // the database and from the loaded list
                        if (account == null) {
                            DataSyncRepository.getInstance().insert("RepeatTransaction",
                                    rp.getRepeatTransactionId(), DataAction.DELETE);
                            RepeatTransactionRepository.getInstance().delete(rp);
                            loadedList.remove(rp);
                            continue;
                        }

                        // Counting happens before the filter check, so the map holds counts for
                        // every account whatever is selected.
                        Integer total = loadedTotalMap.get(account.getAccountId());
                        if (total == null) {
                            loadedTotalMap.put(account.getAccountId(), 1);
                        } else {
                            total += 1;
                            loadedTotalMap.put(account.getAccountId(), total);
                        }

                        if (selectedAccountId.equals(defaultAccountId)
                                || rp.getAccountId().equals(selectedAccountId)) {
                            // Only the exact type "Income" goes to the income section; any other
                            // type value lands in the expense section.
                            if (rp.getType().equals("Income")) {
                                loadedIncomeList.add(rp);
                            } else {
                                loadedExpenseList.add(rp);
                            }
                        }
                    }
                    // The sentinel key holds the number of rows kept.
                    loadedTotalMap.put(defaultAccountId, loadedList.size());

                    // Views and the lists the adapters read may only be touched on the UI thread.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // All four fields are replaced together on the UI thread, so a
                                // bind never sees new split lists paired with an old total or map.
                                repeatTransactionList = loadedList;
                                repeatTransactionIncomeList = loadedIncomeList;
                                repeatTransactionExpenseList = loadedExpenseList;
                                accountIdTotalRPMap = loadedTotalMap;
                                updateView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed load is only printed; the previously shown lists stay in place.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Puts the delete and done buttons in the state that matches isDeleteMode; exactly one of the
     * two is visible.
     */
    private void initView() {
        if (isDeleteMode) {
            buttonDelete.setVisibility(View.INVISIBLE);
            buttonDone.setVisibility(View.VISIBLE);
        } else {
            buttonDelete.setVisibility(View.VISIBLE);
            buttonDone.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides a section with GONE when its list is empty so it takes no space, and only notifies the
     * adapter of a visible section. It then shows the filter name and a count in parentheses.
     */
    private void updateView() {
        if (repeatTransactionIncomeList.size() == 0) {
            constraintLayoutIncome.setVisibility(View.GONE);
        } else {
            constraintLayoutIncome.setVisibility(View.VISIBLE);
            myAdapterIncome.notifyDataSetChanged();
        }

        if (repeatTransactionExpenseList.size() == 0) {
            constraintLayoutExpense.setVisibility(View.GONE);
        } else {
            constraintLayoutExpense.setVisibility(View.VISIBLE);
            myAdapterExpense.notifyDataSetChanged();
        }

        if (selectedAccountId.equals(defaultAccountId)) {
            textViewAccount.setText(R.string.all);
            // With no filter, the count is the size of the full kept list, the same number stored
            // under the sentinel key.
            textViewTotal.setText("(" + repeatTransactionList.size() + ")");
        } else {
            Account account = globalData.getAccountByAccountId(selectedAccountId);
            // The label is the selected account's name, looked up again in global data.
            textViewAccount.setText(account.getName());

            // The count comes from the map and includes both income and expense rows of that
            // account; with the example from the load it reads "(2)" for account 1. An account
            // with no rows has no key, so "(0)" is shown.
            Integer total = accountIdTotalRPMap.get(selectedAccountId);
            if (total == null) {
                textViewTotal.setText("(0)");
            } else {
                textViewTotal.setText("(" + total + ")");
            }
        }
    }

    /**
     * Binds the income section from repeatTransactionIncomeList and uses the same row layout as
     * the expense adapter.
     */
    public class MyAdapterIncome extends RecyclerView.Adapter<MyAdapterIncome.ViewHolder> {
        private List<String> users;

        /**
         * Caches the row's views once per inflated row so binding avoids repeated lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageViewBackground;
            public ImageView imageViewColorDot;
            public ImageView imageViewColorBorder;
            public TextView textViewCategoryName;
            public TextView textViewRepeatType;
            public TextView textViewAmount;
            private Button buttonDelete;
            private ImageView imageViewDelete;
            private ImageView imageViewForward;
            private ImageView imageViewTransfer;

            public ViewHolder(View view) {
                super(view);

                imageViewBackground = view.findViewById(R.id.imageViewBackground);
                imageViewColorDot = view.findViewById(R.id.imageViewColorDot);
                imageViewColorBorder = view.findViewById(R.id.imageViewColorBorder);
                textViewCategoryName = view.findViewById(R.id.textViewCategoryName);
                textViewRepeatType = view.findViewById(R.id.textViewRepeatType);
                textViewAmount = view.findViewById(R.id.textViewAmount);
                buttonDelete = view.findViewById(R.id.buttonDelete);
                imageViewDelete = view.findViewById(R.id.imageViewDelete);
                imageViewForward = view.findViewById(R.id.imageViewForward);
                imageViewTransfer = view.findViewById(R.id.imageViewTransfer);
            }
        }

        @Override
        public MyAdapterIncome.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_repeat_transaction_list_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapterIncome.ViewHolder viewHolder, int position) {
            // The position indexes the current income list, which must be the list that
            // getItemCount reported at the last notify.
            final RepeatTransaction repeatTransaction = repeatTransactionIncomeList.get(position);

            // Both branches set every toggled view's visibility and listener because recycled
            // holders keep whatever the previous binding left.
            if (isDeleteMode) {
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.imageViewDelete.setVisibility(View.VISIBLE);
                viewHolder.buttonDelete.setVisibility(View.VISIBLE);
                viewHolder.imageViewForward.setVisibility(View.INVISIBLE);
                viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is deleted only after Yes is chosen; the object captured at bind
                        // time is the one passed to delete.
                        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                        yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
                        yesNoDialogFragment.setTitle(getString(R.string.delete_title));
                        yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
                        yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                            @Override
                            public void onYesClick() {
                                delete(repeatTransaction);
                            }
                        });
                        yesNoDialogFragment.showInstantly();
                    }
                });
            } else {
                viewHolder.imageViewDelete.setVisibility(View.INVISIBLE);
                viewHolder.buttonDelete.setVisibility(View.INVISIBLE);
                viewHolder.imageViewForward.setVisibility(View.VISIBLE);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row opens it for editing. When the edit reports an update, the
                        // list is reloaded and the main activity's
                        // triggerDisburseRepeatTransaction is called.
                        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
                        transactionAddFragment.setRepeatTransaction(repeatTransaction);
                        transactionAddFragment.setOnUpdatedListener(new OnUpdatedListener() {
                            @Override
                            public void onUpdated() {
                                initRepeatTransaction();
                                globalData.mainActivity.triggerDisburseRepeatTransaction();
                            }
                        });
                        transactionAddFragment.show("TransactionAddFragment");
                    }
                });
            }

            Account account = globalData.getAccountByAccountId(repeatTransaction.getAccountId());

            // An empty toAccountId marks an ordinary row, which shows the category colour dot and
            // its border. A non-empty one marks a transfer, which shows the transfer icon instead.
            if (repeatTransaction.getToAccountId().isEmpty()) {
                viewHolder.imageViewColorBorder.setVisibility(View.VISIBLE);
                viewHolder.imageViewColorDot.setVisibility(View.VISIBLE);
                viewHolder.imageViewTransfer.setVisibility(View.INVISIBLE);

                try {
                    // A color string that Color.parseColor rejects clears the dot's filter.
                    viewHolder.imageViewColorDot.setColorFilter(Color.parseColor(repeatTransaction.getCategoryColor()));
                } catch (Exception e) {
                    viewHolder.imageViewColorDot.clearColorFilter();
                }
            }  else {
                viewHolder.imageViewColorBorder.setVisibility(View.INVISIBLE);
                viewHolder.imageViewColorDot.setVisibility(View.INVISIBLE);
                viewHolder.imageViewTransfer.setVisibility(View.VISIBLE);
            }

            // The stored category path separator is shown as an arrow glyph, so "Food -> Lunch" is
            // displayed as "Food ➔ Lunch".
            String category = repeatTransaction.getCategory().replace(" -> ", " ➔ ");
            viewHolder.textViewCategoryName.setText(category);

            String enable;
            int color;
            // Enabled rules are labelled with the on string in green; disabled ones with the off
            // string in grey.
            if (repeatTransaction.isEnabled()) {
                enable = getString(R.string.on);
                color = Color.parseColor("#008F00");
            } else {
                enable = getString(R.string.off);
                color = Color.parseColor("#888888");
            }
            // The stored repeat type is mapped to a key, the key is resolved as a string resource
            // name, and the on/off label is appended in parentheses.
            String repeatType = MyUtils.getStringByIdName(getContext(),
                    RepeatTransactionType.getKeyByTypeName(repeatTransaction.getRepeatType())) + "(" + enable + ")";
            viewHolder.textViewRepeatType.setText(repeatType);
            viewHolder.textViewRepeatType.setTextColor(color);

            // The amount is formatted with the decimal count of the row's own account.
            String amount = MyUtils.formatCurrency(repeatTransaction.getAmount(), account.getDecimal());
            viewHolder.textViewAmount.setText(amount);
            // Expense amounts are drawn in black and every other type in orange; in this section
            // the rows are income, so they are orange.
            if (repeatTransaction.getType().equals("Expense")) {
                viewHolder.textViewAmount.setTextColor(Color.parseColor("#000000"));
            } else {
                viewHolder.textViewAmount.setTextColor(Color.parseColor("#FD9429"));
            }

            // The helper is given the row's position and the section size and picks the row's
            // background image from them.
            MyTableViewUtils.updateItemBackgroundImage(getContext(),
                    viewHolder.imageViewBackground, position, repeatTransactionIncomeList.size());
        }

        @Override
        public int getItemCount() {
            // Reads the field on every call, so a reassigned list takes effect at the next notify.
            return repeatTransactionIncomeList.size();
        }
    }

    /**
     * Same binding as the income adapter, but it reads repeatTransactionExpenseList and checks the
     * amount colour the other way round.
     */
    public class MyAdapterExpense extends RecyclerView.Adapter<MyAdapterExpense.ViewHolder> {
        private List<String> users;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageViewBackground;
            public ImageView imageViewColorDot;
            public ImageView imageViewColorBorder;
            public TextView textViewCategoryName;
            public TextView textViewRepeatType;
            public TextView textViewAmount;
            private Button buttonDelete;
            private ImageView imageViewDelete;
            private ImageView imageViewForward;
            private ImageView imageViewTransfer;

            public ViewHolder(View view) {
                super(view);

                imageViewBackground = view.findViewById(R.id.imageViewBackground);
                imageViewColorDot = view.findViewById(R.id.imageViewColorDot);
                imageViewColorBorder = view.findViewById(R.id.imageViewColorBorder);
                textViewCategoryName = view.findViewById(R.id.textViewCategoryName);
                textViewRepeatType = view.findViewById(R.id.textViewRepeatType);
                textViewAmount = view.findViewById(R.id.textViewAmount);
                buttonDelete = view.findViewById(R.id.buttonDelete);
                imageViewDelete = view.findViewById(R.id.imageViewDelete);
                imageViewForward = view.findViewById(R.id.imageViewForward);
                imageViewTransfer = view.findViewById(R.id.imageViewTransfer);
            }
        }

        @Override
        public MyAdapterExpense.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_repeat_transaction_list_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapterExpense.ViewHolder viewHolder, int position) {
            // The position indexes the current expense list and must match the count from the last
            // notify.
            final RepeatTransaction repeatTransaction = repeatTransactionExpenseList.get(position);

            // Both branches reset visibility and listeners because recycled holders keep the
            // previous row's state.
            if (isDeleteMode) {
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.imageViewDelete.setVisibility(View.VISIBLE);
                viewHolder.buttonDelete.setVisibility(View.VISIBLE);
                viewHolder.imageViewForward.setVisibility(View.INVISIBLE);
                viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The deletion runs only after Yes is chosen, using the row captured at
                        // bind time.
                        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                        yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
                        yesNoDialogFragment.setTitle(getString(R.string.delete_title));
                        yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
                        yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                            @Override
                            public void onYesClick() {
                                delete(repeatTransaction);
                            }
                        });
                        yesNoDialogFragment.showInstantly();
                    }
                });
            } else {
                viewHolder.imageViewDelete.setVisibility(View.INVISIBLE);
                viewHolder.buttonDelete.setVisibility(View.INVISIBLE);
                viewHolder.imageViewForward.setVisibility(View.VISIBLE);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the edit reports an update, the list is reloaded and the main
                        // activity's triggerDisburseRepeatTransaction is called.
                        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
                        transactionAddFragment.setRepeatTransaction(repeatTransaction);
                        transactionAddFragment.setOnUpdatedListener(new OnUpdatedListener() {
                            @Override
                            public void onUpdated() {
                                initRepeatTransaction();
                                globalData.mainActivity.triggerDisburseRepeatTransaction();
                            }
                        });
                        transactionAddFragment.show();
                    }
                });
            }

            // An empty toAccountId shows the colour dot and border; any other value shows the
            // transfer icon.
            if (repeatTransaction.getToAccountId().isEmpty()) {
                viewHolder.imageViewColorBorder.setVisibility(View.VISIBLE);
                viewHolder.imageViewColorDot.setVisibility(View.VISIBLE);
                viewHolder.imageViewTransfer.setVisibility(View.INVISIBLE);

                try {
                    // A colour string that Color.parseColor rejects falls back to clearing the
                    // dot's filter.
                    viewHolder.imageViewColorDot.setColorFilter(Color.parseColor(repeatTransaction.getCategoryColor()));
                } catch (Exception e) {
                    viewHolder.imageViewColorDot.clearColorFilter();
                }
            }  else {
                viewHolder.imageViewColorBorder.setVisibility(View.INVISIBLE);
                viewHolder.imageViewColorDot.setVisibility(View.INVISIBLE);
                viewHolder.imageViewTransfer.setVisibility(View.VISIBLE);
            }

            // " -> " in the category path is displayed as " ➔ ".
            String category = repeatTransaction.getCategory().replace(" -> ", " ➔ ");
            viewHolder.textViewCategoryName.setText(category);

            String enable;
            int color;
            if (repeatTransaction.isEnabled()) {
                enable = getString(R.string.on);
                color = Color.parseColor("#008F00");
            } else {
                enable = getString(R.string.off);
                color = Color.parseColor("#888888");
            }
            // The stored repeat type is resolved through a key to a string resource name, followed
            // by the on/off label in parentheses.
            String repeatType = MyUtils.getStringByIdName(getContext(),
                    RepeatTransactionType.getKeyByTypeName(repeatTransaction.getRepeatType())) + "(" + enable + ")";

            // The row's account supplies the decimal count used to format the amount.
            Account account = globalData.getAccountByAccountId(repeatTransaction.getAccountId());
            viewHolder.textViewRepeatType.setText(repeatType);
            viewHolder.textViewRepeatType.setTextColor(color);

            String amount = MyUtils.formatCurrency(repeatTransaction.getAmount(), account.getDecimal());
            viewHolder.textViewAmount.setText(amount);
            // Only the exact type "Income" is drawn in orange; every other type, which covers this
            // section's rows, is drawn in black.
            if (repeatTransaction.getType().equals("Income")) {
                viewHolder.textViewAmount.setTextColor(Color.parseColor("#FD9429"));
            } else {
                viewHolder.textViewAmount.setTextColor(Color.parseColor("#000000"));
            }

            // The background is chosen from the row's position and the expense section's size.
            MyTableViewUtils.updateItemBackgroundImage(getContext(),
                    viewHolder.imageViewBackground, position, repeatTransactionExpenseList.size());
        }

        @Override
        public int getItemCount() {
            // Reads the field live, like the income adapter.
            return repeatTransactionExpenseList.size();
        }
    }

    /**
     * Deletes one repeat transaction. On a background thread it writes the sync DELETE entry and
     * removes the row from the database. On the UI thread it then drops it from the in-memory
     * lists, recounts per account and refreshes both sections.
     */
    private void delete(final RepeatTransaction repeatTransaction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sync DELETE entry is written before the row is removed from the
                    // database, both on this worker thread.
                    DataSyncRepository.getInstance().insert("RepeatTransaction",
                            repeatTransaction.getRepeatTransactionId(), DataAction.DELETE);

                    RepeatTransactionRepository.getInstance().delete(repeatTransaction);

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                try {
                                    // Removal is by object; the instance sits in the full list and
                                    // in at most one of the split lists. A remove on a list that
                                    // lacks it changes nothing.
                                    repeatTransactionList.remove(repeatTransaction);

                                    repeatTransactionIncomeList.remove(repeatTransaction);
                                    repeatTransactionExpenseList.remove(repeatTransaction);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The counts are rebuilt from the full list in place. Continuing
                                // the load example, deleting B gives {1:1, 2:1, ALL:2}. Unlike the
                                // load, this count does not check that each account still exists.
                                accountIdTotalRPMap.clear();
                                for (RepeatTransaction rp: repeatTransactionList) {
                                    String accountId = rp.getAccountId();

                                    Integer total = accountIdTotalRPMap.get(accountId);
                                    if (total == null) {
                                        accountIdTotalRPMap.put(accountId, 1);
                                    } else {
                                        total += 1;
                                        accountIdTotalRPMap.put(accountId, total);
                                    }
                                }
                                accountIdTotalRPMap.put(defaultAccountId, repeatTransactionList.size());

                                // updateView notifies only sections that still have rows; the two
                                // extra notifies also refresh a section that has just emptied and
                                // been hidden.
                                updateView();
                                myAdapterExpense.notifyDataSetChanged();
                                myAdapterIncome.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the filter choices: the sentinel first, then each account id in the order of
     * globalData.accounts.
     */
    private List<String> getAccountIdList() {
        List<String> accountIdList = new ArrayList<>();
        accountIdList.add(defaultAccountId);

        for (Account account: globalData.accounts) {
            accountIdList.add(account.getAccountId());
        }
        return accountIdList;
    }
}

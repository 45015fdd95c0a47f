/*
 * Shows the stored accounts in a dialog-styled list where the user can open an account to edit it,
 * add a new one, or reorder the list by dragging. Accounts are loaded from AccountRepository on a
 * worker thread and published to GlobalData. They are then copied into accountList on the UI
 * thread, and that is the list the adapter reads. Drag moves swap entries in accountList in place,
 * and when a drag ends a snapshot is saved with new sequence numbers and queued for sync. After an
 * edit, an add or a pull-to-refresh, performDataSync starts a cloud sync, and its callbacks clear
 * the refresh indicator and the DbSyncUtils.isSyncing flag.
 */
package com.obridex.controller.setting.account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obridex.Constant.DataAction;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.widget.UnlockOptionFragment;
import com.obridex.widget.customize.MyTableViewUtils;
import com.obridex.widget.recycleViewDragAndDrop.ItemTouchHelperAdapter;
import com.obridex.widget.recycleViewDragAndDrop.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountListFragment extends BaseFragment {
    View rootView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter myAdapter;
    /**
     * The one list instance shared by the adapter, the loader in initAccountList and the drag
     * callbacks; it is changed in place, never reassigned, so the adapter always sees the current
     * contents.
     */
    private List<Account> accountList = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    /**
     * Switches every row between normal mode (details and click-to-edit) and drag mode (drag
     * handle, touch starts a drag); toggled by the drag button.
     */
    private boolean isDragEnabled = false;
    private ImageView imageViewDrag;
    private SimpleItemTouchHelperCallback dragCallback;
    private LocalData localData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title area and applies the app's dialog theme to this fragment.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_account_list, viewGroup, false);
        // Assigned before init() so the add button's handler can read the unlock state.
        localData = GlobalData.getInstance().localData;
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
        imageViewDrag = rootView.findViewById(R.id.imageViewDrag);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Must run before initAccountList, because the loader's UI callback calls
        // notifyDataSetChanged on myAdapter, which is created here.
        initRecycleView();
        initAccountList();
        initButtonCallBack();
        initSwipeRefreshLayout();
        initNativeAds(rootView);
    }

    /**
     * Opens the edit screen for the tapped account. When it completes, the list is reloaded, the
     * main activity reloads its table, and a sync runs off the UI thread. Unlike the add path, the
     * refresh spinner is not switched on first.
     */
    private void onItemClicked(Account account) {
        AccountViewFragment accountViewFragment = new AccountViewFragment();
        accountViewFragment.setAccount(account);
        accountViewFragment.setOnCompletedListener(new AccountViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                initAccountList();
                GlobalData.getInstance().mainActivity.reloadTableData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            performDataSync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        accountViewFragment.show();
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleViewAccount);
        // The RecyclerView's own size does not depend on its adapter's contents, so item changes
        // do not trigger a relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

        // The callback drives MyAdapter.onItemMove during a drag, and attaching the helper
        // connects the touch gestures to this RecyclerView.
        dragCallback = new SimpleItemTouchHelperCallback(myAdapter);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        dragCallback.setOnDragDoneListener(new SimpleItemTouchHelperCallback.OnDragDoneListener() {
            @Override
            public void onDragDone() {
                // Copies the order at drag end so the background save sees a fixed sequence even
                // if accountList is moved or refilled meanwhile. The Account objects are shared,
                // so the sequence values set on them also show up in accountList.
                final List<Account> accounts = new ArrayList<>(accountList);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateAccountListSequence(accounts);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                // Rebinds every row so the position-based backgrounds match the new order.
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initAccountList() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads on a background thread. It refills the same list instance the adapter
                    // reads from rather than replacing it. The list is only refilled and the adapter
                    // only notified on the UI thread.
                    final List<Account> accounts = AccountRepository.getInstance().allSortBySequence();
                    // Publishes the fresh accounts globally from the worker thread, before the UI
                    // copy below is refilled.
                    GlobalData.getInstance().initGlobalAccounts(accounts);
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                accountList.clear();
                                accountList.addAll(accounts);
                                // Finds the selected account again by id in the reloaded list so the
                                // selection follows the reloaded data. If no account has that id, the
                                // old selection object is kept.
                                if (mainActivity.selectedAccount != null) {
                                    for (Account acc : accounts) {
                                        if (acc.getAccountId().equals(mainActivity.selectedAccount.getAccountId())) {
                                            mainActivity.selectedAccount = acc;
                                            break;
                                        }
                                    }
                                }
                                myAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void initButtonCallBack() {
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the main activity's account selection before saving the app settings,
                // then closes this dialog.
                GlobalData.getInstance().mainActivity.initAccountSelection();
                GlobalData.getInstance().saveAppSettingData();
                dismiss();
            }
        });
        rootView.findViewById(R.id.buttonDrag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDragEnabled) {
                    isDragEnabled = true;
                    // The handle icon is tinted when drag mode is on and grey when it is off; the
                    // full rebind below switches every visible row into the matching mode.
                    imageViewDrag.setColorFilter(Color.parseColor("#FFAB00"));
                } else {
                    isDragEnabled = false;
                    imageViewDrag.setColorFilter(Color.GRAY);
                }
                myAdapter.notifyDataSetChanged();
            }
        });
        rootView.findViewById(R.id.buttonAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A VIP code above zero or an all-features unlock skips the count limit.
                if (localData.vipCode > 0 || localData.isAllFeatureUnlocked) {
                    displayAccountAdd();
                } else {
                    // Without an unlock, adding beyond 3 accounts requires the unlock dialog
                    if(accountList.size() >= 3){
                        // For example, with three or more accounts listed the unlock dialog
                        // appears, and adding continues only if it reports success; with two
                        // accounts the add screen opens directly.
                        UnlockOptionFragment unlockOptionFragment = new UnlockOptionFragment();
                        unlockOptionFragment.setOnVideoAdsSuccessListener(new UnlockOptionFragment.OnVideoAdsSuccessListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    displayAccountAdd();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        unlockOptionFragment.show();
                    }else{
                        displayAccountAdd();
                    }
                }
            }
        });
    }

    private void initSwipeRefreshLayout() {
        ((SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            performDataSync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Only clears the indicator if the view exists and is still refreshing, so repeated calls do
     * nothing.
     */
    private void closeSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Inner (non-static) adapter that reads accountList, isDragEnabled and touchHelper straight
     * from the fragment instead of holding its own data.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements ItemTouchHelperAdapter {
        private List<String> users = new ArrayList<>();

        /**
         * Moves one item by swapping neighbours step by step, which shifts the items in between.
         * For example, moving from 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B]; a
         * single swap(1,3) would give [A,D,C,B].
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(accountList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(accountList, i, i - 1);
                }
            }
            // Reports a single move that matches the list change above, so the row animates
            // instead of the whole list rebinding.
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            // Only the in-memory list and the displayed rows change here; no repository call is
            // made.
            accountList.remove(position);
            notifyItemRemoved(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textViewName;
            public TextView textViewCurrencyCode;
            public TextView textViewAuto;
            public ImageView imageViewBackground;
            public ImageView imageViewForward;
            public ImageView imageViewDrag;

            public ViewHolder(View v) {
                super(v);
                textViewName = v.findViewById(R.id.textViewName);
                textViewCurrencyCode = v.findViewById(R.id.textViewCurrencyCode);
                textViewAuto = v.findViewById(R.id.textViewAuto);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewForward = v.findViewById(R.id.imageViewForward);
                imageViewDrag = v.findViewById(R.id.imageViewDrag);
            }
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_account_list_item, parent, false);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, int position) {
            // Drag mode hides the currency, auto label and forward arrow, shows the handle and
            // leaves only the name text.
            if (isDragEnabled) {
                Account account = accountList.get(position);
                viewHolder.textViewAuto.setVisibility(View.INVISIBLE);
                viewHolder.textViewCurrencyCode.setVisibility(View.INVISIBLE);
                viewHolder.imageViewForward.setVisibility(View.INVISIBLE);
                viewHolder.imageViewDrag.setVisibility(View.VISIBLE);
                viewHolder.textViewName.setText(account.getName());
                // A listener set here stays on the recycled row after leaving drag mode, so it
                // checks the flag again. Returning true consumes the touch, so the row's click
                // listener does not fire while dragging. Returning false lets the click reach it
                // in normal mode.
                viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isDragEnabled) {
                            touchHelper.startDrag(viewHolder);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            } else {
                Account account = accountList.get(position);
                viewHolder.textViewAuto.setVisibility(View.VISIBLE);
                viewHolder.textViewCurrencyCode.setVisibility(View.VISIBLE);
                viewHolder.imageViewForward.setVisibility(View.VISIBLE);
                viewHolder.imageViewDrag.setVisibility(View.INVISIBLE);
                viewHolder.textViewName.setText(account.getName());
                viewHolder.textViewCurrencyCode.setText(account.getCurrencyCode());
                // The auto label is visible only for accounts marked auto-selected, overriding the
                // default set a few lines above.
                if (account.isAutoSelected()) {
                    viewHolder.textViewAuto.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textViewAuto.setVisibility(View.INVISIBLE);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // account is the row's Account captured at bind time, so a tap opens the
                        // entry that was bound, not whatever is at that position later.
                        onItemClicked(account);
                    }
                });
            }
            // The background depends on both the position and the total count, which is why any
            // reorder or reload ends in a full rebind.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, accountList.size());
        }

        @Override
        public int getItemCount() {
            return accountList.size();
        }

    }

    /**
     * Opens the edit screen with no account set, for creating a new one. When it completes, the
     * spinner is shown first, and performDataSync's callbacks later hide it.
     */
    private void displayAccountAdd() {
        AccountViewFragment accountViewFragment = new AccountViewFragment();
        accountViewFragment.setOnCompletedListener(new AccountViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(true);
                initAccountList();
                GlobalData.getInstance().mainActivity.reloadTableData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            performDataSync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        accountViewFragment.show();
    }

    /**
     * Numbers the accounts 0 to n-1 in list order. For example, [C,A,B] gives C=0, A=1, B=2. Each
     * account is queued in DataSyncRepository as an UPDATE of type "Account" with its id. All of
     * them are then saved in one updateMultiple call and published globally. This runs on a worker
     * thread.
     */
    private void updateAccountListSequence(List<Account> accounts) {
        int sequence = 0;
        for (Account account : accounts) {
            account.setSequence(sequence);
            DataSyncRepository.getInstance().insert("Account", account.getAccountId(), DataAction.UPDATE);
            sequence++;
        }
        AccountRepository.getInstance().updateMultiple(accounts);
        GlobalData.getInstance().initGlobalAccounts(accounts);
    }

    private void performDataSync() {
        // A null result means no request was produced, and the else branch only clears the spinner
        // on the UI thread.
        HttpPost httpPost = DbSyncUtils.getInstance().syncCloudDb("data-sync");
        if (httpPost != null) {
            httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
                @Override
                public void onSuccess(final String resultString) {
                    // The sync result is processed on another new thread, and only the flag reset
                    // and spinner update are posted to the UI thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DbSyncUtils.getInstance().onSuccess(resultString);
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DbSyncUtils.getInstance().isSyncing = false;
                                            swipeRefreshLayout.setRefreshing(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If processing fails, the flag is reset right away, and the
                                // spinner is closed through a post on the view so it runs on the
                                // UI thread.
                                DbSyncUtils.getInstance().isSyncing = false;
                                swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeSwipeRefreshLayout();
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            });
            httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
                @Override
                public void onError(String error) {
                    // On a request error the syncing flag is cleared so a later refresh can start
                    // a new sync.
                    DbSyncUtils.getInstance().isSyncing = false;
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
}

/*
 * Lists every stored currency with its code and a zero amount formatted to its decimal count. It
 * opens CurrencyAddFragment to add a currency, or to edit or delete a tapped one. The list is
 * loaded from the currency repository on a background thread, then swapped in on the UI thread
 * before the adapter is told to redraw. Each add or edit dialog shares the current list for its
 * duplicate check. Its completion listener reloads the list and refreshes the global account data,
 * so accounts whose currency code or decimal count changed are picked up.
 */
package com.obridex.controller.setting.currency;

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
import com.obridex.database.entity.Currency;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CurrencyFragment extends BaseFragment {

    View rootView;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;
    /**
     * Starts empty so the adapter reports no rows until the first load. Each load replaces it with
     * a new list rather than filling it in place.
     */
    private List<Currency> currencyList = new ArrayList<>();

    public CurrencyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 = no title dialog style
        setStyle(1, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_currency, container, false);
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
     * initRecycleView has to create myAdapter before the loader's UI callback calls
     * notifyDataSetChanged on it.
     */
    private void init() {
        initButtonCallBack();
        initRecycleView();
        initCurrencyList();
    }

    private void initButtonCallBack() {

        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonAdd = rootView.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No currency is set, so the dialog opens in create mode. It receives the list as
                // it stands at the moment of the tap.
                CurrencyAddFragment currencyAddFragment = new CurrencyAddFragment();
                currencyAddFragment.setCurrencyList(currencyList);
                currencyAddFragment.setOnCompletedListener(new CurrencyAddFragment.OnCompletedListener() {
                    @Override
                    public void onCompleted() {
                        initCurrencyList();
                        updateGlobalAccount();
                    }
                });
                currencyAddFragment.show();
            }
        });
    }

    private void initCurrencyList() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The repository read happens on this thread. The field swap and the redraw
                    // wait for the UI thread, so the list and the adapter notification change
                    // together on the thread that draws the rows.
                    final List<Currency> loadedList = CurrencyRepository.getInstance().all();

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                currencyList = loadedList;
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
        }).start();
    }

    private void initRecycleView() {

        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager  = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void updateGlobalAccount() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Reloads accounts in sequence order and hands them to GlobalData, since a
                    // currency edit may have rewritten their codes and decimal counts.
                    List<Account> entityList = AccountRepository.getInstance().allSortBySequence();

                    GlobalData.getInstance().initGlobalAccounts(entityList);

                    // The selected account is swapped for the freshly loaded entity with the same
                    // id, and its transactions are reloaded. The loop stops at the first match; if
                    // none matches, the old selection stays.
                    if(mainActivity.selectedAccount != null) {
                        for(Account entity : entityList) {
                            if(entity.getAccountId().equals(mainActivity.selectedAccount.getAccountId())) {
                                mainActivity.selectedAccount = entity;
                                mainActivity.initTransaction();
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public class MyAdapter  extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        public MyAdapter() {
            super();
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_currency_item, parent, false);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {

            // Rows read the field directly, so after a reload they bind from the newly loaded
            // list.
            final Currency currency = currencyList.get(position);

            holder.textViewCurrencyCode.setText(currency.getCurrencyCode());
            // The second column shows 0.0 passed through MyUtils.formatCurrency with this
            // currency's decimal count.
            holder.textViewDecimal.setText(MyUtils.formatCurrency(0.0, currency.getDecimal()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping a row opens the dialog in edit mode for that entity, with the same
                    // reload on completion as the add button.
                    CurrencyAddFragment currencyAddFragment = new CurrencyAddFragment();
                    currencyAddFragment.setCurrencyList(currencyList);
                    currencyAddFragment.setCurrency(currency);
                    currencyAddFragment.setOnCompletedListener(new CurrencyAddFragment.OnCompletedListener() {
                        @Override
                        public void onCompleted() {
                            initCurrencyList();
                            updateGlobalAccount();
                        }
                    });
                    currencyAddFragment.show();
                }
            });

            // MyTableViewUtils picks the row background from the row's position and the list size.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), holder.imageViewBackground, position, currencyList.size());
        }

        @Override
        public int getItemCount() {
            return currencyList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView textViewCurrencyCode;
            public TextView textViewDecimal;
            public ImageView imageViewBackground;

            public ViewHolder(View v) {
                super(v);
                textViewCurrencyCode = v.findViewById(R.id.textViewCurrencyCode);
                textViewDecimal = v.findViewById(R.id.textViewDecimal);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
            }
        }
    }
}

/*
 * Shows a dialog-styled screen that lists currencies from CurrencyRepository, narrows them with a
 * search box, and marks one tapped row with a check mark. init wires the views and adapter, then
 * the search listeners, then starts a background load whose result is posted back to the UI thread
 * through mainActivity. currencyList keeps the full loaded set and currencyFilterList the rows
 * MyAdapter actually shows; both the search watcher and the loader rebuild currencyFilterList and
 * then refresh the adapter. Callers can preset a code with setSelectedCurrencyCode and read the
 * chosen code and Currency through the getters.
 */
package com.obridex.controller.setting.currency;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Currency;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.model.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class CurrencyListFragment extends BaseFragment {

    /**
     * Taken from GlobalData when the fragment object is constructed; the loader thread uses it to
     * get back onto the UI thread.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    View rootView;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;
    private EditText editTextSearch;

    /**
     * Full list from the repository; the loader replaces this reference rather than filling it.
     */
    private List<Currency> currencyList = new ArrayList<>();
    /**
     * Backs the adapter (positions and item count); it is cleared and refilled in place, never
     * replaced, so the adapter always reads the current rows.
     */
    private List<Currency> currencyFilterList = new ArrayList<>();

    /**
     * Must not be null, because onBindViewHolder calls equals on it for every bound row.
     */
    private String selectedCurrencyCode = "";
    /**
     * Set only when a row with the matching code is bound or clicked, so it stays null until such
     * a row has been shown on screen.
     */
    private Currency selectedCurrency = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_currency_list, container, false);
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
     * The adapter is attached before initCurrencyList starts the load, so the UI-thread callback
     * always has an adapter to notify.
     */
    private void init (){
        editTextSearch = rootView.findViewById(R.id.editTextSearch);
        recyclerView = rootView.findViewById(R.id.recycleViewCurrency);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

        initEditText();
        initCurrencyList();
        initButtonCallBack();
    }

    private void initEditText() {
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps codes containing the upper-cased query as a substring, e.g. typing "us"
                // keeps "USD"; an empty query matches every code, restoring the full list.
                currencyFilterList.clear();
                for (Currency currency : currencyList) {
                    if (currency.getCurrencyCode().contains(s.toString().toUpperCase())) {
                        currencyFilterList.add(currency);
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this reads as (an Enter key event) or DONE or
                // NEXT; returning false still lets the default editor action run.
                if(event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)||(actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)){
                    InputMethodManager in = (InputMethodManager) editTextSearch.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    private void initCurrencyList() {
        // The repository read runs off the main thread; only the UI-thread callback touches the
        // lists and the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Currency> loaded = CurrencyRepository.getInstance().all();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The filter list is refilled with every currency here, whatever
                                // text is already in the search box.
                                currencyList = loaded;
                                currencyFilterList.clear();
                                currencyFilterList.addAll(currencyList);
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

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(rootView);
                // The keyboard is closed through BaseFragment before the dialog goes away.
                dismiss();
            }
        });
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView textViewCurrencyCode;
            public ImageView imageViewCheckMark;

            public ViewHolder(View v) {
                super(v);
                textViewCurrencyCode = v.findViewById(R.id.textViewCurrencyCode);
                imageViewCheckMark = v.findViewById(R.id.imageViewCheckMark);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_currency_list_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Positions index the filtered list, matching getItemCount.
            final Currency currency = currencyFilterList.get(position);
            holder.textViewCurrencyCode.setText(currency.getCurrencyCode());

            if (selectedCurrencyCode.equals(currency.getCurrencyCode())) {
                holder.imageViewCheckMark.setVisibility(View.VISIBLE);
                // Binding also records the Currency object for the preset code, which is how
                // getSelectedCurrency gets a value without a click.
                selectedCurrency = currency;
            } else {
                holder.imageViewCheckMark.setVisibility(View.INVISIBLE);
            }

            // EVENT
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the object and the code are stored; the full refresh then redraws every
                    // visible row, hiding the old check mark and showing the new one.
                    selectedCurrency = currency;
                    selectedCurrencyCode = currency.getCurrencyCode();
                    myAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return currencyFilterList.size();
        }

    }

    /**
     * Only stores the code; rows already on screen update on their next bind.
     */
    public void setSelectedCurrencyCode(String selectedCurrencyCode) {
        this.selectedCurrencyCode = selectedCurrencyCode;
    }
    public String getSelectedCurrencyCode() {
        return selectedCurrencyCode;
    }
    public Currency getSelectedCurrency() {
        return selectedCurrency;
    }


}

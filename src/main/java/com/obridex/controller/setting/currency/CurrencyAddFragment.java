/*
 * Lets the user create or edit one currency record, holding its code and decimal count, in a
 * no-title dialog. The caller first sets the record to edit (or none for a new one), the current
 * currency list for duplicate checks and a completion listener, and then shows the fragment;
 * onCreateView builds the view from those fields. Two edit dialogs change currencyCode and decimal
 * and raise hasChanged, and the preview line is rebuilt after each change. Saving or deleting
 * writes to the currency repository and a data-sync log on a background thread. An edit also moves
 * accounts that used the old code to the new one, and the listener is called back on the UI thread
 * after the dialog has already been dismissed.
 */
package com.obridex.controller.setting.currency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obridex.Constant.DataAction;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Currency;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;

import java.util.Date;
import java.util.List;

public class CurrencyAddFragment extends BaseFragment {

    View rootView;
    private OnCompletedListener onCompletedListener;
    /**
     * Holds the upper-cased text from the code dialog. The empty default means no code yet: saving
     * is refused, and in create mode the back button closes without asking.
     */
    private String currencyCode = "";
    private int decimal = 0;
    /**
     * Raised only when an edit dialog returns a value different from the current one. While it
     * stays false, save() dismisses without writing, so reopening an existing currency and
     * pressing back writes nothing.
     */
    private boolean hasChanged = false;
    private TextView textViewCurrencyCode;
    private TextView textViewDecimalValue;
    private TextView textViewPreview;
    private Button buttonDelete;
    private Button buttonSave;
    /**
     * Null selects create mode (Save shown, Delete hidden) and non-null selects edit mode.
     * createNewCurrency assigns the new entity here on the save thread.
     */
    private Currency currency;
    /**
     * Used only by isCurrencyCodeExist, whose loop iterates it directly, so it must be set before
     * a save reaches the duplicate check.
     */
    private List<Currency> currencyList = null;

    public CurrencyAddFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 = no title dialog style
        setStyle(1, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_currency_add, container, false);
        // Views are looked up and filled from currency here, so setCurrency has to be called
        // before the fragment's view is created.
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
        textViewCurrencyCode = rootView.findViewById(R.id.textViewCurrencyCode);
        textViewDecimalValue = rootView.findViewById(R.id.textViewDecimalValue);
        textViewPreview = rootView.findViewById(R.id.textViewPreview);
        buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonSave = rootView.findViewById(R.id.buttonSave);

        initButtonCallBack();
        initView();
    }

    private void initButtonCallBack() {

        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the back button acts as save, since Save is hidden then. An
                // unchanged edit just dismisses inside save(), and an emptied code is refused with
                // a message.
                if(currency != null) {
                    if(currencyCode.isEmpty()) {
                        displayMessage(getString(R.string.currency_code), getString(R.string.the_currency_code_can_not_be_empty));
                    } else {
                        save();
                    }
                } else {
                    // In create mode a typed code counts as unsaved input, so the user is asked
                    // before leaving. With no code the dialog closes at once, even if the decimal
                    // was changed.
                    if(!currencyCode.isEmpty()) {
                        exitWithoutSave();
                    } else {
                        dismiss();
                    }
                }
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletion runs only after the user confirms with the yes button; cancelling
                // leaves this dialog open.
                YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
                yesNoDialogFragment.setTitle(getString(R.string.delete_title));
                yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
                yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        delete();
                    }
                });
                yesNoDialogFragment.showInstantly();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currencyCode.isEmpty()) {
                    displayMessage(getString(R.string.currency_code), getString(R.string.the_currency_code_can_not_be_empty));
                } else {
                    save();
                }
            }
        });

        Button buttonCurrencyCode = rootView.findViewById(R.id.buttonCurrencyCode);
        buttonCurrencyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.currency_code));
                editTextFragment.setText(currencyCode);
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String newValue) {

                        // The entered text is upper-cased before the comparison, so typing "eur"
                        // when the code is "EUR" does not count as a change. The label and preview
                        // are refreshed either way.
                        String text = formatCurrencyCode(newValue);

                        if(!currencyCode.equals(text)) {
                            hasChanged = true;
                            currencyCode = text;
                        }

                        textViewCurrencyCode.setText(text);
                        initPreviewText();
                    }
                });
                editTextFragment.show();
            }
        });

        Button buttonDecimal = rootView.findViewById(R.id.buttonDecimal);
        buttonDecimal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.decimal));
                editTextFragment.setNumeric(true);
                editTextFragment.setText(decimal + "");
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String newValue) {
                        // Text that parseInt rejects, such as an empty string, resets decimal to
                        // 0. It counts as a change only if the old value was not already 0.
                        try {
                            int newDecimal = Integer.parseInt(newValue);
                            if(decimal != newDecimal) {
                                hasChanged = true;
                                decimal = newDecimal;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(decimal != 0) hasChanged = true;
                            decimal = 0;
                        }

                        textViewDecimalValue.setText(decimal + "");
                        initPreviewText();
                    }
                });
                editTextFragment.show();
            }
        });


    }

    private void initView() {

        // Edit mode copies the stored code and decimal into the working fields. After that only
        // the dialogs change those fields, and the stored entity is touched only when saved.
        if(currency != null) {
            currencyCode = currency.getCurrencyCode();
            decimal = currency.getDecimal();
            buttonDelete.setVisibility(View.VISIBLE);
            buttonSave.setVisibility(View.INVISIBLE);
        } else {
            buttonDelete.setVisibility(View.INVISIBLE);
            buttonSave.setVisibility(View.VISIBLE);
        }

        textViewCurrencyCode.setText(currencyCode);
        textViewDecimalValue.setText(decimal + "");

        initPreviewText();
    }

    /**
     * Builds "<code> 0." followed by one digit per decimal place, cycling 1 to 9 then 0, because
     * mod restarts at 0 whenever i is a multiple of 10. Decimal 3 gives "EUR 0.123" and decimal 12
     * gives "EUR 0.123456789012".
     */
    private void initPreviewText() {

        String preview = "0.";
        int mod = 1;
        for(int i = 1; i <= decimal; i++) {
            int modMod = i % 10;
            if(modMod == 0) {
                mod = 0;
                preview = preview + "0";
            } else {
                preview = preview + mod;
            }
            mod += 1;
        }

        // With no decimal places the point is dropped, e.g. "EUR 0". A negative decimal skips the
        // loop and keeps "0.".
        if(decimal == 0) preview = "0";

        preview = currencyCode + " " + preview;

        textViewPreview.setText(preview);
    }

    private String formatCurrencyCode(String text) {
        return text.toUpperCase();
    }

    private void save() {

        // Nothing edited means nothing to write, so the dialog closes without touching the
        // repositories or calling the listener.
        if(!hasChanged) {
            dismiss();
            return;
        }

        // A new currency is checked against every listed code. An edit skips the entry that still
        // holds the stored code, so keeping the same code is not reported as a duplicate.
        if(currency == null) {
            if(isCurrencyCodeExist(currencyCode, "")) {
                displayMessage(getString(R.string.currency_code), getString(R.string.the_currency_code_already_exist));
                return;
            }
        } else {
            if(isCurrencyCodeExist(currencyCode, currency.getCurrencyCode())) {
                displayMessage(getString(R.string.currency_code), getString(R.string.the_currency_code_already_exist));
                return;
            }
        }

        // Repository writes run off the UI thread. If any of them throws, the trace is printed and
        // the listener is not called.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (currency == null) {
                        createNewCurrency();
                    } else {
                        updateCurrency();
                    }

                    // The listener is posted to mainActivity's UI thread only after the writes
                    // finish, so the caller reloads data that already includes them.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (onCompletedListener != null) onCompletedListener.onCompleted();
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

        // The dialog closes right after the thread starts, without waiting for the writes, so the
        // listener may fire after the dialog is gone.
        dismiss();
    }

    private void delete() {

        // delete the stored currency, not a code the user may have typed since opening
        final String deleteCode = currency != null ? currency.getCurrencyCode() : currencyCode;

        // Follows the same pattern as save: delete by code, log a DELETE sync entry, then notify
        // on the UI thread. Failures only print a trace.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    CurrencyRepository.getInstance().deleteByCurrencyCode(deleteCode);
                    DataSyncRepository.getInstance().insert("Currency", deleteCode, DataAction.DELETE);

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (onCompletedListener != null) onCompletedListener.onCompleted();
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

        dismiss();
    }

    private void createNewCurrency() {

        // One timestamp serves as both creation and update time. Region, symbol and country are
        // left empty, and the record is marked as not a system currency.
        Date now = new Date();

        currency = new Currency();
        currency.setRegionCode("");
        currency.setCurrencySymbol("");
        currency.setCurrencyCode(currencyCode);
        currency.setCountryName("");
        currency.setUpdatedAt(now);
        currency.setCreatedAt(now);
        currency.setSystem(false);
        currency.setDecimal(decimal);

        // The sync entry is keyed by the currency code and is logged only after the insert
        // returns.
        CurrencyRepository.getInstance().insert(currency);
        DataSyncRepository.getInstance().insert("Currency", currency.getCurrencyCode(), DataAction.CREATE);
    }

    private void updateCurrency() {

        Date now = new Date();

        // The old code is read before it is overwritten, because accounts are looked up by it
        // after the currency row is updated. The sync entry then uses the new code.
        String oldCurrencyCode = currency.getCurrencyCode();
        currency.setCurrencyCode(currencyCode);
        currency.setUpdatedAt(now);
        currency.setDecimal(decimal);
        CurrencyRepository.getInstance().update(currency);

        updateAccountCurrency(oldCurrencyCode);

        DataSyncRepository.getInstance().insert("Currency", currency.getCurrencyCode(), DataAction.UPDATE);
    }

    /**
     * Accounts found by the code the currency had before this edit get the new code and decimal
     * count. An empty result skips the batch update.
     */
    private void updateAccountCurrency(String oldCurrencyCode) {

        // update accounts
        List<Account> accountList = AccountRepository.getInstance().getAccountByCurrencyCode(oldCurrencyCode);
        if(accountList.size() <= 0) return;

        for(Account account : accountList) {
            account.setCurrencyCode(currencyCode);
            account.setDecimal(decimal);
        }

        AccountRepository.getInstance().updateMultiple(accountList);
    }

    private boolean isCurrencyCodeExist(String newCurrencyCode, String oldCurrencyCode) {
        for(Currency entity : currencyList) {
            // With an empty oldCurrencyCode every entry is compared; otherwise entries equal to it
            // are skipped. Matching is exact and case-sensitive, so editing "EUR" to "USD" returns
            // true only if another "USD" entry exists.
            if(oldCurrencyCode.isEmpty() || !entity.getCurrencyCode().equals(oldCurrencyCode)) {
                if (entity.getCurrencyCode().equals(newCurrencyCode)) return true;
            }
        }
        return false;
    }

    /**
     * Asks before discarding a typed code. Only yes dismisses; the no button keeps the user in the
     * dialog.
     */
    private void exitWithoutSave() {

        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.setTitle(getString(R.string.exit_title));
        yesNoDialogFragment.setMessage(getString(R.string.exit_without_save));
        yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
        yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                dismiss();
            }
        });
        yesNoDialogFragment.showInstantly();
    }

    /**
     * Must be called before show(), since initView reads this field when the view is created.
     * Passing null keeps create mode.
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setCurrencyList(List<Currency> currencyList) {
        this.currencyList = currencyList;
    }

    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    public interface OnCompletedListener {
        void onCompleted();
    }
}

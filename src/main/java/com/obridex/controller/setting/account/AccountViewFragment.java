/*
 * A dialog for creating a new account or editing an existing one, chosen by whether setAccount was
 * called before the view is built. Each field button opens an editor dialog whose dismiss callback
 * updates a local working copy and raises hasChanged. Saving checks that the name is present and
 * unique against GlobalData.accounts, then writes on a background thread: it creates or updates
 * the account, clears auto-select on the other accounts, and refreshes balances. An update also
 * rewrites the account names stored in every transfer and repeat transfer. Each write, and each
 * delete, queues a DataSync record, and onCompletedListener is called on the UI thread afterwards.
 */
package com.obridex.controller.setting.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obridex.Constant.DataAction;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.account.share.ShareAccountFragment;
import com.obridex.controller.setting.currency.CurrencyListFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Currency;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.RepeatTransactionRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.model.AppSetting;
import com.obridex.model.GlobalData;
import com.obridex.object.DefaultCurrency;
import com.obridex.object.TransferIds;
import com.obridex.widget.EditTextAreaFragment;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;

import java.util.Date;
import java.util.List;

/**
 * Fields below hold a working copy of the account being edited, and nothing reaches the database
 * until save() or delete() runs. For a new account, account stays null and the other fields keep
 * their defaults until the user edits them.
 */
public class AccountViewFragment extends BaseFragment {
    View rootView;
    private Account account;

    GlobalData globalData = GlobalData.getInstance();
    /**
     * Read once at construction and used only to learn which account is currently selected, so
     * that its balance display can be refreshed after an update.
     */
    AppSetting appSetting = GlobalData.getInstance().appSetting;

    private ToggleButton buttonAutoSelect;
    private TextView textViewAccountName, textViewOpeningBalance, textViewCurrency,
        textViewRemark;
    private boolean isAutoSelected = false;
    private String accountName = "";
    private double openingBalance = 0.0;
    private String currencyCode = "";
    private String remark = "";
    /**
     * Number of fraction digits used to format the opening balance. It starts at 2 and is replaced
     * by the account's value, the default currency's value, or the value of a newly picked
     * currency.
     */
    private int decimal = 2;
    /**
     * Raised by every edit callback when a value really differs; save() dismisses without writing
     * while this is false.
     */
    private boolean hasChanged = false;
    /**
     * Only this flag triggers the costly balance recalculation in updateAccount; other edits skip
     * it.
     */
    private boolean isOpeningBalanceChanged = false;

    private OnCompletedListener onCompletedListener;

    private Button buttonDelete, buttonSave;

    private View constraintLayoutShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before init(), because every lookup in init and its helpers goes
        // through it.
        rootView = inflater.inflate(R.layout.fragment_account_view, container, false);

        // -- Initialize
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
     * Order matters: initTextView assigns buttonAutoSelect, which initButtonCallBack then wires,
     * and initButtonVisibility uses buttonSave and buttonDelete, which are only assigned inside
     * initButtonCallBack.
     */
    private void init() {
        //
        // -- View Initialize
        //
        constraintLayoutShare = rootView.findViewById(R.id.constraintLayoutShare);

        //
        // -- Set account Default Value
        //
        if(account != null){
            decimal = account.getDecimal();
        }else{
            // A new account has nothing to share yet, so the share row is hidden; INVISIBLE keeps
            // its space in the layout.
            constraintLayoutShare.setVisibility(View.INVISIBLE);
        }

        //
        // -- General
        //
        initTextView();

        initButtonCallBack();

        //
        // -- Button Visibility
        //
        initButtonVisibility();
    }

    private void initTextView() {
        buttonAutoSelect = rootView.findViewById(R.id.buttonAutoSelect);

        textViewAccountName = rootView.findViewById(R.id.textViewAccountName);
        textViewOpeningBalance = rootView.findViewById(R.id.textViewOpeningBalance);
        textViewCurrency = rootView.findViewById(R.id.textViewCurrency);
        textViewRemark = rootView.findViewById(R.id.textViewRemark);

        // An empty code means no existing account supplied one (create mode, or an account with an
        // empty code). The device's default currency then supplies both the code and the decimal
        // count.
        if(currencyCode.isEmpty()){
            DefaultCurrency defaultCurrency = new DefaultCurrency(getContext());
            currencyCode = defaultCurrency.getCurrencyCode();
            decimal = defaultCurrency.getDecimal();
        }

        // -- Mapping Values
        buttonAutoSelect.setChecked(isAutoSelected);
        textViewAccountName.setText(accountName);
        textViewOpeningBalance.setText(MyUtils.formatCurrency(openingBalance, decimal));
        textViewCurrency.setText(currencyCode);
        textViewRemark.setText(remark);
    }

    private void initButtonCallBack() {
        buttonAutoSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling back to the original value after a change leaves hasChanged set; it is
                // never cleared.
                if(isAutoSelected != isChecked) {
                    hasChanged = true;
                    isAutoSelected = isChecked;
                }
            }
        });

        // -- Close Button
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an existing account, back acts as save: save() closes silently if nothing
                // changed, and otherwise validates and writes. For a new account, leaving is
                // confirmed only when a name was typed; edits to other fields with an empty name
                // are dropped without asking.
                if(account != null){
                    save();
                }else{
                    if(!accountName.isEmpty()){
                        exitWithoutSave();
                    }else{
                        dismiss();
                    }
                }

            }
        });

        // -- Account Name
        Button buttonAccountName = rootView.findViewById(R.id.buttonAccountName);
        buttonAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.account_name));
                editTextFragment.setText(accountName);
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String returnValue) {
                        // The label and field are updated even when the text is unchanged; only a
                        // different value marks the form dirty.
                        if (!accountName.equals(returnValue)) {
                            hasChanged = true;
                        }
                        textViewAccountName.setText(returnValue);
                        accountName = returnValue;
                    }
                });
                editTextFragment.show();
            }
        });

        // -- Opening Balance
        Button buttonOpeningBalance = rootView.findViewById(R.id.buttonOpeningBalance);
        buttonOpeningBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.opening_balance));
                // A zero balance opens the editor empty rather than showing "0". Other values go
                // through Double.toString, which gives e.g. "150.0", and then removeTrailingZero.
                if(openingBalance != 0){
                    editTextFragment.setText(MyUtils.removeTrailingZero(Double.toString(openingBalance)));
                }else {
                    editTextFragment.setText("");
                }
                editTextFragment.setNumeric(true);
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String returnValue) {
                        // Empty or non-numeric input makes parseDouble throw; the exception is
                        // only printed, so the old balance and label stay. On success the label
                        // shows the raw typed text, e.g. "12.5", not the formatCurrency form used
                        // at start-up.
                        try{
                            double tmpValue = Double.parseDouble(returnValue);
                            if(openingBalance != tmpValue) {
                                hasChanged = true;
                                isOpeningBalanceChanged = true;

                                openingBalance = tmpValue;
                                textViewOpeningBalance.setText(returnValue);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                editTextFragment.show();
            }
        });

        // -- Currency
        Button buttonCurrency = rootView.findViewById(R.id.buttonCurrency);
        buttonCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CurrencyListFragment currencyListFragment = new CurrencyListFragment();
                currencyListFragment.setSelectedCurrencyCode(currencyCode);
                currencyListFragment.setOnDismissListener(new BaseFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Nothing changes if the dialog closes on the same code. If a new code
                        // comes back but getSelectedCurrency is null, the code is still taken
                        // while the old decimal count is kept.
                        if(!AccountViewFragment.this.currencyCode.equals(currencyListFragment.getSelectedCurrencyCode())) {
                            hasChanged = true;
                            currencyCode = currencyListFragment.getSelectedCurrencyCode();
                            Currency currency = currencyListFragment.getSelectedCurrency();
                            if (currency != null) {
                                decimal = currency.getDecimal();
                                // Reformats the existing balance with the new currency's digit
                                // count, e.g. 10.0 with 0 decimals instead of 2.
                                textViewOpeningBalance.setText(MyUtils.formatCurrency(openingBalance, decimal));
                            }
                            textViewCurrency.setText(currencyCode);
                        }
                    }
                });
                currencyListFragment.show();
            }
        });

        // -- Remark
        Button buttonRemark = rootView.findViewById(R.id.buttonRemark);
        buttonRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextAreaFragment editTextAreaFragment = new EditTextAreaFragment();
                editTextAreaFragment.setTitle(getString(R.string.note));
                editTextAreaFragment.setText(remark);
                editTextAreaFragment.setOnDismissListener(new EditTextAreaFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String returnValue) {
                        if(!remark.equals(returnValue)) {
                            hasChanged = true;
                            remark = returnValue;
                            textViewRemark.setText(remark);
                        }
                    }
                });
                editTextAreaFragment.show();
            }
        });

        // -- Share
        Button buttonShare = rootView.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only for an existing account, because the share row is hidden when
                // account is null.
                ShareAccountFragment shareAccountFragment = new ShareAccountFragment();
                shareAccountFragment.setAccount(account);
                shareAccountFragment.show();
            }
        });

        // -- Save
        buttonSave = rootView.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button exists only in create mode. The same empty-name check is repeated in
                // save(), which also checks for duplicates.
                if(accountName.isEmpty()){
                    displayMessage(getString(R.string.account_name), getString(R.string.the_account_name_can_not_be_empty));
                }else {
                    save();
                }
            }
        });

        // -- Delete
        buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete() runs only after the user confirms; cancelling leaves the account
                // untouched.
                YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
                yesNoDialogFragment.setTitle(getString(R.string.delete_title));
                yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_account));
                yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        delete();
                    }
                });
                yesNoDialogFragment.showInstantly();
            }
        });
    }

    private void initButtonVisibility() {
        // In edit mode there is no Save button; changes are saved through the back button instead.
        if(account != null){
            buttonSave.setVisibility(View.INVISIBLE);
            buttonDelete.setVisibility(View.VISIBLE);
        }else{
            buttonSave.setVisibility(View.VISIBLE);
            buttonDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be called before the view is created, because initTextView and init read these fields
     * once. The argument must not be null, since its getters are called at once.
     */
    public void setAccount(Account account) {
        this.account = account;
        this.isAutoSelected = account.isAutoSelected();
        this.accountName = account.getName();
        this.openingBalance = account.getOpeningBalance();
        this.currencyCode = account.getCurrencyCode();
        this.remark = account.getRemark();
        this.decimal = account.getDecimal();
    }

    /**
     * Order: skip if unchanged, validate, start the background write, then dismiss at once. The
     * dialog therefore closes before the write finishes, and callers learn of completion only
     * through onCompletedListener.
     */
    private void save(){
        if(!hasChanged){
            dismiss();
            return;
        }

        //
        // -- Check Restriction
        //
        if(accountName.isEmpty()){
            displayMessage(getString(R.string.account_name), getString(R.string.the_account_name_can_not_be_empty));
            return;
        }else{
            // A new account checks against every account (an empty ignore id skips none). An
            // existing account skips its own id, so keeping its current name is not a conflict.
            if(account == null){
                if(isAccountNameExist(accountName, "")){
                    displayMessage(getString(R.string.account_name), getString(R.string.the_account_name_already_exist));
                    return;
                }
            }else{
                if(isAccountNameExist(accountName, account.getAccountId())){
                    displayMessage(getString(R.string.account_name), getString(R.string.the_account_name_already_exist));
                    return;
                }
            }
        }

        //
        // -- Save
        //
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(account == null){
                        createNewAccount();
                    }else{
                        updateAccount();
                    }

                    // The listener is posted back to the UI thread, because callers typically
                    // touch views in response.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(onCompletedListener != null){
                                    onCompletedListener.onCompleted();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        thread.start();

        // -- Close Dialog
        dismiss();
    }

    /**
     * Only reachable from the Delete button, which is visible only in edit mode, so account is
     * non-null here.
     */
    private void delete() {
        //
        // -- Delete
        //
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // -- DataSync
                    DataSyncRepository.getInstance().insert("Account" ,account.getAccountId(), DataAction.DELETE);

                    AccountRepository.getInstance().deleteMultiple(account);

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(onCompletedListener != null){
                                    onCompletedListener.onCompleted();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        thread.start();

        // -- Close Dialog
        dismiss();
    }

    /**
     * Asks before discarding a new, unsaved account; choosing Cancel leaves the editor open.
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
     * Exact, case-sensitive name match against the in-memory account list. Example: accounts
     * "Cash" (id A) and "Bank" (id B). Renaming A to "Bank" skips A, matches B and returns true;
     * renaming it to "bank" returns false.
     */
    private boolean isAccountNameExist(String accountName, String accountIdIgnore){
        List<Account> accountList = GlobalData.getInstance().accounts;
        for(Account account : accountList){
            if(!accountIdIgnore.isEmpty() && account.getAccountId().equals(accountIdIgnore)){
                continue;
            }

            if(account.getName().equals(accountName)){
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the row from the working copy, inserts it, clears auto-select on the others, seeds
     * today's balance record, and queues a CREATE sync record.
     */
    private void createNewAccount(){
        Account newAccount = new Account();
        Date currentDate = new Date();
        // A code with no stored currency falls back to the device's default currency for code,
        // symbol and country. The decimal count still comes from the working copy.
        Currency currency = CurrencyRepository.getInstance().find(currencyCode);
        if(currency == null){
            DefaultCurrency defaultCurrency = new DefaultCurrency(mainActivity);
            newAccount.setCurrencyCode(defaultCurrency.getCurrencyCode());
            newAccount.setCurrencySymbol(defaultCurrency.getCurrencySymbol());
            newAccount.setCurrencyCountry(defaultCurrency.getCountryName());
        }else{
            newAccount.setCurrencyCode(currency.getCurrencyCode());
            newAccount.setCurrencySymbol(currency.getCurrencySymbol());
            newAccount.setCurrencyCountry(currency.getCountryName());
        }

        newAccount.setName(accountName);
        newAccount.setRemark(remark);
        // Takes the value from getLastSequence as the new account's position in sequence-sorted
        // listings.
        newAccount.setSequence(AccountRepository.getInstance().getLastSequence());
        newAccount.setShared(false);
        newAccount.setUpdatedAt(currentDate);
        newAccount.setOpeningBalance(openingBalance);
        newAccount.setDecimal(decimal);
        newAccount.setCreatedAt(currentDate);
        // A brand-new account has no transactions, so its running balance starts equal to its
        // opening balance.
        newAccount.setBalance(openingBalance);
        newAccount.setAutoSelected(false);
        newAccount.setAccountId(MyDatabase.generateId());
        // This overrides the false set two lines above, so the user's choice is what is stored.
        newAccount.setAutoSelected(isAutoSelected);
        AccountRepository.getInstance().insertMultiple(newAccount);

        // -- AutoSelect
        if(isAutoSelected){
            updateAutoSelect(newAccount.getAccountId());
        }

        // -- Update Balance
        int dateNum = MyDateUtils.getInstance().getDateNumber(currentDate);
        Balance balance = BalanceRepository.getInstance().createBalance(newAccount.getAccountId(), dateNum);
        balance.setBalance(newAccount.getOpeningBalance());
        BalanceRepository.getInstance().updateMultiple(balance);

        // -- DataSync
        DataSyncRepository.getInstance().insert("Account" ,newAccount.getAccountId(), DataAction.CREATE);
    }

    /**
     * Mutates the Account object passed to setAccount in place, so any holder of the same
     * reference sees the new values even before they are written.
     */
    private void updateAccount(){
        if(this.account == null){
            return;
        }

        Date currentDate = new Date();
        Currency currency = CurrencyRepository.getInstance().find(currencyCode);
        if(currency == null){
            DefaultCurrency defaultCurrency = new DefaultCurrency(mainActivity);
            this.account.setCurrencyCode(defaultCurrency.getCurrencyCode());
            this.account.setCurrencySymbol(defaultCurrency.getCurrencySymbol());
            this.account.setCurrencyCountry(defaultCurrency.getCountryName());
        }else{
            this.account.setCurrencyCode(currency.getCurrencyCode());
            this.account.setCurrencySymbol(currency.getCurrencySymbol());
            this.account.setCurrencyCountry(currency.getCountryName());
        }

        account.setAutoSelected(isAutoSelected);

        this.account.setName(accountName);
        this.account.setRemark(remark);
        this.account.setUpdatedAt(currentDate);
        this.account.setOpeningBalance(openingBalance);
        this.account.setDecimal(decimal);

        // -- AutoSelect
        if(isAutoSelected){
            updateAutoSelect(account.getAccountId());
        }

        AccountRepository.getInstance().updateMultiple(this.account);

        // -- Reload the global account list after the update
        List<Account> accountList = AccountRepository.getInstance().allSortBySequence();
        GlobalData.getInstance().initGlobalAccounts(accountList);

        // -- Update Balance
        if(isOpeningBalanceChanged) {
            DbSyncUtils.reCalculateAccountAndBalance(account.getAccountId());

            if (account.getAccountId().equals(appSetting.selectedAccountId)) {
                final Balance balance = BalanceRepository.getInstance().getMonthEndBalance(appSetting.selectedAccountId, new Date());
                if (balance != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalData.getInstance().mainActivity.updateBalanceResult(balance);
                        }
                    });
                }
            }
        }

        // -- Update Repeat Transaction
        updateTransferRepeatTransaction();

        // -- Update Transaction
        updateTransferTransaction();

        // -- DataSync
        DataSyncRepository.getInstance().insert("Account" ,this.account.getAccountId(), DataAction.UPDATE);
    }

    /**
     * Clears the flag on every other account in the global list that has it set, persisting each
     * one and queuing a sync record. Afterwards only ignoreAccountId may still be auto-selected
     * among those accounts.
     */
    private void updateAutoSelect(String ignoreAccountId){
        List<Account> accountList = GlobalData.getInstance().accounts;
        for(Account account :  accountList){
            if(account.getAccountId().equals(ignoreAccountId)){
                continue;
            }

            if(account.isAutoSelected()) {
                account.setAutoSelected(false);
                account.setUpdatedAt(new Date());
                AccountRepository.getInstance().updateMultiple(account);

                // -- DataSync
                DataSyncRepository.getInstance().insert("Account" ,account.getAccountId(), DataAction.UPDATE);
            }
        }
    }

    /**
     * Transfer repeat transactions store both account ids and names as TransferIds JSON in
     * toAccountId. Each is parsed, its names are refreshed from current accounts, and it is
     * written back with a new category.
     */
    private void updateTransferRepeatTransaction(){
        RepeatTransactionRepository repeatTransactionRepository = RepeatTransactionRepository.getInstance();
        List<RepeatTransaction> repeatTransactionList = repeatTransactionRepository.allTransfer();
        for(RepeatTransaction repeatTransaction : repeatTransactionList){
            TransferIds transferIds = globalData.gson.fromJson(repeatTransaction.getToAccountId(), TransferIds.class);
            // Gson returns null for a null or empty JSON string; such records have nothing to
            // refresh and are skipped.
            if(transferIds == null){
                continue;
            }

            Account accountFrom = globalData.getAccountByAccountId(transferIds.accountIdFrom);
            Account accountTo = globalData.getAccountByAccountId(transferIds.accountIdTo);

            // If an id no longer matches an account, the name already stored in the JSON is kept.
            if(accountFrom != null){
                transferIds.accountNameFrom = accountFrom.getName();
            }

            if(accountTo != null){
                transferIds.accountNameTo = accountTo.getName();
            }

            // -- Category
            repeatTransaction.setCategory(transferIds.accountNameFrom + " -> " + transferIds.accountNameTo);

            // -- toAccountId
            String toAccountIdJson = globalData.gson.toJson(transferIds);
            if(toAccountIdJson != null) {
                repeatTransaction.setToAccountId(toAccountIdJson);
            }

            repeatTransactionRepository.updateMultiple(repeatTransaction);

            // -- DataSync
            DataSyncRepository.getInstance().insert("RepeatTransaction" ,repeatTransaction.getRepeatTransactionId(), DataAction.UPDATE);
        }
    }

    /**
     * Same refresh as for repeat transactions, applied to ordinary transfer transactions and saved
     * with update rather than updateMultiple.
     */
    private void updateTransferTransaction(){
        TransactionRepository transactionRepository = TransactionRepository.getInstance();
        List<Transaction> transactionList = transactionRepository.allTransfer();
        for(Transaction transaction : transactionList){
            TransferIds transferIds = globalData.gson.fromJson(transaction.getToAccountId(), TransferIds.class);
            if(transferIds == null){
                continue;
            }

            Account accountFrom = globalData.getAccountByAccountId(transferIds.accountIdFrom);
            Account accountTo = globalData.getAccountByAccountId(transferIds.accountIdTo);

            // The category starts from the stored from-name and is replaced only when the account
            // is found, so the result matches the repeat-transaction version, e.g. "Cash -> Bank".
            String category = transferIds.accountNameFrom;
            if(accountFrom != null){
                transferIds.accountNameFrom = accountFrom.getName();
                category = transferIds.accountNameFrom;
            }

            if(accountTo != null){
                transferIds.accountNameTo = accountTo.getName();
            }
            category = category + " -> " + transferIds.accountNameTo;

            // -- Category
            transaction.setCategory(category);

            // -- toAccountId
            String toAccountIdJson = globalData.gson.toJson(transferIds);
            if(toAccountIdJson != null) {
                transaction.setToAccountId(toAccountIdJson);
            }

            transactionRepository.update(transaction);

            // -- DataSync
            DataSyncRepository.getInstance().insert("Transaction" ,transaction.getTransactionId(), DataAction.UPDATE);
        }
    }

    /**
     * Set this before the user can save or delete; the listener fires once per successful write,
     * on the UI thread.
     */
    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    /**
     * Callback signalling that a create, update or delete has been written.
     */
    public interface OnCompletedListener{
        void onCompleted();
    }
}

/*
 * Imports transactions from a CSV file chosen by the user, inside a dialog with no title bar that
 * starts the import as soon as its view is built. A background thread loads the existing accounts
 * and categories and buffers the whole file. It skips the header row and passes each later line to
 * createNewTransaction, which checks the fields and saves a transaction. Along the way it creates
 * any missing currency, account or category and queues a sync record for each one it creates.
 * After all rows it recalculates every account balance, then posts to the UI thread to show the
 * counts, list the rejection messages through MyAdapter and call the OnCompletedListener.
 */
package com.obridex.controller.setting.importExport;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.Constant.ColorName;
import com.obridex.Constant.DataAction;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Currency;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyDateUtils;
import com.obridex.model.GlobalData;
import com.obridex.widget.customize.MyTableViewUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportCSVFragment extends BaseFragment{

    /**
     * Opened through the context's ContentResolver on the import thread, so setUri must be called
     * before onCreateView runs.
     */
    private Uri uri;
    View rootView;
    private TextView textViewMessage;
    private View viewProgressBar;
    private TextView textViewFilename;
    private TextView textViewTotalRecord;
    private TextView textViewTotalRecordRejected;
    private ProgressBar progressBar;
    /**
     * Appended to only on the UI thread. The adapter is told about new entries once, after the
     * import finishes. Counters are reset per run but this list is not.
     */
    private List<String> errorMessageList = new ArrayList<>();
    /**
     * Collected on the import thread and moved to errorMessageList on the UI thread.
     */
    private List<String> importErrorMessageList = new ArrayList<>();
    /**
     * Keys are account names in upper case, so lookups ignore case; an account created during the
     * import is added here so later rows with the same name reuse it.
     */
    private Map<String,Account> accountNameMap = new HashMap<>();
    /**
     * Upper-cased names kept alongside accountNameMap; createNewTransaction tests membership here
     * with indexOf, then reads the account from the map.
     */
    private List<String> accountNames = new ArrayList<>();
    /**
     * Sorted by sequence; getCategory searches it and reloads it after creating a category, so
     * later rows in the same file find the new one.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * Set to strict parsing before each import, so "31/2/24" fails instead of rolling over.
     * Two-digit years resolve to within 80 years before and 20 after now. The instance is used
     * only from the import thread.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d/M/yy");
    /**
     * Taken once when the fragment is created, so every transaction, account, currency and
     * category made by the import shares the same created and updated time.
     */
    private Date currentDate = new Date();
    /**
     * Both counters are written on the import thread and read on the UI thread only after all rows
     * are processed.
     */
    private int totalRecordImported = 0;
    private int totalRecordRejected = 0;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter; // Class defined below to connect data source(list) to the recycler view.
    private RecyclerView.LayoutManager layoutManager ; // Layout manager that lays out each card in the RecycleView.
    /**
     * Optional; called on the UI thread after the results are shown, and not called when the
     * fragment has no activity by then.
     */
    private OnCompletedListener onCompletedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_import_csv, container, false);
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

        textViewMessage = rootView.findViewById(R.id.textViewMessage);
        viewProgressBar = rootView.findViewById(R.id.viewProgressBar);
        textViewFilename = rootView.findViewById(R.id.textViewFilename);
        textViewTotalRecord = rootView.findViewById(R.id.textViewTotalRecord);
        textViewTotalRecordRejected = rootView.findViewById(R.id.textViewTotalRecordRejected);
        progressBar = rootView.findViewById(R.id.progressBar);

        initButtonCallBack();
        // The adapter must exist before startImportCsvFile, because the result Runnable calls
        // notifyDataSetChanged on it.
        initRecycleView();
        startImportCsvFile();
    }

    private void initButtonCallBack() {

        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog; nothing here stops an import thread that is still running.
                dismiss();
            }
        });
    }

    private void initRecycleView(){

        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void startImportCsvFile(){

        // Counters and on-screen results are reset for the new run, and the progress views show
        // while the thread works.
        totalRecordImported = 0;
        totalRecordRejected = 0;
        simpleDateFormat.setLenient(false);
        viewProgressBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textViewMessage.setText(R.string.importing);
        textViewFilename.setText("");
        textViewTotalRecord.setText("");
        textViewTotalRecordRejected.setText("");

        // File and database work runs on this plain thread; only the final result is posted to the
        // UI thread.
        Thread thread = new Thread( new Runnable() {

            public void run() {

                try {

                    // Stays empty on success; any exception from reading the file or importing
                    // rows replaces it with a fixed message shown instead of the completed text.
                    String errorMessage = "";

                    initAllAccounts();
                    // Accounts and categories are loaded once here, then kept current by the row
                    // code as it creates new ones.
                    categoryList = CategoryRepository.getInstance().allSortBySequence();

                    try {

                        InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {

                            // Copies the stream into memory one byte at a time; an IOException
                            // stops the copy, but the bytes read so far are still parsed below.
                            int b = inputStream.read();
                            while (b != -1) {
                                baos.write(b);
                                b = inputStream.read();
                            }

                        } catch (IOException ie ){
                            ie.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                            } catch( Exception e ){
                                e.printStackTrace();
                            }
                        }

                        // The buffered bytes are decoded as UTF-8 and read line by line; readLine
                        // ends a line at \n, \r or \r\n, so a quoted field holding a line break is
                        // split across two rows.
                        BufferedReader br= new BufferedReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), "UTF-8"));
                        String line = "";
                        int rowNumber = 0;
                        // Row 0 is taken as the header and skipped; row numbers in messages count
                        // from that header, so the first data line is reported as row 1.
                        while ((line = br.readLine())!=null){

                            // Title
                            if( rowNumber != 0) {
                                createNewTransaction(line, rowNumber);
                            }
                            rowNumber++;
                        }

                        // ReCalculate all account balance...
                        for( Account account : AccountRepository.getInstance().all() ){
                            // Runs once after every row is processed; if an exception ends the
                            // loop early, this is skipped along with the remaining rows, and the
                            // counters keep the rows handled so far.
                            DbSyncUtils.reCalculateAccountAndBalance(account.getAccountId());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = "File content invalid!";
                    }

                    // Show the result on the UI thread
                    Activity activity = getLifecycleActivity();
                    // With no activity left, nothing is shown and the listener is not called,
                    // though the rows already saved stay saved.
                    if( activity != null ){

                        final String finalErrorMessage = errorMessage;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    progressBar.setVisibility(View.GONE);
                                    if( finalErrorMessage.isEmpty()) {
                                        textViewMessage.setText(R.string.completed);
                                    } else {

                                        textViewMessage.setText(finalErrorMessage);
                                    }

                                    // Set total import record
                                    textViewTotalRecord.setText(getString(R.string.total_import_record) + " " + Integer.toString(totalRecordImported));
                                    // The rejected line is blanked when nothing was rejected, so a
                                    // file of 10 valid rows shows only the import total with 10.
                                    if( totalRecordRejected > 0 ) {
                                        textViewTotalRecordRejected.setText(getString(R.string.total_rejected_record) + " " + Integer.toString(totalRecordRejected));
                                    } else {
                                        textViewTotalRecordRejected.setText("");
                                    }

                                    // Recycle view
                                    errorMessageList.addAll(importErrorMessageList);
                                    // Cleared after the copy so each message reaches
                                    // errorMessageList only once.
                                    importErrorMessageList.clear();
                                    // A full refresh is used because the new messages arrive as
                                    // one batch.
                                    myAdapter.notifyDataSetChanged();
                                    if( onCompletedListener != null ){
                                        onCompletedListener.onCompleted();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void initAllAccounts() {

        // Names are upper-cased for both the list and the map keys; if two accounts differ only in
        // case, the map keeps the later one in sequence order.
        for( Account account : AccountRepository.getInstance().allSortBySequence() ){
            String accountName = account.getName().toUpperCase();
            accountNames.add(accountName);
            accountNameMap.put(accountName, account);
        }
    }

    private void createNewTransaction(String line, int rowNumber){

        List<String> row;
        // Fields arrive untrimmed; each one is trimmed where it is read below.
        row = parseCsvLine(line);

        // Columns are fixed by position: 0 account, 1 currency code, 2 date, 3 type, 4 category, 5
        // amount, 6 remark. A blank line parses to two empty fields and is rejected here for its
        // account name.
        String accountName = row.get(0).trim();
        String currencyCode = row.get(1).trim().toUpperCase();
        if( accountName.isEmpty() ){

            totalRecordRejected += 1;
            importErrorMessageList.add(getString(R.string.row) + rowNumber + ", " + getString(R.string.import_account_name_invalid));
            return;
        }

        // Only the length is checked, so any three characters pass: 'usd' becomes 'USD', and an
        // unknown code such as 'ABC' gets a new currency.
        if( currencyCode.length() != 3 ){

            totalRecordRejected += 1;
            importErrorMessageList.add(getString(R.string.row) + rowNumber + ", " + getString(R.string.import_currency_code_invalid));
            return;
        }

        // The currency, and below it the account, are created before the date, amount, type and
        // category checks, so a row rejected by those checks can still leave a new currency or
        // account behind.
        Currency currency = getCurrency(currencyCode);
        Account account;
        // An existing account is reused whatever its currency; the row's currency code only
        // matters when the account is new.
        if( accountNames.indexOf(accountName.toUpperCase()) < 0 ){

            // Create new account
            account = createNewAccount(accountName, currency);
            // Registered under the upper-cased name so later rows match it in any case, while the
            // stored account keeps the spelling from this first row.
            accountNameMap.put(accountName.toUpperCase(), account);
            accountNames.add(accountName.toUpperCase());

            List<Account> accounts = AccountRepository.getInstance().allSortBySequence();
            // The global account list is rebuilt from the database so it includes the account just
            // inserted.
            GlobalData.getInstance().initGlobalAccounts(accounts);

        } else {
            account = accountNameMap.get(accountName.toUpperCase());
        }

        String dateStr = row.get(2).trim();
        Date date;
        try {
            // The whole text must be consumed. "5/3/24 extra" is rejected.
            ParsePosition parsePosition = new ParsePosition(0);
            date = simpleDateFormat.parse(dateStr, parsePosition);
            // parse returns null when nothing matches; both failures become one exception so the
            // catch below counts the row as rejected.
            if( date == null || parsePosition.getIndex() != dateStr.length() ){
                throw new ParseException(dateStr, parsePosition.getErrorIndex());
            }
        } catch (Exception e) {
            totalRecordRejected += 1;
            importErrorMessageList.add(getString(R.string.row) + rowNumber + ", " + getString(R.string.import_date_invalid));
            return;
        }

        String amountStr = row.get(5).trim();
        // A blank amount is read as zero rather than rejected; a quoted '1,000' survives the split
        // but fails parseDouble and is rejected.
        if( amountStr.isEmpty() ){
            amountStr = "0";
        }

        double amount = 0;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (Exception e ){
            totalRecordRejected += 1;
            importErrorMessageList.add(getString(R.string.row) +  rowNumber +  ", " + getString(R.string.import_amount_not_numeric_invalid));
            return;
        }

        String transactionType = row.get(3).trim().toUpperCase();
        // The type is matched ignoring case and stored in its canonical spelling, so 'income' is
        // saved as 'Income'.
        if( transactionType.equals("Income".toUpperCase())){
            transactionType = "Income";
        } else if( transactionType.equals("Expense".toUpperCase())){
            transactionType = "Expense";
        } else {
            totalRecordRejected += 1;
            importErrorMessageList.add(getString(R.string.row) + rowNumber + ", " + getString(R.string.import_transaction_type_invalid));
            return;
        }

        String categoryName = row.get(4).trim();
        if( categoryName.isEmpty() ){
            totalRecordRejected += 1;
            importErrorMessageList.add(getString(R.string.row) + rowNumber + ", " + getString(R.string.import_category_invalid));
            return;
        }

        Transaction transaction = new Transaction();
        // The destination account is left blank, and each row gets a freshly generated id.
        transaction.setToAccountId("");
        transaction.setTransactionId(MyDatabase.generateId());
        transaction.setAccountId(account.getAccountId());
        transaction.setCreatedAt(currentDate);
        transaction.setUpdatedAt(currentDate);
        transaction.setTransactionDate(date);
        transaction.setAmount(amount);
        transaction.setType(transactionType);
        // Index 6 exists here because get(5) succeeded, so the row had at least six fields and
        // parseCsvLine padded it to seven; fields after the seventh are ignored.
        transaction.setRemark(row.get(6).trim());
        transaction.setCreatedBy(GlobalData.getInstance().localData.email);
        transaction.setUpdatedBy(GlobalData.getInstance().localData.email);
        transaction.setImageJson("");


        // Finds or creates the category for this name and type; the transaction stores the
        // category's name and color, not its id.
        Category category = getCategory(categoryName, transactionType);
        transaction.setCategory(category.getName());
        transaction.setCategoryColor(category.getColor());

        //*************************************
        // Save Transaction
        //*************************************
        TransactionRepository.getInstance().insert(transaction);
        // Each insert is paired with a sync record naming the table and the id, as for every
        // currency, account and category created here.
        DataSyncRepository.getInstance().insert("Transaction", transaction.getTransactionId(), DataAction.CREATE);

        MyDateUtils.getInstance().getDateNumber(date);

        // Counted only after the row is saved; every early return above counts as a rejection
        // instead.
        totalRecordImported += 1;
    }

    private Currency createCurrency(String currencyCode){

        // A currency created on import gets fixed defaults: symbol '$', two decimals, blank region
        // and country, and not marked as system.
        Currency currency = new Currency();
        currency.setUpdatedAt(currentDate);
        currency.setSystem(false);
        currency.setRegionCode("");
        currency.setDecimal(2);
        currency.setCurrencySymbol("$");
        currency.setCurrencyCode(currencyCode);
        currency.setCreatedAt(currentDate);
        currency.setCountryName("");

        CurrencyRepository.getInstance().insert(currency);
        // The sync record is keyed by the currency code, the same value getCurrency looks it up
        // by.
        DataSyncRepository.getInstance().insert("Currency", currency.getCurrencyCode(), DataAction.CREATE);

        return currency;
    }

    private Currency getCurrency(String currencyCode){

        // Looked up by the upper-cased code from the row; a currency is created only when none is
        // found.
        Currency currency = CurrencyRepository.getInstance().find(currencyCode);
        if( currency == null ){
            currency = createCurrency(currencyCode);
        }

        return currency;
    }

    private Account createNewAccount(String accountName, Currency currency ){

        Account account = new Account();
        // Symbol, country and decimals are copied from the currency, so an account made with a
        // newly created currency shows '$' and two decimals.
        account.setCurrencySymbol(currency.getCurrencySymbol());
        account.setCurrencyCountry(currency.getCountryName());
        account.setDecimal(currency.getDecimal());
        account.setSequence(AccountRepository.getInstance().getLastSequence());
        // The balance starts at zero and is set by the recalculation that runs after all rows.
        account.setBalance(0);
        account.setAutoSelected(false);
        account.setUpdatedAt(currentDate);
        account.setAccountId(MyDatabase.generateId());
        account.setCreatedAt(currentDate);
        account.setCurrencyCode(currency.getCurrencyCode());
        account.setOpeningBalance(0);
        account.setShared(false);
        account.setRemark("");
        account.setName(accountName);

        AccountRepository.getInstance().insertMultiple(account);
        DataSyncRepository.getInstance().insert("Account", account.getAccountId(), DataAction.CREATE);
        return account;
    }

    private Category getCategory( String categoryName, String transactionType){

        // Req : Search category by name and transactionType
        for( Category category : categoryList ){

            // Name and transaction type are both compared ignoring case, so 'food' matches an
            // existing Expense category 'Food' but not an Income category with that name.
            if( category.getName().toLowerCase().equals(categoryName.toLowerCase()) &&
                category.getTransactionType().toLowerCase().equals(transactionType.toLowerCase()) ) {
                return category;
            }
        }

        Category category = new Category();
        category.setCategoryId(MyDatabase.generateId());
        category.setName(categoryName);
        category.setCreatedAt(currentDate);
        category.setUpdatedAt(currentDate);
        category.setColor(ColorName.GREEN);
        category.setParentId("");

        // createNewTransaction passes only 'Income' or 'Expense'; this mapping turns any other
        // value into Expense.
        if( transactionType.toLowerCase().equals("Income".toLowerCase())) {
            transactionType = "Income";
        } else {
            transactionType = "Expense";
        }

        category.setTransactionType(transactionType);
        // The sequence comes from the repository's last value for this type.
        category.setSequence(CategoryRepository.getInstance().getLastSequence(transactionType));
        CategoryRepository.getInstance().insert(category);
        DataSyncRepository.getInstance().insert("Category", category.getCategoryId(), DataAction.CREATE);

        // Reloaded so the next row with this name and type finds the new category instead of
        // creating another.
        categoryList = CategoryRepository.getInstance().allSortBySequence();
        return category;
    }

    /**
     * Splits on commas outside double quotes, so a quoted "1,000" stays one field. Trailing empty
     * fields are kept, so "a,b,,," yields five fields.
     */
    private List<String> parseCsvLine(String line){

        // A comma splits only when the rest of the line holds an even number of quotes. For
        // a,"b,c" the comma after a has two quotes after it and splits; the one inside the quotes
        // has one and does not.
        String[] sp = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        List<String> row = new ArrayList<>();

        for( String text : sp ){

            // Remove last and first text \"
            text = text.replaceFirst("\"", "");
            // Drops the first quote wherever it is and everything from the last quote on, so "a
            // ""b"" c" becomes a ""b"" c before the doubled quotes collapse to a "b" c.
            int index = text.lastIndexOf("\"");
            if( index >= 0) {
                text = text.substring(0, index);
            }
            // A quote inside a quoted field is written doubled
            row.add(text.replace("\"\"", "\""));
        }

        // Only one empty field is added, so a six-field line gains its remark column while shorter
        // lines stay short.
        if( row.size() <= 6 ){
            row.add("");
        }

        return row;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    //***********************************************************
    // MyAdapter
    //***********************************************************
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageViewBackground;
            public TextView textViewMessage;

            public ViewHolder(View itemView) {
                super(itemView);

                imageViewBackground =  itemView.findViewById(R.id.imageViewBackground);
                textViewMessage = itemView.findViewById(R.id.textViewMessage);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_import_csv_list_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Each row shows one rejection message; the background image is chosen from the
            // position and the list size.
            String errorMessage = errorMessageList.get(position);
            holder.textViewMessage.setText(errorMessage);
            MyTableViewUtils.updateItemBackgroundImage( getContext(), holder.imageViewBackground, position, errorMessageList.size() );

        }

        @Override
        public int getItemCount() {

            return errorMessageList.size();
        }

    }

    //***********************************************************
    // Interface
    //***********************************************************
    public interface OnCompletedListener{

        /**
         * Called on the UI thread after an import's results are shown.
         */
        void onCompleted();
    }
}

/*
 * Keeps the local database and a sync server consistent in three flows: an incremental sync, a
 * full two-way merge, and importing a shared account. The incremental flow runs in two steps.
 * syncCloudDb groups the pending DataSync rows by table and posts them with the last server
 * timestamps. onSuccess then applies the server's rows and deletions, deletes the rows it sent,
 * and recomputes the balances of the affected accounts. The full merge compares updatedAt per
 * record and uploads whatever is newer locally. All flows share the isSyncing flag, and a request
 * started while it is set returns null.
 */
package com.obridex.library;

import com.obridex.Constant.DataAction;
import com.obridex.R;
import com.obridex.controller.setting.account.share.ImportShareAccountFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Currency;
import com.obridex.database.entity.DataSync;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.ShareLink;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.BudgetRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.LocalDeleteHistoryRepository;
import com.obridex.database.repository.RepeatTransactionRepository;
import com.obridex.database.repository.ShareLinkRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.http.HttpPost;
import com.obridex.model.AppSetting;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.DeleteHistory;
import com.obridex.object.dataSync.AccountDataSync;
import com.obridex.object.dataSync.BudgetDataSync;
import com.obridex.object.dataSync.CategoryDataSync;
import com.obridex.object.dataSync.CurrencyDataSync;
import com.obridex.object.dataSync.RepeatTransactionDataSync;
import com.obridex.object.dataSync.TransactionDataSync;
import com.obridex.object.httpObject.AccountShareStatus;
import com.obridex.object.httpObject.HttpDataSync;
import com.obridex.object.httpObject.HttpDataSyncResponse;
import com.obridex.object.httpObject.HttpFullDataSync;
import com.obridex.object.httpObject.HttpFullDataSyncResponse;
import com.obridex.object.httpObject.HttpFullDataSyncUpload;
import com.obridex.object.httpObject.HttpRegisterShareAccount;
import com.obridex.object.httpObject.HttpRegisterShareAccountResponse;
import com.obridex.object.httpObject.HttpRegisterShareAccountUploadData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A singleton that holds the state of the current sync between the request that starts it and the
 * callback that finishes it. Callers must reach it through getInstance.
 */
public class DbSyncUtils {
    /**
     * Built eagerly when the class loads. The settings are read from GlobalData on each use, since
     * a restore replaces GlobalData.appSetting.
     */
    private static final DbSyncUtils ourInstance = new DbSyncUtils();
    /**
     * Repositories are fetched once at construction. Every method reads and writes the local
     * tables through them.
     */
    private AccountRepository accountRepository = AccountRepository.getInstance();
    private BalanceRepository balanceRepository = BalanceRepository.getInstance();
    private BudgetRepository budgetRepository = BudgetRepository.getInstance();
    private CategoryRepository categoryRepository = CategoryRepository.getInstance();
    private CurrencyRepository currencyRepository = CurrencyRepository.getInstance();
    private RepeatTransactionRepository repeatTransactionRepository = RepeatTransactionRepository.getInstance();
    private TransactionRepository transactionRepository = TransactionRepository.getInstance();
    private LocalDeleteHistoryRepository localDeleteHistoryRepository = LocalDeleteHistoryRepository.getInstance();
    private ShareLinkRepository shareLinkRepository = ShareLinkRepository.getInstance();
    /**
     * Guard shared by the incremental, full and share-import flows. Each entry point that starts a
     * request sets it, and each success, error or refusal path clears it. A second syncCloudDb or
     * fullDataSync while it is set returns null instead of posting.
     */
    public boolean isSyncing = false;
    /**
     * Pending DataSync rows grouped by table name. syncCloudDb builds it and deleteSyncData
     * removes exactly these rows after a successful response. Rows recorded after the request was
     * built are not in the map, so they survive until the next sync.
     */
    private Map<String, List<DataSync>> dataSyncTableNameMap = new HashMap<>();

    /**
     * Always returns the same eagerly built instance, so every caller shares its isSyncing flag
     * and sync state.
     */
    public static DbSyncUtils getInstance() {
        return ourInstance;
    }

    /**
     * Holds the server function name from the last syncCloudDb call. Only that request uses it.
     */
    private String httpFunctionName = "";

    /**
     * Private so that ourInstance is the only instance.
     */
    private DbSyncUtils() {
    }

    /**
     * Returns null without posting when there is no token, sync is disallowed, or a sync is
     * already running. Otherwise it returns the started HttpPost. After a non-null return,
     * isSyncing stays true until onSuccess clears it. That can happen on parse failure, on refusal
     * or at the end of the merge.
     */
    public HttpPost syncCloudDb(String httpFunctionNameParam) {
        GlobalData globalData = GlobalData.getInstance();
        LocalData localData = GlobalData.getInstance().localData;
        AppSetting appSetting = globalData.appSetting;
        // Checked before isSyncing is set, so an early return never leaves the flag stuck.
        if (localData.token.isEmpty()) {
            return null;
        }
        if (!localData.isSyncAllowed) {
            return null;
        }
        if (isSyncing) {
            return null;
        }
        // Set before any work so that a second caller is turned away. Both per-sync collections
        // are then emptied so nothing carries over from an earlier run.
        isSyncing = true;
        dataSyncTableNameMap.clear();
        reCalculationAccountIdList.clear();

        httpFunctionName = httpFunctionNameParam;
        List<DataSync> dataSyncList = DataSyncRepository.getInstance().all();
        HttpDataSync httpDataSync = new HttpDataSync();
        httpDataSync.setToken(localData.token);
        httpDataSync.setDeviceId(localData.deviceId);
        // Groups the pending changes by table. For example, rows for Account, Transaction and
        // Account give two groups: Account with two rows and Transaction with one row.
        for (DataSync dataSync : dataSyncList) {
            List<DataSync> dataSyncListTemp = dataSyncTableNameMap.get(dataSync.getTableName());
            if (dataSyncListTemp == null) {
                dataSyncListTemp = new ArrayList<>();
                dataSyncTableNameMap.put(dataSync.getTableName(), dataSyncListTemp);
            }
            dataSyncListTemp.add(dataSync);
        }
        // Sends the last server timestamp seen for each table. This lets the response carry only
        // changes made after them. onSuccess stores the new values.
        httpDataSync.setAccountServerUpdateAt(appSetting.accountServerUpdateAt);
        httpDataSync.setBudgetServerUpdateAt(appSetting.budgetServerUpdateAt);
        httpDataSync.setCategoryServerUpdateAt(appSetting.categoryServerUpdateAt);
        httpDataSync.setCurrencyServerUpdateAt(appSetting.currencyServerUpdateAt);
        httpDataSync.setRepeatTransactionServerUpdateAt(appSetting.repeatTransactionServerUpdateAt);
        httpDataSync.setTransactionServerUpdateAt(appSetting.transactionServerUpdateAt);
        httpDataSync.setDeleteHistoryServerUpdatedAt(appSetting.deleteHistoryServerUpdatedAt);

        List<Account> accountList = accountRepository.all();
        List<String> accountIdList = new ArrayList<>();
        for (Account account : accountList) {
            accountIdList.add(account.getAccountId());
        }

        // With no local accounts the account id list is left unset rather than sent empty.
        if (accountIdList.size() > 0) {
            httpDataSync.setAccountIdList(accountIdList);
        }

        // Only the six table names below add data to the payload. Groups under any other name are
        // still kept in the map, so deleteSyncData removes them after a successful response.
        for (Map.Entry<String, List<DataSync>> entry : dataSyncTableNameMap.entrySet()) {
            String tableName = entry.getKey();
            List<DataSync> dataSyncListTemp = entry.getValue();
            switch (tableName) {
                case "Account": {
                    createAccountDataSync(dataSyncListTemp, httpDataSync);
                    break;
                }
                case "Budget": {
                    createBudgetDataSync(dataSyncListTemp, httpDataSync);
                    break;
                }
                case "Category": {
                    createCategoryDataSync(dataSyncListTemp, httpDataSync);
                    break;
                }
                case "Currency": {
                    createCurrencyDataSync(dataSyncListTemp, httpDataSync);
                    break;
                }
                case "RepeatTransaction": {
                    createRepeatTransactionDataSync(dataSyncListTemp, httpDataSync);
                    break;
                }
                case "Transaction": {
                    createTransactionDataSync(dataSyncListTemp, httpDataSync);
                    break;
                }
            }
        }

        // The request is sent to whatever function name the caller passed in. The response is
        // handled by onSuccess.
        String jsonString = globalData.gson.toJson(httpDataSync);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request(httpFunctionName, jsonString);
        return httpPost;
    }

    /**
     * Turns pending Account changes into payload entries. A DELETE entry carries null data because
     * the row is already gone. Any other action whose row can no longer be found is skipped, yet
     * its DataSync row stays in the map and is removed after success.
     */
    private void createAccountDataSync(List<DataSync> dataSyncList, HttpDataSync httpDataSync) {
        // Replaces any earlier list on the payload, so each call starts from an empty list.
        httpDataSync.setAccountDataSyncList(new ArrayList<AccountDataSync>());
        for (DataSync dataSync : dataSyncList) {
            AccountDataSync accountDataSync = new AccountDataSync();
            accountDataSync.setTableName(dataSync.getTableName());
            accountDataSync.setRecordId(dataSync.getRecordId());
            accountDataSync.setDataAction(dataSync.getDataAction());
            if (dataSync.getDataAction().equals(DataAction.DELETE)) {
                accountDataSync.setData(null);
            } else {
                Account account = accountRepository.find(dataSync.getRecordId());
                if (account == null) {
                    continue;
                }
                accountDataSync.setData(account);
            }
            httpDataSync.getAccountDataSyncList().add(accountDataSync);
        }
    }

    /**
     * Same rules as createAccountDataSync for Budget rows. DELETE sends null data, and a missing
     * row for any other action is left out of the payload.
     */
    private void createBudgetDataSync(List<DataSync> dataSyncList, HttpDataSync httpDataSync) {
        httpDataSync.setBudgetDataSyncList(new ArrayList<BudgetDataSync>());
        for (DataSync dataSync : dataSyncList) {
            BudgetDataSync budgetDataSync = new BudgetDataSync();
            budgetDataSync.setTableName(dataSync.getTableName());
            budgetDataSync.setRecordId(dataSync.getRecordId());
            budgetDataSync.setDataAction(dataSync.getDataAction());
            if (dataSync.getDataAction().equals(DataAction.DELETE)) {
                budgetDataSync.setData(null);
            } else {
                Budget budget = budgetRepository.find(dataSync.getRecordId());
                if (budget == null) {
                    continue;
                }
                budgetDataSync.setData(budget);
            }
            httpDataSync.getBudgetDataSyncList().add(budgetDataSync);
        }
    }

    /**
     * Same rules as createAccountDataSync for Category rows, looked up by the pending row's record
     * id.
     */
    private void createCategoryDataSync(List<DataSync> dataSyncList, HttpDataSync httpDataSync) {
        httpDataSync.setCategoryDataSyncList(new ArrayList<CategoryDataSync>());
        for (DataSync dataSync : dataSyncList) {
            CategoryDataSync categoryDataSync = new CategoryDataSync();
            categoryDataSync.setTableName(dataSync.getTableName());
            categoryDataSync.setRecordId(dataSync.getRecordId());
            categoryDataSync.setDataAction(dataSync.getDataAction());
            if (dataSync.getDataAction().equals(DataAction.DELETE)) {
                categoryDataSync.setData(null);
            } else {
                Category category = categoryRepository.find(dataSync.getRecordId());
                if (category == null) {
                    continue;
                }
                categoryDataSync.setData(category);
            }
            httpDataSync.getCategoryDataSyncList().add(categoryDataSync);
        }
    }

    /**
     * Same rules as createAccountDataSync for Currency rows. The record id is used as the currency
     * code in the lookup.
     */
    private void createCurrencyDataSync(List<DataSync> dataSyncList, HttpDataSync httpDataSync) {
        httpDataSync.setCurrencyDataSyncList(new ArrayList<CurrencyDataSync>());
        for (DataSync dataSync : dataSyncList) {
            CurrencyDataSync currencyDataSync = new CurrencyDataSync();
            currencyDataSync.setTableName(dataSync.getTableName());
            currencyDataSync.setRecordId(dataSync.getRecordId());
            currencyDataSync.setDataAction(dataSync.getDataAction());
            if (dataSync.getDataAction().equals(DataAction.DELETE)) {
                currencyDataSync.setData(null);
            } else {
                Currency currency = currencyRepository.find(dataSync.getRecordId());
                if (currency == null) {
                    continue;
                }
                currencyDataSync.setData(currency);
            }
            httpDataSync.getCurrencyDataSyncList().add(currencyDataSync);
        }
    }

    /**
     * Same rules as createAccountDataSync for RepeatTransaction rows.
     */
    private void createRepeatTransactionDataSync(List<DataSync> dataSyncList, HttpDataSync httpDataSync) {
        httpDataSync.setRepeatTransactionDataSyncList(new ArrayList<RepeatTransactionDataSync>());
        for (DataSync dataSync : dataSyncList) {
            RepeatTransactionDataSync repeatTransactionDataSync = new RepeatTransactionDataSync();
            repeatTransactionDataSync.setTableName(dataSync.getTableName());
            repeatTransactionDataSync.setRecordId(dataSync.getRecordId());
            repeatTransactionDataSync.setDataAction(dataSync.getDataAction());
            if (dataSync.getDataAction().equals(DataAction.DELETE)) {
                repeatTransactionDataSync.setData(null);
            } else {
                RepeatTransaction repeatTransaction = repeatTransactionRepository.find(dataSync.getRecordId());
                if (repeatTransaction == null) {
                    continue;
                }
                repeatTransactionDataSync.setData(repeatTransaction);
            }
            httpDataSync.getRepeatTransactionDataSyncList().add(repeatTransactionDataSync);
        }
    }

    /**
     * Same rules as createAccountDataSync for Transaction rows. DELETE entries carry only the
     * record id and action.
     */
    private void createTransactionDataSync(List<DataSync> dataSyncList, HttpDataSync httpDataSync) {
        httpDataSync.setTransactionDataSyncList(new ArrayList<TransactionDataSync>());
        for (DataSync dataSync : dataSyncList) {
            TransactionDataSync transactionDataSync = new TransactionDataSync();
            transactionDataSync.setTableName(dataSync.getTableName());
            transactionDataSync.setRecordId(dataSync.getRecordId());
            transactionDataSync.setDataAction(dataSync.getDataAction());
            if (dataSync.getDataAction().equals(DataAction.DELETE)) {
                transactionDataSync.setData(null);
            } else {
                Transaction transaction = transactionRepository.find(dataSync.getRecordId());
                if (transaction == null) {
                    continue;
                }
                transactionDataSync.setData(transaction);
            }
            httpDataSync.getTransactionDataSyncList().add(transactionDataSync);
        }
    }

    /**
     * Applies the response to a syncCloudDb request. The order of steps matters. The server rows
     * are upserted first, then the new timestamps are taken. Share statuses and server deletions
     * are applied next, and the global account cache is refreshed. The pending rows that were sent
     * are dropped, and the collected accounts are recalculated. Settings are persisted at the end.
     */
    public void onSuccess(String result) {
        GlobalData globalData = GlobalData.getInstance();
        LocalData localData = GlobalData.getInstance().localData;
        AppSetting appSetting = globalData.appSetting;
        HttpDataSyncResponse httpDataSyncResponse = globalData.gson.fromJson(result, HttpDataSyncResponse.class);
        // A body that parses to null ends the sync with nothing applied. The pending rows stay, so
        // the next sync sends them again.
        if (httpDataSyncResponse == null) {
            isSyncing = false;
            return;
        }
        // A refusal is stored in local data and saved, so later syncCloudDb and fullDataSync calls
        // return null at their guard. The pending rows are kept.
        if (!httpDataSyncResponse.isSyncAllowed()) {
            localData.isSyncAllowed = false;
            globalData.saveLocalData();
            isSyncing = false;
            return;
        }
        // Upserts run in this fixed order. Only transactionSync adds entries to the recalculation
        // list.
        accountSync(httpDataSyncResponse);
        budgetSync(httpDataSyncResponse);
        currencySync(httpDataSyncResponse);
        categorySync(httpDataSyncResponse);
        repeatTransactionSync(httpDataSyncResponse);
        transactionSync(httpDataSyncResponse);

        // These values are only kept in memory here. saveAppSettingData near the end writes them
        // out, so they are lost if an exception interrupts the steps between.
        appSetting.accountServerUpdateAt = httpDataSyncResponse.getAccountServerUpdateAt();
        appSetting.budgetServerUpdateAt = httpDataSyncResponse.getBudgetServerUpdateAt();
        appSetting.categoryServerUpdateAt = httpDataSyncResponse.getCategoryServerUpdateAt();
        appSetting.currencyServerUpdateAt = httpDataSyncResponse.getCurrencyServerUpdateAt();
        appSetting.repeatTransactionServerUpdateAt = httpDataSyncResponse.getRepeatTransactionServerUpdateAt();
        appSetting.transactionServerUpdateAt = httpDataSyncResponse.getTransactionServerUpdateAt();
        appSetting.deleteHistoryServerUpdatedAt = httpDataSyncResponse.getDeleteHistoryServerUpdatedAt();

        // Runs after the upserts, so an account that the server both sent and marked blocked is
        // still removed.
        shareAccountStatusSync(httpDataSyncResponse);
        deleteRecord(httpDataSyncResponse);

        // Must happen before the recalculation loop, because reCalculateAccountAndBalance looks
        // accounts up in GlobalData. Accounts inserted or deleted by this response would otherwise
        // be missing or stale.
        globalData.initGlobalAccounts(accountRepository.all());

        // Deletes only the rows gathered when the request was built. The Account UPDATE rows that
        // the recalculation below inserts are created afterwards, so they stay for the next sync.
        deleteSyncData();

        // targetAccountId is added only when set and not already listed, so it is recalculated
        // once even if the transactions named it too.
        if (!targetAccountId.isEmpty() && reCalculationAccountIdList.indexOf(targetAccountId) < 0) {
            reCalculationAccountIdList.add(targetAccountId);
        }
        for (String accountId : reCalculationAccountIdList) {
            reCalculateAccountAndBalance(accountId);
        }

        //reset
        targetAccountId = "";

        // Local data is saved along with the settings. This also covers any change made elsewhere
        // in this run.
        globalData.saveLocalData();
        globalData.saveAppSettingData();
        isSyncing = false;
    }

    /**
     * Upserts server accounts by account id. An existing row keeps its local id so that the update
     * targets it rather than adding a duplicate. A null list means no account changes.
     */
    private void accountSync(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getAccountList() == null) {
            return;
        }
        for (Account account : httpDataSyncResponse.getAccountList()) {
            Account accountLocal = accountRepository.find(account.getAccountId());
            if (accountLocal == null) {
                accountRepository.insert(account);
            } else {
                account.setLocalId(accountLocal.getLocalId());
                accountRepository.updateMultiple(account);
            }
        }
    }

    /**
     * Upserts server budgets by budget id, keeping the local id of any existing row.
     */
    private void budgetSync(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getBudgetList() == null) {
            return;
        }
        for (Budget budget : httpDataSyncResponse.getBudgetList()) {
            Budget budgetLocal = budgetRepository.find(budget.getBudgetId());
            if (budgetLocal == null) {
                budgetRepository.insert(budget);
            } else {
                budget.setLocalId(budgetLocal.getLocalId());
                budgetRepository.updateMultiple(budget);
            }
        }
    }

    /**
     * Upserts server categories by category id, keeping the local id of an existing row. Existing
     * rows go through update rather than updateMultiple.
     */
    private void categorySync(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getCategoryList() == null) {
            return;
        }
        for (Category category : httpDataSyncResponse.getCategoryList()) {
            Category categoryLocal = categoryRepository.find(category.getCategoryId());
            if (categoryLocal == null) {
                categoryRepository.insert(category);
            } else {
                category.setLocalId(categoryLocal.getLocalId());
                categoryRepository.update(category);
            }
        }
    }

    /**
     * Upserts server currencies keyed by currency code, keeping the local id of an existing row.
     */
    private void currencySync(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getCurrencyList() == null) {
            return;
        }
        for (Currency currency : httpDataSyncResponse.getCurrencyList()) {
            Currency currencyLocal = currencyRepository.find(currency.getCurrencyCode());
            if (currencyLocal == null) {
                currencyRepository.insert(currency);
            } else {
                currency.setLocalId(currencyLocal.getLocalId());
                currencyRepository.update(currency);
            }
        }
    }

    /**
     * Upserts server repeat transactions by their id, keeping the local id of an existing row.
     */
    private void repeatTransactionSync(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getRepeatTransactionList() == null) {
            return;
        }
        for (RepeatTransaction repeatTransaction : httpDataSyncResponse.getRepeatTransactionList()) {
            RepeatTransaction repeatTransactionLocal = repeatTransactionRepository.find(repeatTransaction.getRepeatTransactionId());
            if (repeatTransactionLocal == null) {
                repeatTransactionRepository.insert(repeatTransaction);
            } else {
                repeatTransaction.setLocalId(repeatTransactionLocal.getLocalId());
                repeatTransactionRepository.updateMultiple(repeatTransaction);
            }
        }
    }

    /**
     * Upserts server transactions and records every account whose balance may have changed. For an
     * existing transaction, the account id stored locally is added before the row is overwritten.
     * So a transaction moved from account A to account B puts both A and B on the list.
     */
    private void transactionSync(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getTransactionList() == null) {
            return;
        }
        for (Transaction transaction : httpDataSyncResponse.getTransactionList()) {
            Transaction transactionLocal = transactionRepository.find(transaction.getTransactionId());
            if (transactionLocal == null) {
                transactionRepository.insert(transaction);
            } else {
                // indexOf keeps the list free of duplicates, so each account is recalculated at
                // most once from this method.
                if (reCalculationAccountIdList.indexOf(transactionLocal.getAccountId()) < 0) {
                    reCalculationAccountIdList.add(transactionLocal.getAccountId());
                }
                transaction.setLocalId(transactionLocal.getLocalId());
                transactionRepository.updateMultiple(transaction);
            }
            if (reCalculationAccountIdList.indexOf(transaction.getAccountId()) < 0) {
                reCalculationAccountIdList.add(transaction.getAccountId());
            }
        }
    }

    /**
     * Removes the local copy of any shared account that the server reports as blocked or no longer
     * shared. Accounts with neither flag are left as they are.
     */
    private void shareAccountStatusSync(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getAccountShareStatusList() == null) {
            return;
        }
        for (AccountShareStatus accountShareStatus : httpDataSyncResponse.getAccountShareStatusList()) {
            if (accountShareStatus.isBlocked() || accountShareStatus.isShareDeleted()) {
                accountRepository.deleteByAccountId(accountShareStatus.getAccountId());
            }
        }
    }

    /**
     * Filled by transactionSync and deleteRecord with accounts whose transactions changed, and
     * consumed in onSuccess. It is cleared at the start of each syncCloudDb.
     */
    private List<String> reCalculationAccountIdList = new ArrayList<>();
    /**
     * Applies deletions that were made on other devices, using table name and record id. Unknown
     * table names are ignored.
     */
    private void deleteRecord(HttpDataSyncResponse httpDataSyncResponse) {
        if (httpDataSyncResponse.getDeleteHistoryList() == null) {
            return;
        }
        for (DeleteHistory deleteHistory : httpDataSyncResponse.getDeleteHistoryList()) {
            switch (deleteHistory.getTableName()) {
                case "Account": {
                    accountRepository.deleteByAccountId(deleteHistory.getRecordId());
                    // The cache is refreshed first, so the deleted account is no longer found.
                    // reCalculateAccountAndBalance therefore only clears that account's balance
                    // rows and returns.
                    updateGlobalAccount();
                    reCalculateAccountAndBalance(deleteHistory.getRecordId());
                    break;
                }
                case "Budget": {
                    budgetRepository.deleteByBudgetId(deleteHistory.getRecordId());
                    break;
                }
                case "Category": {
                    categoryRepository.deleteByCategoryId(deleteHistory.getRecordId());
                    break;
                }
                case "Currency": {
                    currencyRepository.deleteByCurrencyCode(deleteHistory.getRecordId());
                    break;
                }
                case "RepeatTransaction": {
                    repeatTransactionRepository.deleteByRepeatTransactionId(deleteHistory.getRecordId());
                    break;
                }
                case "Transaction": {
                    // The transaction is looked up before deletion to learn which account to
                    // recalculate. An id that is not found locally changes nothing. This add has
                    // no duplicate check, so an account can be listed, and recalculated, more than
                    // once.
                    Transaction transaction = transactionRepository.find(deleteHistory.getRecordId());
                    if (transaction != null) {
                        reCalculationAccountIdList.add(transaction.getAccountId());
                        transactionRepository.deleteByTransactionId(deleteHistory.getRecordId());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Deletes the DataSync rows that were sent, group by group, then empties the map. This leaves
     * nothing to delete a second time.
     */
    private void deleteSyncData() {
        DataSyncRepository dataSyncRepository = DataSyncRepository.getInstance();
        for (Map.Entry<String, List<DataSync>> entry : dataSyncTableNameMap.entrySet()) {
            List<DataSync> dataSyncListTemp = entry.getValue();
            dataSyncRepository.deleteMultiple(dataSyncListTemp);
        }
        dataSyncTableNameMap.clear();
    }

    /**
     * Rebuilds an account's per-day balance rows and its current balance from the opening balance
     * and its transactions. All existing balance rows are deleted first, so days that no longer
     * have transactions lose their rows. If GlobalData does not know the account, only that
     * deletion happens.
     */
    public static void reCalculateAccountAndBalance(String accountId) {
        BalanceRepository balanceRepository = BalanceRepository.getInstance();
        TransactionRepository transactionRepository = TransactionRepository.getInstance();
        balanceRepository.deleteBalanceByAccountId(accountId);

        Account account = GlobalData.getInstance().getAccountByAccountId(accountId);
        if (account == null) {
            return;
        }
        List<Transaction> transactionList = transactionRepository.getTransactionByAccountId(accountId);
        // With no transactions the balance falls back to the opening balance. No DataSync row is
        // recorded on this path.
        if (transactionList.size() <= 0) {
            account.setBalance(account.getOpeningBalance());
            AccountRepository.getInstance().updateMultiple(account);
            return;
        }
        // Running total in the order the repository returns the transactions. For example, opening
        // 100, an Expense of 30, then an Income of 50 on the same day gives 70 and then 120. That
        // day's single row ends at 120.
        double balanceTmp = account.getOpeningBalance();
        for (Transaction trans : transactionList) {
            // The transaction date formatted as yyyyMMdd and parsed to an int serves as the key of
            // the day's balance row.
            int date = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(trans.getTransactionDate()));
            Balance balance = balanceRepository.getBalance(accountId, date);
            if (balance == null) { //create a new balance record
                balance = balanceRepository.createBalance(accountId, date);
            }
            // Only the exact type string Expense subtracts. Any other type adds its amount.
            if (trans.getType().equals("Expense")) {
                balanceTmp -= trans.getAmount();
            } else {
                balanceTmp += trans.getAmount();
            }
            balance.setBalance(balanceTmp);
            balanceRepository.updateMultiple(balance);
        }
        account.setBalance(balanceTmp);
        AccountRepository.getInstance().updateMultiple(account);
        // Queues the recalculated account for upload on the next incremental sync.
        DataSyncRepository.getInstance().insert("Account", accountId, DataAction.UPDATE);
    }

    /**
     * Not read by any method shown here.
     */
    private int sleepTimeInMicroSecond = 10000;
    /**
     * totalRecords is the number of server records in a full sync, and totalFinish counts those
     * processed by the per-table merges. For example, 3 accounts and 2 budgets give totalRecords
     * 5, and totalFinish reaches 5 once both merges finish. Both are reset when fullDataSync
     * starts.
     */
    private int totalRecords = 0, totalFinish = 0;
    /**
     * Starts a full sync by asking the server for all its records. It uses the same guards as
     * syncCloudDb and returns null when any guard fails. Only the token and device id are sent.
     */
    public HttpPost fullDataSync() {
        GlobalData globalData = GlobalData.getInstance();
        LocalData localData = GlobalData.getInstance().localData;
        if (localData.token.isEmpty()) {
            return null;
        }
        if (!localData.isSyncAllowed) {
            return null;
        }
        if (isSyncing) {
            return null;
        }
        isSyncing = true;
        totalRecords = 0;
        totalFinish = 0;

        HttpFullDataSync data = new HttpFullDataSync();
        data.setDeviceId(localData.deviceId);
        data.setToken(localData.token);

        String jsonString = globalData.gson.toJson(data);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("full-data-sync", jsonString);
        return httpPost;
    }

    /**
     * Merges a full server snapshot into the local tables and starts an upload of everything that
     * is newer or exists only locally. It returns false when the body is empty or sync is refused,
     * and true once the upload request has been started. isSyncing is cleared before the upload
     * finishes. A successful upload then runs an incremental sync on a new thread.
     */
    public boolean onFullDataSyncSuccess(String result) {
        GlobalData globalData = GlobalData.getInstance();
        LocalData localData = GlobalData.getInstance().localData;
        AppSetting appSetting = globalData.appSetting;
        HttpFullDataSyncResponse httpFullDataSyncResponse = globalData.gson.fromJson(result, HttpFullDataSyncResponse.class);
        if (httpFullDataSyncResponse == null) {
            isSyncing = false;
            return false;
        }
        // The refusal is saved to local data, which blocks both later sync entry points.
        if (!httpFullDataSyncResponse.isSyncAllowed()) {
            isSyncing = false;
            localData.isSyncAllowed = false;
            globalData.saveLocalData();
            return false;
        }
        HttpFullDataSyncUpload data = new HttpFullDataSyncUpload();
        data.setToken(localData.token);
        data.setDeviceId(localData.deviceId);
        // The snapshot time is sent back with the upload. Every table timestamp below is also set
        // to it.
        data.setServerUpdatedAt(httpFullDataSyncResponse.getServerUpdatedAt());

        List<Account> accountList;
        List<Budget> budgetList;
        List<Category> categoryList;
        List<Currency> currencyList;
        List<RepeatTransaction> repeatTransactionList;
        List<Transaction> transactionList;

        // the server may leave any of the lists out
        totalRecords = (httpFullDataSyncResponse.getAccountList() == null ? 0 : httpFullDataSyncResponse.getAccountList().size())
                + (httpFullDataSyncResponse.getBudgetList() == null ? 0 : httpFullDataSyncResponse.getBudgetList().size())
                + (httpFullDataSyncResponse.getCategoryList() == null ? 0 : httpFullDataSyncResponse.getCategoryList().size())
                + (httpFullDataSyncResponse.getCurrencyList() == null ? 0 : httpFullDataSyncResponse.getCurrencyList().size())
                + (httpFullDataSyncResponse.getRepeatTransactionList() == null ? 0 : httpFullDataSyncResponse.getRepeatTransactionList().size())
                + (httpFullDataSyncResponse.getTransactionList() == null ? 0 : httpFullDataSyncResponse.getTransactionList().size());

        //sync account
        accountList = accountFullDataSync(httpFullDataSyncResponse);
        // An empty result leaves that list unset on the upload rather than sending an empty list.
        if (accountList != null && accountList.size() > 0) {
            data.setAccountList(accountList);
        }

        //sync Budget
        budgetList = budgetFullDataSync(httpFullDataSyncResponse);
        if (budgetList != null && budgetList.size() > 0) {
            data.setBudgetList(budgetList);
        }

        //sync Category
        categoryList = categoryFullDataSync(httpFullDataSyncResponse);
        if (categoryList != null && categoryList.size() > 0) {
            data.setCategoryList(categoryList);
        }

        //sync Currency
        currencyList = currencyFullDataSync(httpFullDataSyncResponse);
        if (currencyList != null && currencyList.size() > 0) {
            data.setCurrencyList(currencyList);
        }

        //sync RepeatTransaction
        repeatTransactionList = repeatTransactionFullDataSync(httpFullDataSyncResponse);
        if (repeatTransactionList != null && repeatTransactionList.size() > 0) {
            data.setRepeatTransactionList(repeatTransactionList);
        }

        //sync Transaction
        transactionList = transactionFullDataSync(httpFullDataSyncResponse);
        if (transactionList != null && transactionList.size() > 0) {
            data.setTransactionList(transactionList);
        }

        String jsonString = globalData.gson.toJson(data);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("full-data-sync-upload", jsonString);
        // The upload's success listener starts the incremental sync on a separate thread. Any
        // exception it throws is only printed.
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(final String result) {
                //all done start perform swipe data sync.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            globalData.mainActivity.performSwipeDataSync();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // All seven timestamps get the one snapshot time. The next incremental sync then asks only
        // for changes after it.
        appSetting.accountServerUpdateAt = httpFullDataSyncResponse.getServerUpdatedAt();
        appSetting.budgetServerUpdateAt = httpFullDataSyncResponse.getServerUpdatedAt();
        appSetting.categoryServerUpdateAt = httpFullDataSyncResponse.getServerUpdatedAt();
        appSetting.currencyServerUpdateAt = httpFullDataSyncResponse.getServerUpdatedAt();
        appSetting.repeatTransactionServerUpdateAt = httpFullDataSyncResponse.getServerUpdatedAt();
        appSetting.transactionServerUpdateAt = httpFullDataSyncResponse.getServerUpdatedAt();
        appSetting.deleteHistoryServerUpdatedAt = httpFullDataSyncResponse.getServerUpdatedAt();

        // The cache is reloaded before recalculation because reCalculateAccountAndBalance reads
        // accounts from GlobalData. Every local account is recalculated, and each one that has
        // transactions queues an Account UPDATE row.
        List<Account> localAccountList = accountRepository.all();
        GlobalData.getInstance().initGlobalAccounts(localAccountList);

        for (Account account : localAccountList) {
            reCalculateAccountAndBalance(account.getAccountId());
        }
        isSyncing = false;
        return true;
    }

    /**
     * Merges server accounts into the local table and returns the local accounts to upload. A
     * server account missing locally is inserted. When both exist, the newer updatedAt wins. For
     * example, local 2000 ms against server 1500 ms queues the local row, while equal times let
     * the server row overwrite. Local accounts absent from the server list are also returned.
     */
    private List<Account> accountFullDataSync(HttpFullDataSyncResponse httpFullDataSyncResponse) {
        if (httpFullDataSyncResponse.getAccountList() == null) {
            // A missing list becomes an empty list on the response object itself. The loop then
            // runs zero times and every local account counts as local-only.
            httpFullDataSyncResponse.setAccountList(new ArrayList<Account>());
        }
        List<Account> accountUpdateList = new ArrayList<>();
        Map<String, Account> accountMap = new HashMap<>();
        // Read before any insert, so accounts inserted from the server in this call are not
        // treated as local-only.
        List<Account> accountList = accountRepository.all();
        List<Account> updateAccountList = new ArrayList<>();
        for (Account account : httpFullDataSyncResponse.getAccountList()) {
            // Only the first server record with a given id is kept in the map. Later duplicates
            // are still merged one by one below.
            if (accountMap.get(account.getAccountId()) == null) {
                accountMap.put(account.getAccountId(), account);
            }
            Account accountLocal = accountRepository.find(account.getAccountId());
            if (accountLocal == null) {
                accountRepository.insertMultiple(account);
            } else {
                if (accountLocal.getUpdatedAt().getTime() > account.getUpdatedAt().getTime()) {
                    accountUpdateList.add(accountLocal);
                } else {
                    account.setLocalId(accountLocal.getLocalId());
                    updateAccountList.add(account);
                }
            }
            totalFinish++;
        }
        // Server-wins updates are written in one batch after the loop, while inserts are written
        // one at a time inside it.
        if (updateAccountList.size() > 0) {
            accountRepository.updateMultiple(updateAccountList);
        }
        for (Account account : accountList) {
            if (accountMap.get(account.getAccountId()) == null) {
                accountUpdateList.add(account);
            }
        }
        return accountUpdateList;
    }

    /**
     * Merges budgets by budget id with the same rules as accountFullDataSync. The result holds the
     * local rows that are newer and the local rows the server lacks.
     */
    private List<Budget> budgetFullDataSync(HttpFullDataSyncResponse httpFullDataSyncResponse) {
        if (httpFullDataSyncResponse.getBudgetList() == null) {
            httpFullDataSyncResponse.setBudgetList(new ArrayList<Budget>());
        }
        List<Budget> budgetUpdateList = new ArrayList<>();
        Map<String, Budget> budgetMap = new HashMap<>();
        List<Budget> budgetList = budgetRepository.all();
        List<Budget> updateBudgetList = new ArrayList<>();
        for (Budget budget : httpFullDataSyncResponse.getBudgetList()) {
            if (budgetMap.get(budget.getBudgetId()) == null) {
                budgetMap.put(budget.getBudgetId(), budget);
            }
            Budget budgetLocal = budgetRepository.find(budget.getBudgetId());
            if (budgetLocal == null) {
                budgetRepository.insertMultiple(budget);
            } else {
                if (budgetLocal.getUpdatedAt().getTime() > budget.getUpdatedAt().getTime()) {
                    budgetUpdateList.add(budgetLocal);
                } else {
                    budget.setLocalId(budgetLocal.getLocalId());
                    updateBudgetList.add(budget);
                }
            }
            totalFinish++;
        }
        if (updateBudgetList.size() > 0) {
            budgetRepository.updateMultiple(updateBudgetList);
        }
        for (Budget budget : budgetList) {
            if (budgetMap.get(budget.getBudgetId()) == null) {
                budgetUpdateList.add(budget);
            }
        }
        return budgetUpdateList;
    }

    /**
     * Merges categories by category id with the same rules as accountFullDataSync, returning the
     * local rows to upload.
     */
    private List<Category> categoryFullDataSync(HttpFullDataSyncResponse httpFullDataSyncResponse) {
        if (httpFullDataSyncResponse.getCategoryList() == null) {
            httpFullDataSyncResponse.setCategoryList(new ArrayList<Category>());
        }
        List<Category> categoryUpdateList = new ArrayList<>();
        Map<String, Category> categoryMap = new HashMap<>();
        List<Category> categoryList = categoryRepository.all();
        List<Category> updateCategoryList = new ArrayList<>();
        for (Category category : httpFullDataSyncResponse.getCategoryList()) {
            if (categoryMap.get(category.getCategoryId()) == null) {
                categoryMap.put(category.getCategoryId(), category);
            }
            Category categoryLocal = categoryRepository.find(category.getCategoryId());
            if (categoryLocal == null) {
                categoryRepository.insertMultiple(category);
            } else {
                if (categoryLocal.getUpdatedAt().getTime() > category.getUpdatedAt().getTime()) {
                    categoryUpdateList.add(categoryLocal);
                } else {
                    category.setLocalId(categoryLocal.getLocalId());
                    updateCategoryList.add(category);
                }
            }
            totalFinish++;
        }
        if (updateCategoryList.size() > 0) {
            categoryRepository.updateMultiple(updateCategoryList);
        }
        for (Category category : categoryList) {
            if (categoryMap.get(category.getCategoryId()) == null) {
                categoryUpdateList.add(category);
            }
        }
        return categoryUpdateList;
    }

    /**
     * Merges currencies keyed by currency code with the same rules as accountFullDataSync,
     * returning the local rows to upload.
     */
    private List<Currency> currencyFullDataSync(HttpFullDataSyncResponse httpFullDataSyncResponse) {
        if (httpFullDataSyncResponse.getCurrencyList() == null) {
            httpFullDataSyncResponse.setCurrencyList(new ArrayList<Currency>());
        }
        List<Currency> currencyUpdateList = new ArrayList<>();
        Map<String, Currency> currencyMap = new HashMap<>();
        List<Currency> currencyList = currencyRepository.all();
        List<Currency> updateCurrencyList = new ArrayList<>();
        for (Currency currency : httpFullDataSyncResponse.getCurrencyList()) {
            if (currencyMap.get(currency.getCurrencyCode()) == null) {
                currencyMap.put(currency.getCurrencyCode(), currency);
            }
            Currency currencyLocal = currencyRepository.find(currency.getCurrencyCode());
            if (currencyLocal == null) {
                currencyRepository.insertMultiple(currency);
            } else {
                if (currencyLocal.getUpdatedAt().getTime() > currency.getUpdatedAt().getTime()) {
                    currencyUpdateList.add(currencyLocal);
                } else {
                    currency.setLocalId(currencyLocal.getLocalId());
                    updateCurrencyList.add(currency);
                }
            }
            totalFinish++;
        }
        if (updateCurrencyList.size() > 0) {
            currencyRepository.updateMultiple(updateCurrencyList);
        }
        for (Currency currency : currencyList) {
            if (currencyMap.get(currency.getCurrencyCode()) == null) {
                currencyUpdateList.add(currency);
            }
        }
        return currencyUpdateList;
    }

    /**
     * Merges repeat transactions by their id with the same rules as accountFullDataSync, returning
     * the local rows to upload.
     */
    private List<RepeatTransaction> repeatTransactionFullDataSync(HttpFullDataSyncResponse httpFullDataSyncResponse) {
        if (httpFullDataSyncResponse.getRepeatTransactionList() == null) {
            httpFullDataSyncResponse.setRepeatTransactionList(new ArrayList<RepeatTransaction>());
        }
        List<RepeatTransaction> repeatTransactionUpdateList = new ArrayList<>();
        Map<String, RepeatTransaction> repeatTransactionMap = new HashMap<>();
        List<RepeatTransaction> repeatTransactionList = repeatTransactionRepository.all();
        List<RepeatTransaction> updateRepeatTransactionList = new ArrayList<>();
        for (RepeatTransaction repeatTransaction : httpFullDataSyncResponse.getRepeatTransactionList()) {
            if (repeatTransactionMap.get(repeatTransaction.getRepeatTransactionId()) == null) {
                repeatTransactionMap.put(repeatTransaction.getRepeatTransactionId(), repeatTransaction);
            }
            RepeatTransaction repeatTransactionLocal = repeatTransactionRepository.find(repeatTransaction.getRepeatTransactionId());
            if (repeatTransactionLocal == null) {
                repeatTransactionRepository.insertMultiple(repeatTransaction);
            } else {
                if (repeatTransactionLocal.getUpdatedAt().getTime() > repeatTransaction.getUpdatedAt().getTime()) {
                    repeatTransactionUpdateList.add(repeatTransactionLocal);
                } else {
                    repeatTransaction.setLocalId(repeatTransactionLocal.getLocalId());
                    updateRepeatTransactionList.add(repeatTransaction);
                }
            }
            totalFinish++;
        }
        if (updateRepeatTransactionList.size() > 0) {
            repeatTransactionRepository.updateMultiple(updateRepeatTransactionList);
        }
        for (RepeatTransaction repeatTransaction : repeatTransactionList) {
            if (repeatTransactionMap.get(repeatTransaction.getRepeatTransactionId()) == null) {
                repeatTransactionUpdateList.add(repeatTransaction);
            }
        }
        return repeatTransactionUpdateList;
    }

    /**
     * Merges transactions by transaction id with the same rules as accountFullDataSync. Balances
     * are not recalculated here; onFullDataSyncSuccess recalculates every account afterwards.
     */
    private List<Transaction> transactionFullDataSync(HttpFullDataSyncResponse httpFullDataSyncResponse) {
        if (httpFullDataSyncResponse.getTransactionList() == null) {
            httpFullDataSyncResponse.setTransactionList(new ArrayList<Transaction>());
        }
        List<Transaction> transactionUpdateList = new ArrayList<>();
        Map<String, Transaction> transactionMap = new HashMap<>();
        List<Transaction> transactionList = transactionRepository.all();
        List<Transaction> updateTransactionList = new ArrayList<>();
        for (Transaction transaction : httpFullDataSyncResponse.getTransactionList()) {
            if (transactionMap.get(transaction.getTransactionId()) == null) {
                transactionMap.put(transaction.getTransactionId(), transaction);
            }
            Transaction transactionLocal = transactionRepository.find(transaction.getTransactionId());
            if (transactionLocal == null) {
                transactionRepository.insertMultiple(transaction);
            } else {
                if (transactionLocal.getUpdatedAt().getTime() > transaction.getUpdatedAt().getTime()) {
                    transactionUpdateList.add(transactionLocal);
                } else {
                    transaction.setLocalId(transactionLocal.getLocalId());
                    updateTransactionList.add(transaction);
                }
            }
            totalFinish++;
        }
        if (updateTransactionList.size() > 0) {
            transactionRepository.updateMultiple(updateTransactionList);
        }
        for (Transaction transaction : transactionList) {
            if (transactionMap.get(transaction.getTransactionId()) == null) {
                transactionUpdateList.add(transaction);
            }
        }
        return transactionUpdateList;
    }

    /**
     * Registers a share link for this user and imports the shared account. The reply is processed
     * on a new thread by onRegisterShareAccountSuccess. Unlike the other entry points, it sets
     * isSyncing without checking it first. A null response or an HTTP error clears the flag and
     * shows the connection error on the fragment.
     */
    public void registerShareAccount(final ImportShareAccountFragment fragment, String shareLinkId) {
        final GlobalData globalData = GlobalData.getInstance();
        LocalData localData = GlobalData.getInstance().localData;
        isSyncing = true;
        HttpRegisterShareAccount data = new HttpRegisterShareAccount();
        data.setShareLinkId(shareLinkId);
        data.setToken(localData.token);

        String jsonString = globalData.gson.toJson(data);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("register-shared-account", jsonString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    final HttpRegisterShareAccountResponse response = globalData.gson.fromJson(result, HttpRegisterShareAccountResponse.class);
                    if (response != null) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An exception while applying the reply is printed and only
                                    // clears isSyncing. The fragment's progress is not finished on
                                    // this path.
                                    onRegisterShareAccountSuccess(fragment, response);
                                }catch (Exception e1){
                                    e1.printStackTrace();
                                    isSyncing = false;
                                }
                            }
                        });
                        t.start();
                    } else {
                        isSyncing = false;
                        fragment.setProgressFinish();
                        fragment.setErrorMessage(R.string.connection_failed_please_try_later);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    isSyncing = false;
                    fragment.setProgressFinish();
                    fragment.setErrorMessage(R.string.connection_failed_please_try_later);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads every account from the database into the global cache. Call it after any account
     * insert or delete that later GlobalData lookups must see.
     */
    public void updateGlobalAccount() {
        List<Account> accountList = accountRepository.all();
        GlobalData.getInstance().initGlobalAccounts(accountList);
    }

    /**
     * Applies a share registration reply, trying each case in order. An expired link only shows a
     * message. A deleted link, or a share that is blocked or deleted for this user, removes the
     * local copy if GlobalData has one and shows the matching message. Otherwise it upserts the
     * account and link, merges the transactions, recalculates the account, and uploads the local
     * transactions that are newer or missing on the server.
     */
    private void onRegisterShareAccountSuccess(ImportShareAccountFragment fragment, HttpRegisterShareAccountResponse response) {
        GlobalData globalData = GlobalData.getInstance();
        LocalData localData = GlobalData.getInstance().localData;
        if (response.isShareLinkExpired()) {
            fragment.setErrorMessage(R.string.the_share_link_already_expired);
            isSyncing = false;
            fragment.setProgressFinish();
            return;
        }
        if (response.isShareLinkDeleted()) {
            Account account = response.getAccount();
            String accountId = account.getAccountId();
            if (globalData.getAccountByAccountId(accountId) != null) {
                accountRepository.deleteByAccountId(accountId);
                updateGlobalAccount();
            }
            fragment.setErrorMessage(R.string.the_share_link_has_been_deleted);
            isSyncing = false;
            fragment.setProgressFinish();
            return;
        }
        if (response.isBlocked() || response.isShareToUserDeleted()) {
            Account account = response.getAccount();
            String accountId = account.getAccountId();
            if (globalData.getAccountByAccountId(accountId) != null) {
                accountRepository.deleteByAccountId(accountId);
                updateGlobalAccount();
            }

            // When a reply is both blocked and deleted for this user, the deleted message wins.
            if (response.isShareToUserDeleted()) {
                fragment.setErrorMessage(R.string.this_account_has_been_deleted);
            } else {
                fragment.setErrorMessage(R.string.share_account_blocked_message);
            }

            isSyncing = false;
            fragment.setProgressFinish();
            return;
        }

        Account account = response.getAccount();
        String accountId = account.getAccountId();
        Account accountLocal = globalData.getAccountByAccountId(accountId);
        // Existence is judged from the GlobalData cache rather than the database. An account whose
        // row exists but is not cached would be inserted instead of updated.
        if (accountLocal != null) {
            account.setLocalId(accountLocal.getLocalId());
            accountRepository.updateMultiple(account);
        } else {
            accountRepository.insertMultiple(account);
        }
        // Refreshed before the recalculation at the end, which needs this account in the cache.
        updateGlobalAccount();

        String shareLinkId = response.getShareLinkId();
        ShareLink shareLink = shareLinkRepository.find(shareLinkId);
        // A known link is re-pointed at this account. A new link is created with the owner email
        // from the reply.
        if (shareLink != null) {
            shareLink.setAccountId(accountId);
            shareLinkRepository.updateMultiple(shareLink);
        } else {
            shareLink = new ShareLink();
            shareLink.setShareLinkId(shareLinkId);
            shareLink.setAccountId(accountId);
            shareLink.setOwnerEmail(response.getOwnerEmail());
            shareLinkRepository.insert(shareLink);
        }

        //sync transaction
        List<Transaction> transactionUploadList = new ArrayList<>();
        if (response.getTransactionList() != null) {
            for (Transaction transaction : response.getTransactionList()) {
                Transaction transactionLocal = transactionRepository.find(transaction.getTransactionId());
                if (transactionLocal != null) {
                    // Newer local rows are queued for upload. Otherwise the server row overwrites
                    // the local one, keeping its local id.
                    if (transactionLocal.getUpdatedAt().getTime() > transaction.getUpdatedAt().getTime()) {
                        transactionUploadList.add(transactionLocal);
                    } else {
                        transaction.setLocalId(transactionLocal.getLocalId());
                        transactionRepository.update(transaction);
                    }
                } else {
                    transactionRepository.insert(transaction);
                }
            }
        }
        // Finds local transactions of this account that the reply does not list; they are uploaded
        // too. Each one is matched by a linear scan of the reply, so the cost grows with local
        // count times reply count.
        List<Transaction> transactionList = transactionRepository.getTransactionByAccountId(shareLink.getAccountId());
        for (Transaction transaction : transactionList) {
            boolean isChecked = false;
            if (response.getTransactionList() != null) {
                for (Transaction transactionChecker : response.getTransactionList()) {
                    if (transactionChecker.getTransactionId().equals(transaction.getTransactionId())) {
                        isChecked = true;
                        break;
                    }
                }
            }
            if (!isChecked) {
                transactionUploadList.add(transaction);
            }
        }
        reCalculateAccountAndBalance(accountId);
        globalData.saveLocalData();
        globalData.saveAppSettingData();

        // The upload is started before success is reported, but its outcome is not awaited. The
        // success message is shown even if the upload later fails.
        registerShareAccountUploadData(shareLinkId, response.getServerUpdatedAt(), transactionUploadList);

        fragment.setErrorMessage(R.string.successful);
        fragment.setProgressFinish();
        isSyncing = false;
    }

    /**
     * Posts locally newer or server-missing transactions for a share link, along with the server
     * time from the reply. An empty list posts nothing. Both listeners are empty, so the result of
     * the request is not acted on.
     */
    private void registerShareAccountUploadData(String shareLinkId, long serverUpdatedAt, List<Transaction> transactionUploadList) {
        if (transactionUploadList.size() <= 0) {
            return;
        }
        final GlobalData globalData = GlobalData.getInstance();
        LocalData localData = GlobalData.getInstance().localData;
        HttpRegisterShareAccountUploadData data = new HttpRegisterShareAccountUploadData();
        data.setServerUpdatedAt(serverUpdatedAt);
        data.setShareLinkId(shareLinkId);
        data.setToken(localData.token);
        data.setTransactionList(transactionUploadList);

        String jsonString = globalData.gson.toJson(data);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("register-shared-account-upload-data", jsonString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Public. When non-empty, onSuccess adds it to the recalculation list and then resets it, so
     * it applies to one completed incremental sync only.
     */
    public String targetAccountId = "";
}

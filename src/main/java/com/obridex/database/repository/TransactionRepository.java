/*
 * Serves as the single access point to stored transactions. The monthly queries turn a reference
 * date into month bounds; the other methods forward reads, writes and raw queries to the DAO. The
 * DAO is taken from GlobalData's appDatabase when the eagerly created instance is built, and
 * initDao rebinds it. Renaming a category rewrites every matching transaction and then queues an
 * UPDATE sync entry for each through DataSyncRepository, which drops those entries when no login
 * token is set.
 */
package com.obridex.database.repository;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.Constant.DataAction;
import com.obridex.database.dao.TransactionDao;
import com.obridex.database.entity.DataSync;
import com.obridex.database.entity.Transaction;
import com.obridex.library.MyDateUtils;
import com.obridex.model.GlobalData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionRepository {
    private static final TransactionRepository ourInstance = new TransactionRepository();

    public static TransactionRepository getInstance() {
        return ourInstance;
    }

    private TransactionRepository() {

    }

    /**
     * Package-private, so classes in this package can use or replace it. The value comes from
     * whichever database GlobalData held when this singleton was first built.
     */
    TransactionDao transactionDao = GlobalData.getInstance().appDatabase.transactionDao();

    public void initDao() {
        transactionDao = GlobalData.getInstance().appDatabase.transactionDao();
    }

    public long insert(Transaction transaction) {
        return transactionDao.insert(transaction);
    }

    public void update(Transaction transaction) {
        transactionDao.updateMultiple(transaction);
    }

    /**
     * Expands transactionDate to the bounds that MyDateUtils returns from startOfMonth and
     * endOfMonth. Two dates that share those bounds therefore fetch the same rows for accountId.
     */
    public List<Transaction> getMonthlyTransactionByDate(Date transactionDate, String accountId) {
        Date startDate = MyDateUtils.getInstance().startOfMonth(transactionDate);
        Date endDate = MyDateUtils.getInstance().endOfMonth(transactionDate);
        return transactionDao.getMonthlyTransaction(startDate, endDate, accountId);
    }

    public List<Transaction> getMonthlyTransactionWithAmountSortDesc(Date transactionDate, String transactionType, String accountId) {
        Date startDate = MyDateUtils.getInstance().startOfMonth(transactionDate);
        Date endDate = MyDateUtils.getInstance().endOfMonth(transactionDate);
        return transactionDao.getMonthlyTransactionWithAmountSortDesc(startDate, endDate, transactionType, accountId);
    }

    /**
     * Uses the same DAO query as the monthly variant but with caller-supplied bounds, so ranges of
     * any length can be asked for.
     */
    public List<Transaction> getTransactionWithAmountSortDesc(Date startDate, Date endDate, String transactionType, String accountId) {
        return transactionDao.getMonthlyTransactionWithAmountSortDesc(startDate, endDate, transactionType, accountId);
    }

    public void deleteMultiple(Transaction... transaction) {
        transactionDao.deleteMultiple(transaction);
    }

    public void deleteByTransactionId(String transactionId) {
        transactionDao.deleteByTransactionId(transactionId);
    }

    public List<Transaction> getTransactionByAccountId(String accountId) {
        return transactionDao.getTransactionByAccountId(accountId);
    }

    public List<Transaction> getTransaction(Date startDate, Date endDate, String accountId) {
        return transactionDao.getTransaction(startDate, endDate, accountId);
    }

    public List<Transaction> getTransaction(Date startDate, Date endDate) {
        return transactionDao.getTransaction(startDate, endDate);
    }

    /**
     * Fetches rows in the date range for every listed account in one DAO call rather than one call
     * per account.
     */
    public List<Transaction> getTransactionByAccountIdList(Date startDate, Date endDate, List<String> accountIdList) {
        return transactionDao.getTransactionByAccountIdList(startDate, endDate, accountIdList);
    }

    public List<Transaction> all() {
        return transactionDao.all();
    }

    public List<Transaction> allTransfer() {
        return transactionDao.allTransfer();
    }

    public Transaction find(String transactionId) {
        return transactionDao.find(transactionId);
    }

    public void insertMultiple(Transaction... transactions) {
        transactionDao.insertMultiple(transactions);
    }

    public void insertMultiple(List<Transaction> transactionList) {
        transactionDao.insertMultiple(transactionList);
    }

    public void updateMultiple(Transaction... transactions) {
        transactionDao.updateMultiple(transactions);
    }

    public void updateMultiple(List<Transaction> transactionList) {
        transactionDao.updateMultiple(transactionList);
    }

    /**
     * Runs a query built by the caller, who must make it select columns that the DAO can map onto
     * Transaction.
     */
    public List<Transaction> getDataFromQuery(SupportSQLiteQuery query) {
        return transactionDao.getDataFromQuery(query);
    }

    public void deleteAll() {
        transactionDao.deleteAll();
    }

    // updateTransactionOnCategoryChanged, oldCategory to newCategory
    public void updateTransactionOnCategoryChanged(String oldCategory, String newCategory, String color) {
        // Each matching transaction gets the new name and color plus one DataSync row marked
        // UPDATE. For example, three transactions in the old category yield three updated rows and
        // three queued entries, while none yields two calls with empty lists.
        List<DataSync> dataSyncList = new ArrayList<>();
        List<Transaction> list = transactionDao.getTransactionByCategory(oldCategory);
        for (Transaction transaction : list) {
            transaction.setCategory(newCategory);
            transaction.setCategoryColor(color);

            DataSync dataSync = new DataSync();
            dataSync.setTableName("Transaction");
            dataSync.setRecordId(transaction.getTransactionId());
            dataSync.setDataAction(DataAction.UPDATE);

            dataSyncList.add(dataSync);
        }
        // The transactions are saved in one batch before the sync entries are queued. The entries
        // go through insertMultiple, so they are not merged with actions already queued for the
        // same records.
        updateMultiple(list);

        DataSyncRepository.getInstance().insertMultiple(dataSyncList);
    }

}

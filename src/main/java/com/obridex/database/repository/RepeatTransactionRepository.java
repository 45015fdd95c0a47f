/*
 * Gives the rest of the app one shared access point to repeat transactions, forwarding each read,
 * insert, update and delete to the DAO taken from GlobalData's appDatabase. The instance is
 * created eagerly when the class is first used, and the DAO field is filled at that moment, so
 * appDatabase must exist before the first getInstance call. No method adds logic of its own, so
 * results, ordering and conflict handling all come from the DAO queries.
 */
package com.obridex.database.repository;

import com.obridex.database.dao.RepeatTransactionDao;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.model.GlobalData;

import java.util.List;

public class RepeatTransactionRepository {
    private static final RepeatTransactionRepository ourInstance = new RepeatTransactionRepository();

    public static RepeatTransactionRepository getInstance() {
        return ourInstance;
    }

    private RepeatTransactionRepository() {

    }

    /**
     * Package-private rather than private, so other classes in this package can reach it directly.
     * initDao replaces it with a DAO from the database that GlobalData holds at call time.
     */
    RepeatTransactionDao repeatTransactionDao = GlobalData.getInstance().appDatabase.repeatTransactionDao();

    public void initDao() {
        repeatTransactionDao = GlobalData.getInstance().appDatabase.repeatTransactionDao();
    }

    public List<RepeatTransaction> all() {
        return repeatTransactionDao.all();
    }

    public List<RepeatTransaction> allTransfer() {
        return repeatTransactionDao.allTransfer();
    }

    public List<RepeatTransaction> allSortByDesc() {
        return repeatTransactionDao.allSortByDesc();
    }

    public RepeatTransaction find(String repeatTransactionId) {
        return repeatTransactionDao.find(repeatTransactionId);
    }

    public void insertMultiple(RepeatTransaction... repeatTransactions) {
        repeatTransactionDao.insertMultiple(repeatTransactions);
    }

    public void insertMultiple(List<RepeatTransaction> repeatTransactionList) {
        repeatTransactionDao.insertMultiple(repeatTransactionList);
    }

    public void updateMultiple(RepeatTransaction... repeatTransactions) {
        repeatTransactionDao.updateMultiple(repeatTransactions);
    }

    public void updateMultiple(List<RepeatTransaction> repeatTransactionList) {
        repeatTransactionDao.updateMultiple(repeatTransactionList);
    }

    /**
     * Removes a single row through the DAO's multi-row delete.
     */
    public void delete(RepeatTransaction repeatTransaction) {
        repeatTransactionDao.deleteMultiple(repeatTransaction);
    }

    public void deleteByRepeatTransactionId(String repeatTransactionId) {
        repeatTransactionDao.deleteByRepeatTransactionId(repeatTransactionId);
    }

    public void insert(RepeatTransaction repeatTransaction) {
        repeatTransactionDao.insert(repeatTransaction);
    }

    public List<RepeatTransaction> getDisburseRepeatTransaction(int dateNumber) {
        return repeatTransactionDao.getDisburseRepeatTransaction(dateNumber);
    }


    public void deleteAll() {
        repeatTransactionDao.deleteAll();
    }
}

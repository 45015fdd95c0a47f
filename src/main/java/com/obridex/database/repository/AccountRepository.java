/*
 * Gives one shared entry point to the account table and removes an account's dependent rows along
 * with it. A single, eagerly built instance holds five DAOs taken from GlobalData's appDatabase.
 * Most methods pass straight through to AccountDao. The delete methods first clear the
 * transactions, repeat transactions, balances and share link stored under the same accountId, then
 * remove the account row. initDao fetches all five DAOs again from the current appDatabase; until
 * it runs, the repository keeps the ones read when the class was initialised.
 */
package com.obridex.database.repository;

import com.obridex.database.dao.AccountDao;
import com.obridex.database.dao.BalanceDao;
import com.obridex.database.dao.RepeatTransactionDao;
import com.obridex.database.dao.ShareLinkDao;
import com.obridex.database.dao.TransactionDao;
import com.obridex.database.entity.Account;
import com.obridex.model.GlobalData;

import java.util.List;

public class AccountRepository {
    /**
     * Built when the class loads, and the DAO field initialisers run at the same time.
     * GlobalData's appDatabase must already be set by then, or class initialisation fails.
     */
    private static final AccountRepository ourInstance = new AccountRepository();

    AccountDao accountDao = GlobalData.getInstance().appDatabase.accountDao();
    TransactionDao transactionDao = GlobalData.getInstance().appDatabase.transactionDao();
    RepeatTransactionDao repeatTransactionDao = GlobalData.getInstance().appDatabase.repeatTransactionDao();
    BalanceDao balanceDao = GlobalData.getInstance().appDatabase.balanceDao();
    ShareLinkDao shareLinkDao = GlobalData.getInstance().appDatabase.shareLinkDao();


    public static AccountRepository getInstance() {
        return ourInstance;
    }

    private AccountRepository() {
    }

    public void initDao(){
        accountDao = GlobalData.getInstance().appDatabase.accountDao();
        transactionDao = GlobalData.getInstance().appDatabase.transactionDao();
        repeatTransactionDao = GlobalData.getInstance().appDatabase.repeatTransactionDao();
        balanceDao = GlobalData.getInstance().appDatabase.balanceDao();
        shareLinkDao = GlobalData.getInstance().appDatabase.shareLinkDao();
    }

    public List<Account> all(){
        return accountDao.all();
    }

    public Account find(String accountId){
        return accountDao.find(accountId);
    }

    public List<Account> allSortBySequence(){
        return accountDao.allSortBySequence();
    }

    /**
     * Returns one more than the sequence of the account that getLastAccount yields, so 4 gives 5.
     * Returns 0 when getLastAccount returns null.
     */
    public int getLastSequence(){
        Account a = accountDao.getLastAccount();
        if(a != null){
            return a.getSequence()+1;
        }
        return 0;
    }

    public List<Account> getAccountByCurrencyCode(String currencyCode){
        return accountDao.getAccountByCurrencyCode(currencyCode);
    }

    public long insert(Account account){
        return accountDao.insert(account);
    }

    public void insertMultiple(Account... accounts){
        accountDao.insertMultiple(accounts);
    }

    public void insertMultiple(List<Account> accounts){
        accountDao.insertMultiple(accounts);
    }

    public void updateMultiple(List<Account> accounts){
        accountDao.updateMultiple(accounts);
    }

    public void updateMultiple(Account... accounts){
        accountDao.updateMultiple(accounts);
    }

    /**
     * Child rows are removed per account first. The accounts themselves go in one DAO call at the
     * end.
     */
    public void deleteMultiple(Account... accounts){
        for(Account a :accounts){
            String accountId = a.getAccountId();
            transactionDao.deleteTransactionByAccountId(accountId);
            repeatTransactionDao.deleteRepeatTransactionByAccountId(accountId);
            balanceDao.deleteBalanceByAccountId(accountId);
            shareLinkDao.deleteShareLinkByAccountId(accountId);
        }
        accountDao.deleteMultiple(accounts);
    }

    /**
     * Child rows are deleted even when no account has this id. If one does, deleteMultiple repeats
     * the same child deletes before removing the account.
     */
    public void deleteByAccountId(String accountId){
        transactionDao.deleteTransactionByAccountId(accountId);
        repeatTransactionDao.deleteRepeatTransactionByAccountId(accountId);
        balanceDao.deleteBalanceByAccountId(accountId);
        shareLinkDao.deleteShareLinkByAccountId(accountId);

        Account a = accountDao.find(accountId);
        if(a != null)
            deleteMultiple(a);
    }

    /**
     * Clears only the account table; the dependent tables are left as they are.
     */
    public void deleteAll(){
        accountDao.deleteAll();
    }

}

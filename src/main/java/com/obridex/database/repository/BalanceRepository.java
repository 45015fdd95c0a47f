/*
 * Keeps per-account Balance rows, each tied to an integer date number, in step with the running
 * balance stored on the Account. Readers can get a row for a day, a month end or a year end.
 * updateBeforeBalance takes a transaction's amount back out and updateAfterBalance puts it in.
 * Each adjusts the account, the rows getForwardBalance returns and the row at the transaction's
 * date number, then saves the account and queues an Account UPDATE with DataSyncRepository. The
 * two DAOs are read from GlobalData's appDatabase when the singleton is built, and initDao fetches
 * them again.
 */
package com.obridex.database.repository;

import com.obridex.Constant.DataAction;
import com.obridex.database.dao.AccountDao;
import com.obridex.database.dao.BalanceDao;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyDateUtils;
import com.obridex.model.GlobalData;

import java.util.Date;
import java.util.List;

public class BalanceRepository {
    private static final BalanceRepository ourInstance = new BalanceRepository();
    private BalanceDao balanceDao = GlobalData.getInstance().appDatabase.balanceDao();
    private AccountDao accountDao = GlobalData.getInstance().appDatabase.accountDao();

    public static BalanceRepository getInstance() {
        return ourInstance;
    }

    private BalanceRepository() {
    }

    public void initDao(){
        balanceDao = GlobalData.getInstance().appDatabase.balanceDao();
        accountDao = GlobalData.getInstance().appDatabase.accountDao();
    }

    public List<Balance> getBalanceByAccountId(String accountId){
        return balanceDao.getBalanceByAccountId(accountId);
    }

    public Balance find(String balanceId){
        return balanceDao.find(balanceId);
    }

    public void deleteBalanceBy(String accountId, Date createdAt){
        balanceDao.deleteBalanceBy(accountId, createdAt);
    }

    /**
     * Moves the date to its month end via MyDateUtils, formats that with yyyyMMddDateFormatter and
     * parses the text as an int, which throws NumberFormatException if the output is not all
     * digits. If no row exists for that number, one is inserted at 0. It is then set to
     * getLastBalance's balance or, failing that, to the opening balance of the account GlobalData
     * returns. If GlobalData has no such account, the new row stays at 0. The row is returned in
     * every case.
     */
    public Balance getMonthEndBalance(String accountId, Date date){
        Date eomDate = MyDateUtils.getInstance().endOfMonth(date);
        int dateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(eomDate));
        Balance b = balanceDao.getBalance(accountId, dateNumber);
        if(b == null){
            b = createBalance(accountId, dateNumber);

            Balance lastBalance = balanceDao.getLastBalance(accountId, dateNumber);
            if(lastBalance != null){
                b.setBalance(lastBalance.getBalance());
                balanceDao.updateMultiple(b);
            }else{
                Account a = GlobalData.getInstance().getAccountByAccountId(accountId);
                if(a != null){
                    b.setBalance(a.getOpeningBalance());
                    balanceDao.updateMultiple(b);
                }
            }

        }
        return b;
    }

    /**
     * The year from yyyyDateFormatter is joined with 1231 before parsing, so any day of a year
     * maps to the same number. Unlike the month-end read, nothing is created here: it returns
     * whatever getBalance gives, which is null when no row exists.
     */
    public Balance getYearEndBalance(String accountId, Date date){
        int dateNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyDateFormatter.format(date)+"1231");

        return balanceDao.getBalance(accountId, dateNumber);
    }

    /**
     * Inserts the row at once with balance 0, a fresh id from MyDatabase.generateId, and one
     * timestamp for both createdAt and updatedAt. It then stores the id that insert returns in
     * localId. The returned object therefore carries the inserted row's id when callers later
     * change it and pass it to updateMultiple.
     */
    public Balance createBalance(String accountId, int dateNumber){
        Date d = new Date();
        Balance b = new Balance();
        b.setBalance(0);
        b.setAccountId(accountId);
        b.setBalanceId(MyDatabase.generateId());
        b.setCreatedAt(d);
        b.setUpdatedAt(d);
        b.setDateNumber(dateNumber);

        b.setLocalId(balanceDao.insert(b));

        return b;
    }

    /**
     * Uses the same digit conversion as the month-end read but without moving the date, so it
     * gives the number for the day itself.
     */
    public int getTransactionDateNumber(Date date){
        return Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(date));
    }

    /**
     * Reverses a transaction's effect. For "Income" the amount is subtracted; for any other
     * transactionType, including different casing, it is added. The change goes to the account,
     * every row from getForwardBalance, and the row at dateNumber, which is created if missing. For
     * example, Income of 50 on an account at 200 leaves 150. A null transactionType throws.
     */
    public void updateBeforeBalance(String transactionType, Account a, int dateNumber, double amount){
        Date d = new Date();
        if(transactionType.equals("Income")){
            double balance = a.getBalance();
            balance -= amount;
            a.setBalance(balance);
        }else{
            double balance = a.getBalance();
            balance += amount;
            a.setBalance(balance);
        }
        // Both lookups run before this call creates or changes any row, so neither can see the row
        // that createBalance may add below.
        Balance lastBalance = balanceDao.getLastBalance(a.getAccountId(), dateNumber);
        Balance b = balanceDao.getBalance(a.getAccountId(), dateNumber);
        if(b == null){
            List<Balance> forwardBalance = balanceDao.getForwardBalance(a.getAccountId(), dateNumber);
            for(Balance fb : forwardBalance){
                if(transactionType.equals("Income")){
                    double balance = fb.getBalance();
                    balance -= amount;
                    fb.setBalance(balance);
                }else{
                    double balance = fb.getBalance();
                    balance += amount;
                    fb.setBalance(balance);
                }
                fb.setUpdatedAt(d);
            }
            balanceDao.updateMultiple(forwardBalance);

            // With a lastBalance, the new row starts from it and gets the same adjustment as the
            // forward rows. With no lastBalance but forward rows, it starts from the account's
            // opening balance, so Income of 50 gives opening balance - 50. With neither, it copies
            // the account's already adjusted balance.
            Balance nb = createBalance(a.getAccountId(), dateNumber);
            if(lastBalance == null){
                if(forwardBalance.size() > 0){
                    nb.setBalance(a.getOpeningBalance());
                    if(transactionType.equals("Income")){
                        double balance = nb.getBalance();
                        balance -= amount;
                        nb.setBalance(balance);
                    }else{
                        double balance = nb.getBalance();
                        balance += amount;
                        nb.setBalance(balance);
                    }
                }else{
                    nb.setBalance(a.getBalance());
                }
            }else{
                nb.setBalance(lastBalance.getBalance());

                if(transactionType.equals("Income")){
                    double balance = nb.getBalance();
                    balance -= amount;
                    nb.setBalance(balance);
                }else{
                    double balance = nb.getBalance();
                    balance += amount;
                    nb.setBalance(balance);
                }
            }

            balanceDao.updateMultiple(nb);
        }else{
            // The row for dateNumber already exists here, so it is adjusted in place along with
            // the forward rows and nothing is created.
            List<Balance> forwardBalance = balanceDao.getForwardBalance(a.getAccountId(), dateNumber);
            for(Balance fb : forwardBalance){
                if(transactionType.equals("Income")){
                    double balance = fb.getBalance();
                    balance -= amount;
                    fb.setBalance(balance);
                }else{
                    double balance = fb.getBalance();
                    balance += amount;
                    fb.setBalance(balance);
                }
                fb.setUpdatedAt(d);
            }
            balanceDao.updateMultiple(forwardBalance);

            if(transactionType.equals("Income")){
                double balance = b.getBalance();
                balance -= amount;
                b.setBalance(balance);
            }else{
                double balance = b.getBalance();
                balance += amount;
                b.setBalance(balance);
            }

            b.setUpdatedAt(d);
            balanceDao.updateMultiple(b);
        }

        // One Date d is used for every row touched in this call, so the account and all changed
        // balance rows get the same updatedAt.
        a.setUpdatedAt(d);
        accountDao.updateMultiple(a);
        DataSyncRepository.getInstance().insert("Account",a.getAccountId(), DataAction.UPDATE);
    }
    /**
     * Applies a transaction, the exact mirror of updateBeforeBalance: Income adds the amount, and
     * any other transactionType, including other casing, subtracts it. The Account passed in is
     * changed in place and then saved, so callers see the new balance. For example, an Expense of
     * 30 on an account at 200 leaves 170, and the row at dateNumber and every forward row also
     * lose 30. A null transactionType throws NullPointerException before anything is written.
     */
    public void updateAfterBalance(String transactionType, Account a, int dateNumber, double amount){
        Date d = new Date();
        if(transactionType.equals("Income")){
            double balance = a.getBalance();
            balance += amount;
            a.setBalance(balance);
        }else{
            double balance = a.getBalance();
            balance -= amount;
            a.setBalance(balance);
        }
        Balance lastBalance = balanceDao.getLastBalance(a.getAccountId(), dateNumber);
        Balance b = balanceDao.getBalance(a.getAccountId(), dateNumber);
        if(b == null){
            List<Balance> forwardBalance = balanceDao.getForwardBalance(a.getAccountId(), dateNumber);
            for(Balance fb : forwardBalance){
                if(transactionType.equals("Income")){
                    double balance = fb.getBalance();
                    balance += amount;
                    fb.setBalance(balance);
                }else{
                    double balance = fb.getBalance();
                    balance -= amount;
                    fb.setBalance(balance);
                }
                fb.setUpdatedAt(d);
            }
            balanceDao.updateMultiple(forwardBalance);

            // The new row follows the same three cases as in updateBeforeBalance with the sign
            // flipped. With a lastBalance, it starts from lastBalance plus the change. With only
            // forward rows, it starts from the opening balance plus the change, so Income of 50
            // gives opening balance + 50. With neither, it copies the account's already updated
            // balance.
            Balance nb = createBalance(a.getAccountId(), dateNumber);
            if(lastBalance == null){
                if(forwardBalance.size() > 0){
                    nb.setBalance(a.getOpeningBalance());
                    if(transactionType.equals("Income")){
                        double balance = nb.getBalance();
                        balance += amount;
                        nb.setBalance(balance);
                    }else{
                        double balance = nb.getBalance();
                        balance -= amount;
                        nb.setBalance(balance);
                    }
                }else{
                    nb.setBalance(a.getBalance());
                }
            }else{
                nb.setBalance(lastBalance.getBalance());

                if(transactionType.equals("Income")){
                    double balance = nb.getBalance();
                    balance += amount;
                    nb.setBalance(balance);
                }else{
                    double balance = nb.getBalance();
                    balance -= amount;
                    nb.setBalance(balance);
                }
            }

            balanceDao.updateMultiple(nb);
        }else{
            List<Balance> forwardBalance = balanceDao.getForwardBalance(a.getAccountId(), dateNumber);
            for(Balance fb : forwardBalance){
                if(transactionType.equals("Income")){
                    double balance = fb.getBalance();
                    balance += amount;
                    fb.setBalance(balance);
                }else{
                    double balance = fb.getBalance();
                    balance -= amount;
                    fb.setBalance(balance);
                }
                fb.setUpdatedAt(d);
            }
            balanceDao.updateMultiple(forwardBalance);

            if(transactionType.equals("Income")){
                double balance = b.getBalance();
                balance += amount;
                b.setBalance(balance);
            }else{
                double balance = b.getBalance();
                balance -= amount;
                b.setBalance(balance);
            }

            b.setUpdatedAt(d);
            balanceDao.updateMultiple(b);
        }

        a.setUpdatedAt(d);
        accountDao.updateMultiple(a);
        DataSyncRepository.getInstance().insert("Account",a.getAccountId(), DataAction.UPDATE);
    }

    /**
     * Removes every Balance row for the account; the balance field on the Account row is not
     * touched.
     */
    public void deleteBalanceByAccountId(String accountId){
        balanceDao.deleteBalanceByAccountId(accountId);
    }

    /**
     * A plain read: unlike getMonthEndBalance, it never creates a row.
     */
    public Balance getBalance(String accountId, int dateNumber){
        return balanceDao.getBalance(accountId, dateNumber);
    }

    public void updateMultiple(Balance... b){
        balanceDao.updateMultiple(b);
    }

    public List<Balance> getBalanceByDate(int startDateNumber, int endDateNumber, String accountId){
        return balanceDao.getBalanceByDate(startDateNumber, endDateNumber, accountId);
    }

    public List<Balance> readLastBalance(String accountId, int startDateNumber){
        return balanceDao.readLastBalance(accountId, startDateNumber);
    }

    public void insertMultiple(List<Balance> balanceList){
        balanceDao.insertMultiple(balanceList);
    }

    /**
     * Empties the whole Balance table for every account, leaving account balances unchanged.
     */
    public void deleteAll(){
        balanceDao.deleteAll();
    }
}

/*
 * Runs the Room DAO queries directly on the database MyDB opens, with every DAO call going through
 * onDb. Each test inserts a small fixed set of rows in one onDb block. It then runs each query in
 * its own onDb call and compares the returned ids, in order, with the rows that only the intended
 * filter and sort would pick. The factory helpers set just the columns the queries read, and ids
 * turns a result list into its id strings so order can be compared.
 */
package com.obridex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import com.obridex.AppTest;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.DataSync;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.ShareLink;
import com.obridex.database.entity.Transaction;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * The DAO queries the screens rest on, run on the database MyDB opens: each case picks one row out of
 * rows that differ only in the column or parameter the query must use.
 */
public class DaoQueriesTest extends AppTest {

    private AppDatabase db() {
        return MyDB.getInstance().getRoomInstance(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void idSequenceTransactionAndRepeatQueriesPickTheirRows() {
        onDb(() -> {
            AppDatabase db = db();
            // A1 has the higher sequence but the earlier createdAt, and A2 the reverse, so a query
            // that read the wrong column would return the other account.
            db.accountDao().insert(account("A1", 2, date(2024, 1, 1)));
            db.accountDao().insert(account("A2", 1, date(2024, 2, 1)));
            // C1 and C3 are both Expense, with sequences 3 and 1, so lastSequence("Expense") is 3,
            // not C2's 7. C3 is the only row whose parentId is C1.
            db.categoryDao().insert(category("C1", "Expense", 3, ""));
            db.categoryDao().insert(category("C2", "Income", 7, ""));
            db.categoryDao().insert(category("C3", "Expense", 1, "C1"));
            // For A1 in January, date order gives T1, T3, T2 (the 10th, 15th and 20th). T4 belongs
            // to A2, and T5 falls on 1 February, outside the range. Among A1's January expenses,
            // amount descending gives T2 (9) before T1 (5); T3 is Income.
            db.transactionDao().insert(transaction("T1", "A1", "Expense", 5, date(2024, 1, 10)));
            db.transactionDao().insert(transaction("T2", "A1", "Expense", 9, date(2024, 1, 20)));
            db.transactionDao().insert(transaction("T3", "A1", "Income", 50, date(2024, 1, 15)));
            db.transactionDao().insert(transaction("T4", "A2", "Expense", 7, date(2024, 1, 12)));
            db.transactionDao().insert(transaction("T5", "A1", "Expense", 3, date(2024, 2, 1)));
            // For the day 20240115, R1's 20240110 is before it and R2's 20240120 after it. R3 is
            // earlier but disabled, so only R1 is due.
            db.repeatTransactionDao().insert(repeat("R1", true, 20240110));
            db.repeatTransactionDao().insert(repeat("R2", true, 20240120));
            db.repeatTransactionDao().insert(repeat("R3", false, 20240101));
            ShareLink shareLink = new ShareLink();
            shareLink.setAccountId("A2");
            shareLink.setShareLinkId("S2");
            db.shareLinkDao().insert(shareLink);
            // There is one pending sync row, for record A2 in table Account, so looking up the
            // same record under Transaction must give null.
            DataSync dataSync = new DataSync();
            dataSync.setTableName("Account");
            dataSync.setRecordId("A2");
            dataSync.setDataAction("UPDATE");
            db.dataSyncDao().insert(dataSync);
            return null;
        });

        // Each query below runs in its own onDb call, and the lambdas read from the db captured
        // here.
        AppDatabase db = db();
        // Accounts: by accountId, by sequence, by createdAt.
        assertEquals("A2", onDb(() -> db.accountDao().find("A2").getName()));
        assertEquals(Arrays.asList("A2", "A1"), onDb(() -> ids(db.accountDao().allSortBySequence(), Account::getAccountId)));
        assertEquals("A1", onDb(() -> db.accountDao().getLastAccount().getAccountId()));
        assertEquals("A2", onDb(() -> db.accountDao().first().getAccountId()));
        // Categories: the last sequence of the given transaction type, children by parentId.
        assertEquals(3, (int) onDb(() -> db.categoryDao().lastSequence("Expense")));
        assertEquals("Income", onDb(() -> db.categoryDao().find("C2").getTransactionType()));
        assertEquals(1, (int) onDb(() -> db.categoryDao().getTotalSubCategory("C1")));
        // Transactions: by id, one account's month by date, one type by amount.
        assertEquals(50.0, onDb(() -> db.transactionDao().find("T3").getAmount()), 0);
        assertEquals(Arrays.asList("T1", "T3", "T2"), onDb(() -> ids(
                db.transactionDao().getMonthlyTransaction(date(2024, 1, 1), date(2024, 1, 31), "A1"), Transaction::getTransactionId)));
        assertEquals(Arrays.asList("T2", "T1"), onDb(() -> ids(
                db.transactionDao().getMonthlyTransactionWithAmountSortDesc(date(2024, 1, 1), date(2024, 1, 31), "Expense", "A1"), Transaction::getTransactionId)));
        // Repeat templates due before a day: enabled ones only.
        assertEquals(Arrays.asList("R1"), onDb(() -> ids(
                db.repeatTransactionDao().getDisburseRepeatTransaction(20240115), RepeatTransaction::getRepeatTransactionId)));
        assertEquals(20240120, (int) onDb(() -> db.repeatTransactionDao().find("R2").getLastDisburseAt()));
        // Share links by account and by id; pending sync rows by table and record.
        assertEquals("S2", onDb(() -> db.shareLinkDao().getShareLinkByAccountId("A2").getShareLinkId()));
        assertEquals("A2", onDb(() -> db.shareLinkDao().find("S2").getAccountId()));
        assertEquals("UPDATE", onDb(() -> db.dataSyncDao().find("Account", "A2").getDataAction()));
        assertNull(onDb(() -> db.dataSyncDao().find("Transaction", "A2")));
    }

    @Test
    public void balanceQueriesReadOneAccountByDateNumber() {
        AppDatabase db = db();
        onDb(() -> {
            // There are three A1 rows (10 Jan, 31 Jan, 15 Feb) and one A2 row on 20 Jan with a
            // distinct balance, so a query that ignored the account id would pick up B4.
            db.balanceDao().insert(balance("B1", "A1", 20240110, 100));
            db.balanceDao().insert(balance("B2", "A1", 20240131, 150));
            db.balanceDao().insert(balance("B3", "A1", 20240215, 120));
            db.balanceDao().insert(balance("B4", "A2", 20240120, 999));
            return null;
        });
        // getBalance matches the date number exactly. 20240131 gives B2's 150, and 20240120, which
        // only A2 has, gives null.
        assertEquals(150.0, onDb(() -> db.balanceDao().getBalance("A1", 20240131).getBalance()), 0);
        assertNull(onDb(() -> db.balanceDao().getBalance("A1", 20240120)));
        assertEquals(20240215, (int) onDb(() -> db.balanceDao().find("B3").getDateNumber()));
        // The latest row strictly before the day, of that account only.
        assertEquals("B1", onDb(() -> db.balanceDao().getLastBalance("A1", 20240131).getBalanceId()));
        // Like getLastBalance, readLastBalance looks strictly before the day: before 20240215 the
        // latest A1 row is B2. getForwardBalance from 20240110 returns B2 and B3 but not B1
        // itself. The range 20240101–20240131 includes its end day, so B2 is in it.
        assertEquals(Arrays.asList("B2"), onDb(() -> ids(db.balanceDao().readLastBalance("A1", 20240215), Balance::getBalanceId)));
        assertEquals(Arrays.asList("B2", "B3"), onDb(() -> ids(db.balanceDao().getForwardBalance("A1", 20240110), Balance::getBalanceId)));
        assertEquals(Arrays.asList("B1", "B2"), onDb(() -> ids(db.balanceDao().getBalanceByDate(20240101, 20240131, "A1"), Balance::getBalanceId)));
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's fields and milliseconds, and fixing the hour at noon
        // keeps each date well inside its day. Calendar months are zero-based, hence month - 1.
        calendar.clear();
        calendar.set(year, month - 1, day, 12, 0);
        return calendar.getTime();
    }

    private static Account account(String id, int sequence, Date createdAt) {
        Account account = new Account();
        account.setAccountId(id);
        account.setName(id);
        account.setSequence(sequence);
        account.setCreatedAt(createdAt);
        return account;
    }

    private static Category category(String id, String type, int sequence, String parentId) {
        Category category = new Category();
        category.setCategoryId(id);
        category.setTransactionType(type);
        category.setSequence(sequence);
        category.setParentId(parentId);
        return category;
    }

    private static Transaction transaction(String id, String accountId, String type, double amount, Date date) {
        Transaction transaction = new Transaction();
        transaction.setTransactionId(id);
        transaction.setAccountId(accountId);
        transaction.setType(type);
        transaction.setAmount(amount);
        transaction.setTransactionDate(date);
        return transaction;
    }

    private static RepeatTransaction repeat(String id, boolean isEnabled, int lastDisburseAt) {
        RepeatTransaction repeatTransaction = new RepeatTransaction();
        repeatTransaction.setRepeatTransactionId(id);
        repeatTransaction.setEnabled(isEnabled);
        repeatTransaction.setLastDisburseAt(lastDisburseAt);
        return repeatTransaction;
    }

    private static Balance balance(String id, String accountId, int dateNumber, double amount) {
        Balance balance = new Balance();
        balance.setBalanceId(id);
        balance.setAccountId(accountId);
        balance.setDateNumber(dateNumber);
        balance.setBalance(amount);
        return balance;
    }

    /**
     * Keeps the list's order, which the ordered asserts compare.
     */
    private static <T> List<String> ids(List<T> list, Function<T, String> id) {
        List<String> ids = new ArrayList<>();
        for (T item : list) ids.add(id.apply(item));
        return ids;
    }
}

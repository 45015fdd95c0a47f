/*
 * Declares the Room database: the eleven entity tables it holds, the schema version that MyDB's
 * migrations lead up to, and the Date converters applied to every entity. Room supplies the
 * concrete subclass. Callers reach each table through one abstract DAO accessor per entity, using
 * the instance that MyDB builds.
 */
package com.obridex.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.obridex.database.dao.AccountDao;
import com.obridex.database.dao.BalanceDao;
import com.obridex.database.dao.BudgetDao;
import com.obridex.database.dao.CategoryDao;
import com.obridex.database.dao.CurrencyDao;
import com.obridex.database.dao.DataSyncDao;
import com.obridex.database.dao.LocalDeleteHistoryDao;
import com.obridex.database.dao.RepeatTransactionDao;
import com.obridex.database.dao.SettingDao;
import com.obridex.database.dao.ShareLinkDao;
import com.obridex.database.dao.TransactionDao;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Currency;
import com.obridex.database.entity.DataSync;
import com.obridex.database.entity.LocalDeleteHistory;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.Setting;
import com.obridex.database.entity.ShareLink;
import com.obridex.database.entity.Transaction;

/**
 * Raising version above 3 needs a matching Migration in MyDB; without one, Room fails when it
 * opens a file written at the older version.
 */
@Database(entities = {Account.class, Budget.class, Category.class, Currency.class, LocalDeleteHistory.class, Balance.class,
        Setting.class, ShareLink.class, DataSync.class, Transaction.class, RepeatTransaction.class}, version = 3)
@TypeConverters({Converters.class})

public abstract class AppDatabase extends RoomDatabase {
    // Each accessor returns the DAO bound to this database instance, so its queries run against
    // the file that instance was built for.
    public abstract AccountDao accountDao();
    public abstract BudgetDao budgetDao();

    public abstract BalanceDao balanceDao();

    public abstract CategoryDao categoryDao();

    public abstract CurrencyDao currencyDao();

    public abstract LocalDeleteHistoryDao localDeleteHistoryDao();

    public abstract SettingDao settingDao();

    public abstract ShareLinkDao shareLinkDao();

    public abstract DataSyncDao dataSyncDao();

    public abstract TransactionDao transactionDao();
    public abstract RepeatTransactionDao repeatTransactionDao();
}

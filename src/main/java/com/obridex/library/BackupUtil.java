/*
 * Backs up and restores the app's data as an archive. A backup writes the encoded app settings and
 * copies of the SQLite database, including its -shm and -wal files, into files/backup, then zips
 * that folder into files. A restore copies the chosen archive into the cache, unzips it into
 * files, and checks the settings file for platform and version. An ANDROID archive then replaces
 * the database files and reloads Room. Any other archive is read table by table from its
 * Z-prefixed tables into the repositories. Both paths then apply the stored settings and refresh
 * the main screen on the UI thread.
 */
package com.obridex.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.database.MyDB;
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
import com.obridex.database.repository.RepeatTransactionRepository;
import com.obridex.database.repository.ShareLinkRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.model.AppSetting;
import com.obridex.model.GlobalData;
import com.obridex.object.BackupInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupUtil {
    /**
     * These four names are used both when copying out and when copying back in, so the working
     * folder mirrors the databases folder name for name. Renaming one breaks restore of existing
     * archives.
     */
    private String BACKUP_INFO_NAME = "backup_info.txt";
    private String DATABASE_FILE = "Money_Manager.sqlite";
    /**
     * The -shm and -wal files travel with the main file because, under SQLite write-ahead logging,
     * committed changes not yet checkpointed live in the -wal file.
     */
    private String DATABASE_SHM_FILE = "Money_Manager.sqlite-shm";
    private String DATABASE_WAL_FILE = "Money_Manager.sqlite-wal";
    /**
     * Written into every backup's info, and restore rejects an archive whose version differs, on
     * either platform, before touching any data.
     */
    private int version = 2;
    /**
     * Set by backup before the zip step, so after a failed backup it still holds the intended name
     * while backup returns "".
     */
    public String filename = "";
    private BackupInfo restoredBackupInfo = null;
    /**
     * Optional; when null, updateData drops progress messages.
     */
    private OnDataUpdateListener onDataUpdateListener;

    /**
     * Receives progress text built as restoring_message followed by a table title, once after each
     * reported table in restoreIosDatabase.
     */
    public interface OnDataUpdateListener {
        void onDataUpdate(String message);
    }

    /**
     * Order matters. The working folder is wiped first, then the info file and database copies are
     * written into it, and only then is it zipped into files/money_manager_<yyyy_MM_dd>.bak.
     * Returns that path, or "" if copying the database or zipping throws.
     */
    public String backup(Context context) {
        // The archive goes straight into the files folder, beside the backup working folder rather
        // than inside it, so the zip does not contain itself.
        String destPath = context.getFilesDir().getAbsolutePath();
        // This call also deletes every earlier .bak file in files, so at most one archive from
        // this code sits there after a backup.
        String sourcePath = getWorkingDirectory(context);
        BackupInfo backupInfo = new BackupInfo();
        AppSetting appSetting = GlobalData.getInstance().appSetting;
        backupInfo.version = version;
        backupInfo.appSetting = appSetting;
        // The settings are serialized with the shared Gson and then passed through
        // MyEncryption.encode; restore reverses this with decode and the same Gson before reading
        // platform and version.
        String backupInfoJson = GlobalData.getInstance().gson.toJson(backupInfo);
        String encodedJson = MyEncryption.encode(backupInfoJson);
        String backupInfoFilePath = sourcePath + File.separator + BACKUP_INFO_NAME;
        MyUtils.writeFile(backupInfoFilePath, encodedJson);
        // The pattern has day precision only, so two backups on the same day get the same name;
        // the earlier one is already gone by then because getWorkingDirectory deleted it.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        Date currentDate = new Date();
        String backupDate = dateFormat.format(currentDate);
        filename = "money_manager_" + backupDate + ".bak";
        String outPath = destPath + File.separator + filename;
        try {
            // copyDatabaseIntoWorkingDir reports failure as a RuntimeException, which the catch
            // below turns into the "" result; the info file written above stays in the working
            // folder.
            copyDatabaseIntoWorkingDir(context, sourcePath);
            MyUtils.zipDirectory(sourcePath, outPath);
            return outPath;
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Does the same cleanup as getWorkingDirectory but leaves files/backup absent; restore depends
     * on unzip recreating it. It runs after the archive has been copied into the cache, so
     * deleting .bak files here cannot remove the input being restored.
     */
    private String getFilesFolderPath(Context context) {
        String filesFolderPath = context.getFilesDir().getAbsolutePath();
        String backupFolderPath = filesFolderPath + File.separator + "backup";
        File filesFolder = new File(filesFolderPath);
        File backupFolder = new File(backupFolderPath);
        if (!filesFolder.exists()) {
            filesFolder.mkdir();
        }
        if (backupFolder.exists()) {
            MyUtils.deleteFile(backupFolder);
        }
        File[] fileList = filesFolder.listFiles();
        if (fileList != null) {
            for (File f : fileList) {
                // Matches ".bak" anywhere in the name, so a file like x.bak.old is deleted too,
                // while the backup folder itself no longer exists at this point.
                if (f.getName().contains(".bak")) {
                    f.delete();
                }
            }
        }
        return filesFolderPath;
    }

    /**
     * Returns files/backup, always freshly emptied. backup needs the folder to hold only this
     * run's info file and database copies before it is zipped.
     */
    private String getWorkingDirectory(Context context) {
        String filesFolderPath = context.getFilesDir().getAbsolutePath();
        String workingDirPath = filesFolderPath + File.separator + "backup";
        File filesFolder = new File(filesFolderPath);
        File backupFolder = new File(workingDirPath);
        if (!filesFolder.exists()) {
            filesFolder.mkdir();
        }
        if (backupFolder.exists()) {
            MyUtils.deleteFile(backupFolder);
        }
        File[] fileList = filesFolder.listFiles();
        if (fileList != null) {
            for (File f : fileList) {
                if (f.getName().contains(".bak")) {
                    f.delete();
                }
            }
        }
        // Recreated empty after the delete above, so writeFile and the database copies have a
        // target folder.
        backupFolder.mkdir();
        return workingDirPath;
    }

    private void copyDatabaseIntoWorkingDir(Context context, String destParentFolderPath) {
        // The databases folder is a sibling of files under the app's data folder.
        // restoreAndroidDatabase builds the same path through getParentFile.
        String databaseFolderPath = context.getFilesDir().getParent() + File.separator + "databases";
        String databasePath = databaseFolderPath + File.separator + DATABASE_FILE;
        String shmPath = databaseFolderPath + File.separator + DATABASE_SHM_FILE;
        String walPath = databaseFolderPath + File.separator + DATABASE_WAL_FILE;
        String copyDatabasePath = destParentFolderPath + File.separator + DATABASE_FILE;
        String copyShmPath = destParentFolderPath + File.separator + DATABASE_SHM_FILE;
        String copyWalPath = destParentFolderPath + File.separator + DATABASE_WAL_FILE;
        File databaseFile = new File(databasePath);
        File shmFile = new File(shmPath);
        File walFile = new File(walPath);
        File copyDatabaseFile = new File(copyDatabasePath);
        File copyShmFile = new File(copyShmPath);
        File copyWalFile = new File(copyWalPath);
        // The three copies share one try, so a failure on one skips the copies after it. The
        // backup then stops and nothing is zipped.
        try {
            MyUtils.copy(databaseFile, copyDatabaseFile);
            MyUtils.copy(shmFile, copyShmFile);
            MyUtils.copy(walFile, copyWalFile);
        }
        catch (Exception e) {
            // Rethrown unchecked so backup's catch can map it to "". When backup calls this, the
            // info file has already been written, so only the zip step is skipped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a user-facing string: completed, invalid_file_format or
     * backup_file_version_not_correct. Any exception on the way, including one from a failed
     * unzip, a missing platform or a failed copy, ends as invalid_file_format.
     */
    public String restore(Context context, Uri uri) {
        // The URI content must be copied to a real file first because unzip works on a File. It
        // lands in the cache folder, outside the files folder that the next call cleans.
        String filePath = getFilenameFromUri(context, uri);
        String filesFolderPath = getFilesFolderPath(context);
        String unzipFolderPath = filesFolderPath + File.separator + "backup";
        try {
            // The archive is extracted into files, not into files/backup. The info file is then
            // read from files/backup, so the archive is expected to contain the backup folder as
            // its top-level entry, as zipDirectory of files/backup produces.
            MyUtils.unzip(new File(filePath), new File(filesFolderPath));

            String backupInfoPath = unzipFolderPath + File.separator + BACKUP_INFO_NAME;
            String encodedJson = MyUtils.readFile(backupInfoPath);
            String decodedJson = MyEncryption.decode(encodedJson);
            BackupInfo backupInfo = GlobalData.getInstance().gson.fromJson(decodedJson, BackupInfo.class);
            // Gson returns null for empty JSON input, for example when the decoded info is empty,
            // and that case is reported as a bad format rather than failing later.
            if (backupInfo == null) {
                return context.getString(R.string.invalid_file_format);
            }
            String platform = backupInfo.platform;
            // platform is read without a null check, so an info object lacking it throws here and
            // ends as invalid_file_format. Any value other than ANDROID, including other platform
            // names, takes the table-by-table import.
            if (platform.equals("ANDROID")) {
                if (backupInfo.version != version) {
                    return context.getString(R.string.backup_file_version_not_correct);
                }
                restoreAndroidDatabase(context, unzipFolderPath, backupInfo);
                // Room must be reopened after the files under it were replaced, and the
                // repositories must take fresh DAOs, before anything else reads the data.
                resetDatabase(context);
            }
            else {
                if (backupInfo.version != version) {
                    return context.getString(R.string.backup_file_version_not_correct);
                }
                restoreIosDatabase(context, unzipFolderPath, backupInfo);
            }
            // A second refresh after either path, with accounts read again after resetDatabase on
            // the Android path.
            refreshMainScreen(AccountRepository.getInstance().allSortBySequence());
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.invalid_file_format);
        }
        return context.getString(R.string.completed);
    }

    /**
     * Reads the whole stream one byte at a time into memory, then writes it to cache/backup.zip
     * and returns that path. An IOException during reading leaves a partial buffer, and that
     * partial content is still written out.
     */
    private String getFilenameFromUri(Context context, Uri uri) {
        try {
            // If the resolver returns no stream, read throws a NullPointerException; the inner
            // catch handles only IOException, so it reaches the outer catch and the method returns
            // "".
            InputStream is = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            try {
                nRead = is.read();
                while (nRead != -1) {
                    buffer.write(nRead);
                    nRead = is.read();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String cacheFilePath = context.getCacheDir().getAbsolutePath() + File.separator + "backup.zip";
            File cacheFile = new File(cacheFilePath);
            // The cache file has a fixed name, so each restore replaces the previous copy.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            try {
                byte[] bytes = buffer.toByteArray();
                FileOutputStream fop = new FileOutputStream(cacheFilePath);
                try {
                    fop.write(bytes);
                } finally {
                    fop.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is returned even when writing failed inside the catch above; unzip then
            // meets a missing or stale file and restore reports invalid_file_format.
            return cacheFilePath;
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Overwrites the live database files with the unzipped ones. The copies run in order inside
     * one try, so one that throws stops the rest, and the settings below are then not applied.
     */
    private void restoreAndroidDatabase(Context context, String unzipFolderPath, BackupInfo backupInfo) {
        String unzippedDatabasePath = unzipFolderPath + File.separator + DATABASE_FILE;
        String unzippedShmPath = unzipFolderPath + File.separator + DATABASE_SHM_FILE;
        String unzippedWalPath = unzipFolderPath + File.separator + DATABASE_WAL_FILE;
        String databaseFolderPath = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator + "databases";
        String databasePath = databaseFolderPath + File.separator + DATABASE_FILE;
        String shmPath = databaseFolderPath + File.separator + DATABASE_SHM_FILE;
        String walPath = databaseFolderPath + File.separator + DATABASE_WAL_FILE;
        try {
            MyUtils.copy(new File(unzippedDatabasePath), new File(databasePath));
            MyUtils.copy(new File(unzippedShmPath), new File(shmPath));
            MyUtils.copy(new File(unzippedWalPath), new File(walPath));
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The archive's settings replace the global ones, initData runs on them, and
        // saveAppSettingData persists the result.
        GlobalData.getInstance().appSetting = backupInfo.appSetting;
        GlobalData.getInstance().appSetting.initData();
        GlobalData.getInstance().saveAppSettingData();

        refreshMainScreen(AccountRepository.getInstance().allSortBySequence());
    }

    /**
     * Order matters: the Room instance is reloaded first, GlobalData takes the new instance, and
     * only then does each repository rebuild its DAO. A repository left out would keep using its
     * DAO from the old instance.
     */
    public void resetDatabase(Context context) {
        MyDB.getInstance().reloadRoomInstance(context);

        GlobalData.getInstance().appDatabase = MyDB.getInstance().getRoomInstance(context);

        AccountRepository.getInstance().initDao();
        BalanceRepository.getInstance().initDao();
        BudgetRepository.getInstance().initDao();
        CategoryRepository.getInstance().initDao();
        CurrencyRepository.getInstance().initDao();
        DataSyncRepository.getInstance().initDao();
        RepeatTransactionRepository.getInstance().initDao();
        RepeatTransactionRepository.getInstance().initDao();
        ShareLinkRepository.getInstance().initDao();
        TransactionRepository.getInstance().initDao();
    }

    /**
     * Opens the unzipped file with plain SQLiteDatabase rather than Room. If the file is missing,
     * openOrCreateDatabase creates an empty one, and the first query on a missing table throws,
     * ending the restore as invalid_file_format.
     */
    public void restoreIosDatabase(Context context, String unzipFolderPath, BackupInfo backupInfo) {
        SQLiteDatabase unzippedDatabase = SQLiteDatabase.openOrCreateDatabase(unzipFolderPath + File.separator + DATABASE_FILE, null);
        try {
            // Each table is cleared and refilled in turn, so an exception partway leaves earlier
            // tables already replaced and the current one empty. An empty source table yields
            // null, and the table stays empty.
            AccountRepository.getInstance().deleteAll();
            List<Account> accountList = readAccount(unzippedDatabase);
            if (accountList != null) {
                AccountRepository.getInstance().insertMultiple(accountList);
            }
            // Progress is reported after accounts, balance, budget, category, currency, repeat
            // transactions and transactions; DataSync and ShareLink are imported without a
            // message.
            updateData(context.getString(R.string.restoring_message) + context.getString(R.string.accounts));

            BalanceRepository.getInstance().deleteAll();
            List<Balance> balanceList = readBalance(unzippedDatabase);
            if (balanceList != null) {
                BalanceRepository.getInstance().insertMultiple(balanceList);
            }
            updateData(context.getString(R.string.restoring_message) + context.getString(R.string.balance_title));

            BudgetRepository.getInstance().deleteAll();
            List<Budget> budgetList = readBudget(unzippedDatabase);
            if (budgetList != null) {
                BudgetRepository.getInstance().insertMultiple(budgetList);
            }
            updateData(context.getString(R.string.restoring_message) + context.getString(R.string.budget_title));

            CategoryRepository.getInstance().deleteAll();
            List<Category> categoryList = readCategory(unzippedDatabase);
            if (categoryList != null) {
                CategoryRepository.getInstance().insertMultiple(categoryList);
            }
            updateData(context.getString(R.string.restoring_message) + context.getString(R.string.category_title));

            CurrencyRepository.getInstance().deleteAll();
            List<Currency> currencyList = readCurrency(unzippedDatabase);
            if (currencyList != null) {
                CurrencyRepository.getInstance().insertMultiple(currencyList);
            }
            updateData(context.getString(R.string.restoring_message) + context.getString(R.string.currency));

            DataSyncRepository.getInstance().deleteAll();
            List<DataSync> dataSyncList = readDataSync(unzippedDatabase);
            if (dataSyncList != null) {
                DataSyncRepository.getInstance().insertMultiple(dataSyncList);
            }

            RepeatTransactionRepository.getInstance().deleteAll();
            List<RepeatTransaction> repeatTransactionList = readRepeatTransaction(unzippedDatabase);
            if (repeatTransactionList != null) {
                RepeatTransactionRepository.getInstance().insertMultiple(repeatTransactionList);
            }
            updateData(context.getString(R.string.restoring_message) + context.getString(R.string.repeat_transaction_title));

            ShareLinkRepository.getInstance().deleteAll();
            List<ShareLink> shareLinkList = readShareLink(unzippedDatabase);
            if (shareLinkList != null) {
                ShareLinkRepository.getInstance().insertMultiple(shareLinkList);
            }

            TransactionRepository.getInstance().deleteAll();
            List<Transaction> transactionList = readTransaction(unzippedDatabase);
            if (transactionList != null) {
                TransactionRepository.getInstance().insertMultiple(transactionList);
            }
            updateData(context.getString(R.string.restoring_message) + context.getString(R.string.transaction_title));
        } finally {
            // The source database is closed even when a read or insert throws; the exception still
            // propagates to restore.
            unzippedDatabase.close();
        }

        // Reached only when every table imported without throwing, so settings are never applied
        // on top of a failed import.
        GlobalData.getInstance().appSetting = backupInfo.appSetting;
        GlobalData.getInstance().appSetting.initData();
        GlobalData.getInstance().saveAppSettingData();

        refreshMainScreen(AccountRepository.getInstance().allSortBySequence());
    }

    /**
     * A restore runs on a worker thread, and the main screen's views may only change on the UI
     * thread, which also reads the global accounts; so both are updated there.
     */
    private void refreshMainScreen(final List<Account> accounts) {
        // Depends on GlobalData's mainActivity being set; the listener and the screen are updated
        // from different threads, since updateData runs on the caller's thread.
        final MainActivity mainActivity = GlobalData.getInstance().mainActivity;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalData.getInstance().initGlobalAccounts(accounts);
                mainActivity.initAccountSelection();
                mainActivity.initTransaction();
            }
        });
    }

    /**
     * Calls the listener directly on the thread running the restore, not on the UI thread; a
     * listener that touches views has to switch threads itself.
     */
    private void updateData(String message) {
        if (onDataUpdateListener != null) {
            onDataUpdateListener.onDataUpdate(message);
        }
    }

    /**
     * Each reader returns null both for a null database and for an empty table; callers treat null
     * as nothing to insert. Integers, doubles and strings are read directly, flags go through
     * getDbBoolean and timestamps through getDbDate.
     */
    private List<Account> readAccount(SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        // Column names are looked up per row by name, so column order in the source table does not
        // matter, but each named column must exist.
        Cursor cursor = db.rawQuery("Select * from ZACCOUNT", null);
        try {
            if (cursor.moveToFirst()) {
                List<Account> list = new ArrayList<>();
                do {
                    Account account = new Account();
                    account.setDecimal(cursor.getInt(cursor.getColumnIndex("ZDECIMAL")));
                    account.setAutoSelected(getDbBoolean(cursor, "ZISAUTOSELECTED"));
                    account.setShared(getDbBoolean(cursor, "ZISSHARED"));
                    account.setSequence(cursor.getInt(cursor.getColumnIndex("ZSEQUENCE")));
                    account.setBalance(cursor.getDouble(cursor.getColumnIndex("ZBALANCE")));
                    account.setCreatedAt(getDbDate(cursor, "ZCREATEDAT"));
                    account.setOpeningBalance(cursor.getDouble(cursor.getColumnIndex("ZOPENINGBALANCE")));
                    account.setUpdatedAt(getDbDate(cursor, "ZUPDATEDAT"));
                    account.setAccountId(cursor.getString(cursor.getColumnIndex("ZACCOUNTID")));
                    account.setCurrencyCode(cursor.getString(cursor.getColumnIndex("ZCURRENCYCODE")));
                    account.setCurrencyCountry(cursor.getString(cursor.getColumnIndex("ZCURRENCYCOUNTRY")));
                    account.setCurrencySymbol(cursor.getString(cursor.getColumnIndex("ZCURRENCYSYMBOL")));
                    account.setName(cursor.getString(cursor.getColumnIndex("ZNAME")));
                    account.setRemark(cursor.getString(cursor.getColumnIndex("ZREMARK")));
                    list.add(account);
                }
                while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each ZBALANCE row; ZDATENUMBER is taken as a plain int, not converted like the created
     * and updated timestamps.
     */
    private List<Balance> readBalance(SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        Cursor cursor = db.rawQuery("Select * from ZBALANCE", null);
        try {
            if (cursor.moveToFirst()) {
                List<Balance> list = new ArrayList<>();
                do {
                    Balance balance = new Balance();
                    balance.setDateNumber(cursor.getInt(cursor.getColumnIndex("ZDATENUMBER")));
                    balance.setBalance(cursor.getDouble(cursor.getColumnIndex("ZBALANCE")));
                    balance.setCreatedAt(getDbDate(cursor, "ZCREATEDAT"));
                    balance.setUpdatedAt(getDbDate(cursor, "ZUPDATEDAT"));
                    balance.setAccountId(cursor.getString(cursor.getColumnIndex("ZACCOUNTID")));
                    balance.setBalanceId(cursor.getString(cursor.getColumnIndex("ZBALANCEID")));
                    list.add(balance);
                }
                while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each ZBUDGET row. Account and category ID lists stay as single strings; ZLASTDISBURSEAT
     * is read as a raw int with no date conversion, unlike the start and end dates.
     */
    private List<Budget> readBudget(SQLiteDatabase unzippedDatabase) {
        if (unzippedDatabase == null) {
            return null;
        }
        Cursor cursor = unzippedDatabase.rawQuery("Select * from ZBUDGET", null);
        try {
            if (cursor.moveToFirst()) {
                List<Budget> list = new ArrayList<>();
                do {
                    Budget budget = new Budget();
                    budget.setDateIndex(cursor.getInt(cursor.getColumnIndex("ZDATEINDEX")));
                    budget.setExceedPercentage(cursor.getInt(cursor.getColumnIndex("ZEXCEEDPERCENTAGE")));
                    budget.setRemindEnabled(getDbBoolean(cursor, "ZISREMINDENABLED"));
                    budget.setReminded(getDbBoolean(cursor, "ZISREMINDED"));
                    budget.setLastDisburseAt(cursor.getInt(cursor.getColumnIndex("ZLASTDISBURSEAT")));
                    budget.setAmount(cursor.getDouble(cursor.getColumnIndex("ZAMOUNT")));
                    budget.setCreatedAt(getDbDate(cursor, "ZCREATEDAT"));
                    budget.setEndDate(getDbDate(cursor, "ZENDDATE"));
                    budget.setStartDate(getDbDate(cursor, "ZSTARTDATE"));
                    budget.setUpdatedAt(getDbDate(cursor, "ZUPDATEDAT"));
                    budget.setAccountIdList(cursor.getString(cursor.getColumnIndex("ZACCOUNTIDLIST")));
                    budget.setBudgetId(cursor.getString(cursor.getColumnIndex("ZBUDGETID")));
                    budget.setCategoryIdList(cursor.getString(cursor.getColumnIndex("ZCATEGORYIDLIST")));
                    budget.setName(cursor.getString(cursor.getColumnIndex("ZNAME")));
                    budget.setRemark(cursor.getString(cursor.getColumnIndex("ZREMARK")));
                    budget.setRepeatType(cursor.getString(cursor.getColumnIndex("ZREPEATTYPE")));
                    list.add(budget);
                } while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each ZCATEGORY row; ZPARENTID is copied as a string, so parent links survive only if
     * the category IDs are inserted unchanged.
     */
    private List<Category> readCategory(SQLiteDatabase unzippedDatabase) {
        if (unzippedDatabase == null) {
            return null;
        }
        Cursor cursor = unzippedDatabase.rawQuery("Select * from ZCATEGORY", null);
        try {
            if (cursor.moveToFirst()) {
                List<Category> list = new ArrayList<>();
                do {
                    Category category = new Category();
                    category.setSequence(cursor.getInt(cursor.getColumnIndex("ZSEQUENCE")));
                    category.setCreatedAt(getDbDate(cursor, "ZCREATEDAT"));
                    category.setUpdatedAt(getDbDate(cursor, "ZUPDATEDAT"));
                    category.setCategoryId(cursor.getString(cursor.getColumnIndex("ZCATEGORYID")));
                    category.setColor(cursor.getString(cursor.getColumnIndex("ZCOLOR")));
                    category.setName(cursor.getString(cursor.getColumnIndex("ZNAME")));
                    category.setParentId(cursor.getString(cursor.getColumnIndex("ZPARENTID")));
                    category.setTransactionType(cursor.getString(cursor.getColumnIndex("ZTRANSACTIONTYPE")));
                    list.add(category);
                } while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each ZCURRENCY row, reading the system flag through getDbBoolean.
     */
    private List<Currency> readCurrency(SQLiteDatabase unzippedDatabase) {
        if (unzippedDatabase == null) {
            return null;
        }
        Cursor cursor = unzippedDatabase.rawQuery("Select * from ZCURRENCY", null);
        try {
            if (cursor.moveToFirst()) {
                List<Currency> list = new ArrayList<>();
                do {
                    Currency currency = new Currency();
                    currency.setDecimal(cursor.getInt(cursor.getColumnIndex("ZDECIMAL")));
                    currency.setSystem(getDbBoolean(cursor, "ZISSYSTEM"));
                    currency.setCreatedAt(getDbDate(cursor, "ZCREATEDAT"));
                    currency.setUpdatedAt(getDbDate(cursor, "ZUPDATEDAT"));
                    currency.setCountryName(cursor.getString(cursor.getColumnIndex("ZCOUNTRYNAME")));
                    currency.setCurrencyCode(cursor.getString(cursor.getColumnIndex("ZCURRENCYCODE")));
                    currency.setCurrencySymbol(cursor.getString(cursor.getColumnIndex("ZCURRENCYSYMBOL")));
                    currency.setRegionCode(cursor.getString(cursor.getColumnIndex("ZREGIONCODE")));
                    list.add(currency);
                } while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Only action, record ID and table name are copied from each ZDATASYNC row.
     */
    private List<DataSync> readDataSync(SQLiteDatabase unzippedDatabase) {
        if (unzippedDatabase == null) {
            return null;
        }
        Cursor cursor = unzippedDatabase.rawQuery("Select * from ZDATASYNC", null);
        try {
            if (cursor.moveToFirst()) {
                List<DataSync> list = new ArrayList<>();
                do {
                    DataSync dataSync = new DataSync();
                    dataSync.setDataAction(cursor.getString(cursor.getColumnIndex("ZDATAACTION")));
                    dataSync.setRecordId(cursor.getString(cursor.getColumnIndex("ZRECORDID")));
                    dataSync.setTableName(cursor.getString(cursor.getColumnIndex("ZTABLENAME")));
                    list.add(dataSync);
                } while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each ZREPEATTRANSACTION row; as in readBudget, ZLASTDISBURSEAT stays a raw int while
     * the three timestamp columns get the date shift.
     */
    private List<RepeatTransaction> readRepeatTransaction(SQLiteDatabase unzippedDatabase) {
        if (unzippedDatabase == null) {
            return null;
        }
        Cursor cursor = unzippedDatabase.rawQuery("Select * from ZREPEATTRANSACTION", null);
        try {
            if (cursor.moveToFirst()) {
                List<RepeatTransaction> list = new ArrayList<>();
                do {
                    RepeatTransaction transaction = new RepeatTransaction();
                    transaction.setEnabled(getDbBoolean(cursor, "ZISENABLED"));
                    transaction.setLastDisburseAt(cursor.getInt(cursor.getColumnIndex("ZLASTDISBURSEAT")));
                    transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("ZAMOUNT")));
                    transaction.setCreatedAt(getDbDate(cursor, "ZCREATEDAT"));
                    transaction.setTransactionDate(getDbDate(cursor, "ZTRANSACTIONDATE"));
                    transaction.setUpdatedAt(getDbDate(cursor, "ZUPDATEDAT"));
                    transaction.setAccountId(cursor.getString(cursor.getColumnIndex("ZACCOUNTID")));
                    transaction.setCategory(cursor.getString(cursor.getColumnIndex("ZCATEGORY")));
                    transaction.setCategoryColor(cursor.getString(cursor.getColumnIndex("ZCATEGORYCOLOR")));
                    transaction.setRemark(cursor.getString(cursor.getColumnIndex("ZREMARK")));
                    transaction.setRepeatTransactionId(cursor.getString(cursor.getColumnIndex("ZREPEATTRANSACTIONID")));
                    transaction.setRepeatType(cursor.getString(cursor.getColumnIndex("ZREPEATTYPE")));
                    transaction.setToAccountId(cursor.getString(cursor.getColumnIndex("ZTOACCOUNTID")));
                    transaction.setType(cursor.getString(cursor.getColumnIndex("ZTYPE")));
                    list.add(transaction);
                } while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies account ID, owner email and link ID from each ZSHARELINK row.
     */
    private List<ShareLink> readShareLink(SQLiteDatabase unzippedDatabase) {
        if (unzippedDatabase == null) {
            return null;
        }
        Cursor cursor = unzippedDatabase.rawQuery("Select * from ZSHARELINK", null);
        try {
            if (cursor.moveToFirst()) {
                List<ShareLink> list = new ArrayList<>();
                do {
                    ShareLink shareLink = new ShareLink();
                    shareLink.setAccountId(cursor.getString(cursor.getColumnIndex("ZACCOUNTID")));
                    shareLink.setOwnerEmail(cursor.getString(cursor.getColumnIndex("ZOWNEREMAIL")));
                    shareLink.setShareLinkId(cursor.getString(cursor.getColumnIndex("ZSHARELINKID")));
                    list.add(shareLink);
                } while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps each ZTRANSACTION row, including ZIMAGEJSON, which is carried over as an opaque string.
     */
    private List<Transaction> readTransaction(SQLiteDatabase unzippedDatabase) {
        if (unzippedDatabase == null) {
            return null;
        }
        Cursor cursor = unzippedDatabase.rawQuery("Select * from ZTRANSACTION", null);
        try {
            if (cursor.moveToFirst()) {
                List<Transaction> list = new ArrayList<>();
                do {
                    Transaction transaction = new Transaction();
                    transaction.setAmount(cursor.getDouble(cursor.getColumnIndex("ZAMOUNT")));
                    transaction.setCreatedAt(getDbDate(cursor, "ZCREATEDAT"));
                    transaction.setTransactionDate(getDbDate(cursor, "ZTRANSACTIONDATE"));
                    transaction.setUpdatedAt(getDbDate(cursor, "ZUPDATEDAT"));
                    transaction.setAccountId(cursor.getString(cursor.getColumnIndex("ZACCOUNTID")));
                    transaction.setCategory(cursor.getString(cursor.getColumnIndex("ZCATEGORY")));
                    transaction.setCategoryColor(cursor.getString(cursor.getColumnIndex("ZCATEGORYCOLOR")));
                    transaction.setCreatedBy(cursor.getString(cursor.getColumnIndex("ZCREATEDBY")));
                    transaction.setRemark(cursor.getString(cursor.getColumnIndex("ZREMARK")));
                    transaction.setToAccountId(cursor.getString(cursor.getColumnIndex("ZTOACCOUNTID")));
                    transaction.setTransactionId(cursor.getString(cursor.getColumnIndex("ZTRANSACTIONID")));
                    transaction.setType(cursor.getString(cursor.getColumnIndex("ZTYPE")));
                    transaction.setUpdatedBy(cursor.getString(cursor.getColumnIndex("ZUPDATEDBY")));
                    transaction.setImageJson(cursor.getString(cursor.getColumnIndex("ZIMAGEJSON")));
                    list.add(transaction);
                } while (cursor.moveToNext());
                return list;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Any non-zero integer counts as true: 0 gives false, while 1, 2 and -1 all give true.
     */
    private boolean getDbBoolean(Cursor cursor, String columnName) {
        boolean value = false;
        int iFlag = cursor.getInt(cursor.getColumnIndex(columnName));
        if (iFlag != 0) {
            value = true;
        }
        return value;
    }

    // iOS stores dates as seconds relative to its own reference date; shift to epoch milliseconds
    private Date getDbDate(Cursor cursor, String columnName) {
        // The value is seconds that may carry a fraction. For example, 1.5 becomes 1500 ms before
        // the fixed offset is added; the cast truncates toward zero, so 0.0009 s becomes 0 ms.
        double value = cursor.getDouble(cursor.getColumnIndex(columnName));
        long milliseconds = (long)(value * 1000.0);
        return new Date(milliseconds + 978307200000L);
    }

    /**
     * Replaces any earlier listener; passing null turns progress messages off. It must be set
     * before restore starts to receive that run's messages.
     */
    public void setOnDataUpdateListener(OnDataUpdateListener listener) {
        this.onDataUpdateListener = listener;
    }
}

/*
 * Drives the Export/Import settings screens and the CSV import that an ACTION_VIEW intent starts,
 * then checks the shared file, the screen text and the repositories. Data is seeded straight into
 * the repositories with generated ids. Exports and the template are read back by catching the
 * share chooser and mapping its FileProvider uri onto the files dir, and imports are fed as UTF-8
 * files in the cache dir. sharedPath and forgetFileProviderRoots are static so BackupRestoreTest
 * calls them too, and the provider reset runs before every test.
 */
package com.obridex.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.common.AccountCheckListFragment;
import com.obridex.controller.setting.importExport.DateFormatFragment;
import com.obridex.controller.setting.importExport.ExportFragment;
import com.obridex.controller.setting.importExport.ImportCSVFragment;
import com.obridex.controller.setting.importExport.ImportExportSelectionFragment;
import com.obridex.controller.setting.importExport.ImportFragment;
import com.obridex.controller.setting.importExport.tutorial.TutorialExplanationFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDatabase;
import com.obridex.model.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * CSV export, its date format, the import template and tutorials, and importing a CSV
 * file opened with the app.
 */
public class ImportExportTest extends AppTest {

    /** Settings → Export/Import, from the menu button. */
    private void openImportExport() {
        // Each test launches its own activity before navigating Menu, Settings, Export/Import.
        launch();
        click(R.id.buttonMenu);
        click(top(MenuFragment.class).getView().findViewById(R.id.layoutSetting));
        click(top(SettingListFragment.class).getView().findViewById(R.id.buttonExportImport));
        assertNotNull(top(ImportExportSelectionFragment.class));
    }

    private void tap(Class<? extends Fragment> screen, int id) {
        Fragment fragment = top(screen);
        assertNotNull(screen.getSimpleName() + " on top", fragment);
        click(fragment.getView().findViewById(id));
    }

    private Account addAccount(String name, String currencyCode) {
        Account account = new Account();
        account.setAccountId(MyDatabase.generateId());
        account.setName(name);
        account.setCurrencyCode(currencyCode);
        // The symbol is always the euro sign, whatever code is passed; the tests only compare
        // codes.
        account.setCurrencySymbol("€");
        account.setCurrencyCountry("");
        account.setRemark("");
        account.setDecimal(2);
        account.setSequence(5);
        account.setCreatedAt(new Date());
        account.setUpdatedAt(new Date());
        onDb(() -> {
            AccountRepository.getInstance().insertMultiple(account);
            // Refreshes GlobalData's accounts as well, so the in-memory list matches the table.
            GlobalData.getInstance().initGlobalAccounts(AccountRepository.getInstance().allSortBySequence());
            return null;
        });
        return account;
    }

    /**
     * Every transaction is stored with an empty target account and no images, and a fixed creator
     * that the export prints in its last column.
     */
    private void addTransaction(String accountId, String type, String category, double amount, Date date, String remark) {
        Transaction transaction = new Transaction();
        transaction.setTransactionId(MyDatabase.generateId());
        transaction.setAccountId(accountId);
        transaction.setType(type);
        transaction.setCategory(category);
        transaction.setCategoryColor("#000000");
        transaction.setAmount(amount);
        transaction.setTransactionDate(date);
        transaction.setRemark(remark);
        transaction.setToAccountId("");
        transaction.setImageJson("");
        transaction.setCreatedBy("me@example.com");
        transaction.setUpdatedBy("me@example.com");
        transaction.setCreatedAt(new Date());
        transaction.setUpdatedAt(new Date());
        onDb(() -> TransactionRepository.getInstance().insert(transaction));
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Pinned to noon, so a date a whole number of days back stays inside that day whatever
        // time the test runs.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTime();
    }

    /** Picks a date in the date picker the button opens, as the user does. */
    private void pickDate(Class<? extends Fragment> screen, int buttonId, Date date) {
        tap(screen, buttonId);
        // The button opens a platform DatePickerDialog; ShadowDialog returns the most recently
        // shown one.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months and updateDate months are both 0-based, so the fields pass through
        // unchanged.
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The file the next share chooser carries, and its subject. */
    private String[] sharedFile() throws Exception {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a share chooser", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Index 0 is EXTRA_SUBJECT and index 1 the shared file's content read as UTF-8.
        return new String[]{send.getStringExtra(Intent.EXTRA_SUBJECT), new String(Files.readAllBytes(sharedPath(send).toPath()), StandardCharsets.UTF_8)};
    }

    /** The app's file behind the FileProvider uri an ACTION_SEND carries. */
    static File sharedPath(Intent send) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only uris under the provider's files path are accepted; a path such as "/files/a.csv"
        // maps to a.csv in getFilesDir().
        assertEquals("money.manager365.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().startsWith("/files/"));
        return new File(ApplicationProvider.getApplicationContext().getFilesDir(), uri.getPath().substring("/files/".length()));
    }

    @Before
    public void freshFileProvider() throws Exception {
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the folders of the first app data dir it saw; each test has its own. */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map, so it is reached by reflection and emptied in place.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private String text(Class<? extends Fragment> screen, int id) {
        return ((TextView) top(screen).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void exportWritesTheChosenAccountsAndDatesAndSharesTheFile() throws Exception {
        openImportExport();
        Account bank = addAccount("Bank", "EUR");
        Date today = daysAgo(0), fortyDaysAgo = daysAgo(40);
        addTransaction("Cash", "Expense", "Food", 12.5, today, "lunch");
        addTransaction("Cash", "Income", "Salary", 3000, fortyDaysAgo, "march");
        addTransaction("Cash", "Expense", "Food", 9, daysAgo(80), "too old");
        addTransaction(bank.getAccountId(), "Expense", "Rent", 700, daysAgo(0), "bank row");

        tap(ImportExportSelectionFragment.class, R.id.buttonExport);
        // The account label reads "all" before any account is unticked.
        assertEquals(activity.getString(R.string.all), text(ExportFragment.class, R.id.textViewAccount));
        // Only Cash: untick Bank in the account list.
        tap(ExportFragment.class, R.id.buttonAccount);
        // The list is measured and laid out so its holders exist; position 1 is Bank, after Cash.
        RecyclerView accounts = top(AccountCheckListFragment.class).getView().findViewById(R.id.recycleView);
        accounts.measure(0, 0);
        accounts.layout(0, 0, 1000, 2000);
        // Clicking a row toggles its tick; unticking Bank leaves only Cash, as the label then
        // shows.
        click(accounts.findViewHolderForAdapterPosition(1).itemView);
        tap(AccountCheckListFragment.class, R.id.buttonBack);
        assertEquals("Cash", text(ExportFragment.class, R.id.textViewAccount));
        pickDate(ExportFragment.class, R.id.buttonStartDate, daysAgo(45));
        // From 45 days back to today takes the 40-day row and today's row but not the 80-day one.
        pickDate(ExportFragment.class, R.id.buttonEndDate, daysAgo(0));

        tap(ExportFragment.class, R.id.buttonExport);
        // The progress bar stops being visible once the export is done.
        waitFor(() -> top(ExportFragment.class).getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        String[] shared = sharedFile();
        String day = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date());
        // The subject names the file with today's date as yyyy_MM_dd.
        assertEquals("money_manager_export_" + day + ".csv", shared[0]);
        // dd/MM/yy is the format used when none was chosen, and the header names it too.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        List<String> lines = Arrays.asList(shared[1].split("\n"));
        assertEquals("\"Account\",\"Currency Code\",\"Date(dd/MM/yy)\",\"Expense/Income\",\"Category\",\"Amount\",\"Remark\",\"Created By\"", lines.get(0));
        // Header plus two rows: Bank's row is dropped by the account filter and the 80-day row by
        // the date range.
        assertEquals(3, lines.size());
        // Every field is quoted, and amounts print as doubles do, so 12.5 stays 12.5 and 3000
        // becomes 3000.0.
        assertTrue(lines.toString(), lines.contains("\"Cash\",\"USD\",\"" + format.format(today) + "\",\"Expense\",\"Food\",\"12.5\",\"lunch\",\"me@example.com\""));
        assertTrue(lines.toString(), lines.contains("\"Cash\",\"USD\",\"" + format.format(fortyDaysAgo) + "\",\"Income\",\"Salary\",\"3000.0\",\"march\",\"me@example.com\""));
    }

    @Test
    public void dateFormatChosenIsUsedByTheExport() throws Exception {
        openImportExport();
        Date date = daysAgo(0);
        addTransaction("Cash", "Expense", "Food", 4, date, "");
        tap(ImportExportSelectionFragment.class, R.id.buttonFormat);
        tap(DateFormatFragment.class, R.id.buttonManualDateFormat);
        TextView pattern = top(DateFormatFragment.class).getView().findViewById(R.id.editTextManualDateFormat);
        pattern.setText("yyyy-MM-dd");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The preview shows today's date in the typed pattern as soon as the text changes.
        assertEquals(today, text(DateFormatFragment.class, R.id.textViewTestResult));
        // A pattern SimpleDateFormat refuses keeps the last good preview.
        pattern.setText("yyyy-MM-dd'");
        // The trailing quote is unterminated, which SimpleDateFormat rejects, so the preview stays
        // on the last good date.
        assertEquals(today, text(DateFormatFragment.class, R.id.textViewTestResult));
        pattern.setText("yyyy/MM/dd");
        tap(DateFormatFragment.class, R.id.buttonBack);
        // Leaving the screen stores the current pattern in localData.exportFormat.
        assertEquals("yyyy/MM/dd", GlobalData.getInstance().localData.exportFormat);

        tap(ImportExportSelectionFragment.class, R.id.buttonExport);
        tap(ExportFragment.class, R.id.buttonExport);
        waitFor(() -> top(ExportFragment.class).getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        String csv = sharedFile()[1];
        // The header's Date column names the chosen pattern.
        assertTrue(csv, csv.startsWith("\"Account\",\"Currency Code\",\"Date(yyyy/MM/dd)\""));
        assertTrue(csv, csv.contains("\"" + new SimpleDateFormat("yyyy/MM/dd").format(date) + "\""));
    }

    @Test
    public void templateDownloadsAndTutorialsPage() throws Exception {
        openImportExport();
        tap(ImportExportSelectionFragment.class, R.id.buttonImport);
        tap(ImportFragment.class, R.id.buttonDownloadCsvTemplate);
        String[] shared = sharedFile();
        assertEquals("money_manager_import_template.csv", shared[0]);
        String[] lines = shared[1].split("\n");
        assertEquals(3, lines.length);
        // The template has 3 lines; the last is a sample row in the dd/MM/yy format.
        assertEquals("\"Cash\",\"USD\",\"15/03/21\",\"Expense\",\"Food\",\"1.50\",\"\",\"\"", lines[2]);

        tap(ImportFragment.class, R.id.buttonExampleDropBox);
        TutorialExplanationFragment tutorial = top(TutorialExplanationFragment.class);
        android.widget.LinearLayout dots = tutorial.getView().findViewById(R.id.linearLayoutDot);
        assertEquals(4, dots.getChildCount());
        View right = tutorial.getView().findViewById(R.id.imageViewRightArrow);
        click(right);
        // The right arrow moves the pager from page 0 to page 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) tutorial.getView().findViewById(R.id.ViewPagerTutorial)).getCurrentItem());
        tap(TutorialExplanationFragment.class, R.id.buttonBack);
        tap(ImportFragment.class, R.id.buttonExampleEmail);
        dots = top(TutorialExplanationFragment.class).getView().findViewById(R.id.linearLayoutDot);
        // The email tutorial has 3 pages, one fewer than the Dropbox one.
        assertEquals(3, dots.getChildCount());
    }

    private File csvFile(String content) throws Exception {
        // Every call writes the same import.csv, replacing the file from an earlier call.
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "import.csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private ImportCSVFragment openCsv(File file) {
        // launch with this intent starts the app on the file, as when it is opened from another
        // app.
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        waitFor(() -> top(ImportCSVFragment.class) != null
                && !text(ImportCSVFragment.class, R.id.textViewMessage).equals(activity.getString(R.string.importing)));
        return top(ImportCSVFragment.class);
    }

    @Test
    public void importCreatesWhatIsMissingAndListsEachBadRow() throws Exception {
        preferences().edit().putBoolean("IS_FIRST_LAUNCH", false).commit();
        // Data rows are numbered from 1 after the header: the empty account name is row 4, and
        // rows 5 to 9 each carry one more fault.
        openCsv(csvFile("\"Account\",\"Currency Code\",\"Date(DD/MM/YY)\",\"Expense/Income\",\"Category\",\"Amount\",\"Remark\"\n"
                + "\"Cash\",\"USD\",\"15/03/21\",\"Income\",\"Salary\",\"3000\",\"march pay\"\n"
                + "\"Wallet\",\"jpy\",\"16/03/21\",\"expense\",\"Sushi\",\"1200\",\"\"\n"
                + "\"Wallet\",\"JPY\",\"17/03/21\",\"Expense\",\"Sushi\",\"800\",\"again\"\n"
                + "\"\",\"USD\",\"15/03/21\",\"Income\",\"Salary\",\"1\",\"\"\n"
                + "\"Cash\",\"US\",\"15/03/21\",\"Income\",\"Salary\",\"1\",\"\"\n"
                + "\"Cash\",\"USD\",\"someday\",\"Income\",\"Salary\",\"1\",\"\"\n"
                + "\"Cash\",\"USD\",\"15/03/21\",\"Income\",\"Salary\",\"ten\",\"\"\n"
                + "\"Cash\",\"USD\",\"15/03/21\",\"Gift\",\"Salary\",\"1\",\"\"\n"
                + "\"Cash\",\"USD\",\"15/03/21\",\"Income\",\" \",\"1\",\"\"\n"));
        // Of the 9 data rows, the first three import and the last six are rejected.
        assertEquals(activity.getString(R.string.completed), text(ImportCSVFragment.class, R.id.textViewMessage));
        assertEquals(activity.getString(R.string.total_import_record) + " 3", text(ImportCSVFragment.class, R.id.textViewTotalRecord));
        assertEquals(activity.getString(R.string.total_rejected_record) + " 6", text(ImportCSVFragment.class, R.id.textViewTotalRecordRejected));
        RecyclerView messages = top(ImportCSVFragment.class).getView().findViewById(R.id.recycleView);
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 3000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < messages.getAdapter().getItemCount(); i++) {
            shown.add(((TextView) messages.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewMessage)).getText().toString());
        }
        String row = activity.getString(R.string.row);
        // One message per rejected row, in file order, each naming the row and its fault.
        assertEquals(Arrays.asList(
                row + "4, " + activity.getString(R.string.import_account_name_invalid),
                row + "5, " + activity.getString(R.string.import_currency_code_invalid),
                row + "6, " + activity.getString(R.string.import_date_invalid),
                row + "7, " + activity.getString(R.string.import_amount_not_numeric_invalid),
                row + "8, " + activity.getString(R.string.import_transaction_type_invalid),
                row + "9, " + activity.getString(R.string.import_category_invalid)), shown);

        // A new currency, a new account in it, a new expense category, and the three rows.
        assertNotNull(onDb(() -> CurrencyRepository.getInstance().find("JPY")));
        List<Account> accounts = onDb(() -> AccountRepository.getInstance().allSortBySequence());
        assertEquals(2, accounts.size());
        // Wallet is created by the import after Cash, so it is second by sequence.
        Account wallet = accounts.get(1);
        assertEquals("Wallet", wallet.getName());
        assertEquals("JPY", wallet.getCurrencyCode());
        // Lower-case "jpy" and "expense" were accepted, and the balance holds both expenses: -1200
        // - 800 = -2000.
        assertEquals(-2000, wallet.getBalance(), 0.001);
        // Sushi is created once as an Expense category though two rows use it.
        assertEquals(1, (long) onDb(() -> CategoryRepository.getInstance().all().stream()
                .filter(c -> c.getName().equals("Sushi") && c.getTransactionType().equals("Expense")).count()));
        List<Transaction> cash = onDb(() -> TransactionRepository.getInstance().getTransactionByAccountId("Cash"));
        assertEquals(1, cash.size());
        assertEquals(3000, cash.get(0).getAmount(), 0.001);
        assertEquals("march pay", cash.get(0).getRemark());
        // The date is read day first and lands at midnight, equal to parsing it with d/M/yy.
        assertEquals(new SimpleDateFormat("d/M/yy").parse("15/03/21"), cash.get(0).getTransactionDate());
        assertEquals(2, onDb(() -> TransactionRepository.getInstance().getTransactionByAccountId(wallet.getAccountId())).size());
    }

    @Test
    public void importRebuildsEachDaysBalanceInDateOrder() throws Exception {
        launch();
        // Today's expense of 20 is stored before the import and dates after both imported rows.
        addTransaction("Cash", "Expense", "Lunch", 20, daysAgo(0), "");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(csvFile(
                "\"Account\",\"Currency Code\",\"Date(DD/MM/YY)\",\"Expense/Income\",\"Category\",\"Amount\",\"Remark\"\n"
                + "\"Cash\",\"USD\",\"01/02/24\",\"Income\",\"Salary\",\"1000\",\"\"\n"
                + "\"Cash\",\"USD\",\"06/02/24\",\"Expense\",\"Lunch\",\"7.50\",\"\"\n"))));
        waitFor(() -> top(ImportCSVFragment.class) != null
                && text(ImportCSVFragment.class, R.id.textViewMessage).equals(activity.getString(R.string.completed)));
        Map<Integer, Double> balances = new TreeMap<>();
        // TreeMap orders the balances by date number, so the values read in that order.
        for (Balance balance : onDb(() -> BalanceRepository.getInstance().getBalanceByAccountId("Cash"))) {
            balances.put(balance.getDateNumber(), balance.getBalance());
        }
        // One running balance per day: 1000, then 1000 - 7.50 = 992.5, then 992.5 - 20 = 972.5 on
        // today's row.
        assertEquals(List.of(1000.0, 992.5, 972.5), new ArrayList<>(balances.values()));
    }

    @Test
    public void anExportedRemarkWithQuotesAndCommasImportsBackWhole() throws Exception {
        openImportExport();
        // A remark holding both quotes and a comma.
        addTransaction("Cash", "Expense", "Food", 5, daysAgo(0), "say \"hi\", then");
        tap(ImportExportSelectionFragment.class, R.id.buttonExport);
        tap(ExportFragment.class, R.id.buttonExport);
        waitFor(() -> top(ExportFragment.class).getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        String csv = sharedFile()[1];
        // The export doubles each quote inside a quoted field and keeps the comma inside the
        // quotes.
        assertTrue(csv, csv.contains(",\"say \"\"hi\"\", then\","));

        // The export read back, a row with empty amount and remark, and a day February lacks.
        onDb(() -> {
            // Only transactions are cleared, so the Cash account is still there to import into.
            TransactionRepository.getInstance().deleteAll();
            return null;
        });
        // Two rows are appended: one with empty amount and remark, and one dated the 31st of
        // February.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(csvFile(csv
                + "\"Cash\",\"USD\",\"15/03/21\",\"Expense\",\"Food\",,\n"
                + "\"Cash\",\"USD\",\"31/02/21\",\"Expense\",\"Food\",\"1\",\"\"\n"))));
        waitFor(() -> top(ImportCSVFragment.class) != null
                && !text(ImportCSVFragment.class, R.id.textViewMessage).equals(activity.getString(R.string.importing)));
        assertEquals(activity.getString(R.string.completed), text(ImportCSVFragment.class, R.id.textViewMessage));
        assertEquals(activity.getString(R.string.total_import_record) + " 2", text(ImportCSVFragment.class, R.id.textViewTotalRecord));
        // Two imported, the exported row and the empty-amount row, and one rejected, the
        // impossible date.
        assertEquals(activity.getString(R.string.total_rejected_record) + " 1", text(ImportCSVFragment.class, R.id.textViewTotalRecordRejected));
        List<Transaction> cash = onDb(() -> TransactionRepository.getInstance().getTransactionByAccountId("Cash"));
        // Index 0 is the empty-amount row, read as 0, and index 1 the exported row, in the order
        // getTransactionByAccountId returns.
        assertEquals(0, cash.get(0).getAmount(), 0.001);
        assertEquals("say \"hi\", then", cash.get(1).getRemark());
        assertEquals(5, cash.get(1).getAmount(), 0.001);
    }

    @Test
    public void importOfAnUnreadableFileSaysSo() throws Exception {
        preferences().edit().putBoolean("IS_FIRST_LAUNCH", false).commit();
        // The file is never created, so reading it fails.
        openCsv(new File(ApplicationProvider.getApplicationContext().getCacheDir(), "missing.csv"));
        assertEquals("File content invalid!", text(ImportCSVFragment.class, R.id.textViewMessage));
        assertEquals(activity.getString(R.string.total_import_record) + " 0", text(ImportCSVFragment.class, R.id.textViewTotalRecord));
        // A failed read stores no transactions.
        assertEquals(0, (int) onDb(() -> TransactionRepository.getInstance().all().size()));
    }
}

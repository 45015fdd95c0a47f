/*
 * Drives MainActivity through the shared AppTest harness. Each test launches it, taps views by id,
 * waits on background work, and checks the month title, the day list, the balance and the account
 * bar. Transactions are entered with the add screen's own buttons in addTransaction. Links and
 * files reach the running activity through newIntent, which pauses it, delivers the intent and
 * resumes it. The link test calls startServer first, which points the app at a loopback HTTP
 * server through the apiServerUrl system property and records each request in requests for
 * awaitRequest to poll; stopServer undoes both after every test.
 */
package com.obridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.account.AccountViewFragment;
import com.obridex.controller.setting.account.share.ImportShareAccountFragment;
import com.obridex.controller.setting.backupRestore.RestoreProgressFragment;
import com.obridex.controller.setting.friendReferral.EnterCodeFragment;
import com.obridex.controller.setting.importExport.ImportCSVFragment;
import com.obridex.controller.setting.moneyTribe.MoneyTribeFragment;
import com.obridex.controller.setting.passcode.PasscodeLockFragment;
import com.obridex.controller.setting.resetPasswordLink.ResetPasswordFragment;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.entity.Account;
import com.obridex.model.GlobalData;
import com.obridex.widget.EditTextFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity: the main screen (days, totals, balance, months, accounts, refresh, back), the
 * passcode lock, and the links and files only it opens.
 */
public class MainActivityTest extends AppTest {
    /**
     * Null until startServer runs. Only the link test starts one, so stopServer checks for null
     * first.
     */
    private HttpServer server;
    /** "function body" of every request the app sent to the cloud API. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Runs after every test, so the next test never sees the property of a server that is already
     * stopped. stop(0) waits zero seconds for open exchanges before closing.
     */
    @After
    public void stopServer() {
        System.clearProperty("apiServerUrl");
        if (server != null) server.stop(0);
    }

    @Test
    public void mainScreenShowsDaysTotalsBalanceMonthsAndAccounts() {
        launch();
        // Calendar.add also rolls the year, so in January this lands on December of the year
        // before, matching the previous-month button.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        String thisMonthTitle = monthText();
        click(R.id.buttonPreviousMonth);
        // The title is the full month name followed by the four-digit year, in the default locale.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(lastMonth.getTime()), monthText());

        // Two expenses (12 on day 10 and 3 on day 20) and one income of 50 on day 20 of last
        // month. The digit string is tapped key by key, so "12" is shown as 12.00.
        addTransaction(lastMonth, false, 10, "12");
        addTransaction(lastMonth, true, 20, "50");
        addTransaction(lastMonth, false, 20, "3");
        // Newest day first, each with its expense and income totals; the spacer closes the list.
        assertEquals(3, list().getAdapter().getItemCount());
        // Builds the "/MM " text that follows the day number in a row's date. For example, month
        // index 2 gives "/03 ", because Calendar.MONTH starts at 0. Rows are matched by prefix, so
        // whatever follows the month is not checked.
        String day = String.format(Locale.US, "/%02d ", lastMonth.get(Calendar.MONTH) + 1);
        // Day 20 is newer, so it is row 0. Its expense is 3.00 and its income is 50.00.
        assertDayRow(0, "20" + day, "3.00", "50.00");
        assertDayRow(1, "10" + day, "12.00", "0.00");
        // 50 - 12 - 3 = 35.00, so in this sum the default Cash account starts from 0.
        assertEquals("35.00", text(R.id.textViewBalance));

        // This month holds nothing yet; its balance carries last month's.
        click(R.id.buttonNextMonth);
        assertEquals(thisMonthTitle, monthText());
        // Only the spacer remains, yet the balance below still reads 35.00.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("35.00", text(R.id.textViewBalance));

        // A second account arrives as a restore brings it: read back on a worker thread.
        onDb(() -> {
            // Bank gets sequence 1 so allSortBySequence puts it after Cash. Its opening balance of
            // 100 with 2 decimals is shown as 100.00 below.
            Account bank = new Account();
            bank.setAccountId("Bank");
            bank.setName("Bank");
            bank.setOpeningBalance(100);
            bank.setDecimal(2);
            bank.setSequence(1);
            GlobalData.getInstance().appDatabase.accountDao().insert(bank);
            // The global account list is reloaded from the database before initAccountSelection is
            // called, in that order, on the same worker.
            GlobalData.getInstance().initGlobalAccounts(GlobalData.getInstance().appDatabase.accountDao().allSortBySequence());
            activity.initAccountSelection();
            return null;
        });
        // Settles before reading the bar, so main-thread work queued from the worker has had its
        // turn.
        settle();
        LinearLayout accounts = activity.findViewById(R.id.linearLayoutAccount);
        // Cash and Bank.
        assertEquals(2, accounts.getChildCount());
        // Selecting Bank shows its opening balance and an empty current month with only the
        // spacer.
        click(accounts.getChildAt(1));
        assertEquals("Bank", activity.selectedAccount.getAccountId());
        assertEquals("100.00", text(R.id.textViewBalance));
        assertEquals(1, list().getAdapter().getItemCount());
        // Back to Cash at child 0 and to last month. The three items return, and the selection is
        // stored by account id in the app setting.
        click(((LinearLayout) activity.findViewById(R.id.linearLayoutAccount)).getChildAt(0));
        click(R.id.buttonPreviousMonth);
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Cash", GlobalData.getInstance().appSetting.selectedAccountId);
    }

    @Test
    public void theAccountBarShowsAccountsMadeByTheAddScreenOrAnImport() throws Exception {
        launch();
        click(R.id.buttonPreviousMonth);
        // Keeps last month's title to prove that neither the return from the add screen nor the
        // import moves the shown month.
        String month = monthText();
        // The add screen's account grid makes Bank; the screen is left without a transaction.
        click(R.id.buttonAdd);
        ViewGroup grid = top(TransactionAddFragment.class).getView().findViewById(R.id.relativeLayoutAccount);
        // The grid is filled asynchronously. The test waits for two children before tapping the
        // second, which opens the account form.
        waitFor(() -> grid.getChildCount() == 2);
        click(grid.getChildAt(1));
        View account = top(AccountViewFragment.class).getView();
        click(account.findViewById(R.id.buttonAccountName));
        ((TextView) top(EditTextFragment.class).getView().findViewById(R.id.editText)).setText("Bank");
        click(top(EditTextFragment.class).getView().findViewById(R.id.buttonBack));
        click(account.findViewById(R.id.buttonSave));
        // The grid gains one child once Bank is stored.
        waitFor(() -> grid.getChildCount() == 3);
        // Leaves the add screen without saving a transaction. The bar must still show the new
        // account.
        activity.onBackPressed();
        settle();
        LinearLayout bar = activity.findViewById(R.id.linearLayoutAccount);
        assertEquals(2, bar.getChildCount());
        assertEquals(month, monthText());

        // A CSV opened with the app makes Wallet and adds an income to Cash in the shown month.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Day 10 of last month, written as dd/MM/yy to match the header's Date column.
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        String date = new SimpleDateFormat("dd/MM/yy", Locale.US).format(lastMonth.getTime());
        File csv = new File(activity.getCacheDir(), "import.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            // The Cash row adds an income of 30 to an existing account. The Wallet row names an
            // account that does not exist yet, so the import creates it.
            out.write(("Account,Currency Code,Date(DD/MM/YY),Expense/Income,Category,Amount,Remark\n"
                    + "Cash,USD," + date + ",Income,Salary,30,\n"
                    + "Wallet,USD," + date + ",Expense,Lunch,5,\n").getBytes(StandardCharsets.UTF_8));
        }
        // A VIEW intent typed text/csv, the form in which a file opened with the app arrives.
        newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv"));
        ImportCSVFragment importCSV = top(ImportCSVFragment.class);
        // The import is finished when the message reads the completed string.
        waitFor(() -> ((TextView) importCSV.getView().findViewById(R.id.textViewMessage)).getText().toString()
                .equals(activity.getString(R.string.completed)));
        click(importCSV.getView().findViewById(R.id.buttonBack));
        // Cash, Bank and Wallet.
        assertEquals(3, bar.getChildCount());
        assertEquals(month, monthText());
        // One day row plus the spacer. The Wallet expense belongs to another account, so it is not
        // listed under Cash.
        assertEquals(2, list().getAdapter().getItemCount());
        // Cash's balance is the imported income of 30 alone.
        assertEquals("30.00", text(R.id.textViewBalance));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshWithoutLoginStopsAndBackClosesTheTopScreen() {
        // The spinner calls the app back when its animation ends, which only real drawing runs.
        ShadowView.setUseRealDrawTraversals(true);
        // The finally block resets the static draw flag, so later tests do not run with real draw
        // traversals.
        try {
            launch();
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
            // All events share the down time t. Event times step forward so the layout reads one
            // continuous drag.
            long t = SystemClock.uptimeMillis();
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            // Thirty moves of 20 px, from 120 to 700, which goes far past the pull needed to
            // trigger a refresh.
            for (int y = 120; y <= 700; y += 20) {
                swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
            // Released past the threshold, the layout starts refreshing at once.
            assertTrue(swipe.isRefreshing());
            // Advances the main looper clock by 500 ms so the spinner animation can run to its
            // end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // With no login the refresh has to end by itself.
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }

        // Back closes the menu, then the add screen. With nothing left on top, one more back
        // finishes the activity.
        click(R.id.buttonMenu);
        assertNotNull(top(MenuFragment.class));
        activity.onBackPressed();
        settle();
        assertNull(top(MenuFragment.class));
        click(R.id.buttonAdd);
        assertNotNull(top(TransactionAddFragment.class));
        activity.onBackPressed();
        settle();
        assertNull(top(TransactionAddFragment.class));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeLocksAtStartAndOnResumeOnlyAfterTheDelay() {
        launch();
        // Stores passcode 1234 in local data, so the relaunch below reads it.
        GlobalData.getInstance().localData.passcode = "1234";
        GlobalData.getInstance().saveLocalData();
        // The lock delay is 60 * 1000 = 60 000 ms, one minute.
        preferences().edit().putLong("PASSCODE_REQUEST_TIME", 60 * 1000).commit();

        // Opened from a link, the app shows the lock over the link's screen.
        relaunch(view("moneymanager365://com.obridex.app?changePasswordToken=T"));
        PasscodeLockFragment lock = top(PasscodeLockFragment.class);
        assertNotNull(lock);
        // Back does not dismiss the lock.
        activity.onBackPressed();
        settle();
        assertNotNull(top(PasscodeLockFragment.class));
        TextView passcode = lock.getView().findViewById(R.id.editTextPasscode1);
        // A wrong code keeps the lock and shows the error text.
        passcode.setText("1111");
        settle();
        assertEquals(activity.getString(R.string.passcode_is_not_correct),
                ((TextView) lock.getView().findViewById(R.id.textViewPasscode1Error)).getText().toString());
        // The right code removes the lock and leaves the link's reset screen on top.
        passcode.setText("1234");
        settle();
        assertNotNull(top(ResetPasswordFragment.class));

        // Back within the minute: no lock. Back after it: locked.
        controller.pause().stop().restart().resume();
        settle();
        assertNull(top(PasscodeLockFragment.class));
        controller.pause().stop();
        // Written while the activity is stopped, so the resume reads a last check-in of 61 s ago.
        // That is one second past the 60 s delay, so the lock is required.
        preferences().edit().putLong("LAST_PASSCODE_CHECK_IN_TIME", System.currentTimeMillis() - 61 * 1000).commit();
        controller.restart().resume();
        settle();
        assertNotNull(top(PasscodeLockFragment.class));
    }

    @Test
    public void linksAndFilesOpenTheirScreens() throws Exception {
        // Started before launch, so apiServerUrl is already set when the app makes its first
        // request.
        startServer();
        launch(view("moneymanager365://com.obridex.app?changePasswordToken=T1"));
        ResetPasswordFragment reset = top(ResetPasswordFragment.class);
        ((TextView) reset.getView().findViewById(R.id.editTextPassword)).setText("secret");
        ((TextView) reset.getView().findViewById(R.id.editTextConfirmPassword)).setText("secret");
        click(reset.getView().findViewById(R.id.buttonChangePassword));
        // The path names the function and the JSON body carries the token. The server answers 500,
        // so only the sending is checked.
        awaitRequest("reset-password", "\"changePasswordToken\":\"T1\"");

        // The app already running gets the next links as new intents.
        newIntent(view("https://www.app-vendor.example/app-referral/?shareCode=c2"));
        assertNotNull(top(EnterCodeFragment.class));
        // The share code c2 from the link is sent upper-cased as C2.
        awaitRequest("share-device-id", "\"sharedByDeviceId\":\"C2\"");

        // A plain http link is accepted as well.
        newIntent(view("http://www.share.example/open_app/?shareLinkId=S3"));
        ImportShareAccountFragment share = top(ImportShareAccountFragment.class);
        awaitRequest("register-shared-account", "\"shareLinkId\":\"S3\"");
        // The 500 answer makes the screen show the connection-failed message.
        waitFor(() -> ((TextView) share.getView().findViewById(R.id.textViewSyncing)).getText().toString()
                .equals(activity.getString(R.string.connection_failed_please_try_later)));

        newIntent(view("moneymanager365://com.obridex.app?moneyTribeInviteLink=L4"));
        assertNotNull(top(MoneyTribeFragment.class));

        // A CSV file is read from its uri (a header only: nothing to import, no error).
        File csv = new File(activity.getCacheDir(), "export.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("Date,Account,Category,Amount\n".getBytes(StandardCharsets.UTF_8));
        }
        // The file is passed by uri with type text/csv, like a file opened from another app.
        newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv"));
        ImportCSVFragment importCSV = top(ImportCSVFragment.class);
        waitFor(() -> ((TextView) importCSV.getView().findViewById(R.id.textViewMessage)).getText().toString()
                .equals(activity.getString(R.string.completed)));

        // A backup file is copied from its uri before it is unpacked (this one is no archive).
        File bak = new File(activity.getCacheDir(), "money.bak");
        try (FileOutputStream out = new FileOutputStream(bak)) {
            out.write("not a backup".getBytes(StandardCharsets.UTF_8));
        }
        // A VIEW of the file uri with no type set.
        newIntent(view(Uri.fromFile(bak).toString()));
        RestoreProgressFragment restore = top(RestoreProgressFragment.class);
        // The back button becomes visible once the restore has stopped, which here is a failure.
        waitFor(() -> restore.getView().findViewById(R.id.buttonBack).getVisibility() == View.VISIBLE);
        // backup.zip in the cache dir has the same length as the source file, so the bytes were
        // copied before the unpacking failed.
        assertEquals(bak.length(), new File(activity.getCacheDir(), "backup.zip").length());
    }

    @Test
    public void manifestSendsTheLinksAndFilesToMainActivity() {
        // The application's package manager resolves intents against the app's manifest.
        PackageManager packageManager = androidx.test.core.app.ApplicationProvider.getApplicationContext().getPackageManager();
        String[] links = {
                "moneymanager365://com.obridex.app?changePasswordToken=T",
                "https://www.app-vendor.example/app-referral/?shareCode=C",
                "https://www.share.example/open_app/?shareLinkId=S",
                "moneymanager365://com.obridex.app?moneyTribeInviteLink=L"};
        List<Intent> intents = new ArrayList<>();
        // Links are marked BROWSABLE, the way a browser sends them.
        for (String link : links) intents.add(view(link).addCategory(Intent.CATEGORY_BROWSABLE));
        // A CSV content uri typed text/csv and a backup document uri typed
        // application/octet-stream.
        intents.add(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/1/export.csv"), "text/csv"));
        intents.add(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3Amoney.bak"), "application/octet-stream"));
        for (Intent intent : intents) {
            // Exactly one activity may claim each intent, so no chooser appears. intent.toString()
            // names the intent that failed.
            assertEquals(intent.toString(), 1, packageManager.queryIntentActivities(intent, 0).size());
            assertEquals(MainActivity.class.getName(), packageManager.resolveActivity(intent, 0).activityInfo.name);
        }
        // Other pages of those sites stay in the browser.
        assertEquals(0, packageManager.queryIntentActivities(view("https://www.app-vendor.example/pricing"), 0).size());
    }

    /**
     * A VIEW intent with the parsed uri and no type or component. newIntent adds the component.
     */
    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private void relaunch(Intent intent) {
        // The activity is destroyed and the controller cleared before launch, so nothing of the
        // old instance is reused.
        controller.pause().stop().destroy();
        controller = null;
        launch(intent);
        settle();
    }

    private void newIntent(Intent intent) {
        // Pause and stop come before delivery, and restart and resume come after, the order a
        // running activity goes through for a new intent. setClass targets MainActivity
        // explicitly, since link intents carry no component.
        controller.pause().stop();
        controller.newIntent(intent.setClass(activity, MainActivity.class));
        controller.restart().resume();
        settle();
    }

    /** A cloud API on 127.0.0.1 that records each request and answers with a server error. */
    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back below. A backlog of
        // 0 uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Stored as the path without its leading slash, a space, then the body, for example
            // "reset-password {...}".
            requests.add(exchange.getRequestURI().getPath().substring(1) + " " + body);
            // A length of -1 means the 500 response has no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // The base URL ends with a slash, matching the recorded paths that drop their leading one.
        System.setProperty("apiServerUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * The function must be the first word followed by a space, so "share" would not match
     * "share-device-id". part can be any substring of the body, such as one JSON key and value.
     * The list is locked while it is scanned.
     */
    private void awaitRequest(String function, String part) {
        waitFor(() -> {
            synchronized (requests) {
                for (String request : requests) {
                    if (request.startsWith(function + " ") && request.contains(part)) return true;
                }
                return false;
            }
        });
    }

    /** Adds through the add screen: type, first category, the day of the given month, amount. */
    private void addTransaction(Calendar month, boolean isIncome, int day, String digits) {
        click(R.id.buttonAdd);
        View add = top(TransactionAddFragment.class).getView();
        // buttonIncome3 switches the form to income; otherwise it stays on expense.
        if (isIncome) click(add.findViewById(R.id.buttonIncome3));
        click(add.findViewById(R.id.buttonDate));
        // The last dialog shown is the date picker that buttonDate just opened.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects.
        datePicker.updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
        click(datePicker.getButton(DialogInterface.BUTTON_POSITIVE));
        ViewGroup categories = add.findViewById(R.id.relativeLayoutCategory);
        waitFor(() -> categories.getChildCount() > 0);
        // Taps the first TextView child as the category and skips children of any other type.
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (categories.getChildAt(i) instanceof TextView) {
                click(categories.getChildAt(i));
                break;
            }
        }
        // Each digit taps the keypad button whose id name is "button" plus that digit, looked up
        // by name. For example, "12" taps button1 and then button2.
        for (char digit : digits.toCharArray()) {
            click(add.findViewById(activity.getResources().getIdentifier("button" + digit, "id", activity.getPackageName())));
        }
        click(add.findViewById(R.id.buttonDone));
        // Done closes the add screen once the transaction is saved.
        waitFor(() -> top(TransactionAddFragment.class) == null);
        settle();
    }

    private void assertDayRow(int position, String datePrefix, String expense, String income) {
        RecyclerView list = list();
        // Lays the list out at 1080x4000 so the rows are bound. findViewHolderForAdapterPosition
        // finds no holder for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(((TextView) row.findViewById(R.id.textViewDate)).getText().toString().startsWith(datePrefix));
        assertEquals(expense, ((TextView) row.findViewById(R.id.textViewExpense)).getText().toString());
        assertEquals(income, ((TextView) row.findViewById(R.id.textViewIncome)).getText().toString());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    private String monthText() {
        return text(R.id.textViewMonth);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

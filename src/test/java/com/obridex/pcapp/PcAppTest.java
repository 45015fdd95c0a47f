package com.obridex.pcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.pcApp.PcAppFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.DataSync;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.http_server.MiniServer;
import com.obridex.model.GlobalData;
import com.obridex.widget.InputDialogFragment;
import com.obridex.widget.UnlockOptionFragment;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The PC companion server, from the menu's PC App entry. MiniServer listens on its
 * fixed port 6863, so these tests run one after another in this class and each stops it.
 */
public class PcAppTest extends AppTest {

    /**
     * Runs after each test, including failed ones, so the next test can bind the port again.
     */
    @After
    public void stopServer() {
        MiniServer.getInstance().stopServer();
    }

    @Test
    public void startingTheServerWithoutVipOrUnlockStopsAtTheUnlockOptions() throws Exception {
        launch();
        PcAppFragment pcApp = openPcApp();
        // The address label is filled in asynchronously, so the test waits for it before checking
        // the toggle.
        waitFor(() -> text(pcApp, R.id.textViewLocalIpAddress).endsWith(":6863"));
        ToggleButton toggle = pcApp.getView().findViewById(R.id.buttonOnOff);
        assertFalse(toggle.isChecked());

        // Without VIP or an unlock, tapping the toggle opens UnlockOptionFragment instead of
        // starting the server, and the toggle stays unchecked.
        click(toggle);
        UnlockOptionFragment unlock = top(UnlockOptionFragment.class);
        assertNotNull(unlock);
        assertFalse(toggle.isChecked());
        assertFalse(MiniServer.getInstance().isStarted());
        // No rewarded video loads here, so no reward starts it either.
        click(unlock.getView().findViewById(R.id.buttonWatchVideoAds));
        // Closing the unlock options returns to the same PcAppFragment, with the server still off.
        click(unlock.getView().findViewById(R.id.imageViewClose));
        assertEquals(pcApp, top(PcAppFragment.class));
        assertFalse(toggle.isChecked());
        assertFalse(MiniServer.getInstance().isStarted());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewPcAppOn).getVisibility());
        // refused confirms that nothing is listening on the port at all.
        assertTrue(refused());
    }

    @Test
    public void aRunningServerIsShownOnAndTheToggleStopsIt() throws Exception {
        launch();
        // The server is started directly rather than through the toggle, so the menu's icon and
        // the toggle must reflect a server that is already running.
        MiniServer.getInstance().startServer();
        click(R.id.buttonMenu);
        MenuFragment menu = top(MenuFragment.class);
        View icon = menu.getView().findViewById(R.id.imageViewPcAppOn);
        assertEquals(View.VISIBLE, icon.getVisibility());
        click(menu.getView().findViewById(R.id.layoutPcApp));
        ToggleButton toggle = top(PcAppFragment.class).getView().findViewById(R.id.buttonOnOff);
        assertTrue(toggle.isChecked());

        // Turning it off needs no unlock.
        click(toggle);
        assertNull(top(UnlockOptionFragment.class));
        assertFalse(MiniServer.getInstance().isStarted());
        // The icon is the view taken from the menu earlier, and it is now hidden.
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertTrue(refused());
    }

    @Test
    public void setsTheDesktopPasscodeThePageSignsInWith() throws Exception {
        launch();
        PcAppFragment pcApp = startAsPcAppDoes();
        // With no passcode set, the label reads "Off" and passcode-check accepts any value, such
        // as "9999".
        assertEquals("Off", text(pcApp, R.id.textViewOnOff));
        assertEquals("{\"isPasscodeRequired\":false,\"passcode\":\"\"}", post("/api/is-passcode-required", ""));
        assertEquals("1", post("/api/passcode-check", "9999"));

        // The surrounding spaces are trimmed, so " 1234 " is saved as "1234".
        passcodeDialog(pcApp, "").setText(" 1234 ");
        click(top(InputDialogFragment.class).getView().findViewById(R.id.buttonYes));
        assertEquals("On", text(pcApp, R.id.textViewOnOff));
        assertEquals("1234", GlobalData.getInstance().appSetting.desktopPasscode);
        // The route still reports isPasscodeRequired as false, but it now returns the saved
        // passcode.
        assertEquals("{\"isPasscodeRequired\":false,\"passcode\":\"1234\"}", post("/api/is-passcode-required", ""));
        // Sign-in needs an exact match, so "12345" is refused. Once a passcode is set, an empty
        // passcode-check is refused too.
        assertEquals("1", post("/api/sign-in", "1234"));
        assertEquals("0", post("/api/sign-in", "12345"));
        assertEquals("0", post("/api/passcode-check", ""));
        assertEquals("1", post("/api/passcode-check", "1234"));

        // A second one replaces it, and it is kept across a restart.
        passcodeDialog(pcApp, "1234").setText("5678");
        click(top(InputDialogFragment.class).getView().findViewById(R.id.buttonYes));
        assertEquals("0", post("/api/sign-in", "1234"));
        // The activity is torn down and launched again, so the passcode is read back from the
        // saved settings.
        controller.pause().stop().destroy();
        launch();
        assertEquals("5678", GlobalData.getInstance().appSetting.desktopPasscode);

        // Only spaces turn it off.
        PcAppFragment again = openPcApp();
        assertEquals("On", text(again, R.id.textViewOnOff));
        passcodeDialog(again, "5678").setText("   ");
        click(top(InputDialogFragment.class).getView().findViewById(R.id.buttonYes));
        assertEquals("Off", text(again, R.id.textViewOnOff));
        // Once the passcode is cleared, both routes accept anything again, including the old
        // "5678" and an empty value.
        assertEquals("1", post("/api/passcode-check", "5678"));
        assertEquals("1", post("/api/sign-in", ""));
    }

    @Test
    public void servesThePageAndRedirectsAMissingPath() throws Exception {
        launch();
        startAsPcAppDoes();
        // open does not follow redirects, so the 302 further on stays visible.
        HttpURLConnection page = open("GET", "/", null);
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        // The served page must match src/main/web4/index.html exactly, which works only if the
        // unpacked copy is current.
        assertEquals(source("index.html"), read(page.getInputStream()));
        HttpURLConnection script = open("GET", "/app.js", null);
        assertTrue(script.getContentType().startsWith("text/javascript"));
        assertEquals(source("app.js"), read(script.getInputStream()));

        // An unknown path is redirected to /index.html rather than answered with 404.
        HttpURLConnection missing = open("GET", "/reports/none.html", null);
        assertEquals(302, missing.getResponseCode());
        assertEquals("/index.html", missing.getHeaderField("Location"));
        // The routes take POST only.
        assertEquals(405, open("GET", "/api/get-vip", null).getResponseCode());
        // Over POST the same route answers "0", meaning no VIP.
        assertEquals("0", post("/api/get-vip", ""));
    }

    @Test
    public void apiOrmRunsThePagesQueries() throws Exception {
        launch();
        seedTransactions();
        startAsPcAppDoes();

        // The request is a JSON object whose keys are chosen by the caller, and each value
        // describes one operation. The reply uses the same keys. rows are the Cash rows in
        // descending order (T2 40, then T1 10), spent is 10 + 40 + 7 = 57, and count covers the
        // rows with amount of 10 or more (T1 and T2), so 2.
        String reply = post("/api/api-orm", "{"
                + "\"rows\":" + orm("get", "Transaction", "SELECT * FROM `Transaction` WHERE accountId = ? ORDER BY amount DESC", "\"Cash\"") + ","
                + "\"spent\":" + orm("sum", "Transaction", "SELECT SUM(amount) FROM `Transaction` WHERE type = ?", "\"Expense\"") + ","
                + "\"count\":" + orm("count", "Transaction", "SELECT COUNT(*) FROM `Transaction` WHERE amount >= ?", "10") + "}");
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        JsonArray rows = json.getAsJsonArray("rows");
        assertEquals(2, rows.size());
        assertEquals("T2", rows.get(0).getAsJsonObject().get("transactionId").getAsString());
        assertEquals(40.0, rows.get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
        // Dates are returned as epoch milliseconds. T1 was seeded at 1000.
        assertEquals(1000L, rows.get(1).getAsJsonObject().get("transactionDate").getAsLong());
        assertEquals(57.0, json.get("spent").getAsDouble(), 0);
        assertEquals(2.0, json.get("count").getAsDouble(), 0);

        // Insert, update and delete each answer 1 under the caller's key.
        assertEquals("{\"a\":1}", post("/api/api-orm", "{\"a\":" + orm("insert", "Transaction",
                "INSERT INTO `Transaction` (transactionId, accountId, amount, type, category, transactionDate) VALUES (?, ?, ?, ?, ?, ?)",
                "\"T4\", \"Bank\", 12.5, \"Income\", \"Salary\", 5000") + "}"));
        assertEquals("{\"a\":1}", post("/api/api-orm", "{\"a\":" + orm("update", "Transaction",
                "UPDATE `Transaction` SET remark = ? WHERE transactionId = ?", "\"from the PC\", \"T1\"") + "}"));
        assertEquals("{\"a\":1}", post("/api/api-orm", "{\"a\":" + orm("delete", "Transaction",
                "DELETE FROM `Transaction` WHERE transactionId = ?", "\"T3\"") + "}"));
        Transaction added = transaction("T4");
        assertEquals(12.5, added.getAmount(), 0);
        assertEquals(new Date(5000), added.getTransactionDate());
        assertEquals("from the PC", transaction("T1").getRemark());
        assertNull(transaction("T3"));
        // T3 was deleted and T4 added, so T1, T2 and T4 remain.
        assertEquals(3, (int) onDb(() -> TransactionRepository.getInstance().all().size()));

        // Text that is not a query, or SQL that fails, gets an empty reply and changes nothing.
        assertEquals("", post("/api/api-orm", "SELECT 1"));
        // The table name `Transactions` matches no table, so the statement fails.
        assertEquals("", post("/api/api-orm", "{\"a\":" + orm("delete", "Transaction", "DELETE FROM `Transactions`", "") + "}"));
        assertEquals(3, (int) onDb(() -> TransactionRepository.getInstance().all().size()));
    }

    @Test
    public void routesQueueSyncRowsAndUpdateAccounts() throws Exception {
        launch();
        seedTransactions();
        startAsPcAppDoes();

        // Not logged in: the date format is kept locally only.
        assertEquals("1", post("/api/update-export-date-format", "{\"isDefaultFormat\":false,\"exportFormat\":\"yyyy-MM-dd\"}"));
        assertFalse(GlobalData.getInstance().localData.isDefaultFormat);
        assertEquals("yyyy-MM-dd", GlobalData.getInstance().localData.exportFormat);

        // Changes are queued for the cloud only while logged in.
        assertEquals("1", post("/api/data-sync", sync("Account", "Cash", "UPDATE")));
        assertTrue(syncRows().isEmpty());
        // Any token counts as logged in for the routes that follow.
        GlobalData.getInstance().localData.token = "a token";
        assertEquals("1", post("/api/data-sync", sync("Account", "Cash", "UPDATE")));
        assertEquals("1", post("/api/data-sync-list", "[" + sync("Transaction", "T1", "DELETE") + "," + sync("Budget", "B1", "CREATE") + "]"));
        // An empty body is answered "0" and queues nothing.
        assertEquals("0", post("/api/data-sync", ""));
        assertEquals("0", post("/api/data-sync-list", ""));
        // The sync rows appear in the order they were posted. The Account change sent before login
        // is absent.
        assertEquals(List.of("Account Cash UPDATE", "Transaction T1 DELETE", "Budget B1 CREATE"), syncRows());

        // The route renames every transaction in the old category and applies the color. T1 and T2
        // were Lunch, while T3 stays Dinner.
        assertEquals("1", post("/api/update-transaction-on-category-changed", "{\"oldCategory\":\"Lunch\",\"newCategory\":\"Meals\",\"color\":\"#123456\"}"));
        assertEquals("0", post("/api/update-transaction-on-category-changed", ""));
        assertEquals("Meals", transaction("T1").getCategory());
        assertEquals("#123456", transaction("T2").getCategoryColor());
        assertEquals("Dinner", transaction("T3").getCategory());
        assertTrue(syncRows().contains("Transaction T2 UPDATE"));

        // Only the opening balance is taken; an unknown account changes nothing and says so.
        assertEquals("", post("/api/update-data", "{\"tableName\":\"Account\",\"data\":{\"accountId\":\"Cash\",\"openingBalance\":100,\"name\":\"Renamed\"}}"));
        assertEquals(400, open("POST", "/api/update-data", "{\"tableName\":\"Account\",\"data\":{\"accountId\":\"Nowhere\",\"openingBalance\":5}}").getResponseCode());
        Account cash = account("Cash");
        assertEquals(100, cash.getOpeningBalance(), 0);
        assertEquals("Cash", cash.getName());
        // Changing the opening balance does not recompute the stored balance.
        assertEquals(0, cash.getBalance(), 0);

        // "all" recalculates now: 100 - 10 - 40; Bank: 0 - 7.
        assertEquals("", post("/api/re-calculate-balance", "all"));
        assertEquals(50, account("Cash").getBalance(), 0);
        assertEquals(-7, account("Bank").getBalance(), 0);
        // An empty body also gets an empty reply.
        assertEquals("", post("/api/re-calculate-balance", ""));
        // An account id waits for the timer's pass, which stopping the server also runs.
        onDb(() -> {
            // T4 is added to Bank after the recalculation, so the pending pass should bring Bank
            // to -7 - 3 = -10.
            addTransaction("T4", "Bank", "Dinner", 3, 4000);
            return null;
        });
        assertEquals("", post("/api/re-calculate-balance", "Bank"));
        MiniServer.getInstance().stopServer();
        // The pass may finish after stopServer returns, so the test waits for it rather than
        // asserting at once.
        waitFor(() -> account("Bank").getBalance() == -10);
        // Cash had no new rows, so the pass leaves it at 50.
        assertEquals(50, account("Cash").getBalance(), 0);
    }

    // --- helpers ---

    private PcAppFragment openPcApp() {
        // Goes from the menu to PC App and asserts that the screen ended up on top.
        click(R.id.buttonMenu);
        click(top(MenuFragment.class).getView().findViewById(R.id.layoutPcApp));
        PcAppFragment pcApp = top(PcAppFragment.class);
        assertNotNull(pcApp);
        return pcApp;
    }

    /** PC App unpacks the page into files/web4; the toggle (past its gate) starts MiniServer. */
    private PcAppFragment startAsPcAppDoes() {
        PcAppFragment pcApp = openPcApp();
        // Waits until the page is unpacked, so the files it serves exist before the server starts.
        waitFor(() -> new File(activity.getFilesDir(), "web4/app.js").isFile());
        MiniServer.getInstance().startServer();
        assertTrue(MiniServer.getInstance().isStarted());
        return pcApp;
    }

    /**
     * Opens the passcode dialog and checks that the field shows the current passcode. The caller
     * then sets the text and taps Yes.
     */
    private EditText passcodeDialog(PcAppFragment pcApp, String shown) {
        click(pcApp.getView().findViewById(R.id.buttonPasscode));
        EditText field = top(InputDialogFragment.class).getView().findViewById(R.id.editText);
        assertEquals(shown, field.getText().toString());
        return field;
    }

    private static String text(PcAppFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Builds one operation by string concatenation with no escaping, so query must hold no double
     * quotes. parameters is the inside of a JSON array. For example, "sum" with the parameter
     * "Expense" gives {"sum":{"query":"…","parameterList":["Expense"],"tableName":"Transaction"}}.
     */
    private static String orm(String operation, String table, String query, String parameters) {
        return "{\"" + operation + "\":{\"query\":\"" + query + "\",\"parameterList\":[" + parameters + "],\"tableName\":\"" + table + "\"}}";
    }

    private static String sync(String table, String id, String action) {
        return "{\"tableName\":\"" + table + "\",\"recordId\":\"" + id + "\",\"dataAction\":\"" + action + "\"}";
    }

    /** Cash: Lunch 10 and 40 (expenses); Bank: Dinner 7. A Bank account beside the default Cash. */
    private void seedTransactions() {
        // Bank is made from a copy of the default Cash row, with its localId zeroed and its id,
        // name and sequence changed. Every other field is kept from Cash.
        onDb(() -> {
            Account bank = AccountRepository.getInstance().find("Cash");
            bank.setLocalId(0);
            bank.setAccountId("Bank");
            bank.setName("Bank");
            bank.setSequence(1);
            AccountRepository.getInstance().insert(bank);
            addTransaction("T1", "Cash", "Lunch", 10, 1000);
            addTransaction("T2", "Cash", "Lunch", 40, 2000);
            addTransaction("T3", "Bank", "Dinner", 7, 3000);
            return null;
        });
    }

    /**
     * Every row is an expense with the same color and an empty toAccountId. The date is given in
     * epoch milliseconds, so the seeded rows sort by date as T1, T2, T3.
     */
    private static void addTransaction(String id, String account, String category, double amount, long date) {
        Transaction t = new Transaction();
        t.setTransactionId(id);
        t.setAccountId(account);
        t.setAmount(amount);
        t.setCategory(category);
        t.setCategoryColor("#FF8A80");
        t.setType("Expense");
        t.setToAccountId("");
        t.setRemark("");
        t.setImageJson("");
        t.setTransactionDate(new Date(date));
        t.setCreatedAt(new Date());
        t.setUpdatedAt(new Date());
        TransactionRepository.getInstance().insert(t);
    }

    private Transaction transaction(String id) {
        // Returns null once the row is gone, as the delete checks rely on.
        return onDb(() -> TransactionRepository.getInstance().find(id));
    }

    private Account account(String id) {
        return onDb(() -> AccountRepository.getInstance().find(id));
    }

    private List<String> syncRows() {
        List<String> rows = new ArrayList<>();
        // Each row becomes "table id action", in the order the repository returns them.
        for (DataSync s : onDb(() -> DataSyncRepository.getInstance().all())) {
            rows.add(s.getTableName() + " " + s.getRecordId() + " " + s.getDataAction());
        }
        return rows;
    }

    private static String source(String name) throws IOException {
        // The path is relative to the working directory, so the tests must run from the module
        // that holds src/main/web4.
        return new String(Files.readAllBytes(Paths.get("src/main/web4", name)), StandardCharsets.UTF_8);
    }

    private static HttpURLConnection open(String method, String path, String body) throws IOException {
        // openConnection does not connect yet. For a request with no body, the connection is made
        // at getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:6863" + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        // Writing a body opens the connection, so a stopped server raises ConnectException here.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static String post(String path, String body) throws IOException {
        HttpURLConnection connection = open("POST", path, body);
        // The status is checked first, because getInputStream throws for error statuses.
        assertEquals(200, connection.getResponseCode());
        return read(connection.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        // Closes the given stream after copying all of its bytes as UTF-8.
        try (in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Any HTTP reply means the server is up. Only a refused connection counts as stopped.
     */
    private static boolean refused() throws IOException {
        try {
            open("POST", "/api/get-vip", "").getResponseCode();
            return false;
        } catch (ConnectException e) {
            return true;
        }
    }
}

/*
 * Checks data sync between the app and the in-process backend in both directions, with the test
 * acting as the user's other device. Uploads are confirmed through serverRows, which reads what
 * another device would get from a full sync. Downloads are confirmed by reading the app's
 * repositories through onDb. Tests wait with waitLong for the first sign of a change and then with
 * waitSync, so the next step does not start during a sync. They also cover the full sync's
 * newer-row-wins merge, a device that loses its link, and a logout queued while the backend is
 * unreachable.
 */
package com.obridex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.obridex.R;
import com.obridex.database.entity.Account;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.model.GlobalData;

import org.junit.Test;

/** Data-sync both ways and the rules it rests on: the full sync's merge, the retry queue. */
public class CloudSyncTest extends CloudTest {
    /** The default data's updatedAt: 2000-01-01 UTC. */
    private static final long START = 946684800000L;

    /** The named field of every row of table the other device gets from a full sync. */
    private String serverRows(String[] device, String table, String field) {
        StringBuilder names = new StringBuilder();
        // Asks as the given device, so the reply holds what the backend stores, not what the app
        // shows.
        for (JsonElement row : (JsonArray) postJson("full-data-sync", json("token", device[1])).get(table)) {
            // The ';' ends each value, so a check for "EUR;" does not match a longer name such as
            // "EURO".
            names.append(row.getAsJsonObject().get(field).getAsString()).append(';');
        }
        return names.toString();
    }

    @Test
    public void ownChangesReachTheBackendAndOtherDevicesChangesReachTheApp() {
        String[] ann = registerUser("ann@example.com", "secret1");
        launch();
        logIn("ann@example.com", "secret1");
        click(R.id.buttonMenu);
        tap(R.id.layoutAccount);
        tap(R.id.buttonAdd);
        tap(R.id.buttonAccountName);
        type(R.id.editText, "Savings");
        tap(R.id.buttonBack);
        // After Save, the app's own upload is the only way the name can reach the server.
        tap(R.id.buttonSave);
        waitLong(() -> serverRows(ann, "accountList", "name").contains("Savings;"));
        // Waits for the sync to finish, so the next edit is not made while one is running.
        waitSync();
        tapRow(R.id.recycleViewAccount, "Savings");
        tap(R.id.buttonAccountName);
        type(R.id.editText, "Holiday");
        tap(R.id.buttonBack);
        // The rename is uploaded after leaving the account screen, with no Save tap.
        tap(R.id.buttonBack);
        waitLong(() -> serverRows(ann, "accountList", "name").contains("Holiday;"));
        waitSync();
        tapRow(R.id.recycleViewAccount, "Holiday");
        tap(R.id.buttonDelete);
        tap(R.id.buttonYes);
        waitLong(() -> !serverRows(ann, "accountList", "name").contains("Holiday;"));
        waitSync();

        // The other device adds an account with an expense: a pull brings both.
        long now = System.currentTimeMillis();
        // The other device's account already holds -25, the result of the 25 expense posted next.
        postAccount(ann, "Bank", -25, now);
        postTransaction(ann, "T1", "Bank", 25, now);
        pull(R.id.swipeRefreshLayout);
        waitLong(() -> onDb(() -> TransactionRepository.getInstance().find("T1")) != null);
        waitSync();
        assertEquals(-25, onDb(() -> AccountRepository.getInstance().find("Bank")).getBalance(), 0.001);
        // The day's balance row is rebuilt from it.
        assertEquals(-25, onDb(() -> BalanceRepository.getInstance().getBalanceByAccountId("Bank")).get(0).getBalance(), 0.001);
        // Its delete reaches the app through the main screen's pull, and the balance follows.
        sync(ann, "Transaction", "T1", null);
        pullMain();
        waitLong(() -> onDb(() -> TransactionRepository.getInstance().find("T1")) == null);
        waitSync();
        // Removing the expense brings the balance from -25 back to 0.
        assertEquals(0, onDb(() -> AccountRepository.getInstance().find("Bank")).getBalance(), 0.001);
    }

    @Test
    public void aDeletedCurrencyLeavesTheBackend() {
        String[] ann = registerUser("ann@example.com", "secret1");
        launch();
        logIn("ann@example.com", "secret1");
        openSettings();
        tap(R.id.buttonCurrency);
        tap(R.id.buttonAdd);
        tap(R.id.buttonCurrencyCode);
        type(R.id.editText, "EUR");
        tap(R.id.buttonBack);
        tap(R.id.buttonSave);
        // Pulling the main screen starts the data-sync that uploads the new currency.
        pullMain();
        waitLong(() -> serverRows(ann, "currencyList", "currencyCode").contains("EUR;"));
        waitSync();
        tapRow(R.id.recycleView, "EUR");
        tap(R.id.buttonDelete);
        tap(R.id.buttonYes);
        pullMain();
        waitLong(() -> !serverRows(ann, "currencyList", "currencyCode").contains("EUR;"));
    }

    @Test
    public void theFullSyncKeepsTheNewerCopyOfEachRow() {
        String[] ann = registerUser("ann@example.com", "secret1");
        // Newer than the app's default account; older than its default category.
        sync(ann, "Account", "Cash", json("accountId", "Cash", "name", "Wallet", "currencyCode", "EUR", "remark", "",
                "createdAt", START, "updatedAt", START + 1));
        // updatedAt is START - 1, older than the app's copy, so the app's category should win and
        // be re-uploaded.
        sync(ann, "Category", "Parking Fee", json("categoryId", "Parking Fee", "name", "Old parking", "transactionType", "Expense",
                "color", "#000000", "parentId", "", "createdAt", START, "updatedAt", START - 1));
        launch();
        logIn("ann@example.com", "secret1");
        Account cash = onDb(() -> AccountRepository.getInstance().find("Cash"));
        assertEquals("Wallet", cash.getName());
        assertEquals("EUR", cash.getCurrencyCode());
        assertEquals(string(R.string.parking_fee), onDb(() -> CategoryRepository.getInstance().find("Parking Fee")).getName());
        // The app's newer category replaced the server's, and its other categories were uploaded.
        String categories = serverRows(ann, "categoryList", "name");
        assertTrue(categories.contains(string(R.string.parking_fee) + ";"));
        assertFalse(categories.contains("Old parking"));
        // split drops the empty string after the last ';', so the length is the row count: 24
        // categories on the server.
        assertEquals(24, categories.split(";").length);
    }

    @Test
    public void anUnlinkedDeviceStopsSyncingAndKeepsItsChanges() {
        String[] ann = registerUser("ann@example.com", "secret1");
        launch();
        logIn("ann@example.com", "secret1");
        JsonArray devices = (JsonArray) postJson("get-device-list-order-by-check-in-time", ann[1]).get("deviceList");
        for (JsonElement device : devices) {
            String deviceId = device.getAsJsonObject().get("deviceId").getAsString();
            // Every device except the registering one is unlinked, including the app's own device.
            if (!deviceId.equals(ann[0])) post("unlink-device", json("token", ann[1], "deviceId", deviceId));
        }
        // Posted by the still-linked device: an unlinked app must not receive it.
        postAccount(ann, "Bank", 0, System.currentTimeMillis());
        click(R.id.buttonMenu);
        tap(R.id.layoutAccount);
        tapRow(R.id.recycleViewAccount, activity.getString(R.string.cash));
        tap(R.id.buttonAccountName);
        type(R.id.editText, "Purse");
        tap(R.id.buttonBack);
        tap(R.id.buttonBack);
        // The app learns it is unlinked from a sync reply after the rename.
        waitLong(() -> !GlobalData.getInstance().localData.isSyncAllowed);
        waitSync();
        assertNull(onDb(() -> AccountRepository.getInstance().find("Bank")));
        // The unsent changes stay in the local queue rather than being dropped.
        assertTrue(onDb(() -> DataSyncRepository.getInstance().count()) > 0);
        assertFalse(serverRows(ann, "accountList", "name").contains("Purse"));
        // The cloud account screen tells why.
        tap(R.id.buttonBack);
        click(R.id.buttonMenu);
        tap(R.id.layoutSetting);
        tap(R.id.buttonLogin);
        // Opening login again shows that the device is not linked.
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.device_is_not_link_message)));
    }

    @Test
    public void aFailedLogoutIsQueuedAndReplayedOnceTheBackendAnswers() {
        registerUser("ann@example.com", "secret1");
        launch();
        String backend = server.getBaseUrl();
        System.setProperty("apiServerUrl", "http://127.0.0.1:1/");
        openSettings();
        tap(R.id.buttonLogin);
        type(R.id.editTextEmail, "ann@example.com");
        type(R.id.editTextPassword, "secret1");
        tap(R.id.buttonLogin);
        // Any error text means the login against the unreachable address has failed.
        waitFor(() -> !text(R.id.textViewErrorMessage).isEmpty());
        tap(R.id.buttonBack);
        tap(R.id.buttonBack);
        System.setProperty("apiServerUrl", backend);
        // The real login, with the backend restored.
        logIn("ann@example.com", "secret1");
        String token = GlobalData.getInstance().localData.token;

        System.setProperty("apiServerUrl", "http://127.0.0.1:1/");
        tap(R.id.buttonSignOut);
        tap(R.id.buttonYes);
        // The failed logout request is kept as one queued entry.
        waitFor(() -> GlobalData.getInstance().localData.httpDataPendingList.httpDataList.size() == 1);
        // The local session is cleared even though the backend was not told.
        assertEquals("", GlobalData.getInstance().localData.token);
        // The backend still holds the session, so the old token still syncs.
        assertTrue(post("data-sync", json("token", token)).contains("true"));

        // The next start, with the backend back, sends it and empties the queue.
        System.setProperty("apiServerUrl", backend);
        controller.pause().stop().destroy();
        launch();
        // The restart replays the queued logout, and the backend ends the session.
        waitFor(() -> !post("data-sync", json("token", token)).contains("true"));
        waitFor(() -> GlobalData.getInstance().localData.httpDataPendingList.httpDataList.isEmpty());
        controller.pause().stop().destroy();
        launch();
        // After one more restart the queue is still empty, so the emptied queue was stored, not
        // just held in memory.
        assertTrue(GlobalData.getInstance().localData.httpDataPendingList.httpDataList.isEmpty());
    }
}

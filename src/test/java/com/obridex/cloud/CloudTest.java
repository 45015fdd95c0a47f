package com.obridex.cloud;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.library.DbSyncUtils;
import com.obridex.model.GlobalData;
import com.obridex.widget.OkDialogFragment;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The app against the backend replacement, started in-process for each test. Other devices are
 * played by the test: they post to the backend over HTTP, as such a device would.
 */
public abstract class CloudTest extends AppTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws IOException {
        server = new BackendServer(0);
        server.start();
        System.setProperty("apiServerUrl", server.getBaseUrl());
    }

    @After
    public void stopBackend() {
        // The sync flag lives in a singleton that outlives a test.
        if (activity != null) DbSyncUtils.getInstance().isSyncing = false;
        server.stop();
        System.clearProperty("apiServerUrl");
    }

    /** A POST to the backend as another device makes it; the body is a string or JSON. */
    protected String post(String function, Object body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + function).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected JsonObject postJson(String function, Object body) {
        return JsonParser.parseString(post(function, body)).getAsJsonObject();
    }

    /** A JSON object from key, value pairs; values may be JSON elements. */
    protected static JsonObject json(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            object.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GlobalData.getInstance().gson.toJsonTree(value));
        }
        return object;
    }

    /** Another device gets its id, and registers a user on the backend: {deviceId, token}. */
    protected String[] registerUser(String email, String password) {
        String deviceId = post("get-device-id", json("platform", "IOS", "deviceToken", email));
        JsonObject reply = postJson("register-user", json("deviceId", deviceId, "user", json("email", email, "password", password)));
        assertEquals(1, reply.get("status").getAsInt());
        return new String[]{deviceId, reply.get("token").getAsString()};
    }

    /** Another device gets its id and logs in: {deviceId, token}. */
    protected String[] logInDevice(String email, String password, String deviceToken) {
        String deviceId = post("get-device-id", json("platform", "IOS", "deviceToken", deviceToken));
        JsonObject user = postJson("login", json("deviceId", deviceId, "email", email, "password", password));
        return new String[]{deviceId, user.get("token").getAsString()};
    }

    /** A device's data-sync of one change to table (a delete when data is null); the reply. */
    protected JsonObject sync(String[] device, String table, String recordId, JsonObject data) {
        JsonObject change = json("tableName", table, "recordId", recordId, "dataAction", data == null ? "DELETE" : "UPDATE");
        if (data != null) change.add("data", data);
        JsonArray list = new JsonArray();
        list.add(change);
        String prefix = Character.toLowerCase(table.charAt(0)) + table.substring(1);
        return postJson("data-sync", json("token", device[1], "deviceId", device[0], prefix + "DataSyncList", list));
    }

    protected void postAccount(String[] device, String accountId, double balance, long updatedAt) {
        sync(device, "Account", accountId, json("accountId", accountId, "name", accountId, "balance", balance, "currencyCode", "USD", "currencySymbol", "$",
                "currencyCountry", "", "remark", "", "decimal", 2, "sequence", 5, "createdAt", updatedAt, "updatedAt", updatedAt));
    }

    protected void postTransaction(String[] device, String transactionId, String accountId, double amount, long updatedAt) {
        sync(device, "Transaction", transactionId, json("transactionId", transactionId, "accountId", accountId, "amount", amount,
                "type", "Expense", "category", "Food", "categoryColor", "#FF0000", "remark", "", "toAccountId", "", "imageJson", "",
                "createdBy", "", "updatedBy", "", "transactionDate", updatedAt, "createdAt", updatedAt, "updatedAt", updatedAt));
    }

    /** This device's id, once the app's start has got it from the backend. */
    protected String deviceId() {
        waitFor(() -> !GlobalData.getInstance().localData.deviceId.isEmpty());
        return GlobalData.getInstance().localData.deviceId;
    }

    /** The screen on top, whatever its class. */
    protected Fragment topScreen() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isAdded() && fragments.get(i).getView() != null) return fragments.get(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) topScreen().getView().findViewById(id);
    }

    protected void tap(int id) {
        click(view(id));
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String string(int id) {
        return activity.getString(id);
    }

    /** Waits for the message dialog and closes it; returns its text. */
    protected String message() {
        waitFor(() -> topScreen() instanceof OkDialogFragment);
        String message = text(R.id.textViewTitle) + text(R.id.textViewMessage);
        tap(R.id.buttonOk);
        return message;
    }

    /** A pull-to-refresh gesture on the list. */
    protected void pull(SwipeRefreshLayout layout) {
        try {
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    protected void pull(int id) {
        pull((SwipeRefreshLayout) view(id));
    }

    /** Pull-to-refresh on the main screen: a data-sync. */
    protected void pullMain() {
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout));
    }

    /** The number of rows of the top screen's list. */
    protected int rows(int listId) {
        return ((RecyclerView) view(listId)).getAdapter().getItemCount();
    }

    /** Taps the row of the top screen's list that shows text, once the list has loaded it. */
    protected void tapRow(int listId, String text) {
        View[] row = new View[1];
        try {
            waitFor(() -> (row[0] = rowShowing(listId, text)) != null);
        } catch (AssertionError timedOut) {
            throw new AssertionError("no row shows " + text);
        }
        click(row[0]);
    }

    private View rowShowing(int listId, String text) {
        RecyclerView list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected void openSettings() {
        click(R.id.buttonMenu);
        tap(R.id.layoutSetting);
    }

    /** Settings, Cloud account, log in; waits for the full sync the account screen starts. */
    protected void logIn(String email, String password) {
        openSettings();
        tap(R.id.buttonLogin);
        type(R.id.editTextEmail, email);
        type(R.id.editTextPassword, password);
        tap(R.id.buttonLogin);
        waitFor(() -> !GlobalData.getInstance().localData.token.isEmpty());
        waitSync();
    }

    /** waitFor with a longer budget: a sync is several requests, each retried by Volley when slow. */
    protected void waitLong(BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    /**
     * Waits until no sync has run for a second: a full sync hands over to the data-sync it starts
     * after one more request, so a single look could fall between the two.
     */
    protected void waitSync() {
        long[] quietSince = {0};
        waitLong(() -> {
            if (DbSyncUtils.getInstance().isSyncing) quietSince[0] = 0;
            else if (quietSince[0] == 0) quietSince[0] = System.currentTimeMillis();
            return quietSince[0] != 0 && System.currentTimeMillis() - quietSince[0] > 1000;
        });
    }
}

/*
 * Drives ApiJsonOrm.getResults with JSON query strings against rows seeded into the app's
 * database, then checks the replies and reads rows back through TransactionRepository. Each test
 * launches the app and seeds three expenses: T1 (Cash, 10, remark "a"), T2 (Cash, 40, no remark)
 * and T3 (Bank, 7, remark "b"). Each query is then sent through orm, which runs it inside onDb.
 * Replies to "get" come back as a JSON array, and ids turns that array into the ordered
 * transaction ids. Aggregates come back as plain strings such as "57.0".
 */
package com.obridex.pcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obridex.AppTest;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.andyorm.ApiJsonOrm;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ApiJsonOrm, the JSON query library over AndyOrm. Nothing in the app calls it, so it is driven
 * here as a library, on the app's database.
 */
public class JsonOrmTest extends AppTest {

    @Test
    public void runsQueriesInsertsUpdatesDeletesAndAggregates() {
        launch();
        seed();
        // Only T1 and T2 are on Cash, so sorting by amount descending gives T2 (40) before T1
        // (10), and the limit of 2 keeps both.
        assertEquals(List.of("T2", "T1"), ids(orm("{\"database\":\"Transaction\","
                + "\"where\":[{\"field\":\"accountId\",\"operator\":\"=\",\"value\":\"Cash\"}],"
                + "\"orderBy\":[{\"field\":\"amount\",\"value\":\"desc\"}],\"limit\":2,\"get\":true}")));
        // All three seeded rows are expenses, so 10 + 40 + 7 = 57, which comes back as a double's
        // text.
        assertEquals("57.0", orm("{\"database\":\"Transaction\",\"where\":[{\"field\":\"type\",\"operator\":\"=\",\"value\":\"Expense\"}],\"sum\":\"amount\"}"));

        // The "insert" value is itself a JSON object encoded as a string, so its quotes are
        // escaped twice. The reply is empty, and transactionDate 5000 is read as epoch
        // milliseconds.
        assertEquals("", orm("{\"database\":\"Transaction\",\"insert\":\"{\\\"transactionId\\\":\\\"T5\\\",\\\"accountId\\\":\\\"Bank\\\","
                + "\\\"amount\\\":12.5,\\\"type\\\":\\\"Income\\\",\\\"transactionDate\\\":5000}\"}"));
        Transaction added = onDb(() -> TransactionRepository.getInstance().find("T5"));
        assertEquals(12.5, added.getAmount(), 0);
        assertEquals(new Date(5000), added.getTransactionDate());
        orm("{\"database\":\"Transaction\",\"where\":[{\"field\":\"transactionId\",\"operator\":\"=\",\"value\":\"T1\"}],"
                + "\"update\":\"{\\\"remark\\\":\\\"lunch\\\",\\\"amount\\\":11}\"}");
        // Only T3 (7) is under 8. T1 is now 11 after the update, and T5 is 12.5.
        orm("{\"database\":\"Transaction\",\"where\":[{\"field\":\"amount\",\"operator\":\"<\",\"value\":\"8\"}],\"delete\":true}");
        // The rows left are T2 40, T5 12.5 and T1 11, in that order.
        assertEquals(List.of("T2", "T5", "T1"), ids(orm("{\"database\":\"Transaction\",\"orderBy\":[{\"field\":\"amount\",\"value\":\"desc\"}],\"get\":true}")));
        assertEquals("lunch", onDb(() -> TransactionRepository.getInstance().find("T1")).getRemark());
        assertNull(onDb(() -> TransactionRepository.getInstance().find("T3")));
        // T1, T2 and T5 remain, so the count is "3" and the largest amount is T2's 40.
        assertEquals("3", orm("{\"database\":\"Transaction\",\"count\":\"transactionId\"}"));
        assertEquals("40.0", orm("{\"database\":\"Transaction\",\"max\":\"amount\"}"));
    }

    @Test
    public void whereInNotInAndNotNullSelectWhatTheyName() {
        launch();
        seed();
        // For whereIn and whereNotIn, "value" holds an array of candidates rather than a single
        // value.
        String list = "[{\"field\":\"transactionId\",\"value\":[\"T1\",\"T3\"]}]";
        // T3 (7) sorts before T1 (10) in ascending order.
        assertEquals(List.of("T3", "T1"), ids(orm("{\"database\":\"Transaction\",\"whereIn\":" + list + ",\"orderBy\":[{\"field\":\"amount\",\"value\":\"asc\"}],\"get\":true}")));
        assertEquals(List.of("T2"), ids(orm("{\"database\":\"Transaction\",\"whereNotIn\":" + list + ",\"get\":true}")));
        // Only T2 has no remark.
        assertEquals("2", orm("{\"database\":\"Transaction\",\"whereNotNull\":[{\"field\":\"remark\"}],\"count\":\"transactionId\"}"));
        assertEquals("1", orm("{\"database\":\"Transaction\",\"whereNull\":[{\"field\":\"remark\"}],\"count\":\"transactionId\"}"));
    }

    /**
     * Every query goes through onDb, the same path the tests use to reach the repositories.
     */
    private String orm(String json) {
        return onDb(() -> ApiJsonOrm.INSTANCE.getResults(json));
    }

    /**
     * Casts the parsed reply to JsonArray, so it fits only replies to "get" queries. An aggregate
     * such as "57.0" would fail the cast.
     */
    private static List<String> ids(String rows) {
        List<String> ids = new ArrayList<>();
        for (JsonElement row : (JsonArray) JsonParser.parseString(rows)) {
            ids.add(row.getAsJsonObject().get("transactionId").getAsString());
        }
        return ids;
    }

    /** Cash: expenses 10 and 40; Bank: an expense of 7; T2 has no remark. */
    private void seed() {
        // The lambda returns null only because onDb expects a value back.
        onDb(() -> {
            add("T1", "Cash", 10, "a");
            add("T2", "Cash", 40, null);
            add("T3", "Bank", 7, "b");
            return null;
        });
    }

    /**
     * Every seeded row is a Lunch expense dated 1000 ms with an empty imageJson. The remark may be
     * null, which whereNull and whereNotNull rely on.
     */
    private static void add(String id, String account, double amount, String remark) {
        Transaction t = new Transaction();
        t.setTransactionId(id);
        t.setAccountId(account);
        t.setAmount(amount);
        t.setCategory("Lunch");
        t.setType("Expense");
        t.setRemark(remark);
        t.setImageJson("");
        t.setTransactionDate(new Date(1000));
        TransactionRepository.getInstance().insert(t);
    }
}

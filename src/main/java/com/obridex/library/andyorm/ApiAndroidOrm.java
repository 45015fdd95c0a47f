/*
 * Runs a batch of SQL requests written as JSON against the app's Room database and returns every
 * answer in one JSON object under the same keys. getResults walks the top-level entries,
 * getSqlResults picks the operation by the key an entry holds, storeParameterList turns the JSON
 * argument array into bind values, and getResult or getSingleResult send the query to the DAO
 * chosen by table name. Row queries come back as Gson JSON, aggregates and ids as number text, and
 * writes as "1" or "0". The database is read from the GlobalData singleton on every call, so it
 * must be available before any request.
 */
package com.obridex.library.andyorm;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.obridex.database.AppDatabase;
import com.obridex.model.GlobalData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ApiAndroidOrm {
    public String storeValue = "";
    /**
     * Reused by getResults both to read the request and to turn each answer string back into a
     * JSON tree.
     */
    JsonParser jsonParser = new JsonParser();
    // Dates are exchanged as epoch milliseconds
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>)
                    (json, typeOfT, context) -> new Date(json.getAsJsonPrimitive().getAsLong()))
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>)
                    (date, type, jsonSerializationContext) -> new JsonPrimitive(date.getTime()))
            .create();

    /**
     * Expects an object whose values are objects, e.g. {"a":{"count":{...}},"b":{"get":{...}}},
     * and returns something like {"a":3.0,"b":[...]}. Any exception in any entry, whether
     * malformed JSON, a missing field or a failing query, is printed and the whole call returns an
     * empty string, so results already gathered for other entries are dropped.
     */
    public String getResults(String json) {
        try {
            JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
            JsonObject jsonObject2 = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonObject.getAsJsonObject().entrySet()) {
                JsonObject jsonObject1 = entry.getValue().getAsJsonObject();
                String str = getSqlResults(jsonObject1);
                // getSqlResults gives null only when a get names an unknown table; the empty
                // string keeps that key in the output.
                if (str == null) {
                    str = "";
                }
                // Re-parsing embeds rows as arrays or objects and "1", "0" or "3.0" as JSON
                // numbers rather than quoted strings.
                jsonObject2.add(entry.getKey(), jsonParser.parse(str));
            }
            return jsonObject2.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Checks the operation keys in a fixed order and runs only the first one present, so an entry
     * holding both get and count runs only get. Each operation object needs query, tableName and,
     * except for insertMultiple, parameterList; a missing field throws and is caught by
     * getResults. parameterList starts empty on each call and is filled once by whichever branch
     * runs.
     */
    private String getSqlResults(JsonObject jsonObject) {
        List parameterList = new ArrayList();
        JsonObject jsonObject1;
        String tableName, query;
        JsonArray parameters;
        String result = "";
        if (jsonObject.has("get")) {
            jsonObject1 = jsonObject.get("get").getAsJsonObject();
            query = jsonObject1.get("query").getAsString();
            parameters = jsonObject1.get("parameterList").getAsJsonArray();
            tableName = jsonObject1.get("tableName").getAsString();
            storeParameterList(parameterList, parameters);
            SimpleSQLiteQuery supportSQLiteQuery = new SimpleSQLiteQuery(query, parameterList.toArray());
            result = getResult(tableName, supportSQLiteQuery);
        } else if (jsonObject.has("insert")) {
            jsonObject1 = jsonObject.get("insert").getAsJsonObject();
            query = jsonObject1.get("query").getAsString();
            parameters = jsonObject1.get("parameterList").getAsJsonArray();
            tableName = jsonObject1.get("tableName").getAsString();
            storeParameterList(parameterList, parameters);
            SimpleSQLiteQuery supportSQLiteQuery = new SimpleSQLiteQuery(query, parameterList.toArray());
            result = getResult(tableName, supportSQLiteQuery);
            // getResult returns null only for an unknown table name, so "0" signals that case
            // rather than a failed insert; the rows the DAO returns are discarded.
            if (result != null) {
                result = "1";
            } else {
                result = "0";
            }
        } else if (jsonObject.has("insertMultiple")) {
            jsonObject1 = jsonObject.get("insertMultiple").getAsJsonObject();
            query = jsonObject1.get("query").getAsString();
            tableName = jsonObject1.get("tableName").getAsString();
            // No bind arguments are passed here, so any values must already be written into the
            // query text.
            SimpleSQLiteQuery supportSQLiteQuery = new SimpleSQLiteQuery(query);
            result = getResult(tableName, supportSQLiteQuery);
            if (result != null) {
                result = "1";
            } else {
                result = "0";
            }
        } else if (jsonObject.has("insertGetId")) {
            jsonObject1 = jsonObject.get("insertGetId").getAsJsonObject();
            query = jsonObject1.get("query").getAsString();
            parameters = jsonObject1.get("parameterList").getAsJsonArray();
            tableName = jsonObject1.get("tableName").getAsString();
            storeParameterList(parameterList, parameters);
            SimpleSQLiteQuery supportSQLiteQuery = new SimpleSQLiteQuery(query, parameterList.toArray());
            // getSingleResult turns a missing value into 0, so the text is never "null"; an id of
            // 42 comes back as "42.0".
            Double id = getSingleResult(tableName, supportSQLiteQuery);
            result = id + "";
        } else if (jsonObject.has("update")) {
            jsonObject1 = jsonObject.get("update").getAsJsonObject();
            query = jsonObject1.get("query").getAsString();
            parameters = jsonObject1.get("parameterList").getAsJsonArray();
            tableName = jsonObject1.get("tableName").getAsString();
            storeParameterList(parameterList, parameters);
            SimpleSQLiteQuery supportSQLiteQuery = new SimpleSQLiteQuery(query, parameterList.toArray());
            // The output is ignored, and "1" is returned even when the table name matches no DAO.
            getResult(tableName, supportSQLiteQuery);
            result = "1";
        } else if (jsonObject.has("delete")) {
            jsonObject1 = jsonObject.get("delete").getAsJsonObject();
            query = jsonObject1.get("query").getAsString();
            parameters = jsonObject1.get("parameterList").getAsJsonArray();
            tableName = jsonObject1.get("tableName").getAsString();
            storeParameterList(parameterList, parameters);
            SimpleSQLiteQuery supportSQLiteQuery = new SimpleSQLiteQuery(query, parameterList.toArray());
            getResult(tableName, supportSQLiteQuery);
            result = "1";
        } else if (jsonObject.has("sum")) {
            result = retrieveSingleValue(parameterList, jsonObject, "sum");
        } else if (jsonObject.has("count")) {
            result = retrieveSingleValue(parameterList, jsonObject, "count");
        } else if (jsonObject.has("avg")) {
            result = retrieveSingleValue(parameterList, jsonObject, "avg");
        } else if (jsonObject.has("min")) {
            result = retrieveSingleValue(parameterList, jsonObject, "min");
        } else if (jsonObject.has("max")) {
            result = retrieveSingleValue(parameterList, jsonObject, "max");
        } else if (jsonObject.has("insert")) {
            result = retrieveSingleValue(parameterList, jsonObject, "insert");
        }
        return result;
    }

    /**
     * Used by the aggregate operations. It reads the object under the given key, binds its
     * parameters and returns the single number as text. For example, a count of 3 gives "3.0" and
     * a null result gives "0.0".
     */
    private String retrieveSingleValue(List parameterList, JsonObject jsonObject, String operation) {
        JsonObject jsonObject1 = jsonObject.get(operation).getAsJsonObject();
        String query = jsonObject1.get("query").getAsString();
        JsonArray parameters = jsonObject1.get("parameterList").getAsJsonArray();
        String tableName = jsonObject1.get("tableName").getAsString();
        storeParameterList(parameterList, parameters);
        SimpleSQLiteQuery supportSQLiteQuery = new SimpleSQLiteQuery(query, parameterList.toArray());
        Double id = getSingleResult(tableName, supportSQLiteQuery);
        return id.toString();
    }

    /**
     * Appends one bind value per array element, in order, so they line up with the ? placeholders.
     * Every JSON number becomes a Double, so 7 is bound as 7.0. An array or object element makes
     * getAsJsonPrimitive throw.
     */
    private void storeParameterList(List parameterList, JsonArray parameters) {
        for (JsonElement parameter : parameters) {
            if (parameter.isJsonNull()) {
                parameterList.add(null);
            } else if (parameter.getAsJsonPrimitive().isBoolean()) {
                parameterList.add(parameter.getAsBoolean());
            } else if (parameter.getAsJsonPrimitive().isNumber()) {
                parameterList.add(parameter.getAsDouble());
            } else {
                parameterList.add(parameter.getAsString());
            }
        }
    }

    /**
     * Compares the table name case-insensitively with eight fixed names, so "account" and
     * "ACCOUNT" both reach accountDao. The query runs through that DAO's getDataFromQuery, and the
     * outcome is serialised with the shared gson, which writes dates as epoch milliseconds. Any
     * other name returns null without touching the database.
     */
    private String getResult(String tableName, SimpleSQLiteQuery supportSQLiteQuery) {
        AppDatabase appDatabase = GlobalData.getInstance().appDatabase;

        if (tableName.equalsIgnoreCase("Account")) {
            return gson.toJson(appDatabase.accountDao().getDataFromQuery(supportSQLiteQuery));
        } else if (tableName.equalsIgnoreCase("Balance")) {
            return gson.toJson(appDatabase.balanceDao().getDataFromQuery(supportSQLiteQuery));
        } else if (tableName.equalsIgnoreCase("Budget")) {
            return gson.toJson(appDatabase.budgetDao().getDataFromQuery(supportSQLiteQuery));
        } else if (tableName.equalsIgnoreCase("Category")) {
            return gson.toJson(appDatabase.categoryDao().getDataFromQuery(supportSQLiteQuery));
        } else if (tableName.equalsIgnoreCase("Currency")) {
            return gson.toJson(appDatabase.currencyDao().getDataFromQuery(supportSQLiteQuery));
        } else if (tableName.equalsIgnoreCase("DataSync")) {
            return gson.toJson(appDatabase.dataSyncDao().getDataFromQuery(supportSQLiteQuery));
        } else if (tableName.equalsIgnoreCase("RepeatTransaction")) {
            return gson.toJson(appDatabase.repeatTransactionDao().getDataFromQuery(supportSQLiteQuery));
        } else if (tableName.equalsIgnoreCase("Transaction")) {
            return gson.toJson(appDatabase.transactionDao().getDataFromQuery(supportSQLiteQuery));
        } else {
            return null;
        }


    }

    /**
     * Routes by table name the same way getResult does, but calls getValueFromQuery, which yields
     * a single Double.
     */
    private Double getSingleResult(String tableName, SimpleSQLiteQuery supportSQLiteQuery) {
        AppDatabase appDatabase = GlobalData.getInstance().appDatabase;

        Double value;
        if (tableName.equalsIgnoreCase("Account")) {
            value = appDatabase.accountDao().getValueFromQuery(supportSQLiteQuery);
        } else if (tableName.equalsIgnoreCase("Balance")) {
            value = appDatabase.balanceDao().getValueFromQuery(supportSQLiteQuery);
        } else if (tableName.equalsIgnoreCase("Budget")) {
            value = appDatabase.budgetDao().getValueFromQuery(supportSQLiteQuery);
        } else if (tableName.equalsIgnoreCase("Category")) {
            value = appDatabase.categoryDao().getValueFromQuery(supportSQLiteQuery);
        } else if (tableName.equalsIgnoreCase("Currency")) {
            value = appDatabase.currencyDao().getValueFromQuery(supportSQLiteQuery);
        } else if (tableName.equalsIgnoreCase("DataSync")) {
            value = appDatabase.dataSyncDao().getValueFromQuery(supportSQLiteQuery);
        } else if (tableName.equalsIgnoreCase("RepeatTransaction")) {
            value = appDatabase.repeatTransactionDao().getValueFromQuery(supportSQLiteQuery);
        } else if (tableName.equalsIgnoreCase("Transaction")) {
            value = appDatabase.transactionDao().getValueFromQuery(supportSQLiteQuery);
        } else {
            value = null;
        }
        // A null from the DAO and an unknown table name both become 0, which lets callers call
        // toString on the result without a null check.
        if (value == null) {
            value = 0d;
        }
        return value;

    }
}

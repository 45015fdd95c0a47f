/*
 * Turns chained calls into one SQL statement and runs it against the AppDatabase held by
 * GlobalData. Each builder call adds clause text to instance fields and, where it needs values,
 * adds them to a matching argument list. Table names, field names, operators and sort directions
 * are checked against fixed rules before they are pasted into the SQL. Reads pass through
 * buildSelectQuery and a DAO chosen by table name; writes run through execSQL inside a Room
 * transaction. Every terminal call clears the fields in a finally block, so one instance serves
 * one caller at a time and needs table() before its terminal call.
 */
package com.obridex.library.andyorm;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obridex.database.AppDatabase;
import com.obridex.model.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Query builder over the app database. The builder calls collect one query; get, insert, update,
 * delete and the aggregates run it and start the next query empty. Values always go to SQLite as
 * bound parameters. Rows are read through the table's DAO, so they come back as entity JSON.
 */
public class AndyOrm {

    /**
     * Accepts a bare name, name.name, name.* or a lone *, e.g. "amount", "Transaction.amount",
     * "Account.*". Spaces, quotes, backticks and brackets all fail the match, so a checked name
     * cannot close its backquotes or add SQL.
     */
    private static final Pattern FIELD_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.([A-Za-z_][A-Za-z0-9_]*|\\*))?|\\*");
    /**
     * Lookup is done after trimming and lower-casing, so "LIKE" and " Like " pass but "not  like"
     * with two spaces does not.
     */
    private static final Set<String> OPERATORS = new HashSet<>(Arrays.asList("=", "<", ">", "<=", ">=", "<>", "!=", "like", "not like"));

    /**
     * Stays "" until table() is called. Since "" fails FIELD_PATTERN, a terminal call made before
     * table() throws in quoteField.
     */
    private String tableName = "";
    private final List<String> selectList = new ArrayList<>();
    private final List<String> joinList = new ArrayList<>();
    private final StringBuilder whereSql = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<>();
    private final List<String> groupByList = new ArrayList<>();
    private final StringBuilder havingSql = new StringBuilder();
    private final List<Object> havingArgs = new ArrayList<>();
    private final List<String> orderByList = new ArrayList<>();
    /**
     * -1 means not set for both limit and offset; buildSelectQuery tests for >= 0.
     */
    private int limit = -1;
    private int offset = -1;

    public AndyOrm table(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public AndyOrm select(String... fields) {
        for (String field : fields) {
            selectList.add(quoteField(field));
        }
        return this;
    }

    /**
     * A where with no clause before it adds no connector. Connectors are not grouped, so
     * where(a).orWhere(b).where(c) becomes a OR b AND c, which SQL reads as a OR (b AND c).
     */
    public AndyOrm where(String field, String operator, Object value) {
        addWhere("AND", quoteField(field) + " " + checkOperator(operator) + " ?", value);
        return this;
    }

    public AndyOrm orWhere(String field, String operator, Object value) {
        addWhere("OR", quoteField(field) + " " + checkOperator(operator) + " ?", value);
        return this;
    }

    public AndyOrm whereNot(String field, String operator, Object value) {
        addWhere("AND", "NOT (" + quoteField(field) + " " + checkOperator(operator) + " ?)", value);
        return this;
    }

    /**
     * values.toArray() is an Object[], so it fills the varargs of addWhere directly and each
     * element becomes its own bound value. For [1, 2, 3] the clause is "IN (?, ?, ?)".
     */
    public AndyOrm whereIn(String field, List<Object> values) {
        addWhere("AND", quoteField(field) + " IN (" + placeholders(values.size()) + ")", values.toArray());
        return this;
    }

    public AndyOrm whereNotIn(String field, List<Object> values) {
        addWhere("AND", quoteField(field) + " NOT IN (" + placeholders(values.size()) + ")", values.toArray());
        return this;
    }

    /**
     * The bounds are boxed to Double, and SQL BETWEEN includes both ends.
     */
    public AndyOrm whereBetween(String field, double minValue, double maxValue) {
        addWhere("AND", quoteField(field) + " BETWEEN ? AND ?", minValue, maxValue);
        return this;
    }

    public AndyOrm whereNotBetween(String field, double minValue, double maxValue) {
        addWhere("AND", quoteField(field) + " NOT BETWEEN ? AND ?", minValue, maxValue);
        return this;
    }

    public AndyOrm whereNull(String field) {
        addWhere("AND", quoteField(field) + " IS NULL");
        return this;
    }

    public AndyOrm whereNotNull(String field) {
        addWhere("AND", quoteField(field) + " IS NOT NULL");
        return this;
    }

    /**
     * Dates are stored as epoch milliseconds; value is a local date written yyyy-MM-dd.
     */
    public AndyOrm whereDate(String field, String operator, String value) {
        // Integer division turns stored milliseconds into seconds, e.g. 1615766400123 / 1000 gives
        // 1615766400. date() then returns the local day as yyyy-MM-dd text, and that text is
        // compared with value.
        addWhere("AND", "date(" + quoteField(field) + " / 1000, 'unixepoch', 'localtime') " + checkOperator(operator) + " ?", value);
        return this;
    }

    public AndyOrm whereYear(String field, String operator, int value) {
        addDatePartWhere("%Y", field, operator, value);
        return this;
    }

    public AndyOrm whereMonth(String field, String operator, int value) {
        addDatePartWhere("%m", field, operator, value);
        return this;
    }

    public AndyOrm whereDay(String field, String operator, int value) {
        addDatePartWhere("%d", field, operator, value);
        return this;
    }

    public AndyOrm whereHour(String field, String operator, int value) {
        addDatePartWhere("%H", field, operator, value);
        return this;
    }

    public AndyOrm whereMinute(String field, String operator, int value) {
        addDatePartWhere("%M", field, operator, value);
        return this;
    }

    public AndyOrm whereSecond(String field, String operator, int value) {
        addDatePartWhere("%S", field, operator, value);
        return this;
    }

    public AndyOrm orderBy(String field, String type) {
        // The direction is pasted into the SQL rather than bound, so it is limited to ASC or DESC;
        // "desc " is accepted as DESC.
        String direction = type.trim().toUpperCase(Locale.US);
        if (!direction.equals("ASC") && !direction.equals("DESC")) {
            throw new IllegalArgumentException("Invalid order type: " + type);
        }
        orderByList.add(quoteField(field) + " " + direction);
        return this;
    }

    public AndyOrm groupBy(String field) {
        groupByList.add(quoteField(field));
        return this;
    }

    /**
     * Having clauses are always joined by AND. Their values are bound after the where values,
     * matching where the HAVING placeholders sit in the SQL.
     */
    public AndyOrm having(String field, String operator, String value) {
        if (havingSql.length() > 0) {
            havingSql.append(" AND ");
        }
        havingSql.append(quoteField(field)).append(" ").append(checkOperator(operator)).append(" ?");
        havingArgs.add(value);
        return this;
    }

    public AndyOrm offset(int offset) {
        this.offset = offset;
        return this;
    }

    public AndyOrm limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AndyOrm join(String joinTable, String tableField, String operator, String joinTableField) {
        addJoin("INNER JOIN", joinTable, tableField, operator, joinTableField);
        return this;
    }

    public AndyOrm leftJoin(String joinTable, String tableField, String operator, String joinTableField) {
        addJoin("LEFT JOIN", joinTable, tableField, operator, joinTableField);
        return this;
    }

    public AndyOrm rightJoin(String joinTable, String tableField, String operator, String joinTableField) {
        addJoin("RIGHT JOIN", joinTable, tableField, operator, joinTableField);
        return this;
    }

    public AndyOrm fullJoin(String joinTable, String tableField, String operator, String joinTableField) {
        addJoin("FULL OUTER JOIN", joinTable, tableField, operator, joinTableField);
        return this;
    }

    /**
     * Returns the matching rows as a JSON array.
     */
    public String get() {
        try {
            // With no select() the query reads only the base table's columns, e.g.
            // `Transaction`.*. That keeps joined tables' columns out of rows that are read as
            // base-table entities.
            String columns = selectList.isEmpty() ? quoteField(tableName) + ".*" : String.join(", ", selectList);
            return getRows(buildSelectQuery(columns));
        } finally {
            // Reset runs even when the query or the DAO lookup throws, so a failed call leaves no
            // clauses behind for the next query.
            reset();
        }
    }

    /**
     * Double.toString gives text such as "1234.5", or "1.0E7" for ten million. An empty match
     * gives "0.0", because getValue maps NULL to 0.
     */
    public String sum(String field) {
        return Double.toString(aggregate("SUM", field));
    }

    public String max(String field) {
        return Double.toString(aggregate("MAX", field));
    }

    public String min(String field) {
        return Double.toString(aggregate("MIN", field));
    }

    public String avg(String field) {
        return Double.toString(aggregate("AVG", field));
    }

    /**
     * The count comes back as a double and is cast to int.
     */
    public int count(String field) {
        return (int) aggregate("COUNT", field);
    }

    /**
     * json is one row as a JSON object of column names and values.
     */
    public void insert(String json) {
        try {
            final JsonObject row = JsonParser.parseString(json).getAsJsonObject();
            final AppDatabase appDatabase = GlobalData.getInstance().appDatabase;
            // One row still goes through runInTransaction, so it uses the same write path as
            // insertMultiple.
            appDatabase.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    insertRow(appDatabase.getOpenHelper().getWritableDatabase(), row);
                }
            });
        } finally {
            reset();
        }
    }

    /**
     * json is a JSON array of rows; all are inserted in one transaction.
     */
    public void insertMultiple(String json) {
        try {
            // If any row fails, the exception leaves runInTransaction and the whole batch is
            // rolled back.
            final JsonArray rows = JsonParser.parseString(json).getAsJsonArray();
            final AppDatabase appDatabase = GlobalData.getInstance().appDatabase;
            appDatabase.runInTransaction(new Runnable() {
                @Override
                public void run() {
                    SupportSQLiteDatabase db = appDatabase.getOpenHelper().getWritableDatabase();
                    for (JsonElement row : rows) {
                        insertRow(db, row.getAsJsonObject());
                    }
                }
            });
        } finally {
            reset();
        }
    }

    /**
     * Inserts one row and returns its row id (the autogenerated localId).
     */
    public long insertGetId(String json) {
        try {
            final JsonObject row = JsonParser.parseString(json).getAsJsonObject();
            final AppDatabase appDatabase = GlobalData.getInstance().appDatabase;
            return appDatabase.runInTransaction(() -> {
                insertRow(appDatabase.getOpenHelper().getWritableDatabase(), row);
                // last_insert_rowid() is read inside the same transaction, so it gives the id of
                // the row just inserted by insertRow.
                Cursor cursor = appDatabase.query(new SimpleSQLiteQuery("SELECT last_insert_rowid()"));
                try {
                    cursor.moveToFirst();
                    return cursor.getLong(0);
                } finally {
                    cursor.close();
                }
            });
        } finally {
            reset();
        }
    }

    /**
     * Sets the columns of the JSON object on every row matching the where clauses.
     */
    public void update(String json) {
        try {
            JsonObject values = JsonParser.parseString(json).getAsJsonObject();
            List<String> setList = new ArrayList<>();
            final List<Object> args = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                setList.add(quoteField(entry.getKey()) + " = ?");
                args.add(toSqlValue(entry.getValue()));
            }
            // SET placeholders come before WHERE placeholders in the SQL, so the set values must
            // come first and the where values after them. For {"name":"Cash"} with where(localId =
            // 4) the args are ["Cash", 4].
            args.addAll(whereArgs);

            // With no where clause, buildWhere returns "" and every row in the table is updated.
            final String sql = "UPDATE " + quoteField(tableName) + " SET " + String.join(", ", setList) + buildWhere();
            execute(sql, args);
        } finally {
            reset();
        }
    }

    /**
     * Deletes every row matching the where clauses.
     */
    public void delete() {
        try {
            String sql = "DELETE FROM " + quoteField(tableName) + buildWhere();
            // A copy of whereArgs is passed, so the list that reset() clears is not the one being
            // bound.
            execute(sql, new ArrayList<>(whereArgs));
        } finally {
            reset();
        }
    }

    /**
     * The function name is one of the fixed literals passed by sum, max, min, avg and count; only
     * the field name is checked. Joins, where, group and limit clauses apply here as they do in
     * get().
     */
    private double aggregate(String function, String field) {
        try {
            return getValue(buildSelectQuery(function + "(" + quoteField(field) + ")"));
        } finally {
            reset();
        }
    }

    /**
     * Runs the statement in a Room transaction on the writable database. execSQL returns no row
     * count, so callers cannot tell how many rows changed.
     */
    private void execute(final String sql, final List<Object> args) {
        final AppDatabase appDatabase = GlobalData.getInstance().appDatabase;
        appDatabase.runInTransaction(new Runnable() {
            @Override
            public void run() {
                appDatabase.getOpenHelper().getWritableDatabase().execSQL(sql, args.toArray());
            }
        });
    }

    /**
     * Column order and argument order both come from the same walk over entrySet, so each
     * placeholder lines up with its column.
     */
    private void insertRow(SupportSQLiteDatabase db, JsonObject row) {
        List<String> columns = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            columns.add(quoteField(entry.getKey()));
            args.add(toSqlValue(entry.getValue()));
        }
        String sql = "INSERT INTO " + quoteField(tableName) + " (" + String.join(", ", columns) + ") VALUES (" + placeholders(args.size()) + ")";
        db.execSQL(sql, args.toArray());
    }

    private SimpleSQLiteQuery buildSelectQuery(String columns) {
        StringBuilder sql = new StringBuilder();
        // Args are built in the order their placeholders appear in the SQL: where values, then
        // having values, then limit and offset. Join conditions compare columns only and add no
        // values.
        List<Object> args = new ArrayList<>(whereArgs);

        sql.append("SELECT ").append(columns).append(" FROM ").append(quoteField(tableName));
        for (String join : joinList) {
            sql.append(" ").append(join);
        }
        sql.append(buildWhere());
        if (!groupByList.isEmpty()) {
            sql.append(" GROUP BY ").append(String.join(", ", groupByList));
        }
        if (havingSql.length() > 0) {
            sql.append(" HAVING ").append(havingSql);
            args.addAll(havingArgs);
        }
        if (!orderByList.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", orderByList));
        }
        // SQLite needs LIMIT before OFFSET, and LIMIT -1 means no limit. So offset(20) on its own
        // gives "LIMIT ? OFFSET ?" with args -1, 20, and limit(10) on its own gives "LIMIT ?" with
        // 10.
        if (limit >= 0 || offset >= 0) {
            sql.append(" LIMIT ?");
            args.add(limit >= 0 ? limit : -1);
            if (offset >= 0) {
                sql.append(" OFFSET ?");
                args.add(offset);
            }
        }
        return new SimpleSQLiteQuery(sql.toString(), args.toArray());
    }

    private String buildWhere() {
        return whereSql.length() > 0 ? " WHERE " + whereSql : "";
    }

    /**
     * The condition text and its values are added together, so whereSql holds exactly as many "?"
     * as whereArgs has entries, in the same order.
     */
    private void addWhere(String connector, String condition, Object... args) {
        if (whereSql.length() > 0) {
            whereSql.append(" ").append(connector).append(" ");
        }
        whereSql.append(condition);
        whereArgs.addAll(Arrays.asList(args));
    }

    private void addDatePartWhere(String part, String field, String operator, int value) {
        // strftime returns zero-padded text such as "03". The CAST makes it compare as the number
        // 3 with the bound int, not as text.
        addWhere("AND", "CAST(strftime('" + part + "', " + quoteField(field) + " / 1000, 'unixepoch', 'localtime') AS INTEGER) " + checkOperator(operator) + " ?", value);
    }

    private void addJoin(String joinType, String joinTable, String tableField, String operator, String joinTableField) {
        joinList.add(joinType + " " + quoteField(joinTable) + " ON " + quoteField(tableField) + " " + checkOperator(operator) + " " + quoteField(joinTableField));
    }

    private String getRows(SimpleSQLiteQuery query) {
        AppDatabase appDatabase = GlobalData.getInstance().appDatabase;
        Object rows;

        // Table names match regardless of case, so "transaction" picks the Transaction DAO. Any
        // name not listed throws, and the query never runs.
        if (tableName.equalsIgnoreCase("Account")) {
            rows = appDatabase.accountDao().getDataFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Balance")) {
            rows = appDatabase.balanceDao().getDataFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Budget")) {
            rows = appDatabase.budgetDao().getDataFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Category")) {
            rows = appDatabase.categoryDao().getDataFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Currency")) {
            rows = appDatabase.currencyDao().getDataFromQuery(query);
        } else if (tableName.equalsIgnoreCase("DataSync")) {
            rows = appDatabase.dataSyncDao().getDataFromQuery(query);
        } else if (tableName.equalsIgnoreCase("RepeatTransaction")) {
            rows = appDatabase.repeatTransactionDao().getDataFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Transaction")) {
            rows = appDatabase.transactionDao().getDataFromQuery(query);
        } else {
            throw new IllegalArgumentException("Unknown table: " + tableName);
        }
        // The entity list is turned into a JSON array with the shared Gson from GlobalData.
        return GlobalData.getInstance().gson.toJson(rows);
    }

    private double getValue(SimpleSQLiteQuery query) {
        AppDatabase appDatabase = GlobalData.getInstance().appDatabase;
        Double value;

        if (tableName.equalsIgnoreCase("Account")) {
            value = appDatabase.accountDao().getValueFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Balance")) {
            value = appDatabase.balanceDao().getValueFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Budget")) {
            value = appDatabase.budgetDao().getValueFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Category")) {
            value = appDatabase.categoryDao().getValueFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Currency")) {
            value = appDatabase.currencyDao().getValueFromQuery(query);
        } else if (tableName.equalsIgnoreCase("DataSync")) {
            value = appDatabase.dataSyncDao().getValueFromQuery(query);
        } else if (tableName.equalsIgnoreCase("RepeatTransaction")) {
            value = appDatabase.repeatTransactionDao().getValueFromQuery(query);
        } else if (tableName.equalsIgnoreCase("Transaction")) {
            value = appDatabase.transactionDao().getValueFromQuery(query);
        } else {
            throw new IllegalArgumentException("Unknown table: " + tableName);
        }
        // SUM, MAX, MIN and AVG over no rows give SQL NULL, which comes back as null and is turned
        // into 0.
        return value == null ? 0d : value;
    }

    /**
     * JSON null becomes SQL NULL. A nested object or array is stored as its JSON text.
     */
    private static Object toSqlValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            return element.toString();
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            // Every JSON number binds as a double, so 5 binds as 5.0. An INTEGER-affinity column
            // stores that back as 5.
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }

    /**
     * Field and table names can't be bound, so only plain names (optionally table.name or
     * table.*) are accepted, and they are back-quoted: Transaction is an SQL keyword.
     */
    private static String quoteField(String field) {
        // The name is trimmed first, so " amount " is accepted and quoted as `amount`.
        String name = field.trim();
        if (!FIELD_PATTERN.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid field name: " + field);
        }
        if (name.equals("*")) {
            return name;
        }
        StringBuilder quoted = new StringBuilder();
        // Each part is back-quoted on its own and * is left bare, e.g. "Account.*" gives
        // `Account`.* and "Transaction.amount" gives `Transaction`.`amount`.
        for (String part : name.split("\\.")) {
            if (quoted.length() > 0) {
                quoted.append(".");
            }
            quoted.append(part.equals("*") ? part : "`" + part + "`");
        }
        return quoted.toString();
    }

    /**
     * The normalized lower-case form is what goes into the SQL, so "LIKE" is written as like.
     */
    private static String checkOperator(String operator) {
        String op = operator.trim().toLowerCase(Locale.US);
        if (!OPERATORS.contains(op)) {
            throw new IllegalArgumentException("Invalid operator: " + operator);
        }
        return op;
    }

    /**
     * placeholders(3) gives "?, ?, ?" and placeholders(0) gives "".
     */
    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        return marks.toString();
    }

    /**
     * Puts every field back to the values it had at construction, so the next chain starts with no
     * table and no clauses.
     */
    private void reset() {
        tableName = "";
        selectList.clear();
        joinList.clear();
        whereSql.setLength(0);
        whereArgs.clear();
        groupByList.clear();
        havingSql.setLength(0);
        havingArgs.clear();
        orderByList.clear();
        limit = -1;
        offset = -1;
    }
}

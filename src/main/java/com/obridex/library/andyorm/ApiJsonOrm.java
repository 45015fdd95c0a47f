/*
 * Turns a JSON query description into calls on one shared AndyOrm query builder and returns the
 * builder's result as a string. getResults walks the top-level keys of the description in their
 * written order. It hands each recognized key to a small helper that reads the key's JSON value
 * and makes the matching builder call, while keys such as get, first, count or sum run the query
 * and capture its text. A multiSqlQuery key instead runs each named sub-description through
 * getResults and gathers their outputs into one JSON object. After the main query, an optional
 * leftTableMap key runs one extra lookup per returned row and per mapping, and nests the lookup
 * result inside that row.
 */
package com.obridex.library.andyorm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Handles the Operation of API Json Processing
 * */

public enum ApiJsonOrm {
    /**
     * The single enum constant makes every caller share the same builder, parser and Gson
     * instance, so builder state set by one call is seen by the next wherever AndyOrm keeps it.
     */
    INSTANCE;
    public String storeValue = "";
    /**
     * Every helper below and the leftTableMap lookups build on this one instance; getResults
     * always passes this same object to the helpers as their andyOrm parameter.
     */
    public AndyOrm andyOrm = new AndyOrm();
    JsonParser jsonParser = new JsonParser();
    /**
     * Used only to turn whereIn and whereNotIn value arrays into plain Java objects.
     */
    Gson gson = new Gson();

    /**
     * This Function is main Search Array Looping that understand which function perform query operation.
     * @param jsonString json query description
     * @return String
     * */
    public String getResults(String jsonString) {
        // Stays empty unless a key that produces output runs; insert, update, delete and the
        // condition keys never assign it, so a description with only those keys returns the empty
        // string.
        String results = "";
        // The description must be a JSON object; an array or primitive at the top level makes
        // getAsJsonObject throw.
        JsonObject jsonQuery = jsonParser.parse(jsonString).getAsJsonObject();
        // A multiSqlQuery description returns early, so no other key beside it is processed at
        // this level, leftTableMap included.
        if(jsonQuery.has("multiSqlQuery")){
            JsonObject jsonReturnObject = new JsonObject();
            storeMultiQueryData(jsonReturnObject,jsonQuery.get("multiSqlQuery").getAsJsonObject());
            return jsonReturnObject.toString();
        }
        // Keys run in the order they appear, so the order is part of the query: in
        // {"database":"users","where":[...],"get":true} the table and condition are set before get
        // runs, whereas a where listed after get is added only after that query already ran.
        // Unrecognized keys, such as leftTableMap here, fall through every branch and are skipped.
        // When several output keys appear, results holds the text of the last one.
        for (Map.Entry<String, JsonElement> entry :  jsonQuery.getAsJsonObject().entrySet()) {
            if (entry.getKey().equals("database")) {
                andyOrm.table(entry.getValue().getAsString());
            } else if (entry.getKey().equals("select")) {
                storeSelectLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("where")) {
                storeWhereLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("orWhere")) {
                storeOrWhereLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereNot")) {
                storeWhereNotLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereIn")) {
                storeWhereInLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereNotIn")) {
                storeWhereNotInLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereBetween")) {
                storeWhereBetweenLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereNotBetween")) {
                storeWhereNotBetweenLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereNull")) {
                storeWhereNullLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereNotNull")) {
                storeWhereNotNullLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereDate")) {
                storeWhereDateLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereYear")) {
                storeWhereYearLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereMonth")) {
                storeWhereMonthLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereDay")) {
                storeWhereDayLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereHour")) {
                storeWhereHourLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereMinute")) {
                storeWhereMinuteLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("whereSecond")) {
                storeWhereSecondLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("orderBy")) {
                storeOrderByLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("groupBy")) {
                storeGroupByLogic(andyOrm,entry.getValue());
            } else if (entry.getKey().equals("having")) {
                storeHavingLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("offset")) {
                storeOffsetLogic(andyOrm,entry.getValue());
            } else if (entry.getKey().equals("limit")) {
                storeLimitLogic(andyOrm,entry.getValue());
            } else if (entry.getKey().equals("insert")) {
                storeInsertLogic(andyOrm,entry.getValue().getAsString());
            } else if (entry.getKey().equals("insertGetId")) {
                // The new id is turned into text so it fits the single string result.
                results = Long.toString(andyOrm.insertGetId(entry.getValue().getAsString()));
            } else if (entry.getKey().equals("insertMultiple")) {
                storeInsertMultipleLogic(andyOrm,entry.getValue().getAsString());
            } else if (entry.getKey().equals("update")) {
                storeUpdateLogic(andyOrm,entry.getValue().getAsString());
            } else if (entry.getKey().equals("delete")) {
                andyOrm.delete();
            } else if (entry.getKey().equals("join")) {
                storeJoinLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("leftJoin")) {
                storeLeftJoinLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("rightJoin")) {
                storeRightJoinLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("fullJoin")) {
                storeFullJoinLogic(andyOrm,entry.getValue().getAsJsonArray());
            } else if (entry.getKey().equals("sum")) {
                results = andyOrm.sum(entry.getValue().getAsString());
            } else if (entry.getKey().equals("max")) {
                results = andyOrm.max(entry.getValue().getAsString());
            } else if (entry.getKey().equals("min")) {
                results = andyOrm.min(entry.getValue().getAsString());
            } else if (entry.getKey().equals("avg")) {
                results = andyOrm.avg(entry.getValue().getAsString());
            } else if (entry.getKey().equals("count")) {
                // count yields an int, converted to text like the other aggregates.
                results = Integer.toString(andyOrm.count(entry.getValue().getAsString()));
            } else if (entry.getKey().equals("first")) {
                // first is get restricted to one row; the limit is set on the shared builder just
                // before the query runs, overriding any earlier limit key.
                andyOrm.limit(1);
                results = andyOrm.get();
            } else if (entry.getKey().equals("get")) {
                results = andyOrm.get();
            }
        }

        // Runs after the loop, so it post-processes whatever results holds; results must then be
        // the text of a JSON array of row objects, otherwise reading it as an array fails.
        if(jsonQuery.has("leftTableMap")){
             results = storeLeftTableMapLogic(results,jsonQuery.get("leftTableMap").getAsJsonArray());
        }
        return results;
    }

    /**
     * Collects the column names of a JSON string array into a String array for a single select
     * call; an empty array yields select with no names.
     */
    private void storeSelectLogic(AndyOrm andyOrm,JsonArray jsonSelects){
        int size = jsonSelects.size();
        String[] selectArray = new String[size];
        for(int idx=0;idx<size;idx++){
            selectArray[idx]=jsonSelects.get(idx).getAsString();
        }
        // Calls select on the shared field rather than the parameter; from getResults both are the
        // same object.
        this.andyOrm.select(selectArray);
    }
    /**
     * Each array element must be an object with field, operator and value keys; a number value
     * such as 5 is passed on as the text "5". The orWhere and whereNot helpers below read the same
     * shape, and each element becomes one builder call, in array order.
     */
    private  void storeWhereLogic(AndyOrm andyOrm,JsonArray jsonWheres){
        for (JsonElement element : jsonWheres) {

            JsonObject where = element.getAsJsonObject();

            String field = where.get("field").getAsString();
            String operator = where.get("operator").getAsString();
            String value =  where.get("value").getAsString();

            andyOrm.where(field, operator, value);
        }
    }
     private  void storeOrWhereLogic(AndyOrm andyOrm,JsonArray jsonOrWheres){
        for (JsonElement element : jsonOrWheres) {

            JsonObject where = element.getAsJsonObject();

            String field = where.get("field").getAsString();
            String operator = where.get("operator").getAsString();
            String value =  where.get("value").getAsString();

            andyOrm.orWhere(field, operator, value);
        }
     }
     private  void storeWhereNotLogic(AndyOrm andyOrm,JsonArray jsonWhereNots){
        for (JsonElement element : jsonWhereNots) {

            JsonObject where = element.getAsJsonObject();

            String field = where.get("field").getAsString();
            String operator = where.get("operator").getAsString();
            String value =  where.get("value").getAsString();

            andyOrm.whereNot(field, operator, value);
        }
     }
     private  void storeWhereInLogic(AndyOrm andyOrm,JsonArray jsonWhereIns){
        for (JsonElement element : jsonWhereIns) {

            JsonObject where = element.getAsJsonObject();

            JsonArray valuesArray = where.getAsJsonArray("value");
            // With Gson's default handling, JSON numbers deserialized as Object become Double, so
            // [1,2] reaches whereIn as 1.0 and 2.0, while strings stay String. Arrays.asList wraps
            // the array as a fixed-size list.
            List<Object> objectList = Arrays.asList(gson.fromJson(valuesArray, Object[].class));

            andyOrm.whereIn(where.get("field").getAsString(), objectList);
        }
     }
     private  void storeWhereNotInLogic(AndyOrm andyOrm,JsonArray jsonWhereIns){
        for (JsonElement element : jsonWhereIns) {

            JsonObject where = element.getAsJsonObject();

            JsonArray valuesArray = where.getAsJsonArray("value");
            List<Object> objectList = Arrays.asList(gson.fromJson(valuesArray, Object[].class));

            andyOrm.whereNotIn(where.get("field").getAsString(), objectList);
        }
     }
     /**
      * Reads minValue and maxValue rather than value, as doubles, so bounds 1 and 10 arrive as 1.0
      * and 10.0; whereNotBetween below reads the same shape.
      */
     private  void storeWhereBetweenLogic(AndyOrm andyOrm,JsonArray jsonWheres){
        for (JsonElement element : jsonWheres) {

            JsonObject where = element.getAsJsonObject();

            String field = where.get("field").getAsString();
            double startValue = where.get("minValue").getAsDouble();
            double endValue = where.get("maxValue").getAsDouble();

            andyOrm.whereBetween(field, startValue, endValue);
        }
     }
     private  void storeWhereNotBetweenLogic(AndyOrm andyOrm,JsonArray jsonWheres){
        for (JsonElement element : jsonWheres) {

            JsonObject where = element.getAsJsonObject();

            String field = where.get("field").getAsString();
            double startValue = where.get("minValue").getAsDouble();
            double endValue = where.get("maxValue").getAsDouble();

            andyOrm.whereNotBetween(field, startValue, endValue);
        }
     }
     private  void storeWhereNullLogic(AndyOrm andyOrm,JsonArray jsonWheres){
        for (JsonElement element : jsonWheres) {

            JsonObject where = element.getAsJsonObject();

            String field = where.get("field").getAsString();
            andyOrm.whereNull(field);
        }
     }
     private  void storeWhereNotNullLogic(AndyOrm andyOrm,JsonArray jsonWheres){
         for (JsonElement element : jsonWheres) {

          String field = element.getAsJsonObject().get("field").getAsString();
            andyOrm.whereNotNull(field);
         }
     }

     /**
      * The date condition keeps its value as text, unlike the year-to-second variants below, which
      * read value as an int.
      */
     private  void storeWhereDateLogic(AndyOrm andyOrm,JsonArray jsonWheres){
         for (JsonElement element : jsonWheres) {

             JsonObject where = element.getAsJsonObject();


             String field = where.get("field").getAsString();
             String operator = where.get("operator").getAsString();
             String value = where.get("value").getAsString();

             andyOrm.whereDate(field, operator, value);
         }
     }
     private  void storeWhereYearLogic(AndyOrm andyOrm,JsonArray jsonWheres){
         for (JsonElement element : jsonWheres) {

             JsonObject where = element.getAsJsonObject();


             String field = where.get("field").getAsString();
             String operator = where.get("operator").getAsString();
             // Values must be numeric; the same field, operator and int value shape is shared by
             // the month, day, hour, minute and second helpers that follow.
             int value =  where.get("value").getAsInt();

             andyOrm.whereYear(field, operator, value);
         }
     }
     private  void storeWhereMonthLogic(AndyOrm andyOrm,JsonArray jsonWheres){
         for (JsonElement element : jsonWheres) {

             JsonObject where = element.getAsJsonObject();


             String field = where.get("field").getAsString();
             String operator = where.get("operator").getAsString();
             int value =  where.get("value").getAsInt();

             andyOrm.whereMonth(field, operator, value);
         }
     }
     private  void storeWhereDayLogic(AndyOrm andyOrm,JsonArray jsonWheres){
         for (JsonElement element : jsonWheres) {

             JsonObject where = element.getAsJsonObject();


             String field = where.get("field").getAsString();
             String operator = where.get("operator").getAsString();
             int value =  where.get("value").getAsInt();

             andyOrm.whereDay(field, operator, value);
         }
     }
     private  void storeWhereHourLogic(AndyOrm andyOrm,JsonArray jsonWheres){
         for (JsonElement element : jsonWheres) {

             JsonObject where = element.getAsJsonObject();


             String field = where.get("field").getAsString();
             String operator = where.get("operator").getAsString();
             int value =  where.get("value").getAsInt();

             andyOrm.whereHour(field, operator, value);
         }
     }
    private  void storeWhereMinuteLogic(AndyOrm andyOrm,JsonArray jsonWheres){
        for (JsonElement element : jsonWheres) {

            JsonObject where = element.getAsJsonObject();


            String field = where.get("field").getAsString();
            String operator = where.get("operator").getAsString();
            int value =  where.get("value").getAsInt();

            andyOrm.whereMinute(field, operator, value);
        }
    }
    private  void storeWhereSecondLogic(AndyOrm andyOrm,JsonArray jsonWheres){
        for (JsonElement element : jsonWheres) {

            JsonObject where = element.getAsJsonObject();


            String field = where.get("field").getAsString();
            String operator = where.get("operator").getAsString();
            int value =  where.get("value").getAsInt();

            andyOrm.whereSecond(field, operator, value);
        }
    }
    /**
     * Each element pairs a column in field with a sort direction in value, applied in array order,
     * so the first element is the primary sort key.
     */
    private void storeOrderByLogic(AndyOrm andyOrm,JsonArray jsonOrderBy){
        for (JsonElement element : jsonOrderBy) {

            JsonObject order_by = element.getAsJsonObject();

            String orderByField = order_by.get("field").getAsString();
            String orderByType = order_by.get("value").getAsString();
            andyOrm.orderBy(orderByField,orderByType);
        }
    }
    /**
     * groupBy takes one column name as a plain string, not an array.
     */
    private void storeGroupByLogic(AndyOrm andyOrm,JsonElement jsonGroupBy){
        String groupByField = jsonGroupBy.getAsString();
        andyOrm.groupBy(groupByField);
    }
    private void storeHavingLogic(AndyOrm andyOrm,JsonArray jsonHavings){
        for (JsonElement element : jsonHavings) {

            JsonObject having = element.getAsJsonObject();
            String field = having.get("field").getAsString();
            String operator = having.get("operator").getAsString();
            String value = having.get("value").getAsString();

            andyOrm.having(field,operator,value);
        }
    }
    /**
     * offset and limit each take a single JSON number, read as an int.
     */
    private void storeOffsetLogic(AndyOrm andyOrm,JsonElement jsonOffSet){
        int value = jsonOffSet.getAsInt();
        andyOrm.offset(value);
    }
    private void storeLimitLogic(AndyOrm andyOrm,JsonElement jsonLimit){
        int value = jsonLimit.getAsInt();
        andyOrm.limit(value);
    }
    /**
     * insert, insertMultiple and update hand the raw text of their value straight to the builder;
     * getResults reads that value with getAsString, so it must be a JSON string holding the
     * encoded data rather than a nested object.
     */
    private  void storeInsertLogic(AndyOrm andyOrm,String jsonInsert){

        andyOrm.insert(jsonInsert);
    }
    private  void storeInsertMultipleLogic(AndyOrm andyOrm,String json){
        andyOrm.insertMultiple(json);
    }
    private  void storeUpdateLogic(AndyOrm andyOrm,String jsonUpdate){

        andyOrm.update(jsonUpdate);
    }


    /**
     * For every row of the main result and every mapping, one extra query runs, so 10 rows and 2
     * mappings mean 20 lookups. Each lookup's output is attached to the row under the mapping's
     * tableMap name, and the modified array is serialized again as the new result.
     */
    private String storeLeftTableMapLogic(String results,JsonArray leftTableMaps){

        JsonArray parent = jsonParser.parse(results).getAsJsonArray();
        for(JsonElement p:parent){

            // childOriginal and p are the same row object, so a property added for one mapping is
            // visible to the later mappings of that row.
            JsonObject childOriginal = p.getAsJsonObject();

            for(JsonElement l:leftTableMaps){
                JsonObject leftTableMap = l.getAsJsonObject();

                String leftTableMapDataSingle = findLeftTableSingleData(leftTableMap,childOriginal);
                String tableMapName = l.getAsJsonObject().get("tableMap").getAsString();
                // The lookup text is parsed back into JSON so it nests as an array or object
                // rather than as an escaped string.
                p.getAsJsonObject().add(tableMapName,jsonParser.parse(leftTableMapDataSingle));

            }
        }

        return parent.toString();
    }

    /**
     * Builds a lookup on the tableMap table where its field compares with the row's value under
     * leftTableField. For a row {"id":7} and a mapping
     * {"leftTableField":"id","tableMap":"posts","field":"user_id","operator":"="}, the query is
     * posts where user_id = "7".
     */
    private String findLeftTableSingleData(JsonObject leftTableMap,JsonObject originalJson){
        String leftTableField = leftTableMap.get("leftTableField").getAsString();
        String tableMap = leftTableMap.get("tableMap").getAsString();
        String tableMapField = leftTableMap.get("field").getAsString();
        String operatorSymbol = leftTableMap.get("operator").getAsString();

        String value = "";
        JsonElement originalChild = originalJson.get(leftTableField);
        // A missing or null key skips the query and returns an empty JSON array, so the row still
        // gets the tableMap property.
        if(originalChild == null || originalChild.isJsonNull()){
            return "[]";
        }
        // boolean values are matched as booleans, everything else as text
        if(originalChild.getAsString().equals("false")||originalChild.getAsString().equals("true")){
            // The check compares text, so a JSON string "true" is also treated as the boolean
            // true.
            return this.andyOrm.table(tableMap).where(tableMapField,operatorSymbol,originalChild.getAsBoolean()).get();
        } else {
            // getAsString turns numbers into their text, so 7 is compared as "7"; an object under
            // leftTableField makes getAsString throw.
            value = originalChild.getAsString();
        }

        return this.andyOrm.table(tableMap).where(tableMapField,operatorSymbol,value).get();
    }

    /**
     * Each join element names the joined table and the two columns compared by operator; the left,
     * right and full join helpers below read the same four keys and differ only in the builder
     * method they call.
     */
    private void storeJoinLogic(AndyOrm andyOrm,JsonArray jsonJoins){
        for (JsonElement element : jsonJoins) {
            JsonObject join = element.getAsJsonObject();
            String joinTable = join.get("joinTable").getAsString();
            String table1Field = join.get("tableField").getAsString();
            String spaceOperator = join.get("operator").getAsString();
            String table2Field = join.get("joinTableField").getAsString();

            andyOrm.join(joinTable, table1Field, spaceOperator, table2Field);
        }
    }
    private void storeLeftJoinLogic(AndyOrm andyOrm,JsonArray jsonLeftJoins){
        for (JsonElement element : jsonLeftJoins) {
            JsonObject join = element.getAsJsonObject();
            String joinTable = join.get("joinTable").getAsString();
            String table1Field = join.get("tableField").getAsString();
            String spaceOperator = join.get("operator").getAsString();
            String table2Field = join.get("joinTableField").getAsString();

            andyOrm.leftJoin(joinTable, table1Field, spaceOperator, table2Field);
        }
    }
    private void storeRightJoinLogic(AndyOrm andyOrm,JsonArray jsonRightJoins){
        for (JsonElement element : jsonRightJoins) {
            JsonObject join = element.getAsJsonObject();
            String joinTable = join.get("joinTable").getAsString();
            String table1Field = join.get("tableField").getAsString();
            String spaceOperator = join.get("operator").getAsString();
            String table2Field = join.get("joinTableField").getAsString();

            andyOrm.rightJoin(joinTable, table1Field, spaceOperator, table2Field);
        }
    }

    private void storeFullJoinLogic(AndyOrm andyOrm,JsonArray jsonFullJoins){
        for (JsonElement element : jsonFullJoins) {
            JsonObject join = element.getAsJsonObject();
            String joinTable = join.get("joinTable").getAsString();
            String table1Field = join.get("tableField").getAsString();
            String spaceOperator = join.get("operator").getAsString();
            String table2Field = join.get("joinTableField").getAsString();

            andyOrm.fullJoin(joinTable, table1Field, spaceOperator, table2Field);
        }
    }


    /**
     * Each named entry is run as a full description of its own through getResults, re-serialized
     * to text first, so a nested multiSqlQuery is handled the same way. All entries run one after
     * another on the shared builder, in written order.
     */
    private void storeMultiQueryData(JsonObject returnObject,JsonObject multiSqlObject){

        for(Map.Entry<String,JsonElement> mS: multiSqlObject.entrySet()){

            String name = mS.getKey();
            String value  = getResults(mS.getValue().getAsJsonObject().toString());

            JsonElement objectCheck;
            try {
                // Output that parses as JSON, such as a row array or a count like "42", is stored
                // as a JSON value, so {"total":{"database":"users","count":"id"}} yields
                // "total":42 rather than "total":"42".
                objectCheck = jsonParser.parse(value);
            } catch (JsonParseException e) {
                objectCheck = null;
            }
            if(objectCheck != null){
                returnObject.add(name,objectCheck);
            } else {
                // Text that is not valid JSON is kept as a plain string property instead of
                // failing the whole batch.
                returnObject.addProperty(name,value);
            }

        }

    }

}

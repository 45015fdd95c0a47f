package com.obridex.object;

/**
 * A record deleted on the server: tableName is the entity name and recordId its string id.
 */
public class DeleteHistory {
    private String tableName;
    private String recordId;

    public String getTableName() {
        return tableName;
    }

    public String getRecordId() {
        return recordId;
    }
}

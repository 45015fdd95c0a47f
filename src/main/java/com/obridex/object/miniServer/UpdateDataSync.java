package com.obridex.object.miniServer;

/**
 * A pending change reported by the desktop page.
 */
public class UpdateDataSync {
    private String tableName;
    private String recordId;
    private String dataAction;

    public String getTableName() {
        return tableName;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getDataAction() {
        return dataAction;
    }
}

package com.obridex.object.dataSync;

/**
 * One pending change sent to the server: dataAction on the record recordId of tableName, with
 * the record itself as data, or null for a delete.
 */
public class BaseDataSync<T> {
    private String tableName;
    private String recordId;
    private String dataAction;
    private T data;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setDataAction(String dataAction) {
        this.dataAction = dataAction;
    }

    public void setData(T data) {
        this.data = data;
    }
}

/*
 * Keeps a queue of pending sync actions, one row per table name and record id, in the database
 * that GlobalData holds. Callers report a change through insert, which merges the new action into
 * any row already queued for that record so only the net effect stays. The other methods read,
 * count or remove rows by handing them to the DAO. Both insert paths record nothing while
 * GlobalData's localData token is null or empty.
 */
package com.obridex.database.repository;

import com.obridex.Constant.DataAction;
import com.obridex.database.dao.DataSyncDao;
import com.obridex.database.entity.DataSync;
import com.obridex.model.GlobalData;

import java.util.List;

public class DataSyncRepository {
    private static final DataSyncRepository ourInstance = new DataSyncRepository();

    public static DataSyncRepository getInstance() {
        return ourInstance;
    }

    private DataSyncRepository() {

    }

    /**
     * Read once, when the singleton is built on the first getInstance call, so GlobalData's
     * appDatabase must already be set by then. initDao re-reads it so later calls go to whatever
     * database is assigned at that time.
     */
    private DataSyncDao dataSyncDao = GlobalData.getInstance().appDatabase.dataSyncDao();

    public void initDao() {
        dataSyncDao = GlobalData.getInstance().appDatabase.dataSyncDao();
    }

    public List<DataSync> all() {
        return dataSyncDao.all();
    }

    /**
     * Passes the rows straight to the DAO without the per-record merge that insert applies.
     */
    public void insertMultiple(List<DataSync> dataSyncList) {
        if (GlobalData.getInstance().localData.token == null) {
            return;
        }
        if (GlobalData.getInstance().localData.token.isEmpty()) {
            return;
        }
        dataSyncDao.insertMultiple(dataSyncList);
    }

    public void insert(String tableName, String recordId, String dataAction) {
        if (GlobalData.getInstance().localData.token == null) {
            return;
        }
        if (GlobalData.getInstance().localData.token.isEmpty()) {
            return;
        }
        // For example, a queued UPDATE followed by DELETE is saved as DELETE, and a queued DELETE
        // followed by CREATE is saved as CREATE. A queued CREATE followed by DELETE removes the
        // row altogether.
        DataSync dataSync = dataSyncDao.find(tableName, recordId);
        if (dataSync != null) {
            // if action is create and then delete, then need to delete this action only.
            if (dataSync.getDataAction().equals(DataAction.CREATE) && dataAction.equals(DataAction.DELETE)) {
                dataSyncDao.deleteMultiple(dataSync);
            } else {
                updateDataSync(dataSync, dataAction);
                dataSyncDao.updateMultiple(dataSync);
            }
        } else {
            dataSync = new DataSync();
            dataSync.setDataAction(dataAction);
            dataSync.setRecordId(recordId);
            dataSync.setTableName(tableName);
            dataSyncDao.insert(dataSync);
        }
    }

    /**
     * Only changes the object in memory; the caller saves it. An action string other than the
     * three known ones also leaves the queued action as it was.
     */
    public void updateDataSync(DataSync dataSync, String newDataAction) {

        if (newDataAction.equals(DataAction.CREATE)) {
            dataSync.setDataAction(DataAction.CREATE);
        }

        // if you are first time create, and now are going to update, so no need to save new value.
        else if (newDataAction.equals(DataAction.UPDATE)) {
            return;
        }

        // no matter you have dataAction in database, if you send delete, just send delete to server.
        else if (newDataAction.equals(DataAction.DELETE)) {
            dataSync.setDataAction(DataAction.DELETE);
        }
    }

    public void delete(DataSync dataSync) {
        dataSyncDao.deleteMultiple(dataSync);
    }

    public void deleteMultiple(List<DataSync> dataSyncList) {
        dataSyncDao.deleteMultiple(dataSyncList);
    }

    public void deleteAll() {
        dataSyncDao.deleteAll();
    }

    public long count() {
        return dataSyncDao.count();
    }
}

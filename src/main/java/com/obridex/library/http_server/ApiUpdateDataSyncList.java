/*
 * Batch form of the data-sync endpoint: it parses a JSON array of changes, copies each into a
 * DataSync entity and inserts them all in one call.
 */
package com.obridex.library.http_server;

import com.obridex.database.entity.DataSync;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.model.GlobalData;
import com.obridex.object.miniServer.UpdateDataSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ApiUpdateDataSyncList implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

        String bodyText = req.getBodyText();
        GlobalData globalData = GlobalData.getInstance();

        List<DataSync> syncList = new ArrayList<>();

        UpdateDataSync[] updateDataSync = globalData.gson.fromJson(bodyText, UpdateDataSync[].class);

        // An empty body gives null and the answer "0". An empty array passes through, inserts an
        // empty list and still answers "1".
        if(updateDataSync == null){
            resp.send(200, "0");
            return 0;
        }

        // Only the table name, record id and action are copied; other DataSync fields keep their
        // defaults.
        for(UpdateDataSync sync: updateDataSync){
            DataSync dataSync = new DataSync();
            dataSync.setTableName(sync.getTableName());
            dataSync.setRecordId(sync.getRecordId());
            dataSync.setDataAction(sync.getDataAction());
            syncList.add(dataSync);
        }

        DataSyncRepository.getInstance().insertMultiple(syncList);

        resp.send(200, "1");
        return 0;
    }
}

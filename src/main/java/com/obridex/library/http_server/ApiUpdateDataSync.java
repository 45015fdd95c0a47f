/*
 * Adds one pending change, sent as JSON with a table name, record id and action, to the data-sync
 * table that MiniServer pushes to the cloud.
 */
package com.obridex.library.http_server;

import com.obridex.database.repository.DataSyncRepository;
import com.obridex.model.GlobalData;
import com.obridex.object.miniServer.UpdateDataSync;

import java.io.IOException;

class ApiUpdateDataSync implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

        String bodyText = req.getBodyText();
        GlobalData globalData = GlobalData.getInstance();

        UpdateDataSync updateDataSync = globalData.gson.fromJson(bodyText, UpdateDataSync.class);

        // Gson returns null for an empty body, which is answered with "0" and nothing stored.
        if(updateDataSync == null){
            resp.send(200, "0");
            return 0;
        }

        DataSyncRepository.getInstance().insert(
                updateDataSync.getTableName(),
                updateDataSync.getRecordId(),
                updateDataSync.getDataAction());

        resp.send(200, "1");
        return 0;
    }
}

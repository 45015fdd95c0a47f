/*
 * Stores the export format choice sent as JSON into local data. When local data holds a cloud
 * token, it also posts the new setting to the update-export-date-format endpoint.
 */
package com.obridex.library.http_server;

import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpUpdateExportDateFormat;
import com.obridex.object.miniServer.ExportFormat;

import java.io.IOException;

class ApiUpdateExportFormat implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

        String bodyText = req.getBodyText();
        GlobalData globalData = GlobalData.getInstance();

        ExportFormat exportFormat = globalData.gson.fromJson(bodyText, ExportFormat.class);

        // The answer is "1" even when the body parses to null and nothing changes.
        if(exportFormat != null){
            LocalData data = GlobalData.getInstance().localData;
            data.isDefaultFormat = exportFormat.isDefaultFormat;
            data.exportFormat = exportFormat.exportFormat;
            updateCloudUserData();
        }

        resp.send(200, "1");
        return 0;
    }

    /**
     * Builds the upload from local data, not from the request, so it must run after the two
     * assignments in serve.
     */
    private void updateCloudUserData(){

        GlobalData globalData = GlobalData.getInstance();
        LocalData data = GlobalData.getInstance().localData;

        // An empty token skips the upload, but the local change still stands.
        if(data.token.isEmpty()){
            return;
        }

        HttpUpdateExportDateFormat export = new HttpUpdateExportDateFormat();
        export.setDefaultFormat(data.isDefaultFormat);
        export.setExportFormat(data.exportFormat);
        export.setToken(data.token);

        String jsonString = globalData.gson.toJson(export);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("update-export-date-format", jsonString);
    }
}

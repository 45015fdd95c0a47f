/*
 * Answers a POST with the VIP code from the shared local data, sent as plain text with status 200.
 */
package com.obridex.library.http_server;

import com.obridex.model.GlobalData;

import java.io.IOException;

class ApiGetVip implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {
        resp.send(200, "" + GlobalData.getInstance().localData.vipCode);
        return 0;
    }
}

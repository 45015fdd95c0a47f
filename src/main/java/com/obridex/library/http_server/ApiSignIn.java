/*
 * Checks the request body against the desktop passcode, answering "1" on an exact match and "0"
 * otherwise.
 */
package com.obridex.library.http_server;

import com.obridex.model.GlobalData;

import java.io.IOException;

class ApiSignIn implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {
        String bodyText = req.getBodyText();

        GlobalData globalData = GlobalData.getInstance();

        // Unlike the passcode check, an empty passcode setting is not waived here: only an empty
        // body then matches.
        if(bodyText.equals(globalData.appSetting.desktopPasscode)){
            resp.send(200, "1");
        }else{
            resp.send(200, "0");
        }

        return 0;
    }
}

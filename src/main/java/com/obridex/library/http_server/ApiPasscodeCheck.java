/*
 * Compares the raw request body with the desktop passcode and answers "1" on a match or "0"
 * otherwise.
 */
package com.obridex.library.http_server;

import com.obridex.model.GlobalData;

import java.io.IOException;

class ApiPasscodeCheck implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {
        String bodyText = req.getBodyText();

        GlobalData globalData = GlobalData.getInstance();

        // When no passcode is set, every body gets "1". Otherwise the comparison is exact and
        // case-sensitive.
        if(!globalData.appSetting.desktopPasscode.isEmpty()){
            if(bodyText.equals(globalData.appSetting.desktopPasscode)){
                resp.send(200, "1");
            }else{
                resp.send(200, "0");
            }
        }else{
            resp.send(200, "1");
        }

        return 0;
    }
}

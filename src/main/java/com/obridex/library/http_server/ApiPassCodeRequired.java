/*
 * Tells the web client whether a passcode is required, sending the setting's flag and the desktop
 * passcode together as one JSON object.
 */
package com.obridex.library.http_server;

import com.obridex.model.GlobalData;

import java.io.IOException;

class ApiPassCodeRequired implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

        GlobalData globalData = GlobalData.getInstance();
        PasscodeRequiredRespond respond = new PasscodeRequiredRespond();
        respond.isPasscodeRequired = globalData.appSetting.isPasscodeRequired;
        respond.passcode = globalData.appSetting.desktopPasscode;

        resp.send(200, globalData.gson.toJson(respond));

        return 0;
    }

    /**
     * Gson writes these public fields by name, so the JSON keys are isPasscodeRequired and
     * passcode.
     */
    class PasscodeRequiredRespond{
        public boolean isPasscodeRequired = false;
        public String passcode = "";
    }
}

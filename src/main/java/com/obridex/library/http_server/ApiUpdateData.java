/*
 * Updates an account's opening balance from a JSON body, answering 200 on success and 400 on any
 * failure.
 */
package com.obridex.library.http_server;

import com.obridex.database.entity.Account;
import com.obridex.database.repository.AccountRepository;
import com.obridex.model.GlobalData;

import java.io.IOException;

class ApiUpdateData implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

        try {

            String bodyText = req.getBodyText();
            GlobalData globalData = GlobalData.getInstance();
            // If the parse result or the account returned by find is null, a later dereference
            // throws, and the catch turns that into 400.
            ApiUpdateDataObject update = globalData.gson.fromJson(bodyText, ApiUpdateDataObject.class);

            Account account = AccountRepository.getInstance().find(update.data.getAccountId());
            // Only the opening balance is copied from the sent record; the stored account keeps
            // its other fields.
            account.setOpeningBalance(update.data.getOpeningBalance());

            AccountRepository.getInstance().updateMultiple(account);

        }catch (Exception e){
            e.printStackTrace();
            resp.send(400, "");
            return 0;
        }

        resp.send(200, "");

        return 0;
    }
}

/*
 * Applies a category change to stored transactions by passing the old category, the new one and a
 * color from the JSON body to the transaction repository.
 */
package com.obridex.library.http_server;

import com.obridex.database.repository.TransactionRepository;
import com.obridex.model.GlobalData;
import com.obridex.object.miniServer.UpdateTransactionOnCategoryChanged;

import java.io.IOException;

class ApiUpdateTransactionOnCategoryChanged implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {

        try {
            String bodyText = req.getBodyText();
            GlobalData globalData = GlobalData.getInstance();
            UpdateTransactionOnCategoryChanged update = globalData.gson.fromJson(bodyText, UpdateTransactionOnCategoryChanged.class);

            if(update == null){
                resp.send(200, "0");
                return 0;
            }

            TransactionRepository.getInstance().updateTransactionOnCategoryChanged(update.getOldCategory(), update.getNewCategory(), update.getColor());
        }catch (Exception e){
            e.printStackTrace();
            resp.send(200, "0");
            return 0;
        }

        resp.send(200, "1");
        return 0;
    }
}

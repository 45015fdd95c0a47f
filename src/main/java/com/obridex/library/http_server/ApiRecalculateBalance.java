/*
 * Starts balance recalculation for one account or for all of them, as named by the request body.
 */
package com.obridex.library.http_server;

import com.obridex.database.entity.Account;
import com.obridex.database.repository.AccountRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.model.GlobalData;

import java.io.IOException;
import java.util.List;

class ApiRecalculateBalance implements SimpleHttpServer.ContextHandler {
    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {
        String bodyText = req.getBodyText();

        if(bodyText.isEmpty()){
            return 0;
        }

        // "all", in any letter case, reloads the global account list and recalculates every
        // account right away on the request thread.
        if(bodyText.equalsIgnoreCase("all")){
            List<Account> accounts = AccountRepository.getInstance().allSortBySequence();
            GlobalData.getInstance().initGlobalAccounts(accounts);
            for(Account a: accounts){
                DbSyncUtils.reCalculateAccountAndBalance(a.getAccountId());
            }
        }else{
            // Any other body is taken as an account id and queued. MiniServer's timer recalculates
            // it later, and repeated ids collapse into one map key.
            MiniServer.getInstance().accountRecalculateList.put(bodyText, true);
        }

        resp.send(200, "");
        return 0;
    }
}

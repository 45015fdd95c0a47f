/*
 * Records a VIP purchase chosen by a numeric plan index in the body, then refreshes the VIP state
 * and saves local data before answering "1".
 */
package com.obridex.library.http_server;

import com.obridex.library.VipUtils;
import com.obridex.model.GlobalData;

import java.io.IOException;

class ApiPurchaseVip implements SimpleHttpServer.ContextHandler {

    private final String MONTH_1 = "month_1";
    private final String MONTH_6 = "month_6";
    private final String MONTH_12 = "month_12";
    private final String MONTH_SUPER_12 = "month_super_12";
    private final String MONTH_99 = "month_99";

    @Override
    public int serve(SimpleHttpServer.Request req, SimpleHttpServer.Response resp) throws IOException {
        String bodyText = req.getBodyText();
        GlobalData globalData = GlobalData.getInstance();

        // A body that isn't an integer throws NumberFormatException here, before any VIP state
        // changes.
        int index = Integer.parseInt(bodyText);
        String month = "";
        // Maps 1, 2, 3 and 4 to plan keys. Any other number leaves month as an empty string, which
        // is still passed on.
        if(index == 1){
            month = MONTH_1;
        }else if(index == 2){
            month = MONTH_6;
        }else if(index == 3){
            month = MONTH_12;
        }else if(index == 4){
            month = MONTH_99;
        }

        VipUtils.getInstance().purchaseVipSuccess(month, System.currentTimeMillis());
        VipUtils.getInstance().updateVip();
        globalData.saveLocalData();

        resp.send(200, "1");
        return 0;
    }
}

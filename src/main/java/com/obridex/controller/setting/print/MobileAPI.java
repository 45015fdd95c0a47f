/*
 * Hands one transaction and the single-transaction print settings to a WebView page as strings,
 * through methods the page's JavaScript calls on this object. The hosting screen sets the
 * transaction and the print state; every getter then reads that shared transaction field, so
 * setTransaction has to run before the page asks for dates, account data or images. The account
 * getters look up the account by the transaction's account id and format the result for display.
 * Several getters catch exceptions and return an empty string, so the page gets text rather than
 * an error.
 */
package com.obridex.controller.setting.print;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.ImageJson;
import com.obridex.object.ImageSubItem;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;

public class MobileAPI {

    /**
     * hh pads a 12-hour hour to two digits, so a time of 14:05 shows as "02:05 PM", two spaces
     * after the date part.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd  hh:mm a");
    private Transaction transaction;
    /**
     * The page reads "0" from getPrintState until setPrintState replaces it.
     */
    private String printState = "0";

    @JavascriptInterface
    public String getTransaction(){
        // An empty Transaction is created on demand, so the page receives a JSON object rather
        // than the JSON null.
        if(transaction==null){
            transaction = new Transaction();
        }
        return GlobalData.getInstance().gson.toJson(transaction);
    }

    @JavascriptInterface
    public String getTransactionDate(){
        return simpleDateFormat.format(transaction.getTransactionDate());
    }

    @JavascriptInterface
    public String getAccountName(){
        Account account = GlobalData.getInstance().getAccountByAccountId(transaction.getAccountId());
        return account.getName();
    }

    @JavascriptInterface
    public String getAmount(){
        // The result is the account's currency code, one space, then the amount as
        // MyUtils.formatCurrency renders it with that account's decimal setting.
        Account account = GlobalData.getInstance().getAccountByAccountId(transaction.getAccountId());
        return account.getCurrencyCode() + " " + MyUtils.formatCurrency(transaction.getAmount(), account.getDecimal());
    }

    @JavascriptInterface
    public String getDate(){
        try {
            // Unlike getTransactionDate, the day has no padding and the weekday abbreviation
            // follows a comma.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy, EEE");
            return simpleDateFormat.format(transaction.getTransactionDate());
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getTime(){
        try {
            // h does not pad, so 14:05 gives "2:05 PM" here but "02:05 PM" in getTransactionDate.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
            return simpleDateFormat.format(transaction.getTransactionDate());
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getImageListString(){
        try {
            // Paths are joined with a trailing comma, so two images give "pathA,pathB,". An image
            // with no path for this device adds an empty entry ",". Gson returns null for a null
            // JSON string, so a transaction without image JSON fails in the loop and falls through
            // to the empty result.
            String imageListString = "";
            Gson gson = GlobalData.getInstance().gson;
            Type type = new TypeToken<List<ImageJson>>(){}.getType();
            List<ImageJson> imageJsonArrayList = gson.fromJson(transaction.getImageJson(), type);
            for (ImageJson imageJson : imageJsonArrayList){
                String imagePath = getImagePath(imageJson);
                imageListString += imagePath + ",";
            }
            return imageListString;
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the path of the first sub item whose device id equals this device's id. It returns
     * an empty string when the list is empty, when nothing matches, or when the lookup throws.
     */
    private String getImagePath(ImageJson imageJson){
        try {
            LocalData localData = GlobalData.getInstance().localData;
            if (imageJson.getImageSubItemList().size() > 0){
                for (ImageSubItem imageSubItem : imageJson.getImageSubItemList()){
                    if (imageSubItem.getDeviceId().equals(localData.deviceId)){
                        return imageSubItem.getImagePath();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String getPrintState(){
        return printState;
    }

    @JavascriptInterface
    public String getPrintSingleTransSetting(){
        try {
            GlobalData globalData = GlobalData.getInstance();
            return globalData.gson.toJson(globalData.appSetting.printSingleTransSetting);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setPrintState(String printState) {
        this.printState = printState;
    }
}

/*
 * Holds the endpoint names appended to the server URL, and manages a persistent list of requests
 * to retry. The list lives in GlobalData's local data as a map keyed by random UUID strings.
 * addHttpDataPending stores an entry and saves. checkHttpDataPendingList resends every entry
 * through HttpPost and deletes and saves each one whose reply succeeds. removeExistingHttpPending
 * drops every entry for one function name.
 */
package com.obridex.library.http;

import com.obridex.model.GlobalData;
import com.obridex.object.httpObject.HttpData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {

    /**
     * Each constant is the path segment joined to apiServerUrl. For example, LOGIN gives the base
     * URL followed by "login".
     */
    public static final String CHANGE_PASSWORD = "change-password";
    public static final String GET_TRIBE_INFO = "get-tribe-info";
    public static final String UPDATE_TRIBE_INFO = "update-tribe-info";
    public static final String DELETE_MONEY_TRIBE = "delete-money-tribe";
    public static final String JOIN_MONEY_TRIBE = "join-money-tribe";
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String REGISTER_USER = "register-user";
    public static final String FORGOT_PASSWORD = "forgot-password";
    public static final String RESET_PASSWORD = "reset-password";
    public static final String STORE_SUBSCRIPTION_RECEIPT = "store-subscription-receipt";
    public static final String UPDATE_EXPORT_DATE_FORMAT = "update-export-date-format";
    public static final String REQUEST_AUTO_UNLINK_DEVICE = "request-auto-unlink-device";
    public static final String LINK_DEVICE = "link-device";
    public static final String UNLINK_DEVICE = "unlink-device";
    public static final String KICK_DEVICE = "kick-device";
    public static final String GET_DEVICE_ID = "get-device-id";
    public static final String ACTIVATE_VIP_CODE = "activate-vip-code";
    public static final String UPDATE_VIP = "update-vip";
    public static final String MANUALLY_SYNC_DATA = "manually-sync-data";
    public static final String GET_SHARE_TO_USER_LIST = "get-share-to-user-list";
    public static final String GET_DEVICE_LIST = "get-device-list";
    public static final String GET_EXPORT_FORMAT = "get-export-format";
    public static final String IS_EMAIL_FOUND = "is-email-found";
    public static final String GET_DEVICE = "get-device";
    public static final String DEVICE_CHECK_IN = "device-check-in";
    public static final String REGISTER_ONE_WEEK_VIP_1 = "register-one-week-vip-1";
    public static final String REGISTER_ONE_MONTH_VIP_1 = "register-one-month-vip-1";
    public static final String REGISTER_SIX_MONTH_VIP_1 = "register-six-month-vip-1";
    public static final String REGISTER_ONE_YEAR_VIP_1 = "register-one-year-vip-1";
    public static final String SHARE_DEVICE_ID = "share-device-id";
    public static final String ACCOUNT_DATA_SYNC = "account-data-sync";
    public static final String CATEGORY_DATA_SYNC = "category-data-sync";
    public static final String CURRENCY_DATA_SYNC = "currency-data-sync";
    public static final String DATA_SYNC = "data-sync";
    public static final String BUDGET_DATA_SYNC = "budget-data-sync";
    public static final String GET_DEVICE_LIST_ORDER_BY_CHECK_IN_TIME = "get-device-list-order-by-check-in-time";
    public static final String GET_COIN = "get-coin";
    public static final String UNLOCK_FUNCTION_BY_COIN = "unlock-function-by-coin";
    public static final String FULL_DATA_SYNC = "full-data-sync";
    public static final String FULL_DATA_SYNC_UPLOAD = "full-data-sync-upload";
    public static final String REGISTER_SHARED_ACCOUNT = "register-shared-account";
    public static final String REGISTER_SHARED_ACCOUNT_UPLOAD_DATA = "register-shared-account-upload-data";
    public static final String INSERT_PAYMENT = "insert-payment";
    public static final String UPDATE_DEVICE = "update-device";
    public static final String UPDATE_DEVICE_NAME = "update-device-name";
    public static final String USER_ACCOUNT_SHARE_ACTION = "user-account-share-action";
    public static final String UNSHARE = "unshare";
    public static final String GET_INVITE_LINK_ID = "get-invite-link-id";
    public static final String GET_SHARE_LINK_ID = "get-share-link-id";
    public static final String FIND_SHARE_LINK = "find-share-link";
    public static final String stop_invite_link = "stop-invite-link";

    /**
     * method :
     * read the pending http data list
     * send each pending http request
     * and remove its entry once it succeeds
     * */
    public static void checkHttpDataPendingList(){
        GlobalData globalData = GlobalData.getInstance();
        // Skips the call if another check is already running through the loop below.
        if(globalData.isCheckingHttpPendingList){
            return;
        }
        // Nothing to send, and the flag is left untouched.
        if(globalData.localData.httpDataPendingList.httpDataList.size()<=0){
            return;
        }
        // HttpPost.request only enqueues, so the flag is cleared before any reply arrives. An
        // entry stays in the map until its success callback runs, so a later check can send it
        // again.
        globalData.isCheckingHttpPendingList = true;
        Map<String, HttpData> httpDataMap = globalData.localData.httpDataPendingList.httpDataList;
        for(Map.Entry<String, HttpData> entry: httpDataMap.entrySet()){
            HttpData httpData = entry.getValue();
            String uuid = entry.getKey();
            HttpPost httpPost = new HttpPost();
            httpPost.isJson = httpData.isJson;
            httpPost.request(httpData.functionName, httpData.data);
            // Registered after request; this works because Volley reads the listener only when it
            // delivers. No error listener is set, so a failed entry stays in the map for the next
            // check.
            httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
                @Override
                public void onSuccess(String message) {
                    try {
                        // The uuid captured for this entry picks exactly the request that
                        // succeeded, and saveLocalData then persists the shorter list.
                        globalData.localData.httpDataPendingList.httpDataList.remove(uuid);
                        globalData.saveLocalData();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        globalData.isCheckingHttpPendingList = false;
    }

    public static void addHttpDataPending(String functionName, String data, boolean isJson){
        // A fresh UUID is used on every call, so the same function and data queued twice become
        // two separate entries. removeExistingHttpPending is how callers drop the older ones
        // first.
        String uuid = UUID.randomUUID().toString();
        HttpData httpData = new HttpData();
        httpData.functionName=functionName;
        httpData.data=data;
        httpData.isJson=isJson;

        // add into queue
        GlobalData.getInstance().localData.httpDataPendingList.httpDataList.put(uuid, httpData);
        // Saved at once, so the pending entry survives a restart before it is ever sent.
        GlobalData.getInstance().saveLocalData();
    }

    /**
     * Entries whose functionName is null make equals throw here.
     */
    public static void removeExistingHttpPending(String functionName){
        Map<String, HttpData> httpDataMap = GlobalData.getInstance().localData.httpDataPendingList.httpDataList;
        List<String> uuidList = new ArrayList<>();
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException.
        for(Map.Entry<String, HttpData> entry: httpDataMap.entrySet()){
            HttpData httpData = entry.getValue();
            if(httpData.functionName.equals(functionName)){
                uuidList.add(entry.getKey());
            }
        }
        for(String key: uuidList){
            // No saveLocalData call is made here, so the removal is persisted only when something
            // later saves the local data.
            httpDataMap.remove(key);
        }
    }

}

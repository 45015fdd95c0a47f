/*
 * Keeps the user's VIP state in GlobalData's shared LocalData in step with in-app purchases and
 * the server. A billing Purchase is converted to an HttpPayment, turned into JSON with gson,
 * encoded with MyEncoder and posted to insert-payment. On a valid reply the returned vipCode is
 * stored, ads are torn down, and each SKU of the purchase goes through purchaseVipSuccess, which
 * extends the local expiry date. purchaseVipSuccess and purchaseVipByCoinSuccess both end in
 * updateTempVipCode, which copies the code to the main activity and to shared preferences.
 * checkVip drops an expired VIP back to code 0 and reports that through updateVip.
 */
package com.obridex.library;

import com.android.billingclient.api.Purchase;
import com.obridex.Constant.SaveKey;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.HttpPayment;
import com.obridex.object.HttpUserVipInfo;
import com.obridex.object.httpObject.HttpUpdateVip;

import java.util.Calendar;
import java.util.Date;

public class VipUtils {
    /**
     * Built eagerly once. The private constructor makes getInstance the only way to reach it, so
     * every caller shares one set of listener fields.
     */
    private static final VipUtils ourInstance = new VipUtils();

    public static VipUtils getInstance() {
        return ourInstance;
    }

    public interface OnVipUpdateSuccessListener {
        void onVipUpdate(HttpUserVipInfo data);
    }

    public interface OnValidateSuccessListener {
        void onVipUpdate(HttpUserVipInfo data);
    }

    public interface OnValidateFailureListener {
        void onFailed(String error);
    }

    private VipUtils() {

    }

    /**
     * Product ids for timed VIP plans. purchaseVipSuccess matches them case-insensitively and maps
     * them to vipCode 1, 2, 3 (both 12-month ids) and 4. These are instance fields, so they are
     * read through getInstance().
     */
    public final String MONTH_1 = "month_1";
    public final String MONTH_6 = "month_6";
    public final String MONTH_12 = "month_12";
    public final String MONTH_SUPER_12 = "month_super_12";
    public final String MONTH_99 = "month_99";

    /**
     * REMOVE_ADS and UNLOCK_ALL_FEATURE are handled by purchaseVipSuccess, which sets a flag for
     * each instead of touching the VIP code or expiry.
     */
    public static final String SUB_MONTH_1 = "sub_month_1";
    public static final String SUB_MONTH_6 = "sub_month_6";
    public static final String SUB_MONTH_12 = "sub_month_12";
    public static final String UNLOCK_ALL_FEATURE = "unlock_all_feature";
    public static final String REMOVE_ADS = "remove_ads";

    private OnVipUpdateSuccessListener onVipUpdateSuccessListener;
    private OnValidateSuccessListener onValidateSuccessListener;
    private OnValidateFailureListener onValidateFailureListener;

    /**
     * Calls back the listeners passed in here, not the fields of the same names. An exception
     * while building the request is printed and swallowed, so neither callback runs in that case.
     */
    public void insertPayment(final Purchase purchase, final OnVipUpdateSuccessListener onVipUpdateSuccessListener, OnValidateFailureListener onValidateFailureListener) {
        try {
            // Falls back to an empty string if the raw purchase JSON cannot be read, so the
            // payment is still posted with its other fields.
            String json = "";
            try {
                json = purchase.getOriginalJson();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            HttpPayment httpPayment = new HttpPayment();
            httpPayment.setToken(GlobalData.getInstance().localData.token);

            httpPayment.setAutoRenewing(purchase.isAutoRenewing());
            httpPayment.setJsonData(json);
            httpPayment.setOrderId(purchase.getOrderId());

            // Only the first SKU is sent as the product id; an empty SKU list leaves it unset.
            if (purchase.getSkus().size() > 0) {
                httpPayment.setProductId(purchase.getSkus().get(0));
            }

            httpPayment.setPurchaseTime(purchase.getPurchaseTime());

            String data = GlobalData.getInstance().gson.toJson(httpPayment);
            // The request body is the MyEncoder form of the gson JSON, not the JSON itself.
            String param = MyEncoder.encode(data);

            HttpPost httpPost = new HttpPost();
            httpPost.isJson = true;
            httpPost.request("insert-payment", param);
            httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
                @Override
                public void onSuccess(String resultString) {
                    HttpUserVipInfo rs = null;
                    try {
                        // An empty reply skips every local update but still reaches the listener
                        // below, which then gets a blank HttpUserVipInfo.
                        if (!resultString.isEmpty()) {
                            GlobalData globalData = GlobalData.getInstance();
                            rs = globalData.gson.fromJson(resultString, HttpUserVipInfo.class);
                            // Only a reply marked valid changes local state. An invalid one is
                            // still handed to the listener as parsed.
                            if (rs.isValid) {
                                globalData.localData.vipCode = rs.vipCode;
                                globalData.saveLocalData();

                                if (globalData.localData.vipCode > 0) {
                                    if (globalData.myMobileAds != null) {
                                        globalData.myMobileAds.destroyAds(true);
                                    }

                                }

                                // Each SKU is applied with the current time as purchase time.
                                // Because vipCode was just set from the reply, a positive server
                                // code makes purchaseVipSuccess extend the stored expiry rather
                                // than start from now. Recognised timed plans then overwrite
                                // vipCode with their own code.
                                for (String sku : purchase.getSkus()) {
                                    VipUtils.getInstance().purchaseVipSuccess(sku, System.currentTimeMillis());
                                }

                            }
                        }

                        // Runs for every non-throwing success reply, valid or not, and never
                        // passes null.
                        if (onVipUpdateSuccessListener != null) {
                            if (rs == null) {
                                rs = new HttpUserVipInfo();
                            }
                            onVipUpdateSuccessListener.onVipUpdate(rs);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
                @Override
                public void onError(String errorMessage) {
                    try {
                        // Network or server errors go only to the failure listener; local VIP
                        // state is left as it was.
                        if (onValidateFailureListener != null) {
                            onValidateFailureListener.onFailed(errorMessage);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Posts a payment record that is not built from a billing Purchase. It uses a fixed JSON
     * payload, a random 10-character order id, the given product id and the current time.
     */
    public void insertPaymentHack(String productId, OnVipUpdateSuccessListener onVipUpdateSuccessListener, OnValidateFailureListener onValidateFailureListener) {
        try {
            HttpPayment httpPayment = new HttpPayment();
            httpPayment.setToken(GlobalData.getInstance().localData.token);

            httpPayment.setAutoRenewing(false);
            httpPayment.setJsonData("{\"orderId\":\"GPA.3339-7317-7949-55875\",\"packageName\":\"com.mm365.app\",\"productId\":\"coin_1\",\"purchaseTime\":1626110276389,\"purchaseState\":0,\"purchaseToken\":\"YOUR_PURCHASE_TOKEN\",\"acknowledged\":false}");
            httpPayment.setOrderId(MyUtils.generateRandomString(10));
            httpPayment.setProductId(productId);
            httpPayment.setPurchaseTime(System.currentTimeMillis());

            String data = GlobalData.getInstance().gson.toJson(httpPayment);
            String param = MyEncoder.encode(data);

            HttpPost httpPost = new HttpPost();
            httpPost.isJson = true;
            httpPost.request("insert-payment", param);
            httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
                @Override
                public void onSuccess(String resultString) {
                    HttpUserVipInfo rs = null;
                    try {
                        if (!resultString.isEmpty()) {
                            GlobalData globalData = GlobalData.getInstance();
                            rs = globalData.gson.fromJson(resultString, HttpUserVipInfo.class);

                            // No isValid check guards this write, so any parsed reply sets
                            // vipCode. purchaseVipSuccess is not called here, so the local expiry
                            // is not extended.
                            globalData.localData.vipCode = rs.vipCode;
                            globalData.saveLocalData();

                            if (globalData.localData.vipCode > 0) {
                                if (globalData.myMobileAds != null) {
                                    globalData.myMobileAds.destroyAds(true);
                                }

                            }

                        }

                        if (onVipUpdateSuccessListener != null) {
                            if (rs == null) {
                                rs = new HttpUserVipInfo();
                            }
                            onVipUpdateSuccessListener.onVipUpdate(rs);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
                @Override
                public void onError(String errorMessage) {
                    try {
                        if (onValidateFailureListener != null) {
                            onValidateFailureListener.onFailed(errorMessage);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Applies one purchased SKU to LocalData. Timed plans count from purchaseTime when vipCode is
     * 0 and from the stored expiry otherwise, so renewals stack: an active plan expiring 10 March
     * plus MONTH_6 expires 10 September. Timed plans are not saved here, only pushed through
     * updateTempVipCode. Flag SKUs save and return early. An unknown SKU changes nothing but still
     * runs the trailing ad and temp-code steps.
     */
    public void purchaseVipSuccess(String sku, long purchaseTime) {
        LocalData localData = GlobalData.getInstance().localData;
        if (sku.equalsIgnoreCase(MONTH_1)) {
            Calendar c = Calendar.getInstance();
            if (localData.vipCode == 0) {
                c.setTime(new Date(purchaseTime));
                // Calendar month arithmetic clamps to the last day of the month: 31 January plus
                // one month gives 28 or 29 February.
                c.add(Calendar.MONTH, 1);
            } else {
                c.setTime(new Date(localData.vipExpiryDate));
                c.add(Calendar.MONTH, 1);
            }


            localData.vipCode = 1;
            localData.vipExpiryDate = c.getTime().getTime();
            localData.vipType = "ANDROID";
        } else if (sku.equalsIgnoreCase(MONTH_6)) {
            Calendar c = Calendar.getInstance();
            if (localData.vipCode == 0) {
                c.setTime(new Date(purchaseTime));
                c.add(Calendar.MONTH, 6);
            } else {
                c.setTime(new Date(localData.vipExpiryDate));
                c.add(Calendar.MONTH, 6);
            }

            localData.vipCode = 2;
            localData.vipExpiryDate = c.getTime().getTime();
            localData.vipType = "ANDROID";
        } else if (
                sku.equalsIgnoreCase(MONTH_12)
                        ||
                        sku.equalsIgnoreCase(MONTH_SUPER_12)
        ) {
            Calendar c = Calendar.getInstance();
            if (localData.vipCode == 0) {
                c.setTime(new Date(purchaseTime));
                c.add(Calendar.MONTH, 12);
            } else {
                c.setTime(new Date(localData.vipExpiryDate));
                c.add(Calendar.MONTH, 12);
            }

            localData.vipCode = 3;
            localData.vipExpiryDate = c.getTime().getTime();
            localData.vipType = "ANDROID";
        } else if (sku.equalsIgnoreCase(MONTH_99)) {
            Calendar c = Calendar.getInstance();
            if (localData.vipCode == 0) {
                c.setTime(new Date(purchaseTime));
                c.add(Calendar.MONTH, 1200);
            } else {
                c.setTime(new Date(purchaseTime));
                c.add(Calendar.MONTH, 1200);
            }

            localData.vipCode = 4;
            localData.vipExpiryDate = c.getTime().getTime();
            localData.vipType = "ANDROID";
        } else if (sku.equalsIgnoreCase(REMOVE_ADS)) {
            // Flag purchases persist at once and return before the VIP ad and temp-code steps
            // below.
            localData.isAdsRemoved = true;
            GlobalData.getInstance().saveLocalData();
            GlobalData.getInstance().myMobileAds.destroyAds(true);
            return;
        } else if (sku.equalsIgnoreCase(UNLOCK_ALL_FEATURE)) {
            localData.isAllFeatureUnlocked = true;
            GlobalData.getInstance().saveLocalData();
            return;
        }

        // Ads are removed for any positive code, including one that an unknown SKU left unchanged.
        if (localData.vipCode > 0) {
            GlobalData.getInstance().myMobileAds.destroyAds(true);
        }

        updateTempVipCode(localData.vipCode);
    }

    /**
     * Grants VIP level 1 for 30 minutes per coin, stacking on the stored expiry when the user is
     * already VIP: 4 coins on an expiry of 12:00 give 14:00. The level becomes 1 even if a higher
     * code was active, and LocalData is not saved here.
     */
    public void purchaseVipByCoinSuccess(int numberOfCoin, long purchaseTime) {
        LocalData localData = GlobalData.getInstance().localData;
        Calendar c = Calendar.getInstance();
        if (localData.vipCode == 0) {
            c.setTime(new Date(purchaseTime));
            c.add(Calendar.MINUTE, 30 * numberOfCoin);
        } else {
            c.setTime(new Date(localData.vipExpiryDate));
            c.add(Calendar.MINUTE, 30 * numberOfCoin);
        }


        localData.vipCode = 1;
        localData.vipExpiryDate = c.getTime().getTime();
        localData.vipType = "ANDROID";

        updateTempVipCode(localData.vipCode);
    }

    /**
     * Writes directly to the main activity held in GlobalData, so that activity must already exist
     * when a purchase is applied.
     */
    private void updateTempVipCode(int vipCode) {
        GlobalData.getInstance().mainActivity.tempVipCode = vipCode;
        MySharePreferences mySharePreferences = MySharePreferences.getInstance();
        mySharePreferences.getEditor().putInt(SaveKey.TEMP_VIP_CODE, vipCode);
        mySharePreferences.getEditor().commit();
    }

    /**
     * Sends the local VIP type, level, expiry, activation code and token to update-vip as plain
     * gson JSON, without the MyEncoder step used for payments. No listeners are attached, so the
     * result is not observed.
     */
    public void updateVip() {
        LocalData localData = GlobalData.getInstance().localData;
        HttpUpdateVip httpUpdateVip = new HttpUpdateVip();
        httpUpdateVip.setVipType(localData.vipType);
        httpUpdateVip.setVip(localData.vipCode);
        httpUpdateVip.setExpiryDate(localData.vipExpiryDate);
        httpUpdateVip.setActivationCode(localData.activationCode);
        httpUpdateVip.setToken(localData.token);
        String param = GlobalData.getInstance().gson.toJson(httpUpdateVip);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("update-vip", param);
    }

    public void checkVip() {
        LocalData localData = GlobalData.getInstance().localData;
        // Only a positive code can expire. Once the expiry time is earlier than now, the user
        // drops to code 0 with type NONE, which is saved and then reported to the server.
        if (
                localData.vipCode > 0
        ) {
            //check expiredDate
            if (localData.vipExpiryDate < System.currentTimeMillis()) {
                localData.vipCode = 0;
                localData.vipType = "NONE";
                GlobalData.getInstance().saveLocalData();

                updateVip();
            }
        }


        // Puts the resulting code, 0 after an expiry, under TEMP_VIP_CODE on the shared preference
        // editor.
        MySharePreferences mySharePreferences = MySharePreferences.getInstance();
        mySharePreferences.getEditor().putInt(SaveKey.TEMP_VIP_CODE, localData.vipCode);

    }

    public void setOnVipUpdateSuccessListener(OnVipUpdateSuccessListener onVipUpdateSuccessListener) {
        this.onVipUpdateSuccessListener = onVipUpdateSuccessListener;
    }

    public void setOnValidateSuccessListener(OnValidateSuccessListener onValidateSuccessListener) {
        this.onValidateSuccessListener = onValidateSuccessListener;
    }

    public void setOnValidateFailureListener(OnValidateFailureListener onValidateFailureListener) {
        this.onValidateFailureListener = onValidateFailureListener;
    }
}

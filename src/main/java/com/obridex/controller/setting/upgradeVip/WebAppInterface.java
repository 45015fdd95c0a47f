/*
 * Bridges page script in a WebView to the app: methods marked @JavascriptInterface can be called
 * from JavaScript. showToast posts a short toast on the activity's UI thread. onApprove tells the
 * linked PayPalPaymentFragment that payment was approved, then on a new thread posts the page's
 * details as a JSON receipt with the device id and token from localData to the
 * store-subscription-receipt endpoint. setPayPalPaymentFragment must run before onApprove, because
 * the field starts null.
 */
package com.obridex.controller.setting.upgradeVip;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpSubscriptionReceipt;

public class WebAppInterface {
    Context mContext;
    Activity activity;
    private PayPalPaymentFragment payPalPaymentFragment = null;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c, Activity activity) {
        mContext = c;
        this.activity = activity;
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        // WebView calls bridge methods on a background thread, so the toast is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void onApprove(final String details) {
        payPalPaymentFragment.onApprove();
        // The upload runs on its own thread, so onApprove returns to the page script without
        // waiting for the network.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalData localData = GlobalData.getInstance().localData;
                    HttpPost httpPost = new HttpPost();
                    httpPost.isJson = true;
                    HttpSubscriptionReceipt httpSubscriptionReceipt = new HttpSubscriptionReceipt();
                    httpSubscriptionReceipt.setDeviceId(localData.deviceId);
                    httpSubscriptionReceipt.setPlatform("ANDROID");
                    httpSubscriptionReceipt.setReceipt(details);
                    httpSubscriptionReceipt.setToken(localData.token);
                    httpPost.request("store-subscription-receipt", GlobalData.getInstance().gson.toJson(httpSubscriptionReceipt));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void setPayPalPaymentFragment(PayPalPaymentFragment payPalPaymentFragment) {
        this.payPalPaymentFragment = payPalPaymentFragment;
    }
}

/*
 * Shows a dialog whose WebView loads a bundled PayPal page, passing the price as a query
 * parameter, and exposes a WebAppInterface to the page's scripts as AndroidAPI. That interface is
 * handed this fragment, and onApprove reports success to the registered listener and closes the
 * dialog. The caller sets price and the success listener before the dialog is shown.
 */
package com.obridex.controller.setting.upgradeVip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import com.obridex.R;
import com.obridex.base.BaseFragment;

import java.text.SimpleDateFormat;

public class PayPalPaymentFragment extends BaseFragment {
    /**
     * Self reference, handed to the web interface and used in onApprove to dismiss.
     */
    PayPalPaymentFragment payPalPaymentFragment = this;

    View rootView;
    WebView webView;

    /**
     * Public fields filled in by the caller; price is read once, when the view is created.
     */
    public int vipCode = 0;
    public double price = 0;

    private OnPurchaseSuccessListener onPurchaseSuccessListener;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

    public interface OnPurchaseSuccessListener {
        void onPurchaseSuccess();
    }

    // [ Override methods ]
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paypal_payment, container, false);
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // [ Private methods ]
    private void init() {
        webView = rootView.findViewById(R.id.webView);

        // initWebViewGame builds the page URL from price, so price must already be set at this
        // point.
        initButtonCallBack();
        initWebViewGame();
        initWebInterface();
    }

    private void initButtonCallBack() {
        Button button = rootView.findViewById(R.id.buttonBack);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewGame() {
        // Scripts, DOM storage, the database and the cache are turned on for the bundled page,
        // while pages loaded from file URLs are kept from reading other files or other origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        CookieManager.getInstance().setAcceptCookie(true);


        // The double is appended in Java's default form: a price of 5 gives "?price=5.0", and 4.99
        // gives "?price=4.99".
        String addUrl = "?price=" + price;
        webView.loadUrl("file:///android_asset/paypal.html" + addUrl);
    }

    private void initWebInterface() {
        WebAppInterface webAppInterface = new WebAppInterface(mainActivity, mainActivity);
        webAppInterface.setPayPalPaymentFragment(payPalPaymentFragment);
        webView.addJavascriptInterface(webAppInterface, "AndroidAPI");
    }

    /**
     * Calls the success listener, then dismisses; it has no null check, so
     * setOnPurchaseSuccessListener must be called before the page can approve a payment.
     */
    public void onApprove() {

        onPurchaseSuccessListener.onPurchaseSuccess();

        payPalPaymentFragment.dismiss();
    }

    // [ Public methods ]
    public void setOnPurchaseSuccessListener(OnPurchaseSuccessListener onPurchaseSuccessListener) {
        this.onPurchaseSuccessListener = onPurchaseSuccessListener;
    }
}

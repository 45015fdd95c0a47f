/*
 * Shows the user's VIP status in a dialog-styled fragment and starts a payment for one of four VIP
 * tiers. init looks up the views, wires the button handlers and rounds their corners, then fills
 * the status text from localData. Each tier button writes its amount into the shared price field,
 * and onPurchaseVipClicked immediately passes that field and a tier code (1 to 4) to a new
 * PayPalPaymentFragment. When that fragment reports success, performUpdatePurchaseData refreshes
 * VIP state through VipUtils, saves local data, redraws the status, and notifies the
 * OnPurchasedListener and the menu fragment.
 */
package com.obridex.controller.setting.upgradeVip;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.main.MenuFragment;
import com.obridex.library.MyUtils;
import com.obridex.library.VipUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpgradeVipFragment extends BaseFragment {

    View rootView;
    private ConstraintLayout constraintLayoutVipInfo;
    private TextView textViewPurchaseInfo, textViewVipDescription;
    private OnPurchasedListener onPurchasedListener;

    private ProgressBar progressBar;

    /**
     * These three are read from the GlobalData singleton when the fragment object is constructed,
     * so a later change to GlobalData's fields is not seen through them.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    LocalData localData = GlobalData.getInstance().localData;
    GlobalData globalData = GlobalData.getInstance();

    /**
     * Formats the VIP expiry date as day, abbreviated month name and four-digit year in the
     * default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy");

    /**
     * Product ids handed to onPurchaseVipClicked by the tier buttons and carried into the success
     * callback.
     */
    public final String MONTH_1 = "month_1";
    public final String MONTH_6 = "month_6";
    public final String MONTH_12 = "month_12";
    public final String MONTH_99 = "month_99";

    private Button buttonVip4;

    /**
     * Written by a tier button's click handler and read by onPurchaseVipClicked right after on the
     * same thread, so each payment fragment gets the amount of the button that opened it.
     */
    private double price = 3.99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a title-less style with the app's dialog theme in onCreate, so it is in place
        // before the view is built.
        int style = STYLE_NO_TITLE;
        int theme = R.style.AppDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is attached by the fragment framework, and
        // init needs rootView set first.
        rootView = inflater.inflate(R.layout.fragment_upgrade_vip, container, false);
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

    private void init() {
        constraintLayoutVipInfo = rootView.findViewById(R.id.constraintLayoutVipInfo);
        textViewPurchaseInfo = rootView.findViewById(R.id.textViewPurchaseInfo);
        textViewVipDescription = rootView.findViewById(R.id.textViewVipDescription);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Starts hidden.
        progressBar.setVisibility(View.INVISIBLE);

        // Buttons are wired before initView fills in the status text.
        initButtonCallBack();
        initView();
    }

    private void initPrice() {
        progressBar.setVisibility(View.VISIBLE);
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("https://www.vendor-site.example/price.html")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonVip4.setText("USD " + price);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        price = Double.parseDouble(response.body().string());
                        buttonVip4.setText("USD " + price);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initButtonCallBack() {
        Button buttonClose = rootView.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonFeature = rootView.findViewById(R.id.buttonFeature);
        buttonFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipFeatureFragment vipFeatureFragment = new VipFeatureFragment();
                vipFeatureFragment.show();
            }
        });

        // Each tier pairs an amount, a product id and a code: 1 with MONTH_1 and code 1, 5 with
        // MONTH_6 and code 2, 6 with MONTH_12 and code 3, 18.8 with MONTH_99 and code 4.
        Button buttonVip1 = rootView.findViewById(R.id.buttonVip1);
        buttonVip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = 1;
                onPurchaseVipClicked(MONTH_1, 1);
            }
        });

        Button buttonVip2 = rootView.findViewById(R.id.buttonVip2);
        buttonVip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = 5;
                onPurchaseVipClicked(MONTH_6, 2);
            }
        });

        Button buttonVip3 = rootView.findViewById(R.id.buttonVip3);
        buttonVip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = 6;
                onPurchaseVipClicked(MONTH_12, 3);
            }
        });

        buttonVip4 = rootView.findViewById(R.id.buttonVip4);
        buttonVip4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = 18.8;
                onPurchaseVipClicked(MONTH_99, 4);
            }
        });

        Button buttonTermOfService = rootView.findViewById(R.id.buttonTermOfService);
        buttonTermOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in whatever app handles ACTION_VIEW for web links, usually
                // a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/term_and_condition/m")));
            }
        });

        Button buttonPrivacyPolicy = rootView.findViewById(R.id.buttonPrivacyPolicy);
        buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/policy")));
            }
        });

        // The third tier is drawn orange and the other three blue, all with the same corner radius
        // passed to MyUtils.setRoundCorner.
        int buttonColorBlue = Color.parseColor("#1177B6");
        int buttonColorOrange = Color.parseColor("#FF9800");
        int buttonRound = 22;

        MyUtils.setRoundCorner(getContext(), buttonVip1, buttonColorBlue, buttonRound);
        MyUtils.setRoundCorner(getContext(), buttonVip2, buttonColorBlue, buttonRound);
        MyUtils.setRoundCorner(getContext(), buttonVip3, buttonColorOrange, buttonRound);
        MyUtils.setRoundCorner(getContext(), buttonVip4, buttonColorBlue, buttonRound);
    }

    private void initView() {
        int constraintLayoutVipInfoRound = 13;
        // The colour is ARGB with alpha 0xB3, a partly transparent white behind the VIP info
        // block.
        MyUtils.setRoundCorner(getContext(), constraintLayoutVipInfo, Color.parseColor("#B3FFFFFF"), constraintLayoutVipInfoRound);

        updateIapInfo();
    }

    private void updateIapInfo() {

        // The text update is posted through mainActivity.runOnUiThread, so the views are touched
        // on the UI thread whichever thread calls this method.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (localData.vipCode > 0) {

                        // Codes 1 to 3 show the expiry date; code 4 or higher shows the lifetime
                        // text instead.
                        if (localData.vipCode < 4) {
                            String vipInfoString = getString(R.string.vip_info_no_purchase);
                            // Keeps the resource text up to and including its first colon as a
                            // label; if the text has no colon, indexOf gives -1, the length
                            // becomes 0 and the label is empty.
                            int vipInfoStringLength = vipInfoString.indexOf(":") + 1;
                            String vip = vipInfoString.substring(0, vipInfoStringLength);
                            textViewPurchaseInfo.setText(vip + "\n" + "VIP " + localData.vipCode + "\n" + simpleDateFormat.format(localData.vipExpiryDate));
                        }
                        else {
                            String vipInfoString = getString(R.string.vip_info_no_purchase);
                            int vipInfoStringLength = vipInfoString.indexOf(":") + 1;
                            String vip = vipInfoString.substring(0, vipInfoStringLength);
                            textViewPurchaseInfo.setText(vip + "\n" + "VIP " + localData.vipCode + "\n" + getString(R.string.life_time_vip));
                        }

                        // The menu icon is refreshed only when a menu fragment is registered in
                        // GlobalData.
                        if (globalData.menuFragment != null) {
                            globalData.menuFragment.updateVipImage();
                        }
                    }
                    else {
                        // A code of 0 or below shows the whole no-purchase text.
                        textViewPurchaseInfo.setText(R.string.vip_info_no_purchase);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a fresh payment fragment on each click with the tier code and the price just set by
     * the button; the success listener captures productId and stamps the purchase time when
     * success is reported.
     */
    private void onPurchaseVipClicked(String productId, int vipCode) {
        PayPalPaymentFragment purchaseElementFragment = new PayPalPaymentFragment();
        purchaseElementFragment.vipCode = vipCode;
        purchaseElementFragment.price = price;
        purchaseElementFragment.setOnPurchaseSuccessListener(new PayPalPaymentFragment.OnPurchaseSuccessListener() {
            @Override
            public void onPurchaseSuccess() {
                performUpdatePurchaseData(productId, System.currentTimeMillis());
            }
        });
        purchaseElementFragment.show();
    }

    private void performUpdatePurchaseData(String productId, long purchaseTime) {
        try {
            // VIP state is updated and saved before updateIapInfo runs, so the redrawn text
            // reflects the new localData.
            VipUtils.getInstance().updateVip();
            GlobalData.getInstance().saveLocalData();
            updateIapInfo();
            // The listener is optional and is skipped when none was set.
            if (onPurchasedListener != null) {
                onPurchasedListener.onCompleted();
            }
            final MenuFragment menuFragment = GlobalData.getInstance().menuFragment;
            if (menuFragment != null) {
                // The menu image update is posted to the UI thread like the status text.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menuFragment.updateVipImage();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null removes the listener, so the next successful purchase notifies no one.
     */
    public void setOnPurchasedListener(OnPurchasedListener onPurchasedListener) {
        this.onPurchasedListener = onPurchasedListener;
    }

    /**
     * Called after a successful purchase has been recorded and the status text update has been
     * posted.
     */
    public interface OnPurchasedListener {
        void onCompleted();
    }
}

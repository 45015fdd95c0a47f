/*
 * Shows a dialog that sells VIP subscriptions and a one-off in-app product through Google Play
 * billing, and shows the user's current VIP status. GoogleIAP drives the store: purchase buttons
 * start a purchase, and its success and pending-consume callbacks pass each purchased SKU to
 * VipUtils.insertPayment, whose result says whether the payment is valid. A valid result goes to
 * performUpdatePurchaseData, which updates and saves the shared local data. It then refreshes this
 * dialog's text, the menu's VIP image and any OnPurchasedListener. View work triggered by billing
 * callbacks is posted to the main activity's UI thread, and the views must be bound in init before
 * the IAP listeners are registered.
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
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.main.MenuFragment;
import com.obridex.library.MyUtils;
import com.obridex.library.VipUtils;
import com.obridex.library.googleIap.GoogleIAP;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.HttpUserVipInfo;

import java.text.SimpleDateFormat;

/**
 * Shown as a titleless dialog; owners can register an OnPurchasedListener to hear when a validated
 * purchase has been applied.
 */
public class GoogleVipFragment extends BaseFragment  {
    /**
     * Store ids of the three subscriptions; getSubscriptionPriceDesc maps each to its label and
     * buttonVip1 to buttonVip3 buy them as SUBS products.
     */
    public static final String SUB_MONTH_1 = "sub_month_1";
    public static final String SUB_MONTH_6 = "sub_month_6";
    public static final String SUB_MONTH_12 = "sub_month_12";
    /**
     * Ids passed to VipUtils and the store outside the subscription flow: MONTH_1 is used by the
     * isDebug payment path, and MONTH_99 is bought as an INAPP product by buttonVip4.
     */
    public final String MONTH_1 = "month_1";
    public final String MONTH_6 = "month_6";
    public final String MONTH_12 = "month_12";
    public final String MONTH_99 = "month_99";

    /**
     * These references are copied from the GlobalData singleton when the fragment is constructed,
     * so a later reassignment of mainActivity or localData there is not seen here; globalData
     * itself is the singleton, so globalData.menuFragment is read live.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    LocalData localData = GlobalData.getInstance().localData;
    GlobalData globalData = GlobalData.getInstance();

    View rootView;

    private GoogleIAP googleIAP;
    private ConstraintLayout constraintLayoutVipInfo;
    private Button buttonVip4;
    private TextView textViewVipDescription;
    private TextView textViewPurchaseInfo;
    private ProgressBar progressBar;
    private OnPurchasedListener onPurchasedListener;
    /**
     * Formats localData.vipExpiryDate in updateIapInfo; with no locale given it uses the device
     * default, so the month abbreviation follows the device language.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy");

    /**
     * Called from performUpdatePurchaseData after a validated purchase has been saved and
     * displayed.
     */
    public interface OnPurchasedListener {
        void onCompleted();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the dialog theme is already in place when the
        // layout is inflated.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    // [ Override methods ]
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_upgrade_vip, container, false);
        // init needs rootView assigned first, because every findViewById in it goes through
        // rootView.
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
        // The views used by the billing callbacks are bound here, before initGoogleIAP registers
        // those callbacks, because they touch progressBar and both text views.
        constraintLayoutVipInfo = rootView.findViewById(R.id.constraintLayoutVipInfo);
        textViewPurchaseInfo = rootView.findViewById(R.id.textViewPurchaseInfo);
        textViewVipDescription = rootView.findViewById(R.id.textViewVipDescription);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Order matters: initGoogleIAP needs progressBar bound, initButtonCallBack assigns
        // buttonVip4 and styles the buttons, and initView styles the info panel and fills in the
        // current VIP status.
        initGoogleIAP();
        initButtonCallBack();
        initView();
    }

    /**
     * Creates the billing helper and registers its four callbacks before starting the two queries,
     * so any results those queries deliver already have handlers.
     */
    private void initGoogleIAP() {
        googleIAP = new GoogleIAP(getLifecycleActivity());
        googleIAP.setOnSuccessListener(new GoogleIAP.OnSuccessListener() {
            @Override
            public void onSuccess(final Purchase purchase) {
                // Posted to the main activity's UI thread because the handler changes views and
                // shows Toasts.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each SKU in the purchase gets its own insertPayment call with the
                            // same Purchase, and each valid result calls performUpdatePurchaseData
                            // with that SKU.
                            for (final String productId: purchase.getSkus()) {
                                progressBar.setVisibility(View.INVISIBLE);

                                // Step 1: Insert payment information
                                VipUtils.getInstance().insertPayment(purchase,
                                        new VipUtils.OnVipUpdateSuccessListener() {
                                            @Override
                                            public void onVipUpdate(HttpUserVipInfo httpUserVipInfo) {
                                                try {
                                                    // Step 2: Check whether the payment is valid or not
                                                    if (httpUserVipInfo.isValid) {
                                                        performUpdatePurchaseData(productId, System.currentTimeMillis());
                                                    }
                                                    else {
                                                        Toast.makeText(mainActivity, R.string.payment_is_not_valid,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new VipUtils.OnValidateFailureListener() {
                                            @Override
                                            public void onFailed(String message) {
                                                try {
                                                    Toast.makeText(mainActivity, R.string.connection_failed_please_try_later,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                );

                                // Set once insertPayment has been called for the SKU, whatever the
                                // validation outcome.
                                textViewVipDescription.setText(R.string.vip_purchase_info);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // A store error hides the spinner and shows the error message in place of the VIP
        // description.
        googleIAP.setOnErrorListener(new GoogleIAP.OnErrorListener() {
            @Override
            public void onError(final String message) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                            textViewVipDescription.setText(message);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // The spinner is shown while purchase information is queried; onQueryInformation hides it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        googleIAP.setOnQueryInformationListener(new GoogleIAP.OnQueryInformationListener() {
            @Override
            public void onQueryInformation() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Handles purchases that were pending and are now consumed, using the same
        // validate-then-apply path as onSuccess but leaving the spinner and the description text
        // as they are.
        googleIAP.setOnPendingConsumeSuccessListener(new GoogleIAP.OnPendingConsumeSuccessListener() {
            @Override
            public void onConsumeSuccess(final Purchase purchase) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            purchase.getPurchaseTime();

                            for (final String productId: purchase.getSkus()) {
                                VipUtils.getInstance().insertPayment(purchase,
                                        new VipUtils.OnVipUpdateSuccessListener() {
                                            @Override
                                            public void onVipUpdate(HttpUserVipInfo httpUserVipInfo) {
                                                try {
                                                    // Step 2: Check whether the payment is valid or not
                                                    if (httpUserVipInfo.isValid) {
                                                        // Step 3: Update VIP Code to local
                                                        performUpdatePurchaseData(productId, System.currentTimeMillis());
                                                    }
                                                    else {
                                                        Toast.makeText(mainActivity, R.string.payment_is_not_valid,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new VipUtils.OnValidateFailureListener() {
                                                @Override
                                                public void onFailed(String message) {
                                                    try {
                                                        Toast.makeText(mainActivity, R.string.connection_failed_please_try_later,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                    catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        );
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


        googleIAP.queryPurchaseInformation();
        googleIAP.querySubscription();
    }

    /**
     * Wires the close, feature, purchase and legal-link buttons, then gives the four VIP buttons
     * rounded coloured backgrounds.
     */
    private void initButtonCallBack() {
        Button button = rootView.findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // The local button variable is reused for each button that only needs a click handler;
        // buttonVip4 is kept in a field instead.
        button = rootView.findViewById(R.id.buttonFeature);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipFeatureFragment vipFeatureFragment = new VipFeatureFragment();
                vipFeatureFragment.show();
            }
        });

        // A subscription goes through SubscriptionDescFragment first; the store purchase starts
        // only when the user confirms there, which calls onUpgradeVip.
        Button buttonVip1 = rootView.findViewById(R.id.buttonVip1);
        buttonVip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionDescFragment subscriptionDescFragment = new SubscriptionDescFragment();
                subscriptionDescFragment.setSubscriptionPriceDesc(getSubscriptionPriceDesc(SUB_MONTH_1));
                subscriptionDescFragment.setOnUpgradeVipListener(new SubscriptionDescFragment.OnUpgradeVipListener() {
                    @Override
                    public void onUpgradeVip() {
                        // The spinner stays visible until a GoogleIAP success, error or query
                        // callback hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        googleIAP.purchase(SUB_MONTH_1, true, BillingClient.SkuType.SUBS);

                        // When isDebug is set, a MONTH_1 payment is also recorded through
                        // insertPaymentHack alongside the store purchase, with no failure
                        // listener, and applied through performUpdatePurchaseData if reported
                        // valid.
                        if (globalData.isDebug) {
                            try {
                                VipUtils.getInstance().insertPaymentHack(MONTH_1,
                                        new VipUtils.OnVipUpdateSuccessListener() {
                                            @Override
                                            public void onVipUpdate(HttpUserVipInfo httpUserVipInfo) {
                                                // Check whether the payment is valid or not
                                                try {
                                                    if (httpUserVipInfo.isValid) {
                                                        performUpdatePurchaseData(MONTH_1, System.currentTimeMillis());
                                                    }
                                                    else {
                                                        Toast.makeText(mainActivity, R.string.payment_is_not_valid,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, null
                                );
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                subscriptionDescFragment.show();
            }
        });

        // Same confirm-then-purchase flow as buttonVip1, for the six-month subscription and
        // without the isDebug path.
        Button buttonVip2 = rootView.findViewById(R.id.buttonVip2);
        buttonVip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionDescFragment subscriptionDescFragment = new SubscriptionDescFragment();
                subscriptionDescFragment.setSubscriptionPriceDesc(getSubscriptionPriceDesc(SUB_MONTH_6));
                subscriptionDescFragment.setOnUpgradeVipListener(new SubscriptionDescFragment.OnUpgradeVipListener() {
                    @Override
                    public void onUpgradeVip() {
                        progressBar.setVisibility(View.VISIBLE);
                        googleIAP.purchase(SUB_MONTH_6, true, BillingClient.SkuType.SUBS);
                    }
                });
                subscriptionDescFragment.show();
            }
        });

        // Same confirm-then-purchase flow for the twelve-month subscription.
        Button buttonVip3 = rootView.findViewById(R.id.buttonVip3);
        buttonVip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionDescFragment subscriptionDescFragment = new SubscriptionDescFragment();
                subscriptionDescFragment.setSubscriptionPriceDesc(getSubscriptionPriceDesc(SUB_MONTH_12));
                subscriptionDescFragment.setOnUpgradeVipListener(new SubscriptionDescFragment.OnUpgradeVipListener() {
                    @Override
                    public void onUpgradeVip() {
                        progressBar.setVisibility(View.VISIBLE);
                        googleIAP.purchase(SUB_MONTH_12, true, BillingClient.SkuType.SUBS);
                    }
                });
                subscriptionDescFragment.show();
            }
        });

        // Unlike the subscription buttons, this one buys MONTH_99 directly as an INAPP product,
        // with no confirmation dialog.
        buttonVip4 = rootView.findViewById(R.id.buttonVip4);
        buttonVip4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                googleIAP.purchase(MONTH_99, true, BillingClient.SkuType.INAPP);
            }
        });

        // Opens the terms page through an ACTION_VIEW intent and leaves this dialog open behind
        // it.
        button = rootView.findViewById(R.id.buttonTermOfService);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.budgetapp.example/term_and_condition/m")));
            }
        });

        button = rootView.findViewById(R.id.buttonPrivacyPolicy);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.budgetapp.example/policy")));
            }
        });

        // buttonVip3 alone gets orange, which sets the twelve-month option apart from the three
        // blue buttons.
        int blueColor = Color.parseColor("#1177B6");
        int orangeColor = Color.parseColor("#FF9800");
        MyUtils.setRoundCorner(getContext(), buttonVip1, blueColor, 22);
        MyUtils.setRoundCorner(getContext(), buttonVip2, blueColor, 22);
        MyUtils.setRoundCorner(getContext(), buttonVip3, orangeColor, 22);
        MyUtils.setRoundCorner(getContext(), buttonVip4, blueColor, 22);
    }

    /**
     * Translucent white background: the alpha byte B3 is 179 of 255, about 70 percent opacity.
     */
    private void initView() {
        int color = Color.parseColor("#B3FFFFFF");
        MyUtils.setRoundCorner(getContext(), constraintLayoutVipInfo, color, 13);

        updateIapInfo();
    }

    /**
     * Maps a subscription id to the fixed label shown in the confirmation dialog; for example
     * SUB_MONTH_6 gives "6 Months $5". Any other id matches no case and returns the empty string.
     */
    private String getSubscriptionPriceDesc(String sub) {
        String desc = "";
        switch (sub) {
            case SUB_MONTH_1:
                desc = "1 Month $1";
                break;
            case SUB_MONTH_6:
                desc = "6 Months $5";
                break;
            case SUB_MONTH_12:
                desc = "12 Months $6";
                break;
        }
        return desc;
    }

    /**
     * Rebuilds the purchase-info text from local data on the UI thread. A vipCode of 0 or below
     * shows the plain no-purchase string, 1 to 3 show the VIP level and the formatted expiry date,
     * and 4 or more show the level and the lifetime label. The prefix is the no-purchase string
     * cut just after its first colon; vipCode 2 gives that prefix, then a line "VIP 2", then the
     * date. If the string has no colon, indexOf returns -1 and the prefix is empty.
     */
    private void updateIapInfo() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (localData.vipCode > 0) {
                        if (localData.vipCode < 4) {
                            String string = getString(R.string.vip_info_no_purchase);
                            int index = string.indexOf(":");
                            String start = string.substring(0, index+1);
                            textViewPurchaseInfo.setText(start + "\nVIP " + localData.vipCode + "\n" +
                                    simpleDateFormat.format(localData.vipExpiryDate));
                        }
                        else {
                            String string = getString(R.string.vip_info_no_purchase);
                            int index = string.indexOf(":");
                            String start = string.substring(0, index+1);
                            textViewPurchaseInfo.setText(start + "\nVIP " + localData.vipCode + "\n" +
                                    getString(R.string.life_time_vip));
                        }


                        // The menu's VIP image is refreshed only when some VIP level is present;
                        // the no-purchase branch leaves it as it is.
                        if (globalData.menuFragment != null) {
                            globalData.menuFragment.updateVipImage();
                        }
                    }
                    else {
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
     * Applies a validated purchase. VipUtils.updateVip runs first, then the shared local data is
     * saved and the info text is redrawn. After that it shows a success Toast, notifies the
     * OnPurchasedListener if one is set, and refreshes the menu's VIP image on the UI thread. An
     * exception at any step skips the remaining steps and is only printed.
     */
    private void performUpdatePurchaseData(String productId, long purchaseTime) {
        try {
            VipUtils.getInstance().updateVip();
            GlobalData.getInstance().saveLocalData();

            updateIapInfo();

            Toast.makeText(mainActivity, R.string.successful,
                    Toast.LENGTH_LONG).show();

            if (onPurchasedListener != null) {
                onPurchasedListener.onCompleted();
            }

            // Read fresh from GlobalData at this point, so a menu created after this dialog is
            // still refreshed.
            final MenuFragment menuFragment = GlobalData.getInstance().menuFragment;
            if (menuFragment != null) {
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


    // [ Public methods ]
    public void setOnPurchasedListener(OnPurchasedListener onPurchasedListener) {
        // May stay null; performUpdatePurchaseData checks for null before calling it.
        this.onPurchasedListener = onPurchasedListener;
    }
}

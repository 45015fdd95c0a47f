/*
 * Shows a dialog where the user spends referral coins: it displays the device id and coin balance,
 * refreshes the balance from the server, lets the user share a referral message or enter a code,
 * and buys VIP time or feature unlocks. All of this state lives in the shared LocalData held by
 * GlobalData. Each successful server call changes that data, persists it with saveLocalData and
 * redraws the coin label. Each purchase path checks the cached coin balance first, shows the
 * progress bar and posts the device id to a named endpoint. On success or error it hides the bar
 * and writes a status into the message text view, and VIP purchases also notify an optional
 * OnCompletedListener.
 */
package com.obridex.controller.setting.friendReferral;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpRegisterVipCode;

import java.util.Calendar;
import java.util.Date;

/**
 * Views are looked up once in init, so every click handler and network callback below assumes
 * onCreateView has already run.
 */
public class ShareUnlockVipFragment extends BaseFragment {

    /**
     * Inflated root view; init and initButtonCallBack find every child through it, so it must be
     * assigned before init runs.
     */
    View rootView;

    private TextView textViewCoin;
    private TextView textViewDeviceId;
    private ProgressBar progressBar;
    /**
     * Holds both failure and success messages; each purchase path clears it before sending its
     * request.
     */
    private TextView textViewErrorMessage;

    /**
     * Stays null unless setOnCompletedListener is called; the VIP paths check for null before
     * calling it.
     */
    private OnCompletedListener onCompletedListener;

    /**
     * Tags passed to unlockFunctionByCoin; its success handler compares against them
     * case-insensitively to pick which flag to set.
     */
    private final String PC_APP = "PC_APP";
    private final String ALL_FEATURE = "ALL_FEATURE";

    /**
     * Taken from the GlobalData singleton when the fragment is built, so changes here are visible
     * to other code holding the same LocalData and are persisted through GlobalData.saveLocalData.
     */
    private LocalData localData = GlobalData.getInstance().localData;

    public ShareUnlockVipFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the untitled dialog theme is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_share_unlock_vip, container, false);

        // Needs rootView to be assigned first, since init finds every child view through it.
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
        textViewCoin = rootView.findViewById(R.id.textViewCoin);
        textViewDeviceId = rootView.findViewById(R.id.textViewDeviceId);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);

        // Hidden until a purchase request starts; INVISIBLE keeps its layout space, so the dialog
        // does not shift when it appears.
        progressBar.setVisibility(View.INVISIBLE);

        textViewDeviceId.setText(localData.deviceId);

        // Shows the locally cached balance right away; initCoin replaces it once the server
        // replies.
        updateCoinLabel();
        initButtonCallBack();
        initCoin();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonEnterCode = rootView.findViewById(R.id.buttonEnterCode);
        buttonEnterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EnterCodeFragment enterCodeFragment = new EnterCodeFragment();
                // Entering a code may change the coin balance, so the label is redrawn when that
                // dialog reports completion.
                enterCodeFragment.setOnCompletedListener(new EnterCodeFragment.OnCompletedListener() {
                    @Override
                    public void onCompleted() {
                        updateCoinLabel();
                    }
                });
                enterCodeFragment.show();
            }
        });

        Button buttonShare = rootView.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The message is built from the first string, the device id in parentheses, the
                // second string, and then a referral link whose shareCode query value is the
                // device id.
                String filePath = getString(R.string.share_unlock_vip_link_message_1) + " (" + localData.deviceId + ") ";
                filePath = filePath + getString(R.string.share_unlock_vip_link_message_2);
                filePath = filePath + "https://www.app-vendor.example/app-referral/?shareCode=" + localData.deviceId;
                //Add the subject
                share.putExtra(Intent.EXTRA_SUBJECT, "Money Manager 365");
                //Add the text
                share.putExtra(Intent.EXTRA_TEXT, filePath);
                // Wrapping the intent in a chooser lets the user pick the sharing app each time.
                startActivity(Intent.createChooser(share, "Money Manager 365"));
            }
        });

        Button buttonPcApp = rootView.findViewById(R.id.buttonPcApp);
        buttonPcApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both feature buttons go through the same one-coin path and differ only in the
                // tag they pass.
                unlockFunctionByCoin(PC_APP);
            }
        });

        Button buttonUnlockAllFeature = rootView.findViewById(R.id.buttonUnlockAllFeature);
        buttonUnlockAllFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlockFunctionByCoin(ALL_FEATURE);
            }
        });

        Button buttonRemoveAds = rootView.findViewById(R.id.buttonRemoveAds);
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button spends three coins on six months of VIP.
                unlockSixMonthVip();
            }
        });
    }

    /**
     * Asks the server for this device's coin balance and caches it locally.
     */
    private void initCoin() {
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("get-coin", localData.deviceId);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is expected to be a bare integer; a non-numeric or null body
                    // throws here, is printed, and leaves the cached balance unchanged.
                    int coin = Integer.parseInt(result);
                    localData.coin = coin;
                    // Persisted so the server's balance outlasts this dialog.
                    GlobalData.getInstance().saveLocalData();
                    updateCoinLabel();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Network errors are ignored here, so the cached balance stays on screen.
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * Spends one coin for one more week of VIP. The week, month and six-month variants share this
     * shape and differ only in endpoint, cost and calendar step.
     */
    private void unlockOneWeekVip() {
        // Local pre-check only; no request is sent when the cached balance is below the cost.
        if (localData.coin < 1) {
            displayMessage("", getString(R.string.not_enough_coin));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Clears any earlier status so a stale message is not shown during the new request.
        textViewErrorMessage.setText("");
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("register-one-week-vip-1", localData.deviceId);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    // A null body on the success path is treated as no connection and reported the
                    // same way as an error.
                    if (result == null) { // No internet connection.
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        return;
                    }
                    GlobalData globalData = GlobalData.getInstance();
                    HttpRegisterVipCode httpRegisterVipCode = globalData.gson.fromJson(result, HttpRegisterVipCode.class);
                    // A null parse result, which Gson gives for an empty body, leaves every value
                    // untouched and shows no message; a malformed body throws and is caught below.
                    if (httpRegisterVipCode != null) {
                        Calendar c = Calendar.getInstance();
                        // A first purchase starts the period from now, while an existing VIP
                        // extends from the stored expiry, even when that expiry has already
                        // passed. Example: an expiry three days ahead becomes ten days ahead after
                        // adding a week.
                        if (localData.vipCode == 0) { // User didn't register.
                            localData.vipCode = 1;
                            localData.vipType = "MANUALLY";
                        }
                        else {
                            c.setTime(new Date(localData.vipExpiryDate));
                        }

                        c.add(Calendar.WEEK_OF_YEAR, 1);
                        // Stored as epoch milliseconds, the same form read back through new Date
                        // above.
                        localData.vipExpiryDate = c.getTime().getTime();
                        // The coin is deducted only after the server accepts, then saved together
                        // with the new expiry in a single saveLocalData call.
                        localData.coin = localData.coin - 1;
                        globalData.saveLocalData();
                        textViewErrorMessage.setText(R.string.successful);
                        updateCoinLabel();

                        // Lets the caller refresh whatever depends on VIP status.
                        if (onCompletedListener != null) {
                            onCompletedListener.onCompleted();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Hides the progress bar and shows the retry message, with coins and expiry left
        // unchanged.
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as the weekly purchase, at a cost of two coins and with one calendar month added.
     */
    private void unlockOneMonthVip() {
        if (localData.coin < 2) {
            displayMessage("", getString(R.string.not_enough_coin));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        textViewErrorMessage.setText("");
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("register-one-month-vip-1", localData.deviceId);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (result == null) { // No internet connection.
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        return;
                    }
                    GlobalData globalData = GlobalData.getInstance();
                    HttpRegisterVipCode httpRegisterVipCode = globalData.gson.fromJson(result, HttpRegisterVipCode.class);
                    if (httpRegisterVipCode != null) {
                        Calendar c = Calendar.getInstance();
                        if (localData.vipCode == 0) { // User didn't register.
                            localData.vipCode = 1;
                            localData.vipType = "MANUALLY";
                        }
                        else {
                            c.setTime(new Date(localData.vipExpiryDate));
                        }

                        // Calendar.add on MONTH clamps the day when the target month is shorter,
                        // so adding a month to a 31st lands on the last day of a 30-day month.
                        c.add(Calendar.MONTH, 1);
                        localData.vipExpiryDate = c.getTime().getTime();
                        localData.coin = localData.coin - 2;
                        globalData.saveLocalData();
                        textViewErrorMessage.setText(R.string.successful);
                        updateCoinLabel();

                        if (onCompletedListener != null) {
                            onCompletedListener.onCompleted();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Costs three coins and adds six calendar months, counted from now for a first purchase or
     * from the stored expiry otherwise.
     */
    private void unlockSixMonthVip() {
        if (localData.coin < 3) {
            displayMessage("", getString(R.string.not_enough_coin));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        textViewErrorMessage.setText("");
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("register-six-month-vip-1", localData.deviceId);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (result == null) { // No internet connection.
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        return;
                    }
                    GlobalData globalData = GlobalData.getInstance();
                    HttpRegisterVipCode httpRegisterVipCode = globalData.gson.fromJson(result, HttpRegisterVipCode.class);
                    if (httpRegisterVipCode != null) {
                        Calendar c = Calendar.getInstance();
                        if (localData.vipCode == 0) { // User didn't register.
                            localData.vipCode = 1;
                            localData.vipType = "MANUALLY";
                        }
                        else {
                            c.setTime(new Date(localData.vipExpiryDate));
                        }

                        c.add(Calendar.MONTH, 6);
                        localData.vipExpiryDate = c.getTime().getTime();
                        // Example: with five coins, a success leaves two and moves the expiry six
                        // months forward.
                        localData.coin = localData.coin - 3;
                        globalData.saveLocalData();
                        textViewErrorMessage.setText(R.string.successful);
                        updateCoinLabel();

                        if (onCompletedListener != null) {
                            onCompletedListener.onCompleted();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows only the cached balance, so callers must update localData.coin before calling this.
     */
    private void updateCoinLabel() {
        textViewCoin.setText(Integer.toString(localData.coin));
    }

    /**
     * Buys a feature flag by name; only PC_APP and ALL_FEATURE set anything.
     */
    private void unlockFunctionByCoin(final String functionName) {
        // Requires at least one cached coin before the request is sent.
        if (localData.coin < 1) {
            displayMessage("", getString(R.string.not_enough_coin));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        textViewErrorMessage.setText("");
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        // Only the device id is sent; which feature is bought is applied locally from
        // functionName.
        httpPost.request("unlock-function-by-coin", localData.deviceId);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (result == null) { // No internet connection.
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        return;
                    }
                    GlobalData globalData = GlobalData.getInstance();

                    // Any other name leaves both flags unchanged, and the data is still saved.
                    if (functionName.equalsIgnoreCase(PC_APP)) {
                        localData.isPcAppUnlocked = true;
                    }
                    else if (functionName.equalsIgnoreCase(ALL_FEATURE)) {
                        localData.isAllFeatureUnlocked = true;
                    }
                    // Persists the flag so it outlasts this dialog.
                    globalData.saveLocalData();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // On a network failure no flag is set and the retry message is shown.
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, because every call site
     * checks for null.
     */
    public void setOnCompletedListener(OnCompletedListener _onCompletedListener) {
        onCompletedListener = _onCompletedListener;
    }

    /**
     * Called after a successful VIP purchase, from the same callback that updated localData.
     */
    public interface OnCompletedListener {
        void onCompleted();
    }
}

/*
 * Confirmation dialog shown before a subscription purchase. It displays a price label set by the
 * caller and reports the user's choice through OnUpgradeVipListener or OnCancelListener before
 * closing. A third button opens the Google Play subscription management page. The label and
 * listeners must be set before the dialog's view is created or its buttons are pressed.
 */
package com.obridex.controller.setting.upgradeVip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obridex.R;
import com.obridex.base.BaseFragment;

public class SubscriptionDescFragment extends BaseFragment {

    private View rootView;

    /**
     * Read only once, in init; a change after the view is created does not update the TextView.
     */
    private String subscriptionPriceDesc;

    private TextView textViewPriceDesc;

    private OnUpgradeVipListener onUpgradeVipListener;
    private OnCancelListener onCancelListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    // [ Override methods ]
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subscription_desc, container, false);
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
        textViewPriceDesc = rootView.findViewById(R.id.textViewPriceDesc);
        textViewPriceDesc.setText(subscriptionPriceDesc);

        initButtonCallBack();
    }

    private void initButtonCallBack() {
        Button button = rootView.findViewById(R.id.buttonCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss; if it throws, the exception is printed and the
                // dialog stays open.
                try {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                    dismiss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        button = rootView.findViewById(R.id.buttonUpgradeVip);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (onUpgradeVipListener != null) {
                        // In GoogleVipFragment this shows the spinner and starts the store
                        // purchase, and the dialog closes as soon as that call returns.
                        onUpgradeVipListener.onUpgradeVip();
                    }
                    dismiss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        button = rootView.findViewById(R.id.buttonManageSubscription);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store's subscription page through an ACTION_VIEW intent; if starting
                // it fails, the exception is caught and a short Toast tells the user.
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
                    );
                }
                catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(mainActivity, "Can not open Google Play App", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // [ Public methods ]
    public interface OnUpgradeVipListener {
        void onUpgradeVip();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Call this before the dialog is shown, because init copies the value into the TextView when
     * the view is created.
     */
    public void setSubscriptionPriceDesc(String subscriptionPriceDesc) {
        this.subscriptionPriceDesc = subscriptionPriceDesc;
    }

    public void setOnUpgradeVipListener(OnUpgradeVipListener onUpgradeVipListener) {
        this.onUpgradeVipListener = onUpgradeVipListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}

/*
 * Shows the last introduction page. Purchase Now opens an upgrade screen chosen by the market
 * string in GlobalData, Start closes the whole introduction through the host, and Privacy Policy
 * opens a PrivacyFragment. The purchase and start buttons get rounded corners once their listeners
 * are set.
 */
package com.obridex.controller.main.introduction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obridex.R;
import com.obridex.controller.setting.about.PrivacyFragment;
import com.obridex.controller.setting.upgradeVip.GoogleVipFragment;
import com.obridex.controller.setting.upgradeVip.UpgradeVipFragment;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;

public class Intro5Fragment extends IntroFragment {
    private View rootView;
    private Button buttonStart;
    private Button buttonPurchaseNow;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro5, container, false);
        init();
        return rootView;
    }

    private void init() {
        initButtonCallback();
    }

    private void initButtonCallback() {
        buttonPurchaseNow = rootView.findViewById(R.id.buttonPurchaseNow);
        buttonPurchaseNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market is read on each click rather than at setup, so a later change to
                // GlobalData.market takes effect. A string matching none of the three compared
                // values makes the click do nothing, and a null market throws here.
                String market = GlobalData.getInstance().market;
                if(market.equals("HUAWEI")){
                } else if(market.equals("GOOGLE_PLAY")){
                    GoogleVipFragment googleVipFragment = new GoogleVipFragment();
                    googleVipFragment.show();
                } else if(market.equals("OTHER")){
                    UpgradeVipFragment upgradeVipFragment = new UpgradeVipFragment();
                    upgradeVipFragment.show();
                }
            }
        });

        buttonStart = rootView.findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start does not advance the pager. This is the last page (position 4), so it
                // calls dismiss on the host IntroductionFragment, which closes every page
                // together.
                introductionFragment.dismiss();
            }
        });

        Button buttonPrivacyPolicy = rootView.findViewById(R.id.buttonPrivacyPolicy);
        buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh PrivacyFragment is created on every click, and no state is kept on this
                // page.
                PrivacyFragment privacyFragment = new PrivacyFragment();
                privacyFragment.showInstantly();
            }
        });

        // Only these two buttons are rounded, and the privacy button keeps its layout styling.
        MyUtils.setRoundCorner(getContext(),buttonPurchaseNow,Color.BLACK,6);
        MyUtils.setRoundCorner(getContext(),buttonStart,Color.BLACK,6);
    }
}

/*
 * Routes banner, interstitial, rewarded and native ad requests to one of four provider wrappers,
 * chosen by the adProvider string. initAdsProvider keeps the chosen wrapper and tears down the
 * others, while the display helpers create a wrapper whenever one is needed. Any provider value
 * other than the four recognised names sends banner, interstitial and rewarded requests to AdMob
 * first, then to Unity if AdMob fails. Banner state in bannerView and isBannerAdsLoading is shared
 * between displayBannerAds, its listener and destroyAds, so a banner that is loading or already
 * loaded is not requested again. The VIP code and ads-removed flags block banner and native
 * requests, and initAdsProvider stops early on the VIP code.
 */
package com.obridex.library.mobile_ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.obridex.MainActivity;
import com.obridex.model.GlobalData;

public class MyMobileAds {
    private GlobalData globalData;
    private MainActivity mainActivity;
    /**
     * Container that hosts the banner; the banner code toggles its visibility and replaces its
     * child views.
     */
    private RelativeLayout relativeLayoutBannerView;

    /**
     * Last banner view handed out by a provider wrapper; while non-null, displayBannerAds only
     * makes it visible instead of requesting a new one. destroyAds and a failed load set it back
     * to null.
     */
    private View bannerView;
    /**
     * True from the moment a banner is requested until the listener reports a load or a failure;
     * it blocks duplicate requests in between.
     */
    private boolean isBannerAdsLoading;

    /**
     * Reference to this object, used by the banner listener to write the outer bannerView field.
     */
    private MyMobileAds myMobileAds = this;
    /**
     * "ANY", and any other value that matches no provider name, selects the AdMob-then-Unity
     * fallback in every display method.
     */
    private String adProvider = "ANY";

    /**
     * Each wrapper stays null until it is first used; the destroy methods null it again, so the
     * next use builds a new instance.
     */
    public MyGoogleAds myGoogleAds;
    public MyUnityAds myUnityAds;
    public MyMoPubAds myMoPubAds;
    public MyFacebookAds myFacebookAds;

    /**
     * Number of successful native loads since the last reset; once it exceeds 3, the next
     * loadNativeAds passes a reset flag to the AdMob wrapper.
     */
    private int nativeAdsCount;

    /**
     * No wrapper is created here; wrappers appear on initAdsProvider or on the first display call.
     */
    public MyMobileAds(MainActivity mainActivity, RelativeLayout relativeLayoutBannerView){
        this.mainActivity = mainActivity;
        this.relativeLayoutBannerView = relativeLayoutBannerView;
        globalData = GlobalData.getInstance();
    }

    /**
     * Keeps only the named provider's wrapper alive. For an unrecognised name such as "ANY", it
     * creates the Facebook wrapper without destroying the others, yet adProvider keeps that name,
     * so displays still go to AdMob and then Unity. A positive VIP code returns before adProvider
     * is assigned, so routing stays as it was.
     */
    public void initAdsProvider(String adsProvider){
        if(globalData.localData.vipCode > 0) return;
        adProvider = adsProvider;
        if(adsProvider.equals("ADMOB")){
            destroyUnityAds();
            initAdMob();
            destroyMoPub();
            destroyFacebookAds();
        }
        else if(adsProvider.equals("UNITY")){
            destroyAdMob();
            initUnityAds();
            destroyMoPub();
            destroyFacebookAds();
        }
        else if(adsProvider.equals("MOPUB")){
            destroyAdMob();
            destroyUnityAds();
            initMoPub();
            destroyFacebookAds();
        }
        else if(adsProvider.equals("FACEBOOK")){
            destroyAdMob();
            destroyUnityAds();
            destroyMoPub();
            initFacebookAds();
        }
        else {
            initFacebookAds();
        }
    }

    /**
     * A constructor exception is printed and swallowed, leaving the field null; the display
     * helpers then try to create the wrapper again on demand.
     */
    private void initAdMob(){
        try {
            if(myGoogleAds == null) myGoogleAds = new MyGoogleAds(mainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a destroy call throws partway, the field keeps its old wrapper, because the null
     * assignment comes last.
     */
    private void destroyAdMob(){
        try {
            if(myGoogleAds != null) {
                myGoogleAds.destroyBannerAds();
                myGoogleAds.destroyNativeAds();
                myGoogleAds = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUnityAds(){
        try {
            if(myUnityAds == null) myUnityAds = new MyUnityAds(mainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Unity wrapper only has its banner released here; the other providers also release
     * native, interstitial or rewarded resources.
     */
    private void destroyUnityAds(){
        try {
            if(myUnityAds != null) {
                myUnityAds.destroyBannerAds();
                myUnityAds = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMoPub(){
        try {
            if(myMoPubAds == null) myMoPubAds = new MyMoPubAds(mainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyMoPub(){
        try {
            if(myMoPubAds != null) {
                myMoPubAds.destroyBannerAds();
                myMoPubAds.destroyInterstitialAds();
                myMoPubAds.destroyNativeAds();
                myMoPubAds = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFacebookAds(){
        try {
            if(myFacebookAds == null) myFacebookAds = new MyFacebookAds(mainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyFacebookAds(){
        try {
            if(myFacebookAds != null) {
                myFacebookAds.destroyBannerAds();
                myFacebookAds.destroyInterstitialAds();
                myFacebookAds.destroyRewardedAds();
                myFacebookAds = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****banner_ads*****/
    public void displayBannerAds(){
        // Every one of these gates must pass before a banner is shown: no VIP code, no temporary
        // VIP code from the activity, ads not removed, and no request already in flight.
        if(globalData.localData.vipCode > 0) return;
        if(mainActivity.tempVipCode > 0) return;
        if(globalData.localData.isAdsRemoved) return;
        if(isBannerAdsLoading) return;
        // A cached banner is only made visible again; no new request goes to any provider.
        if(bannerView != null){
            bannerView.setVisibility(View.VISIBLE);
            relativeLayoutBannerView.setVisibility(View.VISIBLE);
            return;
        }

        // The container is shown before loading, so it is visible while the request is pending.
        relativeLayoutBannerView.setVisibility(View.VISIBLE);
        // One listener serves every provider, so a load or failure from any provider updates the
        // same shared banner state.
        final OnAdsListener onAdsListener = new OnAdsListener() {
            @Override
            public void onAdsLoaded() {
                isBannerAdsLoading = false;
                myMobileAds.bannerView = bannerView;
                // Clearing the container first means only one banner view is ever attached to it,
                // even after a provider switch.
                relativeLayoutBannerView.removeAllViews();
                relativeLayoutBannerView.setVisibility(View.VISIBLE);
                relativeLayoutBannerView.addView(bannerView);
                myMobileAds.bannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdsDismissed() {

            }

            @Override
            public void onRewardedSuccess() {

            }

            @Override
            public void onAdsLoadFailed() {
                // Clearing the cached view matters because the display helpers set bannerView
                // right after the request, before loading ends; without this, the next call would
                // only unhide a view that never loaded.
                isBannerAdsLoading = false;
                myMobileAds.bannerView = null;
            }
        };

        // Set before dispatch so that calls arriving while the load is asynchronous return at the
        // in-flight check.
        isBannerAdsLoading = true;
        if(adProvider.equals("ADMOB")){
            displayAdMobBannerAds(onAdsListener);
        }
        else if(adProvider.equals("UNITY")){
            displayUnityBannerView(onAdsListener);
        }
        else if(adProvider.equals("MOPUB")){
            displayMoPubBannerView(onAdsListener);
        }
        else if(adProvider.equals("FACEBOOK")){
            displayFacebookBannerView(onAdsListener);
        }
        else {
            // Try AdMob first, fall back to Unity on failure
            displayAdMobBannerAds(new OnAdsListener() {
                @Override
                public void onAdsLoaded() {
                    if(onAdsListener != null) onAdsListener.onAdsLoaded();
                }

                @Override
                public void onAdsDismissed() {
                    if(onAdsListener != null) onAdsListener.onAdsDismissed();
                }

                @Override
                public void onRewardedSuccess() {
                    if(onAdsListener != null) onAdsListener.onRewardedSuccess();
                }

                @Override
                public void onAdsLoadFailed() {
                    // Unity receives the outer listener directly, so its result settles
                    // isBannerAdsLoading. If Unity also fails, no other provider is tried. An
                    // AdMob failure never reaches the outer onAdsLoadFailed, so the flag stays
                    // true until Unity reports.
                    displayUnityBannerView(onAdsListener);
                }
            });
        }
    }

    private void displayAdMobBannerAds(final OnAdsListener onAdsListener){
        if(myGoogleAds == null) myGoogleAds = new MyGoogleAds(mainActivity);
        myGoogleAds.displayBannerAds(onAdsListener);
        // The view is copied right after the request, so bannerView can be non-null before the
        // load finishes; isBannerAdsLoading covers that window.
        bannerView = myGoogleAds.bannerView;
    }

    private void displayUnityBannerView(OnAdsListener onAdsListener){
        if(myUnityAds == null) myUnityAds = new MyUnityAds(mainActivity);
        myUnityAds.displayBannerAds(onAdsListener);
        bannerView = myUnityAds.bannerView;
    }

    private void displayMoPubBannerView(OnAdsListener onAdsListener){
        if(myMoPubAds == null) myMoPubAds = new MyMoPubAds(mainActivity);
        myMoPubAds.displayBannerAds(onAdsListener);
    }

    private void displayFacebookBannerView(OnAdsListener onAdsListener){
        if(myFacebookAds == null) myFacebookAds = new MyFacebookAds(mainActivity);
        myFacebookAds.displayBannerAds(onAdsListener);
        bannerView = myFacebookAds.bannerView;
    }

    /**
     * Pauses every wrapper that exists, not only the active one; an exception from one wrapper
     * skips the wrappers after it.
     */
    public void pauseBannerAds(){
        try {
            if(myGoogleAds != null) myGoogleAds.pauseBannerAds();
            if(myUnityAds != null) myUnityAds.pauseBannerAds();
            if(myMoPubAds != null) myMoPubAds.pauseBannerAds();
            if(myFacebookAds != null) myFacebookAds.pauseBannerAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order and exception behaviour as pauseBannerAds.
     */
    public void resumeBannerAds(){
        try {
            if(myGoogleAds != null) myGoogleAds.resumeBannerAds();
            if(myUnityAds != null) myUnityAds.resumeBannerAds();
            if(myMoPubAds != null) myMoPubAds.resumeBannerAds();
            if(myFacebookAds != null) myFacebookAds.resumeBannerAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread because it touches views. bannerView is left set, so a later
     * displayBannerAds just makes it visible again.
     */
    public void hideBannerAds(){
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(myGoogleAds != null) myGoogleAds.hideBannerAds();
                    if(myUnityAds != null) myUnityAds.hideBannerAds();
                    if(myMoPubAds != null) myMoPubAds.hideBannerAds();
                    if(myFacebookAds != null) myFacebookAds.hideBannerAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread and destroys all four wrappers. bannerView is reset, so the next
     * displayBannerAds requests a fresh banner. adProvider is unchanged, and the container stays
     * visible unless isRelativeLayoutHidden is true.
     */
    public void destroyAds(final boolean isRelativeLayoutHidden){
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    destroyAdMob();
                    destroyMoPub();
                    destroyUnityAds();
                    destroyFacebookAds();
                    if(isRelativeLayoutHidden) relativeLayoutBannerView.setVisibility(View.GONE);
                    bannerView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*****interstitial_ads*****/
    public void displayInterstitialAds(final OnAdsListener onAdsListener, boolean isDisplayDirectly){
        // Passing isDisplayDirectly true bypasses the VIP check. Interstitials check neither the
        // temporary VIP code nor the ads-removed flag.
        if(!isDisplayDirectly && globalData.localData.vipCode > 0) return;
        if (adProvider.equals("ADMOB")) {
            displayAdMobInterstitialAds(onAdsListener);
        }
        else if (adProvider.equals("UNITY")) {
            displayUnityInterstitialAds(onAdsListener);
        }
        else if (adProvider.equals("MOPUB")) {
            displayMoPubInterstitialAds(onAdsListener);
        }
        else if (adProvider.equals("FACEBOOK")) {
            displayFacebookInterstitialAds(onAdsListener);
        }
        else {
            // Same fallback as the banner path: the caller never sees an AdMob failure, only
            // Unity's result after the retry.
            displayAdMobInterstitialAds(new OnAdsListener() {
                @Override
                public void onAdsLoaded() {
                    if(onAdsListener != null) onAdsListener.onAdsLoaded();
                }

                @Override
                public void onAdsDismissed() {
                    if(onAdsListener != null) onAdsListener.onAdsDismissed();
                }

                @Override
                public void onRewardedSuccess() {
                    if(onAdsListener != null) onAdsListener.onRewardedSuccess();
                }

                @Override
                public void onAdsLoadFailed() {
                    displayUnityInterstitialAds(onAdsListener);
                }
            });
        }
    }

    /**
     * Each helper creates its wrapper on demand, so interstitials work even if initAdsProvider was
     * never called or returned early.
     */
    private void displayAdMobInterstitialAds(final OnAdsListener onAdsListener){
        if(myGoogleAds == null) myGoogleAds = new MyGoogleAds(mainActivity);
        myGoogleAds.displayInterstitialAds(onAdsListener);
    }

    private void displayUnityInterstitialAds(final OnAdsListener onAdsListener){
        if(myUnityAds == null) myUnityAds = new MyUnityAds(mainActivity);
        myUnityAds.displayInterstitialAds(onAdsListener);
    }

    private void displayMoPubInterstitialAds(final OnAdsListener onAdsListener){
        if(myMoPubAds == null) myMoPubAds = new MyMoPubAds(mainActivity);
        myMoPubAds.displayInterstitialAds(onAdsListener);
    }

    private void displayFacebookInterstitialAds(final OnAdsListener onAdsListener){
        if(myFacebookAds == null) myFacebookAds = new MyFacebookAds(mainActivity);
        myFacebookAds.displayInterstitialAds(onAdsListener);
    }

    /*****rewarded_ads*****/
    public void displayRewardedAds(final OnAdsListener onAdsListener){
        // Rewarded ads have no VIP or ads-removed check, so they can be shown to every user.
        if (adProvider.equals("ADMOB")) {
            displayAdMobRewardedAds(onAdsListener);
        }
        else if (adProvider.equals("UNITY")) {
            displayUnityRewardedAds(onAdsListener);
        }
        else if (adProvider.equals("MOPUB")) {
            displayMoPubRewardedAds(onAdsListener);
        }
        else if (adProvider.equals("FACEBOOK")) {
            displayFacebookRewardedAds(onAdsListener);
        }
        else {
            displayAdMobRewardedAds(new OnAdsListener() {
                @Override
                public void onAdsLoaded() {
                    if(onAdsListener != null) onAdsListener.onAdsLoaded();
                }

                @Override
                public void onAdsDismissed() {
                    if(onAdsListener != null) onAdsListener.onAdsDismissed();
                }

                @Override
                public void onRewardedSuccess() {
                    if(onAdsListener != null) onAdsListener.onRewardedSuccess();
                }

                @Override
                public void onAdsLoadFailed() {
                    displayUnityRewardedAds(onAdsListener);
                }
            });
        }
    }

    private void displayAdMobRewardedAds(final OnAdsListener onAdsListener){
        if(myGoogleAds == null) myGoogleAds = new MyGoogleAds(mainActivity);
        myGoogleAds.displayRewardedAds(onAdsListener);
    }

    private void displayUnityRewardedAds(final OnAdsListener onAdsListener){
        if(myUnityAds == null) myUnityAds = new MyUnityAds(mainActivity);
        myUnityAds.displayRewardedAds(onAdsListener);
    }

    private void displayMoPubRewardedAds(final OnAdsListener onAdsListener){
        if(myMoPubAds == null) myMoPubAds = new MyMoPubAds(mainActivity);
        myMoPubAds.displayRewardedAds(onAdsListener);
    }

    private void displayFacebookRewardedAds(final OnAdsListener onAdsListener){
        if(myFacebookAds == null) myFacebookAds = new MyFacebookAds(mainActivity);
        myFacebookAds.displayRewardedAds(onAdsListener);
    }

    /*****native_Ads*****/
    public void loadNativeAds(final OnAdsListener onAdsListener){
        // Native ads always come from AdMob, whatever adProvider is set to.
        if(globalData.localData.vipCode > 0) return;
        if(globalData.localData.isAdsRemoved) return;

        if(myGoogleAds == null) myGoogleAds = new MyGoogleAds(mainActivity);
        boolean resetNativeAdsCount = false;
        // Example: after four successful loads the count is 4, so this call resets it to 0 and
        // passes true; the next four calls pass false.
        if(nativeAdsCount > 3) {
            nativeAdsCount = 0;
            resetNativeAdsCount = true;
        }
        myGoogleAds.loadNativeAds(new OnAdsListener() {
            @Override
            public void onAdsLoaded() {
                try {
                    // The count goes up only after the caller's callback returns normally; if that
                    // callback throws, the exception is caught and this load is not counted.
                    if(onAdsListener != null) onAdsListener.onAdsLoaded();
                    nativeAdsCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdsDismissed() {

            }

            @Override
            public void onRewardedSuccess() {

            }

            @Override
            public void onAdsLoadFailed() {

            }
        }, resetNativeAdsCount);
    }

    /**
     * Changes routing only: no wrapper is created or destroyed and no VIP check runs, unlike
     * initAdsProvider.
     */
    public void setAdProvider(String adProvider) {
        this.adProvider = adProvider;
    }
}

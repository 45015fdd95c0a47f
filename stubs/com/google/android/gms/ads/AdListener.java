/*
 * Stand-in for Google Mobile Ads (not served at the API the app calls); no network: every load
 * fails through its failure callback.
 */
package com.google.android.gms.ads;

/**
 * Callbacks of a banner or native ad request; a listener overrides only the ones it needs.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}

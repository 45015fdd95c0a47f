/*
 * Stand-in for Google Mobile Ads (not served at the API the app calls); no network: every load
 * fails through its failure callback.
 */
package com.google.android.gms.ads;

/**
 * Callbacks of a full-screen ad that is showing.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}

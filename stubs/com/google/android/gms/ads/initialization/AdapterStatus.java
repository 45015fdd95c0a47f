/*
 * Stand-in for Google Mobile Ads (not served at the API the app calls); no network: every load
 * fails through its failure callback.
 */
package com.google.android.gms.ads.initialization;

/**
 * The state of one mediation adapter after initialization.
 */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}

/*
 * Stand-in for Google Mobile Ads (not served at the API the app calls); no network: every load
 * fails through its failure callback.
 */
package com.google.android.gms.ads.rewarded;

/**
 * The reward a user earned by watching a rewarded ad.
 */
public interface RewardItem {
}

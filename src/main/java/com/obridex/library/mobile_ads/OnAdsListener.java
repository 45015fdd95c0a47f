/*
 * Callbacks reporting ad load results, dismissal and completed rewards to callers.
 */
package com.obridex.library.mobile_ads;

public interface OnAdsListener {
    void onAdsLoaded();
    void onAdsLoadFailed();
    void onAdsDismissed();
    void onRewardedSuccess();
}

/*
 * Callback for code that must wait until ads finish initializing.
 */
package com.obridex.library.mobile_ads;

public interface OnAdsInitializedListener {
    void onAdsInitialized();
}

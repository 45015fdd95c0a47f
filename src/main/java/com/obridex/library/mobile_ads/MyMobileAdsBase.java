package com.obridex.library.mobile_ads;

import android.os.Handler;
import android.os.Looper;

import com.obridex.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Common ground of the ad providers. A provider sets isInitialized once its SDK reports ready
 * (from any thread); work asked for before then waits in setOnAdsInitializedListener and runs on
 * the UI thread as soon as the flag is set.
 */
public abstract class MyMobileAdsBase {
    /**
     * How often, and for how long at most, the flag is checked while listeners wait: 300 checks,
     * 100 ms apart, so about 30 seconds. Listeners still waiting after that are dropped.
     */
    private static final long INITIALIZATION_CHECK_INTERVAL_MS = 100;
    private static final int INITIALIZATION_CHECK_COUNT = 300;

    protected MainActivity mainActivity;
    protected volatile boolean isInitialized;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnAdsInitializedListener> onAdsInitializedListenerList = new ArrayList<>();
    private int initializationCheckCount;
    private boolean isWaitingForInitialization;

    /**
     * Runs the listener on the UI thread once the SDK is initialized, or on the next pass of the
     * UI thread if it already is. Several listeners may wait together; they run in the order they
     * were set.
     */
    public void setOnAdsInitializedListener(final OnAdsInitializedListener onAdsInitializedListener) {
        if (onAdsInitializedListener == null) return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAdsInitializedListenerList.add(onAdsInitializedListener);
                if (!isWaitingForInitialization) {
                    isWaitingForInitialization = true;
                    initializationCheckCount = 0;
                    checkInitialization();
                }
            }
        });
    }

    private void checkInitialization() {
        if (isInitialized) {
            isWaitingForInitialization = false;
            List<OnAdsInitializedListener> readyListenerList = new ArrayList<>(onAdsInitializedListenerList);
            onAdsInitializedListenerList.clear();
            for (OnAdsInitializedListener listener : readyListenerList) {
                try {
                    listener.onAdsInitialized();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        initializationCheckCount++;
        if (initializationCheckCount >= INITIALIZATION_CHECK_COUNT) {
            isWaitingForInitialization = false;
            onAdsInitializedListenerList.clear();
            return;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkInitialization();
            }
        }, INITIALIZATION_CHECK_INTERVAL_MS);
    }

    public abstract void displayBannerAds(OnAdsListener onAdsListener);

    public abstract void hideBannerAds();

    public abstract void pauseBannerAds();

    public abstract void resumeBannerAds();

    public abstract void destroyBannerAds();

    public abstract void displayInterstitialAds(OnAdsListener onAdsListener);

    public abstract void displayRewardedAds(OnAdsListener onAdsListener);

    /**
     * A provider that keeps no interstitial between calls has none to release.
     */
    public void destroyInterstitialAds() {
    }

    /**
     * A provider that keeps no rewarded ad between calls has none to release.
     */
    public void destroyRewardedAds() {
    }

    /**
     * A provider without native ads has none to release.
     */
    public void destroyNativeAds() {
    }
}

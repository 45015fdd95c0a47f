/*
 * Stand-in for Unity Ads (not served); no network: initialization completes but no placement
 * ever has an ad, so every show and banner load fails through its failure callback.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * A banner view. load reports its failure to the listener on the main thread; the view stays
 * empty. destroy cancels a failure not yet reported.
 */
public class BannerView extends RelativeLayout {
    private static final String NO_FILL_MESSAGE = "No network: no banner for placement %s.";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean isDestroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public void load() {
        if (isDestroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed && listener != null) {
                    listener.onBannerFailedToLoad(BannerView.this,
                            new BannerErrorInfo(String.format(NO_FILL_MESSAGE, placementId)));
                }
            }
        });
    }

    public void destroy() {
        isDestroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public String getPlacementId() {
        return placementId;
    }

    public UnityBannerSize getSize() {
        return size;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}

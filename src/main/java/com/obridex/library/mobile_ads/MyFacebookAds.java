/*
 * Wraps the Audience Network SDK behind MyMobileAdsBase to show banner, interstitial and
 * rewarded-video ads. The constructor picks debug or production placement ids from
 * GlobalData.isDebug and starts the SDK's asynchronous initialization, whose callback sets
 * isInitialized. Each display method checks that flag and either loads at once or hands a callback
 * to setOnAdsInitializedListener so the load runs after initialization. SDK listener events are
 * forwarded to the caller's OnAdsListener. Interstitial and rewarded ads are destroyed and their
 * fields nulled when dismissed or on error, and exceptions are printed rather than rethrown.
 */
package com.obridex.library.mobile_ads;

import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.obridex.MainActivity;
import com.obridex.model.GlobalData;

public class MyFacebookAds extends MyMobileAdsBase {
    /**
     * Tag set on every banner view this class creates.
     */
    private final String bannerViewTag = "FACEBOOK";

    /** DEBUG */
    private final String debugInterstitialId = "YOUR_PLACEMENT_ID";
    private final String debugRewardedId = "";
    private final String debugBannerId = "IMG_16_9_APP_INSTALL#YOUR_BANNER_PLACEMENT_ID";
    private final String debugNativeAdsId = "YOUR_PLACEMENT_ID";

    /** PROD */
    private final String prodInterstitialId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private final String prodRewardedId = "";
    private final String prodBannerId = "YOUR_BANNER_PLACEMENT_ID";
    private final String prodNativeAdsId = "YOUR_NATIVE_ADS_PLACEMENT_ID";

    private GlobalData globalData = GlobalData.getInstance();

    /**
     * Active placement ids, empty until the constructor fills them from either the debug or the
     * production set.
     */
    private String interstitialId = "";
    private String rewardedVideoId = "";
    private String bannerId = "";
    private String nativeAdsId = "";
    /**
     * Null means no banner exists yet or it was destroyed; a non-null view is reused by
     * displayBannerAds instead of being loaded again.
     */
    public AdView bannerView;

    /**
     * Current ad objects; the load listeners read these fields to call show(), and the destroy
     * methods clear them.
     */
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Only the id selection depends on the mode; initialization is started in both modes, so
     * isInitialized stays false until the SDK calls back.
     */
    public MyFacebookAds(MainActivity activity) {
        this.mainActivity = activity;

        if(GlobalData.getInstance().isDebug) {
            interstitialId = debugInterstitialId;
            rewardedVideoId = debugRewardedId;
            bannerId = debugBannerId;
            nativeAdsId = debugNativeAdsId;
        } else {
            interstitialId = prodInterstitialId;
            rewardedVideoId = prodRewardedId;
            bannerId = prodBannerId;
            nativeAdsId = prodNativeAdsId;
        }

        // The SDK debugger is enabled only in debug mode, but the test devices below are
        // registered in every mode.
        if(globalData.isDebug) {
            AdSettings.turnOnSDKDebugger(activity);
        }

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");

        // Initialization runs asynchronously; the listener marks isInitialized on any reported
        // result, and the display methods use that flag to choose between loading now and
        // deferring.
        AudienceNetworkAds.buildInitSettings(activity)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        isInitialized = true;
                    }
                }).initialize();
    }

    @Override
    public void displayBannerAds(final OnAdsListener onAdsListener) {
        try {
            if (bannerView != null) {
                ViewParent parent = bannerView.getParent();

                // removeAllViews clears every child of the RelativeLayout parent, not just the
                // banner, and leaves the banner without a parent.
                if(parent instanceof RelativeLayout) {
                    RelativeLayout parentView = (RelativeLayout) parent;
                    parentView.removeAllViews();
                }

                try {
                    bannerView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return;
            }

            // A fresh 50dp-high banner is built but not added to any layout here.
            bannerView = new AdView(mainActivity,
                    bannerId,
                    AdSize.BANNER_HEIGHT_50);
            bannerView.setTag(bannerViewTag);

            // Only load success and failure reach the caller; clicks and impressions are ignored.
            final AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        if (onAdsListener != null) {
                            onAdsListener.onAdsLoadFailed();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (onAdsListener != null) {
                        onAdsListener.onAdsLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // Load now if the SDK is ready, otherwise register a callback that performs the same
            // load once initialization finishes.
            if (isInitialized) {
                bannerView.loadAd(
                        bannerView.buildLoadAdConfig()
                                .withAdListener(adListener)
                                .build());
            } else {
                OnAdsInitializedListener onAdsInitializedListener = new OnAdsInitializedListener() {
                    @Override
                    public void onAdsInitialized() {
                        // The callback reads the bannerView field when it runs, not when it was
                        // registered.
                        bannerView.loadAd(
                                bannerView.buildLoadAdConfig()
                                        .withAdListener(adListener)
                                        .build());
                    }
                };

                setOnAdsInitializedListener(onAdsInitializedListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void pauseBannerAds() {

    }

    @Override
    public void resumeBannerAds() {

    }

    @Override
    public void hideBannerAds() {
        // Posted to the UI thread because it changes view visibility; GONE hides the banner and
        // frees its space while keeping the view for reuse by displayBannerAds.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void destroyBannerAds() {
        try {
            if (bannerView != null) {
                // Nulling the field makes the next displayBannerAds build and load a new banner.
                bannerView.destroy();
                bannerView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void displayInterstitialAds(final OnAdsListener onAdsListener) {
        // Same gate as for banners: load immediately when initialized, otherwise defer until the
        // SDK reports readiness.
        if (isInitialized) {
            loadAndDisplayInterstitialAds(onAdsListener);
        } else {
            OnAdsInitializedListener onAdsInitializedListener = new OnAdsInitializedListener() {
                @Override
                public void onAdsInitialized() {
                    loadAndDisplayInterstitialAds(onAdsListener);
                }
            };

            setOnAdsInitializedListener(onAdsInitializedListener);
        }
    }

    /**
     * Creates a new InterstitialAd on every call and stores it in the field that onAdLoaded and
     * destroyInterstitialAds use.
     */
    private void loadAndDisplayInterstitialAds(final OnAdsListener onAdsListener) {
        try {
            interstitialAd = new InterstitialAd(mainActivity, interstitialId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    try {
                        if (onAdsListener != null) {
                            onAdsListener.onRewardedSuccess();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal notifies the caller first, then releases the ad so the field no
                    // longer holds a finished interstitial.
                    try {
                        if (onAdsListener != null) {
                            onAdsListener.onAdsDismissed();
                        }

                        destroyInterstitialAds();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A load or show error is reported as onAdsLoadFailed and the ad is released
                    // the same way as on dismissal.
                    try {
                        if (onAdsListener != null) {
                            onAdsListener.onAdsLoadFailed();
                        }

                        destroyInterstitialAds();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        // The ad is shown as soon as it loads, and only then is onAdsLoaded
                        // delivered, so the caller hears about the load after show() has been
                        // called.
                        interstitialAd.show();

                        if (onAdsListener != null) {
                            onAdsListener.onAdsLoaded();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            // Loading is asynchronous; everything after this point happens in the listener
            // callbacks above.
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly; the null check makes later calls no-ops after the first clears the
     * field.
     */
    @Override
    public void destroyInterstitialAds() {
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void displayRewardedAds(final OnAdsListener onAdsListener) {
        // Same initialization gate as the other formats.
        if (isInitialized) {
            loadAndDisplayRewardedAds(onAdsListener);
        } else {
            OnAdsInitializedListener onAdsInitializedListener = new OnAdsInitializedListener() {
                @Override
                public void onAdsInitialized() {
                    loadAndDisplayRewardedAds(onAdsListener);
                }
            };

            setOnAdsInitializedListener(onAdsInitializedListener);
        }
    }

    /**
     * Creates a new RewardedVideoAd using rewardedVideoId and replaces the field; unlike the
     * interstitial path, construction and loading here are not wrapped in a try block.
     */
    public void loadAndDisplayRewardedAds(final OnAdsListener onAdsListener) {
        rewardedVideoAd = new RewardedVideoAd(mainActivity,
                rewardedVideoId);

        RewardedVideoAdListener rewardedAdListener = new RewardedVideoAdListener() {
            // Completion of the video is what grants the reward; closing alone only reports
            // dismissal.
            @Override
            public void onRewardedVideoCompleted() {
                if (onAdsListener != null) {
                    onAdsListener.onRewardedSuccess();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // Closing notifies the caller and then destroys the ad, clearing rewardedVideoAd.
                if (onAdsListener != null) {
                    onAdsListener.onAdsDismissed();
                }

                destroyRewardedAds();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the caller gets onAdsLoadFailed and the ad is destroyed, so no stale ad
                // remains in the field.
                try {
                    if (onAdsListener != null) {
                        onAdsListener.onAdsLoadFailed();
                    }

                    destroyRewardedAds();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Here onAdsLoaded is delivered before show(), the reverse of the interstitial
                // order.
                try {
                    if (onAdsListener != null) {
                        onAdsListener.onAdsLoaded();
                    }

                    rewardedVideoAd.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The request is asynchronous; showing, rewarding and cleanup all happen in the listener
        // above.
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(rewardedAdListener)
                        .build());
    }

    @Override
    public void destroyRewardedAds() {
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

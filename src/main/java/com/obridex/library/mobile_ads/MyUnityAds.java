/*
 * Wraps the Unity Ads SDK so the activity can show a banner, interstitial and rewarded ads,
 * reporting results through OnAdsListener. The constructor swaps in one SDK-wide UnityAdsListener
 * and starts initialization, and a background thread then polls for up to about ten seconds to set
 * isInitialized. Banners are built here, loaded now or from a callback registered with
 * setOnAdsInitializedListener, and shown or hidden on the UI thread. Interstitial and rewarded
 * calls poll readiness off the UI thread, then report loaded or failed and show the ad on the UI
 * thread. Finish events reach whichever OnAdsListener the most recent interstitial or rewarded
 * call stored in myAdsListener.
 */
package com.obridex.library.mobile_ads;

import android.view.View;

import com.obridex.MainActivity;
import com.obridex.model.GlobalData;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class MyUnityAds extends MyMobileAdsBase {

    /**
     * Tag attached to every BannerView created in displayBannerAds.
     */
    private final String bannerViewTag = "UNITY";
    /**
     * Replaced by displayBannerAds, reassigned by onBannerLoaded and set to null by
     * destroyBannerAds; the visibility and destroy runnables read it when they run on the UI
     * thread, not when they are posted.
     */
    public BannerView bannerView;

    // Game ID for Unity
    private final String unityGameID = "YOUR_UNITY_GAME_ID";

    /**
     * The one SDK-level listener for this wrapper; each interstitial or rewarded call overwrites
     * its onAdsListener field, so only the latest caller hears finish events.
     */
    private UnityAdsListener myAdsListener;

    // The listener registered by the most recent wrapper, removed when a newer wrapper registers.
    private static IUnityAdsListener registeredAdsListener;

    /**
     * Placement IDs passed to isReady, show and the BannerView; UnityAdsListener compares finish
     * events against the video and interstitial IDs.
     */
    private final String videoPlacementId = "rewardedVideo";
    private final String interstitialPlacementId = "interstitialAds";
    private final String bannerPlacementId = "bannerAds";

    /**
     * Only isDebug is read here, passed as the test-mode flag to UnityAds.initialize.
     */
    private GlobalData globalData = GlobalData.getInstance();

    /**
     * The listener is swapped before initialize is called, so SDK events raised during
     * initialization already reach this instance's listener.
     */
    public MyUnityAds(MainActivity activity) {
        mainActivity = activity;

        myAdsListener = new UnityAdsListener();
        // The static field holds the previous wrapper's listener; removing it stops a second
        // MyUnityAds from leaving a stale listener that would also receive finish events.
        if( registeredAdsListener != null ) {
            UnityAds.removeListener(registeredAdsListener);
        }
        UnityAds.addListener(myAdsListener);
        registeredAdsListener = myAdsListener;

        UnityAds.initialize(activity.getApplicationContext(), unityGameID, globalData.isDebug);
        checkInitialization();
    }

    /**
     * Polls UnityAds.isInitialized on a new thread so the constructor returns at once; it checks
     * up to 10 times, sleeping one second after each miss. Example: ready on the third check means
     * two sleeps, about 2 s, then isInitialized is set; if never ready, the flag stays false after
     * about 10 s.
     */
    private void checkInitialization() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0; i<10; i++) {
                    try {
                        if( UnityAds.isInitialized() == false ) {
                            try {
                                Thread.sleep(1000);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        else {
                            isInitialized = true;
                            break;
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }
    /**
     * Creates a new 320x50 banner for every call, destroying the previous one; load results go to
     * onAdsListener through a UnityBannerListener bound to this call.
     */
    public void displayBannerAds(OnAdsListener onAdsListener) {
        try {
            // A fixed 320x50 banner. Each call destroys and replaces bannerView with a new view.
            if( bannerView != null ) {
                bannerView.destroy();
            }
            bannerView = new BannerView(mainActivity, bannerPlacementId, new UnityBannerSize(320, 50));
            bannerView.setTag(bannerViewTag);
            bannerView.setListener(new UnityBannerListener(onAdsListener));

            // isInitialized is written by the polling thread, so a call made soon after
            // construction usually takes the deferred branch.
            if( isInitialized ) {
                bannerView.load();
                setBannerViewVisibility(true);
            }
            else {
                // The callback reads the bannerView field when it fires, so if displayBannerAds
                // runs again before then, the newest view is the one loaded.
                setOnAdsInitializedListener(new OnAdsInitializedListener() {
                    @Override
                    public void onAdsInitialized() {
                        bannerView.load();
                        setBannerViewVisibility(true);
                    }
                });
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * View visibility must change on the UI thread, hence runOnUiThread; false uses INVISIBLE,
     * which keeps the banner's layout space, unlike hideBannerAds.
     */
    private void setBannerViewVisibility(boolean isVisible) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if( bannerView != null ) {
                        if (isVisible) {
                            bannerView.setVisibility(View.VISIBLE);
                        } else {
                            bannerView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * GONE removes the banner from layout without destroying it; the view stays in bannerView.
     */
    public void hideBannerAds()
    {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if( bannerView != null ) {
                        bannerView.setVisibility(View.GONE);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * Pause and resume do nothing for this network and return immediately.
     */
    public void pauseBannerAds()
    {

    }
    public void resumeBannerAds() {

    }
    /**
     * Setting the field to null after destroy makes later visibility calls skip it and keeps
     * displayBannerAds from destroying the same view twice.
     */
    public void destroyBannerAds()
    {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if( bannerView != null ) {
                        bannerView.destroy();
                        bannerView = null;
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Storing the listener first routes the later finish event to this caller. Readiness is
     * checked up to 10 times with a one-second sleep after each miss: ready on the fourth check
     * means about 3 s, then onAdsLoaded and the show on the UI thread; never ready means
     * onAdsLoadFailed after about 10 s and nothing is shown.
     */
    public void displayInterstitialAds( OnAdsListener onAdsListener ) {
        myAdsListener.onAdsListener = onAdsListener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAdsLoaded = false;
                    for(int i=0; i<10; i++) {
                        if( isInterstitialReady() ) {
                            isAdsLoaded = true;
                            break;
                        }
                        else {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // isAdsLoaded is reassigned in the loop, so an unchanging copy is needed for
                    // the anonymous Runnable to capture it.
                    final boolean finalIsAdsLoaded = isAdsLoaded;
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (onAdsListener != null) {
                                    if (finalIsAdsLoaded) {
                                        onAdsListener.onAdsLoaded();
                                    } else {
                                        onAdsListener.onAdsLoadFailed();
                                    }
                                }

                                // onAdsLoaded is delivered before show is called, so the caller
                                // hears about loading before the ad starts.
                                if (finalIsAdsLoaded) {
                                    showInterstitialAd();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    private boolean isInterstitialReady() {
        if (UnityAds.isReady(interstitialPlacementId) )
        {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * All four show-listener callbacks are empty; the only outcome reporting in this class is
     * UnityAdsListener.onUnityAdsFinish.
     */
    private void showInterstitialAd() {
        try {
            UnityAds.show(mainActivity, interstitialPlacementId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same polling, reporting and ordering as displayInterstitialAds, using the video placement
     * instead.
     */
    public void displayRewardedAds(OnAdsListener onAdsListener )
    {
        myAdsListener.onAdsListener = onAdsListener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAdsLoaded = false;
                    for(int i=0; i<10; i++) {
                        if( isRewardReady() ) {
                            isAdsLoaded = true;
                            break;
                        }
                        else {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    final boolean finalIsAdsLoaded = isAdsLoaded;
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (onAdsListener != null) {
                                    if (finalIsAdsLoaded) {
                                        onAdsListener.onAdsLoaded();
                                    } else {
                                        onAdsListener.onAdsLoadFailed();
                                    }
                                }

                                if (finalIsAdsLoaded) {
                                    showRewardedAd(onAdsListener);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * True only when the SDK reports the video placement ready to show at the moment of the call.
     */
    private boolean isRewardReady()
    {
        if( UnityAds.isReady(videoPlacementId) )
        {
            return true;
        }
        else {
            return false;
        }
    }
    private void showRewardedAd( final OnAdsListener onAdsListener ) {
        try {
            UnityAds.show(mainActivity, videoPlacementId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Registered once per wrapper with UnityAds.addListener; its onAdsListener is shared by
     * interstitial and rewarded calls, so an ad finishing after a newer display call reports to
     * the newer listener.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        public OnAdsListener onAdsListener = null;
        @Override
        public void onUnityAdsReady(String placementId) {
            // When the object is ready for showing
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // When the video for a placement starts
        }

        /**
         * COMPLETED maps to onRewardedSuccess and SKIPPED to onAdsDismissed for both the video and
         * interstitial placements; any other finish state or placement ID, such as the banner's,
         * calls nothing.
         */
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // When the video for a placement is completed
            // with its finish state
            if( finishState.equals(UnityAds.FinishState.COMPLETED) ) {
                // user received the reward successfully
                if( placementId.equals(videoPlacementId) ) {
                    if( onAdsListener != null ) {
                        onAdsListener.onRewardedSuccess();
                    }
                }
                else if( placementId.equals(interstitialPlacementId) ) {
                    if(onAdsListener != null) {
                        onAdsListener.onRewardedSuccess();
                    }
                }
            }
            else if( finishState.equals(UnityAds.FinishState.SKIPPED) ) {
                // user did not finish the video (so did not receive reward)
                if( placementId.equals(videoPlacementId) ) {
                    if(onAdsListener != null) {
                        onAdsListener.onAdsDismissed();
                    }
                }
                else if( placementId.equals(interstitialPlacementId) ) {
                    if(onAdsListener != null) {
                        onAdsListener.onAdsDismissed();
                    }
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // When an error occurs during ad request or presentation
            // with its message
        }
    }
    /**
     * Holds the OnAdsListener passed when its banner was created, so each banner reports to its
     * own caller rather than through the shared UnityAdsListener.
     */
    private class UnityBannerListener implements BannerView.IListener {
        private OnAdsListener onAdsListener;

        public UnityBannerListener(OnAdsListener onAdsListener) {
            this.onAdsListener = onAdsListener;
        }
        /**
         * Reassigns bannerView to the view that loaded before reporting onAdsLoaded.
         */
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // When the banner ad is loaded successfully
            bannerView = bannerAdView;

            if( onAdsListener != null ) {
                onAdsListener.onAdsLoaded();
            }
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            // When the banner ad is clicked
        }

        /**
         * The failed view remains in bannerView, so later hide or destroy calls still act on it.
         */
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo bannerErrorInfo) {
            // When the banner ad failed to load
            if( onAdsListener != null ) {
                onAdsListener.onAdsLoadFailed();
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            // When the user leaves the application
            // by tapping on the banner ad (optional)
        }
    }
}

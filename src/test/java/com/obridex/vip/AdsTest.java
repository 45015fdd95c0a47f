/*
 * Runs one free-user session and checks that ad requests fail without blocking the app. At launch
 * only the Google ads client exists and the banner container stays empty. The account list keeps
 * its native ad template hidden, an interstitial reports only a load failure through the listener,
 * and the menu still opens settings afterwards.
 */
package com.obridex.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.account.AccountListFragment;
import com.obridex.library.mobile_ads.MyMobileAds;
import com.obridex.library.mobile_ads.OnAdsListener;
import com.obridex.model.GlobalData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads for a free user: the stand-ins never fill, so every screen goes on without them.
 */
public class AdsTest extends AppTest {

    @Test
    public void adsForAFreeUserAreAskedForNeverFillAndLeaveTheScreensUsable() {
        launch();
        settle();
        // Start chose AdMob and asked for the banner; it failed, so none was attached.
        MyMobileAds ads = GlobalData.getInstance().myMobileAds;
        // Only the Google client is made; the other two clients stay null.
        assertNotNull(ads.myGoogleAds);
        assertNull(ads.myUnityAds);
        assertNull(ads.myFacebookAds);
        assertEquals("YOUR_ADMOB_BANNER_ID", ads.myGoogleAds.bannerView.getAdUnitId());
        ViewGroup banner = activity.findViewById(R.id.relativeLayoutBannerView);
        // No child means no banner view was ever added to the container.
        assertEquals(0, banner.getChildCount());

        // A screen with a native ad keeps its template hidden, and works.
        click(R.id.buttonMenu);
        click(activity.findViewById(R.id.layoutAccount));
        AccountListFragment accounts = top(AccountListFragment.class);
        settle();
        // Any state except VISIBLE passes, so the template may be GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, accounts.getView().findViewById(R.id.templateView).getVisibility());
        assertNull(ads.myGoogleAds.nativeAd);
        click(accounts.getView().findViewById(R.id.buttonBack));

        // An interstitial reports its failure, and the app goes on.
        List<String> heard = new ArrayList<>();
        ads.displayInterstitialAds(listener(heard), false);
        // The callback comes later, hence the wait; the exact one-item list also rules out any
        // loaded, dismissed or rewarded call.
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("failed"), heard);
        click(R.id.buttonMenu);
        click(activity.findViewById(R.id.layoutSetting));
        assertNotNull(top(SettingListFragment.class));
        assertEquals(0, banner.getChildCount());
    }

    /**
     * Each callback adds its own word to the list, in the order the calls arrive.
     */
    private static OnAdsListener listener(List<String> heard) {
        return new OnAdsListener() {
            @Override
            public void onAdsLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdsLoadFailed() {
                heard.add("failed");
            }

            @Override
            public void onAdsDismissed() {
                heard.add("dismissed");
            }

            @Override
            public void onRewardedSuccess() {
                heard.add("rewarded");
            }
        };
    }
}

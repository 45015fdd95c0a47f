/*
 * Holds a debug and a production set of ad unit IDs, chosen in the constructor from the GlobalData
 * debug flag. It implements the banner, interstitial, rewarded and native entry points of
 * MyMobileAdsBase as methods with empty bodies.
 */
package com.obridex.library.mobile_ads;

import com.obridex.MainActivity;
import com.obridex.model.GlobalData;

public class MyMoPubAds extends MyMobileAdsBase {
	private final String bannerViewTag = "MOPUB";
	/**
	 * The debug set is used when GlobalData.isDebug is true, and the production set otherwise.
	 */
	private final String debugInterstitialId = "24534e1901884e398f1253216226017e";
	private final String debugRewardedId = "920b6145fb1546cf8b5cf2ac34638bb7";
	private final String debugBannerId = "b195f8dd8ded45fe847ad89ed1d016da";
	private final String debugNativeAdsId = "11a17b188668469fb0412708c3d16813";
	private final String prodInterstitialId = "YOUR_MOPUB_INTERSTITIAL_ID";
	private final String prodRewardedId = "YOUR_MOPUB_REWARDED_ID";
	private final String prodBannerId = "YOUR_MOPUB_BANNER_ID";
	private final String prodNativeAdsId = "YOUR_MOPUB_NATIVE_ID";

	private GlobalData globalData = GlobalData.getInstance();

	/**
	 * Assigned by the constructor and not read by any method here.
	 */
	private String interstitialId = "";
	private String rewardedVideoId = "";
	private String bannerId = "";
	private String nativeAdsId = "";

	public MyMoPubAds(final MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;

		if (GlobalData.getInstance().isDebug) {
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
	}

	/**
	 * Like every method below, this one has an empty body, so callers get no OnAdsListener
	 * callbacks from this class.
	 */
	@Override
	public void displayBannerAds(final OnAdsListener onAdsListener) {

	}

	@Override
	public void hideBannerAds() {

	}

	@Override
	public void pauseBannerAds() {

	}

	@Override
	public void resumeBannerAds() {

	}

	@Override
	public void destroyBannerAds() {

	}

	@Override
	public void displayInterstitialAds(final OnAdsListener onAdsListener) {

	}

	public void destroyInterstitialAds() {

	}

	@Override
	public void displayRewardedAds(final OnAdsListener onAdsListener) {

	}

	@Override
	public void destroyNativeAds() {

	}
}

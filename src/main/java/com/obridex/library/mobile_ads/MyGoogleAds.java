/*
 * Wraps the Google Mobile Ads SDK for MainActivity. The constructor picks debug or production ad
 * unit IDs from the GlobalData debug flag and starts SDK initialization; its completion callback
 * sets isInitialized. Each banner, interstitial, rewarded and native load builds an AdRequest. It
 * loads at once if isInitialized is true, or else defers the load to a listener registered through
 * setOnAdsInitializedListener, and it reports load, failure, dismissal and reward through the
 * caller's OnAdsListener. The banner view and the native loader and ads are kept in fields across
 * calls, and exceptions are printed rather than passed to callers.
 */
package com.obridex.library.mobile_ads;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.model.GlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGoogleAds extends MyMobileAdsBase {
	/**
	 * Set as the tag of the banner view this class creates.
	 */
	private final String bannerViewTag = "ADMOB";
	/**
	 * The debug constants are used when GlobalData.isDebug is true, and the production constants
	 * otherwise.
	 */
	private final String debugInterstitialId = "ca-app-pub-3940256099942544/1033173712";
	private final String debugRewardedId = "ca-app-pub-3940256099942544/5224354917";
	private final String debugBannerId = "ca-app-pub-3940256099942544/6300978111";
	private final String debugNativeAdsId = "ca-app-pub-3940256099942544/2247696110";
	private final String prodInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
	private final String prodRewardedId = "YOUR_ADMOB_REWARDED_ID";
	private final String prodBannerId = "YOUR_ADMOB_BANNER_ID";
	private final String prodNativeAdsId = "YOUR_ADMOB_NATIVE_ID";

	private GlobalData globalData = GlobalData.getInstance();

	/**
	 * Filled by the constructor from one of the two constant sets; they are empty only before
	 * that.
	 */
	private String interstitialId = "";
	private String rewardedVideoId = "";
	private String bannerId = "";
	private String nativeAdsId = "";

	/**
	 * Created by the first displayBannerAds call and reused by later calls until destroyBannerAds
	 * destroys it and sets it back to null.
	 */
	public AdView bannerView;
	/**
	 * Also serves as a loaded marker: while it is non-null, loadNativeAds with isLoadNewAds false
	 * reports success without a new request. A failed native load resets it to null.
	 */
	private AdLoader adLoader;
	/**
	 * The most recently received native ad, which createNativeAdsView renders; while it is null,
	 * that method returns null.
	 */
	public NativeAd nativeAd;


	/**
	 * Keeps every native ad received, not only the latest, so destroyNativeAds can destroy all of
	 * them.
	 */
	private List<NativeAd> nativeAdList = new ArrayList<>();

	public MyGoogleAds(MainActivity mainActivity) {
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

		// Initialization is asynchronous and isInitialized flips only in this callback, so loads
		// requested before it completes take the deferred path.
		MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				isInitialized = true;

				// isInitialized is set before this try, so a failure while logging adapter
				// statuses cannot leave it false.
				try {
					Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
					for (String adapterClass : statusMap.keySet()) {
						AdapterStatus status = statusMap.get(adapterClass);
						Log.d(
								"MyApp",
								String.format(
										"Adapter name: %s, Description: %s, Latency: %d",
										adapterClass,
										status.getDescription(),
										status.getLatency()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}




	//region BANNER ADS
	///////////////////////
	// Banner
	///////////////////////
	public void displayBannerAds(final OnAdsListener onAdsListener) {
		try {
			// On a repeat call the existing banner is reused. It is made visible and resumed, and
			// the method returns without a new request; the new onAdsListener is not attached, so
			// the listener from the first call stays on the view.
			if(bannerView != null) {
				ViewParent viewParent = bannerView.getParent();
				if (viewParent instanceof RelativeLayout) {
					RelativeLayout relativeLayout = (RelativeLayout) viewParent;
					// This clears the parent layout, which detaches the banner so the caller can
					// add it to a layout again, and it also removes any other children of that
					// layout.
					relativeLayout.removeAllViews();
				}

				try {
					bannerView.setVisibility(View.VISIBLE);
					bannerView.resume();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			bannerView = new AdView(mainActivity);
			bannerView.setAdSize(AdSize.BANNER);
			bannerView.setAdUnitId(bannerId);
			bannerView.setTag(bannerViewTag);
			bannerView.setAdListener(new AdListener() {
				@Override
				//Code to be executed when an ad request loads an ad.
				public void onAdLoaded() {
					if(onAdsListener != null) {
						onAdsListener.onAdsLoaded();
					}
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					if(onAdsListener != null) {
						onAdsListener.onAdsLoadFailed();
					}
				}

				@Override
				//Code to be executed when an ad opens an overlay that covers the screen.
				public void onAdOpened() {
				}

				@Override
				public void onAdClicked() {
				}
			});

			// Built once and captured, so the deferred path loads with the same request as the
			// immediate one.
			final AdRequest adRequest = new AdRequest.Builder().build();
			if(isInitialized) {
				bannerView.loadAd(adRequest);
			} else {
				setOnAdsInitializedListener(new OnAdsInitializedListener() {
					@Override
					public void onAdsInitialized() {
						try {
							// bannerView is read when this callback runs, not when it is
							// registered; the try keeps any exception from this load inside the
							// callback.
							bannerView.loadAd(adRequest);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideBannerAds() {
		// This is the only banner method posted to the UI thread, so it may be called from any
		// thread; pause, resume and destroy run on the caller's thread.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (bannerView != null) {
						// Pausing before hiding stops the hidden banner from refreshing until
						// displayBannerAds resumes it.
						bannerView.pause();
						bannerView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void pauseBannerAds() {
		try {
			if (bannerView != null) {
				bannerView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resumeBannerAds() {
		try {
			if (bannerView != null) {
				bannerView.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroyBannerAds() {
		try {
			if (bannerView != null) {
				bannerView.destroy();
				// Nulling the field makes the next displayBannerAds build and load a new view
				// instead of resuming a destroyed one.
				bannerView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//endregion


	//region Interstitial Ads
	///////////////////////
	// Interstitial
	///////////////////////
	public void displayInterstitialAds(final OnAdsListener onAdsListener) {
		// If initialization has not completed, the whole load-and-show is deferred until it does.
		if(isInitialized) {
			loadAndDisplayInterstitialAds(onAdsListener);
		} else {
			setOnAdsInitializedListener(new OnAdsInitializedListener() {
				@Override
				public void onAdsInitialized() {
					loadAndDisplayInterstitialAds(onAdsListener);
				}
			});
		}
	}

	/**
	 * Each call loads a new interstitial and shows it as soon as it arrives; no ad is stored for
	 * later. onAdsLoaded fires just before the ad is shown.
	 */
	private void loadAndDisplayInterstitialAds(final OnAdsListener onAdsListener) {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(mainActivity, interstitialId,adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd admobInterstitialAd) {
				if(onAdsListener != null) {onAdsListener.onAdsLoaded();}

				// The callback is attached before show, so the dismissal of this ad is reported.
				admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdDismissedFullScreenContent() {
						super.onAdDismissedFullScreenContent();

						if(onAdsListener != null) {
							onAdsListener.onAdsDismissed();
							onAdsListener.onRewardedSuccess();
						}
					}
				});

				admobInterstitialAd.show(mainActivity);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				if(onAdsListener != null) {
					onAdsListener.onAdsLoadFailed();
				}
			}
		});
	}
	//endregion




	//region Rewarded Ads
	///////////////////////
	// Rewarded
	///////////////////////
	public void displayRewardedAds(final OnAdsListener onAdsListener) {
		if(isInitialized) {
			loadAndDisplayRewardedAds(onAdsListener);
		} else {
			setOnAdsInitializedListener(new OnAdsInitializedListener() {
				@Override
				public void onAdsInitialized() {
					loadAndDisplayRewardedAds(onAdsListener);
				}
			});
		}
	}

	/**
	 * Dismissal and reward are reported separately: onAdsDismissed fires when the ad closes, and
	 * onRewardedSuccess only fires if the SDK reports an earned reward. A user who closes early
	 * gets the first callback without the second. Unlike displayRewardedAds, this method does not
	 * check isInitialized.
	 */
	public void loadAndDisplayRewardedAds(final OnAdsListener onAdsListener) {
		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(mainActivity, rewardedVideoId, adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				if (onAdsListener != null) {
					onAdsListener.onAdsLoadFailed();
				}
			}

			@Override
			public void onAdLoaded(RewardedAd admobRewardedAd) {
				if (onAdsListener != null) {
					onAdsListener.onAdsLoaded();
				}

				admobRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						if (onAdsListener != null) {
							onAdsListener.onAdsDismissed();
						}
					}
				});

				admobRewardedAd.show(mainActivity, new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(RewardItem rewardItem) {
						try {
							if (onAdsListener != null) {
								onAdsListener.onRewardedSuccess();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	//endregion



	//region Native Ads
	///////////////////////
	// Native Ads
	///////////////////////
	public void loadNativeAds(final OnAdsListener onAdsListener, boolean isLoadNewAds) {
		// There are three cases. With a loader and isLoadNewAds false, it reports loaded and
		// stops. With a loader and isLoadNewAds true, it reports loaded now and also builds a new
		// loader, so onAdsLoaded can fire twice: once here and once when the new ad arrives. With
		// no loader, it builds one and loads.
		if(adLoader != null && isLoadNewAds == false) {
			if(onAdsListener != null) {
				onAdsListener.onAdsLoaded();
			}
			return;
		} else if (adLoader != null && isLoadNewAds == true) {
			if(onAdsListener != null) {
				onAdsListener.onAdsLoaded();
			}
		}

		try {
			adLoader = new AdLoader.Builder(mainActivity, nativeAdsId)
					.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd mNativeAd) {
							// Each arriving ad replaces the one that createNativeAdsView renders
							// and is also appended to nativeAdList for later destruction.
							nativeAd = mNativeAd;
							nativeAdList.add(mNativeAd);
							if(onAdsListener != null) {
								onAdsListener.onAdsLoaded();
							}
						}
					})
					.withAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(LoadAdError adError) {
							// Clearing the loader makes the next call with isLoadNewAds false
							// retry the load instead of reporting success with no ad.
							adLoader = null;
							if(onAdsListener != null) {
								onAdsListener.onAdsLoadFailed();
							}
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder().build())
					.build();


			// The loader is built before this check, so adLoader is non-null even while the load
			// is still waiting for initialization.
			if(isInitialized) {
				adLoader.loadAd(new AdRequest.Builder().build());
			} else {
				setOnAdsInitializedListener(new OnAdsInitializedListener() {
					@Override
					public void onAdsInitialized() {
						try {
							adLoader.loadAd(new AdRequest.Builder().build());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroyNativeAds() {
		try {
			// Each destroy has its own try, so a failure on one ad does not stop the others from
			// being destroyed or the list from being cleared.
			for(NativeAd nativeAdTmp : nativeAdList) {
				try {
					nativeAdTmp.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nativeAdList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * It returns null when no native ad has arrived yet, or when any step throws, for example a
	 * cast that does not match the inflated layout.
	 */
	public NativeAdView createNativeAdsView() {
		try {
			if (nativeAd == null) {
				return null;
			}

			// Inflated without a parent, so the caller must attach the returned view itself.
			NativeAdView adView = (NativeAdView) mainActivity.getLayoutInflater().inflate(R.layout.layout_native_ad, null);

			adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

			adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
			adView.setBodyView(adView.findViewById(R.id.ad_body));
			adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
			adView.setIconView(adView.findViewById(R.id.ad_app_icon));
			adView.setPriceView(adView.findViewById(R.id.ad_price));
			adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
			adView.setStoreView(adView.findViewById(R.id.ad_store));
			adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

			// The headline and mediaContent are guaranteed to be in every NativeAd.
			((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
			adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

			// These assets aren't guaranteed to be in every NativeAd, so it's important to
			// check before trying to display them.
			if (nativeAd.getBody() == null) {
				// INVISIBLE keeps the missing asset's space in the layout, while the missing icon
				// below uses GONE and collapses its space.
				adView.getBodyView().setVisibility(View.INVISIBLE);
			} else {
				adView.getBodyView().setVisibility(View.VISIBLE);
				((TextView) adView.getBodyView()).setText(nativeAd.getBody());
			}

			if (nativeAd.getCallToAction() == null) {
				adView.getCallToActionView().setVisibility(View.INVISIBLE);
			} else {
				adView.getCallToActionView().setVisibility(View.VISIBLE);
				((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
			}

			if (nativeAd.getIcon() == null) {
				adView.getIconView().setVisibility(View.GONE);
			} else {
				((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}

			if (nativeAd.getPrice() == null) {
				adView.getPriceView().setVisibility(View.INVISIBLE);
			} else {
				adView.getPriceView().setVisibility(View.VISIBLE);
				((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
			}

			if (nativeAd.getStore() == null) {
				adView.getStoreView().setVisibility(View.INVISIBLE);
			} else {
				adView.getStoreView().setVisibility(View.VISIBLE);
				((TextView) adView.getStoreView()).setText(nativeAd.getStore());
			}

			// getStarRating returns a Double, which is converted to the float that
			// RatingBar.setRating takes.
			if (nativeAd.getStarRating() == null) {
				adView.getStarRatingView().setVisibility(View.INVISIBLE);
			} else {
				((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}

			if (nativeAd.getAdvertiser() == null) {
				adView.getAdvertiserView().setVisibility(View.INVISIBLE);
			} else {
				((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
				adView.getAdvertiserView().setVisibility(View.VISIBLE);
			}


			// This method tells the Google Mobile Ads SDK that you have finished populating your
			// native ad view with this native ad.
			adView.setNativeAd(nativeAd);

			return adView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//endregion
}

/*
 * Stand-in for Unity Ads (not served); no network: initialization completes but no placement
 * ever has an ad, so every show and banner load fails through its failure callback.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message);
}

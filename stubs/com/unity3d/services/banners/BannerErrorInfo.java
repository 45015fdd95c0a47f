/*
 * Stand-in for Unity Ads (not served); no network: initialization completes but no placement
 * ever has an ad, so every show and banner load fails through its failure callback.
 */
package com.unity3d.services.banners;

/**
 * Why a banner failed to load.
 */
public class BannerErrorInfo {
    private final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

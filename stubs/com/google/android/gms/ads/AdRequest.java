/*
 * Stand-in for Google Mobile Ads (not served at the API the app calls); no network: every load
 * fails through its failure callback.
 */
package com.google.android.gms.ads;

/**
 * One ad request. With no network every request fails with ERROR_CODE_NETWORK_ERROR.
 */
public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final String NO_NETWORK_MESSAGE = "No network: the ad request could not be sent.";

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

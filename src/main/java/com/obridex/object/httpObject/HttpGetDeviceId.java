/*
 * Write-only request body of platform, device token and advertising id; setters only, and unset
 * fields stay null.
 */
package com.obridex.object.httpObject;

public class HttpGetDeviceId {
    private String platform;
    private String deviceToken;
    private String advertisingId;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
}

/*
 * Write-only request body of device id, platform, receipt and token; setters only, and the receipt
 * is stored as given without checks.
 */
package com.obridex.object.httpObject;

public class HttpSubscriptionReceipt {
    private String deviceId;
    private String platform;
    private String receipt;
    private String token;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

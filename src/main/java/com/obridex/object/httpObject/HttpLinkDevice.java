/*
 * Write-only request body of a token and a device id; setters only.
 */
package com.obridex.object.httpObject;

public class HttpLinkDevice {
    private String token;
    private String deviceId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

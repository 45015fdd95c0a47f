/*
 * Write-only request body of a device id and a token; setters only.
 */
package com.obridex.object.httpObject;

public class HttpLogout {
    private String deviceId;
    private String token;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Read-only reply: no setters, so its three fields come only from parsing and default to 0 or
 * null.
 */
package com.obridex.object.httpObject;

/**
 * status 1 means the user was registered.
 */
public class HttpRegistrationResponse {
    private int status;
    private String token;
    private String deviceId;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }
}

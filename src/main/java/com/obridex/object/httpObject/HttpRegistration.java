/*
 * Write-only request body wrapping a device id and a whole User object.
 */
package com.obridex.object.httpObject;

import com.obridex.object.User;

public class HttpRegistration {
    private String deviceId;
    private User user;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

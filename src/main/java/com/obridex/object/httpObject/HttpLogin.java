/*
 * Write-only request body of device id, email and password; setters only, so none can be read back
 * from it.
 */
package com.obridex.object.httpObject;

public class HttpLogin {
    private String deviceId;
    private String email;
    private String password;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

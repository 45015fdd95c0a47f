package com.obridex.object.httpObject;

public class HttpUpdateDeviceName {
    private String deviceId;
    private String deviceName;
    private String token;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Pairs the device id that shared something with the current device's id; both strings start null
 * and are set independently.
 */
package com.obridex.object.httpObject;

public class HttpShareDeviceId {
    private String sharedByDeviceId;
    private String currentDeviceId;

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        this.currentDeviceId = currentDeviceId;
    }

    public String getSharedByDeviceId() {
        return sharedByDeviceId;
    }

    public void setSharedByDeviceId(String sharedByDeviceId) {
        this.sharedByDeviceId = sharedByDeviceId;
    }
}

/*
 * Holds device fields as they arrive; only the name, the sync permission and the link time can be
 * changed through setters, while deviceId, platform, checkInAt and registeredDeviceId have getters
 * only.
 */
package com.obridex.object;

import java.util.Date;

/**
 * A device linked to the cloud account, as the server returns it. Dates travel as epoch
 * milliseconds.
 */
public class Device {
    private String deviceId;
    private String deviceName;
    private String platform;
    private boolean isSyncAllowed;
    /**
     * null until set or filled from a reply.
     */
    private Date linkAt;
    private Date checkInAt;
    private String registeredDeviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isSyncAllowed() {
        return isSyncAllowed;
    }

    public void setSyncAllowed(boolean syncAllowed) {
        isSyncAllowed = syncAllowed;
    }

    public Date getLinkAt() {
        return linkAt;
    }

    public void setLinkAt(Date linkAt) {
        this.linkAt = linkAt;
    }

    public Date getCheckInAt() {
        return checkInAt;
    }

    public String getRegisteredDeviceId() {
        return registeredDeviceId;
    }
}

/*
 * Result of a device check-in: whether sync is allowed, a VIP level and type, an activation code,
 * the VIP expiry as a Date, and a count of devices with sync allowed.
 */
package com.obridex.object.httpObject;

import java.util.Date;

public class HttpDeviceCheckInResponse {
    private boolean isSyncAllowed;
    private int vip;
    private String activationCode;
    /**
     * Held as a Date here, while HttpUpdateVip carries its expiry as a long, so moving a value
     * between the two needs a conversion.
     */
    private Date vipExpiryDate;
    private String vipType;
    /**
     * A long count that defaults to 0 when the field is not set.
     */
    private long totalDevicesIsSyncAllowed;

    public long getTotalDevicesIsSyncAllowed() {
        return totalDevicesIsSyncAllowed;
    }

    public void setTotalDevicesIsSyncAllowed(long totalDevicesIsSyncAllowed) {
        this.totalDevicesIsSyncAllowed = totalDevicesIsSyncAllowed;
    }

    /**
     * Follows the same pattern as HttpDataSyncResponse: the field keeps its is prefix, but the
     * accessors drop it.
     */
    public boolean isSyncAllowed() {
        return isSyncAllowed;
    }

    public void setSyncAllowed(boolean syncAllowed) {
        isSyncAllowed = syncAllowed;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public Date getVipExpiryDate() {
        return vipExpiryDate;
    }

    public void setVipExpiryDate(Date vipExpiryDate) {
        this.vipExpiryDate = vipExpiryDate;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}

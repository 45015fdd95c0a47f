/*
 * Request body for a VIP update: a token, an activation code, a VIP level as an int, an expiry as
 * a long and a VIP type string.
 */
package com.obridex.object.httpObject;

public class HttpUpdateVip {
    private String token;
    private String activationCode;
    /**
     * Stored as an int, which matches the int vip field in HttpDeviceCheckInResponse.
     */
    private int vip;
    /**
     * A long here, while HttpDeviceCheckInResponse holds its expiry as a Date, so a caller moving
     * an expiry between the two must convert it.
     */
    private long expiryDate;
    /**
     * A free-form string; the class does not check its value.
     */
    private String vipType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}

/*
 * Write-only request body; all six fields have setters only and no getters.
 */
package com.obridex.object.httpObject;

/**
 * expiryDate is epoch milliseconds.
 */
public class HttpInviteLink {
    private String token;
    private String deviceId;
    /**
     * The targets are doubles and vipCode an int, so fields left unset go out as 0 rather than
     * null.
     */
    private double monthlyTarget;
    private double yearlyTarget;
    private int vipCode;
    private long expiryDate;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMonthlyTarget(double monthlyTarget) {
        this.monthlyTarget = monthlyTarget;
    }

    public void setYearlyTarget(double yearlyTarget) {
        this.yearlyTarget = yearlyTarget;
    }

    public void setVipCode(int vipCode) {
        this.vipCode = vipCode;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }
}

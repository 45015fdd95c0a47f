/*
 * Data carrier with no logic that serves both directions. userId, password, coin and updatedAt
 * have setters only, so they are written here but never read back through this class. The other
 * fields have getters and setters and can be read after a reply is parsed.
 */
package com.obridex.object;

import java.util.Date;

/**
 * The cloud user: sent on registration and returned on login. Dates travel as epoch
 * milliseconds.
 */
public class User {
    private String userId;
    private String email;
    /**
     * No getter, so the password leaves this object only through serialization.
     */
    private String password;
    private String token;
    private String activationCode;
    private int vip;
    private String vipType;
    /**
     * null until set or parsed; nothing here ties it to vip or vipType.
     */
    private Date vipExpiryDate;
    /**
     * Defaults to 0 and, with no getter, is never read through this class.
     */
    private int coin;
    private Date createdAt;
    private Date updatedAt;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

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

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public Date getVipExpiryDate() {
        return vipExpiryDate;
    }

    public void setVipExpiryDate(Date vipExpiryDate) {
        this.vipExpiryDate = vipExpiryDate;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}

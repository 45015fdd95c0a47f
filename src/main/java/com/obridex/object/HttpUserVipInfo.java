/*
 * Public-field carrier for VIP validity, code, expiry and coin values plus a server clock reading;
 * every field starts at its Java default of false or 0.
 */
package com.obridex.object;

public class HttpUserVipInfo {
    public boolean isValid;
    public int vipCode;
    public long expiryDate;
    public long currentSystemTime;
    public long coin;
    public boolean isInsertBefore;
}

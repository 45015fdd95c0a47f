package com.obridex.object.moneyTribe;

/**
 * One member of a money tribe. checkInAt is epoch milliseconds; adminLevel 1 or lower marks an
 * admin.
 */
public class MemberInfo {
    private String email;
    private String deviceName;
    private String deviceId;
    private String platform;
    private int adminLevel;
    private long checkInAt;

    public String getEmail() {
        return email;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlatform() {
        return platform;
    }

    public int getAdminLevel() {
        return adminLevel;
    }

    public long getCheckInAt() {
        return checkInAt;
    }
}

/*
 * Holds per-device state: unlock flags, backup switches and times for three targets, budgets,
 * sign-in fields and the pending HTTP list. GlobalData saves it as JSON. The constructor sets
 * number and flag defaults, and initData then fills any strings and the pending list that are
 * still null, so both must run before the fields are read.
 */
package com.obridex.model;

import com.obridex.library.SimpleEncryption;
import com.obridex.object.httpObject.HttpDataPendingList;

public class LocalData {
    public boolean isAdsRemoved;
    public boolean isPcAppUnlocked;
    public boolean isAllFeatureUnlocked;
    public long nextVideoRewardTime;
    public boolean isSdCardBackupOn;
    public boolean isGoogleDriveBackupOn;
    public boolean isDropboxBackupOn;
    public long lastBackupDateSdCard;
    public long lastBackupDateGoogleDrive;
    public long lastBackupDateDropbox;
    public int sdCardLatestBackup;
    public int googleDriveLatestBackup;
    public int dropboxLatestBackup;
    public boolean isSyncAllowed;
    public boolean isDefaultFormat;
    public double monthlyBudget;
    public double yearlyBudget;
    public String deviceId;
    public String sharedByDeviceId;
    public String email;
    public String token;
    public HttpDataPendingList httpDataPendingList;
    public String activationCode;
    public String advertisingId;
    public String vipType;
    public int vipCode;
    public long vipExpiryDate;
    public String exportFormat;
    public String deviceToken;
    public String passcode;
    public int coin;

    public void initData() {
        if (deviceId == null) deviceId = "";
        if (sharedByDeviceId == null) sharedByDeviceId = "";
        if (httpDataPendingList == null) httpDataPendingList = new HttpDataPendingList();
        if (email == null) email = "";
        if (token == null) token = "";
        if (activationCode == null) activationCode = "";
        // A token is generated only when none exists, so an existing one survives later initData
        // calls.
        if (deviceToken == null) deviceToken = SimpleEncryption.encode();
        // vipType falls back to the text NONE rather than an empty string.
        if (vipType == null) vipType = "NONE";
        if (exportFormat == null) exportFormat = "dd/MM/yy h:mm a";
        if (passcode == null) passcode = "";
        if (advertisingId == null) advertisingId = "";
    }

    public LocalData() {
        isDefaultFormat = true;
        // Each backup target starts at 7; the yearly budget of 12,000 is twelve times the monthly
        // 1,000.
        sdCardLatestBackup = 7;
        googleDriveLatestBackup = 7;
        dropboxLatestBackup = 7;
        monthlyBudget = 1000;
        yearlyBudget = 12000;
        isAdsRemoved = false;
        isPcAppUnlocked = false;
        isAllFeatureUnlocked = false;
        nextVideoRewardTime = 0;
    }
}

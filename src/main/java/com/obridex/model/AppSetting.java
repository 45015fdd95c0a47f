/*
 * Holds the app-wide settings that GlobalData serializes to JSON and saves. Callers read and write
 * the public fields directly, and initData swaps missing lists, strings and print settings for
 * empty defaults, so no null checks are needed after it runs.
 */
package com.obridex.model;

import com.obridex.object.PrintSingleTransSetting;

import java.util.ArrayList;
import java.util.List;

public class AppSetting {
    public int databaseVersion;
    public long creationDate;
    public String selectedAccountId;
    public boolean isAutoBackupOn;
    public List<ReminderData> reminderDataList;
    public List<NotificationData> notificationDataList;
    public String moneyTribeInviteLink;
    public long categoryServerUpdateAt;
    public long transactionServerUpdateAt;
    public long budgetServerUpdateAt;
    public long accountServerUpdateAt;
    public long repeatTransactionServerUpdateAt;
    public long currencyServerUpdateAt;
    public long deleteHistoryServerUpdatedAt;
    public String desktopPasscode;
    public boolean isPasscodeRequired;
    public PrintSingleTransSetting printSingleTransSetting;

    public void initData() {
        if (reminderDataList == null) reminderDataList = new ArrayList<>();
        if (selectedAccountId == null) selectedAccountId = "";
        // A zero creation date, as when the field was absent, becomes the current time, and
        // GlobalData.getDayCount counts days from it. The per-table server update times are left
        // untouched.
        if (creationDate == 0) creationDate = System.currentTimeMillis();
        if (notificationDataList == null) notificationDataList = new ArrayList<>();
        if (moneyTribeInviteLink == null) moneyTribeInviteLink = "";
        if (desktopPasscode == null) desktopPasscode = "";
        if (printSingleTransSetting == null) printSingleTransSetting = new PrintSingleTransSetting();

    }


}

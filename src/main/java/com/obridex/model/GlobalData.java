/*
 * Keeps process-wide state shared across screens: settings, local data, the database handle,
 * accounts with an id lookup, screen size, ad and billing helpers, and live screen references. One
 * instance is reached through getInstance and rebuilt if it has been cleared. Its Gson turns
 * settings and local data into JSON, which the two save methods encode and write to preferences.
 */
package com.obridex.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.obridex.Constant.SaveKey;
import com.obridex.MainActivity;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.backupRestore.autobackup.AutoBackupSdCardFragment;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.AppDatabase;
import com.obridex.database.entity.Account;
import com.obridex.library.MyEncryption;
import com.obridex.library.MySharePreferences;
import com.obridex.library.googleIap.GoogleIAP;
import com.obridex.library.mobile_ads.MyMobileAds;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalData {
    private static GlobalData ourInstance = new GlobalData();
    public Gson gson;
    public long friendReferralDate = 1634313600000L;
    public AppSetting appSetting;
    public LocalData localData;
    public AppDatabase appDatabase;
    public int screenWidth;
    public int screenHeight;
    public MyMobileAds myMobileAds;
    public GoogleIAP googleIAP;
    public String market = "GOOGLE_PLAY";
    public List<Account> accounts;
    public Map<String, Account> accountIdMap;
    public long showTime;
    public boolean isDeviceCheckInDone;
    public boolean isCheckingHttpPendingList;
    public String callbackString;
    public long cameraCoolDownTime;
    public boolean isTutorialOn;
    public boolean isDebug;

    public MainActivity mainActivity = null;
    public MenuFragment menuFragment = null;
    public TransactionAddFragment transactionAddFragment = null;
    public AutoBackupSdCardFragment autoBackupSdCardFragment = null;
    public SettingListFragment settingListFragment = null;
    private long dayCount;

    /**
     * Rebuilds after clearInstance; the new object starts with constructor defaults, so settings,
     * local data and the database handle must be set again.
     */
    public static GlobalData getInstance() {
        if (ourInstance == null) {
            ourInstance = new GlobalData();
        }
        return ourInstance;
    }

    /**
     * Only the static reference and screen fields are nulled, so a caller still holding this
     * object keeps its other fields while getInstance hands out a fresh one.
     */
    public void clearInstance() {
        ourInstance = null;
        mainActivity = null;
        menuFragment = null;
        transactionAddFragment = null;
        autoBackupSdCardFragment = null;
        settingListFragment = null;
    }

    private GlobalData() {
        dayCount = 0;
        appDatabase = null;
        // Dates are written as epoch milliseconds and read back from that number, so saved JSON
        // holds dates as plain longs.
        gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, typeOfT, context) -> new Date(json.getAsJsonPrimitive().getAsLong()))
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, typeOfSrc, context) -> new JsonPrimitive(src.getTime()))
                .create();
        screenHeight = 0;
        screenWidth = 0;
        accounts = new ArrayList<>();
        accountIdMap = new HashMap<>();
        showTime = 0;
        isDeviceCheckInDone = false;
        isCheckingHttpPendingList = false;
        callbackString = "";
        cameraCoolDownTime = 0;
        isTutorialOn = false;
        isDebug = false;
    }

    /**
     * Writes the JSON of localData, passed through MyEncryption.encode, under the local-data key
     * and commits it; saveAppSettingData does the same for appSetting under the setting key.
     */
    public void saveLocalData() {
        String jsonString = this.gson.toJson(localData);
        String encoded = MyEncryption.encode(jsonString);
        MySharePreferences.getInstance().getEditor().putString(SaveKey.LOCAL_DATA, encoded);
        MySharePreferences.getInstance().getEditor().commit();
    }

    public void saveAppSettingData() {
        String jsonString = this.gson.toJson(appSetting);
        String encoded = MyEncryption.encode(jsonString);
        MySharePreferences.getInstance().getEditor().putString(SaveKey.SETTING, encoded);
        MySharePreferences.getInstance().getEditor().commit();
    }

    /**
     * Returns null for any id not loaded by initGlobalAccounts.
     */
    public Account getAccountByAccountId(String accountId) {
        return accountIdMap.get(accountId);
    }


    /**
     * Both collections are cleared before refilling; with duplicate ids the list keeps every entry
     * but the map keeps the last.
     */
    public void initGlobalAccounts(List<Account> accountList) {
        accounts.clear();
        accountIdMap.clear();
        for (Account eachAccount : accountList) {
            accounts.add(eachAccount);
            accountIdMap.put(eachAccount.getAccountId(), eachAccount);
        }
    }

    /**
     * Recomputes when the cache is zero or a refresh is asked for; throws a NullPointerException
     * if appSetting is not loaded.
     */
    public long getDayCount(boolean isRefresh) {
        if (dayCount == 0 || isRefresh) {
            AppSetting appSetting = GlobalData.getInstance().appSetting;
            long time = appSetting.creationDate;
            // Whole days counted from one: created 36 hours ago gives 129,600,000 / 86,400,000 =
            // 1, plus 1 = 2.
            dayCount = (System.currentTimeMillis() - time) / (24 * 60 * 60 * 1000) + 1;
        }
        return dayCount;
    }
}

/*
 * Backup payload header: a format version defaulting to 2, a platform tag defaulting to "ANDROID",
 * and an AppSetting that starts null until filled.
 */
package com.obridex.object;

import com.obridex.model.AppSetting;

public class BackupInfo {
    public int version = 2;
    public String platform = "ANDROID";
    public AppSetting appSetting = null;
}

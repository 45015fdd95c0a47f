/*
 * Notification schedule entry; a new one is disabled, set to 1:01 PM, with an empty identifier.
 */
package com.obridex.model;

public class NotificationData {
    public boolean isEnabled;
    public String timeString;
    public String identifier;

    public NotificationData() {
        isEnabled = false;
        timeString = "1:01 PM";
        identifier = "";
    }
}

/*
 * Reminder schedule entry; a new one starts disabled at 1:01 PM with an empty calendar item
 * identifier.
 */
package com.obridex.model;

public class ReminderData {
    public boolean isEnable;
    public String timeString;
    public String calendarItemIdentifier;

    public ReminderData() {
        isEnable = false;
        timeString = "1:01 PM";
        calendarItemIdentifier = "";
    }
}

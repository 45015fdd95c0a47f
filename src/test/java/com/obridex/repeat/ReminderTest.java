/*
 * Tests daily reminders under Robolectric. Reminders are added through a TimePickerDialog from
 * Settings → Reminder, and the tests check the rows that are listed and the AlarmManager alarms,
 * which are read through ShadowAlarmManager. They fire one alarm to check the notification it
 * posts, and they toggle and delete reminders to see alarms cancelled and rescheduled. The
 * settings must survive a restart of the activity. reopen reaches the list through the menu and
 * Settings, add opens the picker and taps OK, and minuteOfDay turns trigger times into minutes of
 * the day in the default time zone.
 */
package com.obridex.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obridex.AppTest;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.reminder.ReminderListFragment;
import com.obridex.model.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Daily reminders added, toggled and deleted from Settings, and the notification their
 * alarm posts.
 */
public class ReminderTest extends AppTest {

    @Test
    public void addedRemindersScheduleDailyAlarmsWhoseBroadcastPostsTheNotification() throws Exception {
        // Taken before any add, so every trigger time can be checked to lie after it.
        long start = System.currentTimeMillis();
        View list = openReminders();
        // OK tapped twice: the second pick within a second of the first is ignored.
        add(list, 8, 30, 2);
        // Two taps on OK still give only one alarm.
        assertEquals(1, alarms().size());
        list = reopen();
        add(list, 21, 15, 1);

        // The rows show times in 12-hour form and in the order they were added.
        assertEquals("[8:30 AM, 9:15 PM]", times(list).toString());
        assertEquals(2, GlobalData.getInstance().appSetting.notificationDataList.size());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        List<Integer> minutes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Each reminder is a repeating wakeup alarm with a one-day interval.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The next time the picked time and 10 seconds come: today, or tomorrow once it has passed.
            assertTrue(alarm.getTriggerAtMs() > start && alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            // A freshly added reminder fires 10 seconds past the picked minute.
            assertEquals(10, at.get(Calendar.SECOND));
            minutes.add(minuteOfDay(alarm.getTriggerAtMs()));
        }
        java.util.Collections.sort(minutes);
        // 8:30 gives 8*60+30 = 510 and 21:15 gives 1275. The minutes are sorted because the order
        // of the scheduled alarms is not relied on.
        assertEquals("[510, 1275]", minutes.toString());

        // The alarm fires: AlarmReceiver posts the reminder, which opens the app.
        alarms.get(0).operation.send();
        settle();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertNotNull(notification);
        assertEquals(activity.getString(R.string.reminder_message), shadowOf(notification).getContentTitle().toString());
        // The notification's channel must exist for it to be shown.
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last intent saved in the content intent is the one that opens MainActivity.
        assertEquals(MainActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void toggleCancelsAndReschedulesAndDeleteCancelsForGood() {
        View list = openReminders();
        add(list, 7, 0, 1);
        list = reopen();
        add(list, 19, 45, 1);
        assertEquals(2, alarms().size());
        RecyclerView rows = list.findViewById(R.id.recycleView);

        // The first row is 7:00. Disabling it cancels its alarm and leaves only 19:45, which is
        // minute 1185.
        click(rows.getChildAt(0).findViewById(R.id.buttonEnabled));
        assertFalse(GlobalData.getInstance().appSetting.notificationDataList.get(0).isEnabled);
        assertEquals(1, alarms().size());
        assertEquals(19 * 60 + 45, minuteOfDay(alarms().get(0).getTriggerAtMs()));
        // Taken before re-enabling, as the lower bound for the new trigger.
        long reEnabledAt = System.currentTimeMillis();
        click(rows.getChildAt(0).findViewById(R.id.buttonEnabled));
        assertTrue(GlobalData.getInstance().appSetting.notificationDataList.get(0).isEnabled);
        assertEquals(2, alarms().size());

        // Deleting the 19:45 row leaves one row and one alarm.
        click(rows.getChildAt(1).findViewById(R.id.buttonDelete));
        assertEquals("[7:00 AM]", times(list).toString());
        assertEquals(1, alarms().size());
        // Re-enabled from its identifier: the seconds of the adding are kept, plus 10 seconds, at
        // the next time they come.
        String identifier = GlobalData.getInstance().appSetting.notificationDataList.get(0).identifier;
        // The identifier is "MoneyManager365_" followed by the millisecond time that the test
        // parses back.
        long added = Long.parseLong(identifier.replace("MoneyManager365_", ""));
        assertEquals(7 * 60, minuteOfDay(added));
        long trigger = alarms().get(0).getTriggerAtMs();
        assertEquals(minuteOfDay(added + 10_000), minuteOfDay(trigger));
        // The seconds and milliseconds within the minute match the identifier's time plus 10 s. If
        // the reminder was added at 7:00:42.5, it fires at 7:00:52.5.
        assertEquals((added + 10_000) % 60_000, trigger % 60_000);
        assertTrue(trigger > reEnabledAt && trigger <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        // The settings kept the change: the next start lists the one reminder, still on.
        controller.pause().stop().destroy();
        launch();
        list = reopen();
        assertEquals("[7:00 AM]", times(list).toString());
        // The row's toggle is read back after the restart.
        assertTrue(((android.widget.ToggleButton) ((RecyclerView) list.findViewById(R.id.recycleView)).getChildAt(0).findViewById(R.id.buttonEnabled)).isChecked());
    }

    private View openReminders() {
        // Launches the app before navigating to the list.
        launch();
        return reopen();
    }

    /** Settings → Reminder, from the menu; a screen already open is closed first. */
    private View reopen() {
        ReminderListFragment open = top(ReminderListFragment.class);
        // Backs out of an open list, so the list is always reached afresh.
        if (open != null) click(open.getView().findViewById(R.id.buttonBack));
        // Goes through the menu only when Settings is not already on top.
        if (top(SettingListFragment.class) == null) {
            click(R.id.buttonMenu);
            click(top(MenuFragment.class).getView().findViewById(R.id.layoutSetting));
        }
        click(top(SettingListFragment.class).getView().findViewById(R.id.buttonReminder));
        return top(ReminderListFragment.class).getView();
    }

    /** "+", then the time picked in the time picker and OK, tapped the given number of times. */
    private void add(View list, int hour, int minute, int taps) {
        click(list.findViewById(R.id.buttonAdd));
        // The latest dialog is the picker that "+" just opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // Each tap is made on the same dialog, so extra taps test that repeated picks are ignored.
        for (int i = 0; i < taps; i++) dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private List<String> times(View list) {
        // Settles first so the RecyclerView has laid out its rows. Only rows attached as children
        // are read.
        settle();
        RecyclerView recyclerView = list.findViewById(R.id.recycleView);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            times.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.textViewTime)).getText().toString());
        }
        return times;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Lists the alarms that are still scheduled, so cancelled ones drop out.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static int minuteOfDay(long millis) {
        // Uses the default time zone, so the result is the wall-clock minute, for example 8:30
        // gives 510.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}

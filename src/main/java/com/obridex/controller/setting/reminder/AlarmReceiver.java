/*
 * Posts the reminder notification each time its broadcast arrives. Tapping the notification opens
 * MainActivity with its parent back stack rebuilt. Every reminder uses notification id 0, so a new
 * one replaces the one already shown instead of stacking. Exceptions are caught and printed so
 * none propagate out of onReceive.
 */
package com.obridex.controller.setting.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.obridex.MainActivity;
import com.obridex.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Must equal the channel id that ReminderListFragment creates; on Android O and later, a
     * notification posted to a channel that does not exist is not shown.
     */
    static final String CHANNEL_ID = "moneymanager365";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent resultIntent = new Intent(context, MainActivity.class);
            // Create the TaskStackBuilder and add the intent, which inflates the back stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Get the PendingIntent containing the entire back stack
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder;
            // The accent color is set only on Lollipop and later; older versions get the small
            // icon alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setColor(-16776961);
            } else {
                builder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.icon_notification);
            }
            Notification notification = builder
                    .setContentTitle(context.getString(R.string.reminder_message))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(resultPendingIntent)
                    .build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each reminder overwrite the previous notification.
            notificationManager.notify(0, notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

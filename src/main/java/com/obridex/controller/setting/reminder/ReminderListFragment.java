/*
 * Keeps a list of daily reminder times. Each reminder is a NotificationData stored in the app
 * settings and backed by a repeating AlarmManager alarm, whose broadcast AlarmReceiver turns into
 * a notification. Picking a time adds an entry, saves the settings and schedules its alarm. The
 * row toggle reschedules or cancels the alarm, and delete cancels it and removes the entry. The
 * PendingIntent request code comes from the last eight digits of the entry's identifier, which
 * embeds the reminder time in milliseconds, so the same code can be rebuilt later to cancel the
 * alarm.
 */
package com.obridex.controller.setting.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.model.AppSetting;
import com.obridex.model.GlobalData;
import com.obridex.model.NotificationData;
import com.obridex.widget.customize.MyTableViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderListFragment extends BaseFragment {

    View rootView;

    /**
     * Shared with AlarmReceiver; both must post to the channel createNotificationChannel
     * registers.
     */
    static final String CHANNEL_ID = "moneymanager365";

    /**
     * These are read from GlobalData when the fragment is constructed. mainActivity is the context
     * used for alarms, receiver registration and the notification manager.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    GlobalData globalData = GlobalData.getInstance();
    AppSetting appSetting = GlobalData.getInstance().appSetting;

    SimpleDateFormat timePickerDisplayFormat = new SimpleDateFormat("h:mm a");
    /**
     * initView replaces this with the settings' own list, so adds and removes here edit the stored
     * settings directly, and saveAppSettingData persists them.
     */
    private List<NotificationData> notificationDataList = new ArrayList<>();
    /**
     * Formats the row text, so 20:30 is stored as "8:30 PM".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");

    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The time of the last accepted time-picker confirmation, used to ignore a repeat within one
     * second.
     */
    private long addReminderTime = 0;

    /**
     * The receiver currently registered for reminder broadcasts, so only one is active at a time.
     */
    private static AlarmReceiver alarmReceiver;

    public ReminderListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_reminder_list, container, false);
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        // The recycler must exist before initView, because initView notifies its adapter.
        initNotification();
        initButtonCallBack();
        initRecycleView();
        initView();
        initNativeAds(rootView);
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonAdd = rootView.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDialog = getTimePickerDialog(Calendar.getInstance());
                timePickerDialog.show();
                closeKeyboard(rootView);
            }
        });
    }

    private void initNotification() {
        // The channel is created on a background thread; any failure there is caught and printed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createNotificationChannel();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter  = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initView() {
        // This is an alias, not a copy: later edits to notificationDataList change appSetting.
        notificationDataList = appSetting.notificationDataList;
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Schedules a daily RTC_WAKEUP alarm 10 seconds after date; picking 8:30 fires at 8:30:10 each
     * day. A trigger time already in the past moves to its next daily occurrence.
     */
    private void setNotification(Date date, int requestCode){
        // The action and the default category must match the IntentFilter below and the intent in
        // cancelAlarm. PendingIntent lookup compares action and categories, so a mismatch would
        // leave cancelAlarm unable to find this alarm.
        Intent alarmIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        alarmIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The request code keeps each reminder's PendingIntent distinct. FLAG_UPDATE_CURRENT
        // reuses an existing one with the same code, and AlarmManager replaces any alarm already
        // set for that PendingIntent, so re-enabling does not add a second alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(mainActivity, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, 10);
        // This loop matters for re-enabled entries, whose date comes from the identifier and can
        // be several days old. It advances one day at a time until the trigger lies in the future.
        while (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(mainActivity.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, broadcast);

        IntentFilter intentFilter = new IntentFilter("android.media.action.DISPLAY_NOTIFICATION");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        if (alarmReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered with this activity. Catching it lets the new receiver still be
                // registered.
                mainActivity.unregisterReceiver(alarmReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        alarmReceiver = new AlarmReceiver();
        mainActivity.registerReceiver(alarmReceiver, intentFilter);
    }

    /**
     * Parses the identifier's last eight characters as an int, so an identifier ending in 00012345
     * gives 12345. Eight digits always fit in an int. A shorter identifier, or a non-digit in
     * those characters, gives 0.
     */
    private int getRequestCode(String identifier){
        try {
            String rsString = identifier.substring(identifier.length() - 8);
            return Integer.parseInt(rsString);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The toggle recovers the Date by stripping this exact prefix, so the prefix must stay in step
     * with that replace call.
     */
    private String createIdentifier(Date date){
        return "MoneyManager365_" + date.getTime();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageViewBackground;
            public Button buttonDelete;
            public TextView textViewTime;
            public ToggleButton buttonEnabled;

            public ViewHolder(View vv) {
                super(vv);

                imageViewBackground = vv.findViewById(R.id.imageViewBackground);
                buttonDelete = vv.findViewById(R.id.buttonDelete);
                textViewTime = vv.findViewById(R.id.textViewTime);
                buttonEnabled = vv.findViewById(R.id.buttonEnabled);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_reminder_list_item, parent, false);
            ViewHolder vh = new MyAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // The entry is captured as final so the listeners act on this object rather than on a
            // position that can shift after a delete.
            final NotificationData notificationData = notificationDataList.get(i);

            viewHolder.textViewTime.setText(notificationData.timeString);
            viewHolder.buttonEnabled.setChecked(notificationData.isEnabled);

            viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The code is rebuilt from the identifier to cancel the alarm before the entry
                    // is removed; then the list is saved and redrawn.
                    int reqCode = getRequestCode(notificationData.identifier);
                    cancelAlarm(reqCode);
                    notificationDataList.remove(notificationData);
                    globalData.saveAppSettingData();

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

            viewHolder.buttonEnabled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // isChecked already holds the new state when the click arrives. The
                        // rebuilt date keeps the seconds and milliseconds from the moment the
                        // entry was created, because the identifier was made before seconds were
                        // zeroed. setNotification then rolls it forward to the next future
                        // occurrence.
                        if(viewHolder.buttonEnabled.isChecked()){
                            int requestCode = getRequestCode(notificationData.identifier);
                            Long timeLong = Long.parseLong(notificationData.identifier.replace("MoneyManager365_", ""));
                            Date date = new Date(timeLong);
                            notificationData.isEnabled = true;
                            globalData.saveAppSettingData();
                            setNotification(date, requestCode);
                        } else {
                            int requestCode = getRequestCode(notificationData.identifier);
                            notificationData.isEnabled = false;
                            globalData.saveAppSettingData();
                            cancelAlarm(requestCode);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // The helper receives the position and the list size so it can pick each row's
            // background by where the row sits.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, i, notificationDataList.size());
        }

        @Override
        public int getItemCount() {
            return notificationDataList.size();
        }
    }

    private void cancelAlarm(int requestCode){
        Intent alarmIntent;
        PendingIntent broadcast;
        AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(mainActivity.ALARM_SERVICE);
        alarmIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        alarmIntent.addCategory(Intent.CATEGORY_DEFAULT);
        for(int i=0;i<5;i++){
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a reminder
            // that was never scheduled leads to no cancel call.
            broadcast = PendingIntent.getBroadcast(mainActivity, requestCode, alarmIntent, PendingIntent.FLAG_NO_CREATE);
            if(broadcast!=null){
                alarmManager.cancel(broadcast);
            }
        }
    }

    private void testNotification(){
        long when = System.currentTimeMillis() + 1000;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                .setWhen(when)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle("Money Manager 365")
                .setContentText(getString(R.string.reminder_message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
    }

    private void createNotificationChannel(){
        // Channels exist only from Android O on. Creating a channel whose id already exists
        // updates its name and description instead of adding a duplicate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            NotificationManager notificationManager = mainActivity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private TimePickerDialog getTimePickerDialog(Calendar specifyCalendarDate){
        // The dialog opens at the given calendar's hour and minute, and uses a 24-hour clock when
        // the system setting asks for one.
        return new TimePickerDialog(getLifecycleActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker time, int hourOfDay, int minute) {
                // Prevent close dialog then open this dialog again
                if(System.currentTimeMillis() - addReminderTime < 1000){
                    return;
                }
                // Records the accepted time; a second onTimeSet 400 ms later sees a difference
                // under 1000 and returns without adding a duplicate entry.
                addReminderTime = System.currentTimeMillis();

                // The calendar keeps today's date and the current seconds and milliseconds. If the
                // chosen time has already passed today, setNotification moves the first trigger to
                // the next day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);

                NotificationData notificationData = new NotificationData();
                Date date = calendar.getTime();
                notificationData.identifier = createIdentifier(date);
                notificationData.isEnabled = true;
                notificationData.timeString = simpleDateFormat.format(date);
                notificationDataList.add(notificationData);
                globalData.saveAppSettingData();

                // Seconds are zeroed only after the identifier and timeString are fixed, and
                // milliseconds are left as they are. So picking 8:30 schedules 8:30:10 plus those
                // leftover milliseconds, while the identifier keeps the unzeroed time.
                calendar.set(Calendar.SECOND, 0);
                date = calendar.getTime();
                setNotification(date, getRequestCode(notificationData.identifier));
                myAdapter.notifyDataSetChanged();
            }
        },
        specifyCalendarDate.get(specifyCalendarDate.HOUR_OF_DAY),
        specifyCalendarDate.get(specifyCalendarDate.MINUTE),
        DateFormat.is24HourFormat(getLifecycleActivity()));
    }

    /**
     * Holds the dialog built on each press of the add button.
     */
    TimePickerDialog timePickerDialog;

}

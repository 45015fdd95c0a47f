/*
 * Dialog-styled account screen that shows the signed-in email and VIP code, the account's devices
 * in a list and a device-count label. It also has controls to sign out, change the password and
 * open a device's details. init wires the views, requests the device list from the server and may
 * start a full data sync. If a sync is already running, it shows an overlay and polls until the
 * sync ends. The reply is reordered so this device comes first, stored in deviceList, and drives
 * both the adapter and updateLabel. Back and Sign Out are refused while DbSyncUtils reports a sync
 * in progress, and callers set the logout listener and sync flag through the setters.
 */
package com.obridex.controller.setting.cloudAccount;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obridex.Constant.Platform;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.MyUtils;
import com.obridex.library.http.HttpPost;
import com.obridex.library.http.HttpUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.Device;
import com.obridex.object.httpObject.HttpDeviceList;
import com.obridex.object.httpObject.HttpLogout;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudAccountViewFragment extends BaseFragment {
    /**
     * Notified by signOut after the local credentials are cleared and saved, just before the
     * dialog closes.
     */
    public interface OnLogoutListener
    {
        void onLogout();
    }

    View rootView;
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    /**
     * Self reference for use inside anonymous listener classes, where this points to the listener
     * instead.
     */
    CloudAccountViewFragment cloudAccountViewFragment = this;
    private LocalData localData = GlobalData.getInstance().localData;
    private GlobalData globalData = GlobalData.getInstance();

    /**
     * Backs MyAdapter. onReadDeviceSuccess replaces it as a whole rather than editing it, so
     * notifyDataSetChanged must follow each swap.
     */
    private List<Device> deviceList = new ArrayList<>();

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConstraintLayout constraintLayoutDataSyncing;

    private TextView textViewEmail;
    private TextView textViewVipCode;
    private TextView textViewManageDevice;
    private TextView textViewErrorMessage;

    /**
     * Read and cleared by performFullDataSync; set through setFullDataSyncNeeded or after a device
     * link succeeds.
     */
    private boolean isFullDataSyncNeeded = false;

    /**
     * Count of all listed devices, sync-allowed or not. It starts at 1 so updateLabel shows no
     * over-limit warning before the list arrives.
     */
    private int totalDevice = 1;
    /**
     * Set by updateLabel; while true, the over-limit warning takes priority over the link-status
     * message.
     */
    private boolean isExceedDeviceSync = false;

    private OnLogoutListener onLogoutListener;

    public CloudAccountViewFragment() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_account_view, container, false);
        init();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {super.onPause(); }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void init()
    {
        textViewEmail = rootView.findViewById(R.id.textViewEmail);
        textViewVipCode = rootView.findViewById(R.id.textViewVipCode);
        textViewManageDevice = rootView.findViewById(R.id.textViewManageDevice);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        constraintLayoutDataSyncing = rootView.findViewById(R.id.constraintLayoutDataSyncing);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        // The sync overlay starts hidden; checkFullDataSyncProgress shows it only if a sync is
        // already running.
        constraintLayoutDataSyncing.setVisibility(View.INVISIBLE);

        initButtonCallBack();
        initRecycleView();
        initTextView();
        initSwipeRefresh();

        // Texts and label are first built from saved data, then refreshed when the server list
        // arrives. The progress check runs after performFullDataSync, so if that call marks a sync
        // as running, the overlay and polling start here.
        readDeviceList();
        performFullDataSync();
        checkFullDataSyncProgress();
    }

    private void initRecycleView()
    {
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initSwipeRefresh()
    {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A pull reloads the list; the error path and the null-result path both stop the
                // refresh spinner.
                readDeviceList();
            }
        });
    }

    private void initTextView()
    {
        textViewEmail.setText(localData.email);
        // The VIP code is shown even when it is 0; updateLabel is what branches on it.
        textViewVipCode.setText("VIP " + localData.vipCode);
        // Visibility and text are reset on every call because onReadDeviceSuccess calls this
        // again, and updateLabel may then hide the view or set a warning.
        textViewErrorMessage.setVisibility(View.VISIBLE);
        textViewErrorMessage.setText("");

        updateLabel();
    }

    private void initButtonCallBack()
    {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing is refused while a sync is running, and a message is shown instead.
                if(DbSyncUtils.getInstance().isSyncing)
                {
                    displayMessage("", getString(R.string.data_syncing));
                }
                else
                {
                    dismiss();
                }
            }
        });

        Button buttonSignOut = rootView.findViewById(R.id.buttonSignOut);
        buttonSignOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(DbSyncUtils.getInstance().isSyncing)
                {
                    displayMessage(getString(R.string.sign_out), getString(R.string.please_wait_till_the_syncing_finish));
                }
                else
                {
                    String message = getString(R.string.are_you_sure_you_want_to_sign_out);
                    // The constant is on the left, so a null vipType just skips the extra warning
                    // instead of throwing.
                    if ("MANUALLY".equals(localData.vipType))
                    {
                        message += getString(R.string.you_vip_will_be_removed);
                    }

                    YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                    yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
                    yesNoDialogFragment.setTitle(getString(R.string.sign_out));
                    yesNoDialogFragment.setMessage(message);
                    yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                        @Override
                        public void onYesClick()
                        {
                            signOut();
                        }
                    });
                    yesNoDialogFragment.showInstantly();
                }
            }
        });

        Button buttonChangePassword = rootView.findViewById(R.id.buttonChangePassword);
        buttonChangePassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                changePasswordFragment.show();
            }
        });
    }

    private void updateLabel()
    {
        // A positive VIP code means no device limit. Otherwise the label shows sync-allowed
        // devices out of 3; e.g. 2 allowed out of 4 listed gives "(2/3)".
        if(localData.vipCode > 0)
        {
            textViewManageDevice.setText(R.string.manage_device_unlimited);
            textViewManageDevice.setTextColor(Color.parseColor("#6C6C71"));
        }
        else
        {
            String deviceCount = Integer.toString(getTotalDeviceSync()) + "/3";
            String text = getString(R.string.manage_device) + "(" + deviceCount + ")";
            textViewManageDevice.setText(text);

            int deviceCountTextColor = Color.parseColor("#08B712");

            // The limit test uses totalDevice, which counts every listed device, not the
            // sync-allowed count shown. So 4 devices with 2 allowed reads "(2/3)" yet is shown in
            // red with the warning.
            if(totalDevice > 3)
            {
                isExceedDeviceSync = true;
                deviceCountTextColor = Color.RED;

                textViewErrorMessage.setText(R.string.exceed_devices_warning);
            }
            else
            {
                isExceedDeviceSync = false;
            }

            // Colors only the count substring inside the label text: green normally, red over the
            // limit.
            MyUtils.setTextViewColor(textViewManageDevice, text, deviceCount, deviceCountTextColor);

            // Returning here keeps the link-status branch below from overwriting the over-limit
            // warning.
            if(isExceedDeviceSync)
            {
                return;
            }

            // isSyncAllowed comes from this device's entry in the last device list read, or its
            // saved value if none was found.
            if(globalData.localData.isSyncAllowed)
            {
                textViewErrorMessage.setVisibility(View.INVISIBLE);
            }
            else
            {
                textViewErrorMessage.setVisibility(View.VISIBLE);
                textViewErrorMessage.setText(R.string.device_is_not_link_message);
            }
        }
    }

    private void readDeviceList()
    {
        HttpPost httpPost = new HttpPost();
        // Sends the raw token as the body, not JSON, unlike the other requests in this class.
        httpPost.request("get-device-list-order-by-check-in-time", localData.token);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    // Any exception thrown while applying the reply to the views is discarded
                    // without logging.
                    onReadDeviceSuccess(resultString);
                } catch (Exception e) {
                }
            }
        });

        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onReadDeviceSuccess(String resultString)
    {
        HttpDeviceList result = globalData.gson.fromJson(resultString, HttpDeviceList.class);
        // Gson returns null for an empty body; the spinner is stopped and the current list is
        // kept.
        if (result == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        List<Device> tempList = new ArrayList<Device>();

        // Two passes put this device first and keep server order for the rest: [A, B(this), C]
        // becomes [B, A, C]. The first pass also copies this device's sync permission into
        // localData; if the device is absent, the old value stays.
        for (Device device : result.getDeviceList()) {
            if (device.getDeviceId().equals(localData.deviceId)) {
                tempList.add(device);
                localData.isSyncAllowed = device.isSyncAllowed();
                break;
            }
        }

        for (Device device : result.getDeviceList()) {
            if (device.getDeviceId().equals(localData.deviceId) == false) {
                tempList.add(device);
            }
        }

        cloudAccountViewFragment.deviceList = tempList;
        totalDevice = tempList.size();
        // Persists localData so the updated isSyncAllowed survives a restart.
        globalData.saveLocalData();

        // Rebuilds the texts and the label from the new list before the adapter redraws.
        initTextView();
        myAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void checkFullDataSyncProgress()
    {
       // Polls once per second on a background thread for at most 60 checks, then clears isSyncing
       // and restores the views on the UI thread.
       if(DbSyncUtils.getInstance().isSyncing)
       {
           displayDataSyncIndicator();

           Thread thread = new Thread(new Runnable()
           {
               @Override
               public void run()
               {
                   try {
                       int i = 0;
                       while(true)
                       {
                           try
                           {
                               //try maximum 60 seconds only
                               Thread.sleep(1000);
                           }
                           catch (Exception e)
                           {

                           }

                           if(DbSyncUtils.getInstance().isSyncing == false)
                           {
                               break;
                           }
                           // Counts seconds waited; a sync still running after 60 one-second
                           // sleeps ends the loop anyway.
                           i++;

                           if(i >= 60)
                           {
                               break;
                           }
                       }

                       // Cleared even when the loop ended by timeout, which lets Back and Sign Out
                       // work again.
                       DbSyncUtils.getInstance().isSyncing = false;

                       // The view changes are posted to the UI thread because this code runs on
                       // the polling thread.
                       mainActivity.runOnUiThread(new Runnable()
                       {
                           @Override
                           public void run()
                           {
                               try {
                                   constraintLayoutDataSyncing.setVisibility(View.INVISIBLE);
                                   textViewErrorMessage.setVisibility(View.VISIBLE);
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       });
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           });
           thread.start();
       }
    }

    private void displayDataSyncIndicator()
    {
        constraintLayoutDataSyncing.setVisibility(View.VISIBLE);
        textViewErrorMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Counts only devices with sync allowed; 0 when the list is empty or not yet loaded.
     */
    private int getTotalDeviceSync()
    {
        int totalDeviceSync = 0;
        for (Device device: deviceList)
        {
            if(device.isSyncAllowed())
            {
                totalDeviceSync++;
            }
        }

        return totalDeviceSync;
    }

    public void performFullDataSync()
    {
        // The flag is cleared before the request, so a repeat call does nothing until the flag is
        // set again.
        if(isFullDataSyncNeeded == false)
        {
            return;
        }

        isFullDataSyncNeeded = false;

        // A null request means DbSyncUtils did not start a sync, so no listeners are attached.
        HttpPost httpPost = DbSyncUtils.getInstance().fullDataSync();
        if(httpPost == null)
        {
            return;
        }

        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try
                {
                    // The reply is processed on a separate thread through SyncBack, which hides
                    // the overlay when it finishes.
                    SyncBack syncBack = new SyncBack();
                    syncBack.resultString = resultString;
                    syncBack.start();

                    textViewErrorMessage.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // On failure the sync flag is cleared so Back and Sign Out work again, and the
                    // overlay is hidden.
                    DbSyncUtils.getInstance().isSyncing = false;
                    constraintLayoutDataSyncing.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void signOut()
    {
        // Must run before the token is cleared below, since it serializes the current token into
        // the logout request.
        performLogout();

        // VIP fields are reset only when a session token exists; with an empty token they are left
        // as they are.
        if(localData.token.isEmpty() == false)
        {
            localData.vipCode = 0;
            localData.vipExpiryDate = 0;
            localData.vipType = "NONE";
        }

        localData.token = "";
        localData.activationCode = "";

        if(localData.vipType != "MANUALLY")
        {
            String vipType = localData.vipType;
        }

        // Persists the cleared credentials and VIP fields before notifying the listener and
        // closing.
        globalData.saveLocalData();

        if(onLogoutListener != null)
        {
            onLogoutListener.onLogout();
        }

        dismiss();
    }

    private void performLogout()
    {
        HttpLogout httpLogout = new HttpLogout();
        httpLogout.setDeviceId(localData.deviceId);
        httpLogout.setToken(localData.token);

        final String dataString = globalData.gson.toJson(httpLogout);

        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("logout", dataString);
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                try
                {
                    // A failed logout is queued as pending HTTP data with the same endpoint and
                    // JSON body; a successful one needs no listener.
                    String url = "logout";
                    HttpUtils.addHttpDataPending(url, dataString, true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs DbSyncUtils.onFullDataSyncSuccess off the UI thread, then hides the sync overlay on the
     * UI thread.
     */
    class SyncBack implements Runnable {
        private Thread t;
        public String resultString;

        public SyncBack() {

        }

        public void run() {
            DbSyncUtils.getInstance().onFullDataSyncSuccess(resultString);

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    constraintLayoutDataSyncing.setVisibility(View.INVISIBLE);
                }
            });
        }

        public void start () {
            // Creates and starts the thread only once per instance; a second start call does
            // nothing.
            if (t == null) {
                t = new Thread(this, "");
                t.start();
            }
        }
    }

    public void setOnLogoutListener(OnLogoutListener onLogoutListener)
    {
        this.onLogoutListener = onLogoutListener;
    }

    /**
     * Takes effect only when performFullDataSync next runs, which happens at init or after a
     * device link succeeds.
     */
    public void setFullDataSyncNeeded(boolean isFullDataSyncNeeded)
    {
        this.isFullDataSyncNeeded = isFullDataSyncNeeded;
    }

    //Sub Class My Adapter
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView imageViewPlatform, imageViewBackground;
            public TextView textViewPlatform;
            public ImageView imageViewConnection;

            public ViewHolder(View v)
            {
                super(v);
                imageViewPlatform = v.findViewById(R.id.imageViewPlatform);
                textViewPlatform = v.findViewById(R.id.textViewPlatform);
                imageViewConnection = v.findViewById(R.id.imageViewConnection);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cloud_account_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final Device device = deviceList.get(position);

            // Looks up a drawable named icon_ plus the lowercase platform; a negative result falls
            // back to icon_web.
            int resId = MyUtils.getResId("icon_" + device.getPlatform().toLowerCase(), R.drawable.class);

            if(resId >= 0)
            {
                holder.imageViewPlatform.setImageResource(resId);
            }
            else
            {
                holder.imageViewPlatform.setImageResource(R.drawable.icon_web);
            }

            String deviceName = device.getDeviceName();

            // An empty device name falls back to the platform's simple name; onDeviceNameChanged
            // repeats the same rule.
            if(deviceName.isEmpty())
            {
                deviceName = Platform.getSimpleName(device.getPlatform());
            }

            holder.textViewPlatform.setText(deviceName);

            // This device's name is orange and the others black; the connection icon is tinted
            // green when sync is allowed, red otherwise.
            if(device.getDeviceId().equals(localData.deviceId))
            {
                holder.textViewPlatform.setTextColor(Color.parseColor("#FF8000"));
            }
            else
            {
                holder.textViewPlatform.setTextColor(Color.BLACK);
            }

            if(device.isSyncAllowed())
            {
                holder.imageViewConnection.setColorFilter(Color.GREEN);
            }
            else
            {
                holder.imageViewConnection.setColorFilter(Color.RED);
            }

            // MyTableViewUtils picks the row background from its position and the list size.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), holder.imageViewBackground, position, deviceList.size());

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DeviceViewFragment deviceViewFragment = new DeviceViewFragment();
                    deviceViewFragment.setDevice(device);
                    deviceViewFragment.setOnOwnDeviceLinkSuccessListener(new DeviceViewFragment.OnOwnDeviceLinkSuccessListener() {
                        @Override
                        public void onLinkSuccess() {
                            // Linking this device sets the flag and starts a full data sync at
                            // once.
                            isFullDataSyncNeeded = true;
                            performFullDataSync();
                            myAdapter.notifyDataSetChanged();
                        }
                    });

                    deviceViewFragment.setOnDeviceNameChangedListener(new DeviceViewFragment.OnDeviceNameChangedListener() {
                        @Override
                        public void onDeviceNameChanged() {
                            String deviceName = device.getDeviceName();

                            if(deviceName.isEmpty())
                            {
                                deviceName = Platform.getSimpleName(device.getPlatform());
                            }

                            // Updates the clicked row's text directly, then redraws all rows.
                            holder.textViewPlatform.setText(deviceName);
                            myAdapter.notifyDataSetChanged();
                        }
                    });

                    deviceViewFragment.setOnDeviceUnlinkSuccessListener(new DeviceViewFragment.OnDeviceUnlinkSuccessListener() {
                        @Override
                        public void onDeviceUnlinkSuccess() {
                            // Only recomputes the label from the current list; the list itself is
                            // not reloaded from the server.
                            updateLabel();
                            myAdapter.notifyDataSetChanged();
                        }
                    });

                    deviceViewFragment.show();
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return deviceList.size();
        }
    }
}

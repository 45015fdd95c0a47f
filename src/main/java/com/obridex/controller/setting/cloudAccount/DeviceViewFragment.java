/*
 * Shows one cloud-account device in a dialog and lets the user rename it or link and unlink it for
 * sync, posting each change to the server through HttpPost. setDevice must be called before the
 * view is created, because init reads the device at once. The rename and link callbacks then
 * change that same Device object in place and report through the three listener interfaces. While
 * an unlinked device's link time is under an hour old, a one-second Timer shows the remaining wait
 * and link requests are refused locally; the timer stops when the wait ends or in onDestroy.
 */
package com.obridex.controller.setting.cloudAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.http.HttpPost;
import com.obridex.library.http.HttpUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.Device;
import com.obridex.object.httpObject.HttpLinkDevice;
import com.obridex.object.httpObject.HttpUnlinkDevice;
import com.obridex.object.httpObject.HttpUpdateDeviceName;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceViewFragment extends BaseFragment {

    View rootView;
    GlobalData globalData = GlobalData.getInstance();
    LocalData localData = GlobalData.getInstance().localData;
    /**
     * Used only for the last check-in label: day of month, short month name, four-digit year and
     * 12-hour time with an am/pm marker.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy h:mm a");

    private TextView textViewDeviceName;
    private TextView textViewLink;
    private TextView textViewDeviceId;
    private TextView textViewLastCheckIn;
    private TextView textViewLinkTimer;
    private ProgressBar progressBar;

    private OnDeviceNameChangedListener onDeviceNameChangedListener;
    private OnDeviceUnlinkSuccessListener onDeviceUnlinkSuccessListener;
    private OnOwnDeviceLinkSuccessListener onOwnDeviceLinkSuccessListener;

    /**
     * Set by setDevice before the view is built. Every label and request payload is read from it,
     * and the rename and link callbacks write their results back into this same object.
     */
    private Device device;
    /**
     * Non-null only while the relink countdown is running. createTimer checks it so a second timer
     * is not started, and it is cancelled and cleared when the wait ends or the fragment is
     * destroyed.
     */
    private Timer deviceTimer;
    private SimpleDateFormat timeFormatter;
    /**
     * Wait after the last link or unlink before the device may be linked again: 3600 * 1000 ms,
     * which is one hour.
     */
    private final long DEFAULT_TIME_COUNTER = 3600 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown as a dialog with no title bar, using the app's dialog theme.
        int style = STYLE_NO_TITLE, theme = R.style.AppDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_device_view, container, false);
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
        // The TimerTask keeps posting label updates to the main activity from its own thread until
        // it is cancelled, so it is stopped here once the fragment goes away.
        if (deviceTimer != null) {
            deviceTimer.cancel();
            deviceTimer = null;
        }
    }

    private void init() {
        textViewDeviceName = rootView.findViewById(R.id.textViewDeviceName);
        textViewDeviceId = rootView.findViewById(R.id.textViewDeviceId);
        textViewLastCheckIn = rootView.findViewById(R.id.textViewLastCheckIn);
        textViewLink = rootView.findViewById(R.id.textViewLink);
        textViewLinkTimer = rootView.findViewById(R.id.textViewLinkTimer);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Both steps use the views found above, and initView also needs device to be set already.
        initButtonCallBack();
        initView();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonDeviceName = rootView.findViewById(R.id.buttonDeviceName);
        buttonDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.device_name));
                // Opens the editor on the current name; the dismiss handler below decides whether
                // anything changed.
                editTextFragment.setText(device.getDeviceName());
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String text) {
                        // Identical text means no update and no request. Otherwise the local
                        // object and label change first, then the request is sent and the listener
                        // is told, without waiting for the server's answer.
                        if (!device.getDeviceName().equals(text)) {
                            device.setDeviceName(text);
                            textViewDeviceName.setText(text);
                            onDeviceNameChanged();

                            if (onDeviceNameChangedListener != null) {
                                onDeviceNameChangedListener.onDeviceNameChanged();
                            }
                        }
                    }
                });
                editTextFragment.show();
            }
        });

        Button buttonLink = rootView.findViewById(R.id.buttonLink);
        buttonLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonLinkClicked();
            }
        });
    }

    private void initView() {
        textViewDeviceName.setText(device.getDeviceName());
        textViewDeviceId.setText(device.getDeviceId());
        textViewLastCheckIn.setText(simpleDateFormat.format(device.getCheckInAt()));
        textViewLinkTimer.setText("");
        progressBar.setVisibility(View.INVISIBLE);

        // The button text follows isSyncAllowed, and a countdown is only considered for a device
        // that is currently unlinked.
        updateButtonLink();
        checkLinkTimeLeft();
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    private void updateButtonLink() {
        if (device.isSyncAllowed()) {
            textViewLink.setText(R.string.unlink_this_device);
        } else {
            textViewLink.setText(R.string.link_this_device);
        }
    }

    /**
     * Starts the countdown when the device is unlinked and less than an hour has passed since its
     * link time. For example, a link time 20 minutes ago gives msPassed 1,200,000, which is below
     * 3,600,000, so the timer starts. A linked device returns at once, so its link time is never
     * read; an unlinked one needs a non-null link time.
     */
    private void checkLinkTimeLeft() {
        if (device.isSyncAllowed()) {
            return;
        }

        long msPassed = System.currentTimeMillis() - device.getLinkAt().getTime();
        if (msPassed < DEFAULT_TIME_COUNTER) {
            createTimer();
        }
    }

    /**
     * Ticks every second starting immediately and runs updateTimeLeftLabel on the main thread,
     * because the Timer thread may not touch views. It returns early when a timer already exists,
     * since onButtonLinkClicked can call this again while a countdown is running.
     */
    private void createTimer() {
        if (deviceTimer != null) {
            return;
        }

        deviceTimer = new Timer();
        if (timeFormatter == null) {
            timeFormatter = new SimpleDateFormat("d HH:mm:ss");
        }
        deviceTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                globalData.mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // An exception in one tick is printed and swallowed so it does not escape
                        // the posted Runnable.
                        try {
                            updateTimeLeftLabel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void updateTimeLeftLabel() {
        // Remaining wait as hours, minutes and seconds without zero padding. A link time 10
        // minutes and 5 seconds ago leaves 3,600,000 - 605,000 = 2,995,000 ms, so sec = 2995, min
        // = 49 and hour = 0, which gives 0:49:55.
        long msLeft = DEFAULT_TIME_COUNTER - (System.currentTimeMillis() - device.getLinkAt().getTime());

        long sec = msLeft / 1000;
        long min = sec / 60;
        long hour = min / 60;
        sec = sec % 60;
        min = min % 60;

        textViewLinkTimer.setText("" + hour + ":" + min + ":" + sec);

        // Once the full hour has passed, the timer stops itself and the label is cleared,
        // replacing the text just set. This runs on the main thread, so nulling deviceTimer here
        // lets createTimer start a fresh timer later.
        long msPassed = System.currentTimeMillis() - device.getLinkAt().getTime();
        if (msPassed >= DEFAULT_TIME_COUNTER) {
            deviceTimer.cancel();
            deviceTimer = null;
            textViewLinkTimer.setText("");
        }
    }

    /**
     * Sends the already-updated name with the stored token. On success it hides the progress bar
     * and removes any pending update-device-name entry. On failure it does the same removal and
     * then records this payload under that key through HttpUtils, with the flag true.
     */
    private void onDeviceNameChanged() {
        HttpUpdateDeviceName httpUpdateDeviceName = new HttpUpdateDeviceName();
        httpUpdateDeviceName.setDeviceId(device.getDeviceId());
        httpUpdateDeviceName.setDeviceName(device.getDeviceName());
        httpUpdateDeviceName.setToken(localData.token);

        final String dataString = GlobalData.getInstance().gson.toJson(httpUpdateDeviceName);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("update-device-name", dataString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    HttpUtils.removeExistingHttpPending("update-device-name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String errMessage) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    HttpUtils.removeExistingHttpPending("update-device-name");
                    HttpUtils.addHttpDataPending("update-device-name", dataString, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the confirmation text from the current state. For an unlinked device still inside the
     * one-hour wait, it shows an error message and makes sure the countdown is running instead of
     * asking, so no link request is sent.
     */
    private void onButtonLinkClicked() {
        String title;
        String message;
        if (device.isSyncAllowed()) {
            title = getString(R.string.unlink_device);
            message = getString(R.string.unlink_device_message);
        } else {
            long msPassed = System.currentTimeMillis() - device.getLinkAt().getTime();
            if (msPassed < DEFAULT_TIME_COUNTER) {
                // enter countdown timer
                createTimer();
                displayMessage(getString(R.string.link_device), getString(R.string.link_device_error_message));
                return;
            }

            textViewLinkTimer.setText("");

            title = getString(R.string.link_device);
            message = getString(R.string.link_device_message);
        }

        // The Yes handler reads isSyncAllowed again when it is clicked and shows the progress bar,
        // which each request callback hides again.
        YesNoDialogFragment dialogFragment = new YesNoDialogFragment();
        dialogFragment.setTitle(title);
        dialogFragment.setMessage(message);
        dialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                progressBar.setVisibility(View.VISIBLE);
                if (device.isSyncAllowed()) {
                    onDeviceUnlink();
                } else {
                    onDeviceLink();
                }
            }
        });
        dialogFragment.showInstantly();
    }

    /**
     * Asks the server to link this device. Only the reply "1" counts as success: the device is
     * marked sync-allowed with a new link time, and if it is the phone's own device id, localData
     * is updated and saved too. The replies "-2" and "-3" each get their own message, and any
     * other reply gets a generic failure message.
     */
    private void onDeviceLink() {
        HttpLinkDevice httpLinkDevice = new HttpLinkDevice();
        httpLinkDevice.setDeviceId(device.getDeviceId());
        httpLinkDevice.setToken(localData.token);

        final String dataString = GlobalData.getInstance().gson.toJson(httpLinkDevice);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("link-device", dataString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (result.equals("1")) {
                        device.setSyncAllowed(true);
                        device.setLinkAt(new Date());
                        if (device.getDeviceId().equals(localData.deviceId)) {
                            localData.isSyncAllowed = true;
                            globalData.saveLocalData();
                        }
                        displayMessage(getString(R.string.link_device), getString(R.string.link_device_success_message));

                        // Called after every successful link, whichever device was linked; the
                        // button text then switches to unlink.
                        if (onOwnDeviceLinkSuccessListener != null) {
                            onOwnDeviceLinkSuccessListener.onLinkSuccess();
                        }

                        updateButtonLink();
                    } else if (result.equals("-2")) {
                        displayMessage(getString(R.string.link_device), getString(R.string.link_device_failed_2));
                    } else if (result.equals("-3")) {
                        displayMessage(getString(R.string.link_device), getString(R.string.link_device_failed_3));
                    } else {
                        displayMessage(getString(R.string.link_device), getString(R.string.link_device_failed_other));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String errMessage) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    displayMessage(getString(R.string.link_device), getString(R.string.connection_failed_please_try_later));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Works like onDeviceLink but for unlinking. The reply "1" clears sync, sets the link time to
     * now and updates localData for the phone's own device; any other reply shows the
     * connection-failed message.
     */
    private void onDeviceUnlink() {
        HttpUnlinkDevice httpUnlinkDevice = new HttpUnlinkDevice();
        httpUnlinkDevice.setDeviceId(device.getDeviceId());
        httpUnlinkDevice.setToken(localData.token);

        final String dataString = GlobalData.getInstance().gson.toJson(httpUnlinkDevice);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("unlink-device", dataString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (result.equals("1")) {
                        device.setSyncAllowed(false);
                        // Setting the link time to now starts the one-hour wait before relinking.
                        // No countdown runs until the next link click or the next time the view is
                        // built.
                        device.setLinkAt(new Date());
                        if (device.getDeviceId().equals(localData.deviceId)) {
                            localData.isSyncAllowed = false;
                            globalData.saveLocalData();
                        }
                        updateButtonLink();

                        displayMessage(getString(R.string.unlink_device), getString(R.string.unlink_device_success));

                        if (onDeviceUnlinkSuccessListener != null) {
                            onDeviceUnlinkSuccessListener.onDeviceUnlinkSuccess();
                        }
                    } else {
                        displayMessage(getString(R.string.unlink_device), getString(R.string.connection_failed_please_try_later));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String errMessage) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    displayMessage(getString(R.string.unlink_device), getString(R.string.connection_failed_please_try_later));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setOnOwnDeviceLinkSuccessListener(OnOwnDeviceLinkSuccessListener onOwnDeviceLinkSuccessListener) {
        this.onOwnDeviceLinkSuccessListener = onOwnDeviceLinkSuccessListener;
    }

    public void setOnDeviceNameChangedListener(OnDeviceNameChangedListener onDeviceNameChangedListener) {
        this.onDeviceNameChangedListener = onDeviceNameChangedListener;
    }

    public void setOnDeviceUnlinkSuccessListener(OnDeviceUnlinkSuccessListener onDeviceUnlinkSuccessListener) {
        this.onDeviceUnlinkSuccessListener = onDeviceUnlinkSuccessListener;
    }

    public interface OnOwnDeviceLinkSuccessListener {
        public void onLinkSuccess();
    }

    public interface OnDeviceNameChangedListener {
        public void onDeviceNameChanged();
    }

    public interface OnDeviceUnlinkSuccessListener {
        public void onDeviceUnlinkSuccess();
    }
}

/*
 * Controls a local web server from a settings dialog. The toggle starts or stops MiniServer, while
 * non-VIP users who have not unlocked the feature are first sent to UnlockOptionFragment. Two
 * background threads run on open: one finds the device's local IP address and shows it with a port
 * suffix, and the other unpacks the bundled website asset into the app files directory if it is
 * not already there. A desktop passcode can also be edited; it is kept in globalData.appSetting,
 * and an empty value is shown as off.
 */
package com.obridex.controller.setting.pcApp;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.AndroidUtils;
import com.obridex.library.MyUtils;
import com.obridex.library.http_server.MiniServer;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.widget.InputDialogFragment;
import com.obridex.widget.UnlockOptionFragment;

import java.io.File;

public class PcAppFragment extends BaseFragment {
    private View rootView;
    private TextView textViewOnOff, textViewLocalIpAddress;
    private String localIpAddress = "";
    private ToggleButton buttonOnOff;
    /**
     * The shared GlobalData instance, which holds appSetting, localData and menuFragment.
     */
    private GlobalData globalData = GlobalData.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the fragment as a dialog without a title bar, using the app's dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pc_app, container, false);
        // Reads the toggle state from MiniServer before any listener is attached, then starts the
        // two background tasks and wires the buttons.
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
        textViewLocalIpAddress = rootView.findViewById(R.id.textViewLocalIpAddress);
        textViewOnOff = rootView.findViewById(R.id.textViewOnOff);
        buttonOnOff = rootView.findViewById(R.id.buttonOnOff);

        initView();
        initLocalIpAddress();
        initWebsiteFile();
        initButtonCallBack();
    }

    private void initView() {
        if(MiniServer.getInstance().isStarted()) {
            buttonOnOff.setChecked(true);
        } else {
            buttonOnOff.setChecked(false);
        }

        updatePasscodeTextView();
    }

    /**
     * Looks up the address off the main thread and then switches back to the UI thread with
     * runOnUiThread, because Android views may only be changed from the main thread. An exception
     * on either thread is printed and the label stays as it was.
     */
    private void initLocalIpAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    localIpAddress = AndroidUtils.getLocalIpAddress(mainActivity);
                    // A fixed port suffix is appended, so the label shows the address in host:port
                    // form.
                    localIpAddress = localIpAddress + ":6863";

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                textViewLocalIpAddress.setText(localIpAddress);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initButtonCallBack() {
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        buttonOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ToggleButton flips its checked state before it calls the click listener, so
                // isChecked is the state the user just chose.
                boolean isChecked = buttonOnOff.isChecked();

                if(isChecked == false) {
                    onButtonOnOffClicked(false);
                } else {
                    LocalData localData = globalData.localData;
                    // Only a VIP code above 0 or an earlier unlock lets the server start straight
                    // away. Otherwise the unlock dialog is shown and the toggle is reset to off
                    // until onSuccess sets it back on and starts the server.
                    if (localData.vipCode <= 0 && localData.isPcAppUnlocked == false) {
                        UnlockOptionFragment fragment = new UnlockOptionFragment();
                        fragment.setOnVideoAdsSuccessListener(new UnlockOptionFragment.OnVideoAdsSuccessListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    // This runs later, from the unlock dialog, so any exception it
                                    // throws is caught and printed instead of being passed up.
                                    buttonOnOff.setChecked(true);
                                    onButtonOnOffClicked(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        fragment.show();

                        buttonOnOff.setChecked(false);
                    } else {
                        onButtonOnOffClicked(isChecked);
                    }
                }
            }
        });

        rootView.findViewById(R.id.buttonPasscode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialogFragment fragment = new InputDialogFragment();
                fragment.setTitle(getString(R.string.passcode));
                fragment.setMessage("");
                fragment.setInputText(globalData.appSetting.desktopPasscode);
                fragment.setNumeric(true);

                fragment.setOnYesClickedListener(new InputDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick(String inputText) {
                        // The input is trimmed before it is saved, so input made only of spaces
                        // becomes an empty passcode and is shown as off.
                        globalData.appSetting.desktopPasscode = inputText.trim();
                        globalData.saveAppSettingData();

                        updatePasscodeTextView();
                    }
                });

                fragment.show();
            }
        });
    }

    /**
     * Runs on a background thread and stops at the first exception, which is printed. An
     * interrupted run leaves web4 missing, so the next time the screen opens it tries again.
     */
    private void initWebsiteFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetManager assetManager = mainActivity.getAssets();
                    String filesDirPath = mainActivity.getFilesDir().getAbsolutePath();

                    String websitePath = filesDirPath + File.separator + "web4";

                    File filesDir = new File(filesDirPath);
                    File websiteFile = new File(websitePath);
                    if (!filesDir.exists()) {
                        filesDir.mkdir();
                    }

                    if (!websiteFile.exists()) {
                        // Removes every directory whose name contains "web", which clears earlier
                        // extractions before the new one is unpacked.
                        File[] files = filesDir.listFiles();
                        for(File file : files) {
                            if(file.isDirectory() && file.getName().contains("web")) { //delete old web file
                                MyUtils.deleteFile(file);
                            }
                        }

                        // Unzipped into a temporary folder that is renamed only once complete,
                        // because the existence of web4 alone is what skips extraction on later
                        // opens. A leftover temporary folder is removed by the loop above.
                        File tempWebsiteFile = new File(websitePath + "_tmp");
                        tempWebsiteFile.mkdir();
                        MyUtils.unzipFromInputStream(assetManager.open("website4.zip"), tempWebsiteFile);
                        tempWebsiteFile.renameTo(websiteFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Keeps a single "web" folder up to date by comparing version numbers. The version in the
     * extracted website_version.txt (empty counts as 0) is compared with the one in the bundled
     * asset. For example, old 3 and new 4 means the folder is deleted and unpacked again, while
     * old 4 and new 4 returns early. A version string that is not a number throws, and the outer
     * catch handles it.
     */
    private void initWebsiteFile_backup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String filesDirPath = mainActivity.getFilesDir().getAbsolutePath();

                    String websitePath = filesDirPath + File.separator + "web";

                    File filesDir = new File(filesDirPath);
                    File websiteFile = new File(websitePath);
                    if (!filesDir.exists()) {
                        filesDir.mkdir();
                    }

                    AssetManager assetManager = mainActivity.getAssets();

                    if (!websiteFile.exists()) {
                        websiteFile.mkdir();
                        MyUtils.unzipFromInputStream(assetManager.open("website.zip"), websiteFile);
                    } else {
                        String oldWebsiteVersionString = MyUtils.readFile(websiteFile.getAbsoluteFile() + File.separator + "website_version.txt");
                        int oldWebsiteVersion = Integer.parseInt(oldWebsiteVersionString.isEmpty() ? "0" : oldWebsiteVersionString);

                        String newWebsiteVersionString = MyUtils.readFileFromInputStream(assetManager.open("website_version.txt"));
                        int newWebsiteVersion = Integer.parseInt(newWebsiteVersionString);

                        if(newWebsiteVersion <= oldWebsiteVersion) {
                            return;
                        }

                        //delete old version
                        MyUtils.deleteFile(websiteFile);

                        //then unzip new version
                        websiteFile = new File(websitePath);
                        if (!websiteFile.exists()) {
                            websiteFile.mkdir();
                            MyUtils.unzipFromInputStream(assetManager.open("website.zip"), websiteFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * An empty desktop passcode is shown as off in gray, and any other value as on in the on
     * colour.
     */
    private void updatePasscodeTextView() {
        if(globalData.appSetting.desktopPasscode.isEmpty()) {
            textViewOnOff.setTextColor(Color.GRAY);
            textViewOnOff.setText(R.string.off);
        } else {
            textViewOnOff.setTextColor(Color.parseColor("#20CC20"));
            textViewOnOff.setText(R.string.on);
        }
    }

    /**
     * Starts or stops the shared MiniServer, then updates the server icon in the menu fragment so
     * it matches the new state.
     */
    private void onButtonOnOffClicked(boolean isChecked) {
        if(isChecked) {
            MiniServer.getInstance().startServer();
        } else {
            MiniServer.getInstance().stopServer();
        }
        globalData.menuFragment.updateServerImage();
    }
}

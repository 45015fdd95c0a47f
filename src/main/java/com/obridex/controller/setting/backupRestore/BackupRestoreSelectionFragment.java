/*
 * Settings dialog for backups: it shows on/off labels for the SD card, Google Drive and Dropbox
 * automatic backups from LocalData flags, and opens sub-dialogs to change them. It also opens
 * RestoreFragment and makes a manual backup. A manual backup runs BackupUtil.backup on a worker
 * thread with the button disabled. The resulting zip is then handed, on the UI thread, to an
 * ACTION_SEND chooser addressed to the user's email. The SD card and Dropbox sub-dialogs report
 * back only through their dismiss listeners, which re-read the flags to refresh the matching
 * label.
 */
package com.obridex.controller.setting.backupRestore;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.backupRestore.autobackup.AutoBackupDropboxFragment;
import com.obridex.controller.setting.backupRestore.autobackup.AutoBackupSdCardFragment;
import com.obridex.library.BackupUtil;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

import java.io.File;

public class BackupRestoreSelectionFragment extends BaseFragment {
    View rootView;

    private ProgressBar progressBar;
    private Button buttonBackup;
    private TextView textViewSdCardInfo,textViewGoogleDriveInfo,textViewDropboxInfo;

    /**
     * Opaque ARGB colour for labels whose backup is on; grayColor marks off.
     */
    private int greenColor = 0xFF008F00;
    private int grayColor = Color.GRAY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_backup_restore_selection, container, false);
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

    private void init(){
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewSdCardInfo = rootView.findViewById(R.id.textViewSdCardInfo);
        textViewGoogleDriveInfo = rootView.findViewById(R.id.textViewGoogleDriveInfo);
        textViewDropboxInfo = rootView.findViewById(R.id.textViewDropboxInfo);

        progressBar.setVisibility(View.INVISIBLE);

        initButtonCallBack();
        initAutoBackupInfo();
    }

    private void initButtonCallBack(){
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        Button buttonRestore = rootView.findViewById(R.id.buttonRestore);
        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestoreFragment f = new RestoreFragment();
                f.show();
            }
        });

        // Kept as a field so the worker thread's UI callback can re-enable it.
        buttonBackup = rootView.findViewById(R.id.buttonBackup);
        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled while the backup runs, which prevents a second backup
                // starting at the same time. The progress bar and the button are reset when
                // backup() returns and also when it throws.
                progressBar.setVisibility(View.VISIBLE);
                buttonBackup.setEnabled(false);

                // backup() does its file work off the UI thread; any exception it throws is
                // caught, so the reset below is still posted.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            backup();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        //update UI
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    progressBar.setVisibility(View.INVISIBLE);
                                    buttonBackup.setEnabled(true);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        });


        Button buttonLocalBackup = rootView.findViewById(R.id.buttonLocalBackup);
        buttonLocalBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoBackupSdCardFragment f = new AutoBackupSdCardFragment();
                f.setOnDismissListener(new BaseFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The global reference is set only while this sub-dialog is open and is
                        // cleared when it closes. The label is then refreshed from the flag the
                        // sub-dialog may have changed.
                        GlobalData.getInstance().autoBackupSdCardFragment = null;
                        if(GlobalData.getInstance().localData.isSdCardBackupOn){
                            textViewSdCardInfo.setText(getString(R.string.on));
                            textViewSdCardInfo.setTextColor(greenColor);
                        }else{
                            textViewSdCardInfo.setText(getString(R.string.off));
                            textViewSdCardInfo.setTextColor(grayColor);
                        }
                    }

                });
                // Registered before show() so the global reference is in place for the whole time
                // the sub-dialog is open.
                GlobalData.getInstance().autoBackupSdCardFragment = f;
                f.show();
            }
        });

        Button buttonGoogleDrive = rootView.findViewById(R.id.buttonGoogleDrive);
        buttonGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        Button buttonDropBox = rootView.findViewById(R.id.buttonDropBox);
        buttonDropBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoBackupDropboxFragment f = new AutoBackupDropboxFragment();
                // Unlike the SD card dialog, this one is not registered in GlobalData; its dismiss
                // only refreshes the Dropbox label.
                f.setOnDismissListener(new BaseFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(GlobalData.getInstance().localData.isDropboxBackupOn){
                            textViewDropboxInfo.setText(getString(R.string.on));
                            textViewDropboxInfo.setTextColor(greenColor);
                        }else{
                            textViewDropboxInfo.setText(getString(R.string.off));
                            textViewDropboxInfo.setTextColor(grayColor);
                        }
                    }

                });
                f.show();
            }
        });
    }

    /**
     * Sets each of the three labels to on (green) or off (gray) from its LocalData flag; the
     * dismiss listeners above repeat the SD card and Dropbox cases after a change.
     */
    private void initAutoBackupInfo(){
        LocalData localData = GlobalData.getInstance().localData;
        //Sd Card
        if(localData.isSdCardBackupOn){
            textViewSdCardInfo.setText(getString(R.string.on));
            textViewSdCardInfo.setTextColor(greenColor);
        }else{
            textViewSdCardInfo.setText(getString(R.string.off));
            textViewSdCardInfo.setTextColor(grayColor);
        }

        //Google drive
        if(localData.isGoogleDriveBackupOn){
            textViewGoogleDriveInfo.setText(getString(R.string.on));
            textViewGoogleDriveInfo.setTextColor(greenColor);
        }else{
            textViewGoogleDriveInfo.setText(getString(R.string.off));
            textViewGoogleDriveInfo.setTextColor(grayColor);
        }

        //Drop box
        if(localData.isDropboxBackupOn){
            textViewDropboxInfo.setText(getString(R.string.on));
            textViewDropboxInfo.setTextColor(greenColor);
        }else{
            textViewDropboxInfo.setText(getString(R.string.off));
            textViewDropboxInfo.setTextColor(grayColor);
        }
    }


    /**
     * Runs on the worker thread. BackupUtil.backup returns the path of the zip it wrote, or an
     * empty string on failure; on failure nothing is exported and only the button reset happens.
     */
    private void backup() {
        BackupUtil b = new BackupUtil();

        String backupResult = b.backup(getContext());
        if(backupResult.isEmpty()){
            //failed
            return;
        }
        final String zipFileString = backupResult;


        // exportFile starts an activity, so it is posted to the UI thread. It is posted before the
        // button-reset runnable, so it runs first, and the worker thread does not wait for it.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exportFile(zipFileString,b.filename);
            }
        });

    }

    /**
     * filename is the full path to the zip; filenameOnly is its bare name, used for the subject
     * and title.
     */
    private void exportFile(String filename,String filenameOnly){
        //send email

        String email = GlobalData.getInstance().localData.email;

        File file = new File(filename);
        // FileProvider turns the path into a content URI under the authority package name plus
        // ".provider". That authority has to match a provider declared in the manifest, with a
        // path that covers the backup file.
        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName() + ".provider", file);
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            // The user's own address is pre-filled as the recipient, so the backup is sent to
            // themselves; EXTRA_EMAIL takes an array.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_TITLE, filenameOnly);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, filenameOnly);

            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app picked from the chooser read the attached content URI; without this
            // grant it cannot open the attachment.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A chooser is always shown; the catch covers failures such as no app handling the
            // intent.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.export_file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

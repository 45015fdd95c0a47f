/*
 * Dialog that restores a backup from the content URI given through setUri, then runs a full cloud
 * data sync, showing progress as it goes. The work starts as soon as the view is created, so
 * setUri must be called before the dialog is shown. A worker thread runs BackupUtil.restore, which
 * reports each file name through updateProgressLabel. The thread then starts the sync and polls
 * the volatile isCloudDataSyncing flag, which the HTTP error callback or a SyncBack thread clears.
 * Only when that wait ends does it show the restore message and reveal the back button.
 */
package com.obridex.controller.setting.backupRestore;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.BackupUtil;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.http.HttpPost;

public class RestoreProgressFragment extends BaseFragment {
    View rootView;
    private ProgressBar progressBar;
    private Button buttonBack;
    private TextView textViewFilename,textViewMessage,textViewRestoring;
    private Uri uri;
    /**
     * Written by the restore thread, the HTTP error callback and SyncBack's thread, and read by
     * the polling loop, so it is volatile to make each write visible across threads.
     */
    private volatile boolean isCloudDataSyncing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_restore_progress, container, false);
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
        textViewRestoring = rootView.findViewById(R.id.textViewRestoring);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewFilename = rootView.findViewById(R.id.textViewFilename);
        textViewMessage = rootView.findViewById(R.id.textViewMessage);
        buttonBack = rootView.findViewById(R.id.buttonBack);

        //initial state
        textViewMessage.setText("");
        // Hidden until the restore thread finishes, whether it succeeds or fails, so the user
        // cannot leave the dialog by this button mid-restore.
        buttonBack.setVisibility(View.INVISIBLE);

        initButtonCallBack();
        initRestoreProgress();
    }

    private void initButtonCallBack(){
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initRestoreProgress(){
        textViewRestoring.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textViewMessage.setText(R.string.uncompressing_the_file);
        textViewFilename.setText("");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    BackupUtil b = new BackupUtil();
                    b.setOnDataUpdateListener(new BackupUtil.OnDataUpdateListener() {
                        @Override
                        public void onDataUpdate(String filename) {
                            updateProgressLabel(filename);
                        }
                    });
                    // Returns the text shown at the end; progress file names arrive meanwhile
                    // through the listener.
                    final String message = b.restore(mainActivity,uri);
                    //perform cloud data sync
                    performFullDataSync();

                    // Waits for the sync for at most 60 one-second sleeps, about a minute. The
                    // flag is checked after each sleep, so even a sync that never started costs
                    // one second, and a sync ending at 2.5 s ends the wait after the third sleep.
                    for(int i = 0; i < 60; i++){
                        //wait for cloud data sync
                        try{
                            Thread.sleep(1000);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(isCloudDataSyncing == false){
                            break;
                        }
                    }

                    //update ui
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                textViewRestoring.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                textViewMessage.setText(message);
                                buttonBack.setVisibility(View.VISIBLE);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    // On failure the message area keeps whatever progress text was last shown;
                    // only the spinner and the restoring label are hidden and the back button
                    // shown.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textViewRestoring.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            buttonBack.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Called from worker threads, so the label change is posted to the UI thread.
     */
    private void updateProgressLabel(final String message){
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewMessage.setText(message);
            }
        });
    }

    /**
     * Raises the flag before the request so it stays true until a callback clears it. A null
     * HttpPost means no request was started, and the flag is cleared at once.
     */
    public void performFullDataSync(){
        isCloudDataSyncing = true;
        updateProgressLabel(getString(R.string.cloud_data_syncing));

        DbSyncUtils dbSyncUtils = DbSyncUtils.getInstance();
        HttpPost p = dbSyncUtils.fullDataSync();
        if(p == null){
            isCloudDataSyncing = false;
            return;
        }

        p.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is processed on a new thread rather than in this callback;
                    // SyncBack clears the flag once onFullDataSyncSuccess returns.
                    SyncBack syncBack = new SyncBack();
                    syncBack.resultString = result;
                    syncBack.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        p.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try{
                    // On error both the shared DbSyncUtils syncing flag and this dialog's flag are
                    // cleared, ending the wait early.
                    DbSyncUtils.getInstance().isSyncing = false;
                    isCloudDataSyncing = false;

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Runnable that applies a successful sync result on its own thread; resultString must be set
     * before start().
     */
    class SyncBack implements Runnable {
        private Thread t;


        public String resultString;

        @Override
        public void run() {
            //sync from cloud in background thread
            DbSyncUtils.getInstance().onFullDataSyncSuccess(resultString);
            //set state as not syncing
            isCloudDataSyncing = false;
        }

        /**
         * Creates and starts the thread only on the first call; later calls on the same instance
         * do nothing.
         */
        public void start() {
            if (t == null) {
                t = new Thread(this, "");
                t.start();
            }
        }
    }
}

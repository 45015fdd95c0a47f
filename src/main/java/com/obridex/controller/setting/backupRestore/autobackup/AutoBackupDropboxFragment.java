/*
 * Runs the app's Dropbox backup screen: it lists the backup files in the Dropbox root folder,
 * uploads a new backup, trims old backups down to a count the user sets, deletes a chosen file and
 * restores one. Each network action runs on a new background thread started from onResume or a
 * click handler. These threads share metadataList under its own lock and post progress-bar and
 * adapter updates back through mainActivity.runOnUiThread. The client only exists after
 * initAndLoadData or initDropbox has run; until then delete and restoreFromDropbox return at once
 * and loadFiles does nothing. Whether actions are allowed depends on settings in the shared
 * localData object: the on/off flag, vipCode and the keep count.
 */
package com.obridex.controller.setting.backupRestore.autobackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.obridex.Constant.SaveKey;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.backupRestore.RestoreProgressFragment;
import com.obridex.library.BackupUtil;
import com.obridex.library.MySharePreferences;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * mainActivity, dismiss(), displayVip() and the no-argument show() used below are not declared
 * here, so they come from BaseFragment.
 */
public class AutoBackupDropboxFragment extends BaseFragment {

    /**
     * This is the app-wide settings object, so any flag or count changed here is changed for the
     * whole app.
     */
    private LocalData localData;
    private ListView listView;
    /**
     * Stays null until a token is found. It is written from background threads and read by the
     * click handlers.
     */
    private DbxClientV2 client;
    /**
     * Holds the root-folder entries sorted by name, descending. Every read and write locks on this
     * list, because loadFiles, delete and checkMaxBackup change it from worker threads while the
     * adapter copies it on the UI thread.
     */
    private List<Metadata> metadataList;
    private ListViewAdapter listViewAdapter;
    private ProgressBar progressBar;

    /**
     * The preferences and editor hold the saved Dropbox token under SaveKey.DROPBOX_TOKEN, so
     * later visits skip the OAuth flow.
     */
    private SharedPreferences sharePres;
    private SharedPreferences.Editor editor;

    /**
     * Only initDropbox passes this fixed value to a client. The normal path gets its token from
     * the preferences or from Auth.
     */
    private static final String ACCESS_TOKEN = "YOUR_DROPBOX_ACCESS_TOKEN";

    private ToggleButton buttonAutoBackup;
    private Button buttonBackup;
    private TextView textViewLatestBackupInfo;
    private TextView textViewRootFolderPath;

    /**
     * Set in onCreateView. Every view lookup in init and initButtonCallBack goes through it.
     */
    View rootView;

    /**
     * The singletons are read when the fragment is constructed, so GlobalData and
     * MySharePreferences must already be set up before this fragment is created.
     */
    public AutoBackupDropboxFragment() {
        localData = GlobalData.getInstance().localData;
        metadataList = new ArrayList<>();
        sharePres = MySharePreferences.getInstance().getSharedPreferences();
        editor = MySharePreferences.getInstance().getEditor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is a DialogFragment method, so the fragment shows as a dialog with no title
        // bar, using AppDialogTheme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_auto_backup_dropbox, container, false);
        // init must run after the inflate, because it looks up every widget on rootView.
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While backup is switched off, no client is built and no files are listed.
        if (!localData.isDropboxBackupOn) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The saved token is used first. If it is empty, Auth.getOAuth2Token is asked
                    // for the result of a startOAuth2Authentication flow that just finished. For
                    // example, after the toggle is switched on, the user comes back from the OAuth
                    // flow, onResume runs, the preference is empty, and the returned token is
                    // saved with a synchronous commit on this worker thread. A null result leaves
                    // client unset and the list empty.
                    String accessToken = sharePres.getString(SaveKey.DROPBOX_TOKEN, "");
                    if (accessToken.isEmpty()) {
                        accessToken = Auth.getOAuth2Token();
                        if (accessToken != null) {
                            editor.putString(SaveKey.DROPBOX_TOKEN, accessToken);
                            editor.commit();
                            initAndLoadData(accessToken);
                        }
                    }
                    else {
                        initAndLoadData(accessToken);
                    }

                    // Posted whether or not a token was found, so the spinner is cleared either
                    // way.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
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
        buttonAutoBackup = rootView.findViewById(R.id.buttonAutoBackup);
        buttonBackup = rootView.findViewById(R.id.buttonBackup);
        textViewLatestBackupInfo = rootView.findViewById(R.id.textViewLatestBackupInfo);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewRootFolderPath = rootView.findViewById(R.id.textViewRootFolderPath);
        // The widgets show the stored settings. The keep count appears as a number, including 0.
        buttonAutoBackup.setChecked(localData.isDropboxBackupOn);
        textViewLatestBackupInfo.setText("" + localData.dropboxLatestBackup);
        initListView();
        initButtonCallBack();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        buttonAutoBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A vipCode of zero or less shows the VIP prompt and forces both the toggle and
                // the stored flag off.
                if (localData.vipCode <= 0) {
                    displayVip();
                    buttonAutoBackup.setChecked(false);
                    localData.isDropboxBackupOn = false;
                    return;
                }

                // Switching on only starts the OAuth flow; the token is picked up in onResume when
                // the user comes back. Switching off clears the flag but leaves any saved token in
                // the preferences.
                localData.isDropboxBackupOn = buttonAutoBackup.isChecked();
                if (localData.isDropboxBackupOn) {
                    authenticateUser();
                }
            }
        });

        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual backup is also refused for non-VIP users, and the auto-backup toggle is
                // reset at the same time.
                if (localData.vipCode <= 0) {
                    displayVip();
                    buttonAutoBackup.setChecked(false);
                    localData.isDropboxBackupOn = false;
                    return;
                }
                backup();
            }
        });

        Button buttonTotalLatestBackup = rootView.findViewById(R.id.buttonTotalLatestBackup);
        buttonTotalLatestBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditTextFragment dialog = new EditTextFragment();
                dialog.setTitle(getString(R.string.keep_latest_backup));
                // A keep count of 0 is shown as an empty field instead of "0".
                if (localData.dropboxLatestBackup != 0)
                    dialog.setText("" + localData.dropboxLatestBackup);
                else
                    dialog.setText("");
                dialog.setNumeric(true);
                dialog.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String text) {
                        try {

                            // Empty or non-numeric input makes parseInt throw; the exception is
                            // caught and the setting stays the same. Trimming runs only when the
                            // value actually changes. For example, changing 5 to 3 with 6 files
                            // listed removes the 3 oldest.
                            int dropboxTotalLatestBackup = Integer.parseInt(text);
                            if (localData.dropboxLatestBackup != dropboxTotalLatestBackup) {
                                localData.dropboxLatestBackup = dropboxTotalLatestBackup;
                                textViewLatestBackupInfo.setText(text);

                                checkMaxBackupOnChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    private void initListView() {
        // Rows are inflated with mainActivity as the context, so the adapter can be built before
        // the fragment gets its own context.
        listViewAdapter = new ListViewAdapter(mainActivity);
        listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(listViewAdapter);
    }

    private void authenticateUser() {
        // The key is handed to the Dropbox OAuth flow. The token it produces is collected later,
        // in onResume.
        String appKey = "YOUR_DROPBOX_APP_KEY"; // Dropbox app key
        Auth.startOAuth2Authentication(mainActivity, appKey);
    }

    private void initAndLoadData(String accessToken) {
        // Each call builds a new client that replaces any earlier one, then lists the files on the
        // caller's thread. That thread is the onResume worker.
        DbxRequestConfig config = DbxRequestConfig.newBuilder("Backup").build();
        client = new DbxClientV2(config, accessToken);
        loadFiles();
    }

    /**
     * A separate setup path on its own thread: it builds the client from the fixed ACCESS_TOKEN,
     * loads the file list, then calls getCurrentAccount. The account result is discarded and only
     * failures are printed.
     */
    private void initDropbox() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DbxRequestConfig config = DbxRequestConfig.newBuilder("dropbox/java-tutorial").build();
                    client = new DbxClientV2(config, ACCESS_TOKEN);
                    loadFiles();
                    try {
                        client.users().getCurrentAccount();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Makes blocking network calls, so it is only called from worker threads; Android rejects
     * network access on the main thread. Failures are printed and leave metadataList as it was.
     */
    private void loadFiles() {
        if (client == null)
            return;

        try {
            // Entries are collected in a new list that then replaces the old contents, so
            // repeated loads do not duplicate entries.
            List<Metadata> files = new ArrayList<>();
            ListFolderResult result = client.files().listFolder("");
            // listFolder returns only the first page. listFolderContinue is called with the last
            // cursor until getHasMore is false, so folders spread over several pages are listed in
            // full.
            while (true) {
                for (Metadata metadata : result.getEntries()) {
                    files.add(metadata);
                }

                if (!result.getHasMore()) {
                    break;
                }

                result = client.files().listFolderContinue(result.getCursor());
            }

            // Backups made here are named "B" plus yyyyMMdd_HHmmss, which sorts in time order as
            // text, so a descending name sort puts the newest first. checkMaxBackup relies on this
            // order. Files with other names are sorted by name in the same way.
            Collections.sort(files, new Comparator<Metadata>() {
                @Override
                public int compare(Metadata entry1, Metadata entry2) {
                    if (entry1 == null || entry2 == null)
                        return -1;

                    return entry2.getName().compareTo(entry1.getName());
                }
            });
            // The whole list is replaced inside one lock, so an adapter copy never sees it half
            // filled.
            synchronized (metadataList) {
                metadataList.clear();
                metadataList.addAll(files);
            }

            // The adapter copies metadataList when notified, so it must be told of changes on the
            // UI thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listViewAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getCount and getView read only the private items snapshot, so the count the ListView sees
     * matches the rows it can draw until the next notifyDataSetChanged.
     */
    class ListViewAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater layoutInflater;
        private List<Metadata> items = new ArrayList<>();

        public ListViewAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Each notification copies metadataList under its lock before ListView is told to
            // redraw. Every caller in this class posts it to the UI thread.
            synchronized (metadataList) {
                items = new ArrayList<>(metadataList);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused. The click listeners are set again on every bind, so the
            // buttons always act on this row's current metadata.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.fragment_auto_backup_list_item, null);
            }

            final Metadata metadata = items.get(position);
            final TextView textViewFilename = convertView.findViewById(R.id.textViewFilename);
            textViewFilename.setText(metadata.getName());

            Button buttonDelete = convertView.findViewById(R.id.buttonDelete);
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonDeleteClicked(metadata);
                }
            });

            Button buttonRestore = convertView.findViewById(R.id.buttonRestore);
            buttonRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonRestoreClicked(metadata);
                }
            });

            ImageView imageViewBackground = convertView.findViewById(R.id.imageViewBackground);
            // MyTableViewUtils picks the background from the row position and the total count, so
            // a row's look can change when items are added or removed.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), imageViewBackground, position, items.size());
            return convertView;
        }
    }

    private void onButtonDeleteClicked(final Metadata metadata) {
        // Asks for confirmation; the remote delete starts only from the Yes callback.
        YesNoDialogFragment dialogFragment = new YesNoDialogFragment();
        dialogFragment.setTitle(getString(R.string.delete_title));
        dialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
        dialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                delete(metadata);
            }
        });
        dialogFragment.show();
    }

    /**
     * Does nothing while no client exists.
     */
    private void delete(final Metadata metadata) {
        if (client == null)
            return;

        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // The file is addressed by its lower-case path. The local entry is removed
                        // only if the remote delete returns without an exception, because a throw
                        // skips the remove.
                        client.files().deleteV2(metadata.getPathLower());
                        synchronized (metadataList) {
                            metadataList.remove(metadata);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The adapter refresh and spinner reset are posted whether the delete worked
                    // or not.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listViewAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    private void backup() {
        progressBar.setVisibility(View.VISIBLE);
        // Disabled until the final UI post turns it back on, so a second tap cannot start a
        // parallel backup.
        buttonBackup.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        BackupUtil backupUtil = new BackupUtil();
                        // BackupUtil writes a local backup and returns its path. An empty path
                        // means there is nothing to upload, so the list is neither reloaded nor
                        // trimmed.
                        String backupFilePath = backupUtil.backup(getContext());
                        if (!backupFilePath.isEmpty()) {
                            File file = new File(backupFilePath);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            // The name is "B" plus a per-second timestamp plus ".bak". For
                            // example, a time of 09:05:07 ends the stamp with "_090507".
                            String newFilename = "B" + dateFormat.format(new Date()) + ".bak";
                            try {
                                uploadFile(file, newFilename);
                                Thread.sleep(500);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The list is reloaded before trimming, so the new upload is counted.
                            // Trimming first would count the stale list and could leave one file
                            // too many.
                            loadFiles();
                            checkMaxBackup();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listViewAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.INVISIBLE);
                                buttonBackup.setEnabled(true);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Upload errors are only printed, so backup() still goes on to reload and trim after a failed
     * upload.
     */
    private void uploadFile(File file, String newFilename) {
        if (file != null) {
            try (InputStream inputstream = new FileInputStream(file)) {
                // OVERWRITE mode replaces any file with the same path. Two backups in the same
                // second would therefore share one name, and the second would replace the first.
                client.files().uploadBuilder("/" + newFilename).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputstream);
            } catch (DbxException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void checkMaxBackupOnChanged() {
        progressBar.setVisibility(View.VISIBLE);
        // Trimming makes network calls, so it runs on a worker thread; the adapter is refreshed
        // afterwards on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkMaxBackup();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressBar.setVisibility(View.INVISIBLE);
                                listViewAdapter.notifyDataSetChanged();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    // The list is sorted newest first, so the oldest backups are removed from the end
    private void checkMaxBackup() {
        // Works from the tail of the newest-first list. Each entry is taken out under the lock,
        // and the remote delete then runs outside the lock so the network call does not block the
        // adapter.
        int totalLatestBackup = localData.dropboxLatestBackup;
        int i = 0;
        while (true) {
            Metadata oldMetadata;
            synchronized (metadataList) {
                if (metadataList.size() <= totalLatestBackup)
                    break;
                // The entry leaves the local list even if its remote delete then fails.
                oldMetadata = metadataList.get(metadataList.size() - 1);
                metadataList.remove(oldMetadata);
            }
            try {
                client.files().deleteV2(oldMetadata.getPathLower());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Caps one pass at 52 deletions, for i from 0 through 51. For example, keeping 3 of 5
            // removes the last two entries and then stops at size 3. A count of 0 or less empties
            // the list, within that cap.
            if (i > 50) {
                break;
            }
            i++;
        }
    }

    private void onButtonRestoreClicked(final Metadata metadata) {
        // Asks for confirmation; the download starts only from the Yes callback.
        YesNoDialogFragment dialogFragment = new YesNoDialogFragment();
        dialogFragment.setTitle(getString(R.string.restore));
        dialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_restore_this));
        dialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                restoreFromDropbox(metadata);
            }
        });
        dialogFragment.show();
    }

    /**
     * Does nothing while no client exists.
     */
    private void restoreFromDropbox(final  Metadata metadata) {
        if (client == null)
            return;

        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always downloads to the same file in the app's files directory. The old copy
                    // is deleted first, so the previous download is never reused.
                    String destination = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "dropboxBackup.bak";
                    File localFile = new File(destination);
                    localFile.delete();

                    try (OutputStream outputStream = new FileOutputStream(localFile)) {
                        // restore is posted only after download returns without an exception. If
                        // it fails, the exception is caught and only the spinner reset below runs.
                        client.files().download(metadata.getPathLower()).download(outputStream);
                        final Uri uri = Uri.fromFile(localFile);
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                restore(uri);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Any RestoreProgressFragment already in the child manager under that tag is dismissed first,
     * so a second restore does not stack another progress dialog.
     */
    private void restore(Uri uri) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("RestoreProgressFragment");
        if (fragment != null) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismiss();
        }

        RestoreProgressFragment restoreProgressFragment = new RestoreProgressFragment();
        restoreProgressFragment.setUri(uri);
        restoreProgressFragment.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // After the restore dialog closes, the main activity reloads its tables to show
                // the restored data.
                GlobalData.getInstance().mainActivity.reloadTableData();
            }
        });
        restoreProgressFragment.show();
    }

}

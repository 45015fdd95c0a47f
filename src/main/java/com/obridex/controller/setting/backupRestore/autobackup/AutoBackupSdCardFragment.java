/*
 * Keeps copies of the app's backup in a subfolder of app-specific external storage (falling back
 * to internal storage), lists them newest first, and lets the user delete or restore each one and
 * cap how many are kept. init binds the views, scans the folder into fileList through
 * initFileList, and attaches an adapter that reads fileList by position, so every change to that
 * list is followed by notifyDataSetChanged on the UI thread. backup produces a backup on a worker
 * thread, copies it into storageFolder, then rescans, prunes with checkMaxBackup and refreshes on
 * the UI thread. The auto-backup toggle only persists isSdCardBackupOn in LocalData through
 * saveLocalData, and the permission check decides whether it stays on.
 */
package com.obridex.controller.setting.backupRestore.autobackup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.backupRestore.RestoreProgressFragment;
import com.obridex.library.BackupUtil;
import com.obridex.library.MyPermissionManager;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AutoBackupSdCardFragment extends BaseFragment {
    private TextView textViewRootFolderPath;
    private ToggleButton buttonAutoBackup;
    private Button buttonBackup;
    private TextView textViewLatestBackupInfo;
    private ProgressBar progressBar;
    private ListView listView;
    private ListViewAdapter listViewAdapter;
    /**
     * Sorted by name in descending order by initFileList, so index 0 is the newest backup and the
     * last index the oldest; checkMaxBackup and the adapter both rely on this order.
     */
    private List<File> fileList = new ArrayList<>();
    /**
     * Stays null until initFileList assigns it; backup writes its copies here and
     * updateRootFolderPath shows its path.
     */
    private File storageFolder;
    View rootView;
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks every view up on rootView, so it has to run after the layout is inflated.
        rootView = inflater.inflate(R.layout.fragment_auto_backup_sd_card, container, false);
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

    /**
     * Persists the flag and checks the toggle at once, while the folder rescan, list refresh and
     * path label are posted to the main looper one second later.
     */
    public void onPermissionGranted() {
        switchOnAutoBackup();
        buttonAutoBackup.setChecked(true);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initFileList();
                listViewAdapter.notifyDataSetChanged();
                updateRootFolderPath();
            }
        }, 1000);
    }

    /**
     * updateRootFolderPath reads storageFolder, which initFileList sets, so these two calls must
     * keep this order.
     */
    private void init() {
        buttonAutoBackup = rootView.findViewById(R.id.buttonAutoBackup);
        buttonBackup = rootView.findViewById(R.id.buttonBackup);
        textViewLatestBackupInfo = rootView.findViewById(R.id.textViewLatestBackupInfo);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewRootFolderPath = rootView.findViewById(R.id.textViewRootFolderPath);

        buttonAutoBackup.setChecked(localData.isSdCardBackupOn);
        // Concatenating with an empty string turns the int into text, so a limit of 0 shows as "0"
        // here.
        textViewLatestBackupInfo.setText(localData.sdCardLatestBackup + "");

        initButtonCallBack();
        initFileList();
        initListView();
        updateRootFolderPath();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // By the time the click listener runs, the toggle has already flipped, so
        // checkReadWritePermission reads the state the user just chose.
        buttonAutoBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkReadWritePermission();
            }
        });

        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalData.callbackString = "BACKUP_ON_SD_CARD";
                MyPermissionManager permission = new MyPermissionManager(mainActivity);
                // When this check fails, no backup starts from this click.
                boolean hasPermission = ( permission.checkWriteExternalStorage() );
                if ( hasPermission ) {
                    backup();
                }
            }
        });

        Button buttonTotalLatestBackup = rootView.findViewById(R.id.buttonTotalLatestBackup);
        buttonTotalLatestBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.keep_latest_backup));
                // A limit of 0 opens the editor empty rather than showing "0".
                if ( localData.sdCardLatestBackup != 0 ) {
                    editTextFragment.setText(localData.sdCardLatestBackup + "");
                } else {
                    editTextFragment.setText("");
                }
                editTextFragment.setNumeric(true);
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String text) {
                        try {
                            // Empty or non-numeric text throws NumberFormatException, which is
                            // caught below, so the setting, label and list stay unchanged. A valid
                            // value prunes at once: with a limit of 3 and 5 files listed, the two
                            // oldest are deleted.
                            int sdCardLatestBackup = Integer.parseInt(text);
                            localData.sdCardLatestBackup = sdCardLatestBackup;
                            textViewLatestBackupInfo.setText(text);
                            checkMaxBackup();
                            listViewAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                editTextFragment.show();
            }
        });
    }

    private void initListView() {
        listViewAdapter = new ListViewAdapter(mainActivity);
        listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * List all files in storageFolder
     */
    public void initFileList() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable, in which case
            // the internal files directory is used.
            File dir = mainActivity.getExternalFilesDir(null);
            if ( dir == null ) {
                dir = mainActivity.getFilesDir();
            }
            // Clearing first stops a rescan from adding every file a second time.
            fileList.clear();

            storageFolder = new File(dir + File.separator + "MM365");
            // mkdir returning false when the folder already exists is harmless; only canWrite
            // decides whether to switch to the internal-storage folder.
            storageFolder.mkdir();
            if ( ! storageFolder.canWrite() ) {
                dir = mainActivity.getFilesDir();
                storageFolder = new File(dir + File.separator + "MM365");
                storageFolder.mkdir();
            }

            // listFiles returns null when the path is not a readable directory, which leaves the
            // list empty.
            File[] files = storageFolder.listFiles();
            if ( files != null ) {
                for (File file : files) {
                    fileList.add(file);
                }
            }
            // Backup names embed a yyyyMMdd_HHmmss timestamp after the same prefix, so plain
            // string comparison is chronological, and comparing o2 against o1 puts the latest
            // first.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if ( o1.getName() == null || o2.getName() == null ) {
                        return -1;
                    } else {
                        return o2.getName().compareTo(o1.getName());
                    }
                }

            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With permission, the persisted flag follows the toggle's new state; without it, the flag is
     * forced off and the toggle is unchecked after a delay.
     */
    private void checkReadWritePermission() {
        MyPermissionManager permission = new MyPermissionManager(mainActivity);
        boolean isReadWritePermissionGranted = ( permission.checkWriteExternalStorage() );
        if ( isReadWritePermissionGranted ) {
            if ( buttonAutoBackup.isChecked() ) {
                // Switch to Auto Backup On
                switchOnAutoBackup();
            } else {
                // Switch to Auto Backup Off
                switchOffAutoBackup();
            }
        } else {
            switchOffAutoBackupDelay();
        }
    }

    private void switchOnAutoBackup() {
        GlobalData.getInstance().localData.isSdCardBackupOn = true;
        GlobalData.getInstance().saveLocalData();
    }

    private void switchOffAutoBackup() {
        GlobalData.getInstance().localData.isSdCardBackupOn = false;
        GlobalData.getInstance().saveLocalData();
    }

    private void switchOffAutoBackupDelay() {
        GlobalData.getInstance().localData.isSdCardBackupOn = false;
        GlobalData.getInstance().saveLocalData();
        // A Handler built with no looper binds to the calling thread's looper; this is reached
        // from a click on the UI thread, so the posted runnable also lands there and runOnUiThread
        // runs it directly.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonAutoBackup.setChecked(false);
                    }
                });
            }
        }, 500);
    }

    public void backup() {
        // Disabling the button stops a second backup from starting while this one is running.
        progressBar.setVisibility(View.VISIBLE);
        buttonBackup.setEnabled(false);

        // The backup and the file copy run off the main thread. initFileList and checkMaxBackup
        // go back to the UI thread together with the adapter refresh and the view changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BackupUtil backupUtil = new BackupUtil();
                    String backupPath = backupUtil.backup(getContext());
                    // An empty path means no backup file was produced, so nothing is copied and
                    // only the final UI reset runs. A null path would throw here and is caught
                    // below.
                    if ( ! backupPath.isEmpty() ) {
                        File source = new File(backupPath);
                        // The name is "B", a 15-character timestamp, then ".bak". Resolution is
                        // one second, so two backups within the same second get the same
                        // destination name.
                        String filename = "B"
                                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                                + ".bak";
                        File destination = new File(storageFolder + File.separator + filename);

                        try {
                            MyUtils.copy(source, destination);
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Both UI runnables go onto the main thread queue in order, so the rescan
                        // and pruning complete before the progress bar is hidden.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initFileList();
                                checkMaxBackup();
                                listViewAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Runs whether the backup succeeded, returned an empty path or threw, so the
                // button is always re-enabled and the progress bar hidden.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listViewAdapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.INVISIBLE);
                            buttonBackup.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Deletes from the end of fileList, the oldest files, until the count fits the limit. A limit
     * of 0 or a negative one deletes every file. Example: limit 2 with 4 files deletes index 3 and
     * then index 2.
     */
    private void checkMaxBackup() {
        int sdCardLatestBackup = localData.sdCardLatestBackup;
        int i = 0;
        while (fileList.size() > sdCardLatestBackup) {
            int lastIn = fileList.size() - 1;
            File fileToDelete = fileList.get(lastIn);
            boolean delete = fileToDelete.delete();
            // A failed delete leaves the file in the list, so the next pass tries the same file
            // again; the counter stops the loop after at most 52 passes.
            if ( delete ) {
                fileList.remove(fileToDelete);
            }
            if ( i > 50 ) {
                break;
            }
            i++;
        }
    }

    private void updateRootFolderPath() {
        // storageFolder can still be null if initFileList threw before assigning it, and then the
        // label keeps its layout text.
        if ( storageFolder != null ) {
            textViewRootFolderPath.setText(getString(R.string.folder) + " : " + storageFolder.getPath());
        }
    }

    private void onButtonDeleteClicked(final File file) {
        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.setTitle(getString(R.string.delete_title));
        yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
        yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                // The row is removed from the list only when the file was actually deleted, so the
                // list keeps matching the folder.
                boolean delete = file.delete();
                if (delete) {
                    fileList.remove(file);
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        });
        yesNoDialogFragment.showInstantly();
    }

    private void onButtonRestoreClicked(final File file) {
        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.setTitle(getString(R.string.restore));
        yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_restore_this));
        yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                try {
                    // The restore dialog receives the backup as a file Uri rather than as a File.
                    Uri mUri = Uri.fromFile(file);
                    restore(mUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        yesNoDialogFragment.show();
    }

    private void restore(Uri mUri) {
        // Any dialog already registered under this tag is dismissed first, so two restore progress
        // dialogs are never left open together.
        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag("RestoreProgressFragment");
        if ( fragmentByTag != null ) {
            DialogFragment dialogFragment = (DialogFragment) fragmentByTag;
            dialogFragment.dismiss();
        }
        RestoreProgressFragment restoreProgressFragment = new RestoreProgressFragment();
        restoreProgressFragment.setUri(mUri);
        restoreProgressFragment.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // After the restore dialog closes, the main activity reloads its table data so it
                // shows the restored contents.
                GlobalData.getInstance().mainActivity.reloadTableData();
            }
        });
        restoreProgressFragment.show();
    }

    /**
     * ListView Adapter to display the backup files
     */
    class ListViewAdapter extends BaseAdapter {

        /**
         * The adapter keeps no list of its own; it reads the enclosing fragment's fileList
         * directly.
         */
        private Context context;
        private LayoutInflater layoutInflater;

        public ListViewAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Because the count comes straight from fileList, notifyDataSetChanged is enough to
            // show additions, deletions and rescans.
            return fileList.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows take their File from fileList by position, not from getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so the listeners below are set again on every bind;
            // otherwise a reused row would delete or restore the file it showed before.
            if ( convertView == null ) {
                convertView = layoutInflater.inflate(R.layout.fragment_auto_backup_list_item, null);
            }

            // The final local captures this row's File, so the click handlers act on the file that
            // was on screen, even after the list changes.
            final File file = fileList.get(position);

            TextView textViewFilename = convertView.findViewById(R.id.textViewFilename);
            textViewFilename.setText(file.getName());

            Button buttonDelete = convertView.findViewById(R.id.buttonDelete);
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonDeleteClicked(file);
                }
            });
            Button buttonRestore = convertView.findViewById(R.id.buttonRestore);
            buttonRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonRestoreClicked(file);
                }
            });

            ImageView imageViewBackground = convertView.findViewById(R.id.imageViewBackground);
            // The background depends on both the position and the total count, so a change in list
            // size can alter the look of every row, not just the new ones.
            MyTableViewUtils.updateItemBackgroundImage(getContext(),
                    imageViewBackground, position, fileList.size());

            return convertView;
        }

    }

}

/*
 * Drives the Backup/Restore settings screens through their buttons and checks the files, shares
 * and stored data that result. A backup is read back by catching the share chooser the activity
 * starts and mapping its stream uri to a file with ImportExportTest.sharedPath. Restores are
 * started either by delivering an ACTION_VIEW intent for a .bak or from a row of the local backup
 * list, and are followed on RestoreProgressFragment until its back button shows. Accounts are
 * inserted straight through AccountRepository and listed by sequence, so counts before and after a
 * restore can be compared.
 */
package com.obridex.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.backupRestore.BackupRestoreSelectionFragment;
import com.obridex.controller.setting.backupRestore.RestoreFragment;
import com.obridex.controller.setting.backupRestore.RestoreProgressFragment;
import com.obridex.controller.setting.backupRestore.autobackup.AutoBackupDropboxFragment;
import com.obridex.controller.setting.backupRestore.autobackup.AutoBackupSdCardFragment;
import com.obridex.controller.setting.backupRestore.tutorial.TutorialExplanationFragment;
import com.obridex.controller.setting.upgradeVip.GoogleVipFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.repository.AccountRepository;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyEncryption;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.object.BackupInfo;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Manual backup, local auto-backup, Dropbox and Google Drive buttons, restore help,
 * and restoring a .bak opened with the app.
 */
public class BackupRestoreTest extends AppTest {

    @Before
    public void freshFileProvider() throws Exception {
        // Reuses the reset from ImportExportTest, so backups shared here resolve against this
        // test's own files dir.
        ImportExportTest.forgetFileProviderRoots();
    }

    /** Settings → Backup/Restore, from the menu button. */
    private void openBackupRestore() {
        launch();
        click(R.id.buttonMenu);
        click(top(MenuFragment.class).getView().findViewById(R.id.layoutSetting));
        click(top(SettingListFragment.class).getView().findViewById(R.id.buttonBackupRestore));
        assertNotNull(top(BackupRestoreSelectionFragment.class));
    }

    private void tap(Class<? extends Fragment> screen, int id) {
        Fragment fragment = top(screen);
        // The message names the expected screen, so a wrong screen on top fails with that name
        // rather than a NullPointerException on the next line.
        assertNotNull(screen.getSimpleName() + " on top", fragment);
        click(fragment.getView().findViewById(id));
    }

    private String text(Class<? extends Fragment> screen, int id) {
        return ((TextView) top(screen).getView().findViewById(id)).getText().toString();
    }

    private void addAccount(String name) {
        Account account = new Account();
        // Each account gets a generated id; the tests expect these accounts to list after Cash, as
        // the restore test's Cash, Bank order shows.
        account.setAccountId(MyDatabase.generateId());
        account.setName(name);
        account.setCurrencyCode("USD");
        account.setCurrencySymbol("$");
        account.setCurrencyCountry("");
        account.setRemark("");
        account.setSequence(5);
        account.setCreatedAt(new Date());
        account.setUpdatedAt(new Date());
        onDb(() -> {
            AccountRepository.getInstance().insertMultiple(account);
            return null;
        });
    }

    private List<String> accountNames() {
        List<String> names = new ArrayList<>();
        for (Account account : onDb(() -> AccountRepository.getInstance().allSortBySequence())) names.add(account.getName());
        return names;
    }

    /** Taps Backup and returns the .bak the share chooser carries. */
    private File backupAndShare() {
        tap(BackupRestoreSelectionFragment.class, R.id.buttonBackup);
        // Waits for the backup button to be enabled again before looking for the chooser, so the
        // backup has finished when the file is read.
        waitFor(() -> top(BackupRestoreSelectionFragment.class).getView().findViewById(R.id.buttonBackup).isEnabled());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a share chooser", chooser);
        // The chooser wraps the real ACTION_SEND in EXTRA_INTENT; its EXTRA_STREAM uri points at
        // the .bak.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return ImportExportTest.sharedPath(send);
    }

    /** Opens a file with the app while it runs, and waits for the restore's last message. */
    private String openWithApp(File file) {
        // newIntent hands the file to the running activity instead of starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // The back button shows once the restore has ended, whether it succeeded or was refused,
        // so the message read then is the final one.
        waitFor(() -> top(RestoreProgressFragment.class) != null
                && top(RestoreProgressFragment.class).getView().findViewById(R.id.buttonBack).getVisibility() == android.view.View.VISIBLE);
        return text(RestoreProgressFragment.class, R.id.textViewMessage);
    }

    @Test
    public void manualBackupHoldsTheDatabaseAndSettingsAndIsShared() throws Exception {
        openBackupRestore();
        addAccount("Bank");
        File bak = backupAndShare();
        // The file name carries the day the backup was made, as four-digit year, month and day
        // joined by underscores.
        assertTrue(bak.getName(), bak.getName().matches("money_manager_\\d{4}_\\d{2}_\\d{2}\\.bak"));

        // Unpacked: the encoded settings and the database files, which hold both accounts.
        File folder = new File(activity.getCacheDir(), "unpacked");
        // The .bak is a zip; its backup folder holds backup_info.txt and the database file.
        MyUtils.unzip(bak, folder);
        // backup_info.txt is written with MyEncryption.encode, so it is decoded before Gson reads
        // it into BackupInfo.
        BackupInfo info = GlobalData.getInstance().gson.fromJson(
                MyEncryption.decode(MyUtils.readFile(folder + "/backup/backup_info.txt")), BackupInfo.class);
        assertEquals(2, info.version);
        assertEquals("ANDROID", info.platform);
        // The settings inside are the running ones, matched here by creation date.
        assertEquals(GlobalData.getInstance().appSetting.creationDate, info.appSetting.creationDate);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(folder + "/backup/Money_Manager.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        try (Cursor cursor = db.rawQuery("SELECT name FROM Account ORDER BY sequence", null)) {
            // Two rows: the Cash account present at launch plus Bank.
            assertEquals(2, cursor.getCount());
        } finally {
            db.close();
        }

        // A second backup replaces the first one.
        File second = backupAndShare();
        // After two backups only one .bak stays in the files dir, and it is the second.
        File[] baks = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".bak"));
        assertEquals(1, baks.length);
        assertEquals(second, baks[0]);
    }

    @Test
    public void restoreFromAnOpenedBakBringsTheDataBack() throws Exception {
        openBackupRestore();
        addAccount("Bank");
        File bak = backupAndShare();
        // The restore runs on a copy in the cache dir, kept apart from the .bak in the files dir.
        File copy = new File(activity.getCacheDir(), "mine.bak");
        Files.copy(bak.toPath(), copy.toPath());
        addAccount("Later");
        // Cash, Bank and Later make three accounts before restoring.
        assertEquals(3, accountNames().size());

        assertEquals(activity.getString(R.string.completed), openWithApp(copy));
        // Later was added after the backup and is gone, so the restore replaces the accounts
        // instead of merging.
        assertEquals(List.of("Cash", "Bank"), accountNames());
        // The main screen shows the restored accounts.
        android.widget.LinearLayout buttons = activity.findViewById(R.id.linearLayoutAccount);
        // The account buttons on the main screen are rebuilt from the restored data; their count
        // settles at two.
        waitFor(() -> buttons.getChildCount() == 2);
        assertEquals("Bank", ((TextView) buttons.getChildAt(1)).getText().toString());
    }

    /**
     * Writes a zip holding only backup_info.txt, which is enough to reach the version check, as
     * the version-1 case shows.
     */
    private File zip(String name, String backupInfo) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("backup/backup_info.txt"));
            out.write(backupInfo.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }

    @Test
    public void restoreRefusesAnInvalidFileAndAnotherVersion() throws Exception {
        openBackupRestore();
        File text = new File(activity.getCacheDir(), "notes.bak");
        Files.write(text.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        // Plain text is not a zip, so the restore stops with the invalid-format message.
        assertEquals(activity.getString(R.string.invalid_file_format), openWithApp(text));
        tap(RestoreProgressFragment.class, R.id.buttonBack);

        // A readable info file with version 1 is still refused; a fresh backup writes version 2.
        File old = zip("old.bak", MyEncryption.encode("{\"version\":1,\"platform\":\"ANDROID\"}"));
        assertEquals(activity.getString(R.string.backup_file_version_not_correct), openWithApp(old));
        // A refused restore leaves the accounts as they were.
        assertEquals(List.of("Cash"), accountNames());
    }

    private ListView backupList() {
        return top(AutoBackupSdCardFragment.class).getView().findViewById(R.id.listView);
    }

    private List<String> listed() {
        ListView list = backupList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with a null convertView, so the file name comes straight from the
            // adapter without laying out the ListView.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewFilename)).getText().toString());
        }
        return names;
    }

    private void backupNow() {
        tap(AutoBackupSdCardFragment.class, R.id.buttonBackup);
        waitFor(() -> top(AutoBackupSdCardFragment.class).getView().findViewById(R.id.buttonBackup).isEnabled());
    }

    private void tapRow(int position, int buttonId) {
        ListView list = backupList();
        // The button is found on a freshly built row view; each row action asks for confirmation,
        // answered Yes here.
        click(list.getAdapter().getView(position, null, list).findViewById(buttonId));
        tap(YesNoDialogFragment.class, R.id.buttonYes);
    }

    @Test
    public void localAutoBackupKeepsTheLatestAndRestoresAndDeletes() throws Exception {
        openBackupRestore();
        tap(BackupRestoreSelectionFragment.class, R.id.buttonLocalBackup);
        tap(AutoBackupSdCardFragment.class, R.id.buttonAutoBackup);
        // Turning auto backup on sets the flag in GlobalData.localData at once.
        assertTrue(GlobalData.getInstance().localData.isSdCardBackupOn);

        backupNow();
        assertEquals(1, listed().size());
        // Local backups are written under MM365 in the app's external files dir.
        File folder = new File(activity.getExternalFilesDir(null), "MM365");
        File newest = new File(folder, listed().get(0));
        // Names are a B followed by the date and the time to the second.
        assertTrue(newest.getName(), newest.getName().matches("B\\d{8}_\\d{6}\\.bak"));
        // Two older backups, one of them made before an account was added.
        Files.copy(newest.toPath(), new File(folder, "B20200101_000000.bak").toPath());
        // Two copies of the first backup under older names, so both hold the data from before Bank
        // was added.
        Files.copy(newest.toPath(), new File(folder, "B20210101_000000.bak").toPath());
        addAccount("Bank");
        backupNow();
        int count = listed().size();
        // At least 3 rather than 4, since two backups made within one second would get the same
        // name.
        assertTrue(count >= 3);

        // Keep latest: an empty entry is ignored, 2 drops the oldest at once.
        tap(AutoBackupSdCardFragment.class, R.id.buttonTotalLatestBackup);
        ((TextView) top(EditTextFragment.class).getView().findViewById(R.id.editText)).setText("");
        tap(EditTextFragment.class, R.id.buttonBack);
        // An empty entry leaves both the list and the keep-latest value unchanged, still 7.
        assertEquals(count, listed().size());
        assertEquals("7", text(AutoBackupSdCardFragment.class, R.id.textViewLatestBackupInfo));
        tap(AutoBackupSdCardFragment.class, R.id.buttonTotalLatestBackup);
        ((TextView) top(EditTextFragment.class).getView().findViewById(R.id.editText)).setText("2");
        tap(EditTextFragment.class, R.id.buttonBack);
        // Setting 2 prunes at once: only the two newest names stay, so the 2020 copy, the oldest,
        // is deleted from the folder.
        assertEquals("2", text(AutoBackupSdCardFragment.class, R.id.textViewLatestBackupInfo));
        List<String> kept = listed();
        assertEquals(2, kept.size());
        assertFalse(new File(folder, "B20200101_000000.bak").exists());

        // Restore the older of the two kept (made before Bank), then delete the newest.
        tapRow(1, R.id.buttonRestore);
        waitFor(() -> top(RestoreProgressFragment.class) != null
                && top(RestoreProgressFragment.class).getView().findViewById(R.id.buttonBack).getVisibility() == android.view.View.VISIBLE);
        assertEquals(activity.getString(R.string.completed), text(RestoreProgressFragment.class, R.id.textViewMessage));
        assertEquals(List.of("Cash"), accountNames());
        tap(RestoreProgressFragment.class, R.id.buttonBack);
        // Row 0, the newest, is removed from the list and from disk, leaving kept.get(1).
        tapRow(0, R.id.buttonDelete);
        assertEquals(List.of(kept.get(1)), listed());
        assertFalse(new File(folder, kept.get(0)).exists());
    }

    @Test
    public void keepLatestIsKeptAcrossARestart() {
        openBackupRestore();
        tap(BackupRestoreSelectionFragment.class, R.id.buttonLocalBackup);
        tap(AutoBackupSdCardFragment.class, R.id.buttonTotalLatestBackup);
        ((TextView) top(EditTextFragment.class).getView().findViewById(R.id.editText)).setText("2");
        tap(EditTextFragment.class, R.id.buttonBack);
        // endApp followed by openBackupRestore relaunches the app, so the shown 2 comes from
        // stored settings, not from the screen that set it.
        endApp();
        openBackupRestore();
        tap(BackupRestoreSelectionFragment.class, R.id.buttonLocalBackup);
        assertEquals("2", text(AutoBackupSdCardFragment.class, R.id.textViewLatestBackupInfo));
    }

    @Test
    public void dropboxStopsAtTheVipGateAndGoogleDriveDoesNothing() {
        openBackupRestore();
        // Google Drive leaves the selection screen on top and starts no activity.
        tap(BackupRestoreSelectionFragment.class, R.id.buttonGoogleDrive);
        assertNotNull(top(BackupRestoreSelectionFragment.class));
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(BackupRestoreSelectionFragment.class, R.id.buttonDropBox);
        // Turning on Dropbox auto backup opens the VIP screen and leaves the flag off.
        tap(AutoBackupDropboxFragment.class, R.id.buttonAutoBackup);
        assertNotNull(top(GoogleVipFragment.class));
        assertFalse(GlobalData.getInstance().localData.isDropboxBackupOn);
        activity.onBackPressed();
        settle();
        // After backing out, the toggle is unchecked, matching the stored flag.
        android.widget.ToggleButton toggle = top(AutoBackupDropboxFragment.class).getView().findViewById(R.id.buttonAutoBackup);
        assertFalse(toggle.isChecked());
        // A manual Dropbox backup stops at the same VIP screen and starts nothing.
        tap(AutoBackupDropboxFragment.class, R.id.buttonBackup);
        assertNotNull(top(GoogleVipFragment.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void restoreHelpShowsTheEmailAndDropboxTutorials() {
        openBackupRestore();
        tap(BackupRestoreSelectionFragment.class, R.id.buttonRestore);
        tap(RestoreFragment.class, R.id.buttonRestoreFromEmail);
        assertEquals(activity.getString(R.string.restore_from_email), text(TutorialExplanationFragment.class, R.id.textViewTitle));
        // The dot row's child count stands for the number of tutorial pages.
        int emailPages = ((android.widget.LinearLayout) top(TutorialExplanationFragment.class).getView().findViewById(R.id.linearLayoutDot)).getChildCount();
        tap(TutorialExplanationFragment.class, R.id.buttonBack);
        tap(RestoreFragment.class, R.id.buttonRestoreFromDropbox);
        assertEquals(activity.getString(R.string.restore_from_dropbox), text(TutorialExplanationFragment.class, R.id.textViewTitle));
        int dropboxPages = ((android.widget.LinearLayout) top(TutorialExplanationFragment.class).getView().findViewById(R.id.linearLayoutDot)).getChildCount();
        assertTrue(emailPages > 0 && dropboxPages > 0);
    }
}

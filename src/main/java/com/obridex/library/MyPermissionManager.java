package com.obridex.library;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks a storage permission and, when it is missing, asks for it through the activity. The
 * caller sets GlobalData.callbackString before checking; the activity's
 * onRequestPermissionsResult reads it to run the pending job once the user grants.
 */
public class MyPermissionManager {
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 102;

    private Activity activity;

    public MyPermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when the app may write its files now. From Android 10 the app's own folders and its
     * MediaStore entries need no permission, so it is always true there.
     */
    public boolean checkWriteExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when the app may read pictures now. From Android 13 this is READ_MEDIA_IMAGES.
     */
    public boolean checkReadExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkPermission(Manifest.permission.READ_MEDIA_IMAGES, REQUEST_READ_EXTERNAL_STORAGE);
        }
        return checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns true if granted. Otherwise starts the system request and returns false; the answer
     * arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    private boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}

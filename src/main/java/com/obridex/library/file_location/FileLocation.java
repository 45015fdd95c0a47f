/*
 * Builds file paths for per-uid thumbnail images kept in the app's private files directory and
 * loads them back as bitmaps. Both thumbnail methods derive the same name, <files
 * dir>/thumbnails/thumbnail_uid_<uid>.jpeg, so a file written to the path from
 * getPictureThumbnailPath is the one getThumbnail later reads.
 */
package com.obridex.library.file_location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileLocation {

    // To get default available files dir
    public static String getPictureThumbnailPath(long uid, Context context) {
        String thumbnailDirName = context.getFilesDir().getAbsolutePath() + File.separator + "thumbnails";
        File thumbnailDir = new File(thumbnailDirName);
        // Creates the thumbnails folder on first use. A failed mkdir is ignored, so the returned
        // path may point into a folder that does not exist.
        if (!thumbnailDir.exists()) try { thumbnailDir.mkdir(); } catch (Exception ex) {}
        thumbnailDirName = thumbnailDirName + File.separator;

        // For uid 42, the name is thumbnail_uid_42.jpeg.
        String fileName = "thumbnail_uid_" + uid + ".jpeg";

        return thumbnailDirName + fileName;
    }

    // To get default available files dir
    public static Bitmap getThumbnail(long uid, Context context) {
        String thumbnailDirName = context.getFilesDir().getAbsolutePath() + File.separator + "thumbnails";
        File thumbnailDir = new File(thumbnailDirName);
        if (!thumbnailDir.exists()) {
            try { thumbnailDir.mkdir(); } catch (Exception ex) {}
        }
        String fileName = "thumbnail_uid_" + uid + ".jpeg";

        thumbnailDirName = thumbnailDirName + File.separator + fileName;
        File thumbnailFile = new File(thumbnailDirName);
        // Returns null when no thumbnail has been saved for this uid. BitmapFactory.decodeFile
        // also returns null if the file cannot be decoded.
        if (thumbnailFile.exists()) {
            return BitmapFactory.decodeFile(thumbnailDirName);
        } else {
            return null;
        }
    }

    // To get default available media dir
    public static String getPicturePath(String fileName) {
        // Only joins a fixed relative path and the given name. Nothing is created or checked on
        // disk.
        String picturePath = "/Android/data/com.example.app/files/Pictures/" + fileName;
        return picturePath;
    }

}

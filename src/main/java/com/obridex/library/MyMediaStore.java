/*
 * Looks up a media file on shared external storage by its exact display name and returns a content
 * Uri for it, or null when nothing matches. Each of the two public methods queries the
 * ContentResolver with a name-equality selection and reads id, name, duration and size from every
 * returned row into a small holder object. It builds a content Uri from each row id and returns
 * the Uri held by the first object in the list. No state is kept between calls, and the cursor is
 * closed on both the success and failure paths.
 */
package com.obridex.library;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyMediaStore {

    /**
     * Holds one image row's content Uri with its name, duration and size as read from the cursor;
     * getImageUri reads back only uri.
     */
    class Image {
        private final Uri uri;
        private final String name;
        private final int duration;
        private final int size;

        public Image(Uri uri, String name, int duration, int size) {
            this.uri = uri;
            this.name = name;
            this.duration = duration;
            this.size = size;
        }
    }

    /**
     * Holds one video row's content Uri with its name, duration and size; getVideoUri reads back
     * only uri.
     */
    class Video {
        private final Uri uri;
        private final String name;
        private final int duration;
        private final int size;

        public Video(Uri uri, String name, int duration, int size) {
            this.uri = uri;
            this.name = name;
            this.duration = duration;
            this.size = size;
        }
    }

    /**
     * Returns the content Uri of a video whose DISPLAY_NAME equals fileName exactly, or null if
     * none is found or the query fails.
     */
    public Uri getVideoUri(Context context, String fileName) {
        List<Video> list = new ArrayList<Video>();
        Cursor cursor = null;
        // Sorting is by name, but the selection requires equal names, so this order does not rank
        // matching rows against each other.
        String orderBy = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
        // Each of these four columns must be present in the result, or getColumnIndexOrThrow below
        // throws and the method returns null.
        String[] projection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE};
        long minDuration = 5;
        String condition = MediaStore.Video.Media.DURATION
                + ">=?";
        String[] conditionArgs = {
                String.valueOf(TimeUnit.MILLISECONDS.convert(minDuration, TimeUnit.MILLISECONDS))
        };

        // Only the display name is used to select the file
        condition = MediaStore.Video.Media.DISPLAY_NAME
                + "==?";
        // The resolver binds the ? to fileName, so a name containing quotes is matched literally
        // rather than being spliced into the SQL.
        conditionArgs = new String[]{fileName};


        try {
            // A null cursor makes the next line throw NullPointerException, which the catch below
            // absorbs, leaving the list empty.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, condition, conditionArgs,
                    orderBy);
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int displaynameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(displaynameColumn);
                int duration = cursor.getInt(durationColumn);
                int size = cursor.getInt(sizeColumn);

                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                list.add(new Video(contentUri, name, duration, size));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop completed or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Video v : list) {
        }
        // With several matches, only the first row returned by the provider is used.
        if (list.size() > 0) {
            return list.get(0).uri;
        } else {
            return null;
        }
    }

    /**
     * Returns the content Uri of an image whose DISPLAY_NAME equals fileName exactly, or null; it
     * follows the same steps as getVideoUri against the image collection.
     */
    public Uri getImageUri(Context context, String fileName) {
        List<Image> list = new ArrayList<Image>();
        Cursor cursor = null;
        String orderBy = MediaStore.Images.Media.DISPLAY_NAME + " ASC";
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DURATION,
                MediaStore.Images.Media.SIZE};
        long minDuration = 5;
        String condition = MediaStore.Images.Media.DURATION
                + ">=?";
        String[] conditionArgs = {
                String.valueOf(TimeUnit.MILLISECONDS.convert(minDuration, TimeUnit.MILLISECONDS))
        };

        // Only the display name is used to select the file
        condition = MediaStore.Images.Media.DISPLAY_NAME
                + "==?";
        conditionArgs = new String[]{fileName};


        try {
            // Errors here and in the column lookups fall through to the catch, so the caller sees
            // null rather than an exception.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, condition, conditionArgs,
                    orderBy);
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int displaynameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(displaynameColumn);
                int duration = cursor.getInt(durationColumn);
                int size = cursor.getInt(sizeColumn);

                // The Uri is built on the image collection, so the id must come from an image row.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                list.add(new Image(contentUri, name, duration, size));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Image img : list) {
        }
        if (list.size() > 0) {
            return list.get(0).uri;
        } else {
            return null;
        }
    }
}

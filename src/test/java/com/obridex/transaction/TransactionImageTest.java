/*
 * Tests the receipt photo panel of the add screen: adding pictures from the camera and the
 * gallery, previewing one with a pinch zoom, deleting it, and the image list saved with the
 * transaction. openImagePanel brings up an expense under Pet with the panel shown. pick goes
 * through the add tile and the action sheet and returns the activity started for a result, and the
 * test then feeds a result back as the other app would. writePicture and galleryPicture make real
 * JPEG files, and thumbnail points at the copy the app keeps in its files folder. Native graphics
 * mode makes decoded sizes real, which the 128 pixel and 400 pixel checks rely on.
 */
package com.obridex.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.obridex.R;
import com.obridex.widget.ActionSheetFragment;
import com.obridex.widget.ImagePreviewFragment;
import com.obridex.widget.YesNoDialogFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * A receipt photo from the camera or the gallery, its preview with pinch-zoom, and
 * its removal. Bitmaps are real here, so the thumbnails are real files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionImageTest extends TransactionTestBase {

    /** Opens the add screen on an expense of 9 under Pet, with the image panel shown. */
    private void openImagePanel() {
        openAdd();
        tap(R.id.relativeLayoutCategory, "Pet");
        keys("9");
        // The camera icon opens the image panel, which must be visible before any tile is clicked.
        click(find(add, R.id.imageViewCamera));
        assertEquals(View.VISIBLE, find(add, R.id.constraintLayoutImage).getVisibility());
    }

    private ViewGroup images() {
        // The panel's tile row holds the picture tiles followed by the add tile, so its count is
        // the number of pictures plus one.
        return (ViewGroup) find(add, R.id.relativeLayoutImage);
    }

    /** The add tile (always last) → the action sheet → Camera or Gallery. */
    private ShadowActivity.IntentForResult pick(String option) {
        // Only the button whose text matches is clicked; if none matches, nothing is started and
        // the assertNotNull below fails.
        click(images().getChildAt(images().getChildCount() - 1));
        ViewGroup options = (ViewGroup) find(top(ActionSheetFragment.class), R.id.linearLayoutOption);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((Button) options.getChildAt(i)).getText().toString().equals(option)) click(options.getChildAt(i));
        }
        // Robolectric records each activity started for a result, and taking the next one gives
        // the intent that the test answers later.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private static void writePicture(OutputStream out, int color) throws Exception {
        // A 400 by 300 picture in one colour, written as a JPEG at quality 90; the stream is
        // closed here, so each caller passes a fresh one.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** A picture in the shared Pictures folder, as a gallery app hands it back. */
    private Intent galleryPicture(String name) throws Exception {
        // The file goes into the public Pictures folder, which is created if needed, and comes
        // back as a file URI in the result data, the way a gallery answers.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        writePicture(new FileOutputStream(file), Color.BLUE);
        return new Intent().setData(Uri.fromFile(file));
    }

    private File thumbnail(String name) {
        // A thumbnail keeps its picture's own file name inside a thumbnails folder in the app's
        // files directory.
        return new File(activity.getFilesDir(), "thumbnails/" + name);
    }

    /** Closes the image panel, back on the keypad, and saves. */
    private void save() {
        // Closing the panel returns to the keypad, where = saves the amount already typed.
        click(find(add, R.id.buttonImageClose));
        keys("=");
        waitForRows(1);
    }

    @Test
    public void attachesPhotosFromTheCameraAndTheGallery() throws Exception {
        launch();
        // Registers a camera app for the capture action in Robolectric's package manager, so the
        // intent has an activity to resolve to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the shared DCIM folder lies in the external storage. FileProvider keeps
        // the folders of its first use for good, and each test has its own.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is a private static field, so it is read with get(null) after setAccessible.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        openImagePanel();

        // A shot given up in the camera adds nothing.
        ShadowActivity.IntentForResult shot = pick("Camera");
        // A cancelled result leaves only the add tile.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(1, images().getChildCount());
        // The camera writes to the file the app made for it.
        shot = pick("Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // EXTRA_OUTPUT is the URI the app asks the camera to write to; the test writes a red JPEG
        // there through the content resolver before it reports success.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(activity.getContentResolver().openOutputStream(output), Color.RED);
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        settle();
        // One photo tile plus the add tile.
        assertEquals(2, images().getChildCount());
        String photo = output.getLastPathSegment();
        // The name carries an eight-digit group, a six-digit group and a numeric suffix before
        // .jpg; it is matched by pattern because it changes from run to run.
        assertTrue(photo.matches("MM365_\\d{8}_\\d{6}_\\d+\\.jpg"));
        Bitmap thumb = BitmapFactory.decodeFile(thumbnail(photo).getPath());
        // The thumbnail is 128 by 128 even though its source is 400 by 300.
        assertEquals(128, thumb.getWidth());
        assertEquals(128, thumb.getHeight());
        // The photo is also announced to the media scanner through a broadcast whose path ends in
        // the photo's name.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(
                sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && sent.getData().getPath().endsWith(photo)));

        // The gallery's answer waits for the permission to read pictures.
        ShadowActivity.IntentForResult chooser = pick("Gallery");
        // The gallery option starts a chooser, and the GET_CONTENT intent wrapped inside it asks
        // for any image type.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, galleryPicture("beach.jpg"));
        settle();
        // While the permission is not yet granted, the result is held: there are still two tiles,
        // and READ_MEDIA_IMAGES has been requested.
        assertEquals(2, images().getChildCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Granting the permission and answering the request delivers the held picture, giving
        // three tiles and a thumbnail named after the file.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(3, images().getChildCount());
        assertTrue(thumbnail("beach.jpg").exists());

        save();
        String imageJson = transactions().get(0).getImageJson();
        // The stored image JSON names the camera photo by its file name and the gallery picture by
        // a path that ends in Pictures/beach.jpg.
        assertTrue(imageJson, imageJson.contains("\"filename\":\"" + photo + "\""));
        assertTrue(imageJson, imageJson.contains("Pictures/beach.jpg\""));
    }

    @Test
    public void aNewTransfersPhotoIsKeptOnBothLegs() throws Exception {
        launch();
        // The permission is granted before the pick, so the gallery result is taken at once
        // without a request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        addTransferToNewAccount("Bank", "1=");
        openAdd();
        click(find(add, R.id.buttonTransfer3));
        tap(R.id.relativeLayoutAccount, "Cash");
        tap(R.id.relativeLayoutAccount, "Bank");
        keys("9");
        click(find(add, R.id.imageViewCamera));
        shadowOf(activity).receiveResult(pick("Gallery").intent, Activity.RESULT_OK, galleryPicture("receipt.jpg"));
        settle();
        click(find(add, R.id.buttonImageClose));
        keys("=");
        // Four rows: the two legs of the first transfer and the two legs of this one.
        waitForRows(4);
        // Both legs of the new transfer carry the picture in their image JSON.
        assertEquals(2, transactions().stream().filter(leg -> leg.getImageJson().contains("receipt.jpg")).count());
    }

    @Test
    public void previewsWithPinchZoomAndRemovesAPhoto() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        openImagePanel();
        ShadowActivity.IntentForResult chooser = pick("Gallery");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, galleryPicture("receipt.jpg"));
        settle();
        // Child 0 is the picture, ahead of the add tile, and clicking it opens the preview.
        click(images().getChildAt(0));
        ImagePreviewFragment preview = top(ImagePreviewFragment.class);
        ImageView picture = (ImageView) find(preview, R.id.imageViewBitmap);
        // The preview shows the full picture at its 400 pixel width, not the thumbnail.
        assertEquals(400, picture.getDrawable().getIntrinsicWidth());

        // Two fingers moving apart zoom in.
        picture.layout(0, 0, 800, 1200);
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 600, 0));
        // The scale read after the first finger lands is the fitted scale that the zoom is
        // compared against.
        float fit = scale(picture);
        // The second finger goes down at pointer index 1, and with half at 50 the two fingers sit
        // at 350 and 450.
        picture.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        // Five moves 20 ms apart widen half to 110, 170, 230, 290 and 350, for a final spread of
        // 700 against the starting 100; the check only asks for more than one and a half times the
        // fitted scale.
        for (int i = 1; i <= 5; i++) {
            picture.dispatchTouchEvent(twoFingers(t + 20 * i, MotionEvent.ACTION_MOVE, 50 + 60 * i));
        }
        assertTrue(scale(picture) > fit * 1.5f);

        // Delete asks first; No keeps the picture, Yes removes it and its thumbnail.
        click(find(preview, R.id.buttonDelete));
        click(find(top(YesNoDialogFragment.class), R.id.buttonNo));
        // No keeps both tiles.
        assertEquals(2, images().getChildCount());
        click(find(preview, R.id.buttonDelete));
        click(find(top(YesNoDialogFragment.class), R.id.buttonYes));
        // Yes closes the preview, drops the tile and deletes the thumbnail file.
        assertEquals(null, top(ImagePreviewFragment.class));
        assertEquals(1, images().getChildCount());
        assertFalse(thumbnail("receipt.jpg").exists());
        save();
        // With the only picture removed, the saved image list is empty.
        assertEquals("[]", transactions().get(0).getImageJson());
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix is the horizontal scale at which the view draws the
        // picture.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers either side of the centre, half apart from each other. */
    private static MotionEvent twoFingers(long time, int action, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half to the left of x 400 and finger 1 half to the right, both at y
            // 600.
            coords[i].x = 400 + (i == 0 ? -half : half);
            coords[i].y = 600;
        }
        // Two pointers, with no meta or button state, a precision of 1, and zero for the device
        // id, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

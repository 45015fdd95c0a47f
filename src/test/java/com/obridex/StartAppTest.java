/*
 * Starts MainActivity as a new install and checks its first state. One test also draws the whole
 * window into a bitmap and writes it as a PNG. The other launches twice with a MAIN intent and
 * expects the introduction only the first time.
 */
package com.obridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obridex.controller.main.introduction.IntroductionFragment;
import com.obridex.model.GlobalData;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: MainActivity as a launcher starts it, and a picture of its first
 * screen in target/screen.png.
 */
public class StartAppTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheMainScreenAndWritesItsPicture() throws Exception {
        launch();
        settle();
        // A new install holds the default account, selected, with an empty month.
        LinearLayout accounts = activity.findViewById(R.id.linearLayoutAccount);
        assertEquals(1, accounts.getChildCount());
        assertEquals("Cash", ((Button) accounts.getChildAt(0)).getText().toString());
        assertEquals("Cash", activity.selectedAccount.getAccountId());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount()); // the end spacer only
        // A new install seeds 24 categories, read through onDb.
        assertEquals(24, (int) onDb(() -> GlobalData.getInstance().appDatabase.categoryDao().all().size()));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // More than 1000 bytes, so the file holds a drawn picture rather than just a PNG header.
        assertTrue(png.length() > 1000);
    }

    @Test
    public void firstLaunchShowsTheIntroductionOnce() {
        launch(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        settle();
        assertNotNull(top(IntroductionFragment.class));
        // Destroyed and cleared, so the second launch is a new activity that finds what the first
        // launch stored.
        controller.pause().stop().destroy();
        controller = null;

        launch(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        settle();
        assertEquals(null, top(IntroductionFragment.class));
    }
}

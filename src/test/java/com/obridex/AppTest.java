package com.obridex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.obridex.database.MyDB;
import com.obridex.model.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a launcher would, on a fresh database and fresh settings, and drives it the
 * way a user does. Room refuses the main thread, so database reads in tests go through onDb.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final ExecutorService dbThread = Executors.newSingleThreadExecutor();

    @Before
    public void freshApp() {
        GlobalData.getInstance().clearInstance();
        MyDB.getInstance().reloadRoomInstance(ApplicationProvider.getApplicationContext());
    }

    @After
    public void closeApp() {
        if (controller != null) controller.pause().stop().destroy();
        MyDB.getInstance().getRoomInstance(ApplicationProvider.getApplicationContext()).close();
        dbThread.shutdownNow();
    }

    /** The app's own preferences: MainActivity.getPreferences, named after its class. */
    protected static android.content.SharedPreferences preferences() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("com.obridex.MainActivity", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity past its first-launch introduction, as on every later start. */
    protected MainActivity launch() {
        preferences().edit().putBoolean("IS_FIRST_LAUNCH", false).commit();
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity launch(Intent intent) {
        intent.setClass(ApplicationProvider.getApplicationContext(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> activity.selectedAccount != null);
        return activity;
    }

    /** The app goes away and its process ends: the next launch has only what the app stored. */
    protected void endApp() {
        controller.pause().stop().destroy();
        GlobalData.getInstance().clearInstance();
    }

    /** Runs the main looper, and lets the app's worker threads run, until condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work finish: the worker threads and the UI updates they post. */
    protected void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A tap, as a user makes it: screens open at most every 300 ms, so none is dropped here. */
    protected void click(View view) {
        GlobalData.getInstance().showTime = 0;
        view.performClick();
        settle();
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    /** The screen on top of the stack, if it is of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T top(Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isAdded() && fragments.get(i).getView() != null) {
                return type.isInstance(fragments.get(i)) ? (T) fragments.get(i) : null;
            }
        }
        return null;
    }

    protected <T> T onDb(Callable<T> query) {
        try {
            return dbThread.submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

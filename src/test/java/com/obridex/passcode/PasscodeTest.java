/*
 * Drives the passcode settings through the UI and checks the results in GlobalData and in
 * preferences. Turning on takes a code and its confirmation, while turning off and changing first
 * require the current code. Each mismatch must show an error and leave the stored passcode
 * unchanged. The biometric toggle and the re-lock delay are checked as preference values and as
 * what the reopened options screen shows. The last test restarts the activity with a passcode set:
 * the lock screen must stay through a wrong code and a back press.
 */
package com.obridex.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.passcode.PasscodeChangeFragment;
import com.obridex.controller.setting.passcode.PasscodeFragment;
import com.obridex.controller.setting.passcode.PasscodeLockFragment;
import com.obridex.controller.setting.passcode.PasscodeOptionFragment;
import com.obridex.model.GlobalData;

import org.junit.Test;

import java.time.Duration;

/**
 * Turning the passcode on and off, changing it, biometric unlock, the re-lock delay
 * and unlocking the app at start.
 */
public class PasscodeTest extends AppTest {

    /** Settings → Passcode, from the menu button. */
    private void openPasscodeOptions() {
        // Goes menu, then the settings row, then the passcode row; the final assert fails early if
        // the options screen did not open.
        click(R.id.buttonMenu);
        click(top(MenuFragment.class).getView().findViewById(R.id.layoutSetting));
        click(top(SettingListFragment.class).getView().findViewById(R.id.buttonPasscode));
        assertNotNull(top(PasscodeOptionFragment.class));
    }

    /**
     * Looks the view up on the named screen rather than on the activity. Ids used on several
     * screens, such as buttonPasscode or buttonBack, then resolve on the intended one, and a
     * missing screen fails with its name.
     */
    private View view(Class<? extends Fragment> screen, int id) {
        Fragment fragment = top(screen);
        assertNotNull(screen.getSimpleName() + " on top", fragment);
        return fragment.getView().findViewById(id);
    }

    private String text(Class<? extends Fragment> screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Types digit by digit, then lets a panel slide finish. */
    private void type(Class<? extends Fragment> screen, int id, String digits) {
        TextView field = (TextView) view(screen, id);
        // Appending one character at a time lets any listener on the field see each digit arrive,
        // as with typing.
        for (char digit : digits.toCharArray()) field.append(String.valueOf(digit));
        // Advances the main looper's clock by 800 ms so that delayed work posted after the last
        // digit runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        settle();
    }

    /**
     * Clearing is needed before retyping because type appends: "1358" followed by "1357" would
     * leave eight digits.
     */
    private void erase(Class<? extends Fragment> screen, int id) {
        ((TextView) view(screen, id)).setText("");
    }

    private void turnOnPasscode(String passcode) {
        click(view(PasscodeOptionFragment.class, R.id.buttonPasscode));
        type(PasscodeFragment.class, R.id.editTextPasscode1, passcode);
        type(PasscodeFragment.class, R.id.editTextPasscode2, passcode);
    }

    /**
     * Reads the HAS_PASSCODE flag, which defaults to false when the key was never written.
     */
    private static boolean hasPasscode() {
        return preferences().getBoolean("HAS_PASSCODE", false);
    }

    @Test
    public void turnOnAsksForConfirmation() {
        launch();
        openPasscodeOptions();
        assertEquals(activity.getString(R.string.turn_on_passcode), text(PasscodeOptionFragment.class, R.id.textViewTitle));
        click(view(PasscodeOptionFragment.class, R.id.buttonPasscode));
        type(PasscodeFragment.class, R.id.editTextPasscode1, "1357");
        assertEquals(View.VISIBLE, view(PasscodeFragment.class, R.id.viewPasscode2).getVisibility());
        type(PasscodeFragment.class, R.id.editTextPasscode2, "1358");
        assertEquals(activity.getString(R.string.the_password_is_different), text(PasscodeFragment.class, R.id.textViewPasscode2Error));
        assertEquals("", GlobalData.getInstance().localData.passcode);

        // Only the confirmation field is cleared and retyped; the first code stays, and the match
        // then closes the entry screen.
        erase(PasscodeFragment.class, R.id.editTextPasscode2);
        type(PasscodeFragment.class, R.id.editTextPasscode2, "1357");
        assertNull(top(PasscodeFragment.class));
        assertEquals("1357", GlobalData.getInstance().localData.passcode);
        assertTrue(hasPasscode());
        assertEquals(activity.getString(R.string.turn_off_passcode), text(PasscodeOptionFragment.class, R.id.textViewTitle));
        assertEquals(View.VISIBLE, view(PasscodeOptionFragment.class, R.id.viewOtherOption).getVisibility());
    }

    @Test
    public void turnOffNeedsTheRightPasscode() {
        launch();
        openPasscodeOptions();
        turnOnPasscode("2468");
        // Turning off reuses the entry screen, but its first field now takes the current code, not
        // a new one.
        click(view(PasscodeOptionFragment.class, R.id.buttonPasscode));
        type(PasscodeFragment.class, R.id.editTextPasscode1, "2469");
        assertEquals(activity.getString(R.string.passcode_is_not_correct), text(PasscodeFragment.class, R.id.textViewPasscode1Error));
        assertEquals("2468", GlobalData.getInstance().localData.passcode);

        erase(PasscodeFragment.class, R.id.editTextPasscode1);
        type(PasscodeFragment.class, R.id.editTextPasscode1, "2468");
        assertNull(top(PasscodeFragment.class));
        assertEquals("", GlobalData.getInstance().localData.passcode);
        assertFalse(hasPasscode());
        assertEquals(activity.getString(R.string.turn_on_passcode), text(PasscodeOptionFragment.class, R.id.textViewTitle));
        // The settings row shows the open lock once the options close.
        click(view(PasscodeOptionFragment.class, R.id.buttonBack));
        // getCreatedFromResId names the drawable resource the icon came from, so the check is on
        // icon_unlock itself.
        assertEquals(R.drawable.icon_unlock, shadowOf(((android.widget.ImageView) view(SettingListFragment.class, R.id.imageViewIconPasscode)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changeChecksTheCurrentAndTheConfirmation() {
        launch();
        openPasscodeOptions();
        turnOnPasscode("1111");
        // The current code goes in field 0 before fields 1 and 2 take the new one. The new code is
        // saved only when both match, so after "9091" the old "1111" remains.
        click(view(PasscodeOptionFragment.class, R.id.buttonChangePasscode));
        type(PasscodeChangeFragment.class, R.id.editTextPasscode0, "1112");
        assertEquals(activity.getString(R.string.passcode_is_not_correct), text(PasscodeChangeFragment.class, R.id.textViewPasscode0Error));
        erase(PasscodeChangeFragment.class, R.id.editTextPasscode0);
        type(PasscodeChangeFragment.class, R.id.editTextPasscode0, "1111");
        type(PasscodeChangeFragment.class, R.id.editTextPasscode1, "9090");
        type(PasscodeChangeFragment.class, R.id.editTextPasscode2, "9091");
        assertEquals(activity.getString(R.string.the_password_is_different), text(PasscodeChangeFragment.class, R.id.textViewPasscode2Error));
        assertEquals("1111", GlobalData.getInstance().localData.passcode);

        erase(PasscodeChangeFragment.class, R.id.editTextPasscode2);
        type(PasscodeChangeFragment.class, R.id.editTextPasscode2, "9090");
        assertNull(top(PasscodeChangeFragment.class));
        assertEquals("9090", GlobalData.getInstance().localData.passcode);
    }

    @Test
    public void biometricToggleAndRelockDelayAreStored() {
        launch();
        openPasscodeOptions();
        turnOnPasscode("4321");
        ToggleButton touchId = (ToggleButton) view(PasscodeOptionFragment.class, R.id.buttonTouchIdOnOff);
        // With a passcode on, biometric unlock starts checked. IS_TOUCH_ID_OFF holds the inverse
        // of the toggle. The default of true on the second read means that assert passes only if
        // false was actually written.
        assertTrue(touchId.isChecked());
        click(touchId);
        assertTrue(preferences().getBoolean("IS_TOUCH_ID_OFF", false));
        click(touchId);
        assertFalse(preferences().getBoolean("IS_TOUCH_ID_OFF", true));

        // The 5-minute choice stores 300000 ms, shows imageView5 and hides imageView3. The
        // 30-minute choice stores 1800000 ms, and the reopened screen then shows imageView6.
        assertEquals(View.VISIBLE, view(PasscodeOptionFragment.class, R.id.imageView3).getVisibility());
        click(view(PasscodeOptionFragment.class, R.id.buttonRequestTime5));
        assertEquals(300000, preferences().getLong("PASSCODE_REQUEST_TIME", -1));
        assertEquals(View.VISIBLE, view(PasscodeOptionFragment.class, R.id.imageView5).getVisibility());
        assertEquals(View.INVISIBLE, view(PasscodeOptionFragment.class, R.id.imageView3).getVisibility());
        click(view(PasscodeOptionFragment.class, R.id.buttonRequestTime30));
        assertEquals(1800000, preferences().getLong("PASSCODE_REQUEST_TIME", -1));

        // The options screen opens again on the stored choices.
        click(view(PasscodeOptionFragment.class, R.id.buttonBack));
        click(view(SettingListFragment.class, R.id.buttonPasscode));
        assertEquals(View.VISIBLE, view(PasscodeOptionFragment.class, R.id.imageView6).getVisibility());
        assertTrue(((ToggleButton) view(PasscodeOptionFragment.class, R.id.buttonTouchIdOnOff)).isChecked());
    }

    @Test
    public void theLockAtStartOpensOnlyForTheRightPasscode() {
        launch();
        openPasscodeOptions();
        turnOnPasscode("8080");
        // Pausing, stopping and destroying the activity before launching again makes the next
        // start go through the lock like a cold start.
        controller.pause().stop().destroy();

        launch();
        // No biometric hardware here: the prompt fails and the keypad stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertNotNull(top(PasscodeLockFragment.class));
        type(PasscodeLockFragment.class, R.id.editTextPasscode1, "8081");
        assertEquals(activity.getString(R.string.passcode_is_not_correct), text(PasscodeLockFragment.class, R.id.textViewPasscode1Error));
        assertNotNull(top(PasscodeLockFragment.class));
        activity.onBackPressed();
        settle();
        assertNotNull(top(PasscodeLockFragment.class));

        erase(PasscodeLockFragment.class, R.id.editTextPasscode1);
        type(PasscodeLockFragment.class, R.id.editTextPasscode1, "8080");
        assertNull(top(PasscodeLockFragment.class));
    }
}

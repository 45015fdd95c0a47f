/*
 * Runs the friend-referral flow end to end against the backend. A second device is registered
 * through "get-device-id" so that its id can serve as a friend's code. The test then checks the
 * share text, each code-entry error, a successful registration and the coin count on both sides.
 * With one coin, each paid unlock is tried, and no local unlock flag or coin value may change.
 */
package com.obridex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obridex.R;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

import org.junit.Test;

/** Share my code, enter a friend's code, spend coins (the backend grants nothing). */
public class FriendReferralTest extends CloudTest {

    /**
     * Waits until the progress bar is hidden so that the error text read next comes from this
     * submission, not the previous one.
     */
    private void enterCode(String code) {
        type(R.id.editTextSharingCode, code);
        tap(R.id.buttonSubmit);
        waitFor(() -> view(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void shareMyCodeEnterAFriendsCodeAndSpendTheCoin() {
        launch();
        String me = deviceId();
        String friend = post("get-device-id", json("platform", "IOS", "deviceToken", "friend"));
        openSettings();
        tap(R.id.buttonShare);
        assertEquals(me, text(R.id.textViewDeviceId));
        // After the first tap this device's id is on screen. The second tap starts a chooser, and
        // its EXTRA_INTENT holds the send intent whose text is read below.
        tap(R.id.buttonShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.contains("(" + me + ")"));
        assertTrue(message.endsWith("https://www.app-vendor.example/app-referral/?shareCode=" + me));
        // No coin yet.
        tap(R.id.buttonPcApp);
        assertTrue(message().contains(string(R.string.not_enough_coin)));

        tap(R.id.buttonEnterCode);
        tap(R.id.buttonSubmit);
        assertEquals(string(R.string.the_code_can_not_empty), text(R.id.textViewErrorMessage));
        // This device's own id typed in lower case still gets the self-referral error, so that
        // check ignores case.
        enterCode(me.toLowerCase());
        assertEquals(string(R.string.share_code_yourself), text(R.id.textViewErrorMessage));
        enterCode("NOSUCHCODE");
        assertEquals(string(R.string.the_code_is_not_exist), text(R.id.textViewErrorMessage));
        enterCode(friend);
        assertEquals(string(R.string.successfully_register_the_code), text(R.id.textViewErrorMessage));
        assertFalse(((EditText) view(R.id.editTextSharingCode)).isEnabled());
        assertEquals("1", post("get-coin", friend));
        tap(R.id.buttonBack);
        assertEquals("1", text(R.id.textViewCoin));

        // One coin: the backend refuses the unlock, so nothing unlocks; six months need three.
        LocalData localData = GlobalData.getInstance().localData;
        tap(R.id.buttonPcApp);
        // The PC-app and all-features unlocks end on the connection-failed message rather than
        // not-enough-coin. Remove-ads shows not-enough-coin instead.
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.connection_failed_please_try_later)));
        tap(R.id.buttonUnlockAllFeature);
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.connection_failed_please_try_later)));
        tap(R.id.buttonRemoveAds);
        assertTrue(message().contains(string(R.string.not_enough_coin)));
        assertFalse(localData.isPcAppUnlocked);
        assertFalse(localData.isAllFeatureUnlocked);
        assertEquals(0, localData.vipCode);
        assertEquals(1, localData.coin);
    }
}

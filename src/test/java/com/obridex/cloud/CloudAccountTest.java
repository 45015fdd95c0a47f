/*
 * Drives the app's cloud-account screens through their views. The in-process backend from
 * CloudTest plays the server, and the test plays the user's other devices over HTTP. Each test
 * sets up users with registerUser or logInDevice, then acts on the screens with tap, type and
 * pull. It checks both the app's shared GlobalData.localData (token, deviceId) and the backend's
 * own replies. Field checks the app makes before any request are asserted at once, while backend
 * answers are awaited with waitFor or waitSync. Some tests point the apiServerUrl property at an
 * address that cannot answer, then restore it before going on.
 */
package com.obridex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.obridex.R;
import com.obridex.controller.setting.cloudAccount.CloudAccountViewFragment;
import com.obridex.controller.setting.upgradeVip.GoogleVipFragment;
import com.obridex.database.repository.AccountRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.model.GlobalData;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Log in, register, passwords, the account screen and its devices, sign out. */
public class CloudAccountTest extends CloudTest {

    @Test
    public void logInChecksItsFieldsThenStoresTheTokenAndRunsTheFullSync() {
        // ann is {deviceId, token} of another device that registered the user, so the app later
        // logs in as a second device.
        String[] ann = registerUser("ann@example.com", "secret1");
        // Posted before the app logs in, so only the login's full sync can bring this account to
        // the app.
        postAccount(ann, "Bank", 0, System.currentTimeMillis());
        launch();
        openSettings();
        tap(R.id.buttonLogin);
        // The first tap opens the login screen from settings; the second is that screen's login
        // button, pressed with both fields empty.
        tap(R.id.buttonLogin);
        // Empty fields are caught without a request, so the message is already shown and no wait
        // is needed.
        assertEquals(string(R.string.the_email_address_can_not_be_empty), text(R.id.textViewErrorMessage));
        type(R.id.editTextEmail, "ann@example.com");
        tap(R.id.buttonLogin);
        assertEquals(string(R.string.the_password_can_not_be_empty), text(R.id.textViewErrorMessage));
        type(R.id.editTextPassword, "wrong");
        tap(R.id.buttonLogin);
        // A wrong password goes to the backend, so the error appears only after its reply.
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.email_or_password_not_correct)));
        assertEquals("", GlobalData.getInstance().localData.token);

        type(R.id.editTextPassword, "secret1");
        tap(R.id.buttonLogin);
        waitFor(() -> top(CloudAccountViewFragment.class) != null);
        waitSync();
        String token = GlobalData.getInstance().localData.token;
        // Queried with the app's token, the user's device list includes the registering device, so
        // both devices share one account.
        assertTrue(post("get-device-list-order-by-check-in-time", token).contains(ann[0]));
        // The full sync brought the other device's account and uploaded this device's one.
        assertNotNull(onDb(() -> AccountRepository.getInstance().find("Bank")));
        JsonObject full = postJson("full-data-sync", json("token", ann[1]));
        // Asked as the other device, the server's accounts include the app's own "Cash" account,
        // so the upload half of the sync ran too.
        assertTrue(full.get("accountList").toString().contains("\"accountId\":\"Cash\""));
        assertEquals("ann@example.com", text(R.id.textViewEmail));
    }

    @Test
    public void theStartAsksForADeviceIdUntilItHasOne() {
        // Nothing answers the first start: no id, and the app runs on.
        System.setProperty("apiServerUrl", "http://127.0.0.1:1/");
        // The device-id request fails here; the test then checks that the app keeps running with
        // an empty id.
        launch();
        settle();
        assertEquals("", GlobalData.getInstance().localData.deviceId);
        // The backend URL is restored before the restart, so the second start can get its id.
        System.setProperty("apiServerUrl", server.getBaseUrl());
        endApp();
        launch();
        String id = deviceId();
        // The id the app stored is one the backend issued.
        assertTrue(post("get-device", id).contains(id));
        // Kept: the next start asks for none.
        endApp();
        launch();
        settle();
        // settle lets any start-up request finish; the id is unchanged, so a stored id is not
        // replaced.
        assertEquals(id, GlobalData.getInstance().localData.deviceId);
    }

    @Test
    public void registrationIsForVipOnly() {
        launch();
        openSettings();
        tap(R.id.buttonLogin);
        tap(R.id.buttonRegistration);
        type(R.id.editTextEmail, "new@example.com");
        type(R.id.editTextPassword, "pw");
        type(R.id.editTextConfirmPassword, "pw");
        // The user is not VIP, so matching fields lead to the VIP screen instead of a
        // registration.
        tap(R.id.buttonRegister);
        assertNotNull(top(GoogleVipFragment.class));
        settle();
        // Even after pending work settles, the backend does not know the email.
        assertEquals("0", post("is-email-found", "new@example.com"));
    }

    @Test
    public void forgotPasswordThenResetItFromTheMailedLink() {
        registerUser("ann@example.com", "secret1");
        launch();
        openSettings();
        tap(R.id.buttonLogin);
        tap(R.id.buttonForgotPassword);
        tap(R.id.buttonReset);
        // Checked locally, like the login fields, so it is asserted at once.
        assertEquals(string(R.string.the_email_address_can_not_be_empty), text(R.id.textViewErrorMessage));
        type(R.id.editTextEmail, "nobody@example.com");
        tap(R.id.buttonReset);
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.reset_email_error_negative_one)));
        type(R.id.editTextEmail, "ann@example.com");
        tap(R.id.buttonReset);
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.an_email_with_the_password_reset_link_already_sent_to_your_mailbox)));

        // The mail's link opens the app.
        String link = server.getPasswordResetLink("ann@example.com");
        // The link is delivered to the running activity as a new VIEW intent, as tapping it in a
        // mail app would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        settle();
        type(R.id.editTextPassword, "secret2");
        type(R.id.editTextConfirmPassword, "secret3");
        tap(R.id.buttonChangePassword);
        // Mismatched passwords are refused locally, before any request.
        assertEquals(string(R.string.the_password_and_confirm_password_must_be_save), text(R.id.textViewErrorMessage));
        type(R.id.editTextConfirmPassword, "secret2");
        tap(R.id.buttonChangePassword);
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.successfully_changed_the_password)));
        // The backend now accepts the new password.
        assertTrue(post("login", json("email", "ann@example.com", "password", "secret2")).contains("token"));
        // A link serves once.
        tap(R.id.buttonChangePassword);
        // The second tap reuses the same link, and the backend refuses it.
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.password_reset_link_already_expire)));
    }

    @Test
    public void changePasswordFromTheAccountScreen() {
        registerUser("ann@example.com", "secret1");
        launch();
        logIn("ann@example.com", "secret1");
        tap(R.id.buttonChangePassword);
        // The first tap opens the change-password screen; the second submits it with both fields
        // empty.
        tap(R.id.buttonChangePassword);
        assertEquals(string(R.string.the_password_can_not_be_empty), text(R.id.textViewErrorMessage));
        type(R.id.editTextPassword, "secret2");
        tap(R.id.buttonChangePassword);
        assertEquals(string(R.string.the_confirm_password_can_not_be_empty), text(R.id.textViewErrorMessage));
        type(R.id.editTextConfirmPassword, "secret2");
        tap(R.id.buttonChangePassword);
        waitFor(() -> text(R.id.textViewErrorMessage).equals(string(R.string.successfully_changed_the_password)));
        // post returns an empty string here, so the old password no longer logs in.
        assertEquals("", post("login", json("email", "ann@example.com", "password", "secret1")));
        assertTrue(post("login", json("email", "ann@example.com", "password", "secret2")).contains("token"));
    }

    @Test
    public void theAccountScreenListsTheDevicesToRenameLinkAndUnlink() {
        String[] ann = registerUser("ann@example.com", "secret1");
        // Names the registering device so its list row can be found by text.
        post("update-device-name", json("token", ann[1], "deviceId", ann[0], "deviceName", "Ann phone"));
        // With the laptop and, next, the app, three devices are linked.
        logInDevice("ann@example.com", "secret1", "laptop");
        launch();
        logIn("ann@example.com", "secret1");
        // A fourth device logs in once three are linked: it is not linked.
        String[] tablet = logInDevice("ann@example.com", "secret1", "tablet");
        post("update-device-name", json("token", tablet[1], "deviceId", tablet[0], "deviceName", "Tablet"));
        pull(R.id.swipeRefreshLayout);
        // The header counts linked devices against the limit: three of three, so the tablet is not
        // counted.
        waitFor(() -> text(R.id.textViewManageDevice).equals(string(R.string.manage_device) + "(3/3)"));
        // All four devices are listed, linked or not.
        waitFor(() -> rows(R.id.recycleView) == 4);

        tapRow(R.id.recycleView, "Tablet");
        assertEquals(string(R.string.link_this_device), text(R.id.textViewLink));
        tap(R.id.buttonLink);
        tap(R.id.buttonYes);
        // Linking a fourth device fails while three are linked.
        assertTrue(message().contains(string(R.string.link_device_failed_3)));
        tap(R.id.buttonBack);

        // Ann phone is linked, so the same button unlinks it.
        tapRow(R.id.recycleView, "Ann phone");
        tap(R.id.buttonLink);
        tap(R.id.buttonYes);
        assertTrue(message().contains(string(R.string.unlink_device_success)));
        // Unlinked just now: it may be linked again only after an hour.
        tap(R.id.buttonLink);
        assertTrue(message().contains(string(R.string.link_device_error_message)));
        tap(R.id.buttonBack);

        tapRow(R.id.recycleView, "Tablet");
        tap(R.id.buttonLink);
        tap(R.id.buttonYes);
        // With Ann phone unlinked, two are linked, so the tablet can now be linked.
        assertTrue(message().contains(string(R.string.link_device_success_message)));
        assertEquals(string(R.string.unlink_this_device), text(R.id.textViewLink));
        tap(R.id.buttonDeviceName);
        type(R.id.editText, "Kitchen tablet");
        tap(R.id.buttonBack);
        assertEquals("Kitchen tablet", text(R.id.textViewDeviceName));
        // The rename reaches the backend asynchronously, so the test waits until the tablet's row
        // shows the new name and sync allowed.
        waitFor(() -> post("get-device-list-order-by-check-in-time", ann[1]).contains(
                "\"deviceId\":\"" + tablet[0] + "\",\"deviceName\":\"Kitchen tablet\",\"platform\":\"IOS\",\"isSyncAllowed\":true"));
        String devices = post("get-device-list-order-by-check-in-time", ann[1]);
        // The unlinked phone is reported with sync not allowed.
        assertTrue(devices.contains("\"deviceId\":\"" + ann[0] + "\",\"deviceName\":\"Ann phone\",\"platform\":\"IOS\",\"isSyncAllowed\":false"));
    }

    @Test
    public void signOutIsRefusedWhileSyncingThenEndsTheSession() throws Exception {
        registerUser("ann@example.com", "secret1");
        launch();
        logIn("ann@example.com", "secret1");
        String token = GlobalData.getInstance().localData.token;
        // A backend that takes the request and never answers: the main screen's sync keeps running.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("apiServerUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            pullMain();
            waitFor(() -> DbSyncUtils.getInstance().isSyncing);
            tap(R.id.buttonSignOut);
            // Sign-out is refused while the sync flag is set.
            assertTrue(message().contains(string(R.string.please_wait_till_the_syncing_finish)));
        }
        System.setProperty("apiServerUrl", server.getBaseUrl());
        // Once the socket is closed and the URL restored, this waits for the hung sync to end
        // before signing out.
        waitSync();
        tap(R.id.buttonSignOut);
        tap(R.id.buttonYes);
        assertEquals("", GlobalData.getInstance().localData.token);
        assertEquals(null, top(CloudAccountViewFragment.class));
        assertEquals(string(R.string.cloud_account_login), text(R.id.textViewCloudAccount));
        // The backend drops the session, so a data-sync with the old token stops reporting true.
        waitFor(() -> !post("data-sync", json("token", token)).contains("true"));
    }
}

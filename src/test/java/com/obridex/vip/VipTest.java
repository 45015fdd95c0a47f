/*
 * Exercises the paid paths for a free user against a local backend server that is started before
 * each test and stopped after it. Its base URL is put in the apiServerUrl system property while it
 * runs. Each test opens screens from the menu, taps through the purchase buttons and checks that
 * every attempt ends with the setup-failed text or toast and that flags such as vipCode,
 * isAdsRemoved and isAllFeatureUnlocked stay unset. The private helpers act on whichever fragment
 * is on top, so each tap goes to the screen the step before left showing. The PayPal path is
 * driven by calling the web view's script bridge and reading the receipts the server recorded.
 */
package com.obridex.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obridex.AppTest;
import com.obridex.Constant.Market;
import com.obridex.R;
import com.obridex.controller.setting.account.AccountListFragment;
import com.obridex.controller.setting.account.AccountViewFragment;
import com.obridex.controller.setting.budget.BudgetListFragment;
import com.obridex.controller.setting.budget.BudgetViewFragment;
import com.obridex.controller.setting.pcApp.PcAppFragment;
import com.obridex.controller.setting.removeAds.RemoveAdsFragment;
import com.obridex.controller.setting.upgradeVip.GoogleVipFragment;
import com.obridex.controller.setting.upgradeVip.PayPalPaymentFragment;
import com.obridex.controller.setting.upgradeVip.SubscriptionDescFragment;
import com.obridex.controller.setting.upgradeVip.UpgradeVipFragment;
import com.obridex.controller.setting.upgradeVip.VipFeatureFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Budget;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BudgetRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.model.GlobalData;
import com.obridex.widget.UnlockOptionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

/**
 * VIP purchases, remove ads and the unlock options, run by a free user against the real Play
 * Billing (no Play Store here, so unavailable) and the backend replacement (which refuses every
 * payment): each ends unpaid, and every gate stays.
 */
public class VipTest extends AppTest {
    /**
     * Billing can't connect here, so every purchase attempt is expected to end on this text, shown
     * either on the screen or as a toast.
     */
    private static final String UNAVAILABLE = "Setup connection failed, please try again.";
    /**
     * A new one for each test; receipts reads what it has recorded.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws IOException {
        server = new BackendServer(0);
        server.start();
        // Set in @Before, so it is already in place when the test calls launch.
        System.setProperty("apiServerUrl", server.getBaseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
        // Cleared so the URL does not carry over into later tests run in the same process.
        System.clearProperty("apiServerUrl");
    }

    @Test
    public void googlePlayVipFromSettingsEndsUnpaidAndItsLinksOpen() {
        launch();
        openSettings();
        tap(R.id.buttonUpgradeVip);
        GoogleVipFragment vip = top(GoogleVipFragment.class);
        assertNotNull(vip);
        // Opening it queried the existing purchases: none.
        waitFor(() -> !shown(R.id.progressBar));
        assertEquals("VIP status: no purchase yet", text(R.id.textViewPurchaseInfo));

        // A subscription: its confirmation first; cancel is the harmless mistake, it buys nothing.
        tap(R.id.buttonVip3);
        assertEquals("12 Months $6", text(R.id.textViewPriceDesc));
        tap(R.id.buttonCancel);
        assertEquals(vip, top(GoogleVipFragment.class));
        assertFalse(shown(R.id.progressBar));
        tap(R.id.buttonVip1);
        assertEquals("1 Month $1", text(R.id.textViewPriceDesc));
        // assertOpened takes the next started activity, so each link is checked in the order it
        // was opened.
        tap(R.id.buttonManageSubscription);
        assertOpened("https://play.google.com/store/account/subscriptions");
        // Confirming the 1-month plan starts billing, which fails with the setup text.
        tap(R.id.buttonUpgradeVip);
        waitFor(() -> UNAVAILABLE.equals(text(R.id.textViewVipDescription)));
        assertFalse(shown(R.id.progressBar));

        // Lifetime, with no confirmation.
        ((TextView) vip.getView().findViewById(R.id.textViewVipDescription)).setText("");
        tap(R.id.buttonVip4);
        waitFor(() -> UNAVAILABLE.equals(text(R.id.textViewVipDescription)));
        // vipCode 0 shows that no VIP was granted.
        assertEquals(0, GlobalData.getInstance().localData.vipCode);
        assertEquals("VIP status: no purchase yet", text(R.id.textViewPurchaseInfo));

        tap(R.id.buttonTermOfService);
        assertOpened("https://www.budgetapp.example/term_and_condition/m");
        tap(R.id.buttonPrivacyPolicy);
        assertOpened("https://www.budgetapp.example/policy");
        tap(R.id.buttonFeature);
        assertNotNull(top(VipFeatureFragment.class));
        tap(R.id.buttonBack);
        // Back from the feature screen returns to the same VIP screen instance.
        assertEquals(vip, top(GoogleVipFragment.class));
    }

    @Test
    public void theDropboxGateOpensTheGooglePlayVipScreen() {
        launch();
        openSettings();
        tap(R.id.buttonBackupRestore);
        tap(R.id.buttonDropBox);
        tap(R.id.buttonBackup);
        assertNotNull(top(GoogleVipFragment.class));
        tap(R.id.buttonClose);
        tap(R.id.buttonAutoBackup);
        assertNotNull(top(GoogleVipFragment.class));
        // Both Dropbox backup actions lead to the VIP screen, and auto backup stays off.
        assertFalse(GlobalData.getInstance().localData.isDropboxBackupOn);
    }

    @Test
    public void otherMarketPaysThroughPayPalAndPostsTheReceipt() throws Exception {
        launch();
        // Set after launch but before settings opens, so the VIP row leads to the PayPal screen
        // and not to the Google Play one.
        GlobalData.getInstance().market = Market.OTHER;
        // The registration gate, then the settings row.
        openSettings();
        // Register from the registration screen is a gate for VIP; close and two backs then return
        // to the settings list.
        tap(R.id.buttonLogin);
        tap(R.id.buttonRegistration);
        tap(R.id.buttonRegister);
        assertNotNull(top(UpgradeVipFragment.class));
        tap(R.id.buttonClose);
        tap(R.id.buttonBack);
        tap(R.id.buttonBack);
        tap(R.id.buttonUpgradeVip);
        UpgradeVipFragment vip = top(UpgradeVipFragment.class);
        assertNotNull(vip);

        tap(R.id.buttonVip2);
        // The second plan loads the page bundled with the app, with its price passed in the query
        // string.
        assertEquals("file:///android_asset/paypal.html?price=5.0", shadowOf(webView()).getLastLoadedUrl());
        tap(R.id.buttonBack); // changed one's mind: nothing is posted
        assertEquals(vip, top(UpgradeVipFragment.class));
        tap(R.id.buttonVip4);
        assertEquals("file:///android_asset/paypal.html?price=18.8", shadowOf(webView()).getLastLoadedUrl());

        // Set before approval, so the posted receipt carries this id.
        GlobalData.getInstance().localData.deviceId = "device-1";
        Object bridge = shadowOf(webView()).getJavascriptInterface("AndroidAPI");
        // Calls onApprove on the object exposed to the page as AndroidAPI, as the page's script
        // would, with the order as JSON text.
        bridge.getClass().getMethod("onApprove", String.class).invoke(bridge, "{\"id\":\"ORDER-1\",\"status\":\"COMPLETED\"}");
        settle();
        assertEquals(vip, top(UpgradeVipFragment.class));
        // The post goes to the server in the background, so the test waits until exactly one
        // receipt is recorded.
        waitFor(() -> receipts().size() == 1);
        JsonObject receipt = receipts().get(0);
        assertEquals("device-1", receipt.get("deviceId").getAsString());
        assertEquals("ANDROID", receipt.get("platform").getAsString());
        // The approval JSON is stored as a string, word for word, not parsed.
        assertEquals("{\"id\":\"ORDER-1\",\"status\":\"COMPLETED\"}", receipt.get("receipt").getAsString());
        // This path never grants VIP itself.
        assertEquals(0, GlobalData.getInstance().localData.vipCode);
        assertEquals("VIP status: no purchase yet", text(R.id.textViewPurchaseInfo));
    }

    @Test
    public void removeAdsAndUnlockAllFeaturesEndUnpaid() {
        launch();
        openSettings();
        tap(R.id.buttonRemoveAds);
        assertNotNull(top(RemoveAdsFragment.class));
        waitFor(() -> !shown(R.id.progressBar));
        tap(R.id.imageViewInfo);
        // The info dialog gives the free limit that the rewarded-video test below fills up.
        assertEquals("A one-time purchase that lifts the limit of 3 accounts and 3 budgets.", text(R.id.textViewMessage));
        tap(R.id.buttonOk);
        for (int button : new int[] {R.id.buttonRemoveAds, R.id.buttonRemoveAdsUnlockFeature}) {
            // Resetting before each tap makes the wait see this button's toast and not the one
            // from the previous pass.
            ShadowToast.reset();
            tap(button);
            waitFor(() -> UNAVAILABLE.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(shown(R.id.progressBar));
        }
        // Both status icons stay on icon_none after the failed attempts.
        assertEquals(R.drawable.icon_none, icon(R.id.imageViewRemoveAds));
        assertEquals(R.drawable.icon_none, icon(R.id.imageViewUnlockAllFeature));
        assertFalse(GlobalData.getInstance().localData.isAdsRemoved);
        assertFalse(GlobalData.getInstance().localData.isAllFeatureUnlocked);
    }

    @Test
    public void aRewardedVideoNeverFillsSoEveryGateStays() {
        launch();
        // Copies Cash twice under new ids and adds three budgets, which brings accounts and
        // budgets to 3 each, the limit the info text gives. The global account list is then filled
        // again from the database so the screens see the new accounts.
        onDb(() -> {
            for (String name : new String[] {"Bank", "Card"}) {
                // Cash is read again on each pass, then given the new id and name before the
                // insert.
                Account account = AccountRepository.getInstance().find("Cash");
                account.setLocalId(0);
                account.setAccountId(name);
                account.setName(name);
                AccountRepository.getInstance().insert(account);
                addBudget(name);
            }
            addBudget("Food");
            GlobalData.getInstance().initGlobalAccounts(AccountRepository.getInstance().allSortBySequence());
            return null;
        });

        click(R.id.buttonMenu);
        tap(R.id.layoutAccount);
        AccountListFragment accounts = top(AccountListFragment.class);
        waitFor(() -> ((RecyclerView) accounts.getView().findViewById(R.id.recycleViewAccount)).getAdapter().getItemCount() == 3);
        // At the limit, add opens the unlock dialog instead of the account editor.
        tap(R.id.buttonAdd);
        watchVideo();
        assertNull(top(AccountViewFragment.class));
        // Still 3 accounts after the failed video.
        assertEquals(3, (int) onDb(() -> AccountRepository.getInstance().all().size()));
        // Its other ways out: the VIP screen and the one-time purchases.
        tap(R.id.buttonUpgradeVip);
        assertNotNull(top(GoogleVipFragment.class));
        tap(R.id.buttonClose);
        tap(R.id.buttonUnlockAllFeature);
        assertNotNull(top(RemoveAdsFragment.class));
        tap(R.id.buttonBack);
        tap(R.id.imageViewClose);
        tap(R.id.buttonBack);

        click(R.id.buttonMenu);
        tap(R.id.layoutBudget);
        BudgetListFragment budgets = top(BudgetListFragment.class);
        // The check is at least 3, not exactly 3, before add is tapped at the budget limit.
        waitFor(() -> ((RecyclerView) budgets.getView().findViewById(R.id.recycleView)).getAdapter().getItemCount() >= 3);
        tap(R.id.buttonAdd);
        watchVideo();
        assertNull(top(BudgetViewFragment.class));
        tap(R.id.imageViewClose);
        tap(R.id.buttonBack);

        click(R.id.buttonMenu);
        tap(R.id.layoutPcApp);
        // The toggle is found before the tap, because the unlock dialog then becomes the top
        // fragment.
        View toggle = top(PcAppFragment.class).getView().findViewById(R.id.buttonOnOff);
        tap(R.id.buttonOnOff);
        watchVideo();
        // The sync switch stays off without a reward.
        assertFalse(((ToggleButton) toggle).isChecked());

        // A second try while the wait a watched video leaves (60 s) is on: only the wait shows.
        GlobalData.getInstance().localData.nextVideoRewardTime = System.currentTimeMillis() + 60 * 1000;
        tap(R.id.imageViewClose);
        tap(R.id.buttonOnOff);
        // While the wait is on, the video is not asked for; a message with the time left is shown.
        tap(R.id.buttonWatchVideoAds);
        String message = text(R.id.textViewMessage);
        // What is left of the minute, less the seconds a loaded machine takes to get to the tap.
        assertTrue(message, message.matches("Please wait for 00:(00:[45]\\d|01:00)"));
        tap(R.id.buttonOk);
        // After OK the video button is still enabled and no load is running.
        assertTrue(view(R.id.buttonWatchVideoAds).isEnabled());
        assertFalse(shown(R.id.progressBar));
    }

    // --- helpers ---

    /** At an unlock dialog: the video is asked for, none fills, and the dialog stays for a retry. */
    private void watchVideo() {
        UnlockOptionFragment unlock = top(UnlockOptionFragment.class);
        assertNotNull(unlock);
        tap(R.id.buttonWatchVideoAds);
        waitFor(() -> !shown(R.id.progressBar));
        assertTrue(view(R.id.buttonWatchVideoAds).isEnabled());
        assertEquals(unlock, top(UnlockOptionFragment.class));
        // Still 0, so no wait was started because no reward was granted.
        assertEquals(0, GlobalData.getInstance().localData.nextVideoRewardTime);
    }

    /**
     * A budget of 100 on Cash for the first category, starting and ending now; it calls the
     * repositories directly, so it is used inside onDb.
     */
    private void addBudget(String name) {
        Budget b = new Budget();
        b.setBudgetId(name);
        b.setName(name);
        b.setAmount(100);
        b.setAccountIdList("Cash");
        b.setCategoryIdList(CategoryRepository.getInstance().all().get(0).getCategoryId());
        b.setStartDate(new Date());
        b.setEndDate(new Date());
        b.setRemark("");
        b.setRepeatType("");
        b.setCreatedAt(new Date());
        b.setUpdatedAt(new Date());
        BudgetRepository.getInstance().insert(b);
    }

    private void openSettings() {
        click(R.id.buttonMenu);
        tap(R.id.layoutSetting);
    }

    /**
     * The topmost fragment of any type, so the helpers below read whichever screen or dialog is
     * showing.
     */
    private Fragment screen() {
        return top(Fragment.class);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private void tap(int id) {
        click(view(id));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private int icon(int id) {
        // Gives the resource id the drawable was made from, so icons can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private WebView webView() {
        // Fails first if the PayPal screen is not on top.
        assertNotNull(top(PayPalPaymentFragment.class));
        return (WebView) view(R.id.webView);
    }

    private void assertOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Reads the server's private receiptList by reflection and copies it while holding the
     * server's lock, so the test works on a snapshot while the server may still be adding to the
     * list.
     */
    @SuppressWarnings("unchecked")
    private List<JsonObject> receipts() {
        try {
            java.lang.reflect.Field field = BackendServer.class.getDeclaredField("receiptList");
            field.setAccessible(true);
            synchronized (server) {
                return new java.util.ArrayList<>((List<JsonObject>) field.get(server));
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of returning an empty list.
            throw new AssertionError(e);
        }
    }
}

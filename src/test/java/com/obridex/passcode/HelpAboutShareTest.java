/*
 * Goes from the main menu into settings and checks what the Help, About and Share rows open. Help
 * is checked by its title and by the bundled asset the web view loads. About is checked by its
 * version label and the intent each link or button starts; the privacy and FAQ rows open in-app
 * screens instead. The Share row depends on GlobalData.friendReferralDate: past it, the row opens
 * the referral screen; before it, a plain-text send of the download link.
 */
package com.obridex.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.about.AboutFragment;
import com.obridex.controller.setting.about.FaqFragment;
import com.obridex.controller.setting.about.PrivacyFragment;
import com.obridex.controller.setting.about.WebViewFragment;
import com.obridex.controller.setting.friendReferral.ShareUnlockVipFragment;
import com.obridex.model.GlobalData;

import org.junit.Test;

import java.io.InputStream;

/**
 * Help, About and sharing the app, from the settings rows.
 */
public class HelpAboutShareTest extends AppTest {

    /**
     * Launches the app first, so each test reaches settings through the menu from a fresh start.
     */
    private void openSettings() {
        launch();
        click(R.id.buttonMenu);
        click(top(MenuFragment.class).getView().findViewById(R.id.layoutSetting));
        assertNotNull(top(SettingListFragment.class));
    }

    /**
     * Asserting that the screen is on top makes a wrong navigation fail with the screen's name
     * rather than a NullPointerException from getView.
     */
    private void tap(Class<? extends Fragment> screen, int id) {
        Fragment fragment = top(screen);
        assertNotNull(screen.getSimpleName() + " on top", fragment);
        click(fragment.getView().findViewById(id));
    }

    /**
     * getNextStartedActivity consumes the next recorded start, so each call checks a separate
     * intent.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity started", intent);
        return intent;
    }

    private void assertOpens(int buttonId, String url) {
        tap(AboutFragment.class, buttonId);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void helpShowsTheHelpPage() throws Exception {
        openSettings();
        tap(SettingListFragment.class, R.id.buttonHelp);
        WebViewFragment help = top(WebViewFragment.class);
        assertEquals(activity.getString(R.string.help_title), ((TextView) help.getView().findViewById(R.id.textViewTitle)).getText().toString());
        WebView webView = help.getView().findViewById(R.id.webView);
        assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
        // The page must also exist in the app's assets and be non-empty, not just be requested by
        // the web view.
        try (InputStream page = activity.getAssets().open("help.html")) {
            assertTrue(page.available() > 0);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachLink() throws Exception {
        openSettings();
        tap(SettingListFragment.class, R.id.buttonAbout);
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("V " + versionName, ((TextView) top(AboutFragment.class).getView().findViewById(R.id.textViewVersion)).getText().toString());

        assertOpens(R.id.buttonPrivacyPolicy, "https://www.ledger-app.example/policy");
        assertOpens(R.id.buttonSupportLink, "https://www.ledger-app.example/faq/m");
        assertOpens(R.id.buttonRateUs, "market://details?id=money.manager365");
        assertOpens(R.id.buttonMoreApp, "market://developer?id=YOUR_DEVELOPER_ID");

        // The website label must be visible before it is clicked. Its exact URL isn't fixed here;
        // only its "http" prefix is checked.
        View website = top(AboutFragment.class).getView().findViewById(R.id.textViewWebsiteLink);
        assertEquals(View.VISIBLE, website.getVisibility());
        click(website);
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getDataString().startsWith("http"));

        tap(AboutFragment.class, R.id.buttonEmailSupport);
        // Email support starts a chooser. The ACTION_SEND it wraps has the device id in brackets
        // in its subject and exactly one recipient address.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("[" + GlobalData.getInstance().localData.deviceId + "] Money Manager Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

        tap(AboutFragment.class, R.id.buttonLocalPrivacyPolicy);
        assertNotNull(top(PrivacyFragment.class));
        // Back returns from the privacy screen to About so that the FAQ button is on top again.
        activity.onBackPressed();
        settle();
        tap(AboutFragment.class, R.id.buttonFaq);
        assertNotNull(top(FaqFragment.class));
    }

    @Test
    public void shareSendsTheLinkBeforeTheReferralDateAndOpensReferralAfter() {
        openSettings();
        // Today is past the referral date: the row reads as the referral and opens its screen.
        TextView label = top(SettingListFragment.class).getView().findViewById(R.id.textViewShare);
        assertEquals(activity.getString(R.string.friend_referral), label.getText().toString());
        tap(SettingListFragment.class, R.id.buttonShare);
        assertNotNull(top(ShareUnlockVipFragment.class));
        activity.onBackPressed();
        settle();

        // Moving the referral date one day (86400000 ms) ahead switches the same row to the plain
        // share intent without reopening settings.
        GlobalData.getInstance().friendReferralDate = System.currentTimeMillis() + 86400000L;
        tap(SettingListFragment.class, R.id.buttonShare);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://www.ledger-app.example/download/", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

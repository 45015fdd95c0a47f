/*
 * Tests account sharing against the backend from both the owner's and the joiner's side. The first
 * test shows that sharing needs a cloud login and refuses the default cash account. It then shares
 * a pushed account, has bob join by the link's id, and blocks, unblocks, deletes and unshares,
 * checking local rows and bob's backend view at each step. The second test imports a shared
 * account from its link and loses it on the sync after the owner blocks the user.
 */
package com.obridex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.obridex.R;
import com.obridex.database.entity.ShareLink;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.ShareLinkRepository;
import com.obridex.database.repository.TransactionRepository;

import org.junit.Test;

/** Share an account, manage its members, import a shared account from its link. */
public class ShareAccountTest extends CloudTest {

    /**
     * Goes through the menu, the account list and the named account's row, then taps buttonShare
     * once to reach the share screen; callers tap it again to share.
     */
    private void openShareScreen(String accountName) {
        click(R.id.buttonMenu);
        tap(R.id.layoutAccount);
        tapRow(R.id.recycleViewAccount, accountName);
        tap(R.id.buttonShare);
        settle();
    }

    /** Closes every screen, as the back key does. */
    private void backToMain() {
        // Presses back until topScreen returns null, settling after each press so the next check
        // sees the stack after the pop.
        while (topScreen() != null) {
            activity.onBackPressed();
            settle();
        }
    }

    /** The text the last share sheet was given. */
    private String sharedText() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Another user's device opens the share link: it joins the share. */
    private JsonObject openLink(String[] device, String link) {
        // Cuts off any text before the first "http" and sends only the shareLinkId query parameter
        // with the user's token (device[1]). If the text has no "http", indexOf returns -1 and
        // substring throws. The JSON reply shows how the backend now sees this user's membership.
        return postJson("register-shared-account", json("token", device[1], "shareLinkId", Uri.parse(link.substring(link.indexOf("http"))).getQueryParameter("shareLinkId")));
    }

    @Test
    public void shareAnAccountManageItsMembersAndUnshareIt() {
        String[] ann = registerUser("ann@example.com", "secret1");
        String[] bob = registerUser("bob@example.com", "secret2");
        postAccount(ann, "Bank", 0, System.currentTimeMillis());
        launch();
        openShareScreen(activity.getString(R.string.cash));
        tap(R.id.buttonShare);
        // Before login, sharing only shows the login message. After login, the default cash
        // account still gets its own warning, so the real share uses "Bank".
        assertTrue(message().contains(string(R.string.please_login_the_cloud_account)));
        backToMain();
        logIn("ann@example.com", "secret1");
        backToMain();
        openShareScreen(activity.getString(R.string.cash));
        tap(R.id.buttonShare);
        assertTrue(message().contains(string(R.string.share_default_account_warning)));
        backToMain();

        openShareScreen("Bank");
        tap(R.id.buttonShare);
        // Waits for Bank's share link row before reading the chooser text and checking the row's
        // owner and the account's shared flag.
        waitFor(() -> onDb(() -> ShareLinkRepository.getInstance().getShareLinkByAccountId("Bank")) != null);
        String link = sharedText();
        assertTrue(link.contains("https://www.share.example/open_app/?shareLinkId="));
        ShareLink shareLink = onDb(() -> ShareLinkRepository.getInstance().getShareLinkByAccountId("Bank"));
        assertEquals("ann@example.com", shareLink.getOwnerEmail());
        assertTrue(onDb(() -> AccountRepository.getInstance().find("Bank")).isShared());
        assertEquals("Bank", openLink(bob, link).get("account").getAsJsonObject().get("name").getAsString());

        // Members: block, unblock, and delete bob; ann can't block herself.
        pull(R.id.swipeRefreshLayout);
        // After the refresh, the two rows are ann, the owner, and bob, who just joined.
        waitFor(() -> rows(R.id.recycleView) == 2);
        tapRow(R.id.recycleView, "ann@example.com");
        tap(R.id.buttonBlock);
        assertEquals(string(R.string.you_are_not_allow_to_block_your_own_account), text(R.id.textViewWarning));
        tap(R.id.buttonBack);
        tapRow(R.id.recycleView, "bob@example.com");
        tap(R.id.buttonBlock);
        tap(R.id.buttonYes);
        // The block string appearing in the list and then disappearing tracks the block and the
        // unblock. Meanwhile, bob's link reply reports isBlocked.
        waitFor(() -> shows(view(R.id.recycleView), string(R.string.block)));
        assertTrue(openLink(bob, link).get("isBlocked").getAsBoolean());
        tapRow(R.id.recycleView, "bob@example.com");
        assertEquals(string(R.string.unblock), text(R.id.textViewBlock));
        tap(R.id.buttonBlock);
        tap(R.id.buttonYes);
        waitFor(() -> !shows(view(R.id.recycleView), string(R.string.block)));
        tapRow(R.id.recycleView, "bob@example.com");
        tap(R.id.buttonDelete);
        tap(R.id.buttonYes);
        waitFor(() -> !shows(view(R.id.recycleView), "bob@example.com"));
        assertTrue(openLink(bob, link).get("isShareToUserDeleted").getAsBoolean());

        tap(R.id.buttonUnshare);
        tap(R.id.buttonYes);
        // Unsharing removes the local share link row and clears the shared flag; bob's next reply
        // then reports the link as deleted.
        waitFor(() -> onDb(() -> ShareLinkRepository.getInstance().getShareLinkByAccountId("Bank")) == null);
        waitFor(() -> !onDb(() -> AccountRepository.getInstance().find("Bank")).isShared());
        assertTrue(openLink(bob, link).get("isShareLinkDeleted").getAsBoolean());
    }

    @Test
    public void importASharedAccountFromItsLinkThenLoseItWhenBlocked() {
        String[] ann = registerUser("ann@example.com", "secret1");
        registerUser("bob@example.com", "secret2");
        long now = System.currentTimeMillis();
        postAccount(ann, "Bank", -40, now);
        postTransaction(ann, "T1", "Bank", 15, now);
        postTransaction(ann, "T2", "Bank", 25, now);
        // Gets the share link id straight from the backend with ann's token, so this test needs no
        // share screen.
        String shareLinkIdTemp = postJson("get-share-link-id", json("token", ann[1], "accountId", "Bank")).get("shareLinkIdTemp").getAsString();
        launch();
        logIn("bob@example.com", "secret2");
        backToMain();

        // An unknown link id ends on the expired message. The real id ends on success, bringing in
        // Bank with its -40 balance, both transactions and a share link owned by ann.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.share.example/open_app/?shareLinkId=NOSUCHLINK")));
        waitFor(() -> text(R.id.textViewSyncing).equals(string(R.string.the_share_link_already_expired)));
        backToMain();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.share.example/open_app/?shareLinkId=" + shareLinkIdTemp)));
        waitFor(() -> text(R.id.textViewSyncing).equals(string(R.string.successful)));
        assertEquals(-40, onDb(() -> AccountRepository.getInstance().find("Bank")).getBalance(), 0.001);
        assertEquals(2, onDb(() -> TransactionRepository.getInstance().getTransactionByAccountId("Bank")).size());
        assertEquals("ann@example.com", onDb(() -> ShareLinkRepository.getInstance().getShareLinkByAccountId("Bank")).getOwnerEmail());
        backToMain();

        // The owner blocks bob: his next sync removes the account.
        post("user-account-share-action", json("token", ann[1], "accountId", "Bank", "blockAction", "BLOCK", "email", "bob@example.com"));
        // The block was sent straight to the backend. The pull starts a sync, after which Bank
        // must vanish while the default Cash account stays.
        pullMain();
        waitLong(() -> onDb(() -> AccountRepository.getInstance().find("Bank")) == null);
        assertNotNull(onDb(() -> AccountRepository.getInstance().find("Cash")));
    }
}

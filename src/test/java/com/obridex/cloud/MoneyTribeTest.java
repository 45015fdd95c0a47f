/*
 * Tests the money tribe through deep links. An invite-link intent brings up the tribe screen, and
 * inviting creates the tribe and stores its link id. A second device then joins through the
 * backend. The test checks that only numeric targets are kept, that reopening the link reloads the
 * members and targets, that this device can't kick itself while the other can be kicked, and that
 * deleting clears the stored link id.
 */
package com.obridex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.obridex.R;
import com.obridex.controller.setting.moneyTribe.MoneyTribeFragment;
import com.obridex.model.GlobalData;

import org.junit.Test;

/** The money tribe, opened by its invite link. */
public class MoneyTribeTest extends CloudTest {

    /**
     * Delivers the link to the running activity through newIntent, then waits until
     * MoneyTribeFragment is on top.
     */
    private void openLink(String link) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        waitFor(() -> top(MoneyTribeFragment.class) != null);
    }

    private void setTarget(int buttonId, String value) {
        tap(buttonId);
        type(R.id.editText, value);
        tap(R.id.buttonBack);
    }

    @Test
    public void theTribeItsInviteLinkTargetsAndMembers() {
        launch();
        String me = deviceId();
        String kim = post("get-device-id", json("platform", "IOS", "deviceToken", "kim"));
        openLink("moneymanager365://com.obridex.app?moneyTribeInviteLink=FROMAFRIEND");
        settle();
        assertEquals(0, rows(R.id.recyclerView));
        tap(R.id.buttonInviteFriend);
        // Inviting leaves this device as the single member, stores the new link id in appSetting
        // and starts a chooser whose text is the full invite link.
        waitFor(() -> text(R.id.textViewMember).equals("(1)"));
        String inviteLinkId = GlobalData.getInstance().appSetting.moneyTribeInviteLink;
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("moneymanager365://com.obridex.app?moneyTribeInviteLink=" + inviteLinkId, link);
        assertEquals("1", post("join-money-tribe", json("deviceId", kim, "inviteLinkId", inviteLinkId)));

        // Targets: a number is kept and sent; anything else is ignored.
        setTarget(R.id.buttonMonthlyTarget, "lots");
        // "lots" isn't a number, so the monthly budget still shows the earlier 1000.0. The later
        // 1500 is kept and stored in monthlyBudget.
        assertEquals("1000.0", text(R.id.textViewMonthlyBudget));
        setTarget(R.id.buttonMonthlyTarget, "1500");
        setTarget(R.id.buttonYearlyTarget, "18000");
        assertEquals(1500, GlobalData.getInstance().localData.monthlyBudget, 0);

        openLink(link);
        waitFor(() -> text(R.id.textViewMember).equals("(2)"));
        assertEquals("1500.0", text(R.id.textViewMonthlyBudget));
        assertEquals("18000.0", text(R.id.textViewYearlyBudget));
        tapRow(R.id.recyclerView, me);
        assertEquals(me, text(R.id.textViewDeviceId));
        tap(R.id.buttonKick);
        assertTrue(message().contains(string(R.string.can_not_kick_your_own_device)));
        tap(R.id.buttonBack);
        tapRow(R.id.recyclerView, kim);
        tap(R.id.buttonKick);
        tap(R.id.buttonYes);
        waitFor(() -> text(R.id.textViewMember).equals("(1)"));
        // After the kick, the backend returns an empty body for the kicked device's tribe info.
        assertEquals("", post("get-tribe-info", json("deviceId", kim)));

        tap(R.id.buttonDeleteTribe);
        tap(R.id.buttonYes);
        waitFor(() -> text(R.id.textViewMember).equals("(0)"));
        assertEquals("", GlobalData.getInstance().appSetting.moneyTribeInviteLink);
        assertEquals("", post("get-tribe-info", json("deviceId", me)));
    }
}

/*
 * Drives the paywall that covers the guests tab, through AppTest's helpers and the stub server.
 * One path buys a day of access for coins and checks both the server balance and the uncovered
 * list. Another starts with too few coins and ends on the promotion tab. The third answers a faked
 * store purchase through IabHelper and checks the full-version flag. Dialogs and balances arrive
 * after network replies, so each step waits with waitUntil instead of asserting at once.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Fragments.RaitingFragment;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.dev.puer.guestsvk.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Job 6: one day of guests for coins; job 14: the full version bought from the paywall. */
public class PaywallTest extends AppTest {
    /**
     * Start of the paywall dialog's text, used to tell it apart from the other dialogs these flows
     * show.
     */
    private static final String PAYWALL = "Постоянный доступ";

    @Test
    public void oneDayForCoinsOpensTheGuests() throws Exception {
        signInToStart(BORIS, BORIS_ID);
        AlertDialog paywall = paywall();
        // The blur frame covers the list while the paywall is open.
        assertTrue(isShown(R.id.blurFrame));
        // YES on the paywall picks the coin day, and the second YES confirms it.
        press(paywall, YES);
        press(dialog(), YES);
        waitUntil("the congratulation", () -> dialog() != null && dialogText(dialog()).startsWith("Вам на сутки"));
        // Buying a day for coins leaves the database's full-access flag for 1002 false.
        assertFalse(DBHelper.getInstance(activity).getDateFull("1002"));
        // 250 coins drop to 240, so the day costs 10.
        assertEquals(Integer.valueOf(240), StubServer.balance(BORIS_ID));
        press(dialog(), YES);
        // The test passes only once the toolbar balance, the shown list and the activity's getGo
        // flag all agree.
        waitUntil("the open list", () -> "240".equals(text(R.id.txtHowMoney)) && isShown(R.id.recycler_view_fans)
                && activity.getGo());
        assertFalse(isShown(R.id.blurFrame));
        assertNull(dialog());
    }

    @Test
    public void tooFewCoinsLeadToTheCoinsTab() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        tab(2); // visiting the trap ends the free preview
        waitUntil("the trap visit", () -> DBHelper.getInstance(activity).getCatch("1001") && activity.getGo());
        // This time the confirmation is followed by the not-enough-coins dialog instead of the
        // congratulation.
        press(paywall(), YES);
        press(dialog(), YES);
        AlertDialog poor = dialog();
        assertEquals("У вас недостаточно монет для этого заказа!", dialogText(poor));
        // NEUTRAL on that dialog sends the user to the promotion fragment.
        press(poor, NEUTRAL);
        waitUntil("the coins tab", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_main) instanceof RaitingFragment);
        // Position 4 of the main tabs is the promotion tab.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals("РАСКРУТКА", text(R.id.title_text));
    }

    @Test
    public void paidFullVersionOpensTheGuests() throws Exception {
        // Must be called before buyFullVersion starts the purchase. Otherwise the store answer is
        // read as unpaid.
        IabHelper.payNextPurchaseForTest();
        buyFullVersion();
        assertTrue(SettingsHelper.getInstance().isFull(activity));
        tab(1);
        waitUntil("the open list", () -> isShown(R.id.recycler_view_fans) && activity.getGo());
        assertFalse(isShown(R.id.blurFrame));
        assertNull(dialog());
    }

    private void buyFullVersion() throws Exception {
        signInToStart(BORIS, BORIS_ID);
        // NEUTRAL on the paywall picks the full version, and YES confirms the purchase.
        press(paywall(), NEUTRAL);
        press(dialog(), YES);
        // The store request is captured as an activity started for a result. Answering it with
        // RESULT_OK passes control to the activity's result handling, and idle lets that handling
        // run.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IabHelper.ACTION_PURCHASE, store.intent.getAction());
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Opens the guests tab and waits for the paywall dialog over the covered list. */
    private AlertDialog paywall() throws Exception {
        tab(1);
        waitUntil("the paywall", () -> dialog() != null && dialogText(dialog()).startsWith(PAYWALL));
        return dialog();
    }
}

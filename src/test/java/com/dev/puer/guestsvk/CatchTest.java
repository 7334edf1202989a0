/*
 * Checks the trap tab end to end. The signed-in user sees their own link, a visit to that link
 * from another VK id appears as a row after the tab reloads, and the row is covered until the full
 * version is bought through the billing flow.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dev.puer.guestsvk.helpers.ParserHelper;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.dev.puer.guestsvk.util.IabHelper;

import org.json.JSONObject;
import org.junit.Test;

/** Job 8: the trap link and its visitors, covered unless paid. */
public class CatchTest extends AppTest {
    /**
     * Set at the start of the test. reopenedTrapRow relies on it, so it must not be called
     * earlier.
     */
    private TabLayout tabs;
    /** Leaves the trap tab for the rating tab and comes back: the trap loads again. */
    private View reopenedTrapRow() throws Exception {
        // Index 3 is the rating tab and index 2 the trap tab. Switching away and back makes the
        // trap list load again, so the new visit appears.
        tabs.getTabAt(3).select(); // the rating tab has its own "tabs" too
        idle();
        tabs.getTabAt(2).select();
        rows(activity, R.id.recycler_view_catch, 1, R.id.textName);
        // getGo is expected to be true once the trap list has loaded.
        assertTrue(activity.getGo());
        return ((RecyclerView) activity.findViewById(R.id.recycler_view_catch)).getChildAt(0);
    }

    @Test
    public void visitorsOfTheLinkShowCoveredUntilTheFullVersionIsBought() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        // A new user's trap has no visitors, so the empty-state text must show.
        waitUntil("the empty trap", () -> activity.getGo() && isShown(R.id.txtNon));
        // The link ends with the signed-in user's id, 1001.
        assertEquals("http://api.example/catch/1001", text(R.id.txtRefer));
        // Only the server sees this visit, so the app learns of it only when the list reloads.
        http(text(R.id.txtRefer) + "?vk_id=2002", null); // Екатерина opens the link

        View row = reopenedTrapRow();
        // The date comes from the server's own record and goes through the app's parser, so the
        // expected text matches whatever time the visit got.
        String date = new JSONObject(http("http://api.example/get_guest", "id_vk=1001"))
                .getJSONArray("guests").getJSONObject(0).getString("r_date_add");
        assertEquals("Екатерина Кузнецова|Город: Санкт-Петербург|" + ParserHelper.getInstance().parseData(date) + "|",
                rows(activity, R.id.recycler_view_catch, 1, R.id.textName, R.id.txtCity, R.id.txtDateJump).get(0));
        // The cover stays visible over the row while the full version is not owned.
        assertEquals(View.VISIBLE, row.findViewById(R.id.closeFrame).getVisibility());

        // The next purchase is marked as paid, then buy(1) picks the full version.
        IabHelper.payNextPurchaseForTest();
        activity.buy(1);
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Sending RESULT_OK back to the activity completes the purchase, and the listener saves
        // the full flag.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, new Intent());
        assertTrue(SettingsHelper.getInstance().isFull(activity));
        // After the purchase the reloaded row's cover is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, reopenedTrapRow().findViewById(R.id.closeFrame).getVisibility());
    }
}

/*
 * Tests the guests tab through the real UI after sign-in. It checks the list against the
 * database's guests and their order, that tapping a row opens the guest's VK profile, that pull to
 * refresh computes the guests again, and that destroying the activity mid-load does no harm. It
 * also covers the rate-the-app prompt on the second visit and its two follow-ups, the store page
 * and a support email.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Fragments.FansFragment;
import com.dev.puer.guestsvk.Models.GuestFull;
import com.dev.puer.guestsvk.Models.Guests;
import com.dev.puer.guestsvk.helpers.ParserHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the guests tab (list, profile tap, pull to refresh); job 7: the rate-the-app prompt. */
public class GuestsTest extends AppTest {

    @Test
    public void guestsTabListsTheGuestsNewestFirstAndOpensAProfile() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        List<GuestFull> guests = db().getGuest("1001");
        // The guests from the database are the source of truth, so the row count the test waits
        // for is their size.
        RecyclerView rv = openGuests(guests.size());
        // blurFrame is the paywall cover, and it is hidden here for the signed-in user.
        assertFalse(isShown(R.id.blurFrame));
        // A 4000-pixel-tall layout makes every guest a child view, so each row can be read by
        // index.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        assertEquals(guests.size(), rv.getChildCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            GuestFull g = guests.get(i);
            View row = rv.getChildAt(i);
            if (i > 0) {
                // Dates must not increase down the list.
                assertTrue(guests.get(i - 1).getDate() >= g.getDate());
            }
            assertEquals(g.getFirst_name() + " " + g.getLast_name(), rowText(row, R.id.textName));
            assertEquals("Посещение: " + ParserHelper.getInstance().parseData(g.getDate()), rowText(row, R.id.txtDateGuest));
            assertEquals("" + g.getLikes(), rowText(row, R.id.txtLike));
            assertEquals("" + g.getComents(), rowText(row, R.id.txtComments));
            assertEquals("" + g.getOther(), rowText(row, R.id.txtOthers));
            assertEquals(g.getOnline() == 1 ? "(online)" : "(offline)", rowText(row, R.id.isOnline));
            shown.add(rowText(row, R.id.textName) + "|" + rowText(row, R.id.txtLike) + "|" + rowText(row, R.id.txtComments));
        }
        // stubs/data.json: Дмитрий liked a post and Алексей commented on it
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Дмитрий Иванов|1|0", "Алексей Соколов|0|1")));
        // Tapping the second row must open that guest's vk.com/id page as an ACTION_VIEW intent.
        tapRow(rv, rv.getChildAt(1));
        Intent vk = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, vk.getAction());
        assertEquals("https://vk.com/id" + guests.get(1).getId(), vk.getDataString());
    }

    @Test
    public void pullToRefreshComputesTheGuestsAgain() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        int count = db().getGuest("1001").size();
        openGuests(count);
        // Saving an empty guest list clears this user's rows, so only a new calculation can bring
        // the count back.
        Guests none = new Guests();
        none.setFans(new ArrayList<>());
        db().saveGuest(none, "1001");
        FansFragment fans = (FansFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
        fans.onRefresh();
        waitUntil("the guests again", () -> db().getGuest("1001").size() == count);
        openGuests(count);
    }

    @Test
    public void closingTheAppWhileTheGuestsLoadIsHarmless() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        tab(1);
        // Runs main-looper tasks one at a time until the refresh spinner turns on, so the activity
        // is destroyed while loading is under way.
        while (activity.findViewById(R.id.swipefans) == null
                || !((SwipeRefreshLayout) activity.findViewById(R.id.swipefans)).isRefreshing()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the start of the loading thread
        }
        controller.pause().stop().destroy(); // Back pressed before the list is read
        // Gives the loading thread time to post its result, which then runs against the destroyed
        // activity.
        Thread.sleep(200); // the thread's message now reaches the detached guests screen
        idle();
        // The test passes if nothing threw while the late result arrived.
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void secondGuestsVisitAsksForARatingAndYesOpensTheStorePage() throws Exception {
        // YES to "did you like it" leads to a second dialog, and YES there opens the Play store
        // page.
        press(likePrompt(), YES);
        press(dialog(), YES);
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dev.puer.guestsvk", store.getDataString());
    }

    @Test
    public void noToTheRatingPromptOffersAnEmailToSupport() throws Exception {
        // NO to the first prompt leads to a dialog that offers email, and YES there starts
        // ACTION_SEND to the support address.
        press(likePrompt(), NO);
        press(dialog(), YES);
        Intent mail = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.oleg_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private AlertDialog likePrompt() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        int count = db().getGuest("1001").size();
        // The first visit to the guests tab counts once. Leaving for tab 0 and coming back makes
        // the count 2, which is when getGoFanLike turns true.
        openGuests(count);
        tab(0);
        // Waits until the main screen shows and no dialog is open, so the next dialog found is the
        // prompt.
        waitUntil("openFrame's end", () -> isShown(R.id.text_raiting)
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        openGuests(count);
        assertTrue(db().getGoFanLike("1001"));
        // Moves the looper clock 10 seconds forward so that a delayed prompt is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog d = dialog();
        assertEquals("Вам понравилось приложение?", dialogText(d));
        return d;
    }

    private DBHelper db() {
        return DBHelper.getInstance(activity);
    }

    /** Selects the guests tab and waits for its rows. */
    private RecyclerView openGuests(int rows) throws Exception {
        tab(1);
        // Needs more than one child row and getGo true, besides the expected adapter count, before
        // the list is treated as loaded.
        waitUntil("the guests list", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView rv = activity.findViewById(R.id.recycler_view_fans);
            return rv != null && rv.isShown() && rv.getAdapter().getItemCount() == rows && rv.getChildCount() > 1
                    && activity.getGo();
        });
        return activity.findViewById(R.id.recycler_view_fans);
    }

    private static String rowText(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}

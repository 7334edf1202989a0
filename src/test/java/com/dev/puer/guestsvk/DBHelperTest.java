/*
 * Tests DBHelper's per-user storage directly on a fresh database. It covers refresh deadlines for
 * friends and suggestions, the visit counter behind the two prompts, the one-day paid window,
 * guests sorted by date, and the fake lists with cleanup by last-seen time. Each test clears the
 * singleton, so it gets its own database instance.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Models.Fan;
import com.dev.puer.guestsvk.Models.Guest;
import com.dev.puer.guestsvk.Models.GuestFull;
import com.dev.puer.guestsvk.Models.Guests;
import com.dev.puer.guestsvk.Models.Last_seen;
import com.dev.puer.guestsvk.Models.NotifGuest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache rules behind the refresh timing, the paywall's counters, the guests list and the fakes. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void openDb() {
        // Clearing the singleton makes getInstance build a new helper on the current test's
        // application.
        DBHelper.instance = null;
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.openWriteDataBase();
    }

    @Test
    public void friendsRefreshAfterADayAndSuggestionsAfterAnHour() {
        // These asserts expect an unknown user to be due at any time, and the following calls to
        // behave as if the first query recorded a date of 0. So 86400 seconds later is not due and
        // 86401 is. The rule is strictly more than a day.
        assertTrue("unknown user is due", db.getFriendsUpdate(5, "7"));
        assertFalse(db.getFriendsUpdate(86400, "7"));
        assertTrue(db.getFriendsUpdate(86401, "7"));
        // With a saved date of 1000, the friends list is due only from 87401.
        db.saveFriendsUpdate(1000, "7");
        assertFalse(db.getFriendsUpdate(1000 + 86400, "7"));
        assertTrue(db.getFriendsUpdate(1000 + 86401, "7"));

        assertTrue("unknown user is due", db.getSuggastionsUpdate(5, "8"));
        // Suggestions use a one-hour window: not due at 4600, due at 4601.
        db.saveSuggestionsUpdate(1000, "8");
        assertFalse(db.getSuggastionsUpdate(1000 + 3600, "8"));
        assertTrue(db.getSuggastionsUpdate(1000 + 3601, "8"));
        // Saving the suggestions date for user 8 leaves its friends date unset, so friends are
        // still due.
        assertTrue("the friends date is kept apart", db.getFriendsUpdate(86401, "8"));
    }

    @Test
    public void goFunCountOpensLikePromptAtTwoAndGuestsPromptFromSeven() {
        assertFalse(db.getGoFan("9"));
        assertFalse(db.getGoFanLike("9"));
        StringBuilder like = new StringBuilder();
        StringBuilder fan = new StringBuilder();
        for (int call = 1; call <= 11; call++) {
            db.saveGoFun("9");
            like.append(db.getGoFanLike("9") ? 'L' : '-');
            fan.append(db.getGoFan("9") ? 'G' : '-');
        }
        assertEquals("-L---------", like.toString());
        assertEquals("------GGGGG", fan.toString());
        assertFalse("counted per user", db.getGoFanLike("10"));
    }

    @Test
    public void paidDayKeepsGuestsOpenForADay() {
        // Here true means the guests are closed, and a user who never paid reads true.
        assertTrue("never paid: closed", db.getDateFull("13"));
        db.saveDateFull("13");
        assertFalse("just paid: open", db.getDateFull("13"));
        long now = System.currentTimeMillis() / 1000;
        // Stored in seconds. 86340 seconds ago is still inside the day, so the guests stay open,
        // and 86460 seconds ago is outside it, so they are closed.
        setDateFull("13", now - 86400 + 60);
        assertFalse(db.getDateFull("13"));
        setDateFull("13", now - 86400 - 60);
        assertTrue(db.getDateFull("13"));
    }

    private void setDateFull(String id, long seconds) {
        // Writes the user table directly to put the paid date in the past, which the public API
        // cannot do.
        db.getWritableDatabase().execSQL("update user set date_full = ? where id = ?", new Object[]{seconds, id});
    }

    @Test
    public void guestsComeBackNewestFirstPerKeyAndASaveReplacesTheKeysRows() {
        db.saveGuest(guests(new int[]{1, 2, 3}, new long[]{100, 300, 200}), "k");
        db.saveGuest(guests(new int[]{4}, new long[]{999}), "other");
        ArrayList<GuestFull> got = db.getGuest("k");
        assertEquals("[2, 3, 1]", ids(got));
        assertEquals("Name2", got.get(0).getFirst_name());
        assertEquals(300, got.get(0).getDate());
        assertEquals(2, got.get(0).getLikes());
        assertEquals(20, got.get(0).getOther());

        // Saving under "k" replaces only that key's rows, and "other" is untouched.
        db.saveGuest(guests(new int[]{5}, new long[]{50}), "k");
        assertEquals("[5]", ids(db.getGuest("k")));
        assertEquals("[4]", ids(db.getGuest("other")));
        // An unknown key gives an empty list, not null.
        assertEquals("[]", ids(db.getGuest("none")));
    }

    @Test
    public void faikesOfBothListsAreStoredPerKeyAndCleanedByLastSeenAcrossKeys() {
        // The two lists are stored together, first list then second, so "k" reads [1, 2, 3], and
        // index 1 is id 2 with last seen 300.
        db.saveFaik(fans(new int[]{1, 2}, new long[]{100, 300}), fans(new int[]{3}, new long[]{200}), "k");
        db.saveFaik(fans(new int[]{4}, new long[]{50}), new ArrayList<Fan>(), "j");
        assertEquals("[1, 2, 3]", idsOfFans(db.getFaiks("k")));
        assertEquals(300, db.getFaiks("k").get(1).getLast_seen().getTime());

        // Removes fakes with last seen below 200 under every key. Ids 1 (100) and 4 (50) go, and
        // id 3, seen exactly at 200, stays.
        db.cleanFaike(200);
        assertEquals("[2, 3]", idsOfFans(db.getFaiks("k")));
        assertEquals("[]", idsOfFans(db.getFaiks("j")));

        // A new save for "k" replaces its fakes even when the first list is empty.
        db.saveFaik(new ArrayList<Fan>(), fans(new int[]{5}, new long[]{10}), "k");
        assertEquals("[5]", idsOfFans(db.getFaiks("k")));
    }

    /**
     * Builds matching NotifGuest and Guest lists joined by id. The ids and dates must have the
     * same length.
     */
    private static Guests guests(int[] ids, long[] dates) {
        ArrayList<NotifGuest> fans = new ArrayList<>();
        ArrayList<Guest> users = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            NotifGuest n = new NotifGuest(ids[i]);
            n.setDate(dates[i]);
            n.setLikes(ids[i]);
            n.setOther(ids[i] * 10);
            fans.add(n);
            Guest g = new Guest();
            g.setId(ids[i]);
            g.setFirst_name("Name" + ids[i]);
            users.add(g);
        }
        Guests g = new Guests();
        g.setFans(fans);
        g.setResponse(users);
        return g;
    }

    private static ArrayList<Fan> fans(int[] ids, long[] lastSeen) {
        ArrayList<Fan> list = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Fan f = new Fan();
            f.setId(ids[i]);
            Last_seen ls = new Last_seen();
            ls.setTime(lastSeen[i]);
            f.setLast_seen(ls);
            list.add(f);
        }
        return list;
    }

    private static String ids(ArrayList<GuestFull> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getId();
        }
        return Arrays.toString(ids);
    }

    private static String idsOfFans(ArrayList<Fan> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getId();
        }
        return Arrays.toString(ids);
    }
}

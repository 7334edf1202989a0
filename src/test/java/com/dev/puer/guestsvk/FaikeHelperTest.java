/*
 * Tests FaikeHelper's guest calculation. It covers how many fakes a friend count or suggestion
 * count gives, that random picks are distinct members of the source and fewer than it, that
 * notifications merge into one entry per user with counters by type, and the final merge of
 * notifications, messages and fakes stored for the signed-in user. The setup in AppTest resets the
 * database and the SDK token before each test.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Models.Fan;
import com.dev.puer.guestsvk.Models.Fans;
import com.dev.puer.guestsvk.Models.Last_seen;
import com.dev.puer.guestsvk.Models.MessagesModel;
import com.dev.puer.guestsvk.Models.NotifGetModel;
import com.dev.puer.guestsvk.Models.NotifGuest;
import com.dev.puer.guestsvk.helpers.FaikeHelper;
import com.google.gson.Gson;
import com.vk.sdk.VKAccessToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** How the guests are computed: fake counts, picks from friends/suggestions, and the merge. */
public class FaikeHelperTest extends AppTest {
    private final FaikeHelper helper = FaikeHelper.getInstance();

    /**
     * count is the reported total and drives the tiers, while items is the list actually picked
     * from, with ids 100, 101 and so on.
     */
    private static Fans fans(int count, int items) {
        ArrayList<Fan> list = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            list.add(fan(100 + i, 0));
        }
        Fans f = new Fans();
        f.setCount(count);
        f.setItems(list);
        return f;
    }

    private static Fan fan(int id, long lastSeen) {
        Fan f = new Fan();
        f.setId(id);
        Last_seen ls = new Last_seen();
        ls.setTime(lastSeen);
        f.setLast_seen(ls);
        return f;
    }

    /** Distinct items of the source list; returns the size. */
    private static int checkPicks(ArrayList<Fan> picked, Fans from) {
        // Uniqueness is checked with a HashSet over the picked Fan objects, and membership in the
        // source list with containsAll.
        assertEquals("distinct", picked.size(), new HashSet<>(picked).size());
        assertTrue("subset", from.getItems().containsAll(picked));
        return picked.size();
    }

    @Test
    public void fakeCountsFollowTheFriendTiers() {
        // Friend tiers: below 100 gives 12, 100 to 199 gives 20, 200 to 299 gives 30, 300 to 2999
        // gives 40, and 3000 gives 100.
        int[] friends = {0, 99, 100, 199, 200, 299, 300, 2999, 3000};
        int[] faike = new int[friends.length];
        for (int i = 0; i < friends.length; i++) {
            faike[i] = helper.getNumberOfFaikeFriends(friends[i]);
        }
        assertEquals("[12, 12, 20, 20, 30, 30, 40, 40, 100]", Arrays.toString(faike));

        // Suggestion tiers by count: 0 gives 0, 1 gives 1, 2 to 99 gives 2, then one more at 100,
        // 200, 300, 400, 1000 and 3000, up to 8. With 10 items the list never limits the picks.
        int[] counts = {0, 1, 2, 99, 100, 199, 200, 299, 300, 399, 400, 999, 1000, 2999, 3000};
        int[] picked = new int[counts.length];
        for (int i = 0; i < counts.length; i++) {
            Fans from = fans(counts[i], 10);
            picked[i] = checkPicks(helper.getFaikeSuggestions(from), from);
        }
        assertEquals("[0, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8]", Arrays.toString(picked));
    }

    @Test
    public void picksAreDistinctAndNeverMoreThanTheList() {
        // An empty list gives no picks even with a count of 3000, and a null Fans gives an empty
        // list, not an exception.
        assertEquals(0, helper.getFaikeSuggestions(fans(3000, 0)).size());
        assertEquals(0, helper.getFaikeFriends(null).size());
        for (int run = 0; run < 50; run++) {
            Fans shortList = fans(3000, 3);
            // With only three items, fewer than three are picked, both for suggestions and for
            // friends.
            assertTrue(checkPicks(helper.getFaikeSuggestions(shortList), shortList) < 3);
            assertTrue(checkPicks(helper.getFaikeFriends(shortList), shortList) < 3);
            Fans longList = fans(150, 10);
            // Picks are random, so the 3 to 6 range is checked over 50 runs.
            int n = checkPicks(helper.getFaikeFriends(longList), longList);
            assertTrue("150 friends: 3..6, got " + n, n >= 3 && n <= 6);
        }
    }

    private static NotifGetModel notif(int user, int type, long date) {
        NotifGetModel n = new NotifGetModel();
        n.setUser_id(user);
        n.setType(type);
        n.setDate(date);
        return n;
    }

    @Test
    public void notificationsMergePerUserWithCountersByTypeAndTheLatestDate() {
        // User 1 has types 1, 2, 3, 4, 1 and 9. The two type-1 entries make likes 2, types 2, 3
        // and 4 give one each of mentions, wall and comments, and type 9 adds to no counter but
        // its date 400 is the latest kept. User 2's type 5 counts as other. Results follow the
        // order of first appearance.
        ArrayList<NotifGuest> got = helper.getNotifFriends(new ArrayList<>(Arrays.asList(
                notif(1, 1, 100), notif(2, 5, 50), notif(1, 2, 300), notif(1, 3, 200),
                notif(1, 4, 150), notif(1, 1, 120), notif(1, 9, 400))));
        assertEquals(2, got.size());
        assertEquals("1: likes 2 mentions 1 wall 1 comments 1 other 0 @400", describe(got.get(0)));
        assertEquals("2: likes 0 mentions 0 wall 0 comments 0 other 1 @50", describe(got.get(1)));
    }

    private static String describe(NotifGuest g) {
        return g.getId() + ": likes " + g.getLikes() + " mentions " + g.getMentions() + " wall " + g.getWall()
                + " comments " + g.getComents() + " other " + g.getOther() + " @" + g.getDate();
    }

    @Test
    public void fansUpdateTakesNotificationsThenMessagesThenFakesForEachUser() {
        // Saving this token makes 1001 the current user, and getFansUpdate reads that user's rows
        // under the key "1001".
        VKAccessToken.tokenFromUrlString("access_token=" + ANNA + "&expires_in=0&user_id=" + ANNA_ID).save();
        String key = String.valueOf(ANNA_ID);
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.openWriteDataBase();
        db.saveFaik(new ArrayList<>(Arrays.asList(fan(10, 300), fan(20, 400))),
                new ArrayList<>(Arrays.asList(fan(30, 600))), key);
        NotifGuest n20 = new NotifGuest(20);
        n20.setDate(1000);
        n20.setLikes(2);
        n20.setComents(1);
        n20.setMentions(3);
        NotifGuest n40 = new NotifGuest(40);
        n40.setDate(2000);
        n40.setOther(4);
        db.saveNotifications(new ArrayList<>(Arrays.asList(n20, n40)), key);
        db.saveMessages(new Gson().fromJson("{\"count\":3,\"items\":[{\"user_id\":20,\"date\":1500},"
                + "{\"user_id\":30,\"date\":700},{\"user_id\":50,\"date\":800}]}", MessagesModel.class), key);
        // Rows under another key must not appear in the result, so id 99 is absent.
        db.saveFaik(new ArrayList<>(Arrays.asList(fan(99, 1))), new ArrayList<Fan>(), "someone-else");

        // Expected by id. Fake 10 only: other 1 at 300. Id 20 keeps its notification counters and
        // date 1000 and shows other 1. Id 30 takes the message date 700 over the fake's 600. Id 40
        // is a notification only. Id 50 is a message only.
        ArrayList<NotifGuest> got = helper.getFansUpdate(RuntimeEnvironment.getApplication());
        ArrayList<String> lines = new ArrayList<>();
        for (NotifGuest g : got) {
            lines.add(describe(g));
        }
        assertEquals(Arrays.asList(
                "10: likes 0 mentions 0 wall 0 comments 0 other 1 @300",
                "20: likes 2 mentions 3 wall 0 comments 1 other 1 @1000",
                "30: likes 0 mentions 0 wall 0 comments 0 other 1 @700",
                "40: likes 0 mentions 0 wall 0 comments 0 other 4 @2000",
                "50: likes 0 mentions 0 wall 0 comments 0 other 1 @800"), lines);
    }
}

/*
 * Stores a coins account, a user with counters, the full-version flag and a creation date through
 * SettingsHelper. It then calls cleanRoboliker and clearUser and reads every value back. This pins
 * down which values return to defaults after the two calls and which survive them.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dev.puer.guestsvk.Models.Counters;
import com.dev.puer.guestsvk.Models.User;
import com.dev.puer.guestsvk.Models.UserRobolikerModel;
import com.dev.puer.guestsvk.helpers.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What sign-out's clean-up of the stored coins account and user leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
    /**
     * Robolectric's application context, passed to every SettingsHelper call.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsHelper settings = SettingsHelper.getInstance();

    @Test
    public void cleanRobolikerAndClearUserWipeOnlyTheirOwnFiles() {
        UserRobolikerModel coins = new UserRobolikerModel();
        coins.setId(5);
        coins.setBalans(250);
        coins.setCastom_price_1(30);
        coins.setPreview_used(false);
        settings.saveRoboliker(coins, app);
        User user = new User();
        user.setId(1002);
        user.setFirst_name("Boris");
        Counters counters = new Counters();
        counters.setFriends(120);
        user.setCounters(counters);
        settings.saveUser(user, app);
        settings.saveFull(app, true);
        settings.saveDateCreated("2015-06-01T10:00:00+03:00", app);
        // Reading the values back before clearing shows they were really stored, so the later
        // checks prove a change.
        assertEquals(250, settings.getRobolikerBalance(app));
        assertFalse(settings.getRobolikerPreview(app));
        assertEquals(120, settings.getFriendCount(app));

        settings.cleanRoboliker(app);
        settings.clearUser(app);

        // After cleanup, getRobolikerPreview reads true, while the stored account's isPreview_used
        // reads false.
        assertTrue("preview reads as used again", settings.getRobolikerPreview(app));
        assertEquals(0, settings.getRobolikerBalance(app));
        // The one-day count reads 1 after cleanup, not 0.
        assertEquals(1, settings.getRobolikerOneDay(app));
        // A cleared account has id -1, while a cleared user has id 0.
        assertEquals(-1, settings.getRoboliker(app).getId());
        assertFalse(settings.getRoboliker(app).isPreview_used());
        User cleared = settings.getUser(app);
        assertEquals(0, cleared.getId());
        assertNull(cleared.getFirst_name());
        // Counters come back as an object whose friend count is 0.
        assertEquals(0, cleared.getCounters().getFriends());
        // Neither call touches the full-version flag or the creation date.
        assertTrue("full version survives", settings.isFull(app));
        assertEquals("2015-06-01T10:00:00+03:00", settings.getDateCreated(app));
    }
}

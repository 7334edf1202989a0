/*
 * Tests sign-in: a new coins account registered at 0, a known one holding 250, a cancelled
 * sign-in, and an unrecognised token. The first test also reads the guests stored for 1001 and
 * recomputes the Activity screen's counters from them. Fake guests make the exact totals vary, so
 * fixed numbers are asserted only where the comments name their sources.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Models.GuestFull;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.vk.sdk.VKSdk;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 1: sign in, with a new and a known coins account, and its error paths; job 3: the Activity screen. */
public class SignInTest extends AppTest {

    @Test
    public void signInRegistersCoinsAccountAndShowsTheActivityScreen() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        // Signing in for the first time creates the account with a balance of 0.
        assertEquals(Integer.valueOf(0), StubServer.balance(ANNA_ID));
        assertEquals(ANNA_ID, SettingsHelper.getInstance().getRoboliker(activity).getVk_id());
        assertEquals("0", text(R.id.txtHowMoney));
        // Counts days from the page's creation date of 20 March 2015 up to today.
        long days = ChronoUnit.DAYS.between(LocalDate.of(2015, 3, 20), LocalDate.now());
        assertEquals("Возраст страницы: " + days + " дней", text(R.id.text_time));
        assertEquals("Анна", text(R.id.title_text));

        // stubs/data.json, last 24 hours: likes from 2001, 2002, 3001; a comment from 2003; a mention
        // (2004), a wall post (2005), follows (3002, 4004) and a friend (2006); a message from 2007.
        // The fake guests (friends, suggestions) come on top and may add "other" activity.
        List<GuestFull> guests = DBHelper.getInstance(activity).getGuest("1001");
        Set<Integer> ids = new HashSet<>();
        int other = 0, men = 0, women = 0;
        for (GuestFull g : guests) {
            ids.add(g.getId());
            // Other activity sums the other, mention and wall counts of each guest.
            other += g.getOther() + g.getMentions() + g.getWall();
            // Sex 2 is counted as men and sex 1 as women, matching the screen's labels.
            men += g.getSex() == 2 ? 1 : 0;
            women += g.getSex() == 1 ? 1 : 0;
        }
        // containsAll is used instead of equals, because fake guests may add further ids.
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList(2001, 2002, 2003, 2004, 2005, 2006, 2007, 3001, 3002, 4004)));
        assertEquals("Всего гостей: " + guests.size(), text(R.id.text_all_guest));
        assertEquals("Лайков: 3", text(R.id.text_like));
        assertEquals("Комментариев: 1", text(R.id.text_coments));
        assertEquals("Другая активность: " + other, text(R.id.text_other_active));
        assertEquals("Мужчин: " + men, text(R.id.text_man));
        assertEquals("Женщин: " + women, text(R.id.text_woman));
        assertEquals("Подарков: 3", text(R.id.text_gift));
        assertEquals("Друзей и подписчиков: 20", text(R.id.text_all));
        // 3 likes + 1 comment + other activity + 3 gifts + 8 friends + 12 followers. The last two
        // make up the 20 friends and followers shown above.
        int rating = 3 + 1 + other + 3 + 8 + 12; // gifts, friends, followers of 1001
        assertEquals("Ваш рейтинг: " + rating, text(R.id.text_raiting));
        // The rating is also posted to the stub rating server, so the test waits until the server
        // returns it.
        waitUntil("the saved rating", () -> http("http://127.0.0.1/show_rating_user_vk", "user_vk_id=" + ANNA_ID).contains("\"rating\":" + rating));
    }

    @Test
    public void knownCoinsAccountShowsItsBalance() throws Exception {
        signInToStart(BORIS, BORIS_ID);
        assertEquals("250", text(R.id.txtHowMoney));
        assertEquals(Integer.valueOf(250), StubServer.balance(BORIS_ID));
    }

    @Test
    public void cancelledSignInShowsErrorAndStaysOnLogin() throws Exception {
        open();
        // A null token with id 0 stands for a cancelled sign-in.
        signIn(null, 0);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("ОШИБКА ПОДКЛЮЧЕНИЯ!"));
        assertFalse(VKSdk.isLoggedIn());
        assertTrue(isShown(R.id.login_button));
    }

    @Test
    public void unknownTokenShowsAuthorizationErrorThenLogin() throws Exception {
        open();
        signIn("token-unknown", ANNA_ID);
        waitUntil("the authorization error", () -> dialog() != null);
        AlertDialog d = dialog();
        // An unknown token passes sign-in but fails loading user data. After the dialog, VK is
        // logged out and the login button returns.
        assertTrue(dialogText(d), dialogText(d).startsWith("Не удалось загрузить пользовательские данные!"));
        press(d, YES);
        assertFalse(VKSdk.isLoggedIn());
        assertTrue(isShown(R.id.login_button));
    }
}

/*
 * Tests the rating tab on a 1200dp-tall screen. openRating signs ANNA in, takes the rating shown
 * on the start screen and waits until the rating server returns the same value. It can then wipe
 * the stub server before selecting tab 3. The tests cover the top list with the user's place, a
 * row tap that opens a profile, error toasts when rating calls fail, and the photo sub-tab.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 9 (rating: top-100, my place, profile tap) and 10 (top photos). */
@Config(qualifiers = "h1200dp")
public class RatingTest extends AppTest {
    /**
     * Endpoint polled to learn that the start screen's rating reached the server.
     */
    private static final String SHOW = "http://api.example/show_rating_user_vk";
    /**
     * Set by openRating and expected both in the last top row and in the saved rating.
     */
    private String mine;

    private void openRating(boolean serverForgetsMe) throws Exception {
        signInToStart(ANNA, ANNA_ID);
        mine = text(R.id.text_raiting).replaceAll("\\D", ""); // the rating StartFragment sends
        // The server's reply must equal this exact JSON before the test goes on.
        waitUntil("ANNA's rating saved", () -> http(SHOW, "user_vk_id=1001").equals("{\"rating\":" + mine + "}"));
        if (serverForgetsMe) {
            StubServer.reset(); // the rating server loses what it knew of ANNA
        }
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
    }

    @Test
    public void topListWithMyPlaceOpensProfiles() throws Exception {
        openRating(false);
        // Each row joins name, city and rating with '|'. An empty city leaves an empty field. The
        // signed-in user comes sixth.
        assertEquals(Arrays.asList("Дмитрий Иванов|Москва|540|", "Екатерина Кузнецова|Санкт-Петербург|420|",
                "Алексей Соколов|Казань|385|", "Ольга Попова|Москва|260|", "Сергей Лебедев||150|",
                "Анна Смирнова|Москва|" + mine + "|"), rows(activity, R.id.recycler_view_top, 6, R.id.textName, R.id.txtCity, R.id.txtRating));
        // The user's place also arrives asynchronously.
        waitUntil("my place", () -> text(R.id.txtMyRating).equals("Ваше место в топе: 6 из 6"));

        RecyclerView rv = activity.findViewById(R.id.recycler_view_top);
        // Tapping the sixth row should start a view intent for the profile of id 1001.
        tapRow(rv, rv.getChildAt(5));
        Intent profile = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("https://vk.com/id1001", profile.getDataString());
    }

    @Test
    public void unknownUserGetsTheServersErrorInsteadOfAPlace() throws Exception {
        openRating(true);
        // Only five rows come back once the server has forgotten the user.
        rows(activity, R.id.recycler_view_top, 5, R.id.textName); // the top without ANNA
        waitUntil("the error toast", () -> "ОШИБКА! Рейтинг пользователя не найден".equals(ShadowToast.getTextOfLatestToast()));
        // The place keeps its "…" placeholder when the lookup fails.
        assertEquals("Ваше место в топе: …", text(R.id.txtMyRating));
    }

    @Test
    public void ratingServerErrorsShowTheirToastsAndStopTheRefresh() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        // Each rating call fails once with 503.
        StubServer.failNext("all_rating_user_vk", 503);
        StubServer.failNext("show_rating_user_vk", 503);
        tab(3);
        waitUntil("both toasts", () -> ShadowToast.showedToast("ОШИБКА! Не удалось получить ТОП-рейтинг!")
                && ShadowToast.showedToast("ОШИБКА! Не удалось получить рейтинг!"));
        // The pull-to-refresh spinner stops even when both calls fail.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipetop)).isRefreshing());
    }

    @Test
    public void photoTabRanksMyPhotosByLikesAndTopTabComesBack() throws Exception {
        openRating(false);
        rows(activity, R.id.recycler_view_top, 6, R.id.textName);
        // The fragment's own tabs are looked up inside its view, not among the activity's main
        // tabs, which share the id.
        View rating = activity.getSupportFragmentManager().findFragmentById(R.id.container_main).getView();
        TabLayout sub = rating.findViewById(R.id.tabs);

        sub.getTabAt(1).select();
        // Photos are listed by likes, highest first.
        assertEquals(Arrays.asList("Лайков: 40|", "Лайков: 25|", "Лайков: 12|", "Лайков: 3|"),
                rows(activity, R.id.recycler_view_album, 4, R.id.txtLikes));
        // The rating frame hides on the photo tab and shows again on the top tab.
        assertEquals(View.GONE, rating.findViewById(R.id.frameRating).getVisibility());

        sub.getTabAt(0).select();
        assertEquals(6, rows(activity, R.id.recycler_view_top, 6, R.id.textName).size());
        assertEquals(View.VISIBLE, rating.findViewById(R.id.frameRating).getVisibility());
    }
}

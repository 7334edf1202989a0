package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.vk.sdk.VKSdk;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 1: sign in, with a new and a known coins account, and its error paths. */
public class SignInTest extends AppTest {

    @Test
    public void signInRegistersCoinsAccountAndShowsComputedGuests() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        int guests = DBHelper.getInstance(activity).getGuest("1001").size();
        assertEquals("Всего гостей: " + guests, text(R.id.text_all_guest));
        long days = ChronoUnit.DAYS.between(LocalDate.of(2015, 3, 20), LocalDate.now());
        assertEquals("Возраст страницы: " + days + " дней", text(R.id.text_time));
        assertEquals(Integer.valueOf(0), StubServer.balance(ANNA_ID));
        assertEquals(ANNA_ID, SettingsHelper.getInstance().getRoboliker(activity).getVk_id());
        assertEquals("0", text(R.id.txtHowMoney));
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
        assertTrue(dialogText(d), dialogText(d).startsWith("Не удалось загрузить пользовательские данные!"));
        press(d, YES);
        assertFalse(VKSdk.isLoggedIn());
        assertTrue(isShown(R.id.login_button));
    }
}

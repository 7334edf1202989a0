/*
 * Runs MainActivity against StubServer through the helpers of AppTest and checks the screen shown
 * after sign-in in five ways: sharing the rating as a wall post, reopening while signed in, the
 * support e-mail from two places, signing out after a confirmation, and starting with no network.
 * Two tests end the first Activity with controller.pause().stop().destroy() before open(), so the
 * second Activity starts from what the first run left behind, such as the VK sign-in.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;

import com.dev.puer.guestsvk.Fragments.StartFragment;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs 2, 4, 15, 16, 17: the Activity screen's share and toolbar buttons, reopening and losing the network. */
public class StartScreenTest extends AppTest {

    @Test
    public void shareButtonPostsRatingToTheWall() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        activity.findViewById(R.id.share_fab).performClick();
        idle();
        // The dialog is found by the tag "Shape"; with any other tag findFragmentByTag gives null
        // and the next line throws a NullPointerException.
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Shape");
        share.getDialog().findViewById(com.vk.sdk.R.id.sendButton).performClick();
        // The wait needs both exactly one post on the stub and the dialog gone, so the asserts
        // below read a post that is already finished.
        waitUntil("the wall post", () -> StubServer.wallPosts(ANNA_ID).size() == 1 && !share.isAdded());
        assertTrue(StubServer.wallPosts(ANNA_ID).get(0).startsWith("Мой рейтинг популярности!"));
        String attachments = StubServer.wallAttachments(ANNA_ID).get(0);
        assertTrue(attachments, attachments.matches("photo1001_\\d+,https://play\\.google\\.com/.*id=com\\.dev\\.puer\\.guestsvk"));
    }

    @Test
    public void reopenWhileSignedInGoesStraightToActivityScreenAndRefreshes() throws Exception {
        signInToStart(BORIS, BORIS_ID);
        // The Activity is ended through every lifecycle step, so the open() below builds a new one
        // while the sign-in is kept.
        controller.pause().stop().destroy();
        open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof StartFragment);
        // The login button is absent, which shows that the reopened app skipped the login screen.
        assertNull(activity.findViewById(R.id.login_button));
        // the refresh runs getUser_2 .. getFans again and ends by closing its progress dialog
        waitUntil("the refresh", () -> text(R.id.txtHowMoney).equals("250") && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void supportEmailFromLoginScreenAndInfoDialog() throws Exception {
        open();
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent, with down time and event time both t, and no
        // ACTION_UP follows, so the layout has to react to the down alone.
        activity.findViewById(R.id.suport_layout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSupportEmail(nextStarted(activity));
        signIn(ANNA, ANNA_ID);
        waitUntil("the activity screen", () -> isShown(R.id.info_button));
        activity.findViewById(R.id.info_button).performClick();
        assertEquals(activity.getString(R.string.tech_info_text), dialogText(dialog()));
        press(dialog(), YES);
        assertSupportEmail(nextStarted(activity));
    }

    @Test
    public void signOutAsksThenClearsTheAccount() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        activity.findViewById(R.id.logout_button).performClick();
        assertEquals("Вы действительно хотите выйти?", dialogText(dialog()));
        press(dialog(), NO);
        assertTrue(VKSdk.isLoggedIn());
        assertTrue(isShown(R.id.text_raiting));
        activity.findViewById(R.id.logout_button).performClick();
        press(dialog(), YES);
        assertFalse(VKSdk.isLoggedIn());
        // After sign-out the stored user has no first name, the stored roboliker's vk_id is -1 and
        // no creation date is left.
        assertNull(SettingsHelper.getInstance().getUser(activity).getFirst_name());
        assertEquals(-1, SettingsHelper.getInstance().getRoboliker(activity).getVk_id());
        assertNull(SettingsHelper.getInstance().getDateCreated(activity));
        assertTrue(isShown(R.id.login_button));
    }

    @Test
    public void startWithoutNetworkShowsOfflineDialogThenSignsOut() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        controller.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next Activity finds itself offline at start, before any
        // request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        assertTrue(dialogText(dialog()).startsWith("Для работы приложения необходимо подключение к интернету!"));
        press(dialog(), YES);
        assertFalse(VKSdk.isLoggedIn());
        assertTrue(isShown(R.id.login_button));
    }

    /**
     * The intent must be a send action addressed to exactly one recipient, the address from the
     * app's own string resource.
     */
    private void assertSupportEmail(Intent mail) {
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.oleg_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}

/*
 * Common base for the app's Robolectric tests. Before each test it starts and resets the local
 * HTTP server, clears static singletons and SDK state that survive between tests, and re-runs
 * Application.onCreate. Subclasses call open or signInToStart, then drive the UI with the tap,
 * tab, dialog and list helpers. Each wait pumps the main looper, because the app's network
 * callbacks post there. After each test, settle keeps pumping until the server has been quiet, so
 * late callbacks do not leak into the next test.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.util.IabHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The host's part for the job tests: the replacement servers, a fresh app start, the VK sign-in
 * answer, and waiting for the app's callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each token goes with the user id beside it, and signIn puts both into the OAuth answer. The
     * id also becomes the database key as a string, for example "1001".
     */
    public static final String ANNA = "token-anna";
    public static final int ANNA_ID = 1001;
    public static final String BORIS = "token-boris";
    public static final int BORIS_ID = 1002;

    /**
     * Set by open. The lifecycle tests use controller to pause, stop and destroy the activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startHost() throws Exception {
        // The server is started once and kept, and reset clears what the previous test recorded.
        StubServer.start();
        StubServer.reset();
        // The app's, the SDK's and the billing stand-in's statics outlive Robolectric's reset between tests.
        DBHelper.instance = null;
        setStatic(VKSdk.class, "sCurrentAppId", 0);
        setStatic(VKSdk.class, "vkSdk", null);
        setStatic(VKAccessToken.class, "sCurrentToken", null);
        setStatic(IabHelper.class, "paidByTest", false);
        // onCreate runs only after the statics are cleared, so the app sets the SDK up again from
        // scratch.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Lets the app's request chains finish, so that no callback lands in the next test. */
    @After
    public void settle() throws Exception {
        // Gives up after 15 seconds even if the server keeps getting requests, so a chatty app
        // cannot hang the suite.
        long end = System.currentTimeMillis() + 15000;
        // Stops once no request has reached the server for 500 ms, and each pass lets queued
        // main-looper callbacks run.
        while (StubServer.quietMillis() < 500 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Writes a static field by reflection and bypasses private access. The name must match the
     * declared field exactly, or NoSuchFieldException ends the setup.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected MainActivity open() {
        // setup drives the activity through create, start and resume, then idle runs what those
        // steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 30 seconds and pumps the looper before each check, so the
     * condition sees callbacks that have just arrived. On timeout, fail throws and ends the test
     * with the given description.
     */
    protected static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses "login" and answers the SDK's sign-in dialog the way VK does, or cancels it. */
    protected void signIn(String token, int userId) throws Exception {
        activity.findViewById(R.id.login_button).performClick();
        // The login button starts the SDK's sign-in activity for a result, and that intent is used
        // to build the SDK's own activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity vk = Robolectric.buildActivity(VKServiceActivity.class, started.intent).setup().get();
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // A null token simulates the user cancelling. Otherwise the answer carries a token that
        // never expires and the given user id.
        String answer = token == null ? "error=access_denied&cancel=1"
                : "access_token=" + token + "&expires_in=0&user_id=" + userId;
        // The answer goes in the URL fragment of the blank redirect page, and the SDK's
        // WebViewClient reads it there as it would after a real login.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://oauth.vk.com/blank.html#" + answer);
        idle();
        // Passes the SDK activity's result code and intent back to MainActivity as
        // onActivityResult.
        shadowOf(activity).receiveResult(started.intent, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
    }

    /** Signs in and waits until the guests are computed and the Activity screen shows. */
    protected void signInToStart(String token, int userId) throws Exception {
        open();
        signIn(token, userId);
        // Done only when the rating view shows, the activity is not finishing, and the database
        // holds at least one guest for this user, which means the guests have been computed.
        waitUntil("the activity screen", () -> isShown(R.id.text_raiting) && !activity.isFinishing()
                && DBHelper.getInstance(activity).getGuest(String.valueOf(userId)).size() > 0);
    }

    protected boolean isShown(int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first in child order. It returns the first view of the type, including the root
     * itself, or null.
     */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The support AlertDialog on top, or null. */
    protected static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a support AlertDialog that is still showing counts, so a dismissed one reads as
        // null.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    protected static String dialogText(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
    protected static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Selects the main screen's bottom tab n. */
    protected void tab(int n) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(n).select();
    }

    /** A finger's tap on a row of the list: DOWN and UP at its centre. */
    protected static void tapRow(RecyclerView rv, View row) {
        // The tap lands at the row's centre in RecyclerView coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, short enough to count as a tap, not a long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Waits until the list shows n rows, then gives each row's texts of the given views, "|"-joined. */
    protected static List<String> rows(MainActivity a, int listId, int n, int... ids) throws Exception {
        // The adapter count alone is not enough, because rows exist as child views only after a
        // layout pass, so both counts must equal n.
        waitUntil(n + " rows", () -> {
            // Moves the looper clock forward 20 ms so that a pending layout or animation frame
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a layout pass
            RecyclerView rv = a.findViewById(listId);
            return rv != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n;
        });
        RecyclerView rv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            StringBuilder b = new StringBuilder();
            for (int id : ids) {
                // Each view's text is followed by "|", so a row with two ids reads "a|b|".
                b.append(((TextView) rv.getChildAt(i).findViewById(id)).getText()).append('|');
            }
            out.add(b.toString());
        }
        return out;
    }

    /** What a browser or another client gets from url (a POST when form is not null). */
    protected static String http(String url, String form) throws Exception {
        // Uses plain HttpURLConnection from the test thread. This is not the app's own client, and
        // the app plays no part in it.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // The \A delimiter makes the whole body a single token, and an empty body returns "".
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}

/*
 * Exercises the promotion tab against the stub server. It covers follower and like orders, orders
 * whose activation fails, the paged order history, and buying coins through IabHelper. promotion
 * signs in and opens tab 4. order presses an order button, accepts the info dialog and returns
 * whichever dialog comes next. Shown prices follow PayModel's arithmetic, and balances are checked
 * both in the toolbar and on the server.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dev.puer.guestsvk.Enum.Url;
import com.dev.puer.guestsvk.util.IabHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 11-13: ordering followers or likes, the order history, buying coins (tab "Раскрутка"). */
public class PromotionTest extends AppTest {

    @Test
    public void followersOrderChargesTheShownPrice() throws Exception {
        // BORIS starts with 250 coins.
        promotion(BORIS, BORIS_ID, "250");
        // Picks the 100-follower option.
        click(R.id.toogle100);
        assertEquals("Сумма заказа: 150", text(R.id.sumPayFun)); // 100 + 100/2 for the base speed
        // dopTextFun is driven by a raw down/up touch pair, not performClick. It opens the
        // settings page where a country is chosen.
        touch(R.id.dopTextFun);
        click(R.id.butRussia);
        assertEquals("Сумма заказа: 200", text(R.id.sumSettingPage)); // + 100/2 for a country
        click(R.id.back_button_pay3);
        assertEquals("Сумма заказа: 200", text(R.id.sumPayFun));

        // Ordering 200 from 250 should leave 50.
        AlertDialog done = order(R.id.butCheckFun);
        assertEquals("ПОЗДРАВЛЯЕМ!", title(done));
        press(done, YES);
        // The toolbar updates only after the server's reply, so the test waits for it.
        waitUntil("the balance refresh", () -> text(R.id.txtHowMoney).equals("50"));
        assertTrue(isShown(R.id.txtHowMoney));
        assertEquals(Integer.valueOf(50), StubServer.balance(BORIS_ID));
    }

    @Test
    public void ordersThatFailToActivateAreDestroyed() throws Exception {
        // ANNA has no coins, so activation is refused.
        promotion(ANNA, ANNA_ID, "0");
        click(R.id.toogle100);
        AlertDialog refused = order(R.id.butCheckFun); // created, then activation answers 500
        // The dialog text doubles as the failure message, so a mismatch shows what was said.
        assertTrue(dialogText(refused), dialogText(refused).contains("недостаточно монет"));
        press(refused, YES);
        // The server's first page is polled until the refused order is gone. The balance stays at
        // 0.
        waitUntil("the order destroyed", () -> serverOrders(ANNA_ID).equals("[]"));
        assertEquals(Integer.valueOf(0), StubServer.balance(ANNA_ID));

        StubServer.failNext("activate_order.json", 404); // an error status has no body
        AlertDialog failed = order(R.id.butCheckFun);
        // An empty error reply gives a different message from the refused case, but still leads to
        // destroying the order.
        assertTrue(dialogText(failed), dialogText(failed).startsWith("Заказ не активирован!"));
        press(failed, YES);
        waitUntil("the order destroyed", () -> serverOrders(ANNA_ID).equals("[]"));
    }

    @Test
    public void likeOrderWithoutLinkShowsTheServerError() throws Exception {
        promotion(BORIS, BORIS_ID, "250");
        ((TabLayout) activity.findViewById(R.id.tabsPay)).getTabAt(1).select();
        // Likes need a link, and none was entered.
        AlertDialog error = order(R.id.butCheckLike);
        assertEquals("ОШИБКА!", title(error));
        assertEquals("Не указана ссылка для заказа", dialogText(error));
        // The failed like order charges nothing.
        assertEquals(Integer.valueOf(250), StubServer.balance(BORIS_ID));
    }

    @Test
    public void historyShowsEveryPageOfOrders() throws Exception {
        promotion(BORIS, BORIS_ID, "250");
        ((TabLayout) activity.findViewById(R.id.tabsPay)).getTabAt(1).select();
        ((EditText) activity.findViewById(R.id.likeEditLink)).setText("https://vk.com/wall1002_1");
        for (int likes = 1; likes <= 11; likes++) { // 11 orders: two pages of the server's 10
            ((SeekBar) activity.findViewById(R.id.progressBarLike)).setProgress(likes);
            // Each pass places an order for a growing number of likes, from 1 to 11.
            AlertDialog done = order(R.id.butCheckLike);
            assertEquals("ПОЗДРАВЛЯЕМ!", title(done));
            press(done, YES);
        }

        click(R.id.history_button_pay);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_history);
        waitUntil("both pages", () -> list.getAdapter().getItemCount() == 11);
        // Advances the main looper's clock by 50 ms, so posted work runs before bound rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        // The newest order is shown first: number 111 is the eleventh, for 11 likes with none done
        // yet.
        assertEquals("Номер заказа: 111", ((TextView) newest.findViewById(R.id.textNumber)).getText().toString());
        assertEquals("Лайки 0 из 11", ((TextView) newest.findViewById(R.id.txtType)).getText().toString());
    }

    @Test
    public void boughtCoinsAreCreditedOnlyWhenPaid() throws Exception {
        promotion(BORIS, BORIS_ID, "250");
        // Opens the coin-buying page, where butmoney500 starts a purchase.
        click(R.id.money_button_pay);

        click(R.id.butmoney500);
        // Without payNextPurchaseForTest the answer counts as unpaid. A toast appears and nothing
        // is credited.
        answerPurchase("coins_500");
        assertEquals("Покупка не оплачена!", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(250), StubServer.balance(BORIS_ID));
        assertEquals("250", text(R.id.txtHowMoney));

        // The next answer is paid, so 500 is added to 250, giving 750.
        IabHelper.payNextPurchaseForTest();
        click(R.id.butmoney500);
        answerPurchase("coins_500");
        waitUntil("the balance refresh", () -> text(R.id.txtHowMoney).equals("750"));
        assertEquals(Integer.valueOf(750), StubServer.balance(BORIS_ID));
        click(R.id.back_button_pay2);
        // Going back shows the toolbar balance again.
        assertTrue(isShown(R.id.txtHowMoney));
    }

    /** Signs in, opens tab 4 and waits for its order table with the balance in the toolbar. */
    private void promotion(String token, int id, String balance) throws Exception {
        signInToStart(token, id);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        // The test continues only when both the order button and the toolbar balance are visible.
        waitUntil("the order table", () -> isShown(R.id.butCheckFun) && isShown(R.id.txtHowMoney));
        assertEquals(balance, text(R.id.txtHowMoney));
    }

    /** Presses an order button, accepts the info dialog and returns the dialog with the outcome. */
    private AlertDialog order(int button) throws Exception {
        click(button);
        AlertDialog info = dialog();
        // The positive button's text confirms that this is the info dialog, not an outcome.
        assertEquals("Ознакомлен", info.getButton(YES).getText().toString());
        press(info, YES);
        // Returns the first dialog seen after the info dialog is accepted, which is the outcome
        // shown after the server replies.
        waitUntil("the order's outcome", () -> dialog() != null);
        return dialog();
    }

    private void answerPurchase(String sku) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Checks the action and SKU before answering, so a purchase for the wrong product fails
        // here.
        assertEquals(IabHelper.ACTION_PURCHASE, started.intent.getAction());
        assertEquals(sku, started.intent.getStringExtra(IabHelper.EXTRA_SKU));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    private void click(int id) {
        // The resource name in the message shows which view was hidden, instead of a silent no-op
        // click.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), isShown(id));
        activity.findViewById(id).performClick();
        idle();
    }

    private void touch(int id) {
        View v = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp at point (1, 1) inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static String title(AlertDialog d) {
        // alertTitle is the view that holds an AlertDialog's title.
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** The server's first page of vkId's orders, as JSON text. */
    private String serverOrders(int vkId) throws Exception {
        // Reads only the first page, from a path built from the vk id and the hash_access string
        // resource.
        return http(Url.ROBOLIKER_URL_API + "get_user_orders/page/1/" + vkId + "/"
                + activity.getString(R.string.hash_access), null).trim();
    }
}

/*
 * Runs in-app purchases through IabHelper and acts on the result. buy records which product index
 * was chosen and starts the purchase flow, and IabHelper reports back to onIabPurchaseFinished. A
 * paid full version is saved locally. A paid coin pack is reported to the app's server with the
 * order details, and the balance is reloaded after the server answers. Call buy before any result
 * arrives, and destroyBilling when the activity goes away.
 */
package com.dev.puer.guestsvk.helpers;

import android.util.Log;
import android.widget.Toast;

import com.dev.puer.guestsvk.MainActivity;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.util.IabHelper;
import com.vk.sdk.VKAccessToken;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Покупки в приложении: 1 - полная версия, 2-5 - пакеты монет 100, 500, 1000, 10000.
 */
public class BillingHelper implements IabHelper.OnIabPurchaseFinishedListener {
    private static final String TAG = "com.dev.puer.guestsvk";
    private static final int REQUEST_CODE = 10001;
    /**
     * SKUS and COINS are parallel arrays indexed by the skuId given to buy. Index 0 is a
     * placeholder, so the valid ids run from 1 to 5. For example, id 3 buys "coins_500" worth 500
     * coins.
     */
    private static final String[] SKUS = {"", "full_version", "coins_100", "coins_500", "coins_1000", "coins_10000"};
    private static final int[] COINS = {0, 0, 100, 500, 1000, 10000};

    private MainActivity activity;
    private IabHelper mHelper;
    /**
     * Holds the last index passed to buy. onIabPurchaseFinished reads it, not the returned sku, to
     * decide between the full version and coins, so only one purchase may run at a time.
     */
    private int skuId;

    public BillingHelper(MainActivity activity) {
        this.activity = activity;
        mHelper = new IabHelper(activity);
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    //Покупка
    public void buy(int skuId) {
        this.skuId = skuId;
        // REQUEST_CODE ties the purchase result that comes back to the activity to this flow.
        mHelper.launchPurchaseFlow(activity, SKUS[skuId], REQUEST_CODE, this);
    }

    public void destroyBilling() {
        mHelper.dispose();
    }

    @Override
    public void onIabPurchaseFinished(boolean paid, String sku, String orderId) {
        // An unpaid result only shows a toast. Nothing is saved and nothing is sent.
        if (!paid) {
            Toast.makeText(activity, "Покупка не оплачена!", Toast.LENGTH_LONG).show();
            return;
        }
        // The full version is unlocked only in local settings, and the server is not told.
        if (skuId == 1) {//Полная версия
            SettingsHelper.getInstance().saveFull(activity, true);
            Toast.makeText(activity, "Полная версия открыта!", Toast.LENGTH_LONG).show();
            return;
        }
        // The server gets the signed-in VK user id, the app's access string from resources, the
        // coin amount looked up by skuId, and the store's product and order ids.
        Map<String, Object> body = new HashMap<>();
        body.put("vk_id", VKAccessToken.currentToken().userId);
        body.put("hesh_access", activity.getString(R.string.hash_access));
        body.put("coins", COINS[skuId]);
        body.put("product_id", sku);
        body.put("order_id", orderId);
        // The call runs asynchronously, and both callbacks touch the activity when the answer
        // arrives.
        activity.retrofitInterface.moneyUser(body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Any HTTP status, including errors, counts as a response here, so the balance is
                // refreshed whatever the code.
                Log.d(TAG, "moneyUser code: " + response.code());
                activity.connectRoboliker2();//Обновление баланса
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(activity, "Error: " + t.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }
}

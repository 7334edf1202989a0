/*
 * Stand-in for the store's in-app billing helper: the store's billing service is not rebuilt here.
 * It opens the store's purchase screen and hands its answer on, and every purchase comes back
 * unpaid. Only a test's own call to payNextPurchaseForTest() makes the next one paid.
 */
package com.dev.puer.guestsvk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid, String sku, String orderId);
    }

    private static boolean paidByTest;
    private static int orders;

    private int requestCode = -1;
    private String sku;
    private OnIabPurchaseFinishedListener listener;

    public IabHelper(Context context) {
    }

    /** For tests only: the next purchase that comes back is paid. */
    public static void payNextPurchaseForTest() {
        paidByTest = true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        this.requestCode = requestCode;
        this.sku = sku;
        this.listener = listener;
        try {
            act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
        } catch (ActivityNotFoundException e) {
            handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }

    /** Returns whether the result was the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != this.requestCode) {
            return false;
        }
        boolean paid = resultCode == Activity.RESULT_OK && paidByTest;
        paidByTest = false;
        OnIabPurchaseFinishedListener l = listener;
        listener = null;
        l.onIabPurchaseFinished(paid, sku, paid ? "stub-order-" + (++orders) : null);
        return true;
    }

    public void dispose() {
        listener = null;
    }
}

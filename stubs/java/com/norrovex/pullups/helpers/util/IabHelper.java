/*
 * Keeps the billing helper's listener API but contacts no store. Every result comes from a static
 * list of SKUs recorded by tests and is posted to the main looper. The public key is stored but
 * never used, whereas the store helper verifies purchase signatures with it.
 */
package com.norrovex.pullups.helpers.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play in-app billing, which cannot be had here: it binds to no store
 * service and always answers unpaid. Setup succeeds; the inventory holds no purchase; a purchase
 * flow ends not bought (a failure result, as when the user cancels). Only a test's own call to
 * {@link #recordPurchaseForTest(String)} puts a purchase in the inventory; the app never calls it.
 * Results reach the listeners on the main thread, like the store's.
 */
public class IabHelper {

    // Billing response codes used in the results.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final List<String> recordedPurchases = new ArrayList<>();

    private final Context context;
    private final String base64PublicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress = false;
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx;
        this.base64PublicKey = base64PublicKey;
    }

    /** Test hook: records that the user owns sku, so later inventory queries show the purchase. */
    public static void recordPurchaseForTest(String sku) {
        synchronized (recordedPurchases) {
            recordedPurchases.add(sku);
        }
    }

    /** Test hook: forgets every recorded purchase. */
    public static void clearPurchasesForTest() {
        synchronized (recordedPurchases) {
            recordedPurchases.clear();
        }
    }

    /**
     * Always reports success, even though no store is present. The store helper reports a failure
     * when it cannot bind the billing service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        synchronized (recordedPurchases) {
            for (String sku : recordedPurchases) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // Never opens the store's purchase screen. The store helper starts it and reports the
        // outcome later through handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        boolean owned;
        synchronized (recordedPurchases) {
            owned = recordedPurchases.contains(sku);
        }
        final IabResult result = owned
                ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.")
                : new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        deliver(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    // No purchase ever waits for an activity result here.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() throws IabAsyncInProgressException {
        disposed = true;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another is in progress.");
        }
        asyncInProgress = true;
    }

    // Posts to the main thread; a disposed helper calls no listener.
    private void deliver(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    call.run();
                }
            }
        });
    }
}

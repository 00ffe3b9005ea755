/*
 * Base activity for the app's screens. It logs a screen-view analytics event on every resume. For
 * subclasses that call setupBilling, it also drives in-app billing for the single pro-version SKU.
 * Setup runs asynchronously, and on success it queries inventory; that listener records whether
 * the pro SKU is owned, saves the unlock flag through the DAO session and broadcasts a local
 * "billing-ready:" intent keyed by the concrete activity class. Purchases started in
 * showBuyingPopup come back through onActivityResult to the helper and then to
 * mPurchaseFinishedListener. onDestroy unregisters any receiver a subclass stored in
 * mMessageReceiver, then disposes the helper and nulls it so late callbacks can detect teardown.
 */
package com.norrovex.pullups.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norrovex.pullups.App;
import com.norrovex.pullups.AppSpecificConstants;
import com.norrovex.pullups.helpers.Dialogs;
import com.norrovex.pullups.helpers.util.IabHelper;
import com.norrovex.pullups.helpers.util.IabResult;
import com.norrovex.pullups.helpers.util.Inventory;
import com.norrovex.pullups.helpers.util.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ParentActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so the anonymous listeners below can use the activity as their
     * context.
     */
    protected Activity activity;
    protected IabHelper mHelper;
    protected BroadcastReceiver mMessageReceiver;
    protected String title;
    /**
     * Reset to true on every onResume.
     */
    protected boolean verifyingUserHasPurchased = true;
    /**
     * Written only by the setup callback; queryInventory does nothing while it is false.
     */
    protected boolean billingSetupSuccessful = false;

    protected boolean firstLaunch = true;
    /**
     * Becomes true once any inventory query finishes, even one that failed; showBuyingPopup acts
     * only after that.
     */
    protected boolean inventoryHasBeenChecked = false;

    /**
     * Result of the last successful inventory query for the pro SKU.
     */
    protected boolean hasPurchasedProVersion = false;

    // (arbitrary) request code for the purchase flow
    protected int proVersionRequestCode = 10001;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().toString());
        // The item name is the runtime class string, so each subclass logs under its own name;
        // App.mFirebaseAnalytics must already exist when any activity resumes.
        App.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        verifyingUserHasPurchased = true;
    }



    protected void setupBilling(){

        // A new helper is created on each call, and the setup result arrives later in the listener
        // below.
        mHelper = new IabHelper(this, AppSpecificConstants.base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    billingSetupSuccessful = false;
                } else {

                    billingSetupSuccessful = true;
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Inventory is queried only after a successful setup; after a failed setup,
                    // later queryInventory calls are also ignored.
                    queryInventory();

                }
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    protected IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            inventoryHasBeenChecked = true;

            // Is it a failure?
            if (result.isFailure()) {
                showBillingError("Connections Issues", "Please connect to the internet.");
                return;
            }

                // Only the pro SKU is checked in the returned inventory.
                hasPurchasedProVersion = inventory.hasPurchase(AppSpecificConstants.SKU_PROVERSION);

                // The database is written only when going from locked to unlocked; an existing
                // unlock is never cleared here, even if the purchase is absent.
                if(!App.setting.getUnlocked() && hasPurchasedProVersion){
                    App.setting.setUnlocked(hasPurchasedProVersion);
                    App.getDaoSession().getSettingDao().update(App.setting);
                }

            // The action includes the concrete class, e.g. "billing-ready:class
            // com.norrovex.pullups.activities.SelectExerciseActivity", so only a receiver
            // registered with that exact string gets it.
            Intent intent = new Intent("billing-ready:" + activity.getClass());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    };

    // Callback for when a purchase is finished
    protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // A purchase for any other SKU is ignored.
            if (purchase.getSku().equals(AppSpecificConstants.SKU_PROVERSION)) {
                processSuccefullPurchase();
            }
        }
    };

    // Enables you to query your inventory again
    public void queryInventory() {

        if(billingSetupSuccessful) {

            List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add(AppSpecificConstants.SKU_PROVERSION);

            try {
                // Queries details for the pro SKU; if another async operation is running, the
                // exception is printed and this query is dropped.
                mHelper.queryInventoryAsync(true, additionalSkuList, null, mQueryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }


    public void showBuyingPopup(){
        if(inventoryHasBeenChecked)
        try {
            if (mHelper != null) {
                // Clears the helper's async-in-progress flag so a pending operation does not block
                // launching the purchase flow.
                mHelper.flagEndAsync();
            }
            // proVersionRequestCode lets onActivityResult recognise the result that comes back
            // from this flow.
            mHelper.launchPurchaseFlow(activity, AppSpecificConstants.SKU_PROVERSION, proVersionRequestCode,
                    mPurchaseFinishedListener, "kGs0!ivSaHea(va%N-PsfRt");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }


    public void showBillingError(String title, String message) {

        final Dialog dialog = Dialogs.alertDialog(this, title, message);
        Dialogs.setPositiveClickListerner(dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    @Override
    public void onDestroy() {

        // A subclass receiver is removed here only if it was stored in mMessageReceiver.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }

        if (mHelper != null) try {
            mHelper.dispose();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        // Nulled so that the setup callback's mHelper check and onActivityResult can both see that
        // the helper is gone.
        mHelper = null;

        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no helper (setupBilling never called, or the activity already destroyed), the
        // result goes straight to the superclass.
        if (mHelper == null) { super.onActivityResult(requestCode, resultCode, data); return; }

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so handle it ourselves
            if(requestCode == proVersionRequestCode){
                // If the helper did not consume a pro-version result, the inventory is queried
                // again to refresh ownership.
                queryInventory();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void processSuccefullPurchase(){

        // Saves the unlock at once; hasPurchasedProVersion is not changed here.
        App.setting.setUnlocked(true);
        App.getDaoSession().getSettingDao().update(App.setting);
    }

}

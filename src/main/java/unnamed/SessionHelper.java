/*
 * Holds one BillingClient for its activity, with itself as the listener for purchase updates.
 * start connects and, when the store answers OK, runs grant on the existing subscriptions.
 * purchase looks up SUBSCRIPTION_ID and launches the store's purchase flow, whose outcome comes
 * back to onPurchasesUpdated. grant writes premium into ShiciApplication. A completed purchase
 * then closes the popup through hide, which also asks the listener to refresh the current
 * fragment. release ends the connection and closes the popup.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galravia.translate.R;
import com.galravia.translate.ShiciApplication;

import java.util.Collections;
import java.util.List;

/**
 * The subscription popup and the billing connection. An active subscription sets
 * ShiciApplication.hasPremium and keeps its Purchase in ShiciApplication.purchase.
 */
public class SessionHelper implements PurchasesUpdatedListener {

    /** The subscription's product id in the store. */
    public static final String SUBSCRIPTION_ID = "premium_subscription";

    /**
     * Replaced by each start call, so purchase flows launch on the activity that called start
     * last.
     */
    public Activity activity;
    public BillingClient billingClient;
    public BannerAdHelper.AdListener2 listener;
    public AlertDialog dialog;

    public SessionHelper(Activity activity) {
        this.activity = activity;
        // The billing library requires enablePendingPurchases before build; pending purchases then
        // arrive with a PENDING state that grant skips.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    public void setListener(BannerAdHelper.AdListener2 listener) {
        this.listener = listener;
    }

    /** Connects to billing and looks for an active subscription. */
    public void start(Activity activity) {
        this.activity = activity;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup is ignored here, and hasPremium keeps whatever value it had.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Finding a subscription here grants premium but doesn't close the
                                // popup or refresh the listener, unlike onPurchasesUpdated.
                                grant(purchases);
                            }
                        }
                    });
                }
            }

            // Nothing reconnects here; the next purchase call starts the connection again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** The popup offering the subscription. */
    public void show() {
        // The popup is built on first show and then reused, so it stays tied to the activity
        // current at that moment.
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_session, null);
            view.findViewById(R.id.session_subscribe_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchase();
                }
            });
            view.findViewById(R.id.session_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing by this button only dismisses; unlike hide, it doesn't call the
                    // listener.
                    dialog.dismiss();
                }
            });
            dialog = new AlertDialog.Builder(activity).setView(view).create();
        }
        dialog.show();
    }

    /** Closes the popup and has the listener refresh the screen. */
    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // listener may be unset, and hide then only dismisses the popup.
        if (listener != null) {
            listener.refreshCurrentFragment();
        }
    }

    public void release() {
        billingClient.endConnection();
        // The popup exists only after show, so it is checked before dismissing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Looks up the subscription in the store and starts its purchase flow. */
    public void purchase() {
        // Answers at once when the connection is already up.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(SUBSCRIPTION_ID))
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // An empty details list means no product matched SUBSCRIPTION_ID; no flow
                        // is launched and nothing is reported.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                            // Only the first details entry is used, since the list was queried for
                            // the single SUBSCRIPTION_ID.
                            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** The outcome of the purchase flow: a completed purchase grants premium and closes the popup. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // purchases can be null for an error or a cancelled flow. The popup closes only when grant
        // found a purchased subscription, so a pending one leaves it open.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && grant(purchases)) {
            hide();
        }
    }

    /** Grants premium for the first purchased (not pending) subscription; true when one was found. */
    public boolean grant(List<Purchase> purchases) {
        // Stops at the first PURCHASED entry and only ever sets hasPremium to true. An empty list,
        // or one holding only pending purchases, returns false with nothing changed.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ShiciApplication.getInstance().hasPremium = true;
                ShiciApplication.getInstance().purchase = purchase;
                return true;
            }
        }
        return false;
    }
}

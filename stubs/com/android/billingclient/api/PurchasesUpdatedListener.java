/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener, which can't be had here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when there are none. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

/*
 * Stand-in for Google Play Billing's SkuDetails (a product offered in the store), which can't be
 * had here. The app only passes it on to BillingFlowParams.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku;

    /**
     * Built from the bare SKU, not from the store's JSON as in the library.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }
}

/*
 * Stand-in for Google Play Billing's Purchase, which can't be had here. Only the members the app
 * calls. Like the real one it is built from the store's JSON; only a test builds one, e.g.
 * new Purchase("{\"purchaseTime\":1700000000000}", "").
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /** PENDING when the JSON's purchaseState is 4, otherwise PURCHASED. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }
}

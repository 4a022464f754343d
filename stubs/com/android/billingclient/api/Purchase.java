/* Stand-in for Google Play Billing, a store where nobody pays: a purchase, read from its JSON (productId, purchaseState, acknowledged,
 * purchaseToken). */
package com.android.billingclient.api;

import org.json.JSONException;

public class Purchase extends PurchaseHistoryRecord {

    public Purchase(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}

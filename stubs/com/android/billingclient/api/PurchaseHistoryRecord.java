/* Stand-in for Google Play Billing, a store where nobody pays: a purchase record, read from its JSON (productId). */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class PurchaseHistoryRecord {

    final String originalJson;
    final String signature;
    final JSONObject json;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        // Only productId is read; the real class also reads productIds.
        return Collections.singletonList(json.optString("productId"));
    }
}

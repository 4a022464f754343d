/* Stand-in for Google Play Billing, a store where nobody pays: a response code (0 OK, 1 cancelled by the user). */
package com.android.billingclient.api;

public class BillingResult {

    final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return "response " + responseCode;
    }
}

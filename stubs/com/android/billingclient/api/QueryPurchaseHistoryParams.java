/* Stand-in for Google Play Billing, a store where nobody pays: query parameters; only in-app products exist here. */
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The product type is ignored here; Play Billing keeps it for the query.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams();
        }
    }
}

/* Stand-in for Google Play Billing, a store where nobody pays: a product's details. */
package com.android.billingclient.api;

public class ProductDetails {

    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}

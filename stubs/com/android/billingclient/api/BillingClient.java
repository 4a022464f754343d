/* Stand-in for Google Play Billing, a store where nobody pays: it connects at once, knows every product asked for, holds no purchase unless a
 * test's own call adds one to purchases, and ends each purchase flow as cancelled by the user. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final List<Purchase> purchases = new ArrayList<>();

    final Context context;
    final PurchasesUpdatedListener listener;
    boolean ready;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Setup reports OK at once inside startConnection. The library connects asynchronously and
        // can fail or disconnect.
        stateListener.onBillingSetupFinished(new BillingResult(0));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        // A detail is returned for every product asked for, whatever its id. The library returns
        // only products that the store knows.
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        detailsListener.onProductDetailsResponse(new BillingResult(0), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new BillingResult(0), new ArrayList<>(purchases));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(new BillingResult(0), new ArrayList<>(purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        // No purchase screen opens. The flow always reports code 1, user cancelled, to the
        // listener before returning OK.
        Toast.makeText(context, "Purchase of " + productId + " cancelled: no store here", Toast.LENGTH_SHORT).show();
        listener.onPurchasesUpdated(new BillingResult(1), null);
        return new BillingResult(0);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        acknowledgeListener.onAcknowledgePurchaseResponse(new BillingResult(0));
    }

    public static class Builder {
        final Context context;
        PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}

/*
 * Sells one in-app product through Google Play Billing and reports ownership through
 * PurchaseListener. connect builds the client and starts the connection. When setup succeeds, the
 * code queries the product details that buy needs and, unless the listener already reports the
 * product as purchased, scans the purchase history. Purchases from the billing flow and from
 * refreshPurchases go through processPurchase. It checks the purchase state, the signature against
 * base64PublicKey and the product id, then acknowledges the purchase if needed. onPurchased fires
 * only after a successful acknowledgment, or at once for an already acknowledged purchase. buy,
 * isReady and startConnection need connect to have run first, since only buildBillingClient
 * assigns billingClient.
 */
package pt.ixnorel.textreplace;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import verification.SignatureVerifier;

public class BillingManager {

    Activity activity;

    /**
     * onPurchased can fire several times, once per matching history record or processed purchase.
     * isPurchased is read only at setup, to decide whether to scan the history.
     */
    public interface PurchaseListener {
        void onPurchased();
        boolean isPurchased();
    }

    String base64PublicKey;
    String productId;
    PurchaseListener purchaseListener;
    BillingClient billingClient;

    /**
     * Filled from the details query as soon as it answers. buy does nothing until then.
     */
    List<ProductDetails> productDetails = new LinkedList<>();

    /**
     * Bound to the main looper so billing callbacks can hand work to the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public BillingManager(String productId, String base64PublicKey, Activity activity, PurchaseListener purchaseListener) {
        this.productId = productId;
        this.base64PublicKey = base64PublicKey;
        this.purchaseListener = purchaseListener;
        this.activity = activity;
    }

    /**
     * The response code is ignored and only the list is examined. Each record with a valid
     * signature that names productId calls onPurchased, so two such records give two calls.
     */
    private void checkPurchaseHistory() {
        QueryPurchaseHistoryParams queryParams = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.queryPurchaseHistoryAsync(queryParams, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                if (list != null) {
                    for (PurchaseHistoryRecord history : list) {
                        if (isSignatureValid(history.getOriginalJson(), history.getSignature())) {
                            List<String> products = history.getProducts();
                            if (products != null) {
                                for (String product : products) {
                                    if (product.equals(productId)) {
                                        purchaseListener.onPurchased();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Response code 0 means OK. Purchases that are already acknowledged are skipped here, so a
     * refresh calls onPurchased only for purchases it newly acknowledges.
     */
    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                if (!purchase.isAcknowledged()) {
                    processPurchase(purchase);
                }
            }
        }
    }

    /**
     * Ownership is granted only when the acknowledgment itself returns OK.
     */
    private void handleAcknowledgeResult(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            purchaseListener.onPurchased();
        }
    }

    /**
     * Builds a flow for exactly one product, and its outcome arrives later in onPurchasesUpdated.
     */
    private void launchPurchaseFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> list = new LinkedList<>();
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        );
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    private void buildBillingClient() {
        // With pending purchases enabled, a pending purchase reaches processPurchase and only
        // triggers the "Purchase not completed" toast.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        if (billingResult.getResponseCode() == 0 && list != null) {
                            for (Purchase purchase : list) {
                                processPurchase(purchase);
                            }
                        }
                    }
                })
                .build();
        // Connecting immediately means each connect call builds a new client and starts its setup.
        startConnection();
    }

    private void queryProducts() {
        List<QueryProductDetailsParams.Product> list = new LinkedList<>();
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.SkuType.INAPP)
                .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                // Response code 0 means OK; any other result keeps the previous details.
                if (billingResult.getResponseCode() == 0 && list != null) {
                    // The list is refilled on the main thread, where buy reads it.
                    productDetails.clear();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            productDetails.addAll(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * The checks run in order: purchase state, signature, then product id. For example, a signed
     * purchase that names only other products returns silently.
     */
    private void processPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Toast.makeText(activity.getApplicationContext(), "Purchase not completed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }
        List<String> products = purchase.getProducts();
        if (products == null || !products.contains(productId)) {
            return;
        }
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The purchase counts as owned only once handleAcknowledgeResult sees an OK result.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, (AcknowledgePurchaseResponseListener) this::handleAcknowledgeResult);
        } else {
            purchaseListener.onPurchased();
        }
    }

    /**
     * An IOException from verification counts as an invalid signature, while other exceptions
     * propagate to the caller.
     */
    private boolean isSignatureValid(String test, String signature) {
        boolean result;
        try {
            result = SignatureVerifier.verify(base64PublicKey, test, signature);
        } catch (IOException ex) {
            result = false;
        }
        return result;
    }

    public void connect() {
        buildBillingClient();
    }

    /**
     * Ends the connection but keeps the client object, so isReady still works afterwards.
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Does nothing before connect, and its results go through handlePurchases.
     */
    public void refreshPurchases() {
        if (billingClient != null) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            billingClient.queryPurchasesAsync(queryPurchasesParams, (PurchasesResponseListener) this::handlePurchases);
        }
    }

    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On failure the debug message is shown as a toast and nothing retries, and the
                // disconnect callback below does not reconnect either.
                if (billingResult.getResponseCode() == 0) {
                    queryProducts();
                    if (!purchaseListener.isPurchased()) {
                        checkPurchaseHistory();
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Does nothing until the details query has filled productDetails, and launches the flow for
     * the first entry whose id matches.
     */
    public void buy() {
        for (ProductDetails details : productDetails) {
            if (details.getProductId().equals(productId)) {
                launchPurchaseFlow(details);
                break;
            }
        }
    }
}

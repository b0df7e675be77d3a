// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls, plus the StandIn switches for tests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A billing client over a store with nothing in it: it connects, finds no product details and no
 * owned purchase, and a purchase flow answers USER_CANCELED, so nothing is ever bought. Only a
 * test's own StandIn calls add a product or an owned product. Answers are posted on the main
 * looper.
 */
public final class BillingClient {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    /**
     * The context is ignored here, while the library's client binds to the Play Store service
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called; the library can
     * report errors or a disconnect.
     */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = StandIn.catalogue.get(product.productId);
            if (details != null && details.productType.equals(product.productType)) {
                found.add(details);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        for (String productId : StandIn.owned) {
            ProductDetails details = StandIn.catalogue.get(productId);
            if (details == null || details.productType.equals(params.productType)) {
                owned.add(new Purchase(productId, StandIn.acknowledged.contains(productId)));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
            }
        });
    }

    /**
     * No purchase screen is shown: an owned product gives ITEM_ALREADY_OWNED and anything else
     * gives USER_CANCELED. The library opens the purchase flow, answers OK on launch and reports
     * the outcome to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (StandIn.owned.contains(productId)) {
            return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        }
        return result(BillingResponseCode.USER_CANCELED, "Billing stand-in: no purchase is made here.");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The token "token-p" stores "p" here, matching Purchase.getPurchaseToken; a token
                // without that prefix is cut wrongly or throws. The library sends the token to
                // Google Play instead.
                StandIn.acknowledged.add(params.purchaseToken.substring("token-".length()));
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Builds a BillingClient.
     */
    public static final class Builder {

        /** The stand-in completes no purchase flow, so it has no update to give the listener. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here; the library's build throws IllegalArgumentException
         * when no PurchasesUpdatedListener is set.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }

    /**
     * Response codes.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    /**
     * Product types.
     */
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * The stand-in store's contents, empty until a test's own call fills it.
     */
    public static final class StandIn {
        static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
        static final Set<String> owned = new HashSet<>();
        static final Set<String> acknowledged = new HashSet<>();

        /** Puts a product with one offer of one pricing phase in the store. */
        public static void addProduct(String productId, String productType, String formattedPrice) {
            catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice));
        }

        /** Marks a product as already owned. */
        public static void addOwned(String productId) {
            owned.add(productId);
        }

        /** Empties the store again. */
        public static void reset() {
            catalogue.clear();
            owned.clear();
            acknowledged.clear();
        }
    }
}

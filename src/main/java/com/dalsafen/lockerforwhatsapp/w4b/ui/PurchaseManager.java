/*
 * Wraps the Play Billing client as a singleton created on first use with the application context.
 * The constructor starts the connection at once, and only a successful setup triggers the async
 * product-details and subscription queries. Results are posted to the main-thread handler before
 * they touch productDetailsList or the listener. The purchase flow and owned-purchase queries both
 * end in onPurchasesUpdated, so acknowledgement and success reports happen in one place. A screen
 * sets the listener before calling purchase, and that listener launches the flow.
 */
package com.dalsafen.lockerforwhatsapp.w4b.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * One billing connection for the app. On connecting it loads the details of the yearly
 * subscription and checks the owned purchases; it builds the flow for a purchase and hands it to
 * the listener, which launches it on its activity; a purchased product is acknowledged and
 * reported through onPurchaseSuccess. Listener calls arrive on the main thread.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    /**
     * The only product id whose details are queried.
     */
    public static final String YEARLY_PLAN_ID = "lfwb_subs_yearlyplan";

    /**
     * Guarded by the synchronized getInstance.
     */
    private static PurchaseManager instance;

    public final BillingClient billingClient;
    /**
     * Posting through this handler puts every listener call on the main thread, whatever thread
     * billing answers on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds one listener at a time; setListener replaces the previous one.
     */
    public PurchaseListener listener;
    // Null until the product details have loaded.
    public List<ProductDetails> productDetailsList;

    /**
     * Billing events for the screen that shows the offer.
     */
    public interface PurchaseListener {
        void onBillingResponse(BillingClient billingClient, BillingFlowParams flowParams);

        void onPurchaseSuccess(String productId);

        void onPurchasesUpdated(List<ProductDetails> productDetailsList);
    }

    public static synchronized PurchaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding the first caller's
            // activity.
            instance = new PurchaseManager(context.getApplicationContext());
        }
        return instance;
    }

    private PurchaseManager(Context context) {
        // enablePendingPurchases lets PENDING purchases be reported; onPurchasesUpdated skips them
        // until they become PURCHASED.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other code nothing is queried, so productDetailsList stays null until
                // queryProductDetails runs again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    // false selects SUBS, so owned subscriptions are reported, and acknowledged if
                    // needed, at each start.
                    queryPurchases(buildPurchasesQuery(false));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(YEARLY_PLAN_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, final List<ProductDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // A failed query keeps the previous list and tells the listener nothing.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the main thread, the thread on which getProductDetailsList's
                        // callers and the listener run.
                        productDetailsList = list;
                        if (listener != null) {
                            listener.onPurchasesUpdated(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the flow for the product (a subscription uses its first offer; inApp products have
     * none) and hands it to the listener. Nothing happens without product details.
     */
    public void purchase(boolean inApp, ProductDetails productDetails) {
        if (productDetails == null) {
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        if (!inApp) {
            // Only the first offer's token is used, so a subscription with several offers gets
            // whichever the store lists first.
            productParams.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();
        listener.onBillingResponse(billingClient, flowParams);
    }

    public QueryPurchasesParams buildPurchasesQuery(boolean inApp) {
        // Example: buildPurchasesQuery(false) queries SUBS, and true queries INAPP.
        return QueryPurchasesParams.newBuilder()
                .setProductType(inApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                .build();
    }

    public void queryPurchases(QueryPurchasesParams params) {
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Query results take the same path as purchase-flow updates, so an owned purchase
                // that was never acknowledged gets acknowledged here too.
                onPurchasesUpdated(billingResult, purchases);
            }
        });
    }

    /**
     * Answer of a purchase flow or of an owned-purchases query.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK code, such as a user cancel, or a null list ends here without any callback.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // PENDING and UNSPECIFIED purchases are skipped; they are neither acknowledged nor
            // reported.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                // Play refunds purchases that stay unacknowledged, so each PURCHASED one without
                // acknowledgement gets one here.
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                    }
                });
            }
            // Success is reported whether or not the purchase was acknowledged before, so an owned
            // subscription is reported again at each query, with one post per product id.
            for (final String productId : purchase.getProducts()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPurchaseSuccess(productId);
                        }
                    }
                });
            }
        }
    }
}

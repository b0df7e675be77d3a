// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the answer of queryProductDetailsAsync.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}

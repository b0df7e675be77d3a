// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.android.billingclient.api;

/**
 * Receives the answer of acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.android.billingclient.api;

/**
 * Names the purchase to acknowledge.
 */
public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds AcknowledgePurchaseParams.
     */
    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * The same instance comes back on every build and an unset token passes; the library's
         * build throws IllegalArgumentException when no purchase token is set.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}

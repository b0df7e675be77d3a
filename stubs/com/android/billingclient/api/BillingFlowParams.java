// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * What a purchase flow is to buy.
 */
public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds BillingFlowParams.
     */
    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            params.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /**
         * A null or empty list passes here, and launchBillingFlow then throws on get(0); the
         * library's build throws IllegalArgumentException instead.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    /**
     * One product of the flow, with the offer chosen for a subscription.
     */
    public static final class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Builds ProductDetailsParams.
         */
        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}

// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.android.billingclient.api;

/**
 * The product type whose owned purchases are asked for.
 */
public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds QueryPurchasesParams.
     */
    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * An unset type passes here; the library's build throws IllegalArgumentException.
         */
        public QueryPurchasesParams build() {
            return params;
        }
    }
}

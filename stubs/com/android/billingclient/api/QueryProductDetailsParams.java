// Stand-in for the Google Play Billing class of this name, which no registry serves; written for
// this project with only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * The products whose details are asked for.
 */
public final class QueryProductDetailsParams {
    List<Product> productList;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds QueryProductDetailsParams.
     */
    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            params.productList = productList;
            return this;
        }

        /**
         * A null or empty list passes here, and queryProductDetailsAsync then fails on it; the
         * library's build throws IllegalArgumentException instead.
         */
        public QueryProductDetailsParams build() {
            return params;
        }
    }

    /**
     * One product id and its type.
     */
    public static final class Product {
        String productId;
        String productType;

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Builds a Product.
         */
        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}

// Stand-in for the Play Billing client's purchase-flow parameters: the products to buy.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds the product list for a purchase flow and never checks it, unlike Play Billing, which
 * throws when it is built without product details.
 */
public final class BillingFlowParams {
    final List<ProductDetailsParams> products;

    private BillingFlowParams(List<ProductDetailsParams> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> products;

        public Builder b(List<ProductDetailsParams> products) {
            this.products = products;
            return this;
        }

        public BillingFlowParams a() {
            return new BillingFlowParams(products);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails details;

            public Builder c(ProductDetails details) {
                this.details = details;
                return this;
            }

            // Offer tokens only pick subscription offers; FakeStore has none
            public Builder b(String offerToken) {
                return this;
            }

            public ProductDetailsParams a() {
                return new ProductDetailsParams(details);
            }
        }
    }
}

// Stand-in for the Play Billing client's product details: an in-app product FakeStore offers.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, String price) {
        this.id = id;
        offer = new OneTimePurchaseOfferDetails(price);
    }

    public OneTimePurchaseOfferDetails a() {
        return offer;
    }

    public String b() {
        return id;
    }

    public String c() {
        return "inapp";
    }

    // FakeStore offers in-app products only, which have no subscription offers
    public List<SubscriptionOfferDetails> d() {
        return null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String price;

        OneTimePurchaseOfferDetails(String price) {
            this.price = price;
        }

        public String a() {
            return price;
        }
    }

    public interface SubscriptionOfferDetails {
        String a();
    }
}

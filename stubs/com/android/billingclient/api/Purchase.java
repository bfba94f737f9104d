// Stand-in for the Play Billing client's purchase: a record in FakeStore's in-memory account.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    final String type;
    private final List<String> productIds;
    private final String token;
    boolean acknowledged;

    Purchase(List<String> productIds, String type, String token) {
        this.productIds = productIds;
        this.type = type;
        this.token = token;
    }

    public List<String> b() {
        return productIds;
    }

    // 1 = purchased: this store never leaves a purchase pending
    public int c() {
        return 1;
    }

    public String d() {
        return token;
    }

    public boolean g() {
        return acknowledged;
    }
}

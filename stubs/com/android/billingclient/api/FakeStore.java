// Stand-in for the Play Store account behind the billing client, with test controls.
// Unpaid until a test offers products and approves purchases. Nothing in the app calls these.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FakeStore {
    static final Map<String, String> offers = new LinkedHashMap<>();
    static final List<Purchase> account = new ArrayList<>();
    static final List<String> consumed = new ArrayList<>();
    static boolean approve;
    static int response, tokens;

    public static void reset() {
        offers.clear();
        account.clear();
        consumed.clear();
        approve = false;
        response = 0;
    }

    public static void offer(String productId, String formattedPrice) {
        offers.put(productId, formattedPrice);
    }

    public static void approvePurchases(boolean approve) {
        FakeStore.approve = approve;
    }

    public static void setResponse(int code) {
        response = code;
    }

    public static List<Purchase> owned() {
        return new ArrayList<>(account);
    }

    public static List<String> consumedTokens() {
        return new ArrayList<>(consumed);
    }
}

// Stand-in for the Play Billing client: no store here; FakeStore's in-memory account answers,
// synchronously on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import d1.a_2;
import d1.c_2;
import d1.d_2;
import d1.e_2;
import d1.i_2;
import d1.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    private final i_2 updates;
    private boolean ready;

    private BillingClient(i_2 updates) {
        this.updates = updates;
    }

    public static Builder newBuilder(Context context) {
        // The context goes unused because no store service is bound; the real builder needs it to
        // connect to Google Play.
        return new Builder();
    }

    public static final class Builder {
        private i_2 updates;

        // Pending purchases: this store completes every purchase at once
        public Builder b() {
            return this;
        }

        public Builder c(i_2 updates) {
            this.updates = updates;
            return this;
        }

        public BillingClient a() {
            return new BillingClient(updates);
        }
    }

    // A lost service (-1) is reported as the real client reports it, not as a setup result
    public void m(c_2 listener) {
        ready = FakeStore.response == 0;
        if (FakeStore.response == -1) listener.onBillingServiceDisconnected();
        else listener.onBillingSetupFinished(new BillingResult(FakeStore.response));
    }

    public boolean e() {
        return ready;
    }

    public void c() {
        ready = false;
    }

    // -1 SERVICE_DISCONNECTED, -2 FEATURE_NOT_SUPPORTED
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(!ready ? -1 : "subscriptions".equals(feature) ? 0 : -2);
    }

    private BillingResult status() {
        return new BillingResult(ready ? 0 : -1);
    }

    public void j(j_2 params, PurchasesResponseListener listener) {
        List<Purchase> out = new ArrayList<>();
        if (ready) for (Purchase p : FakeStore.account) if (p.type.equals(params.type)) out.add(p);
        listener.onQueryPurchasesResponse(status(), out);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> out = new ArrayList<>();
        if (ready) for (QueryProductDetailsParams.Product p : params.products) {
            String price = FakeStore.offers.get(p.id);
            // Only products FakeStore offers with type inapp come back, unlike the real client,
            // which also returns subscription products.
            if (price != null && "inapp".equals(p.type)) out.add(new ProductDetails(p.id, price));
        }
        listener.onProductDetailsResponse(status(), out);
    }

    public void a(a_2 params, AcknowledgePurchaseResponseListener listener) {
        Purchase p = find(params.token);
        if (p != null) p.acknowledged = true;
        listener.onAcknowledgePurchaseResponse(found(p));
    }

    public void b(d_2 params, e_2 listener) {
        Purchase p = find(params.token);
        if (p != null) {
            FakeStore.account.remove(p);
            FakeStore.consumed.add(p.d());
        }
        listener.onConsumeResponse(found(p), params.token);
    }

    private Purchase find(String token) {
        if (ready) for (Purchase p : FakeStore.account) if (p.d().equals(token)) return p;
        return null;
    }

    // 8 ITEM_NOT_OWNED
    private BillingResult found(Purchase p) {
        return new BillingResult(!ready ? -1 : p == null ? 8 : 0);
    }

    /**
     * The activity is ignored and no purchase screen opens, unlike the real client, which shows
     * the Play purchase dialog over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.products) ids.add(p.details.b());
        boolean owned = false;
        for (Purchase p : FakeStore.account) owned |= !Collections.disjoint(p.b(), ids);
        int code = !ready ? -1 : FakeStore.response != 0 ? FakeStore.response : owned ? 7 : FakeStore.approve ? 0 : 1;
        List<Purchase> bought = null;
        if (code == 0) {
            Purchase p = new Purchase(ids, params.products.get(0).details.c(), "token-" + ++FakeStore.tokens);
            FakeStore.account.add(p);
            bought = new ArrayList<>(List.of(p));
        }
        updates.onPurchasesUpdated(new BillingResult(code), bought);
        // The flow was shown even when the user backed out (1 USER_CANCELED)
        return new BillingResult(code == 1 ? 0 : code);
    }
}

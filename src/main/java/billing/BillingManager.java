/*
 * Manages in-app purchases: the constructor builds a billing client and connects, after which
 * in-app product details and existing purchases are queried. Purchases from those queries and from
 * onPurchasesUpdated pass through processPurchases, which records those whose c() is 1, consumes
 * "donate_v1", acknowledges other IDs when g() is false, and reports ad removal to the listener or
 * holds it as pending until setListener. Work that needs the service goes through
 * runWhenConnected, which runs it at once when the connected flag is set or otherwise starts a new
 * connection and runs it after a successful setup. Cached ProductDetails feed purchase and
 * updatePrices.
 */
package billing;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import d1.d_2;
import d1.i_2;
import d1.j_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.quavilio.countries_of_the_world.App;
import ru.quavilio.countries_of_the_world.R;

public class BillingManager implements i_2 {
    /**
     * Values of purchase.d() already queued for consumption, created on first use; nothing ever
     * removes an entry, so each value is queued at most once for the life of this manager.
     */
    private Set<String> processedTokens = null;
    /**************************************************
     *                  GLOBAL VARIABLES
     **************************************************/

    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Product details keyed by b(), replaced by a new map on each in-app details query and filled
     * by handleSkuDetails; purchase and updatePrices read it.
     */
    private Map<String, ProductDetails> productDetails = new HashMap<>();

    private BillingListener listener;

    /**
     * Set when an ad-removing purchase is recorded while no listener is attached; setListener
     * delivers it once and clears it.
     */
    private boolean pendingAdsRemoval = false;
    private BillingClient billingClient;

    /**
     * True after a setup callback with result 0 and false after a disconnect callback;
     * runWhenConnected checks only this flag, not billingClient.e().
     */
    private boolean connected;

    /**************************************************
     *                  INITIALIZATION
     **************************************************/

    public BillingManager() {
        // The client is built from the application context rather than an Activity, so it is not
        // tied to any one screen.
        this.billingClient =
                BillingClient
                        .newBuilder(App.getInstance().getApplicationContext())
                        .b()
                        .c(this)
                        .a();
        // Connects only when e() returns false; a successful setup then runs onConnected.
        startConnectionIfNeeded();
    }

    /**************************************************
     *                  CONNECTION MANAGER
     **************************************************/

    private void startConnection(Runnable onConnected) {
        // Each call starts its own setup with its own callback; the runnable runs only when the
        // result is 0 and is dropped otherwise, with no retry.
        billingClient.m(new d1.c_2() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.b() == 0) {
                    connected = true;
                    if (onConnected != null)
                        onConnected.run();
                }

                // Runs for every result, including 0, which matches no case in handleBillingError
                // and so does nothing.
                handleBillingError(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenConnected start a fresh connection
                // instead of running at once.
                connected = false;
            }
        });
    }

    private void onConnected() {
        // Both run right away, since connected was set before this callback; neither query waits
        // for the other.
        queryInAppSkuDetails();
        queryPurchases();
    }

    /**************************************************
     *                  PURCHASES
     **************************************************/

    public void queryPurchases() {
        runWhenConnected(this::queryAllPurchases);
    }

    private void queryAllPurchases() {
        // Returns without querying when disconnect has released the client or e() is false.
        if (billingClient == null || !billingClient.e())
            return;

        // The list is cleared once before both queries, so the in-app and subscription results of
        // this round both append to it through processPurchases.
        purchases.clear();
        billingClient.j(j_2.a().b("inapp").a(), (r, list) -> BillingManager.this.handleInAppPurchases(r, list));
        // The feature check may also show an error to the listener when it fails.
        if (isSubscriptionSupported()) {
            billingClient.j(j_2.a().b("subs").a(), (r, list) -> BillingManager.this.handleSubscriptionPurchases(r, list));
        }
    }

    private void handleInAppPurchases(BillingResult billingResult, List list) {
        if (billingResult.b() == 0) {
            processPurchases(list);
        } else {
            // Only in-app failures are logged; a failed subscription query is ignored.
            Log.e("BillingManager", "Problem getting purchases: " + billingResult.a());
        }
    }

    private void handleSubscriptionPurchases(BillingResult billingResult, List list) {
        if (billingResult.b() == 0) {
            processPurchases(list);
        }
    }

    private void recordPurchase(Purchase purchase) {
        // Keeps one entry per purchase when queries and onPurchasesUpdated both report it.
        if (!purchases.contains(purchase)) {
            purchases.add(purchase);
        }

        // Either product ID grants ad removal; this fires on every recorded purchase, so the
        // listener may be told more than once.
        if (purchase.b().contains("remove_ads_v1") || purchase.b().contains("donate_v1")) {
            if (listener != null)
                listener.onAdsRemoved();
            else
                pendingAdsRemoval = true;
        }
    }

    private void processPurchases(List<Purchase> purchasesList) {
        int numPurchases = purchasesList.size();

        for (Purchase purchase : purchasesList) {
            // 1 is the purchased state
            if (purchase.c() == 1) {
                recordPurchase(purchase);
                // Each product ID is handled on its own: "donate_v1" goes to consumeDonation, any
                // other ID is acknowledged when g() is false. For a purchase holding only
                // "remove_ads_v1" with g() false, recordPurchase reports ad removal and then the
                // acknowledgement waits for a connection.
                for (String skuId : purchase.b()) {
                    if (skuId.equals("donate_v1")) {
                        consumeDonation(purchase);
                    } else {
                        if (!purchase.g()) {
                            acknowledgeWhenConnected(purchase);
                        }
                    }
                }
            } else {
                purchase.c();
            }
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        d1.a_2 params =
                d1.a_2.b().b(purchase.d()).a();
        // Reached only through acknowledgeWhenConnected, so the connected flag was set or a setup
        // had just returned 0.
        billingClient.a(params, BillingManager::onAcknowledgeFinished);
    }

    private static void onAcknowledgeFinished(BillingResult billingResult) {
        billingResult.b();
    }

    private void acknowledgeWhenConnected(Purchase purchase) {
        runWhenConnected(() -> {
            acknowledgePurchase(purchase);
        });
    }

    private void consumePurchase(Purchase purchase, d1.e_2 onConsumed) {
        d_2 params =
                d_2.b().b(purchase.d())
                        .a();
        billingClient.b(params, onConsumed);
    }

    private void consumeDonation(Purchase purchase) {
        // A d() value already in the set means this donation was queued earlier, so it returns
        // before queuing it twice; if two queries both report the same donation, only the first
        // reaches consumePurchase.
        if (processedTokens == null) {
            processedTokens = new HashSet<>();
        } else if (processedTokens.contains(purchase.d())) {
            return;
        }
        processedTokens.add(purchase.d());

        d1.e_2 onConsumed = BillingManager::onConsumeFinished;
        runWhenConnected(() -> {
            consumePurchase(purchase, onConsumed);
        });
    }

    private static void onConsumeFinished(BillingResult billingResult, String outToken) {
        billingResult.b();
    }

    /**************************************************
     *                  QUERIES
     **************************************************/

    private void queryInAppSkuDetails() {
        // The map is replaced before the query, so purchase and updatePrices see no products until
        // the callback fills it.
        productDetails = new HashMap<>();
        List<String> skuList = SkuCatalog.getSkus("inapp");

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skuList) {
            // One product entry per in-app ID from SkuCatalog, each typed "inapp".
            products.add(QueryProductDetailsParams.Product.a().b(sku).c("inapp").a());
        }

        // Passing null as onSuccess lets handleSkuDetails call onNoProductsFound when nothing was
        // stored.
        querySkuDetailsWhenReady(QueryProductDetailsParams.a().b(products).a(), "inapp", null);
    }

    private void querySkuDetailsWhenReady(QueryProductDetailsParams params, String type, Runnable onSuccess) {
        runWhenConnected(() -> querySkuDetailsForType(params, type, onSuccess));
    }

    private void querySkuDetailsForType(
            QueryProductDetailsParams params, String type, Runnable onSuccess) {
        // No query runs once disconnect has released the client, so the callback never fires.
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(
                    params,
                    (billingResult, list) -> handleSkuDetails(type, onSuccess, billingResult, list));
        }
    }

    private void handleSkuDetails(String type, Runnable onSuccess, BillingResult billingResult, List list) {
        // Details are stored only when the result is 0 and the list is non-empty; otherwise the
        // map keeps what it already holds.
        if (billingResult.b() == 0 && list.size() > 0) {
            for (Object inputDetails : list) {
                ProductDetails skuDetails = (ProductDetails) inputDetails;
                productDetails.put(skuDetails.b(), skuDetails);
            }
        }

        // With onSuccess set it runs even after a failed query; without it, an empty map triggers
        // onNoProductsFound. If the first in-app query returns a non-zero result, the new map
        // stays empty and the listener hears that no products were found.
        if (onSuccess != null)
            onSuccess.run();
        else if (productDetails.size() == 0) {
            if (listener != null)
                listener.onNoProductsFound();
        }
    }

    private boolean isSubscriptionSupported() {
        // A released client counts as unsupported, with no message to the listener.
        if (billingClient == null)
            return false;

        BillingResult billingResult =
                billingClient.isFeatureSupported("subscriptions");
        // The error is shown on every failed check, so each call from queryAllPurchases or
        // purchase can show it again.
        if (billingResult.b() != 0) {
            if (listener != null)
                listener.showError(R.string.err_subscription_not_supported);
        }
        return billingResult.b() == 0;
    }

    /**************************************************
     *                  CONNECTION HELPERS
     **************************************************/

    private void startConnectionIfNeeded() {
        // Checks e() rather than the connected flag, and passes onConnected so a reconnect also
        // reloads details and purchases.
        if (!billingClient.e())
            startConnection(this::onConnected);
    }

    private void runWhenConnected(Runnable runnable) {
        // When not connected, the runnable waits for a new setup and runs only if that setup
        // returns 0.
        if (connected)
            runnable.run();
        else
            startConnection(runnable);
    }

    /**************************************************
     *                  LAUNCH PURCHASE
     **************************************************/

    public void purchase(Activity activity, String sku) {
        ProductDetails details = null;
        // Returns quietly when details have not loaded yet or the sku is not among the keys.
        for (String skuName : productDetails.keySet()) {
            if (skuName.equals(sku)) {
                details = productDetails.get(skuName);
                break;
            }
        }
        if (details == null)
            return;

        BillingFlowParams.ProductDetailsParams productFlowParams;
        BillingFlowParams flowParams;
        String type = details.c();
        // A subscription needs a passing feature check and a non-null offer list; the first
        // offer's a() value goes into the flow params.
        if (type.equals("subs")) {
            if (!isSubscriptionSupported())
                return;

            List<ProductDetails.SubscriptionOfferDetails> offers = details.d();
            if (offers == null) {
                return;
            }
            String offerToken = offers.get(0).a();
            productFlowParams =
                    BillingFlowParams.ProductDetailsParams.a()
                            .c(details)
                            .b(offerToken)
                            .a();
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            productList.add(productFlowParams);
            flowParams =
                    BillingFlowParams.a().b(productList).a();
        } else {
            // A one-time product is launched only when its a() offer is non-null, the same object
            // updatePrices reads the price text from.
            if (details.a() == null) {
                return;
            }

            productFlowParams =
                    BillingFlowParams.ProductDetailsParams.a()
                            .c(details)
                            .a();
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            productList.add(productFlowParams);
            flowParams =
                    BillingFlowParams.a().b(productList).a();
        }
        BillingFlowParams finalFlowParams = flowParams;
        // Launching also waits for a connection; purchases made in the flow are processed when
        // onPurchasesUpdated is called.
        runWhenConnected(() -> {
            launchBillingFlow(activity, finalFlowParams);
        });
    }

    private void launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        billingClient.launchBillingFlow(activity, flowParams).b();
    }

    /**************************************************
     *                  BILLING CALLBACKS
     **************************************************/

    private void handleBillingError(BillingResult billingResult) {
        // Only codes 7, -1 and 2 are acted on and every other value falls through: 7 re-queries
        // purchases, -1 tells the listener and reconnects only if e() is false, and 2 only tells
        // the listener.
        switch (billingResult.b()) {
            case 7:
                queryPurchases();
                break;
            case -1:
                if (listener != null)
                    listener.showError(R.string.err_service_disconnected);
                startConnectionIfNeeded();
                break;
            case 2:
                if (listener != null)
                    listener.showError(R.string.err_no_internet);
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A null list with result 0 goes to handleBillingError, where 0 matches no case, so the
        // update is ignored.
        if (billingResult.b() == 0 && list != null) {
            processPurchases(list);
        } else {
            handleBillingError(billingResult);
        }
    }

    /**************************************************
     *             LISTENER, CLEANUP AND PRICES
     **************************************************/

    public void setListener(BillingListener listener) {
        // A listener already set is kept until clearListener, yet any pending ad removal is
        // delivered to the argument passed in, even when that argument was not stored.
        if (this.listener == null) {
            this.listener = listener;
        }

        if (pendingAdsRemoval) {
            listener.onAdsRemoved();
            pendingAdsRemoval = false;
        }
    }

    public void clearListener() {
        // With no listener, later ad-removal events are stored as pending again.
        this.listener = null;
    }

    public void disconnect() {

        // The client is released only when e() is true and then set to null, which the null checks
        // in queryAllPurchases, querySkuDetailsForType and isSubscriptionSupported depend on;
        // connected is not reset here.
        if (billingClient != null && billingClient.e()) {
            billingClient.c();
            billingClient = null;
        }
    }

    public void updatePrices(TextView removeAds, TextView donate) {
        // Each view gets the a() text of its product's a() offer; a view stays unchanged when its
        // product or offer is absent, as before details load.
        for (String skuName : productDetails.keySet()) {
            if (skuName.equals("remove_ads_v1")) {
                ProductDetails details = productDetails.get(skuName);
                if (details != null) {
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.a();
                    if (offer != null) {
                        removeAds.setText(offer.a());
                    }
                }
            }
            if (skuName.equals("donate_v1")) {
                ProductDetails details = productDetails.get(skuName);
                if (details != null) {
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.a();
                    if (offer != null) {
                        donate.setText(offer.a());
                    }
                }
            }
        }
    }
}

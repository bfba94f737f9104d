/*
 * Callbacks BillingManager uses to report errors, an empty catalog and ad removal.
 */
package billing;

public interface BillingListener {
    void showError(int res);

    void onNoProductsFound();

    void onAdsRemoved();
}

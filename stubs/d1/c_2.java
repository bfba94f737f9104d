// Stand-in for the Play Billing client's connection state listener.
package d1;

import com.android.billingclient.api.BillingResult;

public interface c_2 {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}

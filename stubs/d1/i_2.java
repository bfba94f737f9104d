// Stand-in for the Play Billing client's purchases-updated listener.
package d1;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface i_2 {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}

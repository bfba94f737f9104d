// Stand-in for the Play Billing client's consume listener.
package d1;

import com.android.billingclient.api.BillingResult;

public interface e_2 {
    void onConsumeResponse(BillingResult result, String token);
}

/*
 * Reads the device's active SIM subscriptions from the telephony subscription service. Each one
 * becomes a SimSubscriptionInfo holding MCC, MNC, a data-roaming flag and the carrier name. A null
 * result from the service gives an empty list instead of null.
 */
package com.yandex.metrica.impl.observer;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;

@TargetApi(23)
@DoNotInline
public final class SubscriptionInfoProvider {

    public static final SubscriptionInfoProvider INSTANCE = new SubscriptionInfoProvider();

    public static final List<SimSubscriptionInfo> getActiveSubscriptionInfos(Context context) {
        List<SubscriptionInfo> listOrNull = (List<SubscriptionInfo>) ServiceResolver.resolveService(SubscriptionServiceSource.INSTANCE,
                context,
                "telephony_subscription_service",
                "getting active subcription info list",
                "SubscriptionManager");
        List<SimSubscriptionInfo> result;
        if (listOrNull != null) {
            // The list is presized from the source list's size, with 10 passed to
            // collectionSizeOrDefault as its default.
            result = new ArrayList<>(CollectionUtils.INSTANCE.collectionSizeOrDefault(listOrNull, 10));
            for (SubscriptionInfo item : listOrNull) {
                boolean roaming = false;
                // Only a data-roaming value of exactly 1 counts as roaming. Any other value leaves
                // the flag false.
                if (item.getDataRoaming() == 1) {
                    roaming = true;
                }
                // The carrier name may be null, so toString is applied only when it is present,
                // and null is stored otherwise.
                CharSequence carrierName = item.getCarrierName();
                // On API 29 and above MCC and MNC are read through the compat helper
                result.add(new SimSubscriptionInfo(ServiceResolver.isAtLeast(29) ? SubscriptionInfoCompat.getMcc(item) : Integer.valueOf(item.getMcc()), ServiceResolver.isAtLeast(29) ? SubscriptionInfoCompat.getMnc(item) : Integer.valueOf(item.getMnc()), roaming, carrierName != null ? carrierName.toString() : null));
            }
        } else {
            result = CollectionUtils.INSTANCE.emptyList();
        }
        return result;
    }

    private SubscriptionInfoProvider() {
    }
}

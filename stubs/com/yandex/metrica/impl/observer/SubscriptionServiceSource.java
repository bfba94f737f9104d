// Stand-in for AppMetrica's subscription source: the active subscriptions of a SubscriptionManager.
package com.yandex.metrica.impl.observer;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

final class SubscriptionServiceSource {
    static final SubscriptionServiceSource INSTANCE = new SubscriptionServiceSource();

    List<SubscriptionInfo> apply(SubscriptionManager manager) {
        return manager.getActiveSubscriptionInfoList();
    }
}

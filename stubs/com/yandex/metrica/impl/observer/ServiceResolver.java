// Stand-in for AppMetrica's system-service helper: asks a service, null when missing or refused.
package com.yandex.metrica.impl.observer;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

final class ServiceResolver {
    // description and managerName only name the attempt; nothing is logged here
    static List<SubscriptionInfo> resolveService(SubscriptionServiceSource source, Context context, String serviceName, String description, String managerName) {
        try {
            Object service = context.getSystemService(serviceName);
            return service == null ? null : source.apply((SubscriptionManager) service);
        } catch (Throwable t) {
            return null;
        }
    }

    static boolean isAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }
}

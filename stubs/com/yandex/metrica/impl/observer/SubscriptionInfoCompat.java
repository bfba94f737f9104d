// Stand-in for AppMetrica's API 29 MCC/MNC reader: the string fields as numbers, null when missing.
package com.yandex.metrica.impl.observer;

import android.telephony.SubscriptionInfo;

final class SubscriptionInfoCompat {
    static Integer getMcc(SubscriptionInfo info) {
        return number(info.getMccString());
    }

    static Integer getMnc(SubscriptionInfo info) {
        return number(info.getMncString());
    }

    private static Integer number(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

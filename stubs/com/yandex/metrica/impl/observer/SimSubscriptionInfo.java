// Stand-in for AppMetrica's SIM record: one active subscription's MCC, MNC, roaming and carrier.
package com.yandex.metrica.impl.observer;

/**
 * Immutable SIM record: nullable MCC and MNC, roaming flag, carrier name.
 */
public final class SimSubscriptionInfo {
    private final Integer mcc, mnc;
    private final boolean roaming;
    private final String carrierName;

    public SimSubscriptionInfo(Integer mcc, Integer mnc, boolean roaming, String carrierName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.roaming = roaming;
        this.carrierName = carrierName;
    }

    public Integer getMcc() {
        return mcc;
    }

    public Integer getMnc() {
        return mnc;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public String getCarrierName() {
        return carrierName;
    }
}

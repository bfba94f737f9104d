// Stand-in for the Play Billing client's result: a response code and a debug message.
package com.android.billingclient.api;

public final class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }

    public String a() {
        return "response " + code;
    }
}

// Test controls for the mobile ads stand-in. Nothing in the app calls these.
package com.google.android.gms.ads;

public final class FakeAds {
    public static final int FILL = 0, FAIL = 1, SILENT = 2;
    private static int mode, shown;

    public static void reset() {
        mode = FILL;
        shown = 0;
    }

    public static void setInterstitialMode(int mode) {
        FakeAds.mode = mode;
    }

    public static int interstitialsShown() {
        return shown;
    }

    // Used by the interstitial stand-in
    public static int interstitialMode() {
        return mode;
    }

    public static void countShown() {
        shown++;
    }
}

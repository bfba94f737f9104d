// Stand-in for the mobile ads SDK's interstitial: no network; FakeAds decides how a load answers,
// and a shown ad is closed by the user right after.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FakeAds;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback callback) {
        int mode = FakeAds.interstitialMode();
        if (mode == FakeAds.SILENT) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mode == FakeAds.FILL) callback.onAdLoaded(new InterstitialAd());
            else callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill"));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and no screen opens, unlike the real SDK, which starts a full-screen
     * ad activity from it.
     */
    public void show(Activity activity) {
        FakeAds.countShown();
        FullScreenContentCallback c = callback;
        if (c == null) return;
        c.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(c::onAdDismissedFullScreenContent);
    }
}

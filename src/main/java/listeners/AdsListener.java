package listeners;

import android.view.View;

/**
 * Receives AdmobAds events; AdmobAds queues those that arrive while none is attached.
 */
public interface AdsListener {

    void onAdsInitialized();

    void onInitFailed();

    void onInterstitialLoaded();

    void onInterstitialFailedToLoad();

    void onInterstitialClosed();

    void onInterstitialRetry();

    void onBannerCreated(View banner);
}

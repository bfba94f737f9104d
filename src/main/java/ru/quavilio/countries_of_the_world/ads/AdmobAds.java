/*
 * Wraps the Google Mobile Ads SDK for one banner and one interstitial, and registers itself with
 * the given Lifecycle so resume, pause and destroy reach the ads. Callers call initAds, then
 * createBanner and the load methods. Loads requested before the SDK finishes initializing are kept
 * as flags and replayed by loadPendingAds. SDK results go to the attached AdsListener; while none
 * is attached they become pending flags that resumeAds delivers. Each method that creates, loads
 * or shows an ad first checks the "AD_REMOVED" preference in DataInitializer and stops when it is
 * true.
 */
package ru.quavilio.countries_of_the_world.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import data.DataInitializer;

import listeners.AdsListener;

import utils.ImageUtils;

public class AdmobAds implements DefaultLifecycleObserver {

    // Events that arrived while no listener was attached; delivered on resume
    private boolean pendingBannerAttach = false;
    private boolean pendingInterstitialClosed = false;
    private boolean pendingInterstitialFailed = false;
    private boolean pendingInterstitialLoaded = false;
    /**
     * Both init flags are cleared at the start of each initMobileAds call, so a result from an
     * earlier attempt is not replayed after a new one starts.
     */
    private boolean pendingInitSuccess = false;
    private boolean pendingInitRetry = false;
    private boolean pendingInterstitialRetry = false;

    /**
     * Replaced by each createBanner and nulled by destroyAds; loadBanner and bannerRetryTask do
     * nothing while it is null.
     */
    private AdView bannerView;

    /**
     * Non-null only between a successful load and the ad being shown, failing to show or being
     * destroyed; loadInterstitial starts no new load while it is set.
     */
    private InterstitialAd interstitialAd;

    /**
     * Set just before a request and cleared in both load callbacks and in destroyAds, so at most
     * one request of each kind is in flight.
     */
    private boolean interstitialLoading = false;
    private boolean bannerLoading = false;
    /**
     * Set only by the SDK's completion callback; until then load calls set pendingBannerLoad or
     * pendingInterstitialLoad instead of requesting.
     */
    private boolean mobileAdsInitialized = false;
    /**
     * This class never calls loadPendingAds itself, so these flags stay set until the owner calls
     * it after initialization is reported.
     */
    private boolean pendingBannerLoad = false;
    private boolean pendingInterstitialLoad = false;

    /**
     * Sole receiver of events; null until attachListener and after detachListener, and while null
     * every event is stored as a pending flag.
     */
    private AdsListener helperListener = null;

    /**
     * Delayed retries post here so they run on the main thread; destroyAds removes the banner and
     * interstitial retry tasks from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs 30 s after a network failure, so it re-checks that a banner still exists and ads were
     * not removed during the delay.
     */
    private final Runnable bannerRetryTask = () -> {
        if (bannerView != null && !DataInitializer.getInstance().getBoolean("AD_REMOVED", false)) {
            loadBanner();
        }
    };

    /**
     * Holds no Context, so it cannot load by itself; it asks the listener through
     * onInterstitialRetry to call loadInterstitial again.
     */
    private final Runnable interstitialRetryTask = () -> {
        if (DataInitializer.getInstance().getBoolean("AD_REMOVED", false)) return;
        if (helperListener != null) {
            helperListener.onInterstitialRetry();
        } else {
            pendingInterstitialRetry = true;
        }
    };

    /**
     * Runs 3 s after initialize throws; does nothing if initialization has succeeded since,
     * otherwise reports onInitFailed so the owner can call initMobileAds again.
     */
    private final Runnable initRetryTask = () -> {
        if (mobileAdsInitialized) return;
        if (helperListener != null) {
            helperListener.onInitFailed();
        } else {
            pendingInitRetry = true;
        }
    };

    private final InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd ad) {
            interstitialLoading = false;
            log("Interstitial loaded");
            interstitialAd = ad;
            // The content callback is installed before the listener hears of the load, so state
            // changes are tracked from the first showInterstitial call.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    log("Interstitial clicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    interstitialAd = null;
                    log("Interstitial ad closed");
                    if (helperListener != null) {
                        helperListener.onInterstitialClosed();
                    } else {
                        pendingInterstitialClosed = true;
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    log("Interstitial ad failed to show content");
                    interstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    log("Interstitial ad showed content");
                    // Clearing on show makes isInterstitialReady false while the ad is on screen
                    // and lets loadInterstitial fetch the next ad before this one is dismissed.
                    interstitialAd = null;
                }
            });
            // Called after interstitialAd is assigned, so a listener that calls showInterstitial
            // here finds the ad.
            if (helperListener != null) {
                helperListener.onInterstitialLoaded();
            } else {
                pendingInterstitialLoaded = true;
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Cleared before the listener runs, so its reaction can call loadInterstitial at once
            // instead of being dropped as a duplicate.
            interstitialLoading = false;
            log("Interstitial failed to load, error - " + loadAdError.getMessage());
            interstitialAd = null;
            if (helperListener != null) {
                helperListener.onInterstitialFailedToLoad();
            } else {
                pendingInterstitialFailed = true;
            }
            // Only network errors retry: a network failure at time t runs interstitialRetryTask at
            // t + 30000 ms, while any other error code leaves reloading to the caller.
            if (loadAdError.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                mainHandler.postDelayed(interstitialRetryTask, 30000);
            }
        }
    };

    private final AdListener bannerListener = new AdListener() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            log("Banner clicked");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            bannerLoading = false;
            log("Banner failed to load, error - " + loadAdError.getMessage());
            if (loadAdError.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                mainHandler.postDelayed(bannerRetryTask, 30000);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            bannerLoading = false;
            // A callback that arrives after destroyAds has nulled the banner changes nothing but
            // the loading flag.
            if (bannerView == null) return;
            log("Banner loaded");
            // createBanner leaves the banner GONE, so it takes no space until its first ad
            // arrives; later loads find it already VISIBLE.
            if (bannerView.getVisibility() == View.GONE) {
                log("Banner visible");
                bannerView.setVisibility(View.VISIBLE);
            }
        }
    };

    public AdmobAds(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    /**
     * From Android P, processes of one app must not share a WebView data directory, so any process
     * whose name differs from the package gets a suffix of its process name plus ".webview". The
     * suffix has to be set before that process first uses a WebView, which is why initAds runs
     * this before MobileAds. Exceptions are printed and ignored so initialization still goes
     * ahead.
     */
    private void setWebViewDataSuffix(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            String processName = ImageUtils.getProcessName(context);
            if (!context.getPackageName().equals(processName)) WebView.setDataDirectorySuffix(processName + ".webview");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the full screen width from pixels to dp for the adaptive size: 1080 px at density
     * 2.75 gives 392 dp. It uses system metrics, not the context's, so it measures the whole
     * display.
     */
    private AdSize getBannerSize(Context context) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    private void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        mobileAdsInitialized = true;
        log("MobileAds initialized");
        if (helperListener != null) {
            helperListener.onAdsInitialized();
        } else {
            pendingInitSuccess = true;
        }
    }

    /**
     * Destroys any earlier banner, builds a new hidden one centered in wrap-content LinearLayout
     * params, and hands it to the listener to place in a layout. It does not request an ad;
     * loadBanner must follow.
     */
    public void createBanner(Context context) {
        if (DataInitializer.getInstance().getBoolean("AD_REMOVED", false)) return;
        if (bannerView != null) {
            bannerView.destroy();
            bannerView.removeAllViews();
            bannerView = null;
        }
        bannerView = new AdView(context);
        AdSize adSize = getBannerSize(context);
        bannerView.setAdSize(adSize);
        bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerView.setAdListener(bannerListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        bannerView.setLayoutParams(params);
        bannerView.setVisibility(View.GONE);
        log("Banner created");
        if (helperListener != null) {
            helperListener.onBannerCreated(bannerView);
        } else {
            pendingBannerAttach = true;
        }
    }

    /**
     * Loading flags are reset so a later banner or interstitial can load after new ads are
     * created; pending listener flags are kept.
     */
    public void destroyAds() {
        log("onDestroy");
        interstitialLoading = false;
        bannerLoading = false;
        if (bannerView != null) {
            bannerView.pause();
            bannerView.destroy();
            bannerView.removeAllViews();
            bannerView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        mainHandler.removeCallbacks(bannerRetryTask);
        mainHandler.removeCallbacks(interstitialRetryTask);
    }

    public void detachListener() {
        log("Helper listener detached");
        helperListener = null;
    }

    /**
     * Sets the WebView suffix before MobileAds starts, since the SDK may create WebViews.
     */
    public void initAds(Activity activity) {
        setWebViewDataSuffix(activity);
        initMobileAds(activity);
    }

    /**
     * Initialization is asynchronous and ends in onMobileAdsInitialized; only an exception thrown
     * by the call itself schedules initRetryTask. The test device list is empty, so no device is
     * marked as a test device.
     */
    public void initMobileAds(Context context) {
        pendingInitSuccess = false;
        pendingInitRetry = false;
        try {
            MobileAds.initialize(context, this::onMobileAdsInitialized);
            List<String> testDeviceIds = new ArrayList<>();
            RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        } catch (Exception e) {
            mobileAdsInitialized = false;
            log("MobileAds not initialized | error: " + e.getMessage());
            mainHandler.postDelayed(initRetryTask, 3000);
        }
    }

    public boolean isInterstitialReady() {
        return !DataInitializer.getInstance().getBoolean("AD_REMOVED", false) && interstitialAd != null;
    }

    /**
     * Checks run in order: no banner or ads removed stops the call, an uninitialized SDK queues
     * it, and a load already running drops it.
     */
    public void loadBanner() {
        if (bannerView == null || DataInitializer.getInstance().getBoolean("AD_REMOVED", false)) return;
        if (!mobileAdsInitialized) {
            pendingBannerLoad = true;
            return;
        }
        if (bannerLoading) return;
        log("Banner loading");
        bannerLoading = true;
        bannerView.loadAd(buildAdRequest());
    }

    public void loadInterstitial(Context context) {
        if (DataInitializer.getInstance().getBoolean("AD_REMOVED", false)) return;
        if (!mobileAdsInitialized) {
            pendingInterstitialLoad = true;
            return;
        }
        // With a load running or an ad already held, the call does nothing, so repeated calls
        // start at most one load.
        if (!interstitialLoading && interstitialAd == null) {
            log("Interstitial loading");
            interstitialLoading = true;
            InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", buildAdRequest(), interstitialLoadCallback);
        }
    }

    /**
     * Lifecycle callbacks forward to resumeAds, pauseAds and destroyAds; onCreate, onStart and
     * onStop only call the defaults.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        resumeAds();
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        pauseAds();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        destroyAds();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    public void pauseAds() {
        log("onPause");
        if (bannerView != null) bannerView.pause();
    }

    /**
     * Delivers stored events in a fixed order, clearing each flag after its call. Without a
     * listener the banner is still resumed but every flag is kept for a later resume. A banner
     * attach is replayed only if that banner still exists.
     */
    public void resumeAds() {
        log("onResume");
        if (bannerView != null) bannerView.resume();
        if (helperListener != null) {
            if (pendingInitSuccess) {
                helperListener.onAdsInitialized();
                pendingInitSuccess = false;
            }
            if (pendingInitRetry) {
                helperListener.onInitFailed();
                pendingInitRetry = false;
            }
            if (pendingInterstitialRetry) {
                helperListener.onInterstitialRetry();
                pendingInterstitialRetry = false;
            }
            if (bannerView != null && pendingBannerAttach) {
                helperListener.onBannerCreated(bannerView);
                pendingBannerAttach = false;
            }
            if (pendingInterstitialClosed) {
                helperListener.onInterstitialClosed();
                pendingInterstitialClosed = false;
            }
            if (pendingInterstitialFailed) {
                helperListener.onInterstitialFailedToLoad();
                pendingInterstitialFailed = false;
            }
            if (pendingInterstitialLoaded) {
                helperListener.onInterstitialLoaded();
                pendingInterstitialLoaded = false;
            }
        }
    }

    /**
     * Does nothing when no ad is loaded, so callers should check isInterstitialReady first.
     */
    public void showInterstitial(Activity activity) {
        if (DataInitializer.getInstance().getBoolean("AD_REMOVED", false)) return;
        if (interstitialAd == null) {
            return;
        }
        log("Interstitial showed");
        interstitialAd.show(activity);
    }

    /**
     * Stored events are not replayed here; they are delivered on the next resumeAds.
     */
    public void attachListener(AdsListener adsListener) {
        log("Helper listener attached");
        helperListener = adsListener;
    }

    public void loadPendingAds(Activity activity) {
        // Each flag is cleared before its load, which queues the request again if MobileAds
        // has still not initialized.
        if (pendingBannerLoad) {
            pendingBannerLoad = false;
            loadBanner();
        }
        if (pendingInterstitialLoad) {
            pendingInterstitialLoad = false;
            loadInterstitial(activity);
        }
    }

    /**
     * Each load gets a fresh default request with no extra targeting.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    // Logging is a no-op
    private void log(String text) {}
}

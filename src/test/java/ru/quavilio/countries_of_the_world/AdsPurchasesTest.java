/*
 * Drives MainActivity under Robolectric against fake ad, billing and update managers and
 * AppMetrica, checking what the user sees: the start-up banner, the interstitial before the first
 * category, support-page prices, purchases kept in DataInitializer, store error messages, share,
 * rate and apps intents, the flexible update snackbar and AppMetrica tracking. Each test resets
 * the ad and store fakes first and drops UpdateManager's singleton afterwards, so no setup carries
 * over. Work posted to the main looper runs only when idle() or idleFor drains it, so tests drain
 * after each action that loads or buys before asserting.
 */
package ru.quavilio.countries_of_the_world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.FakeStore;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FakeAds;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.yandex.metrica.YandexMetrica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import data.DataInitializer;
import ru.quavilio.countries_of_the_world.activity.MainActivity;
import utils.UpdateManager;

/**
 * Ads, purchases, the support page, sharing, updates and AppMetrica, each driven through
 * MainActivity and GamePresenter with the stand-ins of stubs/ (and the update library's own fake).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsPurchasesTest {

    @Before
    public void resetStandIns() {
        // The fakes hold static state, which would otherwise leak between tests in the same JVM.
        FakeAds.reset();
        FakeStore.reset();
    }

    @After
    public void dropUpdateManager() throws Exception {
        // Clearing the singleton makes the next getInstance() build a fresh manager; without it
        // the fake AppUpdateManager injected by the update test would stay for later tests.
        Field instance = UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle() {
        // Runs the tasks due now without moving the clock; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start and resume; idle() then runs what
        // start-up posted, such as the banner load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int banners(Activity a) {
        // Banner tests expect one child while ads show and none after removal.
        return ((ViewGroup) a.findViewById(R.id.ad_container)).getChildCount();
    }

    private static Uri nextUri(Activity a) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started activities in order.
        return shadowOf(a).getNextStartedActivity().getData();
    }

    @Test
    public void bannerAtStartAndAnInterstitialBeforeTheFirstCategoryOnly() {
        MainActivity a = start().get();
        ViewGroup ads = a.findViewById(R.id.ad_container);
        assertTrue("banner shows in ad_container", banners(a) == 1 && ads.getChildAt(0) instanceof AdView
                && ads.getChildAt(0).getVisibility() == View.VISIBLE);

        click(a, R.id.btn_wonders);
        // The first category pick waits on an interstitial behind the loading view.
        assertTrue("first pick shows the loading view", shown(a, R.id.view_ads_loading));
        a.onBackPressed();
        // Back during loading must neither finish the activity nor hide the loader.
        assertTrue("back is ignored while loading", !a.isFinishing() && shown(a, R.id.view_ads_loading));
        // Draining lets the fake show the interstitial, and its dismissal opens the category.
        idle();
        assertEquals("interstitial shown", 1, FakeAds.interstitialsShown());
        assertTrue("category opens on dismissal", shown(a, R.id.include_detail) && !shown(a, R.id.view_ads_loading));

        // Leaves the detail page so the next category can be picked from the menu.
        a.onBackPressed();
        click(a, R.id.btn_country);
        assertTrue("later pick opens directly", shown(a, R.id.include_detail) && !shown(a, R.id.view_ads_loading));
        // Drains any load a second pick could have queued, so the unchanged count proves no second
        // interstitial.
        idle();
        assertEquals("later pick shows no interstitial", 1, FakeAds.interstitialsShown());
    }

    @Test
    public void interstitialThatFailsOrNeverAnswersStillOpensTheCategory() {
        // A failed load must open the quiz at once, with nothing shown.
        FakeAds.setInterstitialMode(FakeAds.FAIL);
        MainActivity a = start().get();
        click(a, R.id.btn_quiz);
        idle();
        assertTrue("failed load opens at once", shown(a, R.id.include_quiz) && !shown(a, R.id.view_ads_loading));
        assertEquals(0, FakeAds.interstitialsShown());

        // A silent loader never answers, so only a timeout opens the category: after 4900 ms it is
        // still loading, after 100 ms more (5000 ms in all) the continents page is open.
        FakeAds.setInterstitialMode(FakeAds.SILENT);
        MainActivity b = start().get();
        click(b, R.id.btn_continents);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue("no answer: still loading before 5 s", shown(b, R.id.view_ads_loading) && !shown(b, R.id.include_detail));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("no answer: opens after 5 s", shown(b, R.id.include_detail) && !shown(b, R.id.view_ads_loading));
    }

    @Test
    public void supportPagePricesAndPurchasesThatLastAcrossARestart() {
        // Both products get prices, and approved purchases let the fake complete the buy flow.
        FakeStore.offer("remove_ads_v1", "$1.99");
        FakeStore.offer("donate_v1", "$4.99");
        FakeStore.approvePurchases(true);
        ActivityController<MainActivity> first = start();
        MainActivity a = first.get();
        click(a, R.id.iv_menu_support);
        assertTrue(shown(a, R.id.include_support));
        assertFalse(shown(a, R.id.include_game));
        assertEquals("remove-ads price", "$1.99", text(a, R.id.tv_support_ads_value));
        assertEquals("donate price", "$4.99", text(a, R.id.tv_support_donate_value));

        // The buy completes after idle: AD_REMOVED is stored, the banner goes and the price is
        // replaced by the bought text.
        click(a, R.id.btn_support_remove_ads);
        idle();
        assertTrue("AD_REMOVED stored", DataInitializer.getInstance().getBoolean("AD_REMOVED", false));
        assertEquals("banner taken away", 0, banners(a));
        assertEquals("bought shown", a.getString(R.string.bought), text(a, R.id.tv_support_ads_value));

        // A second activity in the same process reads AD_REMOVED back, so no banner loads and the
        // remove-ads button is disabled.
        first.pause().stop().destroy();
        MainActivity b = start().get();
        assertEquals("after a restart no ad is loaded", 0, banners(b));
        click(b, R.id.iv_menu_support);
        assertFalse("after a restart remove-ads is disabled", b.findViewById(R.id.btn_support_remove_ads).isEnabled());
        assertEquals("after a restart bought shows", b.getString(R.string.bought), text(b, R.id.tv_support_ads_value));

        // The donation is consumed, so only the remove-ads purchase remains owned.
        click(b, R.id.btn_support_donate);
        assertEquals("donation consumed", 1, FakeStore.consumedTokens().size());
        assertEquals("only remove-ads stays owned", List.of("remove_ads_v1"), FakeStore.owned().get(0).b());
        assertEquals(1, FakeStore.owned().size());
    }

    @Test
    public void declinedPurchaseChangesNothingAndStoreErrorsShowTheirMessages() {
        // Purchases are not approved here, so the flow ends without a purchase, flag, banner
        // change or toast.
        FakeStore.offer("remove_ads_v1", "$1.99");
        MainActivity a = start().get();
        click(a, R.id.iv_menu_remove_ad);
        idle();
        assertTrue("declined: nothing owned", FakeStore.owned().isEmpty());
        assertFalse("declined: no AD_REMOVED", DataInitializer.getInstance().getBoolean("AD_REMOVED", false));
        assertEquals("declined: banner stays", 1, banners(a));
        assertNull("declined: no message", ShadowToast.getTextOfLatestToast());

        // Each store code shows its own message, and neither stores AD_REMOVED.
        FakeStore.setResponse(2);
        click(a, R.id.iv_menu_remove_ad);
        assertEquals(a.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        FakeStore.setResponse(-1);
        click(a, R.id.iv_menu_remove_ad);
        assertEquals(a.getString(R.string.err_service_disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse("errors: no AD_REMOVED", DataInitializer.getInstance().getBoolean("AD_REMOVED", false));
    }

    @Test
    public void purchasesAfterAPauseAndResumeReachTheStoreAsOnAFreshStart() {
        FakeStore.offer("remove_ads_v1", "$1.99");
        FakeStore.offer("donate_v1", "$4.99");
        ActivityController<MainActivity> controller = start();
        MainActivity a = controller.get();
        // A pause and resume before buying must leave purchases reaching the store as on a fresh
        // start.
        controller.pause().resume();
        click(a, R.id.iv_menu_remove_ad);
        idle();
        assertTrue("unapproved: nothing owned", FakeStore.owned().isEmpty());
        assertEquals("unapproved: banner stays", 1, banners(a));

        FakeStore.approvePurchases(true);
        click(a, R.id.iv_menu_support);
        click(a, R.id.btn_support_remove_ads);
        idle();
        assertTrue("AD_REMOVED stored", DataInitializer.getInstance().getBoolean("AD_REMOVED", false));
        assertEquals("banner taken away", 0, banners(a));
        assertEquals("bought shown", a.getString(R.string.bought), text(a, R.id.tv_support_ads_value));
        click(a, R.id.btn_support_donate);
        assertEquals("donation consumed", 1, FakeStore.consumedTokens().size());

        // With the flag removed, only the owned-purchase query on resume can store it again.
        DataInitializer.getInstance().remove("AD_REMOVED");
        controller.pause().resume();
        idle();
        assertTrue("resume queries the owned purchase again", DataInitializer.getInstance().getBoolean("AD_REMOVED", false));
    }

    @Test
    public void storeDisconnectedFromTheStartLetsTheAppStartAndPurchaseTapsPass() {
        FakeStore.offer("remove_ads_v1", "$1.99");
        // With the store disconnected from the start, the menu and banner must still appear and
        // purchase taps must buy nothing.
        FakeStore.setResponse(-1);
        MainActivity a = start().get();
        assertTrue("main menu", shown(a, R.id.include_main));
        assertEquals("banner", 1, banners(a));
        click(a, R.id.iv_menu_remove_ad);
        click(a, R.id.iv_menu_support);
        click(a, R.id.btn_support_remove_ads);
        assertTrue(FakeStore.owned().isEmpty());

        FakeStore.setResponse(2);
        // A new activity started while the store answers 2 shows the no-internet message at
        // start-up.
        start();
        assertEquals(a.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreLinkOpensTheRestoreDialog() {
        MainActivity a = start().get();
        click(a, R.id.iv_menu_support);
        click(a, R.id.tv_support_restore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("restore dialog shows", dialog != null && dialog.isShowing());
        // The dialog's message view must hold the restore text.
        assertEquals(a.getString(R.string.restore_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shareRateAndAppsStartTheirIntents() {
        MainActivity a = start().get();
        // The share text is share_app_default_text filled with the app name and about_share.
        String share = String.format(a.getString(R.string.share_app_default_text),
                a.getString(R.string.app_name), a.getString(R.string.about_share));
        // Two shares are started, from the menu and then from the support page; the loop reads
        // their intents in that order.
        click(a, R.id.iv_menu_share);
        click(a, R.id.iv_menu_support);
        click(a, R.id.btn_support_share);
        for (String from : new String[]{"menu", "support page"}) {
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(from + " share starts a chooser", Intent.ACTION_CHOOSER, chooser.getAction());
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(from + " share text", share, sent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("text/plain", sent.getType());
        }

        // Back leaves the support page for the menu, where the rate and apps icons are.
        a.onBackPressed();
        click(a, R.id.iv_menu_rate);
        assertEquals("rate opens the app's page", "market://details?id=" + a.getPackageName(), nextUri(a).toString());

        click(a, R.id.iv_menu_apps);
        // Nothing resolves the publisher search yet, so the app only shows the missing-market
        // toast.
        assertNull("no market app: nothing started", shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.error_missing_market), ShadowToast.getTextOfLatestToast());
        Uri search = Uri.parse("market://search?q=pub:Demo Studio");
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "market.Search";
        // Registering an activity for that exact intent lets the next tap start it.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, search), market);
        click(a, R.id.iv_menu_apps);
        assertEquals("apps opens the publisher search", search, nextUri(a));
    }

    private static View snackbar(Activity a) {
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            // Returns the touchable restart TextView, which is the snackbar's action; null when no
            // snackbar shows.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(a.getString(R.string.restart))) return v;
        }
        return null;
    }

    @Test
    public void flexibleUpdateStartsWithCode8AndOffersARestartOnceDownloaded() throws Exception {
        // An array, so the anonymous subclass can write to a captured local.
        int[] requestCode = {-1};
        FakeAppUpdateManager fake = new FakeAppUpdateManager(App.getInstance()) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int code) {
                // Records the request code UpdateManager passes in.
                requestCode[0] = code;
                return super.startUpdateFlowForResult(info, type, activity, code);
            }
        };
        Field field = UpdateManager.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        // The fake goes into the singleton before start, so MainActivity's update check uses it.
        field.set(UpdateManager.getInstance(), fake);
        // Makes an update with version code 2 available, so the flexible flow starts when the
        // activity starts.
        fake.setUpdateAvailable(2);

        MainActivity a = start().get();
        assertTrue("flexible flow started at start", fake.isConfirmationDialogVisible());
        assertEquals("request code", 8, requestCode[0]);
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        // A cancelled result for code 8 and any result for another code must not bring up the
        // snackbar while the download is unfinished.
        shadowOf(a).callOnActivityResult(8, Activity.RESULT_CANCELED, null);
        shadowOf(a).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertNull("no snackbar before the download completes", snackbar(a));
        // The fake reports DOWNLOADED to installListener, which leads to the snackbar with
        // update_downloaded and its restart action.
        fake.downloadCompletes();
        idle();
        View restart = snackbar(a);
        assertNotNull("snackbar offers a restart once downloaded", restart);
        assertEquals(a.getString(R.string.update_downloaded), ((TextView) a.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The restart action calls completeUpdate, which the fake shows as its install splash.
        restart.performClick();
        assertTrue("restart completes the update", fake.isInstallSplashScreenVisible());

        fake.installFails();
        // Advances the clock 11 s so the snackbar is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull("the snackbar has gone", snackbar(a));
        // After RESULT_OK for code 8, a download run directly on the fake must not bring the
        // snackbar back.
        shadowOf(a).callOnActivityResult(8, Activity.RESULT_OK, null);
        fake.startUpdateFlowForResult(fake.getAppUpdateInfo().getResult(), 0, a, 8);
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        idle();
        assertNull("result OK for 8 unregisters", snackbar(a));
    }

    @Test
    public void appActivatesAppMetricaWhichTracksTheActivity() {
        // Robolectric ran App.onCreate before the test, so AppMetrica is already activated with a
        // non-empty API key.
        assertNotNull("App.onCreate activates AppMetrica", YandexMetrica.getActivatedConfig());
        assertFalse(YandexMetrica.getActivatedConfig().apiKey.isEmpty());
        // Clears the record, so the tracked list holds only the activity started next.
        YandexMetrica.reset();
        start();
        assertEquals("activity tracking", List.of(MainActivity.class.getName()), YandexMetrica.getTrackedActivities());
    }
}

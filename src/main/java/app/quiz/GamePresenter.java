/*
 * Drives a single-activity Android app through a back stack of named screen states kept in
 * viewStates, with VIEW_MAIN at the bottom. From the main menu it opens country, continent and
 * wonder lists and their detail pages, a timed true/false game, a 20-card multiple-choice quiz and
 * a support page, and it tells the attached MainView what to show. The first menu choice sets
 * pendingAction and shows an interstitial ad first. performPendingAction then runs that choice
 * once, when the ad closes, fails to load, or a 5-second timeout passes. Activity lifecycle calls
 * create and release the ads, billing and update listeners, and they pause or rebuild the game
 * countdown. saveState, restoreState and restoreView carry the top screen and its data across
 * activity recreation, and most entry points do nothing while no view is attached.
 */
package app.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import data.DataInitializer;

import app.countries.ui.ExploreAdapter;
import app.countries.ui.QuestionAdapter;
import app.countries.ui.QuizAdapter;
import app.countries.ui.SpinnerAdapter;

import ru.quavilio.countries_of_the_world.R;
import ru.quavilio.countries_of_the_world.ads.AdmobAds;
import ru.quavilio.countries_of_the_world.model.Country;
import ru.quavilio.countries_of_the_world.model.Question;
import ru.quavilio.countries_of_the_world.model.Quiz;
import ru.quavilio.countries_of_the_world.model.Wonder;

import listeners.AdsListener;

import billing.BillingListener;
import billing.BillingManager;

import startup.AppInitializer;

import utils.ImageUtils;
import utils.UpdateManager;

import ui.MainView;

public class GamePresenter {
    /**
     * Screen state names pushed onto viewStates. The top entry decides what back press, saveState,
     * restoreState, restoreView and filterList do.
     */
    private static final String VIEW_MAIN = "VIEW_MAIN";
    private static final String VIEW_CONTINENTS = "VIEW_CONTINENTS";
    private static final String VIEW_COUNTRIES = "VIEW_COUNTRIES";
    private static final String VIEW_WONDERS = "VIEW_WONDERS";
    private static final String VIEW_DETAIL_COUNTRY = "VIEW_DETAIL_COUNTRY";
    private static final String VIEW_DETAIL_WONDER = "VIEW_DETAIL_WONDER";
    private static final String VIEW_GAME = "VIEW_GAME";
    private static final String VIEW_QUIZ = "VIEW_QUIZ";
    private static final String VIEW_SUPPORT = "VIEW_SUPPORT";
    /**
     * Bundle keys. saveState writes only the keys that belong to the current top state, and
     * restoreState reads back the same set.
     */
    private static final String EXTRA_STATES = "EXTRA_STATES";
    private static final String EXTRA_IS_INTER_CATEGORY = "EXTRA_IS_INTER_CATEGORY";
    private static final String EXTRA_DETAIL_WONDER = "EXTRA_DETAIL_WONDER";
    private static final String EXTRA_DETAIL_COUNTRY = "EXTRA_DETAIL_COUNTRY";
    private static final String EXTRA_GAME_IS_PREPARING = "EXTRA_GAME_IS_PREPARING";
    private static final String EXTRA_GAME_COMBO = "EXTRA_GAME_COMBO";
    private static final String EXTRA_GAME_POINTS = "EXTRA_GAME_POINTS";
    private static final String EXTRA_GAME_CURRENT_QUESTION = "EXTRA_GAME_CURRENT_QUESTION";
    private static final String EXTRA_GAME_TIME = "EXTRA_GAME_TIME";
    private static final String EXTRA_GAME_SHOW_SCORE = "EXTRA_GAME_SHOW_SCORE";
    private static final String EXTRA_QUIZ_STARTED = "EXTRA_QUIZ_STARTED";
    private static final String EXTRA_QUIZ_CURRENT = "EXTRA_QUIZ_CURRENT";
    private static final String EXTRA_QUIZ_CURRENT_CONTINENT_TYPE = "EXTRA_QUIZ_CURRENT_CONTINENT_TYPE";
    private static final String EXTRA_QUIZ_CURRENT_ANSWER_SELECTED = "EXTRA_QUIZ_CURRENT_ANSWER_SELECTED";
    private static final String EXTRA_QUIZ_CURRENT_ANSWER_BUTTON_SELECTED = "EXTRA_QUIZ_CURRENT_ANSWER_BUTTON_SELECTED";
    private static final String EXTRA_QUIZ_SHOW_SCORE = "EXTRA_QUIZ_SHOW_SCORE";
    private static final String EXTRA_CONTINENT_TYPE = "EXTRA_CONTINENT_TYPE";
    /**
     * Flag stored through DataInitializer once the remove-ads product is owned. It is checked
     * before any banner or interstitial is created, loaded or shown.
     */
    private static final String AD_REMOVED = "AD_REMOVED";
    /**
     * Product ids handed to BillingManager.purchase by donate and removeAds.
     */
    private static final String SKU_DONATE_V_1 = "donate_v1";
    private static final String SKU_REMOVE_ADS_V_1 = "remove_ads_v1";
    /**
     * rateApp opens the search URI as it is. openStore appends the package name to the detail URI
     * and uses the web URI as its fallback.
     */
    private static final String MARKET_SEARCH_URI = "market://search?q=pub:Demo Studio";
    private static final String MARKET_DETAIL_URI = "market://details?id=";
    private static final String MARKET_FALLBACK_URI = "http://play.google.com/store/apps/details?id=";

    /**
     * Back stack of screens. Every pop first checks size > 1, so the VIEW_MAIN entry added by the
     * constructor stays at the bottom.
     */
    private final List<String> viewStates = new ArrayList<>();
    /**
     * Set by attach and cleared by detach. Listener callbacks and public entry points check it so
     * that nothing touches a destroyed screen.
     */
    private MainView view;
    private ExploreAdapter listAdapter;
    /**
     * True while the map overlay covers the country detail. Back hides the map before the wiki and
     * before the detail itself.
     */
    private boolean mapShown;
    private boolean wikiShown = false;
    private Country detailCountry;
    private Wonder detailWonder;
    private GoogleMap map;
    private BillingManager billing = null;
    /**
     * Continent name that limits the country list. An empty string means all countries are listed,
     * and saveState skips the key in that case.
     */
    private String continentFilter = "";
    /**
     * The countdown of the current game. timeLeft holds the remaining milliseconds so that a
     * replacement timer can resume from the last tick.
     */
    private CountDownTimer timer = null;
    private Question currentQuestion;
    /**
     * One minute per game. stopGame and onTimeUp put it back to this value.
     */
    private long timeLeft = 60000L;
    /**
     * combo multiplies the points for each correct answer and starts at 1. quizIndex is the
     * 0-based position of the card on screen, and continentType is the quiz spinner selection.
     */
    private int combo = 1, points = 0, quizIndex = 0, continentType = 0;
    /**
     * Each flag is true while a result screen is shown. Back from a result goes through the
     * interstitial instead of leaving directly.
     */
    private boolean showGameScore = false, showQuizScore = false;
    private View gameCard, quizCard;
    private boolean quizStarted = false, quizAnswered = false;
    /**
     * Each quiz card has four answer buttons. showQuizCard fills both arrays and resetQuiz empties
     * them.
     */
    private final int buttonCount = 4;
    private final LinearLayout[] variantButtons = new LinearLayout[buttonCount];
    private final TextView[] variantTexts = new TextView[buttonCount];
    /**
     * Index (0 to 3) of the answer chosen on the current quiz card. It is kept so a restored card
     * can show the same choice again.
     */
    private int selectedAnswer;
    /**
     * Posts the delayed game start and the ad timeout on the main thread, so both can be withdrawn
     * with removeCallbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to true by performPendingAction cases 2 to 6. After that, menu choices open their
     * screens at once without an interstitial, and this class never sets it back to false.
     */
    private boolean isInterCategory = false;
    /**
     * Deferred menu step: -1 none, 0 leave game, 1 quiz back, 2 open game, 3 open quiz, 4
     * countries, 5 wonders, 6 continents. performPendingAction resets it to -1 after running.
     */
    private int pendingAction = -1;
    /**
     * Null until initAds runs in onStart. It stays null when AD_REMOVED is already set.
     */
    private AdmobAds ads = null;
    /**
     * Billing callbacks. Work that touches the screen is posted with runOnUiThread and skipped
     * once the view is gone.
     */
    private final BillingListener purchaseListener = new BillingListener() {
        @Override
        public void onAdsRemoved() {
            // The flag is stored before refreshAds runs, so later initAds, loadAds and
            // showInterstitialThen calls skip ads even though the ads object itself remains.
            DataInitializer.getInstance().put(AD_REMOVED, true);
            if (view != null) {
                view.getActivity().runOnUiThread(this::refreshAds);
            }
        }

        @Override
        public void onNoProductsFound() {
            // When no owned product is reported, the flag is dropped, so ads come back the next
            // time initAds runs.
            DataInitializer.getInstance().remove(AD_REMOVED);
        }

        @Override
        public void showError(int errorCode) {
            if (view == null) {
                return;
            }
            view.getActivity().runOnUiThread(() -> showErrorUi(errorCode));
        }

        // Runs only after a remove-ads purchase. It tears down the banner and the ad objects and
        // then shows the thank-you message.
        private void refreshAds() {
            if (view == null || view.getActivity().isFinishing()) {
                return;
            }
            onAdDismissed();
            view.showBoughtMessage();
        }

        private void showErrorUi(int errorCode) {
            if (view == null || view.getActivity().isFinishing()) {
                return;
            }
            view.showMessage(errorCode);
        }
    };
    /**
     * Shows a 10-second snackbar when an app update has been downloaded. Its restart action calls
     * completeUpdate.
     */
    private final UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void onUpdateDownloaded() {
            if (view != null) {
                Snackbar snack = Snackbar.make(view.getParentView(), R.string.update_downloaded, 10000);
                snack.setAction(R.string.restart, this::restartApp);
                snack.setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
                snack.show();
            }
        }

        private void restartApp(View view) {
            UpdateManager.getInstance().completeUpdate();
        }
    };
    /**
     * Interstitial and banner callbacks. Each path that ends the wait hides the loading view and
     * calls performPendingAction, and because that call resets pendingAction to -1, a second
     * trigger does nothing.
     */
    private final AdsListener adsListener = new AdsListener() {
        @Override
        public void onInterstitialClosed() {
            if (view != null && !view.getActivity().isFinishing()) {
                view.getActivity().runOnUiThread(this::runPendingAction);
            }
        }

        @Override
        public void onInterstitialFailedToLoad() {
            if (view == null || view.getActivity().isFinishing()) {
                return;
            }
            // Cancels the 5-second timeout so the pending step is not run a second time by
            // timeoutRunnable.
            handler.removeCallbacks(timeoutRunnable);
            view.hideLoading();
            performPendingAction();
        }

        @Override
        public void onInterstitialLoaded() {
            if (view == null || view.getActivity().isFinishing()) {
                return;
            }
            handler.removeCallbacks(timeoutRunnable);
            view.hideLoading();
            // If the timeout already ran the step, pendingAction is -1 and the late ad is not
            // shown.
            if (pendingAction == -1) return;
            if (ads != null && ads.isInterstitialReady()) {
                ads.showInterstitial(view.getActivity());
            } else {
                performPendingAction();
            }
        }

        @Override
        public void onInterstitialRetry() {
            if (ads != null && view != null) {
                ads.loadInterstitial(view.getActivity());
            }
        }

        @Override
        public void onInitFailed() {
            if (ads != null && view != null) {
                ads.initMobileAds(view.getActivity());
            }
        }

        @Override
        public void onAdsInitialized() {
            if (ads != null && view != null) {
                ads.loadPendingAds(view.getActivity());
            }
        }

        // Any banner already on screen is removed first, so at most one banner is shown at a time.
        @Override
        public void onBannerCreated(View banner) {
            if (view == null) return;
            view.removeBanner();
            view.addBanner(banner);
        }

        private void runPendingAction() {
            performPendingAction();
        }
    };
    /**
     * Posted for 5000 ms by showInterstitialThen. It runs the pending step without the ad if the
     * interstitial neither loads nor fails in time.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (view != null && !view.getActivity().isFinishing()) {
                view.hideLoading();
                performPendingAction();
            }
        }
    };

    /** Starts a game 500 ms after openGame; stopGame takes it back. */
    private final Runnable startGameRunnable = this::startGame;

    public GamePresenter() {
        // The main screen is the base entry that every back pop leaves in place.
        viewStates.add(VIEW_MAIN);
        AppInitializer.getInstance().loadData();
    }

	    /* View attach */

    public void attach(MainView uiView) {
        // Only the first view is kept. A second attach while one is set is ignored, so detach must
        // come before attaching a new screen.
        if (view == null) {
            view = uiView;
        }
    }

    public void detach() {
        if (view != null) {
            view = null;
        }
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

	    /* Back press handling */

    public boolean onBackPressed() {
        // A true result leaves the back press to the caller. A false result means it was handled
        // here, or ignored while an ad is loading so the pending step is not disturbed.
        if (view == null || viewStates.size() == 0) return true;
        if (view.isAdsLoading()) return false;
	        /* Go back */
        String lastState;
        try {
            lastState = viewStates.get(viewStates.size() - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return true;
        }
        switch (lastState) {
            case VIEW_MAIN:
                // The base VIEW_MAIN entry is never removed, and the caller receives true.
                if (viewStates.size() > 1) {
                    viewStates.remove(viewStates.size() - 1);
                }
                return true;
            case VIEW_CONTINENTS: {
                backFromCategory();
                return false;
            }
            case VIEW_COUNTRIES: {
                backFromCategory();
                return false;
            }
            case VIEW_DETAIL_COUNTRY: {
                closeCountryDetail();
                return false;
            }
            case VIEW_WONDERS: {
                backFromCategory();
                return false;
            }
            case VIEW_DETAIL_WONDER: {
                closeWonderDetail();
                return false;
            }
            case VIEW_QUIZ: {
                // While a quiz is being set up or played, back is handled directly. Once the score
                // is shown, back waits for an interstitial and then runs the same handling as
                // pending step 1.
                if (!showQuizScore) {
                    handleQuizBackPressed();
                } else {
                    pendingAction = 1;
                    showInterstitialThen();
                }
                return false;
            }
            case VIEW_GAME: {
                // A running game is stopped and closed at once. Back from the score screen shows
                // an interstitial first, and step 0 then does the same stop and close.
                if (!showGameScore) {
                    stopGame();
                    leaveGame();
                } else {
                    pendingAction = 0;
                    showInterstitialThen();
                }
                return false;
            }
            case VIEW_SUPPORT: {
                // Support has no deferred step. It pops its entry and shows the main menu.
                if (viewStates.size() > 1) {
                    viewStates.remove(viewStates.size() - 1);
                }
                view.showMain();
                return false;
            }
        }
        return true;
    }

	    /* State restore and save */

    public void restoreState(Bundle savedInstanceState) {
        // The stack is replaced only when an array was saved. Otherwise the constructor's single
        // VIEW_MAIN entry remains.
        final String[] states = savedInstanceState.getStringArray(EXTRA_STATES);
        if (states != null) {
            viewStates.clear();
            viewStates.addAll(Arrays.asList(states));
        }
        isInterCategory = savedInstanceState.getBoolean(EXTRA_IS_INTER_CATEGORY, false);
        // Only the data for the top state is read, matching what saveState wrote for that state.
        switch (viewStates.get(viewStates.size() - 1)) {
            case VIEW_DETAIL_COUNTRY:
                // On API 33 and above the typed getSerializable overload is used. Older releases
                // use the untyped call with a cast.
                if (Build.VERSION.SDK_INT >= 33) {
                    detailCountry = savedInstanceState.getSerializable(EXTRA_DETAIL_COUNTRY, Country.class);
                } else {
                    detailCountry = (Country) savedInstanceState.getSerializable(EXTRA_DETAIL_COUNTRY);
                }
                break;
            case VIEW_DETAIL_WONDER:
                if (Build.VERSION.SDK_INT >= 33) {
                    detailWonder = savedInstanceState.getSerializable(EXTRA_DETAIL_WONDER, Wonder.class);
                } else {
                    detailWonder = (Wonder) savedInstanceState.getSerializable(EXTRA_DETAIL_WONDER);
                }
                break;
            case VIEW_GAME:
                boolean gameIsPreparing = savedInstanceState.getBoolean(EXTRA_GAME_IS_PREPARING, false);
                // A game saved before its first answer keeps only the preparing flag. The fields
                // keep their defaults so that restoreView starts a new game.
                if (!gameIsPreparing) {
                    combo = savedInstanceState.getInt(EXTRA_GAME_COMBO, 0);
                    points = savedInstanceState.getInt(EXTRA_GAME_POINTS, 0);
                    if (Build.VERSION.SDK_INT >= 33) {
                        currentQuestion = savedInstanceState.getSerializable(EXTRA_GAME_CURRENT_QUESTION, Question.class);
                    } else {
                        currentQuestion = (Question) savedInstanceState.getSerializable(EXTRA_GAME_CURRENT_QUESTION);
                    }
                    timeLeft = savedInstanceState.getLong(EXTRA_GAME_TIME, 0);
                    showGameScore = savedInstanceState.getBoolean(EXTRA_GAME_SHOW_SCORE, false);
                }
                break;
            case VIEW_QUIZ:
                /* Quiz state */
                quizStarted = savedInstanceState.getBoolean(EXTRA_QUIZ_STARTED, false);
                quizIndex = savedInstanceState.getInt(EXTRA_QUIZ_CURRENT, 0);
                /* Restore quiz category selection */
                continentType = savedInstanceState.getInt(EXTRA_QUIZ_CURRENT_CONTINENT_TYPE, 0);
                /* State of current quiz card */
                quizAnswered = savedInstanceState.getBoolean(EXTRA_QUIZ_CURRENT_ANSWER_SELECTED, false);
                // The chosen button index matters only when the card was already answered.
                if (quizAnswered) {
                    selectedAnswer = savedInstanceState.getInt(EXTRA_QUIZ_CURRENT_ANSWER_BUTTON_SELECTED, 0);
                }
                showQuizScore = savedInstanceState.getBoolean(EXTRA_QUIZ_SHOW_SCORE, false);
                break;
        }
        /* Last continent selected to show */
        continentFilter = savedInstanceState.getString(EXTRA_CONTINENT_TYPE, "");
    }

    public void saveState(Bundle outState) {
        // The whole stack is copied, so restoreState can rebuild every back step, not just the
        // visible screen.
        final String[] states = new String[viewStates.size()];
        viewStates.toArray(states);
        outState.putStringArray(EXTRA_STATES, states);
        outState.putBoolean(EXTRA_IS_INTER_CATEGORY, isInterCategory);
        String state;
        try {
            state = viewStates.get(viewStates.size() - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            state = VIEW_MAIN;
        }
        switch (state) {
            case VIEW_DETAIL_COUNTRY:
                outState.putSerializable(EXTRA_DETAIL_COUNTRY, detailCountry);
                break;
            case VIEW_DETAIL_WONDER:
                outState.putSerializable(EXTRA_DETAIL_WONDER, detailWonder);
                break;
            case VIEW_GAME:
                // A game counts as preparing when it has no question yet or no answer has been
                // recorded. For example, if the first card is still on screen, only the flag is
                // saved and a fresh game starts after restore.
                final boolean gameIsPreparing = currentQuestion == null || AppInitializer.getInstance().getAnsweredQuestions().size() == 0;
                outState.putBoolean(EXTRA_GAME_IS_PREPARING, gameIsPreparing);
                if (!gameIsPreparing) {
                    outState.putInt(EXTRA_GAME_COMBO, combo);
                    outState.putInt(EXTRA_GAME_POINTS, points);
                    outState.putSerializable(EXTRA_GAME_CURRENT_QUESTION, currentQuestion);
                    outState.putLong(EXTRA_GAME_TIME, timeLeft);
                    outState.putBoolean(EXTRA_GAME_SHOW_SCORE, showGameScore);
                }
                break;
            case VIEW_QUIZ:
                /* Quiz state */
                outState.putBoolean(EXTRA_QUIZ_STARTED, quizStarted);
                outState.putInt(EXTRA_QUIZ_CURRENT, quizIndex);
                /* Save quiz category selection */
                outState.putInt(EXTRA_QUIZ_CURRENT_CONTINENT_TYPE, continentType);
                /* State of current quiz card */
                final List<Quiz> questions = AppInitializer.getInstance().getQuizzes();
                // quizAnswered is recomputed from the quiz at quizIndex instead of trusting the
                // field. The empty check skips this when no quiz list exists, such as on the
                // settings screen.
                if (!questions.isEmpty()) {
                    quizAnswered = questions.get(quizIndex).isAnswered();
                    outState.putBoolean(EXTRA_QUIZ_CURRENT_ANSWER_SELECTED, quizAnswered);
                }
                outState.putInt(EXTRA_QUIZ_CURRENT_ANSWER_BUTTON_SELECTED, selectedAnswer);
                outState.putBoolean(EXTRA_QUIZ_SHOW_SCORE, showQuizScore);
                break;
        }
        /* Last continent selected to show */
        if (!continentFilter.equals("")) {
            outState.putString(EXTRA_CONTINENT_TYPE, continentFilter);
        }
    }

    public void restoreView() {
        if (view == null) return;
        // Redraws the top screen from the fields restoreState filled. List screens rebuild their
        // adapter through refreshView, which reads the same top entry.
        switch (viewStates.get(viewStates.size() - 1)) {
            case VIEW_COUNTRIES:
                showCountryList();
                refreshView();
                break;
            case VIEW_WONDERS:
                showWonderList();
                refreshView();
                break;
            case VIEW_DETAIL_COUNTRY:
                view.showCountryDetailScreen();
                if (detailCountry != null) {
                    // Both images are loaded at half the screen width and height before the detail
                    // is filled.
                    Bitmap bitmap = ImageUtils.loadBitmap(view.getActivity(), detailCountry.getImage(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
                    Bitmap bitmapEmblem = ImageUtils.loadBitmap(view.getActivity(), detailCountry.getEmblem(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
                    view.showCountryDetail(detailCountry, bitmap, bitmapEmblem);
                }
                break;
            case VIEW_DETAIL_WONDER:
                view.showWonderDetailScreen();
                if (detailWonder != null) {
                    view.showWonderDetail(detailWonder);
                }
                break;
            case VIEW_MAIN:
                view.showMain();
                break;
            case VIEW_CONTINENTS:
                showContinentsPage();
                refreshView();
                break;
            case VIEW_GAME:
                view.showGame();
                view.resetGameInfo();
                // Uses the same test as saveState. With no recorded answers a new game starts,
                // otherwise play continues from the restored question and time, or the score is
                // shown again.
                boolean gameIsStart = currentQuestion == null || AppInitializer.getInstance().getAnsweredQuestions().size() == 0;
                if (gameIsStart) {
                    startGame();
                } else {
                    if (!showGameScore) {
                        startNextQuestion();
                    } else {
                        showGameResult();
                    }
                }
                break;
            case VIEW_QUIZ:
                // The quiz view is cleared and the spinner rebuilt before the saved selection is
                // reapplied, so the selection index refers to the new adapter.
                view.resetQuizView();
                view.showQuiz();
                setupSpinner();
                view.setQuizSelection(continentType);
                // A started quiz shows either its score or the current card. showQuizCard re-marks
                // the saved answer when quizAnswered is set.
                if (quizStarted) {
                    view.setQuizStarted(true);
                    if (showQuizScore) {
                        showQuizResult();
                    } else {
                        showQuizCard();
                    }
                } else {
                    view.setQuizStarted(false);
                }
                break;
            case VIEW_SUPPORT:
                view.showSupport();
                setupBilling();
                break;
        }
    }

    private void updateTitle(int titleId, boolean showFilter) {
        // Shared header setup for the three list pages. Only the country and wonder lists show the
        // search button.
        view.setListTitle(titleId);
        view.showDetailPage();
        view.setSearchButtonVisible(showFilter);
    }

    @SuppressLint("InflateParams")
    private void showQuizCard() {
        // 20 is the fixed quiz length, also used in the card title and the result text. Moving
        // past the last card (index 20) shows the results.
        if (quizIndex == 20) {
            showQuizResult(); /* Show result screen */
            return;
        }
        final Quiz actualQuestion;
        // A quiz list with fewer than quizIndex + 1 entries also ends in the result screen instead
        // of a crash.
        try {
            final List<Quiz> questions = AppInitializer.getInstance().getQuizzes();
            actualQuestion = questions.get(quizIndex); /* Take current question object */
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            showQuizResult(); /* Show result screen */
            return;
        }
        // Inflated without a parent, so the layout params are set by hand further down before the
        // card is added.
        quizCard = LayoutInflater.from(view.getContext()).inflate(R.layout.quiz_card, null);
        final LinearLayout root = quizCard.findViewById(R.id.quiz_card_text);
        final TextView primTextTV = quizCard.findViewById(R.id.tv_quiz_card_primary);
        final ImageView primTextIV = quizCard.findViewById(R.id.iv_quiz_card_primary);
        final ImageView imageView = quizCard.findViewById(R.id.iv_quiz_card_img);
	    /* Quiz buttons */
        variantButtons[0] = quizCard.findViewById(R.id.btn_quiz_one);
        variantButtons[1] = quizCard.findViewById(R.id.btn_quiz_two);
        variantButtons[2] = quizCard.findViewById(R.id.btn_quiz_three);
        variantButtons[3] = quizCard.findViewById(R.id.btn_quiz_four);
        /* Button responses */
        variantTexts[0] = quizCard.findViewById(R.id.tv_quiz_one);
        variantTexts[1] = quizCard.findViewById(R.id.tv_quiz_two);
        variantTexts[2] = quizCard.findViewById(R.id.tv_quiz_three);
        variantTexts[3] = quizCard.findViewById(R.id.tv_quiz_four);
        /* Set response buttons values and set text according to their order */
        for (int i = 0; i < buttonCount; i++) {
            variantTexts[i].setText(actualQuestion.getVariants()[i]);
        }
        /* Button click listener for user responses */
        for (int i = 0; i < buttonCount; i++) {
            final int finalI = i;
            // finalI holds a fixed copy of the loop index for the lambda. Each button reports its
            // own position to showQuizAnswer.
            variantButtons[i].setOnClickListener(v -> onVariantClick(actualQuestion, finalI, v));
        }
	    /* Option to add Emblem or Image / Flag to Quiz card */
        if (actualQuestion.getType() == 0 || actualQuestion.getType() == 1) {
            /* Hide Text UI */
            imageView.setVisibility(View.VISIBLE);
            root.setVisibility(View.GONE);
            final Bitmap bitmap = ImageUtils.loadBitmap(view.getActivity(), actualQuestion.getText_primary(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
            imageView.setImageBitmap(bitmap);
        } else {
            /* Hide Emblem */
            imageView.setVisibility(View.GONE);
            /* Show text UI */
            root.setVisibility(View.VISIBLE);
            if (actualQuestion.getType() == 2) {
                /* Hide Flag image */
                primTextIV.setVisibility(View.GONE);
            } else {
                /* Show Flag image */
                primTextIV.setVisibility(View.VISIBLE);
                Bitmap bitmap = ImageUtils.loadBitmap(view.getActivity(), actualQuestion.getImage(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
                primTextIV.setImageBitmap(bitmap);
            }
            primTextTV.setText(actualQuestion.getText_primary());
        }
	    /* Quiz card size */
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        quizCard.setLayoutParams(params);
        /* Add card to view */
        view.onAddQuiz(quizCard);
	    /* Question number of questions */
        final String quizState = String.format(Locale.getDefault(), "%s (%d / 20)", view.getContext()
                .getString(ImageUtils.getTypeTitle(actualQuestion.getType())), quizIndex + 1);
        view.setQuizTitle(quizState);
        // When a restored card was already answered, the saved choice is colored again and the
        // buttons stay disabled.
        if (quizAnswered) {
            showQuizAnswer(actualQuestion, selectedAnswer);
        }
    }

    /**
     * Builds one true/false game question by comparing a random main country with an extra country
     * whose name is shown. extra_id equals main_id whenever nextInt(3) is 0 or 2, which is about
     * two times in three. Otherwise it is a second random pick. Country ids run from 1 to 195 and
     * map to list index id - 1, so the country list needs at least 195 entries.
     */
    private Question createQuestion() {
        final Random random = new Random();
        int random_quest_type = random.nextInt(9); /* Number of sets of different types of questions */
        int main_id = random.nextInt(195) + 1; /* Select a random country from the list by ID */
        int extra_id = random.nextInt(3) != 1 ? main_id : random.nextInt(195) + 1;
        final List<Country> countries = AppInitializer.getInstance().getCountries();
        /* Take an object or text from the country for the primary and additional text of the question */
        final Country mainCountry = countries.get(main_id - 1);
        final Country extraCountry = countries.get(extra_id - 1);
        final String text_secondary = extraCountry.getName();
        String text_primary = null;
        boolean correct = false;

        // Types 0, 1, 2 and 8 are true only for the same country. Types 3 to 7 are true when the
        // attribute matches, so two different countries can still give a true question. For
        // example, main 12, extra 40 and type 3 are true when both are on the same continent.
        switch (random_quest_type) {
            case 0: {
                text_primary = mainCountry.getImage();
                correct = main_id == extra_id;
                break;
            }
            case 1: {
                text_primary = mainCountry.getEmblem();
                correct = main_id == extra_id;
                break;
            }
            case 2: {
                text_primary = mainCountry.getCapital();
                correct = main_id == extra_id;
                break;
            }
            case 3: {
                text_primary = mainCountry.getContinent();
                correct = text_primary.equals(extraCountry.getContinent());
                break;
            }
            case 4: {
                text_primary = mainCountry.getGovernment();
                correct = text_primary.equals(extraCountry.getGovernment());
                break;
            }
            case 5: {
                text_primary = mainCountry.getCurrency();
                correct = text_primary.equals(extraCountry.getCurrency());
                break;
            }
            case 6: {
                text_primary = mainCountry.getLanguage();
                correct = text_primary.equals(extraCountry.getLanguage());
                break;
            }
            case 7: {
                text_primary = mainCountry.getDomain();
                correct = text_primary.equals(extraCountry.getDomain());
                break;
            }
            case 8: {
                text_primary = mainCountry.getTel_code();
                correct = main_id == extra_id;
                break;
            }
        }
        return new Question(random_quest_type, text_primary, text_secondary, main_id, extra_id, correct);
    }

    private void setupSpinner() {
        // The seven icons pair by position with the spinner_array strings. The spinner index
        // becomes continentType, so both lists must stay in the same order.
        String[] continents = view.getContext().getResources().getStringArray(R.array.spinner_array);
        int[] imageArray = {
                R.drawable.ic_globe,
                R.drawable.ic_north_america,
                R.drawable.ic_south_america,
                R.drawable.ic_europe,
                R.drawable.ic_asia,
                R.drawable.ic_africa,
                R.drawable.ic_oceania};
        SpinnerAdapter spinAdapter = new SpinnerAdapter(view.getContext(), R.layout.spinner_item, continents, imageArray);
        view.setQuizAdapter(spinAdapter);
    }

    private void initAds() {
        // No ad object is made when ads were removed, so ads stays null and showInterstitialThen
        // goes straight to the pending step.
        if (view == null || DataInitializer.getInstance().getBoolean(AD_REMOVED, false)) return;
        ads = new AdmobAds(view.getLifecycle());
        ads.initAds(view.getActivity());
        ads.createBanner(view.getActivity());
    }

    @SuppressLint("InflateParams")
    private void showGameCard() {
	    /* Inflate UI and link view to tv */
        gameCard = LayoutInflater.from(view.getContext()).inflate(R.layout.game_card, null);
        final TextView typeTV = gameCard.findViewById(R.id.tv_card_type);
        final TextView primTextTV = gameCard.findViewById(R.id.tv_card_primary);
        final TextView secTextTV = gameCard.findViewById(R.id.tv_card_secondary);
        final ImageView imageView = gameCard.findViewById(R.id.iv_card_img);
	    /* Set texts */
        typeTV.setText(ImageUtils.getTypeTitle(currentQuestion.getType()));
        // The secondary text is the extra country's name, which the player judges against the
        // primary value.
        secTextTV.setText(currentQuestion.getText_secondary());

	    /* Option to add text result and Emblem or Image / Flag to Game card */
        if (currentQuestion.getType() == 0 || currentQuestion.getType() == 1) {
            /* Show Image or Emblem */
            imageView.setVisibility(View.VISIBLE);
            primTextTV.setVisibility(View.GONE);
            final Bitmap bitmap = ImageUtils.loadBitmap(view.getActivity(), currentQuestion.getText_primary(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
            imageView.setImageBitmap(bitmap);
        } else {
            /* Hide Flag or Emblem */
            imageView.setVisibility(View.GONE);
            /* Show text UI */
            primTextTV.setVisibility(View.VISIBLE);
            primTextTV.setText(currentQuestion.getText_primary());
        }
        /* Set Card size */
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) view.getContext().getResources().getDimension(R.dimen.game_card_width),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gameCard.setLayoutParams(params);
        view.onAddQuestion(gameCard);
    }

    private void loadAds() {
        // Banner loading needs the ad object that initAds creates earlier in onStart.
        if (DataInitializer.getInstance().getBoolean(AD_REMOVED, false)) return;
        if (ads == null) return;
        ads.loadBanner();
    }

    private void initBilling() {
        // A new manager is created on onStart, and on onResume after onStop released the old one.
        billing = new BillingManager();
        billing.setListener(purchaseListener);
    }

    private void startGame() {
        // The game itself starts only when a view is attached. This matters because it also runs
        // from a delayed post.
        if (view == null) return;
        // The history of answered questions is cleared here. points and combo are reset by
        // stopGame, not by this method.
        AppInitializer.getInstance().clearAnsweredQuestions();
        currentQuestion = createQuestion();
        showGameCard();
        /* Set the timer to subtract a second from the current question time */
        timer = new CountDownTimer(timeLeft, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTimerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                onTimeUp();
            }
        };
        timer.start();
    }

    private void closeCountryDetail() {
        // Back closes the map overlay first, then the wiki, and only then the detail page. The
        // country list returns with the same continentFilter.
        if (mapShown) {
            mapShown = false;
            view.setMapVisible(false);
        } else if (wikiShown) {
            wikiShown = false;
            view.setWikiVisible(false);
        } else {
            if (viewStates.size() > 1) {
                viewStates.remove(viewStates.size() - 1);
            }
            showCountryList();
            refreshView();
            view.clearCountry();
            view.restoreScrollState();
        }
    }

    private void closeWonderDetail() {
        // Pops the wonder detail, redraws the wonder list and restores its scroll position.
        if (viewStates.size() > 1) {
            viewStates.remove(viewStates.size() - 1);
        }
        showWonderList();
        refreshView();
        view.clearWonder();
        view.restoreScrollState();
    }

    private void leaveGame() {
        // Expects stopGame to have popped VIEW_GAME already. This method only clears the score
        // overlay and shows the main menu.
        if (view == null) return;
        if (showGameScore) {
            showGameScore = false;
            view.hideGameResult();
        }
        view.showMain();
    }

    /**
     * After the pop, a continents entry below means a filtered country list was open. The
     * continents list comes back and the filter is cleared; otherwise the main screen returns.
     * An open search bar closes with its list.
     */
    private void backFromCategory() {
        view.clearSearch();
        view.setSearchMode(false);
        if (viewStates.size() > 1) {
            viewStates.remove(viewStates.size() - 1);
        }
        String lastState;
        try {
            lastState = viewStates.get(viewStates.size() - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            lastState = VIEW_MAIN;
        }
        if (lastState.equals(VIEW_CONTINENTS)) {
            showContinentsPage();
            refreshView();
            // Safe to clear after refreshView, because the continents adapter does not read the
            // filter. The next country list will show every country unless a continent is picked
            // again.
            continentFilter = "";
        } else {
            view.showMain();
        }
    }

    private void onTimeUp() {
        if (view != null) {
            // Puts the clock back for the next game. The timer field keeps the finished timer,
            // which is why onResume also checks showGameScore.
            timeLeft = 60000L;
            view.setTimeLeft(0);
            view.onRemoveQuestion(gameCard);
            showGameResult();
        }
    }

    private void onTimerTick(long millisUntilFinished) {
        if (view != null) {
            // Stored on every tick so a timer cancelled by onStop can resume from the last second.
            // The display shows whole seconds, for example 42999 ms shows 42.
            timeLeft = millisUntilFinished;
            view.setTimeLeft((int) (timeLeft / 1000));
        }
    }

    private void showContinentList() {
        if (view == null) return;
        // The entry is pushed before drawing, because refreshView picks the adapter by the top
        // entry.
        viewStates.add(VIEW_CONTINENTS);
        showContinentsPage();
        refreshView();
    }

    private void showCountryMenu() {
        if (view == null) return;
        // Pushed first for the same reason. With an empty continentFilter the list shows all
        // countries.
        viewStates.add(VIEW_COUNTRIES);
        showCountryList();
        refreshView();
    }

    private void openGame() {
        if (view == null) return;
        viewStates.add(VIEW_GAME);
        view.showGame();
        view.resetGameInfo();
        // startGame runs 500 ms after the game screen is shown, unless stopGame takes it back, and
        // it checks view again in case detach happened in between.
        handler.postDelayed(startGameRunnable, 500L);
    }

    private void openQuiz() {
        if (view == null) return;
        // Only the quiz settings and continent spinner are shown here. The quiz begins when
        // startQuiz is called.
        viewStates.add(VIEW_QUIZ);
        view.showQuiz();
        setupSpinner();
    }

    private void openWonders() {
        if (view == null) return;
        // Pushed before refreshView so the wonder adapter is the one that gets built.
        viewStates.add(VIEW_WONDERS);
        showWonderList();
        refreshView();
    }

    private void showGameResult() {
        // Lists every answered question of the game and the final points. The flag is set
        // afterwards so back goes through the interstitial.
        final List<Question> history = AppInitializer.getInstance().getAnsweredQuestions();
        final QuestionAdapter questionAdapter =
                new QuestionAdapter(view.getContext(), R.layout.list_item, history);
        view.showGameResult(questionAdapter, view.getContext().getString(R.string.game_result, points));
        showGameScore = true;
    }

    private void handleQuizBackPressed() {
        if (view == null) return;
        // The started state is read before resetQuiz clears it. The quiz list is cleared in both
        // cases, and a started quiz returns to its settings while staying on VIEW_QUIZ.
        final boolean started = quizStarted;
        resetQuiz();
        if (started) {
            quizStarted = false;
            quizAnswered = false;
        } else {
            if (viewStates.size() > 1) {
                viewStates.remove(viewStates.size() - 1);
            }
            view.showMain();
        }
    }

    private void showQuizResult() {
        final List<Quiz> history = AppInitializer.getInstance().getQuizzes();
        final QuizAdapter results = new QuizAdapter(view.getContext(), R.layout.list_item, history);
        int correctResponses = 0;
        // Counts the cards whose answered variant equals the correct one, giving a result such as
        // 13 of 20.
        for (Quiz question : history) {
            if (question.getCorrect_variant() == question.getAnswered_variant()) correctResponses++;
        }
        view.showQuizResult(results, view.getContext().getString(R.string.quiz_result, correctResponses, 20));
        showQuizScore = true;
        // Resetting to 0 keeps saveState's lookup of the current quiz within the list while the
        // score is shown.
        quizIndex = 0;
    }

    private void setupBilling() {
        // Billing exists only between initBilling and onStop, so prices are not shown while it is
        // released.
        if (billing == null) return;
        billing.updatePrices(view.getAdsValueView(), view.getDonateValueView());
        boolean isRemoved = DataInitializer.getInstance().getBoolean(AD_REMOVED, false);
        // Owners of the remove-ads product see the thank-you message instead of a purchase offer.
        if (isRemoved) view.showBoughtMessage();
    }

    private void registerUpdates() {
        if (view == null) return;
        // The listener is set before the check so a download finished by this check can reach the
        // snackbar.
        UpdateManager.getInstance().setListener(updateListener);
        UpdateManager.getInstance().checkForUpdate(view.getActivity());
    }

    private void onAdDismissed() {
        if (view == null) return;
        // Releases the banner and the ad objects after ad removal. The ads field is left set, so
        // later code relies on the AD_REMOVED flag.
        view.removeBanner();
        if (ads != null) {
            ads.detachListener();
            ads.pauseAds();
            ads.destroyAds();
        }
    }

    private void showInterstitialThen() {
        boolean isRemoved = DataInitializer.getInstance().getBoolean(AD_REMOVED, false);
        // With ads removed or not yet created, the pending step runs immediately.
        if (isRemoved || ads == null) {
            performPendingAction();
            return;
        }
        // A ready ad is shown and onInterstitialClosed runs the step. Otherwise loading is shown
        // while the ad loads, and whichever comes first of loaded, failed or the 5000 ms timeout
        // decides.
        if (ads.isInterstitialReady()) {
            ads.showInterstitial(view.getActivity());
        } else {
	            /* Wait for the interstitial to load with a timeout */
            view.showAdsLoading();
            ads.loadInterstitial(view.getActivity());
            handler.postDelayed(timeoutRunnable, 5000);
        }
    }

    private void startNextQuestion() {
	    /* Set game value and show next */
        view.setPoints(view.getContext().getString(R.string.points, points));
        view.setCombo("x" + combo);
        showGameCard();
	    /* Set the timer to subtract a second from the current question time */
        timer = new CountDownTimer(timeLeft, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTimerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                onTimeUp();
            }
        };
        timer.start();
    }

    private void performPendingAction() {
        if (view == null) return;
        // Runs the deferred menu step once. Any other value, including -1 after a step has run,
        // does nothing, so late triggers from the ad listener are harmless.
        switch (pendingAction) {
            case 0:
                stopGame();
                leaveGame();
                break;
            case 1:
                handleQuizBackPressed();
                break;
            case 2:
                // After the first menu step goes through the ad flow, later menu choices open
                // directly.
                isInterCategory = true;
                openGame();
                break;
            case 3:
                isInterCategory = true;
                openQuiz();
                break;
            case 4:
                isInterCategory = true;
                showCountryMenu();
                break;
            case 5:
                isInterCategory = true;
                openWonders();
                break;
            case 6:
                isInterCategory = true;
                showContinentList();
                break;
        }
        pendingAction = -1;
    }

    private void openCountryFilter(String continentName) {
        if (view == null) return;
        // This pushes VIEW_COUNTRIES above VIEW_CONTINENTS, so backFromCategory sees the
        // continents entry and returns to that list.
        viewStates.add(VIEW_COUNTRIES);
        continentFilter = continentName;
        showCountryList();
        refreshView();
    }

    private void showQuizAnswer(Quiz question, int answer) {
        // Only the chosen button is colored, green-style or red-style. The correct one is not
        // highlighted when the choice is wrong.
        final int correctAnswer = question.getCorrect_variant();
        boolean isCorrect = false;
        if (answer == correctAnswer) isCorrect = true;
        selectedAnswer = answer;
        // The choice is written into the quiz object that showQuizResult later counts.
        question.setAnswered_variant(answer);
        final View v = variantButtons[answer];
        if (v != null) {
            v.setBackground(ContextCompat.getDrawable(view.getContext(), isCorrect ? R.drawable.true_card_bg : R.drawable.false_card_bg));
        }
        final TextView tv = variantTexts[answer];
        if (tv != null) {
            tv.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }
        question.setAnswered(true);
        quizAnswered = true;
        // All listeners are dropped so each card takes exactly one answer. The next button then
        // moves on.
        for (View btn : variantButtons) {
            if (btn != null) {
                btn.setOnClickListener(null);
            }
        }
        view.setNextButtonVisible(true);
    }

    private void openCountryDetail(Country country) {
        if (view == null) return;
        // The detail opens only when both the outline and the emblem load. Otherwise nothing
        // happens and the stack is unchanged.
        final Bitmap outline = ImageUtils.loadBitmap(view.getActivity(), country.getImage(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
        final Bitmap emblem = ImageUtils.loadBitmap(view.getActivity(), country.getEmblem(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
        if (outline == null || emblem == null) return;
        viewStates.add(VIEW_DETAIL_COUNTRY);
        view.showCountryDetailScreen();
        view.showCountryDetail(country, outline, emblem);
        detailCountry = country;
    }

    private void openWonderDetail(Wonder wonder) {
        if (view == null) return;
        final Bitmap bitmap = ImageUtils.loadBitmap(view.getActivity(), wonder.getImage(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
        // As with countries, a missing image leaves the list screen and the stack unchanged.
        if (bitmap == null) return;
        viewStates.add(VIEW_DETAIL_WONDER);
        view.showWonderDetailScreen();
        detailWonder = wonder;
        view.showWonderDetail(wonder);
    }

    private void refreshView() {
        // Builds a new adapter only for list states. For any other top state the previous
        // listAdapter is set again.
        final String lastState = viewStates.get(viewStates.size() - 1);
        switch (lastState) {
            case VIEW_COUNTRIES: {
                showCountries(lastState);
                break;
            }
            case VIEW_CONTINENTS: {
                showContinents(lastState);
                break;
            }
            case VIEW_WONDERS: {
                showWonders(lastState);
                break;
            }
        }
        if (view != null)
            view.setRecyclerAdapter(listAdapter);
    }

    /**
     * Pops the top entry without checking it, so call it only while VIEW_GAME is on top. Game
     * values reset whether or not a timer exists.
     */
    private void stopGame() {
        if (viewStates.size() > 1) {
            viewStates.remove(viewStates.size() - 1);
        }
        // Withdraws a game start still waiting from openGame, for example when back is pressed
        // within 500 ms.
        handler.removeCallbacks(startGameRunnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timeLeft = 60000L;
        combo = 1;
        points = 0;
        gameCard = null;
        currentQuestion = null;
        AppInitializer.getInstance().clearAnsweredQuestions();
    }

    /**
     * Clears the quiz list and drops the references to the old card's views, so the null checks in
     * showQuizAnswer skip them. quizAnswered is left for the caller to reset.
     */
    private void resetQuiz() {
        quizStarted = false;
        view.showQuizSettings();
        quizIndex = 0;
        AppInitializer.getInstance().clearQuizzes();
        for (int i = 0; i < variantButtons.length; i++) {
            final LinearLayout btn = variantButtons[i];
            if (btn != null) {
                btn.setOnClickListener(null);
                variantButtons[i] = null;
            }
            final TextView tv = variantTexts[i];
            if (tv != null) {
                variantTexts[i] = null;
            }
        }
        if (quizCard != null) {
            quizCard = null;
        }
        if (showQuizScore) {
            showQuizScore = false;
        }
        view.setQuizStarted(false);
    }

    public void setContinentType(int index) {
        // Stores the spinner choice so saveState can keep it even before a quiz starts.
        continentType = index;
    }

    public void startQuiz(int questions, int continent) {
        // questions and continent are passed to createQuizzes. Whatever the count, showQuizCard
        // ends the quiz at index 20 or at the end of the list.
        if (view == null) return;
        continentType = continent;
        quizStarted = true;
        view.setQuizStarted(true);
        view.resetQuizView();
        AppInitializer.getInstance().createQuizzes(questions, continent);
        showQuizCard();
    }

    private void onVariantClick(Quiz question, int variant, View button) {
        showQuizAnswer(question, variant);
    }

    private void showWonderList() {
        updateTitle(R.string.wonders, true);
    }

    private void showWonders(String lastState) {
        listAdapter = new ExploreAdapter(lastState, AppInitializer.getInstance().getWonders(),
                this::openWonderDetail);
    }

    private void showCountries(String lastState) {
        final List<Country> countries = AppInitializer.getInstance().getCountries();
        // With a filter set, only the countries on that continent are listed. A tap opens the
        // detail for that country.
        listAdapter = new ExploreAdapter(lastState,
                !continentFilter.equals("") ? ImageUtils.filterByContinent(countries, continentFilter) : countries,
                this::openCountryDetail);
    }

    private void showContinents(String lastState) {
        // A tap on a continent opens the country list filtered by that name.
        listAdapter = new ExploreAdapter(lastState, AppInitializer.getInstance().getContinents(),
                this::openCountryFilter);
    }

    private void showContinentsPage() {
        updateTitle(R.string.continents, false);
    }

    private void showCountryList() {
        updateTitle(R.string.country, true);
    }

	    /* Main View Interface */

    public void shareApp(Activity activity) {
        if (view == null) return;
        // The share text is formatted from the app name and the about_share string.
        final String appName = view.getContext().getString(R.string.app_name);
        final String domain = view.getContext().getString(R.string.about_share);
        final String shareText = String.format(view.getContext().getString(R.string.share_app_default_text), appName, domain);
        new ShareCompat.IntentBuilder(activity)
                .setText(shareText)
                .setType("text/plain")
                .setChooserTitle(R.string.share_via)
                .startChooser();
    }

    public void rateApp() {
        if (view == null) return;
        // The market intent is launched only when an app can handle it. Otherwise an error message
        // is shown.
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_SEARCH_URI));
        if (marketIntent.resolveActivity(view.getContext().getPackageManager()) != null) {
            view.openIntent(marketIntent);
        } else {
            view.showMessage(R.string.error_missing_market);
        }
    }

    public void openStore() {
        if (view == null) return;
        final String appName = view.getContext().getPackageName();
        // The fallback web URL is used only if openIntent lets ActivityNotFoundException reach
        // this method.
        try {
            view.openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAIL_URI + appName)));
        } catch (ActivityNotFoundException anfe) {
            view.openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_FALLBACK_URI + appName)));
        }
    }

	    /* Detail Country View Interface */

    public void openWiki() {
        if (view == null) return;
        // The country name is appended URL-encoded, for example "New Zealand" becomes
        // "New+Zealand". UTF-8 is a required Java charset.
        String url = view.getContext().getString(R.string.url_wiki);
        try {
            url += URLEncoder.encode(detailCountry.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        view.loadUrl(url);
        view.setWikiVisible(true);
        view.setToolbarTitle(R.string.wiki);
        // Back hides the wiki before closing the detail.
        wikiShown = true;
    }

    public void showMap() {
        if (view == null || map == null) return;
        // Coordinates are read as "lat,lng". For example "48.85,2.35" puts a red marker and the
        // camera at that point, with zoom kept at 3 or closer.
        try {
            map.setMinZoomPreference(3.0f);
            String coords = detailCountry.getCoordinates();
            String[] latLng = coords.split(",");
            LatLng latlng = new
                    LatLng(Float.parseFloat(latLng[0]), Float.parseFloat(latLng[1]));
            map.clear();
            map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The overlay and flag are set only after a marker was placed. A value with fewer than
            // two parts leaves the map hidden.
            view.setMapVisible(true);
            view.setToolbarTitle(R.string.map);
            mapShown = true;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void openSupport() {
        if (view == null) return;
        // Pushed so back returns to the main menu, then the prices are loaded if billing exists.
        viewStates.add(VIEW_SUPPORT);
        view.showSupport();
        setupBilling();
    }

    public void donate(Activity activity) {
        // Billing is null after onStop until onStart or onResume creates it again, and a purchase
        // is ignored in that gap.
        if (billing == null) return;
        billing.purchase(activity, SKU_DONATE_V_1);
    }

    public void removeAds(Activity activity) {
        if (billing == null) return;
        billing.purchase(activity, SKU_REMOVE_ADS_V_1);
    }

    public void onGameSelected() {
        if (view == null) return;
        // The first menu choice goes through the interstitial as step 2. Once isInterCategory is
        // set, the game opens directly.
        if (!isInterCategory) {
            pendingAction = 2;
            showInterstitialThen();
        } else {
            openGame();
        }
    }

    public void onQuizSelected() {
        if (view == null) return;
        // Same ad-first rule as onGameSelected, with step 3.
        if (!isInterCategory) {
            pendingAction = 3;
            showInterstitialThen();
        } else {
            openQuiz();
        }
    }

	    /* Lifecycle */

    public void onResume() {
        // The listeners detached by onPause and onStop are attached again.
        UpdateManager.getInstance().setListener(updateListener);
        if (ads != null) ads.attachListener(adsListener);
        // onStop drops the billing manager, so a resume without onStart builds a new one before
        // querying purchases.
        if (billing == null) initBilling();
        billing.setListener(purchaseListener);
        // The query result reaches purchaseListener, which sets or clears AD_REMOVED.
        billing.queryPurchases();
	        /* Resume the timer */
        if (viewStates.get(viewStates.size() - 1).equals(VIEW_GAME) && timer != null && !showGameScore) {
            // A restored game already runs the timer that restoreView started: replace it. A
            // game whose time is up, with its score shown, has no countdown to resume.
            timer.cancel();
            timer = new CountDownTimer(timeLeft, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    onTimerTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    onTimeUp();
                }
            };
            timer.start();
        }
    }

    public void onStart() {
        if (view == null) return;
        // The order matters: loadAds needs the ad object that initAds made. Billing and update
        // listening follow.
        initAds();
        loadAds();
        initBilling();
        registerUpdates();
    }

    public void onPause() {
        // Callbacks arriving while paused do not reach the screen.
        if (billing != null) billing.clearListener();
        if (ads != null) ads.detachListener();
    }

    public void onStop() {
        // The connection is closed and the manager dropped, which makes onResume create a fresh
        // one.
        if (billing != null) billing.disconnect();
        billing = null;
        if (ads != null) ads.detachListener();
        UpdateManager.getInstance().unregisterListener();
	        /* Pause the timer */
        if (viewStates.size() > 0 && viewStates.get(viewStates.size() - 1).equals(VIEW_GAME)
                && timer != null) {
	            /* Pause the timer when we're on game and app closed / screen locked */
            timer.cancel();
        }
    }

    public void nextQuiz() {
        // Removes the answered card, moves to the next index and shows that card. Going from index
        // 19 to 20 shows the results.
        if (view == null) return;
        view.setNextButtonVisible(false); /* Hide button */
        view.onRemoveQuiz(quizCard); /* Remove old card */
        quizAnswered = false;
        quizIndex++;
        showQuizCard();
    }

    public void unregisterUpdates() {
        // Releases the update manager as a whole, unlike the listener removal in onStop.
        UpdateManager.getInstance().cleanup();
    }

    public void onWondersSelected() {
        if (view == null) return;
        // Step 5 opens the wonders list after the first interstitial.
        if (!isInterCategory) {
            pendingAction = 5;
            showInterstitialThen();
        } else {
            openWonders();
        }
    }

    public void filterList(String text) {
        // Only the country and wonder lists are searchable. The continents list has no search
        // button.
        if (listAdapter != null) {
            String lastState = viewStates.get(viewStates.size() - 1);
            switch (lastState) {
                case VIEW_COUNTRIES:
                    listAdapter.filterCountries(text);
                    break;
                case VIEW_WONDERS:
                    listAdapter.filterWonders(text);
            }
        }
    }

    public void onCountriesSelected() {
        if (view == null) return;
        // Step 4 opens the full country list after the first interstitial.
        if (!isInterCategory) {
            pendingAction = 4;
            showInterstitialThen();
        } else {
            showCountryMenu();
        }
    }

    public void onContinentsSelected() {
        if (view == null) return;
        // Step 6 opens the continents list after the first interstitial.
        if (!isInterCategory) {
            pendingAction = 6;
            showInterstitialThen();
        } else {
            showContinentList();
        }
    }

	    /* Keyboard */

    public void hideKeyboard(IBinder windowToken) {
        if (view != null) {
            // The search text is cleared before the keyboard closes, and search mode is turned off
            // last.
            view.clearSearch();
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
            view.setSearchMode(false);
        }
    }

    /**
     * input is the field that takes the typing; it is separate from the presenter's own view.
     */
    public void showKeyboard(View input) {
        if (view != null) {
            // Search mode is switched on before the keyboard is asked to show for input.
            view.setSearchMode(true);
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void answerQuestion(boolean answer) {
        // Answers arriving before the first question exists, or after stopGame, are ignored.
        if (view == null || currentQuestion == null) return;
        view.onRemoveQuestion(gameCard); /* Remove old card */

        // A play scores when the player's true/false answer matches the question. It gains 10
        // times the combo, then the combo grows. For example, two correct answers from combo 1
        // give 10 + 20 = 30, and a wrong answer resets the combo to 1.
        if (currentQuestion.isCorrect() == answer) {
            currentQuestion.setAnswered(answer);
            points += 10 * combo;
            combo++;
            view.setPoints(view.getContext().getString(R.string.points, points));
        } else {
            currentQuestion.setAnswered(answer);
            combo = 1;
        }
        view.setCombo("x" + combo);
        // Every answered question goes into the history shown on the score screen. A new card
        // follows while the same countdown keeps running.
        AppInitializer.getInstance().addAnsweredQuestion(currentQuestion);
        currentQuestion = createQuestion();
        showGameCard();
    }

}

/*
 * Runs the whole app in one Android activity: a main menu, a searchable list, wonder and country
 * detail pages with a map and a web view, a timed true/false game, category quizzes and a support
 * page. All pages are included layouts in one content view, and the show methods switch between
 * them by visibility. A GamePresenter receives every click, text change and spinner change,
 * decides what to display, and calls back the MainView methods here to fill views and switch
 * pages. onCreate creates and attaches the presenter before binding views, because every listener
 * calls into it. The lifecycle callbacks are forwarded to both the presenter and the MapView, and
 * the list's scroll position is kept in scrollState between leaving and returning to it.
 */
package ru.quavilio.countries_of_the_world.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.Locale;

import app.countries.ui.ExploreAdapter;
import app.countries.ui.QuestionAdapter;
import app.countries.ui.QuizAdapter;
import data.DataInitializer;
import helpers.SupportDialogs;
import app.quiz.GamePresenter;
import ru.quavilio.countries_of_the_world.R;
import ru.quavilio.countries_of_the_world.model.Country;
import ru.quavilio.countries_of_the_world.model.Wonder;
import ui.MainView;
import utils.ImageUtils;
import utils.UpdateManager;

/**
 * Single activity that hosts every page as an included layout and switches between them by
 * visibility. It implements MainView for GamePresenter, which decides what is shown. As
 * OnMapReadyCallback it receives the map and passes it to the presenter.
 */
public class MainActivity extends AppCompatActivity implements MainView, OnMapReadyCallback {

    /**
     * Labels for the country page, wonder page, game, quiz and toolbars. They are bound by the
     * init methods during initViews and stay null before that.
     */
    private TextView countryName, countryFullName, countryCapital, countryTelCode, countryPopulation,
            countryTerritory, countryDomain, countryDensity, countryCurrency, countryLanguage, countryGovernment, countryContinent,
            wonderTitle, wonderDesc, progressText, gamePoints, gameScore, quizScore, quizTitle, gameCombo, countryToolbarTitle;
    private ImageView wonderImage, wonderBackground, emblemImage, countryImage, searchIcon;
    /**
     * The first seven are the page containers; each show method makes one of them VISIBLE and the
     * other six GONE. mainParent is handed to the presenter through getParentView, and
     * adsLoadingView doubles as the ads-loading flag.
     */
    private View mainLayout, detailLayout, wonderLayout, countryLayout, gameLayoutInclude, quizLayoutInclude, mainParent, adsLoadingView;
    private ProgressBar progressBar;
    private WebView webView;
    private LinearLayout adContainer, countryDetail, gameContainer, quizContainer, quizNextButton, quizScoreLayout, supportLayout, gameScoreLayout, quizSettings;
    private RecyclerView recyclerView;
    private RelativeLayout searchToolbar, mainToolbar, gameLayout, quizLayout;
    private GamePresenter presenter;
    private EditText searchEdit;
    /**
     * Saved state of the list's layout manager. saveScrollState writes it and restoreScrollState
     * reads it. It is null until the first save and is not written to the instance-state bundle,
     * so only the presenter's saveState survives recreation.
     */
    private Parcelable scrollState;
    private ListView quizListView, questionListView;
    private Spinner quizSpinner;
    /**
     * Created once in initSearchViews and reused if already set, so the saved scroll state always
     * belongs to the manager that restores it.
     */
    private LinearLayoutManager layoutManager;
    private TextView nameText, adsValueView, donateValueView;
    private ScrollView wonderScroll;
    private MapView mapView;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void restoreScrollState() {
        // scrollState is written when a wonder or country detail is shown and on every onPause, so
        // the presenter can call this when it returns to the list.
        layoutManager.onRestoreInstanceState(scrollState);
    }

    @Override
    public void setSearchButtonVisible(boolean flag) {
        // GONE also frees the icon's space in the toolbar, unlike setNextButtonVisible, which uses
        // INVISIBLE.
        searchIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAdsLoading() {
        adsLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeBanner() {
        // Removes every child of adContainer, not only the last view passed to addBanner.
        adContainer.removeAllViews();
    }

    @Override
    public void setQuizAdapter(ArrayAdapter<?> adapter) {
        quizSpinner.setAdapter(adapter);
    }

    /**
     * The loading view's visibility is the only record of whether ads are loading. This reports
     * whatever showAdsLoading or hideLoading last set.
     */
    @Override
    public boolean isAdsLoading() {
        return adsLoadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setQuizSelection(int type) {
        quizSpinner.setSelection(type);
    }

    @Override
    public void setQuizTitle(String currentStat) {
        quizTitle.setText(currentStat);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setRecyclerAdapter(ExploreAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View getParentView() {
        return mainParent;
    }

    @Override
    public void showMessage(int stringResId) {
        // Takes a string resource id rather than text and shows it for the long duration.
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showBoughtMessage() {
        adsValueView.setText(R.string.bought);
    }

    @Override
    public TextView getAdsValueView() {
        return adsValueView;
    }

    @Override
    public void addBanner(View adView) {
        adContainer.addView(adView);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPoints(String points) {
        gamePoints.setText(points);
    }

    @Override
    public void onMapReady(GoogleMap googleMapView) {
        // Called asynchronously after getMapAsync in initCountryViews, so the presenter has no map
        // until then and map actions issued earlier depend on how it handles that.
        presenter.setMap(googleMapView);
    }

    @Override
    public void hideLoading() {
        adsLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void setToolbarTitle(int currentTitle) {
        countryToolbarTitle.setText(currentTitle);
    }

    @Override
    public void setCombo(String currentCombo) {
        gameCombo.setText(currentCombo);
    }

    @Override
    public void setNextButtonVisible(boolean flag) {
        // INVISIBLE keeps the button's space, so the quiz layout does not shift when the button
        // appears or disappears.
        quizNextButton.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAddQuestion(View view) {
        // The presenter creates each question view; it stays in gameContainer until
        // onRemoveQuestion removes that view or resetGameInfo removes all of them.
        gameContainer.addView(view);
    }

    @Override
    public void onAddQuiz(View view) {
        // Quiz views work the same way in quizContainer; resetQuizView removes every child at
        // once.
        quizContainer.addView(view);
    }

    @Override
    public void onRemoveQuestion(View view) {
        gameContainer.removeView(view);
    }

    @Override
    public void onRemoveQuiz(View view) {
        quizContainer.removeView(view);
    }

    @Override
    public TextView getDonateValueView() {
        return donateValueView;
    }

    /**
     * Category codes passed to presenter.startQuiz by the quiz category listeners. The codes 4 and
     * 7 have no constant here; the government and domain listeners pass them as literals.
     */
    private interface Quiz {
        int FLAGS = 0;
        int EMBLEMS = 1;
        int CAPITALS = 2;
        int CONTINENTS = 3;
        int VALUTE = 5;
        int LANG = 6;
        int NUMPHONE = 8;
    }

    /**
     * Not part of MainView. It is called from showWonderDetail, showCountryDetail and onPause,
     * each time replacing the previous saved state.
     */
    public void saveScrollState() {
        scrollState = layoutManager.onSaveInstanceState();
    }

    @Override
    public void setListTitle(int title) {
        nameText.setText(title);
    }

    /**
     * Binds the country page and its map and wiki controls. mapView.onCreate must get the
     * activity's saved state before the map is requested; the MapView's later lifecycle calls are
     * forwarded in the activity callbacks below.
     */
    private void initCountryViews(Bundle savedInstanceState) {
        ImageView backView = findViewById(R.id.iv_country_back);
        countryImage = findViewById(R.id.iv_country);
        emblemImage = findViewById(R.id.iv_emblem);
        ImageView mapButton = findViewById(R.id.iv_country_map);
        countryName = findViewById(R.id.tv_country_name);
        countryFullName = findViewById(R.id.tv_country_full);
        countryCapital = findViewById(R.id.tv_country_capital);
        countryContinent = findViewById(R.id.tv_country_continent);
        countryGovernment = findViewById(R.id.tv_country_government);
        countryCurrency = findViewById(R.id.tv_country_currency);
        countryLanguage = findViewById(R.id.tv_country_lang);
        countryPopulation = findViewById(R.id.tv_country_pop);
        countryTerritory = findViewById(R.id.tv_country_territory);
        countryDensity = findViewById(R.id.tv_country_density);
        countryDomain = findViewById(R.id.tv_country_domain);
        countryTelCode = findViewById(R.id.tv_country_tel);
        countryDetail = findViewById(R.id.detail_country_main);
        countryToolbarTitle = findViewById(R.id.tv_country_toolbar);
        ImageView wikiButton = findViewById(R.id.iv_country_wiki);
        webView = findViewById(R.id.web_view);
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // With a WebViewClient set, links tapped in the wiki page load inside this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        mapButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_globe, getTheme()));
        wikiButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_wikipedia, getTheme()));
        backView.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));
        // presenter is assigned in onCreate before initViews runs, so it is set by the time any of
        // these listeners can fire.
        backView.setOnClickListener(v -> presenter.onBackPressed());
        mapButton.setOnClickListener(v -> presenter.showMap());
        wikiButton.setOnClickListener(v -> presenter.openWiki());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSearchViews() {
        recyclerView = findViewById(R.id.recycler_view);
        nameText = findViewById(R.id.tv_name);
        mainToolbar = findViewById(R.id.toolbar_main);
        searchToolbar = findViewById(R.id.toolbar_search);
        searchEdit = findViewById(R.id.et_search);
        searchIcon = findViewById(R.id.iv_search);
        ImageView closeSearchIcon = findViewById(R.id.iv_close_search);
        ImageView backIcon = findViewById(R.id.iv_back);
        // Reuses an existing manager so scrollState keeps matching it, then attaches it to the
        // list.
        if (layoutManager == null) layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        backIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));
        searchIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_search, getTheme()));
        closeSearchIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_close, getTheme()));
        searchIcon.setOnClickListener(v -> presenter.showKeyboard(searchEdit));
        // Closing search only hides the keyboard via the search field's window token; the toolbar
        // switch back is left to the presenter through setSearchMode.
        closeSearchIcon.setOnClickListener(v -> presenter.hideKeyboard(searchEdit.getWindowToken()));
        backIcon.setOnClickListener(v -> presenter.onBackPressed());
        // Makes the field focusable in touch mode on the first touch. Returning false lets the
        // EditText still handle the touch normally, so it gains focus and the cursor moves as
        // usual.
        searchEdit.setOnTouchListener((v, event) -> {
            searchEdit.setFocusableInTouchMode(true);
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change with the full current text. clearSearch's setText("")
                // also lands here, so the presenter receives an empty filter then.
                presenter.filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds the game page. The two answer buttons only report true or false; timing, scoring and
     * question flow are left to the presenter, which drives setTimeLeft, setPoints and setCombo.
     */
    private void initGameViews() {
        progressBar = findViewById(R.id.progress);
        progressText = findViewById(R.id.tv_progress);
        gamePoints = findViewById(R.id.tv_game_points);
        gameCombo = findViewById(R.id.tv_game_combo);
        ImageView gameBackIcon = findViewById(R.id.iv_game_back);
        gameContainer = findViewById(R.id.game_container);
        gameLayout = findViewById(R.id.game_layout);
        questionListView = findViewById(R.id.question_list_view);
        gameScoreLayout = findViewById(R.id.game_score_layout);
        TextView falseButton = findViewById(R.id.tv_game_btn_false);
        TextView trueButton = findViewById(R.id.tv_game_btn_true);
        gameScore = findViewById(R.id.tv_game_score);
        gameBackIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));
        gameBackIcon.setOnClickListener(v -> presenter.onBackPressed());
        // The pressed button's meaning is passed as a boolean, and the presenter judges it against
        // the current question.
        falseButton.setOnClickListener(v -> presenter.answerQuestion(false));
        trueButton.setOnClickListener(v -> presenter.answerQuestion(true));
    }

    private void initMainMenu() {
        FrameLayout countryButton = findViewById(R.id.btn_country);
        FrameLayout wondersButton = findViewById(R.id.btn_wonders);
        FrameLayout continentsButton = findViewById(R.id.btn_continents);
        FrameLayout gameButton = findViewById(R.id.btn_game);
        FrameLayout quizButton = findViewById(R.id.btn_quiz);
        ImageView shareIcon = findViewById(R.id.iv_menu_share);
        ImageView rateIcon = findViewById(R.id.iv_menu_rate);
        ImageView appsIcon = findViewById(R.id.iv_menu_apps);
        ImageView removeAdsIcon = findViewById(R.id.iv_menu_remove_ad);
        ImageView supportIcon = findViewById(R.id.iv_menu_support);

        wondersButton.setOnClickListener(v -> presenter.onWondersSelected());
        countryButton.setOnClickListener(v -> presenter.onCountriesSelected());
        continentsButton.setOnClickListener(v -> presenter.onContinentsSelected());
        gameButton.setOnClickListener(v -> presenter.onGameSelected());
        quizButton.setOnClickListener(v -> presenter.onQuizSelected());

        appsIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_gp, getTheme()));
        rateIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_rate, getTheme()));
        shareIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_share, getTheme()));
        removeAdsIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_ads_free, getTheme()));
        supportIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_hand_shake, getTheme()));

        appsIcon.setOnClickListener(v -> presenter.rateApp());
        rateIcon.setOnClickListener(v -> presenter.openStore());
        // shareApp and removeAds receive the activity itself as the context.
        shareIcon.setOnClickListener(v -> presenter.shareApp(this));
        removeAdsIcon.setOnClickListener(v -> presenter.removeAds(this));
        supportIcon.setOnClickListener(v -> presenter.openSupport());

        ((TextView) findViewById(R.id.tv_version)).setText(String.format(Locale.getDefault(),
                getString(R.string.version_app), "1.32", 32));
    }

    /**
     * Binds the quiz page. Each category tile starts a quiz with its code and the spinner's
     * current position, read at click time, so a spinner change made before tapping is honoured.
     */
    private void initQuizViews() {
        quizSpinner = findViewById(R.id.quiz_spinner);
        quizTitle = findViewById(R.id.tv_quiz_name);
        LinearLayout capitalCategory = findViewById(R.id.category_capital);
        LinearLayout continentCategory = findViewById(R.id.category_continent);
        LinearLayout currencyCategory = findViewById(R.id.category_currency);
        LinearLayout domainCategory = findViewById(R.id.category_domain);
        LinearLayout emblemCategory = findViewById(R.id.category_emblem);
        LinearLayout flagCategory = findViewById(R.id.category_flag);
        LinearLayout governmentCategory = findViewById(R.id.category_government);
        LinearLayout languageCategory = findViewById(R.id.category_language);
        LinearLayout phoneCategory = findViewById(R.id.category_phone);
        ImageView quizBackIcon = findViewById(R.id.iv_quiz_back);
        quizNextButton = findViewById(R.id.btn_quiz_next);
        quizContainer = findViewById(R.id.quiz_container);
        quizSettings = findViewById(R.id.quiz_settings);
        quizLayout = findViewById(R.id.quiz_layout);
        quizScore = findViewById(R.id.tv_quiz_score);
        quizListView = findViewById(R.id.quiz_list_view);
        quizScoreLayout = findViewById(R.id.quiz_score_layout);

        quizSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for user picks and can also run after programmatic changes such as
                // setQuizSelection or setting a new adapter, so the presenter's continent type
                // follows the spinner either way.
                presenter.setContinentType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        quizBackIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_next)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_capital)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_capital, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_continent)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_continent, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_currency)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_currency, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_domain)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_domain, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_emblem)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emblem, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_flag)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_flag, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_government)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_government, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_language)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_language, getTheme()));
        ((ImageView) findViewById(R.id.iv_quiz_phone)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_phone, getTheme()));

        quizBackIcon.setOnClickListener(v -> presenter.onBackPressed());
        // Each tile pairs its category code with the spinner position; the government and domain
        // tiles use the literals 4 and 7.
        phoneCategory.setOnClickListener(v -> presenter.startQuiz(Quiz.NUMPHONE, quizSpinner.getSelectedItemPosition()));
        capitalCategory.setOnClickListener(v -> presenter.startQuiz(Quiz.CAPITALS, quizSpinner.getSelectedItemPosition()));
        continentCategory.setOnClickListener(v -> presenter.startQuiz(Quiz.CONTINENTS, quizSpinner.getSelectedItemPosition()));
        currencyCategory.setOnClickListener(v -> presenter.startQuiz(Quiz.VALUTE, quizSpinner.getSelectedItemPosition()));
        domainCategory.setOnClickListener(v -> presenter.startQuiz(7, quizSpinner.getSelectedItemPosition()));
        emblemCategory.setOnClickListener(v -> presenter.startQuiz(Quiz.EMBLEMS, quizSpinner.getSelectedItemPosition()));
        flagCategory.setOnClickListener(v -> presenter.startQuiz(Quiz.FLAGS, quizSpinner.getSelectedItemPosition()));
        governmentCategory.setOnClickListener(v -> presenter.startQuiz(4, quizSpinner.getSelectedItemPosition()));
        languageCategory.setOnClickListener(v -> presenter.startQuiz(Quiz.LANG, quizSpinner.getSelectedItemPosition()));
        // Advances to the next question. The button is shown only when the presenter calls
        // setNextButtonVisible(true), and resetQuizView hides it.
        quizNextButton.setOnClickListener(v -> presenter.nextQuiz());
    }

    /**
     * Binds the support page. The ads and donate value views are exposed to the presenter through
     * getAdsValueView and getDonateValueView so it can write prices or purchase state into them.
     */
    private void initSupportViews() {
        adsValueView = findViewById(R.id.tv_support_ads_value);
        donateValueView = findViewById(R.id.tv_support_donate_value);
        TextView restoreButton = findViewById(R.id.tv_support_restore);
        Button shareButton = findViewById(R.id.btn_support_share);
        Button rateButton = findViewById(R.id.btn_support_rate);
        LinearLayout removeAdsButton = findViewById(R.id.btn_support_remove_ads);
        LinearLayout donateButton = findViewById(R.id.btn_support_donate);
        ImageView removeAdsIcon = findViewById(R.id.iv_support_remove_ads);
        ImageView donateIcon = findViewById(R.id.iv_support_donate);

        removeAdsIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_ads_free, getTheme()));
        donateIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_attach_money, getTheme()));

        shareButton.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_support_share, getTheme()), null, null, null);
        rateButton.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_support_star, getTheme()), null, null, null);

        removeAdsButton.setOnClickListener(v -> presenter.removeAds(this));
        donateButton.setOnClickListener(v -> presenter.donate(this));
        // Reads the stored AD_REMOVED flag once, here. A purchase made later changes only the text
        // through showBoughtMessage, not this enabled state.
        removeAdsButton.setEnabled(!DataInitializer.getInstance().getBoolean("AD_REMOVED", false));

        rateButton.setOnClickListener(v -> presenter.openStore());
        shareButton.setOnClickListener(v -> presenter.shareApp(this));
        restoreButton.setOnClickListener(v -> {
            // SupportDialogs.create can return null, in which case tapping restore shows nothing.
            Dialog dialog = SupportDialogs.create(this);
            if (dialog != null) dialog.show();
        });
    }

    /**
     * Binds the seven page containers and shared views first, then each page. initCountryViews is
     * the only one that needs savedInstanceState, which it passes to the MapView.
     */
    private void initViews(Bundle savedInstanceState) {
        mainLayout = findViewById(R.id.include_main);
        detailLayout = findViewById(R.id.include_detail);
        wonderLayout = findViewById(R.id.detail_wonder);
        countryLayout = findViewById(R.id.detail_country);
        gameLayoutInclude = findViewById(R.id.include_game);
        quizLayoutInclude = findViewById(R.id.include_quiz);
        supportLayout = findViewById(R.id.include_support);
        mainParent = findViewById(R.id.main_parent);
        adsLoadingView = findViewById(R.id.view_ads_loading);
        adContainer = findViewById(R.id.ad_container);
        initMainMenu();
        initSearchViews();
        initWonderViews();
        initCountryViews(savedInstanceState);
        initGameViews();
        initQuizViews();
        initSupportViews();
    }

    private void initWonderViews() {
        ImageView wonderBackIcon = findViewById(R.id.iv_wonder_back);
        wonderImage = findViewById(R.id.iv_wonder);
        wonderBackground = findViewById(R.id.wonder_bg);
        wonderDesc = findViewById(R.id.tv_wonder_desc);
        wonderTitle = findViewById(R.id.tv_wonder_title);
        wonderScroll = findViewById(R.id.scroll_wonder);
        wonderBackIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back, getTheme()));
        wonderBackIcon.setOnClickListener(v -> presenter.onBackPressed());
    }

    @Override
    public void showQuizSettings() {
        // Reverses showQuizResult: it clears the score and the result list's adapter, hides the
        // score block and shows the quiz layout again.
        quizScore.setText("");
        quizListView.setAdapter(null);
        quizScoreLayout.setVisibility(View.GONE);
        quizLayout.setVisibility(View.VISIBLE);
        quizTitle.setText(R.string.quiz);
    }

    @Override
    public void showWonderDetail(Wonder wonder) {
        // Saves the list position before the content changes, so returning to the list can restore
        // it.
        saveScrollState();
        wonderTitle.setText(wonder.getName());
        wonderDesc.setText(wonder.getDesc());
        // Decodes at half the screen size; on a 1080 by 1920 screen it requests 540 by 960.
        Bitmap bitmap = ImageUtils.loadBitmap(this, wonder.getImage(), ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
        // If decoding fails, the title and description are already set but both images keep
        // whatever they last showed; clearWonder is what blanks them.
        if (bitmap == null) return;
        // The foreground gets its own mutable copy, so it does not share the bitmap object that is
        // passed to blur for the background.
        wonderImage.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
        wonderBackground.setImageBitmap(ImageUtils.blur(this, bitmap));
    }

    @Override
    public void showQuizResult(QuizAdapter adapter, String text) {
        quizScore.setText(text);
        quizListView.setAdapter(adapter);
        quizScoreLayout.setVisibility(View.VISIBLE);
        quizLayout.setVisibility(View.GONE);
    }

    /**
     * The keyboard is hidden before switching, as in showCountryDetailScreen. The other show* methods
     * leave it as it is.
     */
    @Override
    public void showWonderDetailScreen() {
        presenter.hideKeyboard(searchEdit.getWindowToken());
        mainLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        wonderLayout.setVisibility(View.VISIBLE);
        countryLayout.setVisibility(View.GONE);
        gameLayoutInclude.setVisibility(View.GONE);
        quizLayoutInclude.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
    }

    @Override
    public void showGame() {
        // Shows only the game page. Unlike showWonderDetailScreen it leaves the keyboard as it is.
        mainLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        wonderLayout.setVisibility(View.GONE);
        countryLayout.setVisibility(View.GONE);
        gameLayoutInclude.setVisibility(View.VISIBLE);
        quizLayoutInclude.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the score text and adapter, unlike resetGameInfo, which leaves questionListView
     * untouched.
     */
    @Override
    public void hideGameResult() {
        gameScore.setText("");
        questionListView.setAdapter(null);
        gameScoreLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fields are shown as given. The list position is saved afterwards.
     */
    @Override
    public void showCountryDetail(Country country, Bitmap bitmapCountry, Bitmap bitmapEmblem) {
        countryName.setText(country.getName());
        countryFullName.setText(country.getFull_name());
        countryCapital.setText(country.getCapital());
        countryContinent.setText(country.getContinent());
        countryCurrency.setText(country.getCurrency());
        countryDensity.setText(country.getPop_density());
        countryDomain.setText(country.getDomain());
        countryGovernment.setText(country.getGovernment());
        countryLanguage.setText(country.getLanguage());
        countryPopulation.setText(country.getPops());
        countryTelCode.setText(country.getTel_code());
        countryTerritory.setText(country.getTerritory());
        countryImage.setImageBitmap(bitmapCountry);
        emblemImage.setImageBitmap(bitmapEmblem);
        saveScrollState();
    }

    @Override
    public void resetGameInfo() {
        // The text comes from a resource, independent of the 60 set below. setTimeLeft later
        // sets bar and text from one value.
        progressText.setText(R.string.default_time);
        progressBar.setProgress(60);
        gameCombo.setText(R.string.defauly_combo);
        // The points text is formatted from a resource with 0, the starting score for a new round.
        gamePoints.setText(getString(R.string.points, 0));
        // Drops every question view the presenter added through onAddQuestion.
        gameContainer.removeAllViews();
        gameScoreLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearSearch() {
        // Setting empty text triggers the TextWatcher, so the list filter is reset to "" before
        // focus is released.
        searchEdit.setText("");
        searchEdit.clearFocus();
    }

    @Override
    public void showDetailPage() {
        mainLayout.setVisibility(View.GONE);
        // Shows only the list page, the one whose scroll position saveScrollState and
        // restoreScrollState manage.
        detailLayout.setVisibility(View.VISIBLE);
        wonderLayout.setVisibility(View.GONE);
        countryLayout.setVisibility(View.GONE);
        gameLayoutInclude.setVisibility(View.GONE);
        quizLayoutInclude.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
    }

    @Override
    public void clearCountry() {
        // Blanks the same twelve labels and two images that showCountryDetail fills, so the
        // country page shows nothing until the next country arrives.
        countryName.setText("");
        countryFullName.setText("");
        countryCapital.setText("");
        countryContinent.setText("");
        countryCurrency.setText("");
        countryDensity.setText("");
        countryDomain.setText("");
        countryGovernment.setText("");
        countryLanguage.setText("");
        countryPopulation.setText("");
        countryTelCode.setText("");
        countryTerritory.setText("");
        countryImage.setImageBitmap(null);
        emblemImage.setImageBitmap(null);
    }

    @Override
    public void showCountryDetailScreen() {
        presenter.hideKeyboard(searchEdit.getWindowToken());
        mainLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        wonderLayout.setVisibility(View.GONE);
        countryLayout.setVisibility(View.VISIBLE);
        gameLayoutInclude.setVisibility(View.GONE);
        quizLayoutInclude.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
    }

    /**
     * setMapVisible and setWikiVisible share the title and countryDetail, but each touches only its own
     * view. Leave one mode before entering the other; otherwise, for example, setWikiVisible(true)
     * followed by setMapVisible(false) shows the detail while the web view stays visible.
     */
    @Override
    public void setMapVisible(boolean isMap) {
        countryToolbarTitle.setVisibility(isMap ? View.VISIBLE : View.GONE);
        countryDetail.setVisibility(isMap ? View.GONE : View.VISIBLE);
        mapView.setVisibility(isMap ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setWikiVisible(boolean isWeb) {
        countryToolbarTitle.setVisibility(isWeb ? View.VISIBLE : View.GONE);
        countryDetail.setVisibility(isWeb ? View.GONE : View.VISIBLE);
        webView.setVisibility(isWeb ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTimeLeft(int progress) {
        // One value drives both bar and label; for example 45 sets the bar to 45 and the text to
        // "45", with digits in the default locale's form.
        progressBar.setProgress(progress);
        progressText.setText(String.format(Locale.getDefault(), "%d", progress));
    }

    @Override
    public void resetQuizView() {
        // Prepares a new quiz round: progress title reset, next button hidden, old question views
        // removed, settings and score hidden, and the empty quiz layout shown.
        quizTitle.setText(R.string.default_quiz_progress);
        quizNextButton.setVisibility(View.INVISIBLE);
        quizContainer.removeAllViews();
        quizScoreLayout.setVisibility(View.GONE);
        quizSettings.setVisibility(View.GONE);
        quizLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSearchMode(boolean isSearch) {
        // The two toolbars always take opposite states, so exactly one of them is visible.
        mainToolbar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        searchToolbar.setVisibility(isSearch ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setQuizStarted(boolean flag) {
        // Settings and the running quiz are likewise always opposite: starting hides the settings,
        // stopping brings them back.
        this.quizSettings.setVisibility(flag ? View.GONE : View.VISIBLE);
        this.quizLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showQuiz() {
        mainLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        wonderLayout.setVisibility(View.GONE);
        countryLayout.setVisibility(View.GONE);
        gameLayoutInclude.setVisibility(View.GONE);
        quizLayoutInclude.setVisibility(View.VISIBLE);
        supportLayout.setVisibility(View.GONE);
        // Besides switching page, resets the quiz title to the generic quiz string, replacing any
        // progress text left from an earlier round.
        quizTitle.setText(R.string.quiz);
    }

    @Override
    public void showMain() {
        mainLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        wonderLayout.setVisibility(View.GONE);
        countryLayout.setVisibility(View.GONE);
        gameLayoutInclude.setVisibility(View.GONE);
        quizLayoutInclude.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
    }

    /**
     * Only a successful result of the update flow unregisters updates. super is still called for
     * every result, so other handlers receive theirs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UpdateManager.REQUEST_CODE && resultCode == RESULT_OK)
            presenter.unregisterUpdates();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The activity's default back behaviour runs only when the presenter returns true; false
        // means the presenter handled it, usually by switching pages.
        if (presenter.onBackPressed()) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView inflates the layout, so the views are inflated
        // with it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: attach gives the presenter this view, initViews binds views whose
        // listeners call the presenter, onStart runs next, saved state is restored only when the
        // activity is recreated, and restoreView runs last so the views reflect that restored
        // state.
        presenter = new GamePresenter();
        presenter.attach(this);
        initViews(savedInstanceState);
        presenter.onStart();
        if (savedInstanceState != null) presenter.restoreState(savedInstanceState);
        presenter.restoreView();
    }

    @Override
    protected void onDestroy() {
        // detach comes after the presenter's stop and pause calls, so those calls still have the
        // view attached. The MapView is then paused and destroyed before super.
        presenter.onStop();
        presenter.onPause();
        presenter.detach();
        mapView.onPause();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The MapView does not get low-memory events by itself, so they are forwarded here.
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        // Saving on every pause keeps the list position even if the user leaves the app while on
        // the list.
        presenter.onStop();
        mapView.onPause();
        saveScrollState();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume runs first, then the presenter and the MapView resume.
        presenter.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter writes into the bundle before super saves the view hierarchy. onCreate
        // later passes this same bundle to restoreState.
        presenter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MapView needs onStart and onStop forwarded to track the activity's visibility.
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void openIntent(Intent intent) {
        // If no installed app can handle the intent, the exception is only printed; the user sees
        // no message and the current page stays.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearWonder() {
        wonderTitle.setText("");
        wonderDesc.setText("");
        wonderImage.setImageBitmap(null);
        wonderBackground.setImageBitmap(null);
        // Also scrolls the wonder page back to the top, so the next wonder does not open partway
        // down.
        wonderScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void showGameResult(QuestionAdapter adapter, String score) {
        // The inverse of hideGameResult: it shows the score and the answered questions' list and
        // hides the game layout.
        gameScore.setText(score);
        questionListView.setAdapter(adapter);
        gameScoreLayout.setVisibility(View.VISIBLE);
        gameLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSupport() {
        // Shows only the support page. Like the other show methods except the two detail screens,
        // it leaves the keyboard as it is.
        mainLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        wonderLayout.setVisibility(View.GONE);
        countryLayout.setVisibility(View.GONE);
        gameLayoutInclude.setVisibility(View.GONE);
        quizLayoutInclude.setVisibility(View.GONE);
        supportLayout.setVisibility(View.VISIBLE);
    }
}

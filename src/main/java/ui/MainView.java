/*
 * Declares everything the presenter may do to the screen, so presentation code reaches the
 * activity only through this interface. The first getters hand out the Android objects, the parent
 * view and two support-page value views. The rest are commands grouped by screen: the ads loading
 * view and banner, messages and intents, the main menu, the explore list with its search mode,
 * country and wonder details with map and web panes, the game with time, points, combo and result,
 * the quiz with its settings and result, and the support page.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.countries.ui.ExploreAdapter;
import app.countries.ui.QuestionAdapter;
import app.countries.ui.QuizAdapter;
import ru.quavilio.countries_of_the_world.model.Country;
import ru.quavilio.countries_of_the_world.model.Wonder;

/**
 * What GamePresenter asks of the screen; MainActivity implements it.
 */
public interface MainView {

    Activity getActivity();

    Context getContext();

    View getParentView();

    Lifecycle getLifecycle();

    TextView getAdsValueView();

    TextView getDonateValueView();

    boolean isAdsLoading();

    void showAdsLoading();

    void hideLoading();

    void addBanner(View adView);

    void removeBanner();

    void showBoughtMessage();

    void showMessage(int stringResId);

    void openIntent(Intent intent);

    void showMain();

    void showDetailPage();

    void setListTitle(int title);

    void setSearchButtonVisible(boolean flag);

    void setSearchMode(boolean isSearch);

    void clearSearch();

    void setRecyclerAdapter(ExploreAdapter adapter);

    void restoreScrollState();

    void showCountryDetailScreen();

    /**
     * Takes bitmaps already decoded by the caller, so image loading stays outside the view.
     */
    void showCountryDetail(Country country, Bitmap bitmapCountry, Bitmap bitmapEmblem);

    void clearCountry();

    void setMapVisible(boolean isMap);

    void setWikiVisible(boolean isWeb);

    void loadUrl(String url);

    void setToolbarTitle(int currentTitle);

    void showWonderDetailScreen();

    void showWonderDetail(Wonder wonder);

    void clearWonder();

    void showGame();

    void resetGameInfo();

    void setTimeLeft(int progress);

    void setPoints(String points);

    void setCombo(String currentCombo);

    void onAddQuestion(View view);

    void onRemoveQuestion(View view);

    void showGameResult(QuestionAdapter adapter, String score);

    void hideGameResult();

    void showQuiz();

    void showQuizSettings();

    void resetQuizView();

    void setQuizStarted(boolean flag);

    /**
     * Accepts an ArrayAdapter of any element type.
     */
    void setQuizAdapter(ArrayAdapter<?> adapter);

    void setQuizSelection(int type);

    void setQuizTitle(String currentStat);

    void onAddQuiz(View view);

    void onRemoveQuiz(View view);

    void setNextButtonVisible(boolean flag);

    void showQuizResult(QuizAdapter adapter, String text);

    void showSupport();
}

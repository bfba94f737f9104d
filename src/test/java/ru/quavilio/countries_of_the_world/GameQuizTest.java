/*
 * Drives the sprint game and the quiz in MainActivity under Robolectric, moving the main looper's
 * clock by fixed spans so the countdowns run. Helpers find views by id, click and then drain the
 * looper, and read the current sprint card from the activity's presenter by reflection so that
 * each answer can be made right or wrong on purpose. Quiz answer buttons are taken as children 2
 * to 5 of the first card in quiz_container, and the colour of a picked button is read from its
 * GradientDrawable background. The last test calls AppInitializer directly to check each drawn
 * quiz against the country data.
 */
package ru.quavilio.countries_of_the_world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.FakeStore;
import com.google.android.gms.ads.FakeAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.countries.ui.QuestionAdapter;
import app.countries.ui.QuizAdapter;
import app.countries.ui.SpinnerAdapter;
import ru.quavilio.countries_of_the_world.activity.MainActivity;
import ru.quavilio.countries_of_the_world.model.Country;
import ru.quavilio.countries_of_the_world.model.Question;
import ru.quavilio.countries_of_the_world.model.Quiz;
import startup.AppInitializer;
import utils.ImageUtils;

/** The sprint game and the quiz, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameQuizTest {
    /**
     * Index i is quiz type i as passed to getTypeTitle, so the order here must match those type
     * numbers.
     */
    private static final int[] CATEGORIES = {R.id.category_flag, R.id.category_emblem, R.id.category_capital,
            R.id.category_continent, R.id.category_government, R.id.category_currency, R.id.category_language,
            R.id.category_domain, R.id.category_phone};
    private ActivityController<MainActivity> controller;

    /**
     * No looper drain follows setup; each test drains or advances time itself.
     */
    @Before
    public void setUp() {
        FakeAds.reset();
        FakeStore.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void sprintGameScoresCountsDownListsAnswersAndLeaves() throws Exception {
        click(R.id.btn_game);
        assertTrue(shown(R.id.include_game));
        // The container is still empty right after opening; the first card appears only once 500
        // ms have passed.
        assertEquals(0, this.<ViewGroup>v(R.id.game_container).getChildCount());
        idle(500);
        Question q = question();
        assertEquals(str(ImageUtils.getTypeTitle(q.getType())), text(R.id.tv_card_type));
        // Types 0 and 1 show a picture; other types show the card's primary text.
        assertTrue(q.getType() < 2 ? shown(R.id.iv_card_img) : text(R.id.tv_card_primary).equals(q.getText_primary()));
        assertTrue(AppInitializer.getInstance().getCountries().stream()
                .anyMatch(c -> c.getName().equals(text(R.id.tv_card_secondary))));

        // Two right answers give 10 then 20 points, so 30 with combo x3; slots 2 and 3 are filled
        // by the wrong tap below and a later answer.
        boolean[] given = {answer(true), answer(true), true, false};
        assertEquals("Points: 30", text(R.id.tv_game_points));
        assertEquals("x3", text(R.id.tv_game_combo));
        question().setCorrect(false); // so the "true" given next is wrong
        click(R.id.tv_game_btn_true);
        assertEquals("Points: 30", text(R.id.tv_game_points));
        // A wrong answer adds nothing and resets the combo to x1.
        assertEquals("x1", text(R.id.tv_game_combo));
        given[3] = answer(true);
        // The next right answer adds 10, for 40 points, and raises the combo to x2.
        assertEquals("Points: 40", text(R.id.tv_game_points));
        assertEquals("x2", text(R.id.tv_game_combo));
        // Only the current card remains in the container.
        assertEquals(1, this.<ViewGroup>v(R.id.game_container).getChildCount());

        idle(10_000);
        // After 10 s of a 60 s countdown, 50 seconds remain.
        assertEquals("50", text(R.id.tv_progress));
        controller.pause();
        idle(5_000);
        controller.resume();
        idle(5_000);
        // The 5 s spent paused do not count, so only 5 more seconds come off: 50 − 5 = 45.
        assertEquals("45", text(R.id.tv_progress));
        assertEquals(45, this.<ProgressBar>v(R.id.progress).getProgress());
        idle(45_000);
        assertTrue(shown(R.id.game_score_layout));
        assertEquals(str(R.string.game_result, 40), text(R.id.tv_game_score));
        ListView list = v(R.id.question_list_view);
        QuestionAdapter rows = (QuestionAdapter) list.getAdapter();
        assertEquals(4, rows.getCount());
        for (int i = 0; i < 4; i++) {
            TextView t = rows.getView(i, null, list).findViewById(R.id.tv_list_answer);
            assertEquals(str(given[i] ? R.string.sprint_true : R.string.sprint_false), t.getText().toString());
            // Row i shows the answer given on card i; only row 2, the wrong tap, is in the
            // false-answer colour.
            assertEquals(color(i == 2 ? R.color.false_answer : R.color.true_answer), t.getCurrentTextColor());
        }
        controller.pause().resume(); // no countdown starts again on the result
        idle(10_000);
        // The countdown stays at 0 after the result.
        assertEquals("0", text(R.id.tv_progress));

        back();
        // Leaving the result makes the second interstitial of the test.
        assertEquals(2, FakeAds.interstitialsShown());
        assertTrue(shown(R.id.include_main));
        click(R.id.btn_game);
        idle(500);
        assertEquals("Points: 0", text(R.id.tv_game_points));
        back();
        assertTrue(shown(R.id.include_main));
        // The abandoned second game must neither end on its own after the full 60 s nor show
        // another interstitial.
        idle(61_000);
        assertFalse(shown(R.id.game_score_layout));
        assertEquals(2, FakeAds.interstitialsShown());
    }

    @Test
    public void newGameStartsFromNothingAfterARecreateOnTheResult() throws Exception {
        click(R.id.btn_game);
        idle(500);
        answer(true);
        answer(true);
        answer(true);
        idle(60_000);
        // Three right answers give 10 + 20 + 30 = 60.
        assertEquals(str(R.string.game_result, 60), text(R.id.tv_game_score));
        controller.recreate();
        idle(0);
        back();
        assertTrue(shown(R.id.include_main));
        click(R.id.btn_game);
        idle(500);
        answer(true);
        // The new game starts from 0 points and x1, so its first right answer gives 10 and x2.
        assertEquals("Points: 10", text(R.id.tv_game_points));
        assertEquals("x2", text(R.id.tv_game_combo));
    }

    @Test
    public void gameLeftBeforeItsFirstCardStartsNoCountdown() {
        click(R.id.btn_game);
        back();
        assertTrue(shown(R.id.include_main));
        // Had the first game's countdown started, it would end about 30 s into the second game;
        // the second game's result must appear only between 59 s and 61 s.
        idle(30_000);
        click(R.id.btn_game);
        idle(59_000);
        assertFalse(shown(R.id.game_score_layout));
        idle(2_000);
        assertTrue(shown(R.id.game_score_layout));
    }

    @Test
    public void quizFromSettingsThroughCardsToResultAndBack() {
        click(R.id.btn_quiz);
        assertTrue(shown(R.id.include_quiz) && shown(R.id.quiz_settings));
        Spinner spinner = v(R.id.quiz_spinner);
        SpinnerAdapter entries = (SpinnerAdapter) spinner.getAdapter();
        String[] names = act().getResources().getStringArray(R.array.spinner_array);
        // Seven entries: the spinner's first entry plus the six continents.
        assertEquals(7, entries.getCount());
        for (int i = 0; i < 7; i++) {
            View row = entries.getView(i, null, spinner);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_spinner)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.iv_spinner)).getDrawable());
        }
        for (int type = 0; type < 9; type++) {
            click(CATEGORIES[type]);
            assertFalse(shown(R.id.quiz_settings));
            assertEquals(str(ImageUtils.getTypeTitle(type)) + " (1 / 20)", text(R.id.tv_quiz_name));
            // Types 0 and 1 show the card picture; types above 2 show iv_quiz_card_primary; type 2
            // shows neither.
            assertEquals(type < 2, v(R.id.iv_quiz_card_img).isShown());
            assertEquals(type > 2, v(R.id.iv_quiz_card_primary).isShown());
            back(); // a started quiz goes back to its settings
            assertTrue(shown(R.id.include_quiz) && shown(R.id.quiz_settings));
        }

        spinner.setSelection(6); // Oceania: 14 countries
        assertEquals(names[6], spinner.getSelectedItem());
        click(R.id.category_currency);
        List<Quiz> quizzes = AppInitializer.getInstance().getQuizzes();
        // The continent has fewer than 20 countries, so it gets one card per country.
        assertEquals(14, quizzes.size());
        for (int k = 0; k < 14; k++) {
            assertEquals(View.INVISIBLE, v(R.id.btn_quiz_next).getVisibility());
            // Even cards are answered right and odd ones wrong, so 7 of the 14 are right.
            int pick = tapVariant(quizzes.get(k), k % 2 == 0);
            assertTrue(shown(R.id.btn_quiz_next));
            assertEquals(color(k % 2 == 0 ? R.color.true_answer : R.color.false_answer), bg(variant(pick)));
            // After an answer no variant keeps a click listener, so a second tap cannot change it.
            for (int b = 0; b < 4; b++) assertFalse(variant(b).hasOnClickListeners());
            click(R.id.btn_quiz_next);
        }
        assertTrue(shown(R.id.quiz_score_layout));
        // The score reads 7 out of 20 even though only 14 cards were played.
        assertEquals(str(R.string.quiz_result, 7, 20), text(R.id.tv_quiz_score));
        assertTrue(this.<ListView>v(R.id.quiz_list_view).getAdapter() instanceof QuizAdapter);
        assertEquals(14, this.<ListView>v(R.id.quiz_list_view).getAdapter().getCount());

        // Back from the result returns to the quiz settings.
        back();
        assertEquals(2, FakeAds.interstitialsShown());
        assertTrue(shown(R.id.include_quiz) && shown(R.id.quiz_settings));
        assertFalse(shown(R.id.quiz_score_layout));
        back();
        assertTrue(shown(R.id.include_main));
    }

    @Test
    public void recreatingKeepsTheGameAndTheQuizCard() throws Exception {
        click(R.id.btn_game);
        idle(500);
        answer(true);
        answer(true);
        idle(10_000);
        // Saved before the recreate to check that the same card is restored.
        String country = text(R.id.tv_card_secondary);
        controller.recreate();
        idle(0);
        assertTrue(shown(R.id.include_game));
        assertEquals(country, text(R.id.tv_card_secondary));
        assertEquals("Points: 30", text(R.id.tv_game_points));
        assertEquals("x3", text(R.id.tv_game_combo));
        int left = this.<ProgressBar>v(R.id.progress).getProgress();
        assertTrue(left == 49 || left == 50); // goes on from the 50 s left, not from 60
        // The combo was kept at x3, so this right answer adds 30: 30 + 30 = 60.
        answer(true);
        assertEquals("Points: 60", text(R.id.tv_game_points));
        back(); // stops the game: no countdown of it may end later
        idle(61_000);
        assertFalse(shown(R.id.game_score_layout));

        click(R.id.btn_quiz);
        click(R.id.category_flag);
        String[] variants = texts();
        controller.recreate();
        idle(0);
        // The recreated card keeps the same four variants in the same order.
        assertEquals(Arrays.asList(variants), Arrays.asList(texts()));
        assertEquals(View.INVISIBLE, v(R.id.btn_quiz_next).getVisibility());
        // The answer is given, then the activity is recreated before Next is pressed, to check
        // that the answered state survives.
        int pick = tapVariant(AppInitializer.getInstance().getQuizzes().get(0), false);
        controller.recreate();
        idle(0);
        assertEquals(str(R.string.type_flag) + " (1 / 20)", text(R.id.tv_quiz_name));
        assertTrue(shown(R.id.btn_quiz_next));
        assertEquals(color(R.color.false_answer), bg(variant(pick)));
        assertFalse(variant(0).hasOnClickListeners());
        click(R.id.btn_quiz_next);
        assertEquals(str(R.string.type_flag) + " (2 / 20)", text(R.id.tv_quiz_name));
    }

    @Test
    public void createQuizzesDrawsDistinctCountriesOfTheContinentWithTheAnswerAmongFourVariants() {
        AppInitializer app = AppInitializer.getInstance();
        // Loads the data first, since createQuizzes draws from getCountries.
        app.loadData();
        String[] continents = App.getInstance().getResources().getStringArray(R.array.spinner_array);
        Set<Integer> rightAt = new HashSet<>();
        for (int type = 0; type < 9; type++) {
            // Continent 0 is the spinner's first entry and uses every country; the others filter
            // by the spinner name.
            for (int continent = 0; continent < 7; continent++) {
                app.createQuizzes(type, continent);
                List<Country> pool = continent == 0 ? app.getCountries()
                        : ImageUtils.filterByContinent(app.getCountries(), continents[continent]);
                assertEquals(Math.min(20, pool.size()), app.getQuizzes().size());
                Set<String> seen = new HashSet<>();
                for (Quiz q : app.getQuizzes()) {
                    // Each quiz is matched to its country by image, which the data test keeps
                    // distinct across countries.
                    Country c = pool.stream().filter(p -> p.getImage().equals(q.getImage())).findFirst().get();
                    assertTrue(seen.add(c.getName()));
                    String[] fields = {c.getContinent(), c.getGovernment(), c.getCurrency(), c.getLanguage(),
                            c.getDomain(), c.getTel_code()};
                    String[] questions = {c.getImage(), c.getEmblem(), c.getCapital()};
                    // Types 0 to 2 ask with the image, emblem or capital; types 3 to 8 ask with
                    // the name.
                    assertEquals(type < 3 ? questions[type] : c.getName(), q.getText_primary());
                    // The correct variant is the name for types 0 to 2, and field type − 3 for the
                    // others; for example, type 5 maps to fields[2], the currency.
                    assertEquals(type < 3 ? c.getName() : fields[type - 3], q.getVariants()[q.getCorrect_variant()]);
                    assertEquals(4, q.getVariants().length);
                    assertEquals(4, new HashSet<>(Arrays.asList(q.getVariants())).size());
                    rightAt.add(q.getCorrect_variant());
                }
            }
        }
        // Across all draws, the correct answer must appear in each of the four positions at least
        // once.
        assertEquals(4, rightAt.size());
    }

    private MainActivity act() {
        return controller.get();
    }

    private <T extends View> T v(int id) {
        return act().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private String str(int id, Object... args) {
        return act().getString(id, args);
    }

    private int color(int id) {
        return act().getColor(id);
    }

    /**
     * Checks only this view's own visibility, not its ancestors', unlike isShown.
     */
    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms, running every task that falls due; idle(0) runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        v(id).performClick();
        idle(0);
    }

    private void back() {
        act().onBackPressed();
        idle(0);
    }

    /** Answers the current sprint card rightly or wrongly and returns the answer given. */
    private boolean answer(boolean right) throws Exception {
        // If the card's claim is correct, a right answer presses the true button; the return value
        // is which button was pressed, not whether it was right.
        boolean given = question().isCorrect() == right;
        click(given ? R.id.tv_game_btn_true : R.id.tv_game_btn_false);
        return given;
    }

    private Question question() throws Exception {
        // Reads the private presenter field of the activity and then its currentQuestion field.
        return (Question) field(field(act(), "presenter"), "currentQuestion");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the exact runtime class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private View variant(int i) {
        ViewGroup card = (ViewGroup) this.<ViewGroup>v(R.id.quiz_container).getChildAt(0);
        // The variant buttons start at child 2 of the card.
        return card.getChildAt(2 + i);
    }

    private String[] texts() {
        String[] t = new String[4];
        for (int i = 0; i < 4; i++) t[i] = ((TextView) ((ViewGroup) variant(i)).getChildAt(0)).getText().toString();
        return t;
    }

    private int tapVariant(Quiz quiz, boolean right) {
        // A wrong pick is the next position modulo 4; for example, correct 3 gives 0.
        int pick = right ? quiz.getCorrect_variant() : (quiz.getCorrect_variant() + 1) % 4;
        variant(pick).performClick();
        idle(0);
        return pick;
    }

    private static int bg(View button) {
        // Reads the default colour of the background's colour state list.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }
}

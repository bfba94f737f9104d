package startup;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ru.quavilio.countries_of_the_world.App;
import ru.quavilio.countries_of_the_world.R;
import ru.quavilio.countries_of_the_world.model.Continent;
import ru.quavilio.countries_of_the_world.model.Country;
import ru.quavilio.countries_of_the_world.model.Question;
import ru.quavilio.countries_of_the_world.model.Quiz;
import ru.quavilio.countries_of_the_world.model.Wonder;
import utils.ImageUtils;

/**
 * Holds the app's data, read once from the tab-separated files in res/raw (a header line, then
 * one row a line), plus the current quiz cards and the answered sprint questions.
 */
public class AppInitializer {

    private static final int QUIZ_SIZE = 20;
    private static final int VARIANT_COUNT = 4;

    private static AppInitializer instance;

    private final List<Country> countries = new ArrayList<>();
    private final List<Continent> continents = new ArrayList<>();
    private final List<Wonder> wonders = new ArrayList<>();
    private final List<Quiz> quizzes = new ArrayList<>();
    private final List<Question> answeredQuestions = new ArrayList<>();
    private final Random random = new Random();

    public static void init() {
        instance = new AppInitializer();
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Reads the data files the first time only.
     */
    public void loadData() {
        if (!countries.isEmpty()) return;
        final Resources resources = App.getInstance().getResources();
        // Columns in the order of Country's constructor.
        for (String[] f : readRows(resources, R.raw.countries)) {
            countries.add(new Country(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14]));
        }
        for (String[] f : readRows(resources, R.raw.continents)) {
            continents.add(new Continent(f[0], f[1]));
        }
        for (String[] f : readRows(resources, R.raw.wonders)) {
            wonders.add(new Wonder(f[0], f[1], f[2]));
        }
    }

    private static List<String[]> readRows(Resources resources, int rawId) {
        final List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resources.openRawResource(rawId), StandardCharsets.UTF_8))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) rows.add(line.split("\t", -1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public List<Continent> getContinents() {
        return continents;
    }

    public List<Wonder> getWonders() {
        return wonders;
    }

    /**
     * Builds up to 20 cards of the given type (0 flags ... 8 phone codes), one a country, from
     * distinct countries of the continent at continentIndex (1 to 6 in the continents' order; 0 for
     * all countries).
     */
    public void createQuizzes(int type, int continentIndex) {
        quizzes.clear();
        final List<Country> pool = continentIndex > 0 && continentIndex <= continents.size()
                ? ImageUtils.filterByContinent(countries, continents.get(continentIndex - 1).getName())
                : new ArrayList<>(countries);
        Collections.shuffle(pool, random);
        for (Country country : pool.subList(0, Math.min(QUIZ_SIZE, pool.size()))) {
            quizzes.add(createQuiz(type, country));
        }
    }

    /**
     * Flags and emblems show the picture and capitals show the capital, each asking for the
     * country's name; the other types show the name and flag and ask for that field. The right
     * answer joins three other distinct values of the same field at a random index.
     */
    private Quiz createQuiz(int type, Country country) {
        final String answer = variantOf(type, country);
        final List<String> variants = new ArrayList<>();
        variants.add(answer);
        final List<Country> others = new ArrayList<>(countries);
        Collections.shuffle(others, random);
        for (Country other : others) {
            if (variants.size() == VARIANT_COUNT) break;
            final String value = variantOf(type, other);
            if (!variants.contains(value)) variants.add(value);
        }
        Collections.shuffle(variants, random);
        final String question;
        switch (type) {
            case 0:
                question = country.getImage();
                break;
            case 1:
                question = country.getEmblem();
                break;
            case 2:
                question = country.getCapital();
                break;
            default:
                question = country.getName();
        }
        return new Quiz(type, question, country.getImage(), variants.toArray(new String[0]), variants.indexOf(answer));
    }

    private static String variantOf(int type, Country country) {
        switch (type) {
            case 3:
                return country.getContinent();
            case 4:
                return country.getGovernment();
            case 5:
                return country.getCurrency();
            case 6:
                return country.getLanguage();
            case 7:
                return country.getDomain();
            case 8:
                return country.getTel_code();
            default:
                return country.getName();
        }
    }

    public List<Quiz> getQuizzes() {
        return quizzes;
    }

    public void clearQuizzes() {
        quizzes.clear();
    }

    public List<Question> getAnsweredQuestions() {
        return answeredQuestions;
    }

    public void addAnsweredQuestion(Question question) {
        answeredQuestions.add(question);
    }

    public void clearAnsweredQuestions() {
        answeredQuestions.clear();
    }
}

/*
 * Keeps boolean flags in a private SharedPreferences file named after the package, so they outlast
 * the process. getInstance() returns null until init() has run, and each later init() replaces the
 * instance.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import ru.quavilio.countries_of_the_world.App;

/**
 * Flags kept in the app's SharedPreferences, so they survive a restart. init() runs in
 * App.onCreate, before any getInstance().
 */
public class DataInitializer {

    private static DataInitializer instance;

    private final SharedPreferences preferences;

    private DataInitializer(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init() {
        instance = new DataInitializer(App.getInstance());
    }

    public static DataInitializer getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void put(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk later, so getBoolean
        // sees the new value straight away.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

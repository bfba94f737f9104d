// Stand-in for AppMetrica: sends nothing; keeps the activation and the class names of the
// activities it sees resumed in memory, with getters and reset() for tests.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class YandexMetrica {
    private static YandexMetricaConfig config;
    private static final List<String> resumed = new ArrayList<>();
    private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity a) {
            resumed.add(a.getClass().getName());
        }

        public void onActivityCreated(Activity a, Bundle b) {
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityPaused(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        public void onActivityDestroyed(Activity a) {
        }
    };

    /**
     * The context is ignored here, unlike the real library, which starts with it and begins
     * sending reports.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
    }

    public static void enableActivityAutoTracking(Application app) {
        app.unregisterActivityLifecycleCallbacks(TRACKER); // registered once per app
        app.registerActivityLifecycleCallbacks(TRACKER);
    }

    public static YandexMetricaConfig getActivatedConfig() {
        return config;
    }

    public static List<String> getTrackedActivities() {
        return new ArrayList<>(resumed);
    }

    public static void reset() {
        config = null;
        resumed.clear();
    }
}

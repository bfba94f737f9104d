/*
 * Entry point for the application process: it starts YandexMetrica analytics and the app's data
 * and startup setup, and keeps a static handle to itself.
 */
package ru.quavilio.countries_of_the_world;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import base.BaseApplication;

import data.DataInitializer;
import startup.AppInitializer;

public class App extends BaseApplication {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned before the initializers run, so getInstance already returns
        // this object while they run; before onCreate it returns null.
        instance = this;
        initYandexMetrica();
        DataInitializer.init();
        AppInitializer.init();
    }

    public static App getInstance() {
        return instance;
    }

    private void initYandexMetrica() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }
}

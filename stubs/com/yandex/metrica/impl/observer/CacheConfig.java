// Stand-in for AppMetrica's lookup settings: where the key comes from and the fallback value.
package com.yandex.metrica.impl.observer;

final class CacheConfig {
    final KeySource keySource;
    final Fallback fallback;

    CacheConfig(KeySource keySource, Object fallback) {
        this.keySource = keySource;
        this.fallback = new Fallback(fallback);
    }

    interface KeySource {
        String getKey();
    }

    static final class Fallback {
        final Object value;

        Fallback(Object value) {
            this.value = value;
        }
    }
}

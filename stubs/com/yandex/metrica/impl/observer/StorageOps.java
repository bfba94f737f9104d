// Stand-in for AppMetrica's hidden-string storage: nothing is stored or decoded here, so every
// lookup finds nothing and fetch gives the fallback back as given.
package com.yandex.metrica.impl.observer;

final class StorageOps {
    private static final Entry NONE = new Entry();

    static Entry lookup(String name, byte[] key) {
        return NONE;
    }

    static Entry lookupAlternate(String name, byte[] key) {
        return NONE;
    }

    static final class Entry {
        Object fetch(Object fallback) {
            return fallback;
        }
    }
}

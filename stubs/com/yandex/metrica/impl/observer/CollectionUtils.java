// Stand-in for AppMetrica's collection helpers.
package com.yandex.metrica.impl.observer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Gives a collection's size or the fallback, plus empty lists.
 */
final class CollectionUtils {
    static final CollectionUtils INSTANCE = new CollectionUtils();

    int collectionSizeOrDefault(Iterable<?> items, int fallback) {
        return items instanceof Collection<?> c ? c.size() : fallback;
    }

    <T> List<T> emptyList() {
        return Collections.emptyList();
    }
}

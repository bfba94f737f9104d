// Stand-in for AppMetrica's lookup cache owner; the stand-in lookups keep nothing to coordinate.
package com.yandex.metrica.impl.observer;

final class CacheCoordinator {
}

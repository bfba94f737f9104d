/*
 * Resolves a string key through StorageOps.lookupAlternate, keyed by bytes from the config's key
 * source, and passes the config's fallback value to fetch.
 */
package com.yandex.metrica.impl.observer;

class LookupStepTwo implements Function {

    final CacheConfig config;

    @Override
    public Object resolve(Object key) {
        return StorageOps.lookupAlternate((String) key, ByteUtils.toBytes(config.keySource.getKey())).fetch(config.fallback.value);
    }

    LookupStepTwo(CacheCoordinator coordinator, CacheConfig config) {
        this.config = config;
    }
}

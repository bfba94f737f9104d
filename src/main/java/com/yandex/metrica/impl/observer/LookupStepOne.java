/*
 * Resolves a string key through StorageOps.lookup, keyed by bytes from the config's key source,
 * and passes the config's fallback value to fetch.
 */
package com.yandex.metrica.impl.observer;

class LookupStepOne implements Function {

    final CacheConfig config;

    @Override
    public Object resolve(Object key) {
        return StorageOps.lookup((String) key, ByteUtils.toBytes(config.keySource.getKey())).fetch(config.fallback.value);
    }

    LookupStepOne(CacheCoordinator coordinator, CacheConfig config) {
        this.config = config;
    }
}

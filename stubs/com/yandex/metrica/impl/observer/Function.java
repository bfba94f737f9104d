// Stand-in for AppMetrica's lookup step contract.
package com.yandex.metrica.impl.observer;

interface Function {
    Object resolve(Object key);
}

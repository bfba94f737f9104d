// Stand-in for AppMetrica's byte helper: a key as UTF-8 bytes.
package com.yandex.metrica.impl.observer;

import java.nio.charset.StandardCharsets;

final class ByteUtils {
    static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}

// Stand-in for AppMetrica's keep-out-of-line marker; it changes nothing here.
package com.yandex.metrica;

public @interface DoNotInline {
}

/*
 * Holds an error message and an optional cause, plus a lazily initialized value built from this
 * instance.
 */
package io.appmetrica.analytics.push.provider.firebase.impl;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class b {
    public final String a;
    public final Throwable b;
    public final Lazy c;

    public b(String message, Throwable cause) {
        this.a = message;
        this.b = cause;
        // The lazy delegate computes its value only on first access, not during construction.
        this.c = LazyKt.lazy(new a(this));
    }

    // Kotlin default-arguments constructor: bit 1 defaults the message, bit 2 the cause
    public b(String message, Throwable cause, int defaultsMask) {
        // A set bit replaces that argument with null.
        this((defaultsMask & 1) != 0 ? null : message, (defaultsMask & 2) != 0 ? null : cause);
    }
}

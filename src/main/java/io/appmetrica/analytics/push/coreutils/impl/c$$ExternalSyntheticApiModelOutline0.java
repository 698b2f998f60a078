package io.appmetrica.analytics.push.coreutils.impl;

/**
 * Abstract with no members, so it can be neither instantiated nor called.
 */
public abstract class c$$ExternalSyntheticApiModelOutline0 {
}

package me.ralverex.ralverex;

/**
 * Build constants, as the Android build would generate them for a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}

// A stand-in for Firebase Crashlytics, because under Robolectric no library manifest is merged, so
// Firebase's component registrars are never found and the real getInstance() throws. Crash
// reports go nowhere: log() does nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
    }
}

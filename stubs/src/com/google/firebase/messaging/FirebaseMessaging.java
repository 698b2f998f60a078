// A stand-in for Firebase Messaging, because under Robolectric no library manifest is merged, so
// Firebase's component registrars are never found and the real getInstance() throws. There is no
// Firebase server to hand out a push token: getToken() fails as offline, unless a test sets one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    /** Test-only hook: the token that getToken() answers. Null (offline) by default. */
    public static String testToken;

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return testToken == null ? Tasks.forException(new IOException("offline")) : Tasks.forResult(testToken);
    }
}

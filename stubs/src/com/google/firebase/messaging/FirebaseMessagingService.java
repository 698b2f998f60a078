// A stand-in for Firebase Messaging's service, because under Robolectric no library manifest is
// merged, so Firebase's component registrars are never found and the real Firebase Messaging
// cannot start. A push is delivered by calling onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}

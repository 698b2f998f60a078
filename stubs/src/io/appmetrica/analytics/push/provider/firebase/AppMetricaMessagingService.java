// A stand-in for AppMetrica's push service (io.appmetrica.analytics:push), because the registry
// does not serve it. No AppMetrica push server reaches this app, so no push is AppMetrica's and
// tokens and pushes handed to it go nowhere.
package io.appmetrica.analytics.push.provider.firebase;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class AppMetricaMessagingService {

    public static boolean isNotificationRelatedToSDK(RemoteMessage message) {
        return false;
    }

    public void processToken(Context context, String token) {
    }

    public void processPush(Context context, RemoteMessage message) {
    }
}

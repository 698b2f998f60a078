// A stand-in for the Intercom SDK (io.intercom.android:intercom-sdk), because the registry cannot
// resolve it (its Compose BOM is not served) and Intercom is an outside chat service: this client
// keeps the user's attributes and the events logged, in memory, and sends nothing anywhere.
package io.intercom.android.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Intercom {
    private static final Intercom client = new Intercom();

    /** The attributes set so far and the names of the events logged, oldest first. */
    public final Map<String, Object> userAttributes = new HashMap<>();
    public final List<String> loggedEvents = new ArrayList<>();

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
    }

    /** The one client; usable before initialize, as nothing is sent. */
    public static Intercom client() {
        return client;
    }

    public void logEvent(String eventName, Map<String, ?> metaData) {
        loggedEvents.add(eventName);
    }

    public void updateUser(UserAttributes userAttributes) {
        this.userAttributes.putAll(userAttributes.customAttributes);
    }
}

// A stand-in for Firebase Messaging's push message, because Firebase Messaging cannot run here
// (see FirebaseMessaging.java). It reads a push from a Bundle: the app's data are the String
// entries, and the "google." entries carry the delivery fields (priority "high" or "normal",
// sent_time in ms, ttl in s).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public int getPriority() {
        return priority(bundle.getString("google.priority"));
    }

    public int getOriginalPriority() {
        return priority(bundle.getString("google.original_priority", bundle.getString("google.priority")));
    }

    public long getSentTime() {
        return parse(bundle.get("google.sent_time"));
    }

    public int getTtl() {
        return (int) parse(bundle.get("google.ttl"));
    }

    private static int priority(String value) {
        return "high".equals(value) ? PRIORITY_HIGH : "normal".equals(value) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
    }

    private static long parse(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Provides start, event logging and stop hooks; as shown, each method returns without using its
 * arguments.
 */
package me.ralverex.ralverex.features.events;

import java.util.Map;

import me.ralverex.ralverex.features.common.presenter.PresenterInterface;

public class AnalyticsEventsHandler {
    public void onStart() {
    }

    public void logEvent(String eventName, Map instances) {
    }

    public void onStop(PresenterInterface presenter) {
    }
}

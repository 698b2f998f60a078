/*
 * Holds the analytics events log for display; adding an event marks the log stale and notifies
 * listeners.
 */
package me.ralverex.ralverex.features.dev.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.utils.Analytics

class AnalyticsEvents : RequestBase() {

    private var isChanged = false

    // Reloaded lazily from analytics only after a new event has been added
    var eventsLog: List<Analytics.Event> = emptyList()
        get() {
            if (isChanged) {
                field = App.injector.analytics.getEventsLog()
                isChanged = false
            }
            return field
        }
        private set

    fun onAnalyticsEventAdded() {
        // The flag is set before notifying, so any listener that reads eventsLog gets the
        // refreshed log.
        isChanged = true
        notifyListeners()
    }
}

/*
 * Shows the log held by the app-wide AnalyticsEvents instance and redraws it whenever that
 * instance reports a state update. The companion holds a boolean preference, false by default,
 * that DevPresenter reads and writes.
 */
package me.ralverex.ralverex.features.dev.presenter

import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.dev.model.AnalyticsEvents
import me.ralverex.ralverex.features.dev.view.AnalyticsEventsActivity

class AnalyticsEventsPresenter : BasePresenter(), AnalyticsEventsPresenterInterface {
    companion object {
        val isDevAnalyticsEventsLogEnabledPreference = App.injector.getBooleanPreference("isDevAnalyticsEventsLogEnabled", false)
    }

    private lateinit var activity: AnalyticsEventsActivity
    private lateinit var analyticsEvents: AnalyticsEvents

    /**
     * Content is shown from the start, since the log is read directly and no request is started
     * here.
     */
    public override fun isContentViewHiddenInitial(): Boolean = false

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as AnalyticsEventsActivity

        // Uses the injector's shared instance instead of a restored view model, so the log read
        // here is the app-wide one.
        analyticsEvents = App.injector.analyticsEvents

        registerRequestListener(analyticsEvents, analyticsEventsListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        updateView()
    }

    private fun updateView() {
        activity.updateEvents(analyticsEvents.eventsLog)
    }

    private val analyticsEventsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updateView()
        }
    }
}

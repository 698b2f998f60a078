/*
 * Shows the list of A/B tests and lets a developer pick a segment, restarting the app on exit if
 * the segment changed. Both request models are restored or created, and get their listeners, in
 * onViewCreationStarted, so that onViewCreationFinished can start loading tests and fill the view.
 * The tests listener redraws the list and drives the initial spinner, while the segment listener
 * only reports how a set request went. onFinishing compares the view's selection with the
 * configured segment to decide on a restart.
 */
package me.ralverex.ralverex.features.dev.presenter

import android.content.Intent
import android.os.Bundle
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.dev.model.ABTests
import me.ralverex.ralverex.features.dev.model.ABTestsSetSegment
import me.ralverex.ralverex.features.dev.view.AbTestsActivity

class AbTestsPresenter : BasePresenter(), AbTestsPresenterInterface {
    private lateinit var activity: AbTestsActivity
    private lateinit var abTests: ABTests
    private lateinit var setAbSegment: ABTestsSetSegment

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as AbTestsActivity

        // Each model is keyed by its class name, so the same key finds it again after recreation.
        abTests = restoreOrCreateViewModel(ABTests::class.java.name, Creator { ABTests() })
        setAbSegment = restoreOrCreateViewModel(ABTestsSetSegment::class.java.name, Creator { ABTestsSetSegment() })

        registerRequestListener(abTests, abTestsListener)
        registerRequestListener(setAbSegment, setAbSegmentListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        abTests.requestAbTests()

        // Pre-selects the configured segment only on first creation, not when recreated from saved
        // state; a configured -1 leaves nothing selected.
        if (savedInstanceState == null) {
            if (config.abTest.segment != -1) {
                activity.setSegment(config.abTest.segment)
            }
        }

        updateView()
    }

    /**
     * Content counts as visible once the tests list is non-null, that is, after the first
     * successful load.
     */
    override fun isContentVisible(): Boolean = abTests.abTests != null

    override fun onFinishing() {
        super.onFinishing()

        // Any pending set request is aborted before the restart decision.
        setAbSegment.abort()

        val initialSegment = config.abTest.segment
        val selectedSegment = activity.selectedSegment

        // Restart the app so the changed segment takes effect
        if ((selectedSegment ?: -1) != initialSegment) {
            // A null selection counts as -1. With config -1 and no selection nothing happens,
            // while config 1 and selection 2 relaunch the splash screen in a cleared task and then
            // end this process.
            val intent = Intent(context, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    override fun onSegmentChanged(newSegment: Int) {
        setAbSegment.requestSetAbSegment(newSegment)
    }

    private fun updateView() {
        updateContentVisibility()

        if (isContentVisible()) {
            activity.updateTests(abTests.abTests)
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The initial spinner shows only while the first load runs; a refresh with tests already
        // shown leaves it hidden.
        val isInitialProgressVisible = (abTests.abTests == null) && (abTests.isUpdating)
        setInitialProgressVisibility(isInitialProgressVisible)
    }

    private val abTestsListener = object : RequestBase.Listener {
        override fun onStateUpdated() = updateView()
        override fun onError(error: RequestError) = activity.showErrorSnackBarWithRetryOnNetworkError(error) { abTests.requestAbTests() }
        override fun updateProgress() = updateProgressVisibility()
    }

    private val setAbSegmentListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() = Toast.showToast("A/B segment successfully changed")
        override fun onError(error: RequestError) {
            activity.showErrorSnackBarWithRetryOnNetworkError(error) {
                // The retry sends whatever segment is selected when retry is tapped, not
                // necessarily the one that failed.
                setAbSegment.requestSetAbSegment(activity.selectedSegment!!)
            }
        }
    }

}

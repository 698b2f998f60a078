/*
 * Drives a splash screen that requests config, install referrer and deeplink attributes, waits for
 * them to finish updating, and then opens the next screen through the subclass's startActivity.
 * All three listeners funnel into startActivityIfRequired. That method proceeds only when none of
 * the requests is updating. It also makes sure the splash has been shown for at least 800 ms, then
 * schedules a single coroutine job. Stopping the screen cancels that pending job, and the next
 * onStart checks again. A companion flag shared by all instances makes the data requests run on a
 * fresh creation rather than on every restart.
 */
package me.ralverex.ralverex.features.common.presenter

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.DeeplinkAttributes
import me.ralverex.ralverex.features.common.model.PlayInstallReferrer
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.view.BaseSplashActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.Facebook
import me.ralverex.ralverex.utils.CommonUtils

abstract class BaseSplashPresenter : BasePresenter(), PresenterInterface {

    lateinit var activity: BaseSplashActivity
    lateinit var playInstallReferrer: PlayInstallReferrer
    lateinit var deeplinkAttributes: DeeplinkAttributes
    /**
     * Pending delayed launch of the next screen; null when none is scheduled or it has already
     * started running.
     */
    private var startActivityJob: Job? = null
    /**
     * Makes the three listeners register only once per presenter instance, however many times
     * onStart is called.
     */
    private var isFirstOnStart = true
    private var creationTime: Long = 0

    private val configListener = object: RequestBase.Listener {

        override fun onStateUpdatedNotUpdating() {
            startActivityIfRequired()
        }
    }

    private val playInstallReferrerListener = object : RequestBase.Listener {

        override fun onStateUpdatedNotUpdating() {
            startActivityIfRequired()
        }
    }

    private val deeplinkAttributesListener = object : RequestBase.Listener {

        override fun onStateUpdatedNotUpdating() {
            startActivityIfRequired()
        }
    }

    /**
     * Clears its own reference first, so abortStartActivityJob no longer targets a job that is
     * already running.
     */
    private val startActivity: suspend CoroutineScope.() -> Unit = {
        startActivityJob = null
        startActivity()
        analytics.tagScreen("Splash")
    }

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)
        activity = getActivity() as BaseSplashActivity
        creationTime = CommonUtils.getCurrentTimeMillisForDuration()
        playInstallReferrer = App.injector.playInstallReferrer
        deeplinkAttributes = restoreOrCreateViewModel(DeeplinkAttributes::class.java.name, Creator { DeeplinkAttributes() }) as DeeplinkAttributes

        // Only a fresh creation, not one restored from saved state, triggers new data requests.
        if (savedInstanceState == null) {
            isNeedToRequestData = true

            App.injector.models.onSplashViewCreationStarted()
        }

        Toast.showToastDebug("App's build number: ${CommonUtils.getVersionCode(context)}")
    }

    override fun onStart() {
        if (isFirstOnStart) {
            isFirstOnStart = false
            registerRequestListener(config, configListener)
            registerRequestListener(playInstallReferrer, playInstallReferrerListener)
            registerRequestListener(deeplinkAttributes, deeplinkAttributesListener)
        }
        super.onStart()

        if (isNeedToRequestData) {
            isNeedToRequestData = false
            models.abortAndClearIfRequiredRequestsForDeeplink(false)
            config.requestConfig()
            playInstallReferrer.clear()
            playInstallReferrer.requestDeeplinkIfRequired()
            // Only https links whose path starts with the app-links prefix are used, and the text
            // after the prefix is passed on. For example, prefix /x with path /x/abc passes /abc.
            if (intent.data != null &&
                    intent.data!!.scheme == "https" &&
                    intent.data!!.path != null &&
                    intent.data!!.path!!.startsWith(context.getString(R.string.app_links_path_prefix))) {
                deeplinkAttributes.requestDeeplinkAttributes(intent.data!!.path!!.substring(context.getString(R.string.app_links_path_prefix).length))
            }

            App.injector.openDatabaseModel.requestOpenDatabaseIfRequired(true)
            if (App.injector.config.isShowStoreAtLaunchActive) {
                App.injector.categories.requestWeeklyDealsProductsIfPossible()
            }
        }
        // Runs even when nothing was requested, so a restart whose requests have already finished
        // still moves on.
        startActivityIfRequired()
    }

    override fun onResume() {
        super.onResume()

        Facebook.onSplashResume()
    }

    override fun onStop() {
        super.onStop()
        // Cancels any pending launch so the next screen is not opened while the splash is stopped.
        abortStartActivityJob()
    }

    override fun isInAppViewVisible(): Boolean = false

    override fun isContentViewHiddenInitial(): Boolean = false

    private fun startActivityIfRequired() {
        if (!config.isUpdating &&
                !playInstallReferrer.isUpdating &&
                !deeplinkAttributes.isUpdating &&
                !activity.isFinishing) {
            abortStartActivityJob()
            // Keeps the splash screen shown for at least 800 ms after creation
            val timeDiff = CommonUtils.getCurrentTimeMillisForDuration() - creationTime
            // For example, created 300 ms ago gives an 800 − 300 = 500 ms delay, while anything
            // past 800 ms launches with no delay.
            if (timeDiff > 800) {
                startActivityJob = CommonUtils.launchDelayed(0, startActivity)
            } else {
                startActivityJob = CommonUtils.launchDelayed(800 - timeDiff, startActivity)
            }
        }
    }

    private fun abortStartActivityJob() {
        startActivityJob?.let {
            it.cancel()
            startActivityJob = null
        }
    }

    abstract fun startActivity()

    companion object {
        // Shared by all instances, so its value carries over when the presenter is recreated.
        private var isNeedToRequestData = true
    }
}

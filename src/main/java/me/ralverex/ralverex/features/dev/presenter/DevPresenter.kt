/*
 * Backs the developer screen: once the view is created it fills in build, device and account
 * details, then reacts to clicks by copying values, opening the A/B tests and analytics screens,
 * restarting via the splash screen, or copying the app data directory to and from external
 * storage. The companion check for a separate unlocker app takes any Context and needs no
 * presenter. Access token and user id are set only when the injector reports an authorized user.
 */
package me.ralverex.ralverex.features.dev.presenter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.facebook.stetho.Stetho
import java.io.File
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.Storage
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.view.SplashActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.dev.view.AbTestsActivity
import me.ralverex.ralverex.features.dev.view.AnalyticsEventsActivity
import me.ralverex.ralverex.features.dev.view.DevActivity
import me.ralverex.ralverex.utils.CommonUtils

class DevPresenter : BasePresenter(), DevPresenterInterface {
    companion object {
        /**
         * Returns true only if the named receiver in that package exists and the package shares
         * this app's signature; an empty receiver query returns false before signatures are
         * checked.
         */
        fun isDevUnlockerApplicationExists(context: Context): Boolean {
            val intent = Intent("me.ralverex.devunlocker.UNLOCK")
            intent.setClassName("me.ralverex.devunlocker", "me.ralverex.devunlocker.Receiver")
            val pm = context.packageManager
            val receivers = pm.queryBroadcastReceivers(intent, 0)

            if (receivers.isEmpty()) {
                return false
            }

            val result = pm.checkSignatures(CommonUtils.getPackageName(context), "me.ralverex.devunlocker")
            return result == PackageManager.SIGNATURE_MATCH
        }
    }

    private lateinit var activity: DevActivity
    private lateinit var storage: Storage

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as DevActivity

        storage = App.injector.storage
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        activity.setSegment(config.abTest.segment)
        activity.setVersionName(CommonUtils.getVersionName(App.injector.applicationContext))
        activity.setPackageName(CommonUtils.getPackageName(App.injector.applicationContext))
        activity.setUuid(App.injector.userUUID!!)
        // Token and id rows are shown only when authorized, and their values are read with !! only
        // in the authorized branch below.
        activity.setAccessTokenVisibility(App.injector.isAuthorized)
        activity.setUserIdVisibility(App.injector.isAuthorized)
        activity.setDeviceId(CommonUtils.getDeviceId(App.injector.applicationContext))
        if (App.injector.isAuthorized) {
            activity.setAccessToken(App.injector.token.accessToken!!)
            activity.setUserId(App.injector.profile.data!!.id)
        }
        activity.setAnalyticsEventsLoggingChecked(AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.get())
        Stetho.initializeWithDefaults(App.injector.applicationContext)
    }

    override fun isContentViewHiddenInitial(): Boolean = false

    override fun onAbTestsClicked() {
        startActivity(Intent(context, AbTestsActivity::class.java))
    }

    override fun onAnalyticsEventsClicked() {
        // The dev screen finishes first; then, from API N up to but not including S_V2, a
        // split-screen hint appears when not in multi-window mode.
        activity.finish()
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2)) {
            if (!activity.isInMultiWindowModeSafe()) {
                Toast.showToast("Try to open app in split screen mode", true)
            }
        }
        val intent = Intent(context, AnalyticsEventsActivity::class.java)
        // From S_V2 the log always opens adjacent in a new task; from N only when already in
        // multi-window, so API 30 in full screen gets flags 0; below N always 0.
        val intentFlags = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 -> (Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT or Intent.FLAG_ACTIVITY_NEW_TASK)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> if (activity.isInMultiWindowModeSafe()) (Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT or Intent.FLAG_ACTIVITY_NEW_TASK) else 0
            else -> 0
        }
        intent.addFlags(intentFlags)
        startActivity(intent)
    }

    override fun onAnalyticsEventsLoggingCheckedChanged() {
        // The preference is flipped only when it differs from the checkbox, which makes it match:
        // stored false and checked true gives true, while a repeat event with both true changes
        // nothing.
        if (AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.get() == activity.isAnalyticsEventsLoggingChecked()) {
            return
        }
        AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.set(!AnalyticsEventsPresenter.isDevAnalyticsEventsLogEnabledPreference.get())
    }

    override fun onUuidCopyClicked() {
        CommonUtils.putStringIntoClipboard(context, "uuid", App.injector.userUUID)
        Toast.showToast(R.string.common_copied_to_clipboard)
    }

    override fun onAccessTokenCopyClicked() {
        CommonUtils.putStringIntoClipboard(context, "access token", App.injector.token.accessToken)
        Toast.showToast(R.string.common_copied_to_clipboard)
    }

    override fun onUserIdCopyClicked() {
        CommonUtils.putStringIntoClipboard(context, "id", App.injector.profile.data!!.id.toString())
        Toast.showToast(R.string.common_copied_to_clipboard)
    }

    override fun onDeviceIdCopyClicked() {
        CommonUtils.putStringIntoClipboard(context, "id", CommonUtils.getDeviceId(App.injector.applicationContext))
        Toast.showToast(R.string.common_copied_to_clipboard)
    }

    override fun onRestartClicked() {
        // Starts the splash screen on top of the current task; unlike the A/B tests exit path, the
        // process is not killed.
        startActivity(Intent(context, SplashActivity::class.java))
    }

    override fun onExportInternalStorageClicked() {
        try {
            // The export target is internal_storage under the app's external files dir; it is
            // created if absent and emptied before the data directory is copied in, so stale files
            // do not remain.
            val exportDirectory = File("${context.getExternalFilesDir(null)}" + File.separator + "internal_storage")
            exportDirectory.mkdirs()
            storage.clearDirectory(exportDirectory)
            val importDirectory = File(context.applicationInfo.dataDir)
            storage.copyDirectory(importDirectory, exportDirectory)
            Toast.showToast("Completed successfully")
        } catch (e: Exception) {
            Toast.showToast("Error occurred")
        }
    }

    override fun onImportInternalStorageClicked() {
        try {
            // Import copies the exported folder back over the data directory without clearing it
            // first, so files absent from the export stay in place.
            val importDirectory = File("${context.getExternalFilesDir(null)}" + File.separator + "internal_storage")
            val exportDirectory = File(context.applicationInfo.dataDir)
            storage.copyDirectory(importDirectory, exportDirectory)
            Toast.showToast("Completed successfully")
        } catch (e: Exception) {
            Toast.showToast("Error occurred")
        }
    }
}

/*
 * Drives the notification-permission prompts for one screen. It decides whether to show a
 * persuasion dialog and at which stage, asks the system for POST_NOTIFICATIONS or opens
 * notification settings, and reacts to the outcome. The dialog stage, the retry interval and the
 * system-prompt stage are stored in preferences. Which dialog is up and whether a request is
 * pending are per-instance flags, saved to and restored from the Bundle. A grant can start the
 * activation request, whose success listener shows a thank-you dialog and sends guests to sign-up
 * through AuthorizationFeature. Hosts call one of the show...IfRequired methods and get results
 * through Listener, while observer callbacks feed permission and settings results back in.
 */
package me.ralverex.ralverex.features.common.presenter

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlin.math.min
import me.ralverex.ralverex.App.Companion.injector
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.Transaction
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.view.NotificationsPermissionDialogFeature
import me.ralverex.ralverex.features.profile.model.NotificationsPermissionActivateRequest
import me.ralverex.ralverex.features.shop.view.StoreFragment
import me.ralverex.ralverex.features.weekly_drop.presenter.HintDropsFeature
import me.ralverex.ralverex.features.weekly_drop.view.MainFragmentOld
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.NotificationUtils

/**
 * Each permission-request dialog this class opens is given this instance as its listener. The
 * instance is also added as a presenter observer in init, so it receives permission results,
 * activity results and state-saving calls.
 */
class NotificationsPermissionFeature(
    private val presenter: BasePresenterInterface,
    savedInstanceState: Bundle?,
    private val source: NotificationsPermissionSource,
    val listener: Listener,
) : LifecycleObserver(),
    NotificationsPermissionDialogFeature.NotificationPermissionDialogListener {
    /**
     * These preferences belong to the companion, so every instance, whatever its source, reads and
     * writes the same stored stages.
     */
    companion object {
        /**
         * Stage of the system prompt. It is null or Initial before any denial and SecondTry after
         * the first denial. A later denial stores GoToSettings, which makes
         * isEnableNotificationsButton return false.
         */
        private val permissionSystemStatePreference =
            injector.getEnumPreference(
                "notificationPermissionsDialogState",
                NotificationPermissionsSystemState::class.java,
                null
            )
        /**
         * Stage of the persuasion dialog, null until the first one is shown. A dismissal moves
         * CatchFreeDrops to EnableNotifications. A system denial while activation is still unknown
         * stores YouMissing5.
         */
        private val permissionStatePreference =
            injector.getEnumPreference(
                "notificationPermissionsDialogWithBonusesState",
                NotificationsPermissionDialogFeature.NotificationsPermissionDialogState::class.java,
                null
            )

        /**
         * On API 33 or higher, for version codes up to 3371, this forces the system stage to
         * SecondTry, so the next denial goes straight to GoToSettings. The write goes through the
         * caller's transaction.
         */
        fun onAppUpdated(versionCode: Int, transaction: TransactionInterface) {
            if (versionCode <= 3371 && Build.VERSION.SDK_INT >= 33) {
                transaction.put(
                    permissionSystemStatePreference,
                    NotificationPermissionsSystemState.SecondTry
                )
            }
        }

        /**
         * Initial is never written in this class; a null value is handled the same as Initial in
         * the denial branch.
         */
        enum class NotificationPermissionsSystemState {
            Initial, SecondTry, GoToSettings,
        }
    }

    /**
     * Optional hint collaborator set after construction; every use goes through ?. so nothing
     * happens while it is unset.
     */
    private var hintDropsFeature: HintDropsFeature? = null
    /**
     * isActivatedSuccessfully on this request is null while the outcome is unknown, and that null
     * check decides several branches below.
     */
    private val notificationsPermissionActivateRequest: NotificationsPermissionActivateRequest = injector.notificationsPermissionActivateRequest
    /**
     * Time the main dialog was last shown or acted on; the 0 default makes the first elapsed-time
     * check see the whole current clock value.
     */
    private val permissionDialogLastShownTimePreference = injector.getLongPreference("notificationPermissionsDialogLastShownTime", 0)
    /**
     * Wait between main dialogs, starting at 12 h (43,200,000 ms) and doubled after denials up to
     * 48 h by updateDialogDeltaNextShowTime.
     */
    private val permissionDialogDeltaNextShowTimePreference = injector.getLongPreference("notificationPermissionsDialogDeltaNextShowTime", 12 * 60 * 60 * 1000L)
    val analytics: Analytics = injector.analytics
    /**
     * Sign-up flow started from the thanks dialogs. On success it shows the coins-unlocked dialog,
     * whose buttons pass isTrackOrderDialogShown as read at click time.
     */
    val authorizationFeature: AuthorizationFeature = AuthorizationFeature(presenter, savedInstanceState, object : AuthorizationFeature.Listener() {
        override fun onAuthorized() {
            // The second argument is true only for the Home source. Analytics below logs Spend for
            // Home and KeepShopping otherwise, in line with that flag.
            NotificationsPermissionDialogFeature.showCoinsUnlockedDialog(
                presenter.activity,
                source == NotificationsPermissionSource.Home,
                object : NotificationsPermissionDialogFeature.CoinsUnlockedDialogListener {
                    override fun onCoinsUnlockedDialogSpendClicked() {
                        analytics.notificationsPermissionCoinsUnlockedDialogClicked(
                            Analytics.NotificationsPermissionCoinsUnlockedDialogClick.Spend
                        )
                        listener.onCoinsUnlockedDialogSpendClicked(isTrackOrderDialogShown)
                    }

                    override fun onCoinsUnlockedDialogKeepShoppingClicked() {
                        analytics.notificationsPermissionCoinsUnlockedDialogClicked(
                            Analytics.NotificationsPermissionCoinsUnlockedDialogClick.KeepShopping
                        )
                        listener.onCoinsUnlockedDialogKeepShoppingClicked(isTrackOrderDialogShown)
                    }

                    override fun onCoinsUnlockedDialogDismissed() {
                        analytics.notificationsPermissionCoinsUnlockedDialogClicked(
                            Analytics.NotificationsPermissionCoinsUnlockedDialogClick.Dismiss
                        )
                        listener.onCoinsUnlockedDialogDismissed(isTrackOrderDialogShown)
                    }
                })
            analytics.notificationsPermissionCoinsUnlockedDialogShown(
                if (source == NotificationsPermissionSource.Home) {
                    Analytics.NotificationsPermissionCoinsUnlockedDialogState.Spend
                } else {
                    Analytics.NotificationsPermissionCoinsUnlockedDialogState.KeepShopping
                }
            )
        }

        override fun onAuthorizationCancel() {
            listener.onAuthorizationCancel(isTrackOrderDialogShown)
        }
    }, "NotificationsPermissionFeature $source", null, Analytics.Source.NotificationsPermission)
    /**
     * True from requestNotificationsPermissionActivate until the listener sees success or an
     * error; it also serves as the progress flag.
     */
    private var isActivateRequestStarted: Boolean = false
    /**
     * Set only by the track-order dialog. It routes clicks, dismissals and results to the
     * track-order callbacks and keeps the main dialog's timers untouched.
     */
    var isTrackOrderDialogShown: Boolean = false
    /**
     * Set only by the spin-and-win dialog. It sends its results to
     * onNotificationPermissionsSpinAndWinDialogClosed and keeps the main dialog's timers and hint
     * calls out of it.
     */
    private var isSpinAndWinReceiveUpdatesDialogShown: Boolean = false
    /**
     * Set just before the system prompt or settings screen is launched and cleared on the first
     * result, so a result with no pending request here is ignored.
     */
    private var isNotificationsPermissionRequested: Boolean = false
    /**
     * Listener for the activation request, registered with the presenter in init.
     */
    private val notificationsPermissionActivateRequestListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            // Acts only for a request started here. It clears the flag first, so later state
            // updates don't show the thanks dialog again.
            if (isActivateRequestStarted) {
                isActivateRequestStarted = false
                // A false or null outcome just ends the request, with no dialog.
                if (notificationsPermissionActivateRequest.isActivatedSuccessfully == true) {
                    if (source == NotificationsPermissionSource.Home) {
                        // For the Home source the options menu is invalidated so it is rebuilt
                        // after activation.
                        presenter.invalidateOptionsMenu()
                    }
                    if (isTrackOrderDialogShown) {
                        // The track-order flow gets its own thanks dialog. The flag argument is
                        // true for guests, and analytics logs Register for guests and Ok
                        // otherwise.
                        NotificationsPermissionDialogFeature.showTrackOrderThanksForEnablingNotificationsDialog(
                            presenter.activity,
                            !injector.isAuthorized,
                            object : NotificationsPermissionDialogFeature.TrackOrderThanksForEnablingNotificationsDialogListener {
                                override fun onTrackOrderThanksForEnablingNotificationsDialogOkClicked() {
                                    analytics.notificationsPermissionTrackOrderThanksDialogClicked(
                                        Analytics.NotificationsPermissionTrackOrderThanksDialogClick.Ok
                                    )
                                    listener.onTrackOrderThanksForEnablingNotificationsDialogOkClicked()
                                }

                                override fun onTrackOrderThanksForEnablingNotificationsDialogRegisterClicked() {
                                    analytics.notificationsPermissionTrackOrderThanksDialogClicked(
                                        Analytics.NotificationsPermissionTrackOrderThanksDialogClick.Register
                                    )
                                    // Register starts sign-up; success ends in
                                    // authorizationFeature's onAuthorized above.
                                    authorizationFeature.onSignUpClicked()
                                }

                                override fun onTrackOrderThanksForEnablingNotificationsDialogDismissed() {
                                    analytics.notificationsPermissionTrackOrderThanksDialogClicked(
                                        Analytics.NotificationsPermissionTrackOrderThanksDialogClick.Dismiss
                                    )
                                    listener.onTrackOrderThanksForEnablingNotificationsDialogDismissed()
                                }
                            }
                        )
                        analytics.notificationsPermissionTrackOrderThanksDialogShown(
                            if (injector.isAuthorized) {
                                Analytics.NotificationsPermissionTrackOrderThanksDialogState.Ok
                            } else {
                                Analytics.NotificationsPermissionTrackOrderThanksDialogState.Register
                            }
                        )
                    } else {
                        // Example: a signed-in user from WeeklyDrop gets KeepShopping. A signed-in
                        // user from Home or SpinAndWin gets Spend, and any guest gets Register.
                        val dialogState =
                            if (injector.isAuthorized) {
                                if (source == NotificationsPermissionSource.WeeklyDrop) {
                                    NotificationsPermissionDialogFeature.ThanksForEnablingNotificationsDialogState.KeepShopping
                                } else {
                                    NotificationsPermissionDialogFeature.ThanksForEnablingNotificationsDialogState.Spend
                                }
                            } else {
                                NotificationsPermissionDialogFeature.ThanksForEnablingNotificationsDialogState.Register
                            }
                        NotificationsPermissionDialogFeature.showThanksForEnablingNotificationsDialog(
                            presenter.activity,
                            dialogState,
                            object : NotificationsPermissionDialogFeature.ThanksForEnablingNotificationsDialogListener {
                                override fun onThanksForEnablingNotificationsDialogSpendClicked() {
                                    analytics.notificationsPermissionThanksForEnablingDialogClicked(
                                        Analytics.NotificationsPermissionThanksForEnablingDialogClick.Spend
                                    )
                                    listener.onThanksForEnablingNotificationsDialogSpendClicked()
                                }

                                override fun onThanksForEnablingNotificationsDialogRegisterClicked() {
                                    analytics.notificationsPermissionThanksForEnablingDialogClicked(
                                        Analytics.NotificationsPermissionThanksForEnablingDialogClick.Register
                                    )
                                    authorizationFeature.onSignUpClicked()
                                }

                                // KeepShopping and Dismiss only log analytics; the host's Listener
                                // is not called for them.
                                override fun onThanksForEnablingNotificationsDialogKeepShoppingClicked() {
                                    analytics.notificationsPermissionThanksForEnablingDialogClicked(
                                        Analytics.NotificationsPermissionThanksForEnablingDialogClick.KeepShopping
                                    )
                                }

                                override fun onThanksForEnablingNotificationsDialogDismissed() {
                                    analytics.notificationsPermissionThanksForEnablingDialogClicked(
                                        Analytics.NotificationsPermissionThanksForEnablingDialogClick.Dismiss
                                    )
                                }
                            }
                        )
                        analytics.notificationsPermissionThanksForEnablingDialogShown(dialogState)
                    }
                }
            }
        }

        override fun onError(error: RequestError) {
            if (isActivateRequestStarted) {
                // The retry action calls requestNotificationsPermissionActivate again, which sets
                // the flag back to true.
                listener.showErrorSnackBarWithRetryOnNetworkError(error, {
                    requestNotificationsPermissionActivate()
                })
                // Clearing the flag ends the progress state reported by isProgressVisible.
                isActivateRequestStarted = false
            }
        }

        override fun updateProgress() {
            presenter.updateProgressVisibility()
        }
    }

    init {
        // Restores the per-instance flags under the same keys onSaveInstanceState writes; a
        // missing key reads as false.
        savedInstanceState?.apply {
            isActivateRequestStarted = getBoolean("notificationsPermissionIsActivateRequestStarted")
            isTrackOrderDialogShown = getBoolean("notificationsPermissionIsTrackOrderDialogShown")
            isSpinAndWinReceiveUpdatesDialogShown = getBoolean("notificationsPermissionIsSpinAndWinDialogShown")
            isNotificationsPermissionRequested = getBoolean("notificationsPermissionIsNotificationsPermissionRequested")
        }

        // Registration and observing happen once, at construction.
        presenter.registerRequestListener(notificationsPermissionActivateRequest, notificationsPermissionActivateRequestListener)
        presenter.addObserver(this)
    }

    /**
     * Must be set before dialogs are shown for the hint callbacks to fire; nothing here clears it.
     */
    fun setHintDropsFeature(hintDropsFeature: HintDropsFeature) {
        this.hintDropsFeature = hintDropsFeature
    }

    /**
     * True while activation runs, read by the presenter for its progress indicator.
     */
    fun isProgressVisible() = isActivateRequestStarted

    /**
     * Sets the flag before starting, so the listener, which checks it, handles the outcome.
     */
    private fun requestNotificationsPermissionActivate() {
        isActivateRequestStarted = true
        notificationsPermissionActivateRequest.requestNotificationsPermissionActivate()
    }

    /**
     * Decides whether to show the main persuasion dialog and at which stage; returns true only
     * when a dialog was shown.
     */
    fun showPermissionsRequestDialogIfRequired(): Boolean {
        // Nothing is shown once permission is granted or while the spin-and-win test is active.
        if (!isNotificationsPermissionGranted() && !injector.abTest.isSpinAndWinActive) {
            var deltaLastShownTime = CommonUtils.getCurrentTimeMillis() - permissionDialogLastShownTimePreference.get()
            // A last-shown time ahead of the clock gives a negative delta. It is clamped to 0 so
            // it never counts as elapsed.
            if (deltaLastShownTime < 0) {
                deltaLastShownTime = 0
            }
            // This branch covers a first showing (stage null) or a known activation outcome. When
            // the outcome is known but the interval has not passed, it returns false without
            // trying the stage branches below.
            if (permissionStatePreference.get() == null || notificationsPermissionActivateRequest.isActivatedSuccessfully != null) {
                // Example with the 12 h default: shown at 08:00, a call at 19:00 returns false,
                // while a call at 20:00 or later shows CatchFreeDrops again.
                if (permissionStatePreference.get() == null || deltaLastShownTime >= permissionDialogDeltaNextShowTimePreference.get()) {
                    val dialogState = NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops
                    // Storing the stage before showing ends the first-time case for all later
                    // calls.
                    permissionStatePreference.set(dialogState)
                    val dialog = NotificationsPermissionDialogFeature.showNotificationsPermissionDialog(
                        presenter.activity,
                        dialogState,
                        isEnableNotificationsButton(),
                        isEnableNotificationsButton(),
                        this
                    )
                    // Clearing both flags marks this as the main dialog for the click, dismiss and
                    // result handlers.
                    isTrackOrderDialogShown = false
                    isSpinAndWinReceiveUpdatesDialogShown = false
                    hintDropsFeature?.onNotificationsCatchFreeDropsShown(dialog)
                    analytics.notificationsPermissionDialogShown(source, dialogState, !isEnableNotificationsButton())
                    return true
                }
            } else if ((permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops ||
                    permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.EnableNotifications) &&
                deltaLastShownTime > permissionDialogDeltaNextShowTimePreference.get()
            ) {
                // Reached when the stage is CatchFreeDrops or EnableNotifications, activation is
                // unknown and the interval has strictly passed. It shows EnableNotifications
                // without storing a new stage.
                val requestedDialogState = NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.EnableNotifications
                val dialog = NotificationsPermissionDialogFeature.showNotificationsPermissionDialog(
                    presenter.activity,
                    requestedDialogState,
                    isEnableNotificationsButton(),
                    isEnableNotificationsButton(),
                    this
                )
                isTrackOrderDialogShown = false
                isSpinAndWinReceiveUpdatesDialogShown = false
                // The hint call follows the stored stage, not the one shown, so a stored
                // CatchFreeDrops still reports onNotificationsCatchFreeDropsShown.
                if (permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops) {
                    hintDropsFeature?.onNotificationsCatchFreeDropsShown(dialog)
                } else {
                    hintDropsFeature?.onNotificationsEnableNotificationsShown(dialog)
                }
                analytics.notificationsPermissionDialogShown(source, requestedDialogState, !isEnableNotificationsButton())
                return true
            } else if (permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.YouMissing5 &&
                deltaLastShownTime > permissionDialogDeltaNextShowTimePreference.get()
            ) {
                // YouMissing5 is stored after a system denial; its dialog object is not passed to
                // the hint collaborator.
                val requestedDialogState = NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.YouMissing5
                NotificationsPermissionDialogFeature.showNotificationsPermissionDialog(
                    presenter.activity,
                    requestedDialogState,
                    isEnableNotificationsButton(),
                    isEnableNotificationsButton(),
                    this
                )
                isTrackOrderDialogShown = false
                isSpinAndWinReceiveUpdatesDialogShown = false
                analytics.notificationsPermissionDialogShown(source, requestedDialogState, !isEnableNotificationsButton())
                return true
            }
        }
        return false
    }

    /**
     * Below API 33 there is no runtime prompt, and after GoToSettings the prompt is not offered.
     * In both cases this is false, and analytics records the inverse.
     */
    private fun isEnableNotificationsButton() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        permissionSystemStatePreference.get() != NotificationPermissionsSystemState.GoToSettings

    /**
     * Shows the track-order prompt whenever permission is missing, with no interval or stage
     * checks, and marks the track-order flow.
     */
    fun showPermissionsRequestTrackOrderDialogIfRequired(): Boolean {
        if (!isNotificationsPermissionGranted()) {
            NotificationsPermissionDialogFeature.showNotificationsPermissionTrackOrderDialog(
                presenter.activity,
                isEnableNotificationsButton(),
                this
            )
            isTrackOrderDialogShown = true
            isSpinAndWinReceiveUpdatesDialogShown = false
            analytics.notificationsPermissionTrackOrderDialogShown(
                source,
                if (isEnableNotificationsButton()) {
                    Analytics.NotificationsPermissionTrackOrderDialogState.Allow
                } else {
                    Analytics.NotificationsPermissionTrackOrderDialogState.EnableInSettings
                }
            )
            return true
        }
        return false
    }

    /**
     * Shows the spin-and-win prompt on the same condition; analytics logs it with a null stage.
     */
    fun showSpinAndWinReceiveUpdatesDialogIfRequired(): Boolean {
        if (!isNotificationsPermissionGranted()) {
            NotificationsPermissionDialogFeature.showSpinAndWinReceiveUpdatesDialog(
                presenter.activity,
                isEnableNotificationsButton(),
                this
            )
            isTrackOrderDialogShown = false
            isSpinAndWinReceiveUpdatesDialogShown = true
            analytics.notificationsPermissionDialogShown(source, null, !isEnableNotificationsButton())
            return true
        }
        return false
    }

    /**
     * Handles the system prompt's answer. It is ignored unless a request is pending here, and the
     * pending flag is cleared before any branch runs.
     */
    override fun onRequestPermissionsResultSafe(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (!isNotificationsPermissionRequested) {
            return
        }

        isNotificationsPermissionRequested = false
        // 2 is the request code used for the POST_NOTIFICATIONS permission request
        if (requestCode == 2) {
            // The hint result is reported for the CatchFreeDrops main dialog before the outcome is
            // checked, on grant and denial alike.
            val previousDialogState = permissionStatePreference.get()
            if (previousDialogState == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops &&
                !isTrackOrderDialogShown &&
                !isSpinAndWinReceiveUpdatesDialogShown
            ) {
                hintDropsFeature?.onNotificationsCatchFreeDropsPermissionResult()
            }

            // An empty grantResults, as when the prompt is interrupted, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                analytics.notificationsPermissionSystemGranted()
                if (isSpinAndWinReceiveUpdatesDialogShown) {
                    listener.onNotificationPermissionsSpinAndWinDialogClosed()
                } else if (notificationsPermissionActivateRequest.isActivatedSuccessfully == null) {
                    if (permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops) {
                        if (isTrackOrderDialogShown) {
                            listener.onNotificationPermissionsTrackOrderDialogClosed()
                        }
                    } else {
                        requestNotificationsPermissionActivate()
                    }
                } else if (isTrackOrderDialogShown) {
                    listener.onNotificationPermissionsTrackOrderDialogClosed()
                }
            } else {
                analytics.notificationsPermissionSystemDenied()
                if (isSpinAndWinReceiveUpdatesDialogShown) {
                    listener.onNotificationPermissionsSpinAndWinDialogClosed()
                } else {
                    // The system stage and dialog stage changes are written in one transaction.
                    Transaction.transaction {
                        // Example: a first denial with stage null or Initial stores SecondTry,
                        // while a denial at SecondTry or GoToSettings stores GoToSettings.
                        if (permissionSystemStatePreference.get() != null && permissionSystemStatePreference.get() != NotificationPermissionsSystemState.Initial) {
                            put(permissionSystemStatePreference, NotificationPermissionsSystemState.GoToSettings)
                        } else {
                            put(permissionSystemStatePreference, NotificationPermissionsSystemState.SecondTry)
                        }
                        // Track-order denials leave the main dialog's stage and interval as they
                        // are. Otherwise the interval doubles, for example from 12 h to 24 h.
                        if (!isTrackOrderDialogShown) {
                            if (notificationsPermissionActivateRequest.isActivatedSuccessfully == null) {
                                // YouMissing5 is stored only while activation is unknown; a known
                                // outcome keeps the current stage.
                                permissionStatePreference.set(NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.YouMissing5)
                            }
                            updateDialogDeltaNextShowTime(this)
                        }
                    }

                    if (isTrackOrderDialogShown) {
                        listener.onNotificationPermissionsTrackOrderDialogClosed()
                    }
                }
            }
        }
    }

    /**
     * Settings return no grant array, so the permission is checked directly; the same pending-flag
     * guard applies.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Requests.REQUEST_PERMISSIONS_SETTINGS) {
            if (!isNotificationsPermissionRequested) {
                return
            }

            isNotificationsPermissionRequested = false
            if (isNotificationsPermissionGranted()) {
                analytics.notificationsPermissionSystemGranted()
                if (isSpinAndWinReceiveUpdatesDialogShown) {
                    listener.onNotificationPermissionsSpinAndWinDialogClosed()
                } else if (notificationsPermissionActivateRequest.isActivatedSuccessfully == null) {
                    // The grant decisions match those in onRequestPermissionsResultSafe.
                    if (permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops) {
                        if (isTrackOrderDialogShown) {
                            listener.onNotificationPermissionsTrackOrderDialogClosed()
                        }
                    } else {
                        requestNotificationsPermissionActivate()
                    }
                } else if (isTrackOrderDialogShown) {
                    listener.onNotificationPermissionsTrackOrderDialogClosed()
                }
            } else {
                // A denial here doubles the interval but leaves both the system stage and the
                // dialog stage unchanged.
                analytics.notificationsPermissionSystemDenied()
                if (isSpinAndWinReceiveUpdatesDialogShown) {
                    listener.onNotificationPermissionsSpinAndWinDialogClosed()
                } else {
                    if (!isTrackOrderDialogShown) {
                        updateDialogDeltaNextShowTime()
                    }
                    if (isTrackOrderDialogShown) {
                        listener.onNotificationPermissionsTrackOrderDialogClosed()
                    }
                }
            }
        }
    }

    /**
     * Reports the request to the hint collaborator for the CatchFreeDrops main dialog, then
     * launches the system prompt.
     */
    private fun requestPostNotificationsPermission() {
        val previousDialogState = permissionStatePreference.get()
        if (previousDialogState == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops &&
            !isTrackOrderDialogShown &&
            !isSpinAndWinReceiveUpdatesDialogShown
        ) {
            hintDropsFeature?.onNotificationsCatchFreeDropsPermissionRequest()
        }

        // Set before the request so the result callback accepts it.
        isNotificationsPermissionRequested = true
        ActivityCompat.requestPermissions(
            presenter.activity.activity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            2
        )
    }

    /**
     * Below API 33 notifications need no runtime permission, so the app-level enabled state from
     * NotificationUtils is used; from 33 on, the POST_NOTIFICATIONS grant is checked.
     */
    private fun isNotificationsPermissionGranted() =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            NotificationUtils.areNotificationsEnabled
        } else {
            ContextCompat.checkSelfPermission(injector.applicationContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Launches the system prompt. The time is recorded only for the main dialog, so the
     * track-order and spin-and-win prompts don't postpone the next main dialog.
     */
    override fun onNotificationPermissionsDialogEnableClicked() {
        requestPostNotificationsPermission()
        if (isTrackOrderDialogShown) {
            analytics.notificationsPermissionTrackOrderDialogClicked(Analytics.NotificationsPermissionTrackOrderDialogClick.Allow)
            analytics.notificationsPermissionSystemShown()
        } else {
            analytics.notificationsPermissionDialogClicked(Analytics.NotificationsPermissionDialogClick.Enable)
            analytics.notificationsPermissionSystemShown()
        }
        if (!isTrackOrderDialogShown && !isSpinAndWinReceiveUpdatesDialogShown) {
            updateDialogLastShownTime()
        }
    }

    /**
     * Same bookkeeping as the enable button, but opens the notification settings screen instead.
     */
    override fun onNotificationPermissionsDialogGoToSettingsClicked() {
        showNotificationsSettings()
        if (isTrackOrderDialogShown) {
            analytics.notificationsPermissionTrackOrderDialogClicked(Analytics.NotificationsPermissionTrackOrderDialogClick.GoToSettings)
            analytics.notificationsPermissionSystemShown()
        } else {
            analytics.notificationsPermissionDialogClicked(Analytics.NotificationsPermissionDialogClick.GoToSettings)
            analytics.notificationsPermissionSystemShown()
        }
        if (!isTrackOrderDialogShown && !isSpinAndWinReceiveUpdatesDialogShown) {
            updateDialogLastShownTime()
        }
    }

    /**
     * Routes by which dialog is up. Track order and spin-and-win notify the host, and the main
     * dialog moves to its next stage in onDismissDialog.
     */
    override fun onNotificationPermissionsDialogCancelClicked() {
        if (isTrackOrderDialogShown) {
            analytics.notificationsPermissionTrackOrderDialogClicked(Analytics.NotificationsPermissionTrackOrderDialogClick.Cancel)
            listener.onNotificationPermissionsTrackOrderDialogClosed()
        } else if (isSpinAndWinReceiveUpdatesDialogShown) {
            analytics.notificationsPermissionDialogClicked(Analytics.NotificationsPermissionDialogClick.Cancel)
            listener.onNotificationPermissionsSpinAndWinDialogClosed()
        } else {
            analytics.notificationsPermissionDialogClicked(Analytics.NotificationsPermissionDialogClick.Cancel)
            onDismissDialog()
        }
    }

    /**
     * Same routing as cancel, with Dismiss logged.
     */
    override fun onNotificationPermissionsDialogDismissed() {
        if (isTrackOrderDialogShown) {
            analytics.notificationsPermissionTrackOrderDialogClicked(Analytics.NotificationsPermissionTrackOrderDialogClick.Dismiss)
            listener.onNotificationPermissionsTrackOrderDialogClosed()
        } else if (isSpinAndWinReceiveUpdatesDialogShown) {
            analytics.notificationsPermissionDialogClicked(Analytics.NotificationsPermissionDialogClick.Dismiss)
            listener.onNotificationPermissionsSpinAndWinDialogClosed()
        } else {
            analytics.notificationsPermissionDialogClicked(Analytics.NotificationsPermissionDialogClick.Dismiss)
            onDismissDialog()
        }
    }

    /**
     * Advances the stage after the main dialog is closed and records the close time.
     */
    private fun onDismissDialog() {
        val previousDialogState = permissionStatePreference.get()
        if (previousDialogState == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.EnableNotifications) {
            // Dismissing the EnableNotifications dialog is reported before the stage check, which
            // then leaves that stage unchanged.
            hintDropsFeature?.onNotificationsEnableNotificationsDialogDismissed()
        }
        Transaction.begin().apply {
            // Only a CatchFreeDrops dismissal with activation unknown moves on; YouMissing5 and
            // EnableNotifications stay as stored.
            if (permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.CatchFreeDrops && notificationsPermissionActivateRequest.isActivatedSuccessfully == null) {
                put(permissionStatePreference, NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.EnableNotifications)
                // Example: dismissing CatchFreeDrops stores EnableNotifications, and 1500 ms later
                // that dialog is shown if four checks still pass. The stage must still hold,
                // activation must be unknown, no other dialog may be up, and the top fragment must
                // be MainFragmentOld or StoreFragment.
                CommonUtils.postToMainThread({
                    if (permissionStatePreference.get() == NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.EnableNotifications &&
                        notificationsPermissionActivateRequest.isActivatedSuccessfully == null &&
                        !presenter.activity.isDialogShowing &&
                        presenter.activity.topFragmentOnCurrentStack.let { it is MainFragmentOld || it is StoreFragment }
                    ) {
                        // this@NotificationsPermissionFeature is needed because this inside apply
                        // is the transaction.
                        val dialog = NotificationsPermissionDialogFeature.showNotificationsPermissionDialog(
                            presenter.activity,
                            NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.EnableNotifications,
                            isEnableNotificationsButton(),
                            isEnableNotificationsButton(),
                            this@NotificationsPermissionFeature
                        )
                        hintDropsFeature?.onNotificationsEnableNotificationsShown(dialog)
                        analytics.notificationsPermissionDialogShown(source, NotificationsPermissionDialogFeature.NotificationsPermissionDialogState.EnableNotifications, !isEnableNotificationsButton())
                    }
                }, 1500)
            }

            // Written in the same transaction as the stage, so end() stores both together.
            updateDialogLastShownTime(this)
        }.end()
    }

    /**
     * Stamps the current time, either directly or through the caller's transaction so it commits
     * with the caller's other writes.
     */
    private fun updateDialogLastShownTime(ti: TransactionInterface? = null) {
        if (ti == null) {
            permissionDialogLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
        } else {
            ti.put(permissionDialogLastShownTimePreference, CommonUtils.getCurrentTimeMillis())
        }
    }

    private fun updateDialogDeltaNextShowTime(ti: TransactionInterface? = null) {
        // Doubles the wait and caps it at 48 h: 12 h becomes 24 h, then 48 h, and stays at 48 h
        // after that.
        val newNextTime = min(permissionDialogDeltaNextShowTimePreference.get() * 2, 48 * 60 * 60 * 1000L)
        if (ti == null) {
            permissionDialogDeltaNextShowTimePreference.set(newNextTime)
        } else {
            ti.put(permissionDialogDeltaNextShowTimePreference, newNextTime)
        }
    }

    /**
     * Opens the app's notification settings, with the package extra from API 26 on and the older
     * package and uid extras below it.
     */
    private fun showNotificationsSettings() {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, CommonUtils.getPackageName(presenter.context))
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", CommonUtils.getPackageName(presenter.context))
            intent.putExtra("app_uid", presenter.context.applicationInfo.uid)
        }

        // Fall back to the application settings screen if the notification settings screen can't be opened
        try {
            // The flag is set only when a settings screen actually started, the fallback screen
            // included, so onActivityResult handles the result of either one.
            presenter.startActivityForResult(intent, Requests.REQUEST_PERMISSIONS_SETTINGS)
            isNotificationsPermissionRequested = true
        } catch (e: ActivityNotFoundException) {
            CommonUtils.startApplicationSettingsActivityForResult(presenter, Requests.REQUEST_PERMISSIONS_SETTINGS)
            isNotificationsPermissionRequested = true
        }
    }

    /**
     * Keys must stay in step with the reads in the init block.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("notificationsPermissionIsActivateRequestStarted", isActivateRequestStarted)
        outState.putBoolean("notificationsPermissionIsTrackOrderDialogShown", isTrackOrderDialogShown)
        outState.putBoolean("notificationsPermissionIsSpinAndWinDialogShown", isSpinAndWinReceiveUpdatesDialogShown)
        outState.putBoolean("notificationsPermissionIsNotificationsPermissionRequested", isNotificationsPermissionRequested)
    }

    /**
     * Every method has an empty default, so hosts override only the callbacks for the flows they
     * start.
     */
    interface Listener {
        /**
         * The coin and cancel callbacks carry isTrackOrderDialogShown so the host can tell whether
         * sign-up began in the track-order flow.
         */
        fun onAuthorizationCancel(isTrackOrderDialogShown: Boolean) {}
        fun onCoinsUnlockedDialogSpendClicked(isTrackOrderDialogShown: Boolean) {}
        fun onCoinsUnlockedDialogKeepShoppingClicked(isTrackOrderDialogShown: Boolean) {}
        fun onCoinsUnlockedDialogDismissed(isTrackOrderDialogShown: Boolean) {}
        fun onThanksForEnablingNotificationsDialogSpendClicked() {}
        fun onNotificationPermissionsTrackOrderDialogClosed() {}
        fun onTrackOrderThanksForEnablingNotificationsDialogOkClicked() {}
        fun onTrackOrderThanksForEnablingNotificationsDialogDismissed() {}
        fun onNotificationPermissionsSpinAndWinDialogClosed() {}

        /**
         * This class passes a retry listener that restarts the activation request.
         */
        fun showErrorSnackBarWithRetryOnNetworkError(error: RequestError, onRetryClickListener: View.OnClickListener) {}
    }

    /**
     * Home and WeeklyDrop change behavior, through the menu refresh and the coin and thanks dialog
     * variants. SpinAndWin is only passed on to analytics and the sign-up tag.
     */
    enum class NotificationsPermissionSource {
        WeeklyDrop, Home, SpinAndWin,
    }
}

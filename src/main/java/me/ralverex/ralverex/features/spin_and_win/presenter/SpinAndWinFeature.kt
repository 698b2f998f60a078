/*
 * Runs a two-spin reward wheel dialog. The first spin always lands on OneMoreChance locally, and
 * the second sends a use request whose success spins the wheel to Win. A win then reveals a chain
 * of reward panels, one every ANIMATION_DURATION, and ends by asking for notifications or by
 * moving to the buy-2-items screen. A lifecycle-bound timer refreshes the coupon and checkout
 * counters. The fields state, the two timer flags, timer and scope are shared across the
 * callbacks, and dismissal cancels both the scope and the timer.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.CommonPresenterInterface
import me.ralverex.ralverex.features.common.presenter.LifecycleObserver
import me.ralverex.ralverex.features.common.presenter.NotificationsPermissionFeature
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.spin_and_win.model.UseSpinAndWin
import me.ralverex.ralverex.features.spin_and_win.view.Buy2ItemsFragment
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinDialogFeature
import me.ralverex.ralverex.features.spin_and_win.view.WheelView
import me.ralverex.ralverex.features.spin_and_win.view.WheelView.State.Initial
import me.ralverex.ralverex.features.spin_and_win.view.WheelView.State.OneMoreChance
import me.ralverex.ralverex.features.spin_and_win.view.WheelView.State.Win
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class SpinAndWinFeature(
    private val presenter: CommonPresenterInterface,
    bundle: Bundle?
) : LifecycleObserver() {

    val dialog = SpinAndWinDialogFeature(presenter.activity, this)

    private val weeklyDropProducts = App.injector.weeklyDropProducts
    private val useSpinAndWin = presenter.restoreOrCreateViewModel(
        UseSpinAndWin::class.java.name,
        Creator { UseSpinAndWin() }
    ) as UseSpinAndWin
    /**
     * Moves Initial to OneMoreChance to Win in onSpinCompleted, and showDialog sets Win back to
     * Initial.
     */
    private var state = WheelView.State.Initial
    /**
     * The two flags choose which counter tick refreshes, and the 4-hour flag wins when both are
     * set.
     */
    private var is4HoursTimerLaunched = false
    var is10MinutesTimerLaunched = false
    private var timer: Timer? = null

    val notificationsPermissionFeature = NotificationsPermissionFeature(presenter, bundle, NotificationsPermissionFeature.NotificationsPermissionSource.SpinAndWin, object : NotificationsPermissionFeature.Listener {
        override fun onNotificationPermissionsSpinAndWinDialogClosed() {
            moveToBuy2Items()
        }
    })

    /**
     * cancelScope cancels only the children, so the scope stays usable for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private fun cancelScope() {
        scope.coroutineContext.cancelChildren()
    }

    val analytics = App.injector.analytics

    init {
        // onError re-enables the wheel, spin button and cancelling that onSpinClicked turned off,
        // so the user can retry the last chance.
        presenter.registerRequestListener(useSpinAndWin, object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                dialog.spin(Win)
            }

            override fun onError(error: RequestError) {
                dialog.setWheelClickable(true)
                dialog.setSpinButtonVisibility(true)
                dialog.setCancellable(true)
                Toast.showErrorToast(error)
            }
        })
        presenter.addObserver(this)
    }

    fun showDialog(isLimited: Boolean, attempts: Int, minutesLeft: Int, source: Analytics.SpinAndWinSource) {
        // Reopening after a win starts over from Initial, while OneMoreChance is kept, so a dialog
        // closed before the last spin reopens on the last chance.
        if (state == Win) {
            state = Initial
        }
        dialog.showDialog(state, isLimited, attempts, minutesLeft)
        dialog.setSpinButtonText(state == Initial)
        dialog.setSpinButtonVisibility(state != Win, false)
        // Loads cart content only if none is held yet.
        if (App.injector.cart.cartContentForCheckout.data == null) {
            App.injector.cart.cartContentForCheckout.requestCartContent()
        }
        weeklyDropProducts.data?.let {
            if (it.spinAndWin != null) {
                App.injector.categories.requestProducts(it.spinAndWin.categoryId)
            }
        }
        analytics.spinAndWinWheelDialogShown(source)
    }

    private fun cancelTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    override fun onStart() {
        updateTimer()
    }

    override fun onStop() {
        cancelTimer()
    }

    /**
     * Cancels any running Timer first, so at most one exists. The interval argument is 100 for the
     * 4-hour counter and 1000 otherwise.
     */
    private fun updateTimer() {
        cancelTimer()
        if (is4HoursTimerLaunched || is10MinutesTimerLaunched) {
            timer = Timer()
            timer?.schedule({
                tick()
            }, if (is4HoursTimerLaunched) 100 else 1000)
        }
    }

    /**
     * The !! calls need useSpinAndWin data with the matching expiry set, which holds after a
     * successful request. With neither flag set, tick does nothing.
     */
    fun tick() {
        if (is4HoursTimerLaunched) {
            dialog.updateBuy2ItemsCouponCounter(useSpinAndWin.data!!.fourHoursTimerExpired!!.timeInMillis)
        } else if (is10MinutesTimerLaunched) {
            dialog.updateCheckoutCounter(useSpinAndWin.data!!.tenMinutesTimerExpired!!.timeInMillis)
        }
    }

    /**
     * Makes the dialog non-cancellable before spinning. Initial spins locally to OneMoreChance,
     * and OneMoreChance waits for the request result. Either way the wheel and button stay locked
     * until the spin completes or the request fails.
     */
    fun onSpinClicked() {
        dialog.setCancellable(false)
        if (state == Initial) {
            dialog.spin(OneMoreChance)
            analytics.spinAndWinSpinClicked()
        } else if (state == OneMoreChance) {
            useSpinAndWin.requestUseSpinAndWin()
            analytics.spinAndWinTryLastChanceClicked()
        }
        dialog.setWheelClickable(false)
        dialog.setSpinButtonVisibility(false)
    }

    fun onSpinCompleted() {
        if (state == Initial) {
            state = OneMoreChance
        } else if (state == OneMoreChance) {
            state = Win
            analytics.spinAndWinBuy2ItemsShown()
            dialog.setCouponVisibility(true, true)
            CommonUtils.vibrateShortly()
            // Set before updateTimer, because updateTimer creates a timer only while a flag is on.
            is4HoursTimerLaunched = true
            updateTimer()
            weeklyDropProducts.clearAndRequestWeeklyDropProducts()
            // Each reward step is revealed after the previous animation has finished
            CommonUtils.launchDelayed(scope, ANIMATION_DURATION) {
                dialog.hideContent()
                // Once this is cleared, tick stops updating the coupon counter even if the timer
                // keeps firing.
                is4HoursTimerLaunched = false
                dialog.setPick1ItemVisibility(true)
                CommonUtils.vibrateShortly()
                presenter.moveToBuy2Items()
                CommonUtils.launchDelayed(this, ANIMATION_DURATION) {
                    dialog.setPick1ItemVisibility(false)
                    dialog.setLimitedTimeBonusVisibility(true)
                    CommonUtils.vibrateShortly()
                    CommonUtils.launchDelayed(this, ANIMATION_DURATION) {
                        dialog.setLimitedTimeBonusVisibility(false)
                        dialog.setCheckoutVisibility(true)
                        CommonUtils.vibrateShortly()
                        is10MinutesTimerLaunched = true
                        // Called directly so the checkout counter shows a value at once.
                        tick()
                        analytics.spinAndWinCheckoutShown()
                        CommonUtils.launchDelayed(this, ANIMATION_DURATION) {
                            dialog.setCheckoutVisibility(false)
                            is10MinutesTimerLaunched = false
                            // If the permission dialog is shown, its close callback calls
                            // moveToBuy2Items instead, so the move happens only once.
                            if (!notificationsPermissionFeature.showSpinAndWinReceiveUpdatesDialogIfRequired()) {
                                moveToBuy2Items()
                            }
                        }
                    }
                }
            }
        }
        // After a non-winning spin, control goes back to the user. After a win, the controls stay
        // locked while the chain runs.
        if (state != Win) {
            dialog.setCancellable(true)
            dialog.setSpinButtonVisibility(true)
            dialog.setWheelClickable(true)
            dialog.setSpinButtonText(state == Initial)
        }
    }

    fun onDismissDialog() {
        cancelScope()
        cancelTimer()
    }

    /**
     * Closes the dialog, stops the chain and timer, and shows the finger hint on the buy-2-items
     * fragment if it is in the current stack. Otherwise only the cleanup runs.
     */
    fun moveToBuy2Items() {
        dialog.dismissDialog()
        onDismissDialog()
        (presenter.activity.findFragmentByTagInCurrentStackNullable("buy_2_items") as Buy2ItemsFragment?)?.let {
            it.setFingerProductVisibility(true)
        }
    }

    companion object {
        /**
         * Delay in milliseconds between reward steps.
         */
        const val ANIMATION_DURATION = 2200L
    }

}

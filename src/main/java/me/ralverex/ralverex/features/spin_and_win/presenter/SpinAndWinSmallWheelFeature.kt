/*
 * Shows a small spin-and-win widget as either a wheel or a checkout countdown, chosen from the two
 * timers in the weekly drop data. Each time the weekly drop request changes state, or the screen
 * starts, updateTimer cancels any running timer and picks the view to show. The checkout view gets
 * a Timer whose tick writes the remaining time and a price into its title. When the countdown
 * passes zero, fresh weekly drop data is requested, with a delay that grows on each later expiry.
 * onViewCreationFinished must run before any state update or start, because updateTimer and tick
 * use its lateinit views.
 */
package me.ralverex.ralverex.features.spin_and_win.presenter

import android.view.View
import android.widget.TextView
import java.math.BigDecimal
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface
import me.ralverex.ralverex.features.common.presenter.LifecycleObserver
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView
import me.ralverex.ralverex.features.weekly_drop.model.WeeklyDropProducts
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.Timer

class SpinAndWinSmallWheelFeature(
    private val presenter: FragmentPresenterInterface,
    private val source: Analytics.SpinAndWinSource,
    private val listener: Listener,
) : LifecycleObserver() {
    interface Listener {
        fun showSpinAndWinDialog(animate: Boolean, centerX: Int, centerY: Int, source: Analytics.SpinAndWinSource)
        fun moveToBuy2Items()
    }

    private lateinit var viewSpinAndWinWheel: SpinAndWinWheelView
    private lateinit var viewSpinAndWinCheckout: View
    private lateinit var textSpinAndWinTitle: TextView
    private var timer: Timer? = null
    /**
     * Grows by 2000 after each finished countdown, so the first refresh is requested at once and
     * later ones are posted with delays of 2000, 4000 and so on; nothing here resets it.
     */
    private var delayRequestWeeklyDropAfterCounterFinished: Int = 0
    private val isSpinAndWinDialogShownPreference: PreferenceInterface<Boolean> = App.injector.getBooleanPreference("isSpinAndWinDialogShown", false)
    private val weeklyDropProducts: WeeklyDropProducts = App.injector.weeklyDropProducts
    /**
     * Kept as a single instance so that the pending post can be removed before it is reposted and
     * when the screen stops.
     */
    private val requestWeeklyDropProductsRunnable = Runnable { weeklyDropProducts.requestWeeklyDropProducts() }

    init {
        // Every state change of the weekly drop request re-runs updateTimer, which shows or hides
        // the views to match the new data.
        presenter.registerRequestListener(weeklyDropProducts, object : RequestBase.Listener {
            override fun onStateUpdated() {
                updateTimer()
            }
        })
        presenter.addObserver(this)
    }

    fun onViewCreationFinished(viewSpinAndWinWheel: SpinAndWinWheelView, viewSpinAndWinCheckout: View) {
        this.viewSpinAndWinWheel = viewSpinAndWinWheel
        this.viewSpinAndWinCheckout = viewSpinAndWinCheckout

        viewSpinAndWinWheel.setListener(object : SpinAndWinWheelView.Listener {
            override fun onSpinClicked() {
                showSpinAndWinDialog()
                App.injector.analytics.spinAndWinSmallWheelClicked(source)
            }

            override fun onShowAnimationCompleted() {
                // The dialog opens by itself only once, and the preference records that it has.
                // (the show's animators outlive a screen that was closed meanwhile: it opens nothing)
                if (!isSpinAndWinDialogShownPreference.get()!! && (presenter as BaseFragmentPresenter).fragment.activity != null) {
                    showSpinAndWinDialog()
                    presenter.activity.enableTouches(true)
                    isSpinAndWinDialogShownPreference.set(true)
                }
            }

            private fun showSpinAndWinDialog() {
                val globalPosition = CommonUtils.getGlobalViewPositionOnScreen(viewSpinAndWinWheel)
                // The dialog opens from the wheel's center: its top-left screen position plus half
                // the diameter, e.g. a 120px diameter at (40, 300) gives (100, 360).
                val radius = viewSpinAndWinWheel.resources.getDimensionPixelSize(R.dimen.spin_and_win_wheel_diameter) / 2
                listener.showSpinAndWinDialog(true, globalPosition.x + radius, globalPosition.y + radius, source)
            }
        })

        viewSpinAndWinCheckout.setOnClickListener {
            // The flag tells analytics whether the ten-minute timer is set.
            App.injector.analytics.spinAndWinSmallCheckoutClicked(source, weeklyDropProducts.data?.spinAndWin?.tenMinutesTimerExpired != null)
            listener.moveToBuy2Items()
        }

        textSpinAndWinTitle = viewSpinAndWinCheckout.findViewById(R.id.text_spin_and_win_title)
    }

    private fun updateTimer() {
        // Cancelling first keeps repeated state updates from leaving more than one timer running.
        cancelTimer()

        val data = weeklyDropProducts.data
        if (data?.spinAndWin != null) {
            viewSpinAndWinCheckout.visibility = if (data.spinAndWin.tenMinutesTimerExpired != null || data.spinAndWin.fourHoursTimerExpired != null) View.VISIBLE else View.GONE

            // The wheel and the checkout view are never both visible: the wheel shows only when
            // neither timer is set.
            viewSpinAndWinWheel.visibility = if (viewSpinAndWinCheckout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (viewSpinAndWinWheel.visibility == View.VISIBLE) {
                viewSpinAndWinWheel.show(true)
                if (!isSpinAndWinDialogShownPreference.get()!!) {
                    // Touches stay blocked until the wheel's show animation completes and opens
                    // the dialog the first time, which re-enables them.
                    presenter.activity.enableTouches(false)
                }
            }

            if (viewSpinAndWinCheckout.visibility == View.VISIBLE) {
                timer = Timer()
                timer!!.schedule({ tick() }, 1000)
            }
        } else {
            viewSpinAndWinWheel.visibility = View.GONE
            viewSpinAndWinCheckout.visibility = View.GONE
        }
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun onStart() {
        updateTimer()
    }

    override fun onStop() {
        cancelTimer()
        // Also drops a delayed refresh still waiting in the main thread queue, so none fires while
        // stopped.
        abortRequestWeeklyDropProductsRunnable()
    }

    private fun tick() {
        val data = weeklyDropProducts.data ?: return

        var timerTime = data.spinAndWin?.tenMinutesTimerExpired?.timeInMillis

        var isCurrentTime: Boolean? = null
        if (timerTime != null) {
            // The ten-minute timer wins over the four-hour one, and isCurrentTime records that it
            // was used, which selects the 300 price below.
            isCurrentTime = true
        } else {
            timerTime = data.spinAndWin?.fourHoursTimerExpired?.timeInMillis
        }

        var time = timerTime!! - CommonUtils.getCurrentTimeMillis()
        // Once the expiry has passed, a refresh is requested, the timer stops, and the title shows
        // zeros.
        if (time < 0) {
            onCounterFinished()
            cancelTimer()
            time = 0
        }

        // Each part is split into two digits below, e.g. 3,723,000 ms gives 1 h, 2 min, 3 s, shown
        // as "01 : 02 : 03".
        val hours = (time / 1000 / 60 / 60).toInt()
        val minutes = (time / 1000 / 60 % 60).toInt()
        val seconds = (time / 1000 % 60).toInt()

        // The string resource gets the time text and a whole-dollar USD price: 300 for the
        // ten-minute timer, 200 for the four-hour one.
        textSpinAndWinTitle.text = String.format(
            textSpinAndWinTitle.context.getString(R.string.store_spin_and_win_checkout),
            (hours / 10).toString() + "" + hours % 10 + " : " + minutes / 10 + "" + minutes % 10 + " : " + seconds / 10 + "" + seconds % 10,
            Formatter.formatPriceWithoutFraction(BigDecimal(if (isCurrentTime != null) 300 else 200), Currency.USD)
        )
    }

    private fun onCounterFinished() {
        // The first expiry requests at once; later ones first remove any pending post so that only
        // one delayed request waits.
        if (delayRequestWeeklyDropAfterCounterFinished == 0) {
            weeklyDropProducts.requestWeeklyDropProducts()
        } else {
            abortRequestWeeklyDropProductsRunnable()
            CommonUtils.postToMainThread(requestWeeklyDropProductsRunnable, delayRequestWeeklyDropAfterCounterFinished)
        }
        delayRequestWeeklyDropAfterCounterFinished += 2000//slow down with each call
    }

    private fun abortRequestWeeklyDropProductsRunnable() {
        CommonUtils.removeCallbacksOnMainThread(requestWeeklyDropProductsRunnable)
    }
}

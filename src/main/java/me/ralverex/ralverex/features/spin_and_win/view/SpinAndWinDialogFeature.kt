/*
 * Runs a full-screen spin-and-win dialog for a presenter feature. showDialog inflates the layout
 * once, binds the views with ButterKnife, pads the scroll view to fit the system bars, keyboard
 * and cutout, gives the wheel its state and can play a circular reveal. The feature then drives
 * the screen through the setters: the spin button, coupon, panels and countdown texts. Wheel and
 * button events go back to the feature through onSpinClicked and onSpinCompleted. The dialog and
 * unbinder fields are the shared state: showDialog sets them and dismissDialog clears them, so the
 * view methods belong between those two calls.
 */
package me.ralverex.ralverex.features.spin_and_win.view

import android.app.Dialog
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.spin_and_win.presenter.SpinAndWinFeature
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Acts as the wheel's listener, so both wheel taps and the spin button end up in
 * feature.onSpinClicked.
 */
class SpinAndWinDialogFeature(private val activity: ActivityInterface, private val feature: SpinAndWinFeature):
        WheelView.Listener {

    @BindView(R.id.scroll)
    lateinit var scroll: NestedScrollView

    @BindView(R.id.text_title)
    lateinit var textTitle: TextView

    @BindView(R.id.view_pick_1_item)
    lateinit var viewPick1Item: View

    @BindView(R.id.text_pick_1_item_title)
    lateinit var textPick1ItemTitle: TextView

    @BindView(R.id.text_buy_2_items_title)
    lateinit var textBuy2ItemsTitle: TextView

    @BindView(R.id.text_coupon)
    lateinit var textCoupon: TextView

    @BindView(R.id.view_coupon)
    lateinit var viewCoupon: View

    @BindView(R.id.text_counter_hours)
    lateinit var textCounterHours: TextView

    @BindView(R.id.text_counter_mins)
    lateinit var textCounterMins: TextView

    @BindView(R.id.text_counter_secs)
    lateinit var textCounterSecs: TextView

    @BindView(R.id.text_counter_millis)
    lateinit var textCounterMillis: TextView

    @BindView(R.id.text_checkout_title)
    lateinit var textCheckoutTitle: TextView

    @BindView(R.id.view_checkout)
    lateinit var viewCheckout: View

    @BindView(R.id.text_description)
    lateinit var textDescription: TextView

    @BindView(R.id.view_wheel)
    lateinit var viewWheel: WheelView

    @BindView(R.id.text_spin)
    lateinit var textSpin: TextView

    @BindView(R.id.text_limited_time_bonus_description)
    lateinit var textLimitedTimeBonusDescription: TextView

    @BindView(R.id.view_limited_time_bonus)
    lateinit var viewLimitedTimeBonus: View

    /**
     * A non-null value means the dialog is showing. showDialog and dismissDialog both check it, so
     * a second show or a second dismiss does nothing.
     */
    private var dialog: Dialog? = null
    /**
     * Set by the ButterKnife bind in showDialog and released in dismissDialog.
     */
    private var unbinder: Unbinder? = null

    fun showDialog(state: WheelView.State, looping: Boolean, x: Int, y: Int) {
        // While a dialog exists, later calls are ignored entirely, including their state, looping
        // and reveal origin.
        if (dialog == null) {
            dialog = activity.showFullScreenDialog(R.layout.spin_and_win_dialog, { windowInsets ->
                val insets = windowInsets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                .or(WindowInsetsCompat.Type.ime())
                                .or(WindowInsetsCompat.Type.displayCutout())
                )
                // The padding is the union of the system bar, IME and cutout insets, so content
                // stays clear of all three.
                scroll.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            }, {
                // The feature is told about the dismissal only while a dialog reference is still
                // held. The local cleanup then runs either way.
                if (dialog != null) {
                    feature.onDismissDialog()
                }
                dismissDialog()
            }).also {
                // The bind runs inside also, before the assignment to dialog, so every lateinit
                // view below is ready before viewWheel is first used.
                unbinder = ButterKnife.bind(this, it)
            }

            // The wheel needs this listener to report spin taps and completion back to this class.
            viewWheel.init(state, this)

            // The reveal waits until the view is attached, because createCircularReveal cannot run
            // on a detached view.
            if (looping) {
                // Reveal the content in a circle growing out of the wheel centre
                scroll.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(view: View) {
                                // The reveal starts at half the wheel diameter, so the circle
                                // begins at the wheel's edge and not at a point.
                                val radius = view.resources.getDimensionPixelSize(
                                        R.dimen.spin_and_win_wheel_diameter).toFloat() / 2
                                // This is the distance from (x, y) to the farthest corner of the
                                // content.
                                val width = Math.max(view.width, view.resources.displayMetrics.widthPixels)
                                val height = Math.max(view.height, view.resources.displayMetrics.heightPixels)
                                // The end radius reaches the farthest corner. For example, a
                                // 1080x1920 area with x=540 and y=600 gives hypot(540, 1320),
                                // which is about 1426 px.
                                val maxRadius = Math.hypot(Math.max(x, width - x).toDouble(),
                                        Math.max(y, height - y).toDouble()).toFloat()
                                var animator = ViewAnimationUtils.createCircularReveal(scroll,
                                        x, y, radius, maxRadius)
                                animator.duration = 1000
                                animator.start()
                            }

                            override fun onViewDetachedFromWindow(view: View) {
                            }
                        }
                )
            }

            // Both titles read the same A/B flag, so they always switch together.
            textBuy2ItemsTitle.setText(if (App.injector.abTest.isSpinAndWinOnlyOneItemActive) {
                R.string.spin_and_win_buy_1_item_title
            } else {
                R.string.spin_and_win_buy_2_items_title
            })

            textPick1ItemTitle.setText(if (App.injector.abTest.isSpinAndWinOnlyOneItemActive) {
                R.string.spin_and_win_pick_1_item_title_new
            } else {
                R.string.spin_and_win_pick_1_item_title
            })

            // The reward text is in the default colour. The colour set after the space applies to
            // the upgrade text that follows.
            textLimitedTimeBonusDescription.text = SpannedStringBuilder(textLimitedTimeBonusDescription.context)
                    .append(R.string.spin_and_win_limited_time_bonus_reward)
                    .appendSpace()
                    .setTextColorRes(R.color.orange12)
                    .append(R.string.spin_and_win_limited_time_bonus_upgrade)
                    .build()
        }
    }

    /**
     * The animations are cancelled before dismissing. A cancelled ViewPropertyAnimator skips its
     * withEndAction, so no end action touches the views after unbind.
     */
    fun dismissDialog() {
        if (dialog != null) {
            textSpin.animate().cancel()
            viewCoupon.animate().cancel()
            viewPick1Item.animate().cancel()
            viewLimitedTimeBonus.animate().cancel()
            viewCheckout.animate().cancel()
            dialog!!.dismiss()
            unbinder!!.unbind()
            dialog = null
        }
    }

    fun setCancellable(cancellable: Boolean) {
        // This fails with an NPE if it is called before showDialog or after dismissDialog.
        dialog!!.setCancelable(cancellable)
    }

    override fun onSpinClicked() {
        feature.onSpinClicked()
    }

    @OnClick(R.id.text_spin)
    fun onSpinButtonClicked() {
        onSpinClicked()
    }

    override fun onSpinCompleted() {
        feature.onSpinCompleted()
    }

    fun spin(state: WheelView.State) {
        viewWheel.spin(state)
    }

    fun setSpinButtonVisibility(visible: Boolean, animated: Boolean = true) {
        // Clickability changes at once, so a button that is fading out stops taking taps before
        // the fade ends.
        textSpin.isClickable = visible
        if (animated) {
            // The button is forced to VISIBLE first so a fade-in can be seen. After a fade-out it
            // ends INVISIBLE, which keeps its layout space.
            textSpin.visibility = View.VISIBLE
            textSpin.animate()
                    .alpha(if (visible) 1.0f else 0.0f)
                    .withEndAction {
                        textSpin.visibility = if (visible) View.VISIBLE else View.INVISIBLE
                    }
                    .start()

        } else {
            // Cancelling stops an earlier animation from applying its end action later and
            // overriding this visibility.
            textSpin.animate().cancel()
            textSpin.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    fun setSpinButtonText(isSpin: Boolean) {
        textSpin.setText(if (isSpin) R.string.spin_and_win_spin else R.string.spin_and_win_last_chance)
    }

    fun setCouponVisibility(visible: Boolean, animated: Boolean) {
        // Same scheme as the spin button, but with a 100 ms fade, and a hidden coupon ends GONE,
        // which frees its space.
        if (animated) {
            viewCoupon.visibility = View.VISIBLE
            viewCoupon.animate()
                    .alpha(if (visible) 1.0f else 0.0f)
                    .setDuration(100)
                    .withEndAction {
                        viewCoupon.visibility = if (visible) View.VISIBLE else View.GONE
                    }
                    .start()

        } else {
            viewCoupon.animate().cancel()
            viewCoupon.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setWheelClickable(clickable: Boolean) {
        viewWheel.isClickable = clickable
    }

    fun updateBuy2ItemsCouponCounter(endTimeMillis: Long) {
        var time = endTimeMillis - CommonUtils.getCurrentTimeMillis()
        // Once the end time has passed, the counter holds at all zeros.
        if (time < 0) {
            time = 0
        }

        // For example, 3,723,456 ms remaining gives 1 h, 2 min, 3 s and 4 tenths, shown as 01, 02,
        // 03 and 4.
        val hours: Int = (time / (1000 * 60 * 60)).toInt()
        val minutes: Int = (time % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds: Int = (time % (1000 * 60) / 1000).toInt()
        val tenths: Int = (time % 1000 / 100).toInt()

        // Tens and units are joined to pad to two digits. Hours of 100 or more simply grow, so 100
        // becomes "100".
        textCounterHours.text = ((hours / 10).toString()) + (hours % 10)
        textCounterMins.text = ((minutes / 10).toString()) + (minutes % 10)
        textCounterSecs.text = ((seconds / 10).toString()) + (seconds % 10)
        textCounterMillis.text = tenths.toString()
    }

    fun updateCheckoutCounter(endTimeMillis: Long) {
        var time = endTimeMillis - CommonUtils.getCurrentTimeMillis()
        if (time < 0) {
            time = 0
        }

        // Same breakdown as the coupon counter, without the tenths.
        val hours: Int = (time / (1000 * 60 * 60)).toInt()
        val minutes: Int = (time % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds: Int = (time % (1000 * 60) / 1000).toInt()

        // The time is coloured and then the colour is reset, so the "get" line has a coloured
        // amount followed by plain gift text.
        textCheckoutTitle.text = SpannedStringBuilder(textCheckoutTitle.context)
                .append(R.string.spin_and_win_checkout_in)
                .appendSpace()
                .setTextColorRes(R.color.orange12)
                .append(((hours / 10).toString()) + (hours % 10) + " : " + ((minutes / 10).toString()) + (minutes % 10) + " : " + ((seconds / 10).toString()) + (seconds % 10))
                .unsetTextColor()
                .appendNewLine()
                .append(R.string.spin_and_win_checkout_get)
                .appendSpace()
                .setTextColorRes(R.color.orange12)
                .append(R.string.spin_and_win_checkout_get_300)
                .unsetTextColor()
                .appendSpace()
                .append(R.string.spin_and_win_checkout_gift_bundle)
                .build()
    }

    /**
     * The views switch with no animation. The wheel becomes INVISIBLE, keeping its space, while
     * the other views are removed from layout.
     */
    fun hideContent() {
        textTitle.visibility = View.GONE
        textCoupon.visibility = View.GONE
        viewWheel.visibility = View.INVISIBLE
        textSpin.visibility = View.GONE
        textDescription.visibility = View.GONE
        viewCoupon.visibility = View.GONE
    }

    fun setPick1ItemVisibility(visible: Boolean) {
        // The panel must be VISIBLE for the 300 ms fade to show. When hidden, the end action sets
        // it to GONE. Unlike the spin and coupon setters, there is no path without animation.
        viewPick1Item.visibility = View.VISIBLE

        viewPick1Item.animate()
                .alpha(if (visible) 1.0f else 0.0f)
                .setDuration(300)
                .withEndAction {
                    viewPick1Item.visibility = if (visible) View.VISIBLE else View.GONE
                }
                .start()
    }

    fun setCheckoutVisibility(visible: Boolean) {
        // Same fade-and-GONE pattern as the pick-one-item panel.
        viewCheckout.visibility = View.VISIBLE

        viewCheckout.animate()
                .alpha(if (visible) 1.0f else 0.0f)
                .setDuration(300)
                .withEndAction {
                    viewCheckout.visibility = if (visible) View.VISIBLE else View.GONE
                }
                .start()
    }

    fun setLimitedTimeBonusVisibility(visible: Boolean) {
        // Same fade-and-GONE pattern, applied to the limited-time bonus panel.
        viewLimitedTimeBonus.visibility = View.VISIBLE

        viewLimitedTimeBonus.animate()
                .alpha(if (visible) 1.0f else 0.0f)
                .setDuration(300)
                .withEndAction {
                    viewLimitedTimeBonus.visibility = if (visible) View.VISIBLE else View.GONE
                }
                .start()
    }

}

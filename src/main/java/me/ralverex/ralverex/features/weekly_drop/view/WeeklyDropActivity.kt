/*
 * Runs a screen with a three-tab bottom navigation bar and hands tab clicks to a presenter.
 * selectTab and the visibility setters redraw the bar. onCreate inflates the layout and installs a
 * window-insets listener. That listener pads the content sideways, stores the vertical insets,
 * notifies the presenter and then resizes the spacer below the bar. The bar is shown only while
 * abTest.isStorePaywallActive is true. createPresenter assigns the presenter field that the insets
 * listener, clicks and updateTab read, so it must run before any of those fire. The remaining
 * methods open one-button subscription dialogs.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import butterknife.BindView
import butterknife.OnClick

import java.math.BigDecimal
import java.util.Calendar

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.BaseActivity
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenter
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.utils.TimeUtils

class WeeklyDropActivity : BaseActivity(), ActivityInterface {
    /**
     * The tabs of the bottom bar; updateTab maps each one to its TextView.
     */
    enum class Tab {
        Drops, Shopping, Lifestyle
    }

    @BindView(R.id.text_weekly_drop)
    lateinit var textWeeklyDrop: TextView

    @BindView(R.id.text_shopping)
    lateinit var textShopping: TextView

    @BindView(R.id.text_lifestyle)
    lateinit var textLifestyle: TextView

    @BindView(R.id.view_lifestyle)
    lateinit var viewLifestyle: View

    @BindView(R.id.view_bottom_navigation_bar)
    lateinit var viewBottomNavigationBar: ViewGroup

    @BindView(R.id.view_bottom_navigation_bar_bottom)
    lateinit var viewBottomNavigationBarBottom: View

    @BindView(R.id.view_content_fragments)
    lateinit var viewContentFragments: View

    private lateinit var presenter: WeeklyDropPresenterInterface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.weekly_drop)
        // The insets combine system bars, the keyboard and the display cutout, so the bottom value
        // grows while the keyboard is open.
        ViewCompat.setOnApplyWindowInsetsListener(viewContent) { _, windowInsets ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.ime()
                        or WindowInsetsCompat.Type.displayCutout()
            )
            viewContent.setPadding(
                insets.left,
                0,
                insets.right,
                0
            )
            // Top and bottom insets are stored instead of applied as padding, so individual views
            // can size themselves from them.
            windowInsetTop = insets.top
            windowInsetBottom = insets.bottom
            displayCutoutTop = windowInsets.displayCutout?.safeInsetTop

            // The presenter is told before the spacer is resized, and updateWindowInsets reads
            // windowInsetBottom, which is set just above.
            presenter.onApplyWindowInsetsFinished()
            updateWindowInsets()

            // Returning CONSUMED stops the insets from reaching child views, so they are not
            // applied a second time.
            WindowInsetsCompat.CONSUMED
        }

        // This is the starting state; updateBottomNavigationBarVisibility can change it later.
        viewBottomNavigationBar.visibility = if (abTest.isStorePaywallActive) View.VISIBLE else View.GONE

        onViewCreationFinished()
    }

    override fun createPresenter(): WeeklyDropPresenterInterface {
        presenter = WeeklyDropPresenter()
        return presenter
    }

    private fun updateWindowInsets() {
        if (abTest.isStorePaywallActive) {
            // The !! relies on the insets listener having stored the bottom inset before this
            // call.
            viewBottomNavigationBarBottom.updateHeightIfRequired(windowInsetBottom!!)
        }
    }

    /**
     * value true marks the tab as selected: its icon is tinted blue31 at alpha 255 and its text is
     * blue31. An unselected tab gets icon alpha 51 and black_30per text. The lifestyle icon is
     * swapped according to the subscription state.
     */
    private fun updateTab(tab: Tab, value: Boolean) {
        val textView = when (tab) {
            Tab.Drops -> textWeeklyDrop
            Tab.Shopping -> textShopping
            Tab.Lifestyle -> textLifestyle
        }
        when(value) {
            false -> {
                val drawable: Drawable
                if (tab == Tab.Lifestyle) {
                    // The == true comparison sends a null result into the unsubscribed branch.
                    if (presenter.isLifestyleSubscribed() == true) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle_selected, 0, 0)
                        // mutate() gives this drawable its own state, so the tint and alpha do not
                        // change other users of the same drawable resource.
                        drawable = textView.compoundDrawables[1].mutate() // mutate() is needed. this is hack
                        drawable.setTint(ContextCompat.getColor(context, R.color.black))
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle, 0, 0)
                        drawable = textView.compoundDrawables[1].mutate() // mutate() is needed. this is hack
                    }
                } else {
                    // Index 1 is the top compound drawable. Clearing the tint here brings back the
                    // icon's own colours before it is faded.
                    drawable = textView.compoundDrawables[1].mutate() // mutate() is needed. this is hack
                    drawable.setTintList(null)
                }
                // For example, 255 × 0.2 = 51.0, which truncates to 51, about 20% opacity.
                drawable.alpha = (255 * 0.2f).toInt(); // 51
            }
            true -> {
                if (tab == Tab.Lifestyle) {
                    if (presenter.isLifestyleSubscribed() == true) {
                        // The subscribed lifestyle icon is set without a tint, so it keeps its own
                        // colours when selected.
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle_selected, 0, 0)
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_navigation_lifestyle, 0, 0)
                        val drawable = textView.compoundDrawables[1].mutate() // mutate() is needed. this is hack
                        drawable.setTint(ContextCompat.getColor(context, R.color.blue31))
                        drawable.alpha = 255
                    }
                } else {
                    val drawable = textView.compoundDrawables[1].mutate() // mutate() is needed. this is hack
                    drawable.setTint(ContextCompat.getColor(context, R.color.blue31))
                    drawable.alpha = 255
                }
            }
        }

        textView.setTextColor(ContextCompat.getColor(context, if (value) R.color.blue31 else R.color.black_30per))
    }

    /**
     * Every tab is updated on each call, so the chosen tab is selected and the other two are
     * reset, whatever the previous state was.
     */
    fun selectTab(tab: WeeklyDropActivity.Tab) {
        updateTab(Tab.Drops, tab == Tab.Drops)
        updateTab(Tab.Shopping, tab == Tab.Shopping)
        updateTab(Tab.Lifestyle, tab == Tab.Lifestyle)
    }

    fun setLifestyleVisibility(visible: Boolean) {
        viewLifestyle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateBottomNavigationBarVisibility(visible: Boolean) {
        viewBottomNavigationBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    //region #Events
    @OnClick(R.id.view_weekly_drop)
    fun onWeeklyDropClicked() {
        // When checkClick returns true, the click is dropped and the presenter is not told.
        if (checkClick()) return
        presenter.onWeeklyDropClicked()
    }

    @OnClick(R.id.view_shopping)
    fun onShoppingClicked() {
        if (checkClick()) return
        presenter.onShoppingClicked()
    }

    @OnClick(R.id.view_lifestyle)
    fun onLifestyleClicked() {
        if (checkClick()) return
        presenter.onLifestyleClicked()
    }
    //endregion

    override fun showSubscriptionExtendedDialog() {
        // The dialog has one OK button, and that button only dismisses it.
        showDialogApp(R.layout.subscription_card_payment_successful_dialog).let { dialog ->
            dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    fun showSubscriptionPremiumUnsubscribedDialog(subscriptionEndTime: Calendar) {
        showDialogApp(R.layout.subscription_premium_unsubscribed_dialog).let { dialog ->
            val textDescription: TextView = dialog.findViewById(R.id.text_description)
            // The subscription end date is formatted with
            // TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH_SHORT_YEAR and placed into the description
            // text.
            textDescription.text = String.format(
                getString(R.string.subscription_unsubscribe_successful_description),
                TimeUtils.calendarToString(
                    subscriptionEndTime,
                    TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH_SHORT_YEAR,
                    true
                )
            )
            dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    fun showSubscriptionPremiumUnsubscribeTrialDialog(subscriptionPriceSaved: BigDecimal, currency: Currency) {
        showDialogApp(R.layout.subscription_premium_unsubscribe_trial_dialog).let { dialog ->
            val textDescription: TextView = dialog.findViewById(R.id.text_description)
            // The saved amount is formatted together with its currency before it is placed into
            // the description text.
            textDescription.text = String.format(
                getString(R.string.subscription_unsubscribe_trial_activated_save),
                Formatter.formatPrice(subscriptionPriceSaved, currency)
            )
            dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
                dialog.dismiss()
            }
        }
    }
}

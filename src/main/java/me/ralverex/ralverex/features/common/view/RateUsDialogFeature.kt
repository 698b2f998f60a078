/*
 * Runs a rate-us dialog whose content area switches between start, positive, negative and
 * gratitude layouts, and forwards star and button events to RateUsFeature. Each show method opens
 * the dialog only if it is not already open, then prepare inflates the new layout and binds it
 * with ButterKnife, so viewStars and the click handlers refer to the views now on screen.
 * dismissDialog, called directly or from the dismiss callback, unbinds the views and clears the
 * references, so the next show builds a fresh dialog.
 */
package me.ralverex.ralverex.features.common.view

import android.app.Dialog
import android.view.ViewGroup
import android.widget.FrameLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Optional
import butterknife.Unbinder
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.presenter.RateUsFeature
import me.ralverex.ralverex.features.common.view.utils.TransitionUtils
import me.ralverex.ralverex.features.common.view.utils.inflate

class RateUsDialogFeature(private val activity: ActivityInterface,
                          private val rateUsFeature: RateUsFeature) {
    private var dialog: Dialog? = null
    private var viewDialogWindow: ViewGroup? = null
    private var viewContentRoot: FrameLayout? = null
    private var unbinder: Unbinder? = null

    /**
     * Rebound on each prepare, so it always refers to the view from the most recently bound
     * layout.
     */
    @BindView(R.id.view_stars)
    lateinit var viewStars: RateUsStarsView

    private fun showDialog() {
        if (dialog == null) {
            dialog = activity.showDialogApp(R.layout.rate_us_dialog) { dismissDialog(); rateUsFeature.onDismissDialog() }
            viewDialogWindow = dialog!!.findViewById(R.id.view_dialog_window)
            viewContentRoot = viewDialogWindow!!.findViewById(R.id.view_content)
        }
    }

    fun dismissDialog() {
        val dialog = dialog
        if (dialog != null) {
            dialog.dismiss()
            // This assumes prepare has run since showDialog, which every show method does right
            // after opening the dialog.
            unbinder!!.unbind()
            this.dialog = null
            viewDialogWindow = null
            viewContentRoot = null
        }
    }

    fun showStart() {
        showDialog()
        prepare(R.layout.rate_us_start)
        // The start screen passes true and 0 along with a callback that forwards each star rating
        // to the feature.
        viewStars.init(true, 0) { rating -> rateUsFeature.onStarChanged(rating) }
    }

    fun showPositive(rating: Int) {
        showDialog()
        prepare(R.layout.rate_us_positive)
        // The result screens pass false, the chosen rating and no callback.
        viewStars.init(false, rating, null)
    }

    fun showNegative(rating: Int) {
        showDialog()
        prepare(R.layout.rate_us_negative)
        viewStars.init(false, rating, null)
    }

    fun showGratitude() {
        showDialog()
        prepare(R.layout.rate_us_gratitude)
    }

    private fun prepare(layoutResId: Int) {
        // The transition is begun before the content is replaced, because a delayed transition has
        // to start before the view changes it animates.
        TransitionUtils.beginDelayedTransitionIfPossible(viewDialogWindow!!)
        val root = viewContentRoot!!.inflate(layoutResId)
        unbinder = ButterKnife.bind(this, root)
        viewContentRoot!!.removeAllViews()
        viewContentRoot!!.addView(root)
    }

    @OnClick(R.id.button_cancel)
    @Optional
    fun onCancelClicked() {
        rateUsFeature.onCancelClicked()
    }

    @OnClick(R.id.button_ok)
    @Optional
    fun onOkClicked() {
        rateUsFeature.onOkClicked()
    }
}

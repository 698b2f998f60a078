/*
 * Runs the rate-us flow for one presenter. It registers itself as a lifecycle observer and
 * asynchronously requests Play in-app review info. If that info is available and no review has
 * happened yet, it launches the Play review; otherwise it shows its own dialog. The dialog moves
 * through Start, then Positive or Negative by star count, then Gratitude. The current step and
 * star count are saved to the Bundle, and the dialog reopens at that step when restored. Rating
 * analytics are sent once per dialog, either by a button or on dismiss.
 */
package me.ralverex.ralverex.features.common.presenter

import android.os.Bundle
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.view.RateUsDialogFeature
import me.ralverex.ralverex.utils.AbortableRunnable
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class RateUsFeature(private val presenter: BasePresenterInterface, restoreState: Bundle?, autoShowReview: Boolean = false) :
    LifecycleObserver() {
    private val rateUsDialogFeature = RateUsDialogFeature(presenter.activity, this)
    /**
     * The dialog step currently shown, or null when no dialog is open; it is only saved while it
     * is non-null.
     */
    private var state: State? = null
    private var starCount = 0
    private lateinit var reviewManager: ReviewManager
    private var reviewInfo: ReviewInfo? = null
    /**
     * Set once a button has sent the rating event, so that dismissing afterwards does not send a
     * second Dismiss event.
     */
    private var ratingAnalyticsEventSent = false

    companion object {
        /**
         * This flag lives in the companion, so it is shared by every instance for the life of the
         * process. Once any Play review flow completes, later instances skip requesting review
         * info altogether.
         */
        private var reviewed = false
    }

    init {
        // Reopens the dialog at the saved step. The saved star count is used by the Positive and
        // Negative dialogs.
        restoreState?.let {
            state = restoreState.getSerializable("rateUsState") as State?
            starCount = restoreState.getInt("rateUsStarCount")
            state?.let {
                when (it) {
                    State.Start -> showStartDialog()
                    State.Positive -> showPositiveDialog(starCount)
                    State.Negative -> showNegativeDialog(starCount)
                    State.Gratitude -> showGratitudeDialog()
                }
            }
        }

        if (!reviewed) {
            reviewManager = ReviewManagerFactory.create(presenter.context)
            val request = reviewManager.requestReviewFlow()
            // If the request fails, reviewInfo stays null and showRateUsDialog falls back to the
            // app's own dialog.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    reviewInfo = task.result
                    // The flag is checked again because another instance may have completed a
                    // review while this request was pending.
                    if (!reviewed && autoShowReview) {
                        showPlayReviewDialogIfPossible()
                    }
                }
            }
        }

        presenter.addObserver(this)
    }

    private fun showPlayReviewDialogIfPossible() {
        presenter.let {
            // Callers reach this only after reviewInfo has been set, either from the request
            // listener or from showRateUsDialog's null check.
            val flow = reviewManager.launchReviewFlow(presenter.activity.activity, reviewInfo!!)
            // The review is marked done whatever the outcome, so the Play flow is launched at most
            // once per process.
            flow.addOnCompleteListener { _ ->
                reviewed = true
            }
        }
    }

    fun showRateUsDialog(fromSettings: Boolean, ratingSource: Analytics.RatingSource) {
        // The app's own dialog is used when Play has no review info, a review is already done, or
        // the request comes from settings. In that case the analytics star count and source are
        // reset for a fresh rating event.
        if (reviewInfo == null || reviewed || fromSettings) {
            showStartDialog()
            App.injector.analytics.setRatingStarCount(0)
            App.injector.analytics.setRatingSource(ratingSource)
            ratingAnalyticsEventSent = false
        } else {
            showPlayReviewDialogIfPossible()
        }
    }

    private fun showStartDialog() {
        rateUsDialogFeature.showStart()
        state = State.Start
    }

    private fun showPositiveDialog(starCount: Int) {
        rateUsDialogFeature.showPositive(starCount)
        state = State.Positive
    }

    private fun showNegativeDialog(starCount: Int) {
        rateUsDialogFeature.showNegative(starCount)
        state = State.Negative
    }

    private fun showGratitudeDialog() {
        rateUsDialogFeature.showGratitude()
        state = State.Gratitude
    }

    fun onStarChanged(starCount: Int) {
        this.starCount = starCount
        // Three stars or fewer leads to the feedback path, for example 3 gives Negative. Four or
        // more leads to the store path, for example 4 gives Positive.
        if (starCount <= 3) {
            showNegativeDialog(starCount)
        } else {
            showPositiveDialog(starCount)
        }
        App.injector.analytics.setRatingStarCount(starCount)
    }

    /**
     * Clears all dialog state and cancels any pending gratitude step. It reports Dismiss only if
     * no button already sent the rating.
     */
    fun onDismissDialog() {
        abortShowGratitudeRunnable()
        isAnimateToGratitudeInOnResume = false
        state = null
        starCount = 0
        if (!ratingAnalyticsEventSent) {
            App.injector.analytics.setRatingButton(Analytics.RatingButton.Dismiss)
            App.injector.analytics.sendRating()
        }
    }

    fun onCancelClicked() {
        App.injector.analytics.setRatingButton(Analytics.RatingButton.NotNow)
        App.injector.analytics.sendRating()
        ratingAnalyticsEventSent = true
        rateUsDialogFeature.dismissDialog()
    }

    fun onOkClicked() {
        // Feedback and review both leave the app, so the state jumps to Gratitude and the
        // gratitude dialog is shown on return in onResume. In the Start state this does nothing.
        if (state == State.Negative) {
            CommonUtils.sendFeedbackEmail(presenter)
            state = State.Gratitude
            isAnimateToGratitudeInOnResume = true
            App.injector.analytics.setRatingButton(Analytics.RatingButton.GiveFeedback)
            App.injector.analytics.sendRating()
            ratingAnalyticsEventSent = true
        } else if (state == State.Positive) {
            CommonUtils.openAppStore(presenter)
            state = State.Gratitude
            isAnimateToGratitudeInOnResume = true
            App.injector.analytics.setRatingButton(Analytics.RatingButton.Review)
            App.injector.analytics.sendRating()
            ratingAnalyticsEventSent = true
        } else if (state == State.Gratitude) {
            rateUsDialogFeature.dismissDialog()
        }
    }

    private var isAnimateToGratitudeInOnResume = false
    private var showGratitudeRunnable: AbortableRunnable? = null

    override fun onResume() {
        // After returning from email or the store, the gratitude dialog is posted with a 1000 ms
        // delay, and any earlier pending post is aborted first. If Gratitude was restored from a
        // saved state instead, it is shown at once.
        if (isAnimateToGratitudeInOnResume) {
            isAnimateToGratitudeInOnResume = false
            abortShowGratitudeRunnable()
            showGratitudeRunnable = object : AbortableRunnable() {
                override fun execute() {
                    showGratitudeDialog()
                }
            }
            CommonUtils.postToMainThread(showGratitudeRunnable!!, 1000)
        } else if (state == State.Gratitude) {
            showGratitudeDialog()
        }
    }

    private fun abortShowGratitudeRunnable() {
        showGratitudeRunnable?.let {
            showGratitudeRunnable!!.abort()
            showGratitudeRunnable = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A pending gratitude post is cancelled here. Because the state is already Gratitude, the
        // restored instance reopens that dialog from init.
        abortShowGratitudeRunnable()
        if (state != null) {
            outState.putSerializable("rateUsState", state)
            outState.putInt("rateUsStarCount", starCount)
        }
    }

    /**
     * These constants are stored in the Bundle as Serializable, and enums serialize by name, so
     * renaming a constant breaks restoring a previously saved state.
     */
    private enum class State {
        Start,
        Positive,
        Negative,
        Gratitude
    }
}

/*
 * Drives the screen where a user confirms unsubscribing by typing an email. At view creation it
 * gets the SubscriptionUnsubscribe model and registers a listener on it, so that model's progress,
 * success and error callbacks steer the activity. Submitting sends the subscription id from the
 * intent extras with the email; success moves on via goToWeeklyDrop.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.profile.model.SubscriptionUnsubscribe
import me.ralverex.ralverex.features.profile.view.SubscriptionUnsubscribeConfirmationActivity
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class SubscriptionUnsubscribeConfirmationPresenter : BasePresenter(), SubscriptionUnsubscribeConfirmationPresenterInterface {

    private lateinit var activity: SubscriptionUnsubscribeConfirmationActivity
    /**
     * Returned by isContentViewHiddenInitial, so the content view starts visible.
     */
    private val isContentViewHiddenInitial = false
    private lateinit var subscriptionUnsubscribe: SubscriptionUnsubscribe

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as SubscriptionUnsubscribeConfirmationActivity

        // The model must be assigned here, before registerRequestListener uses it on the next
        // line.
        subscriptionUnsubscribe = restoreOrCreateViewModel(SubscriptionUnsubscribe::class.java.name) {
            App.injector.subscriptions.createUnsubscribe()
        }
        registerRequestListener(subscriptionUnsubscribe, subscriptionUnsubscribeRequestListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // Runs the email check once at start, so an empty field leaves the unsubscribe button
        // disabled.
        onEmailChanged()
    }

    override fun isContentViewHiddenInitial(): Boolean {
        return isContentViewHiddenInitial
    }

    override fun onEmailChanged() {
        activity.setUnsubscribeButtonEnabled(activity.email.isNotEmpty())
        activity.showEmailError(null)
    }

    override fun onActionDoneClicked() {
        onUnsubscribeClicked()
    }

    override fun onUnsubscribeClicked() {
        if (activity.email.isNotEmpty()) {
            // Throws if the intent has no extras; getLong gives 0 when only the key is missing.
            val subscriptionId = intent.extras!!.getLong("subscriptionId")
            val email = activity.email
            subscriptionUnsubscribe.requestUnsubscribe(subscriptionId, email)
            analytics.subscriptionEmailConfirmationUnsubscribeClicked()
        }
    }

    private val subscriptionUnsubscribeRequestListener = object : RequestBase.Listener {
        override fun updateProgress() {
            updateProgressVisibility()
        }

        override fun onStateUpdatedWithoutError() {
            SubscriptionUnsubscribeReviewPresenter.goToWeeklyDrop(
                this@SubscriptionUnsubscribeConfirmationPresenter,
                intent.getParcelableExtra<DateYYYYMMDDTHHMMSS_SSSZ>("subscriptionEndTime")
            )
            analytics.sendUnsubscribeSuccess()
        }

        override fun onError(error: RequestError) {
            // The == true check sends both a null baseResponseError and other codes to the else
            // branch; no_subscription is shown on the email field.
            if (error.baseResponseError?.containsCode("no_subscription") == true) {
                activity.showEmailError(error.toPrintableString())
            } else {
                // Retry calls onUnsubscribeClicked again, which re-reads the current email.
                activity.showErrorSnackBarWithRetryOnNetworkError(error) {
                    onUnsubscribeClicked()
                }
            }
        }
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // Shows the full progress dialog with the cancelling text while the model reports
        // isUpdating.
        activity.setProgressDialogFullVisibility(subscriptionUnsubscribe.isUpdating, R.string.checkout_subscription_cancelling)
    }

    override fun onCloseClicked() {
        activity.finish()
    }

    override fun onBackToAppClicked() {
        // Unlike the success path, no subscription end time is passed here.
        SubscriptionUnsubscribeReviewPresenter.goToWeeklyDrop(
            this@SubscriptionUnsubscribeConfirmationPresenter
        )
    }
}

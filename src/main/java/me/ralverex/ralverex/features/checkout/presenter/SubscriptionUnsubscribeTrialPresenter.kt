/*
 * Runs the screen that offers a trial in place of cancelling a subscription. It reads the
 * subscription id, currency code and prices from the launching intent, then restores or creates
 * two request models: one for the trial and one for the unsubscribe. When the user accepts the
 * offer or unsubscribes, the matching request is sent. The request's listener drives the shared
 * progress dialog, shows errors with a retry, or navigates on success.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.os.Bundle
import java.math.BigDecimal
import kotlin.properties.Delegates
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.view.SubscriptionUnsubscribeTrialActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.profile.model.SubscriptionUnsubscribe
import me.ralverex.ralverex.features.profile.model.SubscriptionUnsubscribeTrial
import me.ralverex.ralverex.features.profile.presenter.SubscriptionUnsubscribeReviewPresenter
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class SubscriptionUnsubscribeTrialPresenter : BasePresenter(), SubscriptionUnsubscribeTrialPresenterInterface {
    /**
     * The notNull delegate throws if this is read before onViewCreationStarted assigns it, and
     * both click handlers read it.
     */
    private var subscriptionId by Delegates.notNull<Long>()
    private lateinit var subscriptionUnsubscribe: SubscriptionUnsubscribe
    private lateinit var subscriptionUnsubscribeTrial: SubscriptionUnsubscribeTrial
    private lateinit var activity: SubscriptionUnsubscribeTrialActivity

    override fun isContentViewHiddenInitial(): Boolean = false

    override fun onViewCreationStarted(bundle: Bundle?) {
        super.onViewCreationStarted(bundle)

        activity = getActivity() as SubscriptionUnsubscribeTrialActivity
        // The !! throws if the intent has no extras. A missing key yields 0, because that is
        // Bundle.getLong's default.
        subscriptionId = intent.extras!!.getLong("subscriptionId")
        subscriptionUnsubscribe =
            restoreOrCreateViewModel(
                SubscriptionUnsubscribe::class.java.name,
                Creator {
                    App.injector.subscriptions.createUnsubscribe()
                },
            )
        subscriptionUnsubscribeTrial =
            restoreOrCreateViewModel(
                SubscriptionUnsubscribeTrial::class.java.name,
                Creator {
                    App.injector.subscriptions.createUnsubscribeTrial()
                },
            )
        // The listener properties are declared further down, but property initializers run at
        // construction, before this callback, so both listeners are already set here.
        registerRequestListener(subscriptionUnsubscribe, subscriptionUnsubscribeRequestListener)
        registerRequestListener(subscriptionUnsubscribeTrial, subscriptionUnsubscribeTrialRequestListener)
    }

    override fun onViewCreationFinished(bundle: Bundle?) {
        super.onViewCreationFinished(bundle)

        // Both !! throw if the currency code extra is missing or the geo config has no currency
        // for it.
        val currency = App.injector.config.geo.getCurrencyByCode(intent.getStringExtra("subscriptionCurrencyCode")!!)!!
        activity.setSavePrice(intent.getSerializableExtra("subscriptionPriceSaved") as BigDecimal, currency)
        activity.setSubscriptionPricePerMonth(intent.getSerializableExtra("subscriptionPricePerMonth") as BigDecimal, currency)
        activity.setSubscriptionZeroPrice(currency)
        // The terms text is built from the monthly price, the same extra used for the per-month
        // label above.
        activity.setSubscriptionTerms(intent.getSerializableExtra("subscriptionPricePerMonth") as BigDecimal, currency)
    }

    override fun onAcceptOfferClicked() {
        // This is also the retry action for the trial listener, so a retry sends the request again
        // and logs another click event.
        subscriptionUnsubscribeTrial.requestTrial(subscriptionId)
        analytics.subscriptionUnsubscribeTrialAcceptOfferClicked()
    }

    override fun onUnsubscribeClicked() {
        subscriptionUnsubscribe.requestUnsubscribe(subscriptionId, null)
        analytics.subscriptionUnsubscribeTrialUnsubscribeClicked()
    }

    private val subscriptionUnsubscribeTrialRequestListener =
        object : RequestBase.Listener {
            override fun updateProgress() = updateProgressVisibility()

            override fun onError(error: RequestError) {
                // Only network errors get a retry, judging by the helper's name, and the retry
                // re-enters onAcceptOfferClicked.
                activity.showErrorSnackBarWithRetryOnNetworkError(error) { onAcceptOfferClicked() }
            }

            override fun onStateUpdatedWithoutError() {
                // After an accepted trial, the end time is passed as null, with the saved price
                // and currency code from the intent. After an unsubscribe, only the end time is
                // passed.
                SubscriptionUnsubscribeReviewPresenter.goToWeeklyDrop(this@SubscriptionUnsubscribeTrialPresenter, null, intent.getSerializableExtra("subscriptionPriceSaved") as BigDecimal, intent.getStringExtra("subscriptionCurrencyCode"))

                analytics.subscriptionUnsubscribeTrialAcceptOfferSuccess()
            }
        }

    private val subscriptionUnsubscribeRequestListener =
        object : RequestBase.Listener {
            override fun updateProgress() { updateProgressVisibility() }

            override fun onError(error: RequestError) {
                activity.showErrorSnackBarWithRetryOnNetworkError(error) { onUnsubscribeClicked() }
            }

            override fun onStateUpdatedWithoutError() {
                SubscriptionUnsubscribeReviewPresenter.goToWeeklyDrop(this@SubscriptionUnsubscribeTrialPresenter, intent.getParcelableExtra<DateYYYYMMDDTHHMMSS_SSSZ>("subscriptionEndTime"))
                analytics.sendUnsubscribeSuccess()
            }
        }

    /**
     * Both request listeners call this, so the dialog stays visible while either request is
     * updating. The cancelling label wins whenever the unsubscribe is updating; for example, if
     * only the trial is updating, the dialog shows common_loading.
     */
    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        activity.setProgressDialogFullVisibility(
            subscriptionUnsubscribe.isUpdating() || subscriptionUnsubscribeTrial.isUpdating(),
            if (subscriptionUnsubscribe.isUpdating()) {
                R.string.checkout_subscription_cancelling
            } else {
                R.string.common_loading
            },
        )
    }

    override fun onSubscriptionPolicyClicked() = CommonUtils.openPolicy(this)
    override fun onSubscriptionTermsClicked() = CommonUtils.openTerms(this)
}

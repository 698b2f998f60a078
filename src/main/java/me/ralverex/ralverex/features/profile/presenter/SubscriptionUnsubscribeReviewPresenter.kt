/*
 * Runs the unsubscribe-review screen. It loads the list of unsubscribe reasons and tracks which
 * one the user picks, with free text allowed for the last reason in the list. It then saves that
 * choice and opens either a confirmation screen or a trial screen, depending on whether the
 * launching intent carries a currency code. The two request objects, reasons and saveReason, are
 * set up in onViewCreationStarted, and their listeners send state and progress changes to
 * updateView and the progress methods. The selection and the other-reason text survive recreation
 * through the saved-instance bundle. A child screen's "isMovedToWeeklyDrop" result, or the
 * back-to-app action, finishes this activity with RESULT_OK and passes that flag on.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.math.BigDecimal
import kotlin.properties.Delegates
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.view.SubscriptionUnsubscribeTrialActivity
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Creator
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.profile.model.SubscriptionUnsubscribeReasonSave
import me.ralverex.ralverex.features.profile.model.SubscriptionUnsubscribeReasons
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionUnsubscribeReason
import me.ralverex.ralverex.features.profile.view.SubscriptionUnsubscribeConfirmationActivity
import me.ralverex.ralverex.features.profile.view.SubscriptionUnsubscribeReviewActivity
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

class SubscriptionUnsubscribeReviewPresenter :
    BasePresenter(),
    SubscriptionUnsubscribeReviewPresenterInterface {

    private lateinit var activity: SubscriptionUnsubscribeReviewActivity
    private lateinit var reasons: SubscriptionUnsubscribeReasons
    private lateinit var saveReason: SubscriptionUnsubscribeReasonSave
    /**
     * Null means no reason is picked, which keeps the send button disabled.
     */
    private var selectedReasonId: Long? = null
    /**
     * This is set only by updateView once a reason list is loaded; reading it earlier throws
     * IllegalStateException.
     */
    private var otherReasonId: Long by Delegates.notNull()
    /**
     * This is text restored from the bundle and handed to the view in updateView; while the screen
     * is live, the view's field is read instead.
     */
    private var otherReason: String? = null
    private val reasonsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updateView()
        }

        override fun onError(error: RequestError) {
            // Retrying re-issues the reasons request.
            activity.showErrorSnackBarWithRetryOnNetworkError(error) { reasons.requestSubscriptionUnsubscribeReasons() }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }
    private val saveReasonListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            val extras = intent!!.extras!!
            // A missing currency code selects the plain confirmation screen, while the trial
            // screen also receives the price and currency extras. Both screens start under
            // REQUEST_SUBSCRIPTION_UNSUBSCRIBE, so onActivityResult can catch the weekly-drop
            // flag.
            if (extras.getString("subscriptionCurrencyCode") == null) {
                startActivityForResult(
                    Intent(context, SubscriptionUnsubscribeConfirmationActivity::class.java)
                        .putExtra("subscriptionId", extras.getLong("subscriptionId"))
                        .putExtra(
                            "subscriptionEndTime",
                            extras.getParcelable<DateYYYYMMDDTHHMMSS_SSSZ?>("subscriptionEndTime")
                        ),
                    Requests.REQUEST_SUBSCRIPTION_UNSUBSCRIBE
                )
            } else {
                startActivityForResult(
                    Intent(context, SubscriptionUnsubscribeTrialActivity::class.java)
                        .putExtra("subscriptionId", extras.getLong("subscriptionId"))
                        .putExtra(
                            "subscriptionEndTime",
                            extras.getParcelable<DateYYYYMMDDTHHMMSS_SSSZ?>("subscriptionEndTime")
                        )
                        .putExtra(
                            "subscriptionPricePerMonth",
                            extras.getSerializable("subscriptionPricePerMonth")
                        )
                        .putExtra(
                            "subscriptionPriceSaved",
                            extras.getSerializable("subscriptionPriceSaved")
                        )
                        .putExtra("subscriptionCurrencyCode", extras.getString("subscriptionCurrencyCode")),
                    Requests.REQUEST_SUBSCRIPTION_UNSUBSCRIBE
                )
            }
        }

        override fun onError(error: RequestError) {
            // Retrying re-runs onSendClicked, so validation is repeated against the current
            // selection and text.
            activity.showErrorSnackBarWithRetryOnNetworkError(error) { onSendClicked() }
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        // This throws ClassCastException if the presenter is hosted by any other activity.
        activity = super.getActivity() as SubscriptionUnsubscribeReviewActivity
        if (savedInstanceState != null) {
            // The containsKey check matters because getLong returns 0 for an absent key, which
            // would otherwise become a selected id.
            if (savedInstanceState.containsKey("selectedReasonId")) {
                selectedReasonId = savedInstanceState.getLong("selectedReasonId")
            }
            if (savedInstanceState.containsKey("otherReason")) {
                otherReason = savedInstanceState.getString("otherReason")
            }
        }
        reasons = restoreOrCreateViewModel(
            SubscriptionUnsubscribeReasons::class.java.name,
            Creator { SubscriptionUnsubscribeReasons() }
        )
        saveReason = restoreOrCreateViewModel(
            SubscriptionUnsubscribeReasonSave::class.java.name,
            Creator { SubscriptionUnsubscribeReasonSave() }
        )
        // Listeners are registered here, before onViewCreationFinished issues the first reasons
        // request.
        registerRequestListener(reasons, reasonsListener)
        registerRequestListener(saveReason, saveReasonListener)
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // The request is issued on every view creation, and updateView renders whatever list is
        // already held.
        reasons.requestSubscriptionUnsubscribeReasons()
        updateView()
    }

    override fun isContentVisible() = reasons.unsubscribeReasons != null

    private fun updateView() {
        if (isContentVisible()) {
            // Calling last() throws if the server returns an empty list.
            val unsubscribeReasons = reasons.unsubscribeReasons!!
            // The last reason in the list is the free-text "other" reason
            otherReasonId = unsubscribeReasons.last().id
            var selectedReason: SubscriptionUnsubscribeReason? = null
            // A restored selection is kept only if its id is still in the list. For example, a
            // restored id of 7 against ids 1, 2 and 3 becomes null, which disables send.
            for (reason in unsubscribeReasons) {
                if (reason.id == selectedReasonId) {
                    selectedReason = reason
                    break
                }
            }
            if (selectedReason == null) {
                selectedReasonId = null
            }
            activity.updateReasons(unsubscribeReasons, otherReason)
            updateSendButtonEnabled()
        }
    }

    override fun isOtherReason(reasonId: Long) = otherReasonId == reasonId

    override fun isReasonSelected(reasonId: Long) = selectedReasonId != null && selectedReasonId == reasonId

    override fun onReasonClicked(reasonId: Long) = setReasonSelected(reasonId, true)

    override fun onOtherReasonFocusChanged(hasFocus: Boolean, reasonId: Long) {
        if (hasFocus) {
            setReasonSelected(reasonId, true)
        }
    }

    /**
     * Both callers pass true, and the new id replaces any earlier selection.
     */
    private fun setReasonSelected(reasonId: Long, isSelected: Boolean) {
        selectedReasonId = reasonId
        activity.setReasonSelected(reasonId, isSelected)
        updateSendButtonEnabled()
    }

    private fun updateSendButtonEnabled() {
        activity.setSendButtonEnabled(selectedReasonId != null)
    }

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // The initial spinner shows only while the first load is in flight; once a list exists, it
        // stays hidden even during a reload.
        setInitialProgressVisibility(if (reasons.unsubscribeReasons == null) reasons.isUpdating else false)
        activity.setProgressDialogSmallVisibility(saveReason.isUpdating)
    }

    override fun onActionDoneClicked() = onSendClicked()

    override fun onSendClicked() {
        // Choosing the "other" reason with blank text shows a field error and sends nothing; the
        // text is read live from the view.
        if (selectedReasonId != null && selectedReasonId == otherReasonId && CommonUtils.isStringEmpty(activity.getOtherReason())) {
            activity.showOtherReasonError(R.string.subscription_unsubscribe_review_other_hint)
        } else {
            // The !! relies on a reason being selected, since the send button is enabled only when
            // one is.
            saveReason.requestSubscriptionUnsubscribeSaveReason(
                intent!!.extras!!.getLong("subscriptionId"),
                selectedReasonId!!,
                if (selectedReasonId != null && selectedReasonId == otherReasonId) activity.getOtherReason() else null
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the weekly-drop flag is acted on; any other result leaves this screen open.
        if (requestCode == Requests.REQUEST_SUBSCRIPTION_UNSUBSCRIBE &&
            data != null && data.getBooleanExtra("isMovedToWeeklyDrop", false)
        ) {
            // The flag is passed up to whoever started this screen, so it can close as well.
            activity.run {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("isMovedToWeeklyDrop", true)
                )
                finish()
            }
        }
    }

    override fun onCloseClicked() = activity.finish()

    /**
     * Leaving the defaults means the end time, saved price and currency extras all go out as null.
     */
    override fun onBackToAppClicked() = goToWeeklyDrop(this)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The id is written only when present, so the containsKey check on restore sees "no
        // selection".
        if (selectedReasonId != null) {
            outState.putLong("selectedReasonId", selectedReasonId!!)
        }
        // The text comes from the view's field, not from the otherReason field.
        activity.getOtherReason()?.also {
            outState.putString("otherReason", it)
        }
    }

    companion object {
        /**
         * This is a shared helper for any presenter. It opens WeeklyDropActivity with fromMain
         * set, then finishes the caller with RESULT_OK and isMovedToWeeklyDrop. Screens that check
         * that flag in onActivityResult, like this one, then close in turn.
         */
        fun goToWeeklyDrop(
            presenter: BasePresenter,
            subscriptionEndTime: DateYYYYMMDDTHHMMSS_SSSZ? = null,
            priceSaved: BigDecimal? = null,
            currencyCode: String? = null
        ) {
            presenter.startActivity(
                Intent(presenter.context, WeeklyDropActivity::class.java)
                    .putExtra("fromMain", true)
                    .putExtra("subscriptionEndTime", subscriptionEndTime)
                    .putExtra("subscriptionPriceSaved", priceSaved)
                    .putExtra("subscriptionCurrencyCode", currencyCode)
            )
            presenter.activity.run {
                setResult(Activity.RESULT_OK, Intent().putExtra("isMovedToWeeklyDrop", true))
                finish()
            }
        }
    }
}

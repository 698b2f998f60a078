/*
 * Collects an email after a subscription and sends a subscription update with it. The constructor
 * restores the update view model through the presenter, reopens the dialog from a saved Bundle,
 * registers a request listener for success, errors and progress, and adds itself as a lifecycle
 * observer. showDialog stores the id and source, and onSubscribeClicked checks the typed email,
 * copies it into the profile's guestCheckoutEmail and requests the update with that stored value.
 * onSaveInstanceState writes the keys that init reads back.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.view.SubscriptionEmailDialogFeature
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenterInterface
import me.ralverex.ralverex.features.common.presenter.LifecycleObserver
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.SubscriptionUpdate
import me.ralverex.ralverex.utils.Analytics

/**
 * The presenter supplies the activity, view model storage and progress refresh; the listener hears
 * about success and dismissal.
 */
class SubscriptionEmailFeature(private val presenter: BasePresenterInterface,
                               savedInstanceState: Bundle?,
                               private val listener: Listener
) : LifecycleObserver() {
    private val dialogFeature: SubscriptionEmailDialogFeature =
            SubscriptionEmailDialogFeature(presenter.activity, this)

    /**
     * The class name is the storage key, and the lambda creates a new update through the injector
     * as the fallback.
     */
    private val subscriptionUpdate: SubscriptionUpdate =
            presenter.restoreOrCreateViewModel(SubscriptionUpdate::class.java.name) {
                App.injector.subscriptions.createSubscriptionUpdate()
            }

    /**
     * subscriptionId and source are set by showDialog, which must run before subscribing or
     * saving state; subscriptionId is also restored from the saved Bundle.
     */
    private var subscriptionId: Long = 0L
    private lateinit var source: Analytics.Source

    /**
     * Mirrors the update's isUpdating flag; updateProgress below asks the presenter to re-read it.
     */
    val isProgressVisible: Boolean
        get() = subscriptionUpdate.isUpdating

    init {
        // Reopen the dialog if it was shown before the state was saved
        if (savedInstanceState != null) {
            // Read whenever a Bundle exists, even with the dialog closed, so a retry in onError
            // targets the same subscription; getLong gives 0 if the key is missing.
            subscriptionId = savedInstanceState.getLong(SUBSCRIPTION_ID_KEY)
            // A saved email marks an open dialog, because onSaveInstanceState writes email and
            // source only together.
            val email: String? = savedInstanceState.getString(EMAIL_KEY)
            if (email != null) {
                val id: Long = savedInstanceState.getLong(SUBSCRIPTION_ID_KEY)
                val subscriptionSource: Analytics.Source =
                        savedInstanceState.getParcelable(SOURCE_KEY)!!
                // The saved email takes priority over the profile's email, so text typed before
                // recreation comes back; this also logs another shown event.
                showDialog(id, subscriptionSource, email)
            }
        }

        presenter.registerRequestListener(subscriptionUpdate, object: RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                App.injector.analytics.subscriptionSuccessEmailDialogSubscribed()
                listener.onEmailAddedSuccess()
            }

            // The retry resends with the profile email stored at submit time, since the dialog is
            // already dismissed by then.
            override fun onError(error: RequestError) {
                val fragment: BaseFragment? =
                        presenter.activity.getTopFragmentOnCurrentStack()
                if (fragment != null) {
                    fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                        subscriptionUpdate.requestSubscriptionUpdate(
                                subscriptionId,
                                App.injector.profile.guestCheckoutEmail!!
                        )
                    }
                } else {
                    // With no fragment on the current stack, only a toast is shown and no retry is
                    // offered.
                    Toast.showErrorToast(error)
                }
            }

            override fun updateProgress() {
                presenter.updateProgressVisibility()
            }
        })

        // Registering as an observer is what lets onSaveInstanceState run for this feature.
        presenter.addObserver(this)
    }

    /**
     * A null email prefills the dialog from the profile's guestCheckoutEmail.
     */
    fun showDialog(subscriptionId: Long, source: Analytics.Source, email: String? = null) {
        this.subscriptionId = subscriptionId
        this.source = source
        dialogFeature.showDialog(email ?: App.injector.profile.guestCheckoutEmail)
        App.injector.analytics.subscriptionSuccessEmailDialogShown(source)
    }

    /**
     * Uses the other feature's pattern so both dialogs accept the same addresses.
     */
    private fun isEmailValid(): Boolean =
            SubscriptionGuestCheckoutEmailFeature.EMAIL_PATTERN.matcher(dialogFeature.email).matches()

    fun onEmailChanged() {
        dialogFeature.showEmailError(null)
    }

    fun onEmailActionDoneClicked() {
        onSubscribeClicked()
    }

    fun onSubscribeClicked() {
        if (dialogFeature.email.isEmpty()) {
            dialogFeature.showEmailError(R.string.subscription_guest_checkout_email_required)
            dialogFeature.showKeyboardForEmail()
        } else if (!isEmailValid()) {
            dialogFeature.showEmailError(R.string.subscription_guest_checkout_wrong_email)
            dialogFeature.showKeyboardForEmail()
        } else {
            // Must run before the request, because dismissDialog copies the dialog text into
            // guestCheckoutEmail, which the request then reads with !!.
            dismissDialog()
            subscriptionUpdate.requestSubscriptionUpdate(
                    subscriptionId,
                    App.injector.profile.guestCheckoutEmail!!
            )
            App.injector.analytics.subscriptionSuccessEmailDialogSubscribeClicked()
        }
    }

    private fun dismissDialog() {
        App.injector.profile.guestCheckoutEmail = dialogFeature.email
        dialogFeature.dismissDialog()
    }

    fun onDismissDialog() {
        // Saves the text even when nothing was submitted, so a later showDialog without an email
        // prefills it.
        App.injector.profile.guestCheckoutEmail = dialogFeature.email
        App.injector.analytics.subscriptionSuccessEmailDialogDismissed()
        listener.onDismissDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The id is always written so a retry after recreation keeps it. If the dialog is hidden,
        // the email is not written and the restore in init leaves it closed.
        outState.putLong(SUBSCRIPTION_ID_KEY, subscriptionId)
        // Email and source are written only while the dialog is shown; otherwise init leaves it
        // closed.
        if (dialogFeature.isDialogShown) {
            outState.putString(EMAIL_KEY, dialogFeature.email)
            outState.putParcelable(SOURCE_KEY, source)
        }
    }

    interface Listener {
        fun onEmailAddedSuccess()
        fun onDismissDialog()
    }

}

/**
 * Bundle keys shared by onSaveInstanceState and the restore in init.
 */
private const val EMAIL_KEY: String = "email"
private const val SUBSCRIPTION_ID_KEY: String = "subscriptionId"
private const val SOURCE_KEY: String = "source"

/*
 * Drives the invite-friends screen. For an authorized user it gets an invite link in two chained
 * requests: the first creates an invite record from the device id, and the second turns that
 * record's id into a deeplink URL, which is then shared as text. Both request models and their
 * listeners are set up in onViewCreationStarted, which starts the chain only when no deeplink URL
 * exists yet. If the first step's data was already restored, the chain resumes at the second step.
 * Success of the first request triggers the second, success of the second refreshes the view, and
 * an error on either offers a retry of that same step. Unauthorized users see the content at once
 * and are routed through AuthorizationFeature, whose onAuthorized callback restarts the chain.
 */
package me.ralverex.ralverex.features.profile.presenter

import android.os.Bundle
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.AuthorizationFeature
import me.ralverex.ralverex.features.common.presenter.BasePresenter
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.profile.model.DeeplinkInviteFriendsLinkCreate
import me.ralverex.ralverex.features.profile.model.InviteFriendsLinkCreate
import me.ralverex.ralverex.features.profile.view.InviteFriendsActivity
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class InviteFriendsPresenter : BasePresenter(), InviteFriendsPresenterInterface {
    /**
     * Assigned in onViewCreationStarted; like the other lateinit fields, reading it before then
     * throws.
     */
    private lateinit var activity: InviteFriendsActivity
    private lateinit var inviteFriendsLinkCreate: InviteFriendsLinkCreate
    private lateinit var deeplinkInviteFriendsLinkCreate: DeeplinkInviteFriendsLinkCreate
    private lateinit var authorizationFeature: AuthorizationFeature

    override fun onViewCreationStarted(savedInstanceState: Bundle?) {
        super.onViewCreationStarted(savedInstanceState)

        activity = getActivity() as InviteFriendsActivity

        // Each model is looked up under its own class name, so the two models never share an
        // entry; the lambda supplies a new instance.
        inviteFriendsLinkCreate = restoreOrCreateViewModel(InviteFriendsLinkCreate::class.java.name) { InviteFriendsLinkCreate() } as InviteFriendsLinkCreate
        deeplinkInviteFriendsLinkCreate = restoreOrCreateViewModel(DeeplinkInviteFriendsLinkCreate::class.java.name) { DeeplinkInviteFriendsLinkCreate() } as DeeplinkInviteFriendsLinkCreate
        // Once login or sign-up succeeds, the chain restarts from the first request.
        authorizationFeature = AuthorizationFeature(this, savedInstanceState, object : AuthorizationFeature.Listener() {
            override fun onAuthorized() {
                requestInviteFriendLinkCreate()
            }
        }, Analytics.Source.InviteFriend)
        // Listeners are registered before the requests below start, so those requests' callbacks
        // reach this presenter.
        registerRequestListener(inviteFriendsLinkCreate, inviteFriendLinkCreateRequestListener)
        registerRequestListener(deeplinkInviteFriendsLinkCreate, deeplinkInviteFriendLinkCreateRequestListener)
        // Restored with invite data but no URL, only the deeplink request runs. With a URL already
        // present, or when not authorized, nothing is requested.
        if (deeplinkInviteFriendsLinkCreate.inviteFriendUrl == null && App.injector.isAuthorized) {
            if (inviteFriendsLinkCreate.data == null) {
                requestInviteFriendLinkCreate()
            } else {
                requestDeeplinkInviteFriendLinkCreate()
            }
        }
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        updateView()
    }

    /**
     * Unauthorized users see the login or sign-up content at once; authorized users see content
     * only after the deeplink URL arrives.
     */
    override fun isContentVisible(): Boolean =
        !App.injector.isAuthorized || deeplinkInviteFriendsLinkCreate.inviteFriendUrl != null

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()
        // The initial progress shows only while content is hidden and either request is running.
        setInitialProgressVisibility(!isContentVisible() && (inviteFriendsLinkCreate.isUpdating || deeplinkInviteFriendsLinkCreate.isUpdating))
    }

    private fun updateView() {
        if (isContentVisible()) {
            activity.setAuthorizedVisibility(App.injector.isAuthorized)
        }
    }

    private fun requestInviteFriendLinkCreate() {
        inviteFriendsLinkCreate.requestInviteFriendLinkCreate(CommonUtils.getDeviceId(context))
    }

    private fun requestDeeplinkInviteFriendLinkCreate() {
        // Precondition: the first request's data must be non-null, or this throws.
        val data = inviteFriendsLinkCreate.data!!
        deeplinkInviteFriendsLinkCreate.requestCreateDeeplink(data.id)
    }

    private val inviteFriendLinkCreateRequestListener by lazy {
        object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                requestDeeplinkInviteFriendLinkCreate()
            }

            override fun onError(requestError: RequestError) {
                activity.showErrorSnackBarWithRetryOnNetworkError(requestError) { requestInviteFriendLinkCreate() }
            }

            /**
             * Both listeners recompute content and progress visibility on every progress change.
             */
            override fun updateProgress() = updateContentAndProgressVisibility()
        }
    }

    private val deeplinkInviteFriendLinkCreateRequestListener by lazy {
        object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() = updateView()

            override fun onError(requestError: RequestError) {
                activity.showErrorSnackBarWithRetryOnNetworkError(requestError) { requestDeeplinkInviteFriendLinkCreate() }
            }

            override fun updateProgress() = updateContentAndProgressVisibility()
        }
    }

    /**
     * Recomputed on each read. The message template gets the URL first and the USD bonus,
     * formatted without a fraction, second.
     */
    private val inviteFriendText: String
        get() {
            val bonusPointsForRegistration = Formatter.formatPriceWithoutFraction(App.injector.config.inviteFriends.bonusPointsForRegistrationInUsd, Currency.USD)
            return context.getString(R.string.invite_friends_send_link_message).format(deeplinkInviteFriendsLinkCreate.inviteFriendUrl, bonusPointsForRegistration)
        }

    override fun onInviteClicked() {
        // Authorization is re-checked at click time. An authorized user shares the link; anyone
        // else is sent to sign-up.
        if (App.injector.isAuthorized) {
            CommonUtils.shareText(this, R.string.invite_friends_send_link_via, inviteFriendText)
            analytics.inviteFriendsInviteClicked()
        } else {
            authorizationFeature.onSignUpClicked()
            analytics.inviteFriendsRegisterClicked()
        }
    }

    override fun onLoginClicked() {
        authorizationFeature.onLoginClicked()
        analytics.inviteFriendsLoginClicked()
    }

    override fun onBackClicked() {
        activity.finish()
    }
}

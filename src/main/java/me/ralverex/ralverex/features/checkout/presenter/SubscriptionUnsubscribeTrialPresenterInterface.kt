/*
 * Lists the actions the trial-offer screen forwards to its presenter: accept, unsubscribe, policy
 * and terms.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface SubscriptionUnsubscribeTrialPresenterInterface : PresenterInterface {
    fun onAcceptOfferClicked()
    fun onUnsubscribeClicked()
    fun onSubscriptionPolicyClicked()
    fun onSubscriptionTermsClicked()
}

/*
 * Contract for the premium in-app presenter: a fragment presenter with try-now, terms and policy
 * click handlers.
 */
package me.ralverex.ralverex.features.checkout.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface SubscriptionPremiumInAppPresenterInterface : FragmentPresenterInterface {
    fun onTryNowClicked()
    fun onTermsClicked()
    fun onPolicyClicked()
}

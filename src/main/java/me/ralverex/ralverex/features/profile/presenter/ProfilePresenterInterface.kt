/*
 * Declares the actions the profile fragment forwards to its presenter: back, sign-up and login,
 * and orders, cards, subscription and currency. It also covers the bonuses banner and its close
 * button, the about, invite, rate, feedback and terms entries, and logout.
 */
package me.ralverex.ralverex.features.profile.presenter

import me.ralverex.ralverex.features.common.presenter.FragmentPresenterInterface

interface ProfilePresenterInterface: FragmentPresenterInterface {
    fun onBackClicked()
    fun onSignUpClicked()
    fun onLoginClicked()
    fun onOrdersClicked()
    fun onPaymentCardsClicked()
    fun onEditProfileClicked()
    fun onSubscriptionClicked()
    fun onCurrencyChangeClicked()
    fun onBonusesBannerButtonClicked()
    fun onBonusesBannerReceivedCoinsCloseClicked()
    fun onAboutClicked()
    fun onInviteFriendsClicked()
    fun onRateUsClicked()
    fun onFeedbackClicked()
    fun onTermsClicked()
    fun onLogOutClicked()
}

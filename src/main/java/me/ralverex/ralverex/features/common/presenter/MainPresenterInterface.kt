/*
 * Extends the common presenter contract with the main screen's own entry points: tab and menu
 * clicks, and returns to the store after an order or subscription payment. It also covers the
 * invite-friends dialogs, the cart badge, currency changes and the weekly-drop and
 * subscription-bundle screens. Everything is declared here and nothing is implemented.
 */
package me.ralverex.ralverex.features.common.presenter

import java.math.BigDecimal
import me.ralverex.ralverex.features.common.model.dto.Currency

interface MainPresenterInterface : CommonPresenterInterface {
    fun animateConfetti()
    fun onCartClicked(hideMenu: Boolean)
    fun onCoffeeCardClicked(isReplace: Boolean)
    fun onHomeClicked(isReplace: Boolean)
    fun onLifestyleClicked(isReplace: Boolean)
    fun onProfileClicked()
    fun onProfileSpendClicked()
    fun onSubscribeClicked()
    fun onInviteFriendsClicked()
    /**
     * The product id and total are nullable, so implementations must handle a payment that reports
     * neither, while the currency is always supplied.
     */
    fun moveToStoreFromCheckoutAfterOrderPayment(isSubscription: Boolean, hideMenu: Boolean, productId: Int?, total: BigDecimal?, currency: Currency, showConfetti: Boolean, isSubscriptionBundle: Boolean, messagesOfProducts: Int)
    fun onWeeklyDropClicked()
    fun onCurrencyChanged()
    fun moveToStoreFromSubscriptionBundle(isReplaceFragment: Boolean)
    fun moveToStoreFromSubscriptionBundleAfterOrderPayment(hideMenu: Boolean, messagesOfProducts: Int?, total: BigDecimal?, currency: Currency)
    fun moveToStoreFromSubscriptionLifetime()
    fun moveToStoreAfterSubscriptionLifetime(count: Int)
    fun onCatalogClicked()
    fun updateCartBadgeFeature()
    fun moveToCoffeeCardCheckoutSuccessFromCheckout()
    fun moveBackFromCheckout(hideSpinAndWinDialog: Boolean, hasSpinAndWinOrder: Boolean, isCart: Boolean, isSpinAndWinCloseDialogOpen: Boolean)
    fun onInviteFriendsOnboardingDialogDismissed()
    fun onInviteFriendsOnboardingSpendClicked()
    fun onInviteFriendsReferralRegisteredDialogDismissed()
    fun onInviteFriendsReferralRegisteredSpendClicked()
    fun updateWeeklyDropProducts()
    fun onSubscriptionBundleClicked()
    fun onSubscriptionBundleBannerClicked()
    fun moveBackFromCheckoutLifestyle()
    fun moveToLifestyleFromLifestyleCheckoutAfterPayment()
    /**
     * The subscription items are typed by a class nested in MainPresenter's companion, so this
     * interface is tied to that class.
     */
    fun moveToStoreFromCheckoutAfterSubscriptionOrderPayment(
        items: MainPresenter.Companion.SubscriptionsAfterOrder?,
        total: BigDecimal,
        currency: Currency,
        count: Int,
        fromCart: Boolean,
        messagesOfProducts: Int
    )
    /**
     * The return type is a nullable Boolean, so callers must handle three answers: yes, no, and
     * null, instead of treating null as false.
     */
    fun isLifestyleSubscribed(): Boolean?
    fun onCartDimHidden()
}

/*
 * Defines the contract for the weekly drop presenter. It covers the hint state shared with the
 * hint flow, a tick call, section clicks (weekly drop, shopping, lifestyle) and navigation between
 * the store, product and main screens. The moveToMain variants carry checkout or
 * subscription-bundle results back to the main screen: subscription flags, rounded saving percent,
 * saved amount with currency, order source and spin-and-win bonus points. moveBackward carries the
 * checkout order details back as well.
 */
package me.ralverex.ralverex.features.weekly_drop.presenter

import android.view.View
import android.widget.ImageView

import java.math.BigDecimal

import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.presenter.CommonPresenterInterface
import me.ralverex.ralverex.features.common.presenter.MainPresenter
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.network.WebClient

interface WeeklyDropPresenterInterface : CommonPresenterInterface {
    fun showHintDropsDropDialogIfRequired(productView: View)
    fun isHintShown(): Boolean
    fun setHintShown(isHintShown: Boolean)
    fun hintDropsCounterDialogDismissed()

    fun tick()

    fun onCloseClicked()
    fun onWeeklyDropClicked()
    fun onShoppingClicked()
    fun onLifestyleClicked()
    /**
     * The return type is nullable Boolean, so implementations may return null as well as true or
     * false.
     */
    fun isLifestyleSubscribed(): Boolean?

    fun moveToProduct(product: WeeklyDropProduct, currentProductImage: Int, imageView: ImageView, isSpecialProduct: Boolean)
    /**
     * The default is declared on the interface, so overriding implementations cannot redeclare it,
     * and callers that omit the argument pass false.
     */
    fun moveToStore(isAnimated: Boolean = false)
    fun moveToStoreAfterPremiumInAppSubscription(productId: Long)
    /**
     * The saving percent and saved amount are nullable, while the subscription currency must
     * always be given.
     */
    fun moveToMainFromCheckoutAfterOrderPayment(withSubscription: Boolean, withAnnualSubscription: Boolean, subscriptionPriceSaveRoundedPercent: Int?,
                                                subscriptionTimePriceSaved: BigDecimal?, subscriptionCurrency: Currency,
                                                productSource: WebClient.OrderOrSubscriptionSource,
                                                isBundleOfferAvailable: Boolean, spinAndWinBonusPoints: Int)
    /**
     * Unlike the variant above, this one takes a SubscriptionsAfterOrder bundle and an absolute
     * order discount instead of separate subscription flags.
     */
    fun moveToMainFromCheckoutAfterSubscriptionOrderPayment(subscriptionsAfterOrder: MainPresenter.Companion.SubscriptionsAfterOrder?,
                                                            orderDiscountTotalAbsolute: BigDecimal,
                                                            productSource: WebClient.OrderOrSubscriptionSource,
                                                            spinAndWinBonusPoints: Int, currency: Currency)
    fun moveToMainFromSubscriptionBundle()
    /**
     * This takes only the subscription flag, saving values and currency, with no order source or
     * bonus points.
     */
    fun moveToMainFromSubscriptionBundleAfterOrderPayment(withSubscription: Boolean,
                                                          subscriptionPriceSaveRoundedPercent: Int?,
                                                          subscriptionTimePriceSaved: BigDecimal?,
                                                          subscriptionCurrency: Currency)

    /**
     * The checkout details are passed on every backward move, even when isOrderedFromCheckout is
     * false.
     */
    fun moveBackward(isAnimated: Boolean, isOrderedFromCheckout: Boolean, orderSourceFromCheckout: WebClient.OrderOrSubscriptionSource, isOrderedForMeProduct: Boolean)
}

package me.ralverex.ralverex.features.checkout.presenter

import android.content.Intent
import android.os.Parcelable
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.view.BonusPointsActivity
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.dto.Geo
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {

    private lateinit var fragment: CheckoutFragment

    private lateinit var productSource: WebClient.OrderOrSubscriptionSource

    /**
     * When set, Google Pay is off, the discount row is hidden and no subscription is requested
     * with the checkout.
     */
    private var isSubscriptionBundleBundle = false

    private lateinit var cartContentForCheckout: CartContentForCheckout

    private lateinit var checkoutForProduct: CheckoutForProduct

    private lateinit var googlePayFeature: GooglePayFeature

    private lateinit var cardsRequest: CardsRequest

    /**
     * Null means no bonus points are applied.
     */
    private var bonusPoints: Int? = null

    private var isOrderCreated = false

    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null

    private lateinit var lastPaymentMethod: LastPaymentMethod

    private val cartContentForCheckoutListener = CartContentForCheckoutListener(this)

    private val checkoutForProductListener = CheckoutForProductListener(this)

    private fun requestCheckoutIfRequired() {
        if (isFromCart()) {
            cartContentForCheckout.requestCartContent(bonusPoints)
        } else {
            checkoutForProduct.requestCheckout(
                bonusPoints,
                CartPresenter.isSubscriptionOnOrderSelected() && !isSubscriptionBundleBundle && Router.isMoveToStoreAllowed()
            )
        }
    }

    private fun requestCardsIfRequired() {
        // Cards are fetched only when not yet loaded.
        if (cardsRequest.cards == null) {
            cardsRequest.requestCards()
        }
    }

    override fun isContentVisible(): Boolean {
        // Content shows only once Google Pay readiness is known (true or false, not null), cards
        // have loaded, and the checkout data for the current source has loaded.
        return googlePayFeature.isReady() != null &&
            cardsRequest.cards != null &&
            if (isFromCart()) {
                cartContentForCheckout.data != null
            } else {
                checkoutForProduct.data != null
            }
    }

    private fun updatePayButton() {
        if (cardsRequest.cards != null && googlePayFeature.isReady() != null) {
            fragment.updatePayButton(
                cardsRequest.selectedCard,
                googlePayFeature.isReady() == true &&
                    lastPaymentMethod.isGooglePaySelected &&
                    (!isSubscriptionOnOrderVisible() || !CartPresenter.isSubscriptionOnOrderSelected() || isPremiumDropSubscription()) &&
                    !isSubscriptionBundleBundle,
                !isFromCart() && productSource == WebClient.OrderOrSubscriptionSource.CoffeeCardProduct
            )
        }
    }

    override fun onBonusPointsUseClicked() {
        if (isFromCart()) {
            // The listener is removed before the bonus points screen opens, so cart content
            // updates stop reaching this presenter while it is away.
            cartContentForCheckout.removeListener(cartContentForCheckoutListener)

            val intent = Intent(context, BonusPointsActivity::class.java)

            startActivityForResult(intent, Requests.REQUEST_BONUS_POINTS)
        } else {
            checkoutForProduct.removeListener(checkoutForProductListener)

            val intent = Intent(context, BonusPointsActivity::class.java)
                .putExtra("modificationId", productModificationId)
                .putExtra("merchantId", productMerchantId)
                .putExtra("deliveryOptionId", productDeliveryOptionId)
                .putExtra("source", productSource as Parcelable)

            startActivityForResult(intent, Requests.REQUEST_BONUS_POINTS)
        }
    }

    override fun onDiscountApplyRemoveClicked() {
        bonusPoints = null

        updateDiscount(true)

        // Runs 500 ms after the discount view update starts; bonusPoints is already null, so the
        // reloaded prices carry no bonus discount.
        CommonUtils.launchDelayed(500) { requestCheckoutIfRequired() }
    }

    private val isDiscountExists: Boolean get() = isDiscountExistsNullable ?: false

    /**
     * Null until checkout data with a discount has loaded. True only for a non-zero discount with
     * bonus points chosen.
     */
    private val isDiscountExistsNullable: Boolean? get() = (if (isFromCart()) {
        cartContentForCheckout.data?.discount
    } else {
        checkoutForProduct.data?.discount
    })
        ?.let { !ShopUtils.isPriceZero(it) && bonusPoints != null }

    private fun updateDiscount(isAnimated: Boolean) {
        if (isDiscountExists) {
            fragment.setBonusPoints(
                bonusPoints!!,
                if (isFromCart()) {
                    cartContentForCheckout.data!!.discount
                } else {
                    checkoutForProduct.data!!.discount
                },
                App.injector.currency,
                isAnimated
            )
        } else if (!App.injector.isAuthorized ||
            !(isFromCart() || checkoutForProduct.data!!.hasSubtotalPrice()) ||
            isSubscriptionBundleBundle ||
            (isPremiumDropSubscription() && isSubscriptionOnOrderVisible() && CartPresenter.isSubscriptionOnOrderSelected())
        ) {
            fragment.hideDiscount()
        } else {
            fragment.resetDiscount(isAnimated)
        }
    }

    private val subscriptionCurrency: Currency get() {
        val geo: Geo = App.injector.config.geo
        // Throws if there is no subscription or the geo config lacks its currency code.
        return geo.getCurrencyByCode(subscription!!.currencyCode)!!
    }

    override fun onPayWithGoogleClicked(fromDialog: Boolean) {
        paymentMethod = Analytics.CheckoutPaymentMethod.GooglePay

        // && binds tighter than ||. Once the order exists, or a premium drop subscription is
        // chosen on the order, Google Pay charges the subscription price in its own currency;
        // otherwise it charges the order total in the app currency.
        if (isOrderCreated || isPremiumDropSubscription() && isSubscriptionOnOrderVisible() && CartPresenter.isSubscriptionOnOrderSelected()) {
            val subscription = subscription!!

            googlePayFeature.payWithGoogle(
                subscription.price,
                subscriptionCurrency,
                false
            )
        } else {
            googlePayFeature.payWithGoogle(
                if (isFromCart()) {
                    cartContentForCheckout.data!!.totalPrice
                } else {
                    checkoutForProduct.data!!.totalPrice
                },
                App.injector.currency,
                false
            )
        }

        // onPayClicked already logs this event before opening the dialog, so only the dialog path
        // logs it here.
        if (fromDialog) {
            analyticsCheckoutPayButtonClicked()
        }
    }

    override fun onPayClicked() {
        // The offer dialog shows only when subscription on order is visible but unchosen, no order
        // exists and no bonus discount applies. Every value passed with !! must then be loaded.
        if (isSubscriptionOnOrderVisible() && !CartPresenter.isSubscriptionOnOrderSelected() && !isOrderCreated && !isDiscountExists) {
            analyticsCheckoutPayButtonClicked()

            fragment.showSubscriptionOnOrderDiscountDialog(
                subscriptionOnOrderDiscountPossible,
                subscription!!.priceFull!!,
                subscriptionCurrency,
                subscription!!.deliveryDiscountPercent!!,
                (if (isFromCart()) {
                    cartContentForCheckout.data!!.premiumDiscount
                } else {
                    checkoutForProduct.data!!.cartPremiumDiscount
                })!!,
                false,
                App.injector.currency
            )

            analytics.subscriptionOnOrderCheckoutInstantDiscountDialogShown(false)
        } else {
            onPayClickedStaff()
        }
    }

    private fun onPayClickedStaff() {
        if (!isFromCart() && productSource == WebClient.OrderOrSubscriptionSource.CoffeeCardProduct) {
            handlePayFree()
        } else {
            // Without a selected card, the user goes to other payment methods, and paymentMethod
            // is null before the event is logged.
            if (cardsRequest.selectedCard == null) {
                onPayWithOtherMethodClicked(false)

                paymentMethod = null

                analyticsCheckoutPayButtonClicked()
            } else {
                handlePayByCardAfterCardSelection()
            }
        }
    }
}

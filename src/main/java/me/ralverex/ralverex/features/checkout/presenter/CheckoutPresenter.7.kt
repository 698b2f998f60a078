package me.ralverex.ralverex.features.checkout.presenter

import android.content.Intent
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod.Card
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod.Free
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod.GooglePay

class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    private lateinit var fragment: CheckoutFragment
    private lateinit var lastPaymentMethod: LastPaymentMethod

    private lateinit var cartContentForCheckout: CartContentForCheckout
    private lateinit var checkoutForProduct: CheckoutForProduct
    private lateinit var cardsRequest: CardsRequest
    private var paymentMethod: CheckoutPaymentMethod? = null

    private var isOrderCreated = false
    private var orderId = 0L

    private lateinit var orderForProduct: OrderCreateForProduct
    private var productCategoryId: Long? = null
    private var productDropId: Long? = null
    private lateinit var productSource: WebClient.OrderOrSubscriptionSource
    private lateinit var orderForCart: OrderCreateForCart

    private lateinit var googlePayFeature: GooglePayFeature

    private var stripeTokenGooglePay: String? = null

    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature

    private lateinit var subscriptionCreate: SubscriptionCreate
    private var isSubscriptionCreated = false

    private var isSubscriptionSelected = false

    private var bonusPoints: Int? = null

    private var isSubscriptionBundleBundle = false

    /**
     * Picking a card pays at once, with no extra confirmation.
     */
    override fun onPaymentMethodsSheetCardSelected(cardId: Long) {
        analytics.checkoutCardOnOtherMethodClicked(getCheckoutAnalyticsAttributes(), getAnalyticsScreenAttributes())
        lastPaymentMethod.selectCard(cardId)
        updatePayButton()
        handlePayByCardAfterCardSelection()
    }
    override fun onPaymentMethodsSheetCardAddClicked() {
        // The new card comes back through REQUEST_CARD_FOR_PAY.
        startActivityForResult(Intent(context, CardActivity::class.java), Requests.REQUEST_CARD_FOR_PAY)
        analytics.startCardAdded(Analytics.CardAddedSource.Checkout)
        analytics.checkoutCardAddOnOtherMethodClicked(getCheckoutAnalyticsAttributes(), getAnalyticsScreenAttributes())
    }
    override fun onPaymentMethodsSheetGooglePayClicked() {
        analytics.checkoutGooglePayOnOtherMethodClicked(getCheckoutAnalyticsAttributes(), getAnalyticsScreenAttributes())
        onPayWithGoogleClicked()
    }
    override fun onPayWithOtherMethodClicked(isUserClick: Boolean) {
        // The discount dialog replaces the sheet only for a real tap, while the offer is visible
        // but not chosen, no order exists yet and no discount applies. Calls after a failed
        // payment always go straight to the sheet.
        if (isUserClick && isSubscriptionOnOrderVisible()
            && !CartPresenter.isSubscriptionOnOrderSelected
            && !isOrderCreated
            && !isDiscountExists()
        ) {
            // Every value passed here must be non-null, otherwise the !! operators throw.
            fragment.showSubscriptionOnOrderDiscountDialog(
                getSubscriptionOnOrderDiscountPossible(),
                getSubscription()!!.priceFull!!,
                getSubscriptionCurrency(),
                getSubscription()!!.deliveryDiscountPercent!!,
                (if (isFromCart()) {
                    cartContentForCheckout.data!!.premiumDiscount
                } else {
                    checkoutForProduct.data!!.cartPremiumDiscount
                })!!,
                true,
                App.injector.currency
            )
            analytics.subscriptionOnOrderCheckoutInstantDiscountDialogShown(true)
        } else {
            // Google Pay is offered only when it is ready and no subscription is paid for along with the order
            paymentMethodsBottomSheetFeature.showPaymentMethodsBottomSheet(
                cardsRequest.cards,
                !(!googlePayFeature.isReady!! ||
                        (isSubscriptionOnOrderVisible()
                                && CartPresenter.isSubscriptionOnOrderSelected
                                && !isPremiumDropSubscription())
                        || isSubscriptionBundleBundle)
            )
        }
        if (isUserClick) {
            analytics.checkoutPayWithOtherMethodButtonClicked(getCheckoutAnalyticsAttributes(), getAnalyticsScreenAttributes())
        }
        analytics.checkoutPaymentsMethodsSheetShown()
    }
    override fun onPaymentMethodsSheetDismissed(byUser: Boolean) {
        analytics.checkoutPaymentsMethodsSheetDismissed(
            byUser,
            cardsRequest.cards?.size,
            googlePayFeature.isReady?.let {
                // This mirrors the Google Pay condition used for the sheet. The value stays null
                // while Google Pay readiness is still unknown.
                it && (!isSubscriptionOnOrderVisible() ||
                        !CartPresenter.isSubscriptionOnOrderSelected ||
                        isPremiumDropSubscription()) && !isSubscriptionBundleBundle
            },
            getCheckoutAnalyticsAttributes(),
            getAnalyticsScreenAttributes()
        )
    }
    /**
     * A retry repeats the last method. Google Pay goes back through its own flow, and other
     * methods call pay() with the stored selection.
     */
    override fun onPaymentFailedRetry() {
        if (paymentMethod == GooglePay) {
            onPayWithGoogleClicked(false)
        } else {
            pay()
        }
    }
    override fun onPaymentFailedChangePaymentMethod() {
        // Passing false skips the discount dialog and the click event, so a failed payment reopens
        // the sheet directly.
        onPayWithOtherMethodClicked(false)
    }

    private fun handlePayByCardAfterCardSelection() {
        paymentMethod = Card
        pay()
        analyticsCheckoutPayButtonClicked()
    }

    private fun handlePayFree() {
        paymentMethod = Free
        pay()
        analyticsCheckoutPayButtonClicked()
    }

    private fun analyticsCheckoutPayButtonClicked() {
        analytics.checkoutPayButtonClicked(getCheckoutAnalyticsAttributes(), getAnalyticsScreenAttributes())
    }

    /**
     * subscriptionOnOrderSelected is null when the offer is hidden. A single-product checkout
     * always counts as one item.
     */
    private fun getCheckoutAnalyticsAttributes(): Map<String, Any?> {
        return analytics.createCheckoutAttributes(
            paymentMethod,
            CartPresenter.activeSubscription,
            isDiscountExistsNullable(),
            bonusPoints,
            subscriptionOnOrderSelected = if (isSubscriptionOnOrderVisible()) CartPresenter.isSubscriptionOnOrderSelected else null,
            isFlashSaleDiscountExist(),
            if (isFromCart()) cartContentForCheckout.data?.totalPrice else checkoutForProduct.data?.totalPrice,
            App.injector.currency,
            isOrderCreated,
            isSubscriptionCreated,
            cardSelected = cardsRequest.selectedCard != null,
            googlePay = googlePayFeature.isReady,
            itemsCount = if (isFromCart()) cartContentForCheckout.data?.itemsCount else 1
        )
    }

    private fun pay() {
        // Once the order exists, only the subscription is charged, linked to it by orderId, so the
        // order is never created twice.
        if (isOrderCreated) {
            // Requires getSubscription() to be non-null; the !! throws otherwise.
            subscriptionCreate.requestSubscriptionCreate(
                getSubscription()!!.id,
                null,
                if (paymentMethod == Card) lastPaymentMethod.selectedCardId else null,
                if (paymentMethod == Card) null else stripeTokenGooglePay,
                ProfileType.Store.WW,
                orderId = orderId,
                source = if (isSubscriptionBundleBundle) {
                    productSource
                } else {
                    WebClient.OrderOrSubscriptionSource.SubscriptionCheckout
                },
                SplashPresenter.pushId
            )
            analytics.checkoutSubscriptionPaymentStart(
                getAnalyticsScreenAttributes(),
                paymentMethod!!,
                getSubscription()!!,
                if (isSubscriptionOnOrderVisible()) CartPresenter.isSubscriptionOnOrderSelected else null
            )
        } else {
            // Captured before the request so the order and the later subscription step agree even
            // if the toggle changes afterwards.
            isSubscriptionSelected = isSubscriptionOnOrderVisible()
                    && CartPresenter.isSubscriptionOnOrderSelected

            if (isFromCart()) {
                orderForCart.requestOrderCreate(
                    paymentMethodId = if (paymentMethod == Card) lastPaymentMethod.selectedCardId else null,
                    stripeTokenId = if (paymentMethod == Card) null else stripeTokenGooglePay,
                    deliveryAddressCountry = ProfileType.Store.WW,
                    bonusPoints = if (isDiscountExists()) {
                        bonusPoints
                    } else {
                        null
                    },
                    sendOrderCreatedEventToAnalytics = true,
                    pushId = SplashPresenter.pushId,
                    isSubscriptionOnOrderSelected = isSubscriptionSelected
                )
            } else if (isPremiumDropSubscription() && isSubscriptionSelected) {
                subscriptionCreate.requestSubscriptionCreate(
                    getSubscription()!!.id,
                    null,
                    if (paymentMethod == Card) lastPaymentMethod.selectedCardId else null,
                    if (paymentMethod == Card) null else stripeTokenGooglePay,
                    ProfileType.Store.WW,
                    source = WebClient.OrderOrSubscriptionSource.SubscriptionCheckout,
                    productSource,
                    getProductModificationId(),
                    productDropId,
                    SplashPresenter.pushId
                )
                analytics.checkoutSubscriptionPaymentStart(
                    getAnalyticsScreenAttributes(),
                    paymentMethod!!,
                    getSubscription()!!,
                    if (isSubscriptionOnOrderVisible()) CartPresenter.isSubscriptionOnOrderSelected else null
                )
            } else {
                orderForProduct.requestOrderCreate(
                    null,
                    paymentMethodId = when (paymentMethod) {
                        Free, GooglePay -> null
                        Card -> lastPaymentMethod.selectedCardId
                        else -> null
                    },
                    stripeTokenId = when (paymentMethod) {
                        Free, Card -> null
                        else -> stripeTokenGooglePay
                    },
                    deliveryAddressCountry = ProfileType.Store.WW,
                    modificationId = getProductModificationId(),
                    dropId = productDropId,
                    merchantId = getProductMerchantId(),
                    deliveryOptionId = getProductDeliveryOptionId(),
                    bonusPoints = if (isDiscountExists()) {
                        bonusPoints
                    } else {
                        null
                    },
                    sendOrderCreatedEventToAnalytics = true,
                    source = productSource,
                    categoryId = productCategoryId,
                    pushId = SplashPresenter.pushId,
                    isSubscriptionOnOrderSelected = isSubscriptionSelected
                )
            }
        }
    }
}

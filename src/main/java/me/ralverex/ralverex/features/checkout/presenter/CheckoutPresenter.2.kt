package me.ralverex.ralverex.features.checkout.presenter

import java.math.BigDecimal
import kotlin.properties.Delegates
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.utils.Analytics

// Holds the checkout state and the listeners that respond to cart, product, subscription and
// order requests.
class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    private lateinit var fragment: CheckoutFragment

    /**
     * Delegates.notNull throws IllegalStateException if read before it is assigned, so product ids
     * must be set before any product request.
     */
    private var productId: String by Delegates.notNull()

    private var productModificationId: String by Delegates.notNull()

    private var productMerchantId: String by Delegates.notNull()

    private var productDeliveryOptionId: String by Delegates.notNull()

    private lateinit var cartContentForCheckout: CartContentForCheckout

    private lateinit var checkoutForProduct: CheckoutForProduct

    private lateinit var subscriptionCreate: SubscriptionCreate

    private lateinit var orderForCart: OrderCreateForCart

    private lateinit var orderForProduct: OrderCreateForProduct

    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature

    private var bonusPoints: Int? = null

    private var isBundleOfferAvailable = false

    private var isSubscriptionSelected = false

    private var isSubscriptionBundleProduct = false

    private var isSubscriptionBundleBundle = false

    private var isSubscriptionCreated = false

    private var isOrderCreated = false

    /**
     * Stays 0 until an order response supplies a real id.
     */
    private var orderId = 0L

    private var orderPremiumDiscount: BigDecimal? = null

    private var orderCoffeeStickersCount = 0

    private var isErrorOnSubscriptionCreation = false

    private var isErrorOnOrderCreation = false

    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null

    private val cardsListener = object : RequestBase.Listener() {
        override fun onStateUpdated() {
            updatePayButton()
        }

        override fun onError(error: RequestError) {
            // While content is visible a card error gets no snackbar, and the pay button update
            // alone reflects it.
            if (!isContentVisible()) {
                fragment.showErrorSnackBarWithRetryOnNetworkError(error) {
                    requestDataIfRequired()
                }
            }
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    private val cartContentForCheckoutListener = object : RequestBase.Listener() {
        override fun onStateUpdated(isLoading: Boolean, e: RequestError?) {
            if (e == null) {
                // Any warning is toasted first. A warning on the bonus_points field means the
                // requested points were not accepted, so the points are dropped and the cached
                // cart is cleared and fetched again without them.
                cartContentForCheckout.data?.warning?.let { warning ->
                    Toast.showToast(warning.printableMessage!!, true)
                    if (warning.containsField("bonus_points")) {
                        bonusPoints = null
                        cartContentForCheckout.clear()
                        requestCheckoutIfRequired()
                    }
                }
            } else {
                // On failure the points and cached cart are dropped so a retry starts clean. The
                // payment sheet is closed because it would show stale totals.
                bonusPoints = null
                cartContentForCheckout.clear()
                paymentMethodsBottomSheetFeature.dismissDialog()
                fragment.showErrorSnackBarWithRetryOnNetworkError(e) {
                    requestDataIfRequired()
                }
            }

            // These run on both success and error, so the view and pay button always reflect the
            // latest cart state.
            updateView()
            updatePayButton()
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    private val checkoutForProductListener = object : RequestBase.Listener() {
        override fun onStateUpdated(isLoading: Boolean, e: RequestError?) {
            if (e == null) {
                // Same bonus_points handling as the cart listener, applied to the single-product
                // checkout.
                checkoutForProduct.data?.warning?.let { warning ->
                    Toast.showToast(warning.printableMessage!!, true)
                    if (warning.containsField("bonus_points")) {
                        bonusPoints = null
                        checkoutForProduct.clear()
                        requestCheckoutIfRequired()
                    }
                }
            } else {
                bonusPoints = null
                checkoutForProduct.clear()
                paymentMethodsBottomSheetFeature.dismissDialog()
                fragment.showErrorSnackBarWithRetryOnNetworkError(e) {
                    requestDataIfRequired()
                }
            }

            updateView()
            updatePayButton()
        }

        override fun updateProgress() {
            updateContentAndProgressVisibility()
        }
    }

    private val subscriptionCreateRequestListener =
        object : RequestBase.Listener() {
            override fun onStateUpdatedWithoutError() {
                val response = subscriptionCreate.data!!
                // No subscriptionData means the payment still needs a step. Without a Stripe
                // payment method id the payment is authenticated; with one, the setup intent is
                // confirmed.
                if (response.subscriptionData == null) {
                    if (response.stripePaymentMethodId == null) {
                        authenticatePayment(true)
                    } else {
                        confirmSetupIntent()
                    }
                } else {
                    isSubscriptionCreated = true

                    // A premium drop subscription chosen at checkout also counts as the order, so
                    // no separate order is expected.
                    if (isPremiumDropSubscription() && isSubscriptionSelected) {
                        isOrderCreated = true
                    }

                    analyticsSubscriptionCreated()
                    onSuccess()
                }
            }

            override fun onError(error: RequestError) {
                isErrorOnSubscriptionCreation = true

                analytics.checkoutSubscriptionError(
                    error.toPrintableString(),
                    checkoutAnalyticsAttributes,
                    this@CheckoutPresenter.analyticsScreenAttributes
                )

                // An active_subscription error means the user already has one, so it is handled as
                // a success. The return skips the payment-failed bar.
                if (error.baseResponseError?.containsCode("active_subscription") == true) {
                    Toast.showErrorToast(error)
                    isSubscriptionCreated = true

                    if (isPremiumDropSubscription() && isSubscriptionSelected) {
                        isOrderCreated = true
                    }

                    onSuccess()
                    return
                } else if (isContentVisible()) {
                    CheckoutFragment.showPaymentFailedDialog(
                        activity,
                        error.toPrintableString(),
                        this@CheckoutPresenter
                    )
                } else {
                    Toast.showErrorToast(error)
                }

                showPaymentFailedBarWithoutDim()
            }

            override fun updateProgress() {
                updateProgressVisibility()
            }
        }

    private val createOrderForCartListener = object : RequestBase.Listener() {
        override fun onStateUpdatedWithoutError() {
            // A missing order means payment still needs authentication rather than a failure.
            orderForCart.order?.let { order ->
                isOrderCreated = true
                // The subscription flag follows the response, so an order without a subscription
                // resets it to false.
                isSubscriptionCreated = orderForCart.subscription != null
                orderId = order.id
                orderPremiumDiscount = order.premiumDiscount
                // The coffee sticker count is assumed present whenever an order is returned.
                orderCoffeeStickersCount = orderForCart.coffeeStickersCount!!

                val data = orderForCart.data!!
                // A null flag counts as false, and the bundle offer is never shown for a
                // subscription bundle product or bundle.
                isBundleOfferAvailable = (data.isBundleOfferAvailable ?: false) &&
                        !isSubscriptionBundleProduct && !isSubscriptionBundleBundle

                onOrderCreated()
            } ?: authenticatePayment(false)
        }

        override fun onError(error: RequestError) {
            isErrorOnOrderCreation = true

            analytics.checkoutOrderError(
                error.toPrintableString(),
                checkoutAnalyticsAttributes,
                this@CheckoutPresenter.analyticsScreenAttributes
            )

            if (isContentVisible()) {
                CheckoutFragment.showPaymentFailedDialog(
                    activity,
                    error.toPrintableString(),
                    this@CheckoutPresenter
                )
            } else {
                Toast.showErrorToast(error)
            }

            showPaymentFailedBarWithoutDim()
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    private val createOrderForProductListener = object : RequestBase.Listener() {
        override fun onStateUpdatedWithoutError() {
            // Same handling as the cart order listener, for a single product.
            orderForProduct.order?.let { order ->
                isOrderCreated = true
                isSubscriptionCreated = orderForProduct.subscription != null
                orderId = order.id
                orderPremiumDiscount = order.premiumDiscount
                orderCoffeeStickersCount = orderForProduct.coffeeStickersCount!!

                val data = orderForProduct.data!!
                isBundleOfferAvailable = (data.isBundleOfferAvailable ?: false) &&
                        !isSubscriptionBundleProduct && !isSubscriptionBundleBundle

                onOrderCreated()
            } ?: authenticatePayment(false)
        }

        override fun onError(error: RequestError) {
            isErrorOnOrderCreation = true

            analytics.checkoutOrderError(
                error.toPrintableString(),
                checkoutAnalyticsAttributes,
                this@CheckoutPresenter.analyticsScreenAttributes
            )

            if (isContentVisible()) {
                // The extra flag is false only for a free checkout, the one difference from the
                // cart order error.
                CheckoutFragment.showPaymentFailedDialog(
                    activity,
                    error.toPrintableString(),
                    paymentMethod != Analytics.CheckoutPaymentMethod.Free,
                    this@CheckoutPresenter
                )
            } else {
                Toast.showErrorToast(error)
            }

            showPaymentFailedBarWithoutDim()
        }

        override fun updateProgress() {
            updateProgressVisibility()
        }
    }

    companion object {
        fun setSubscriptionOnOrderVisibility(subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility) {
            Companion.subscriptionOnOrderVisibility = subscriptionOnOrderVisibility
        }

        fun resetSubscriptionOnOrderGetDiscountDialogLastShownTime(transaction: TransactionInterface) {
            // Stores 0 as the last-shown time inside the caller's transaction, so it takes effect
            // only when that transaction is committed.
            transaction.put(subscriptionOnOrderGetDiscountDialogLastShownTimePreference, 0L)
        }

        fun getHintSubscriptionOnOrderDialogLastShownTimePreference(): PreferenceInterface {
            return hintSubscriptionOnOrderDialogLastShownTimePreference
        }
    }
}

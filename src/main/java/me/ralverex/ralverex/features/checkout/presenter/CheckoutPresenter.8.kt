package me.ralverex.ralverex.features.checkout.presenter

import androidx.activity.ComponentActivity
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmSetupIntentParams
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.presenter.MainPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropNeedOrderCompleteNotification
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    companion object {
        /**
         * Shared by every CheckoutPresenter instance, not per screen; onViewDetached clears it
         * only for the subscription bundle flow.
         */
        private var subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility? = null
    }

    private lateinit var fragment: CheckoutFragment
    private lateinit var googlePayFeature: GooglePayFeature
    private lateinit var presenterMain: MainPresenterInterface
    private lateinit var presenterWeeklyDrop: WeeklyDropPresenterInterface
    private lateinit var cartContentForCheckout: CartContentForCheckout
    private lateinit var checkoutForProduct: CheckoutForProduct
    private lateinit var orderForCart: OrderCreateForCart
    private lateinit var orderForProduct: OrderCreateForProduct
    private lateinit var cardsRequest: CardsRequest
    private lateinit var subscriptionCreate: SubscriptionCreate
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    private lateinit var productSource: WebClient.OrderOrSubscriptionSource
    private var isBundleOfferAvailable = false
    private var isSubscriptionBundleBundle = false
    private var isErrorOnSubscriptionCreation = false
    private var isSubscriptionCreated = false
    private var isErrorOnOrderCreation = false
    private var isOrderCreated = false
    private var orderCoffeeStickersCount = 0
    private var isPaymentAuthentication = false

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // Progress is computed only while the "checkout" fragment is in the current stack;
        // otherwise any progress dialog is hidden.
        if (activity.findFragmentByTagInCurrentStackNullable("checkout") != null) {
            // Shows initial progress only on the first card load (no cards cached yet) or while
            // Google Pay readiness is still unknown (null).
            var isUpdating = cardsRequest.cards == null && cardsRequest.isUpdating || googlePayFeature.isReady == null
            if (!isUpdating) {
                // Same rule for checkout data: a refresh that already has data does not bring back
                // the initial progress.
                isUpdating = if (isFromCart) cartContentForCheckout.data == null && cartContentForCheckout.isUpdating
                else checkoutForProduct.data == null && checkoutForProduct.isUpdating
            }
            initialProgressVisibility = isUpdating
        } else
            activity.hideProgressDialog()
    }

    override fun isProgressDialogSmallVisible(): Boolean =
        googlePayFeature.isProgressVisible

    override fun isProgressDialogFullVisible(): Boolean
        {
            val request: RequestBase = if (isFromCart) orderForCart else orderForProduct
            // The full-screen dialog also covers Stripe authentication, which is not a network
            // request on either model.
            return request.isUpdating || subscriptionCreate.isUpdating || isPaymentAuthentication
        }

    override fun getProgressDialogFullMessage(): String =
        fragment.getString(R.string.checkout_payment_processing)

    override fun onOptionsItemUpSelected(): Boolean {
        back()
        return false
    }

    override fun onBackPressed(): Boolean {
        // Back is swallowed while the payment-failed dim is showing, so the user must deal with
        // the failure bar first.
        if (!fragment.isPaymentFailedDimVisible)
            back()
        return false
    }

    private fun clearAndNotifyAfterPossibleOrderCreation() {
        unregisterRequestListeners()
        // The second flag is true whenever subscription creation was attempted, whether it failed
        // or succeeded.
        OrderCreateForCart.clearAndNotifyAfterPossibleOrderCreation(isOrderCreated, isErrorOnSubscriptionCreation || isSubscriptionCreated)
    }

    private fun back() {
        analytics.checkoutBackClicked(checkoutAnalyticsAttributes, analyticsScreenAttributes)

        // Read before clearing, so navigation gets the value from before
        // clearAndNotifyAfterPossibleOrderCreation runs.
        val isSubscriptionsAnnualExists = MainPresenter.isSubscriptionsAnnualExists
        // Clears only when an order exists or a creation attempt failed; plain back from an
        // untouched checkout keeps the state.
        if (isOrderCreated || isErrorOnOrderCreation || isErrorOnSubscriptionCreation)
            clearAndNotifyAfterPossibleOrderCreation()

        if (isStore)
            presenterMain.moveBackFromCheckout(isOrderCreated, isSubscriptionsAnnualExists, isFromCart, isBundleOfferAvailable)
        else
            presenterWeeklyDrop.moveBackward(isOrderCreated, isSubscriptionsAnnualExists, productSource, isBundleOfferAvailable)
    }

    override fun onViewDetached() {
        super.onViewDetached()

        if (isSubscriptionBundleBundle)
            subscriptionOnOrderVisibility = null
    }

    private fun showPaymentFailedBarWithoutDim() {
        fragment.animatePaymentFailedBar(appear = true, dimAppear = false)
    }

    // Confirms the subscription's setup intent through Stripe (3-D Secure).
    private fun confirmSetupIntent() {
        // Set before launching Stripe so the full progress dialog stays up until the result comes
        // back.
        isPaymentAuthentication = true
        activityStartedForResult = true
        // Requires subscription data with both a payment method id and a client secret, and
        // paymentMethod set; a missing one throws.
        val params = ConfirmSetupIntentParams.create(subscriptionCreate.data!!.stripePaymentMethodId!!, subscriptionCreate.data!!.stripeClientSecret!!)
        App.injector.stripe.stripeApi!!.confirmSetupIntent(activity.activity as ComponentActivity, params)
        analytics.threeDSecureAuthenticationStart(Analytics.Source.Checkout, true, paymentMethod!!, analyticsSubscription)
    }

    // Runs Stripe's next payment action either for the subscription or for the order.
    private fun authenticatePayment(setupFuturePayments: Boolean) {
        isPaymentAuthentication = true
        activityStartedForResult = true
        // true authenticates with the subscription's client secret; false uses the secret of
        // whichever order (cart or product) was created.
        if (setupFuturePayments) {
            App.injector.stripe.stripeApi!!.handleNextActionForPayment(activity.activity as ComponentActivity, subscriptionCreate.data!!.stripeClientSecret!!)
            analytics.threeDSecureAuthenticationStart(Analytics.Source.Checkout, false, paymentMethod!!, analyticsSubscription)
        } else {
            App.injector.stripe.stripeApi!!.handleNextActionForPayment(activity.activity as ComponentActivity, if (isFromCart) orderForCart.clientSecret!! else orderForProduct.clientSecret!!)
            analytics.threeDSecureAuthenticationStart(Analytics.Source.Checkout, false, paymentMethod!!, null)
        }
    }

    private fun onSuccess() {
        val activeSubscription = CartPresenter.activeSubscription
        // An active subscription takes the subscription-order success route, which needs no
        // discount or bundle values.
        if (activeSubscription != null) {
            val subscriptionAfterOrder = MainPresenter.subscriptionAfterOrder
            // Captured before clearAndNotifyAfterPossibleOrderCreation runs.
            val discount = subscribedDiscount
            clearAndNotifyAfterPossibleOrderCreation()

            if (isStore) {
                // A single coffee card product bought outside the cart gets its own success
                // screen.
                if (!isFromCart && productSource === WebClient.OrderOrSubscriptionSource.CoffeeCardProduct)
                    presenterMain.moveToCoffeeCardCheckoutSuccessFromCheckout()
                else
                    presenterMain.moveToStoreFromCheckoutAfterSubscriptionOrderPayment(subscriptionAfterOrder, discount,
                            App.injector.currency, orderCoffeeStickersCount, isFromCart, 0)
            } else {
                // The order is complete, so the pending reminder to finish it is cancelled.
                WeeklyDropNeedOrderCompleteNotification.cancelNotification()
                presenterWeeklyDrop.moveToMainFromCheckoutAfterSubscriptionOrderPayment(subscriptionAfterOrder, discount, productSource, 0, App.injector.currency)
            }
        } else {
            val isSubscriptionsAnnualExists = MainPresenter.isSubscriptionsAnnualExists
            // Discounts are passed only when a subscription was created in this checkout;
            // otherwise both are null.
            val deliveryDiscountPercent = if (isSubscriptionCreated) subscription!!.deliveryDiscountPercent!! else null
            val cartPremiumDiscount = if (isSubscriptionCreated) if (isFromCart)
                cartContentForCheckout.data!!.premiumDiscount!!
            else
                checkoutForProduct.data!!.cartPremiumDiscount else null
            clearAndNotifyAfterPossibleOrderCreation()

            if (isStore) {
                if (!isFromCart && productSource === WebClient.OrderOrSubscriptionSource.CoffeeCardProduct)
                    presenterMain.moveToCoffeeCardCheckoutSuccessFromCheckout()
                else
                    presenterMain.moveToStoreFromCheckoutAfterOrderPayment(isSubscriptionCreated, isSubscriptionsAnnualExists, deliveryDiscountPercent, cartPremiumDiscount,
                            App.injector.currency, isFromCart, isBundleOfferAvailable && !isSubscriptionCreated, 0)
            } else {
                WeeklyDropNeedOrderCompleteNotification.cancelNotification()
                presenterWeeklyDrop.moveToMainFromCheckoutAfterOrderPayment(isSubscriptionCreated, isSubscriptionsAnnualExists, deliveryDiscountPercent, cartPremiumDiscount,
                        App.injector.currency, productSource, isBundleOfferAvailable && !isSubscriptionCreated, 0)
            }
        }
    }
}

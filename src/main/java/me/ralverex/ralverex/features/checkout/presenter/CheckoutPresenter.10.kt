package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.StripeIntentResult

import java.math.BigDecimal

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.CommonUtils

class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {

    /*
        Static
     */

    companion object {
        /**
         * This value lives in the companion, so it is shared by all presenter instances and
         * survives any single checkout screen.
         */
        var subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility? = null

        /**
         * These preferences must be assigned before their accessors are used, or lateinit access
         * throws.
         */
        private lateinit var subscriptionOnOrderGetDiscountDialogLastShownTimePreference: PreferenceInterface
        fun resetSubscriptionOnOrderGetDiscountDialogLastShownTime(transaction: TransactionInterface) {
            transaction.put(subscriptionOnOrderGetDiscountDialogLastShownTimePreference, 0L)
        }

        private lateinit var hintSubscriptionOnOrderDialogLastShownTimePreference: PreferenceInterface
        fun getHintSubscriptionOnOrderDialogLastShownTimePreference() = hintSubscriptionOnOrderDialogLastShownTimePreference
    }

    /*
        Types
     */

    enum class SubscriptionOnOrderVisibility {
        SelectedInitial, Full, Hidden
    }

    /*
        Fields
     */

    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature

    private lateinit var googlePayFeature: GooglePayFeature

    private lateinit var orderForCart: OrderCreateForCart
    private lateinit var orderForProduct: OrderCreateForProduct
    private lateinit var productSource: WebClient.OrderOrSubscriptionSource
    private lateinit var subscriptionCreate: SubscriptionCreate

    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null

    private var isPaymentAuthentication = false

    private var bonusPoints: Int? = null
    private var isSubscriptionSelected = false

    private var isOrderCreated = false
    private var isSubscriptionCreated = false
    private var orderId: Long = 0
    private var orderPremiumDiscount: BigDecimal? = null
    private var orderCoffeeStickersCount = 0

    private var isBundleOfferAvailable = false

    private var isErrorOnOrderCreation = false
    private var isErrorOnSubscriptionCreation = false

    private var isGetDiscountDialogShown = false
    private var isHintSubscriptionOnOrderDialogShown = false

    /*
        Activity
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            // The card picker sheet is closed and the pay button refreshed before the card payment
            // continues, so the button reflects the newly chosen card.
            paymentMethodsBottomSheetFeature.dismissDialog()

            updatePayButton()
            handlePayByCardAfterCardSelection()
        } else if (requestCode == Requests.REQUEST_BONUS_POINTS && resultCode == Activity.RESULT_OK) {
            // The bonus points are applied after a 500 ms delay rather than at once. The result
            // data must carry a "bonusPoints" extra, or the non-null assertions throw.
            CommonUtils.launchDelayed(500L) {
                bonusPoints = data!!.extras!!.getInt("bonusPoints")

                updateView()
                // A new bonus point value may change the totals, so checkout is requested again
                // when needed.
                requestCheckoutIfRequired()
            }
        }

        // Google Pay receives every result, whatever the request code, and filters on its own.
        googlePayFeature.onActivityResult(requestCode, resultCode, data)

        // Stripe
        if (App.injector.stripe.stripeApi != null) {
            // Every activity result is passed to both Stripe handlers. The Stripe library uses the
            // request code to decide whether a payment-intent or a setup-intent callback runs.
            App.injector.stripe.stripeApi!!.onPaymentResult(
                    requestCode, data,
                    object : ApiResultCallback<PaymentIntentResult> {
                        override fun onSuccess(result: PaymentIntentResult) {
                            val status = result.intent.status
                            val outcome = result.outcome

                            var purchaseThisProductDetails: SubscriptionCreate.Subscription? = null

                            // The order matters: a selected premium drop subscription is created
                            // from the payment intent before any cart or single-product order is
                            // considered. The setup-intent path below passes its id in the second
                            // argument instead.
                            if (outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                                if (isPremiumDropSubscription() && isSubscriptionSelected) {
                                    subscriptionCreate.requestSubscriptionCreate(result.intent.id, null)
                                } else if (isFromCart) {
                                    // The cart and product paths assert a non-null intent id. The
                                    // subscription path passes it through as it is.
                                    orderForCart.requestOrderCreate(result.intent.id!!, isSubscriptionSelected)
                                } else {
                                    orderForProduct.requestOrderCreate(result.intent.id!!, isSubscriptionSelected, productSource)
                                }
                            } else if (result.outcome == StripeIntentResult.Outcome.FAILED) {
                                CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@CheckoutPresenter)
                                this@CheckoutPresenter.showPaymentFailedBarWithoutDim()
                            } else if (result.outcome == StripeIntentResult.Outcome.UNKNOWN) {
                                CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@CheckoutPresenter)
                                this@CheckoutPresenter.showPaymentFailedBarWithoutDim()
                            }

                            // The authentication flag is cleared on every outcome, failures
                            // included, so the progress indicator never stays on after returning
                            // from authentication.
                            isPaymentAuthentication = false
                            updateProgressVisibility()

                            // False marks a payment-intent result. The setup-intent callbacks
                            // below pass true.
                            analytics.threeDSecureAuthenticationResult(
                                    Analytics.Source.Checkout,
                                    false,
                                    paymentMethod!!,
                                    if (isPremiumDropSubscription() && isSubscriptionSelected) analyticsSubscription else purchaseThisProductDetails,
                                    result.outcome,
                                    status
                            )
                        }

                        override fun onError(e: Exception) {
                            CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@CheckoutPresenter)
                            this@CheckoutPresenter.showPaymentFailedBarWithoutDim()

                            isPaymentAuthentication = false
                            updateProgressVisibility()

                            analytics.threeDSecureAuthenticationResult(
                                    Analytics.Source.Checkout,
                                    false,
                                    paymentMethod!!,
                                    if (isPremiumDropSubscription() && isSubscriptionSelected) analyticsSubscription else null,
                                    null,
                                    null,
                                    e.toString()
                            )
                        }
                    }
            )
            App.injector.stripe.stripeApi!!.onSetupResult(
                    requestCode, data,
                    object : ApiResultCallback<SetupIntentResult> {
                        override fun onSuccess(result: SetupIntentResult) {
                            val status = result.intent.status

                            if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                                subscriptionCreate.requestSubscriptionCreate(null, result.intent.id)
                            } else if (result.outcome == StripeIntentResult.Outcome.FAILED) {
                                CheckoutFragment.showPaymentFailedDialog(activity, R.string.checkout_authentication_failed, this@CheckoutPresenter)
                                this@CheckoutPresenter.showPaymentFailedBarWithoutDim()
                            } else if (result.outcome == StripeIntentResult.Outcome.UNKNOWN) {
                                CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@CheckoutPresenter)
                                this@CheckoutPresenter.showPaymentFailedBarWithoutDim()
                            } else {
                                this@CheckoutPresenter.showPaymentFailedBarWithoutDim()
                            }

                            isPaymentAuthentication = false
                            updateProgressVisibility()

                            analytics.threeDSecureAuthenticationResult(
                                    Analytics.Source.Checkout,
                                    true,
                                    paymentMethod!!,
                                    analyticsSubscription,
                                    result.outcome,
                                    status
                            )
                        }

                        override fun onError(e: Exception) {
                            CheckoutFragment.showPaymentFailedDialog(activity, R.string.common_error_unknown, this@CheckoutPresenter)
                            this@CheckoutPresenter.showPaymentFailedBarWithoutDim()

                            isPaymentAuthentication = false
                            updateProgressVisibility()

                            analytics.threeDSecureAuthenticationResult(
                                    Analytics.Source.Checkout,
                                    true,
                                    paymentMethod!!,
                                    analyticsSubscription,
                                    null,
                                    null,
                                    e.toString()
                            )
                        }
                    }
            )
        } else {
            // Without a Stripe API nothing can finish a pending authentication, so the flag is
            // cleared here to hide progress.
            isPaymentAuthentication = false
            updateProgressVisibility()
        }
    }

    /*
        Events
     */

    override fun onPolicyClicked() {
        CommonUtils.openPolicy(this)
    }

    override fun onTermsClicked() {
        CommonUtils.openTerms(this)
    }

    /*
        State
     */

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // paymentMethod is stored even when null, since it is needed again by the authentication
        // result callbacks after recreation.
        outState.putParcelable("paymentMethod", paymentMethod)
        // isPaymentAuthentication is saved so a presenter recreated during Stripe authentication
        // still shows progress until the result arrives.
        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication)
        // bonusPoints is written only when set, so a missing key on restore stands for null rather
        // than 0.
        if (bonusPoints != null) {
            outState.putInt("bonusPoints", bonusPoints!!)
        }
        outState.putBoolean("isSubscriptionSelected", isSubscriptionSelected)
        outState.putBoolean("isOrderCreated", isOrderCreated)
        outState.putBoolean("isSubscriptionCreated", isSubscriptionCreated)
        outState.putLong("orderId", orderId)
        if (orderPremiumDiscount != null) {
            // The discount is stored as a string so the BigDecimal keeps its exact digits and
            // scale. Like bonusPoints, a missing key means null.
            outState.putString("orderPremiumDiscount", orderPremiumDiscount.toString())
        }
        outState.putInt("orderCoffeeStickersCount", orderCoffeeStickersCount)
        outState.putBoolean("isBundleOfferAvailable", isBundleOfferAvailable)
        outState.putBoolean("isErrorOnOrderCreation", isErrorOnOrderCreation)
        outState.putBoolean("isErrorOnSubscriptionCreation", isErrorOnSubscriptionCreation)
        outState.putBoolean("isGetDiscountDialogShown", isGetDiscountDialogShown)
        outState.putBoolean("isHintSubscriptionOnOrderDialogShown", isHintSubscriptionOnOrderDialogShown)
    }

    /*
        Properties
     */

    override fun getHasOptionsMenu(): Boolean {
        return true
    }

    override fun isToolbarAsActionBarEnabled(): Boolean {
        return true
    }

    override fun isToolbarHomeAsUpEnabled(): Boolean {
        return true
    }

}

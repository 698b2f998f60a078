/*
 * Sends subscription-creation requests in four shapes and handles the server's answer, and its
 * companion offers helpers that reset cached models and publish the active subscription tier to
 * analytics. All four overloads route their response through one shared handler. That handler
 * stores the body in data, clears the order-attached subscription selection and reloads lifestyle
 * only when subscriptionData is present, then calls stopRequest. The card-based overloads do
 * nothing while isUpdating() is true, and they wait for a Stripe key before sending. The
 * store-purchase overloads go straight through startRequest.
 */
package me.ralverex.ralverex.features.profile.model

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import io.intercom.android.sdk.UserAttributes
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.SubscriptionCreateResponse
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.checkout.presenter.CheckoutPresenter
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.ProfileType.Store
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.network.WebClient

class SubscriptionCreate(private val mSubscriptions: Subscriptions): RequestBase() {

    /**
     * Stripe helper from the app injector, used here only by the two card-based overloads to get a
     * key before sending.
     */
    private val mStripe = App.injector.stripe

    init {
        // Registers an observer created by the parent model's requestsObserver, the same source
        // SubscriptionUnsubscribe uses, so this request reports through it.
        setObserver(mSubscriptions.requestsObserver.createObserver(this))
    }

    /**
     * One handler shared by every overload, so all of them write the same data property and end
     * the request the same way.
     */
    private val mHandler = object : RequestHandlerBaseResponse<SubscriptionCreateResponse>(SubscriptionCreateResponse::class.java, this) {
        override fun onReceiveValidResult(body: SubscriptionCreateResponse) {
            data = body

            with(body) {
                // A response without subscriptionData is still stored in data and still ends the
                // request, but the cart selection, checkout visibility and lifestyle stay
                // untouched.
                if (subscriptionData != null) {
                    CartPresenter.isSubscriptionOnOrderSelected = false
                    CheckoutPresenter.setSubscriptionOnOrderVisibility(null)

                    App.injector.lifestyle.clearAndRequestLifestyle()
                }
            }

            // Reached on every valid result, with or without subscriptionData.
            stopRequest()
        }
    }

    /**
     * Last valid response, written only by the shared handler; it stays null until the first
     * success.
     */
    var data: SubscriptionCreateResponse? = null
        private set

    /**
     * Attaches a subscription to an existing order: orderId is passed through, while orderSource
     * is null, the order-creation flag is false, and the two later ids are null.
     */
    fun requestSubscriptionCreate(planId: Long, email: String?, cardId: Long?, cardTokenGooglePay: String?, store: Store, orderId: Long?, source: WebClient.OrderOrSubscriptionSource, pushId: Long?) {
        if (!isUpdating())
            // The web call sits inside the callback, so it is sent only when
            // requestStripeKeyIfRequired invokes it.
            mStripe.requestStripeKeyIfRequired(this) {
                App.injector.webClient.requestSubscriptionCreate(planId, email, cardId, cardTokenGooglePay, store, orderId, source, null, false, null, null, pushId, mHandler)
            }
    }

    /**
     * Order-creating variant: orderId is sent as null, is_create_order as true, and orderSource,
     * modificationId and dropId are passed on.
     */
    fun requestSubscriptionCreate(planId: Long, email: String?, cardId: Long?, cardTokenGooglePay: String?, store: Store, source: WebClient.OrderOrSubscriptionSource, orderSource: WebClient.OrderOrSubscriptionSource, modificationId: Long, dropId: Long?, pushId: Long?) {
        if (!isUpdating())
            mStripe.requestStripeKeyIfRequired(this) {
                App.injector.webClient.requestSubscriptionCreate(planId, email, cardId, cardTokenGooglePay, store, null, source, orderSource, true, modificationId, dropId, pushId, mHandler)
            }
    }

    /**
     * Google Play variant: it sends only the product id and purchase token, and it skips the
     * Stripe key step.
     */
    fun requestSubscriptionCreate(googleProductId: String?, googlePurchaseToken: String?) {
        startRequest {
            App.injector.webClient.requestSubscriptionCreate(googleProductId, googlePurchaseToken, mHandler)
        }
    }

    /**
     * Store-purchase variant with string subscription id and token; orderId, planId and couponId
     * may be null and are passed on unchanged.
     */
    fun requestSubscriptionCreate(subscriptionId: String, subscriptionToken: String, orderId: String?, store: Store, planId: Long?, source: WebClient.OrderOrSubscriptionSource, couponId: Long?) {
        startRequest {
            App.injector.webClient.requestSubscriptionCreate(subscriptionId, subscriptionToken, orderId, store, planId, source, couponId, mHandler)
        }
    }

    companion object {
        @JvmStatic
        fun clearAndNotifyAfterPossibleSubscriptionCreation() {
            App.injector.subscriptions.subscriptionPlans.clearAndNotify()
            App.injector.subscriptions.subscriptions.clearAndNotify()
            App.injector.weeklyDropProducts.clearAndNotify()
            App.injector.categories.clearProductsAndNotify()
            App.injector.checkout.checkoutForProductCache.clearAndNotify()
            App.injector.cart.cartContentForCheckout.clearAndNotify()
        }

        @JvmStatic
        public fun setAnalyticsSubscriptionDimension(activeSubscription: Subscription?) {
            // Each of the 18 enum constants has its own branch, so else is reached only for null.
            // Some labels differ from the constant names: PremiumTrial gives "premium_month_trial"
            // and Premium3DaysTrial gives "premium_month_3_days_trial".
            val googleAnalyticsDimension: String? = when {
                activeSubscription === Subscription.PremiumFull -> "premium_full"
                activeSubscription === Subscription.PremiumDeduction -> "premium_deduction"
                activeSubscription === Subscription.PremiumFullDeduction -> "premium_full_deduction"
                activeSubscription === Subscription.PremiumTrial -> "premium_month_trial"
                activeSubscription === Subscription.Premium3DaysTrial -> "premium_month_3_days_trial"
                activeSubscription === Subscription.PremiumFullAnnual -> "premium_full_annual"
                activeSubscription === Subscription.PremiumFullSemiAnnual -> "premium_full_semi_annual"
                activeSubscription === Subscription.PremiumFullUpsaleAnnual -> "premium_full_upsale_annual"
                activeSubscription === Subscription.PremiumFullUpsaleSemiAnnual -> "premium_full_upsale_semi_annual"
                activeSubscription === Subscription.PremiumUpsaleAnnual -> "premium_upsale_annual"
                activeSubscription === Subscription.PremiumUpsaleSemiAnnual -> "premium_upsale_semi_annual"
                activeSubscription === Subscription.PremiumAnnual -> "premium_annual"
                activeSubscription === Subscription.PremiumHalfAnnualNotTrial -> "premium_half_annual_not_trial"
                activeSubscription === Subscription.PremiumHalfAnnualTrial -> "premium_half_annual_trial"
                activeSubscription === Subscription.PremiumHalfAnnual3DaysTrial -> "premium_half_annual_3_days_trial"
                activeSubscription === Subscription.PremiumLifetime -> "premium_lifetime"
                activeSubscription === Subscription.PremiumDd -> "premium_dd"
                activeSubscription === Subscription.PremiumWd -> "premium_wd"
                else -> null
            }

            // The same label is sent to Intercom, Firebase and AppMetrica under the attribute name
            // "subscription".
            App.injector.intercom.updateUser(UserAttributes.Builder()
                    .withCustomAttribute("subscription", googleAnalyticsDimension)
                    .build()
            )

            App.injector.firebaseAnalytics.setUserProperty("subscription", googleAnalyticsDimension)

            AppMetrica.reportUserProfile(UserProfile.newBuilder().apply {
                // A null label clears the AppMetrica attribute with withValueReset instead of
                // setting a value.
                if (googleAnalyticsDimension == null) {
                    apply(Attribute.customString("subscription").withValueReset())
                } else {
                    apply(Attribute.customString("subscription").withValue(googleAnalyticsDimension))
                }
            }.build())
        }
    }

    /**
     * Tiers that setAnalyticsSubscriptionDimension maps one-to-one to labels; a constant added
     * without its own branch there would be reported as null.
     */
    enum class Subscription(){
        PremiumFull,
        PremiumDeduction,
        PremiumFullDeduction,
        PremiumTrial,
        Premium3DaysTrial,
        PremiumFullAnnual,
        PremiumFullSemiAnnual,
        PremiumFullUpsaleAnnual,
        PremiumFullUpsaleSemiAnnual,
        PremiumUpsaleAnnual,
        PremiumUpsaleSemiAnnual,
        PremiumAnnual,
        PremiumHalfAnnualNotTrial,
        PremiumHalfAnnualTrial,
        PremiumHalfAnnual3DaysTrial,
        PremiumLifetime,
        PremiumDd,
        PremiumWd
    }
}

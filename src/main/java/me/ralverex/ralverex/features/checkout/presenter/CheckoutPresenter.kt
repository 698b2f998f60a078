/*
 * Drives a checkout screen that pays for either a whole cart or a single store or weekly-drop
 * product, switching on the isFromCart and isStore flags. onCreate takes shared request objects
 * from App.injector, registers listeners on them, and loads checkout pricing and saved cards. Each
 * listener callback redraws prices, discounts, bonus points and the optional subscription-on-order
 * offer in CheckoutFragment and refreshes the pay button. pay() creates an order, a subscription,
 * or an order followed by a subscription, and starts Stripe authentication when the server returns
 * no finished order or subscription. onActivityResult receives the Stripe outcome and repeats the
 * create request with the intent id, and onSuccess navigates away through the main or weekly-drop
 * presenter. Progress flags and dialog markers are saved across recreation, while the offer's
 * visibility stage and CartPresenter's selection flag are static.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateUtils

import androidx.activity.ComponentActivity

import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.SetupIntentResult
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmSetupIntentParams

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.properties.Delegates

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.BonusPointsActivity
import me.ralverex.ralverex.features.checkout.view.CardActivity
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.dto.Geo
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.MainPresenter
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.common.presenter.SplashPresenter
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropActivity
import me.ralverex.ralverex.features.weekly_drop.view.WeeklyDropNeedOrderCompleteNotification
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod.Card
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod.Free
import me.ralverex.ralverex.utils.Analytics.CheckoutPaymentMethod.GooglePay
import me.ralverex.ralverex.utils.CommonUtils

/**
 * The isFromCart and isStore flags choose, in almost every method, between cart and product data
 * and between the main and weekly-drop activity presenters. onCreate must run before
 * onViewCreationFinished, because the lateinit request objects it assigns are read by every later
 * callback.
 */
class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    /**
     * Stage of the subscription-on-order block that is passed to the fragment.
     * updateSubscriptionOnOrderVisibility derives it from the current offer visibility and from
     * the stage it held before.
     */
    enum class SubscriptionOnOrderVisibility {
        SelectedInitial,
        Full,
        Hidden
    }

    /**
     * Values here are shared by every CheckoutPresenter instance. The offer stage therefore
     * survives leaving and re-entering checkout, and the preferences keep their timestamps across
     * app runs.
     */
    companion object {
        /**
         * Null means the stage has not been computed yet, so the next
         * updateSubscriptionOnOrderVisibility call chooses from scratch. onViewDetached sets it
         * back to null for bundle-bundle products, and setSubscriptionOnOrderVisibility lets
         * outside code do the same.
         */
        private var subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility? = null
        /**
         * Holds the time in milliseconds at which the get-discount dialog was last shown. With the
         * default of 0, the current time minus 0 always exceeds the 20-minute gap, so the first
         * check passes.
         */
        private val subscriptionOnOrderGetDiscountDialogLastShownTimePreference =
            App.injector.getLongPreference("subscriptionOnOrderGetDiscountDialogLastShownTime", 0L)

        fun setSubscriptionOnOrderVisibility(value: SubscriptionOnOrderVisibility?) {
            subscriptionOnOrderVisibility = value
        }

        /**
         * Writing 0 through the given transaction removes the 20-minute wait, so the next checkout
         * can offer the get-discount dialog at once, provided its other conditions hold.
         */
        fun resetSubscriptionOnOrderGetDiscountDialogLastShownTime(transaction: TransactionInterface) {
            transaction.put(subscriptionOnOrderGetDiscountDialogLastShownTimePreference, 0L)
        }

        /**
         * Holds the time the hint dialog was last shown. Both showGetDiscountDialogIfRequired and
         * onGetDiscountDialogDismissed compare it with DateUtils.DAY_IN_MILLIS, which limits the
         * hint to one showing per day.
         */
        val hintSubscriptionOnOrderDialogLastShownTimePreference: PreferenceInterface<Long> =
            App.injector.getLongPreference("checkoutHintSubscriptionOnOrderDialogLastShownTime", 0L)
    }

    /**
     * These two flags limit each automatic dialog to one attempt per presenter instance, and they
     * are saved in the bundle. onAddPremiumMembershipCheckedChanged sets both to true, so no
     * automatic dialog appears after the user has used the checkbox.
     */
    private var isGetDiscountDialogShown = false
    private var isHintSubscriptionOnOrderDialogShown = false

    private lateinit var fragment: CheckoutFragment
    /**
     * This is assigned only in the product branch of onCreate. Delegates.notNull throws
     * IllegalStateException if it is read before that assignment.
     */
    private var productId by Delegates.notNull<Long>()
    private var productDropId: Long? = null
    private var productModificationId by Delegates.notNull<Long>()
    private var productMerchantId by Delegates.notNull<Long>()
    private var productDeliveryOptionId by Delegates.notNull<Long>()
    private var productCategoryId: Long? = null
    private lateinit var productSource: WebClient.OrderOrSubscriptionSource
    /**
     * Stays 0 until an order listener stores the server's order id. pay() then sends it, once
     * isOrderCreated is true, to link the follow-up subscription to that order.
     */
    private var orderId = 0L
    /**
     * Taken from the created order and passed to the store success screen by onSuccess.
     */
    private var orderCoffeeStickersCount = 0
    private lateinit var presenterMain: MainPresenterInterface
    private lateinit var presenterWeeklyDrop: WeeklyDropPresenterInterface

    /**
     * These four flags record how far payment got. back() uses them to decide whether shared order
     * state must be cleared, and clearAndNotifyAfterPossibleOrderCreation passes them on. They are
     * saved in onSaveInstanceState.
     */
    private var isOrderCreated = false
    private var isSubscriptionCreated = false
    private var isErrorOnOrderCreation = false
    private var isErrorOnSubscriptionCreation = false

    private lateinit var cartContentForCheckout: CartContentForCheckout
    private lateinit var checkoutForProduct: CheckoutForProduct
    private lateinit var cardsRequest: CardsRequest
    private lateinit var googlePayFeature: GooglePayFeature
    private lateinit var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature
    private lateinit var lastPaymentMethod: LastPaymentMethod
    private lateinit var subscriptionCreate: SubscriptionCreate
    private lateinit var orderForCart: OrderCreateForCart
    private lateinit var orderForProduct: OrderCreateForProduct
    /**
     * True only when the server offers a bundle and the product is neither bundle kind. onSuccess
     * also drops it when a subscription was created.
     */
    private var isBundleOfferAvailable = false
    /**
     * A snapshot of whether the subscription was bought along with this payment, taken in pay().
     * The create listeners, onOrderCreated and the Stripe callbacks read this snapshot instead of
     * the live CartPresenter flag.
     */
    private var isSubscriptionSelected = false
    /**
     * Both flags come from the product's tagDevelopment ("product" or "bundle") and are read
     * across price, discount, terms and Google Pay decisions.
     */
    private var isSubscriptionBundleProduct = false
    private var isSubscriptionBundleBundle = false
    /**
     * Copied from the created order and saved and restored through the bundle as a string.
     */
    private var orderPremiumDiscount: BigDecimal? = null
    /**
     * Null until a pay path picks Card, Free or GooglePay, and reset to null when no card is
     * selected. pay() and the Stripe callbacks read it with !!, so one of those paths must run
     * first.
     */
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    /**
     * Null means no bonus points are applied. The value comes from BonusPointsActivity and is
     * cleared when the server warns about bonus_points or a checkout request fails.
     */
    private var bonusPoints: Int? = null
    /**
     * The Google Pay token kept for pay(). It is sent as stripeTokenId on every route where
     * paymentMethod is not Card, except that the product order route also sends none for Free.
     */
    private var stripeTokenGooglePay: String? = null
    /**
     * True from the start of Stripe authentication until its callback ends. It keeps
     * isProgressDialogFullVisible true and is restored after recreation.
     */
    private var isPaymentAuthentication: Boolean = false

    /**
     * Listens to the shared cards request. A state change only refreshes the pay button, because
     * card choice affects nothing else on the screen.
     */
    private val cardsListener = object : RequestBase.Listener {
        override fun onStateUpdated() {
            updatePayButton()
        }

        override fun onError(error: RequestError) {
            // The retry snackbar is offered only while the screen is still loading. A failed card
            // refresh therefore does not interrupt a checkout that is already shown.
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

    /**
     * Reacts to cart pricing loads. A success with a bonus_points warning shows the warning, drops
     * the points and reprices without them. An error clears the data and points, closes the
     * payment sheet and offers a retry. The view and pay button are redrawn in every case.
     */
    private val cartContentForCheckoutListener = object : RequestBase.Listener {
        override fun onStateUpdated(isLoading: Boolean, e: RequestError?) {
            if (e == null) {
                cartContentForCheckout.data?.warning?.let { warning ->
                    Toast.showToast(warning.printableMessage!!, true)
                    if (warning.containsField("bonus_points")) {
                        bonusPoints = null
                        // Clears the stale pricing first, then requestCheckoutIfRequired asks
                        // again, now with bonusPoints null.
                        cartContentForCheckout.clear()
                        requestCheckoutIfRequired()
                    }
                }
            } else {
                bonusPoints = null
                cartContentForCheckout.clear()
                // The sheet is closed because its contents depend on pricing that has just been
                // discarded.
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

    /**
     * The product counterpart of cartContentForCheckoutListener, with the same warning, error and
     * redraw handling applied to checkoutForProduct.
     */
    private val checkoutForProductListener = object : RequestBase.Listener {
        override fun onStateUpdated(isLoading: Boolean, e: RequestError?) {
            if (e == null) {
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

    /**
     * Handles the server's answer to a subscription create request. If subscriptionData is
     * missing, Stripe must act first: with no stripePaymentMethodId it runs the payment
     * next-action on the subscription client secret, otherwise it confirms a setup intent. Both
     * finish in onActivityResult, which repeats the create request.
     */
    private val subscriptionCreateRequestListener =
        object : RequestBase.Listener {
            override fun onStateUpdatedWithoutError() {
                val response = subscriptionCreate.data!!
                if (response.subscriptionData == null) {
                    if (response.stripePaymentMethodId == null) {
                        authenticatePayment(true)
                    } else {
                        confirmSetupIntent()
                    }
                } else {
                    isSubscriptionCreated = true

                    // When a drop subscription was bought in place of the product order, the
                    // subscription counts as the order, so back and success handling treat
                    // checkout as done.
                    if (isPremiumDropSubscription && isSubscriptionSelected) {
                        isOrderCreated = true
                    }

                    analyticsSubscriptionCreated()
                    onSuccess()
                }
            }

            // Records the failure for back() and reports it. An active_subscription error is
            // treated as success, because the user is already subscribed. Other errors show a
            // dialog if the screen is loaded, or a toast if not, followed by the failure bar.
            override fun onError(error: RequestError) {
                isErrorOnSubscriptionCreation = true

                analytics.checkoutSubscriptionError(
                    error.toPrintableString(),
                    checkoutAnalyticsAttributes,
                    this@CheckoutPresenter.analyticsScreenAttributes
                )

                if (error.baseResponseError?.containsCode("active_subscription") == true) {
                    Toast.showErrorToast(error)
                    isSubscriptionCreated = true

                    if (isPremiumDropSubscription && isSubscriptionSelected) {
                        isOrderCreated = true
                    }

                    onSuccess()
                    // The early return skips the failure bar, since this path has already
                    // navigated away through onSuccess.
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

    /**
     * Handles the cart order result. A present order records its id, discount and stickers and
     * continues in onOrderCreated. A null order means the payment needs Stripe action, so
     * authenticatePayment(false) runs with orderForCart.clientSecret.
     */
    private val createOrderForCartListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
            orderForCart.order?.let { order ->
                isOrderCreated = true
                // A non-null subscription means the server created the membership together with
                // the order.
                isSubscriptionCreated = orderForCart.subscription != null
                orderId = order.id
                orderPremiumDiscount = order.premiumDiscount
                // The !! assumes that any order response carries a stickers count.
                orderCoffeeStickersCount = orderForCart.coffeeStickersCount!!

                val data = orderForCart.data!!
                // The offer counts only when the server allows it and the product is neither
                // bundle kind. Example: a server value of true on a plain product gives true,
                // while null gives false.
                isBundleOfferAvailable = (data.isBundleOfferAvailable ?: false) &&
                        !isSubscriptionBundleProduct && !isSubscriptionBundleBundle

                onOrderCreated()
            } ?: authenticatePayment(false)
        }

        // Sets isErrorOnOrderCreation so that back() clears the shared order state even though no
        // order exists.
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

    /**
     * The product order counterpart of createOrderForCartListener. Its only difference is in the
     * failure dialog.
     */
    private val createOrderForProductListener = object : RequestBase.Listener {
        override fun onStateUpdatedWithoutError() {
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
                // The extra argument is false only for Free payments (coffee card products), so
                // the dialog can treat a free order differently from a paid one.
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

    // False while the checkout data has not been loaded yet
    private val isPremiumDiscountExists: Boolean
        get() = if (isFromCart) cartContentForCheckout.data?.let { !ShopUtils.isPriceZeroOrNull(it.premiumDiscount) } ?: false else checkoutForProduct.data?.let { !(if (!isSubscriptionBundleProduct && !isSubscriptionBundleBundle) ShopUtils.isPriceZero(it.deliveryDiscount) else ShopUtils.isPriceZeroOrNull(it.cartPremiumDiscount)) } ?: false

    /**
     * True only for a user who already has an active subscription and has a non-zero premium
     * discount on this checkout.
     */
    private val isSubscribedDiscountVisible: Boolean
        get() = CartPresenter.activeSubscription != null && isPremiumDiscountExists

    /**
     * Chooses the discount a subscriber receives. A cart uses premiumDiscount, a plain product
     * uses deliveryDiscount, and either bundle kind uses cartPremiumDiscount. It is zero when not
     * visible. Example: a subscribed user buying a plain product with a deliveryDiscount of 2.00
     * gets 2.00.
     */
    private val subscribedDiscount: BigDecimal
        get() = if (isSubscribedDiscountVisible) if (isFromCart) cartContentForCheckout.data!!.premiumDiscount!! else if (!isSubscriptionBundleProduct && !isSubscriptionBundleBundle) checkoutForProduct.data!!.deliveryDiscount else checkoutForProduct.data!!.cartPremiumDiscount!! else ShopUtils.ZERO_PRICE

    /**
     * Counted only after the user ticks the offer, which
     * CartPresenter.isSubscriptionOnOrderSelected records. Before that it is zero.
     */
    private val subscriptionOnOrderDiscount: BigDecimal
        get() = if (CartPresenter.isSubscriptionOnOrderSelected) subscriptionOnOrderDiscountPossible else ShopUtils.ZERO_PRICE

    /**
     * Chooses the amount the same way as subscribedDiscount, but depends on the offer being
     * visible rather than on an active subscription. Dialogs use it to show the saving before the
     * user opts in.
     */
    private val subscriptionOnOrderDiscountPossible: BigDecimal
        get() = if (isSubscriptionOnOrderVisible) if (isFromCart) cartContentForCheckout.data!!.premiumDiscount!! else if (!isSubscriptionBundleProduct && !isSubscriptionBundleBundle) checkoutForProduct.data!!.deliveryDiscount else checkoutForProduct.data!!.cartPremiumDiscount!! else ShopUtils.ZERO_PRICE

    /**
     * Chooses the plan to sell. When the subscription-drops test is active and this is a product
     * checkout, DailyDrop sources give premiumDd, WeeklyDrop sources give premiumWd, and any other
     * source gives null, which hides the offer. Otherwise it gives the three-day trial, or the
     * half-annual trial when the six-month test is active or the product is a bundle-bundle.
     */
    private val subscription: PremiumSubscription?
        get() = if (abTest.isSubscriptionDropsActive && !isFromCart) when (productSource) {
            WebClient.OrderOrSubscriptionSource.DailyDrop, WebClient.OrderOrSubscriptionSource.StoreDailyDrop -> CartPresenter.subscriptionPlans.subscription?.plans?.premiumDd
            WebClient.OrderOrSubscriptionSource.WeeklyDrop, WebClient.OrderOrSubscriptionSource.StoreWeeklyDrop -> CartPresenter.subscriptionPlans.subscription?.plans?.premiumWd
            else -> null
        } else if (!abTest.isSixMonthCartSubscriptionActive && !isSubscriptionBundleBundle) {
            CartPresenter.subscriptionPlans.subscription?.plans?.premiumMonth3DaysTrial
        } else {
            CartPresenter.subscriptionPlans.subscription?.plans?.premiumHalfAnnualTrial
        }

    /**
     * True when the chosen plan is one of the drop plans. In that case pay() buys the subscription
     * in place of a separate product order, and the totals show the plan's price.
     */
    private val isPremiumDropSubscription: Boolean
        get() = subscription != null && (subscription == CartPresenter.subscriptionPlans.subscription?.plans?.premiumDd || subscription == CartPresenter.subscriptionPlans.subscription?.plans?.premiumWd)

    /**
     * The offer shows only when all of these hold: its test is active, the user has no
     * subscription, a plan exists, a premium discount exists, the checkout is not a coffee card
     * product, the product is not a bundle-bundle, and the router allows moves to the store.
     */
    private val isSubscriptionOnOrderVisible: Boolean
        get() = abTest.isSubscriptionOnOrderActive && CartPresenter.activeSubscription == null && subscription != null && isPremiumDiscountExists && (isFromCart || productSource != WebClient.OrderOrSubscriptionSource.CoffeeCardProduct) && !isSubscriptionBundleBundle && Router.isMoveToStoreAllowed()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Gets shared request objects from the injector. For a product checkout it copies the
        // current product's ids and source, then restores saved state and registers listeners only
        // on the requests this flow uses.
        super.onCreate(savedInstanceState)

        if (isStore) {
            presenterMain = activityPresenter as MainPresenterInterface
        } else {
            presenterWeeklyDrop = activityPresenter as WeeklyDropPresenterInterface
        }

        fragment = getFragment() as CheckoutFragment

        cardsRequest = App.injector.cards.cardsRequest
        lastPaymentMethod = App.injector.checkout.lastPaymentMethod
        orderForCart = App.injector.checkout.orderCreateForCart
        orderForProduct = App.injector.checkout.orderCreateForProduct
        cartContentForCheckout = App.injector.cart.cartContentForCheckout
        subscriptionCreate = App.injector.subscriptions.subscriptionCreate

        if (!isFromCart) {
            // Store checkouts take the product from orderForProduct, and weekly-drop checkouts
            // convert the weekly-drop product. The !! requires the product to be set before the
            // screen opens.
            val productInStore = if (isStore) orderForProduct.currentProduct!! else App.injector.weeklyDropProducts.currentProduct!!.toProductInStore()
            isSubscriptionBundleProduct = productInStore.tagDevelopment == "product"
            isSubscriptionBundleBundle = productInStore.tagDevelopment == "bundle"
            productId = productInStore.id
            productModificationId = productInStore.modificationId
            productMerchantId = productInStore.merchantId
            productDeliveryOptionId = productInStore.deliveryId
            productDropId = productInStore.dropId
            productCategoryId = if (isStore) orderForProduct.currentProductCategoryId else null
            // Outside the store, the source is derived from the product: WeeklyDrop when it has a
            // subtotal price, DailyDrop otherwise.
            productSource = if (isStore) orderForProduct.currentProductSource!! else if (productInStore.hasSubtotalPrice()) WebClient.OrderOrSubscriptionSource.WeeklyDrop else WebClient.OrderOrSubscriptionSource.DailyDrop
            // Pricing is cached per product and source, so the same product opened from two
            // sources keeps separate checkout data.
            checkoutForProduct = App.injector.checkout.checkoutForProductCache.getCheckoutForProduct(productInStore, productSource)
        }

        // The keys match onSaveInstanceState. bonusPoints and orderPremiumDiscount are read only
        // when saved, so a missing value stays null rather than becoming 0.
        savedInstanceState?.apply {
            paymentMethod = getParcelable("paymentMethod")
            isPaymentAuthentication = getBoolean("isPaymentAuthentication")
            if (containsKey("bonusPoints")) bonusPoints = getInt("bonusPoints")
            isSubscriptionSelected = getBoolean("isSubscriptionSelected")
            isOrderCreated = getBoolean("isOrderCreated")
            isSubscriptionCreated = getBoolean("isSubscriptionCreated")
            orderId = getLong("orderId")
            if (containsKey("orderPremiumDiscount")) orderPremiumDiscount = BigDecimal(getString("orderPremiumDiscount"))
            orderCoffeeStickersCount = getInt("orderCoffeeStickersCount")
            isBundleOfferAvailable = getBoolean("isBundleOfferAvailable")
            isErrorOnOrderCreation = getBoolean("isErrorOnOrderCreation")
            isErrorOnSubscriptionCreation = getBoolean("isErrorOnSubscriptionCreation")
            isGetDiscountDialogShown = getBoolean("isGetDiscountDialogShown")
            isHintSubscriptionOnOrderDialogShown = getBoolean("isHintSubscriptionOnOrderDialogShown")
        }

        // These registrations must happen before the first request is sent from
        // onViewCreationFinished, so that no state change is missed.
        registerRequestListener(cardsRequest, cardsListener)
        registerRequestListener(subscriptionCreate, subscriptionCreateRequestListener)
        if (isFromCart) {
            registerRequestListener(cartContentForCheckout, cartContentForCheckoutListener)
            registerRequestListener(orderForCart, createOrderForCartListener)
        } else {
            registerRequestListener(checkoutForProduct, checkoutForProductListener)
            registerRequestListener(orderForProduct, createOrderForProductListener)
        }
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // Reuses the Google Pay feature owned by the activity presenter and points its presenter
        // and listener at this checkout, because the feature outlives the fragment.
        googlePayFeature = (if (isStore) {
            presenterMain.googlePayFeature
        } else {
            presenterWeeklyDrop.googlePayFeature
        }).apply {
            setPresenter(this@CheckoutPresenter)
            setListener(object : GooglePayFeature.Listener {
                override fun onGooglePayReadyChecked(googlePayReady: Boolean) {
                    // Google Pay readiness may be reported after the fragment is gone, so the
                    // callback stops before touching the view.
                    if (fragment.isRemovedOrDetached) return

                    updatePayButton()
                    updateContentAndProgressVisibility()
                }

                // paymentMethod was already set to GooglePay in onPayWithGoogleClicked, so pay()
                // sends this token as stripeTokenId. Google Pay is also remembered as the user's
                // preferred method.
                override fun onGooglePayStripeTokenReceived(token: String, email: String?) {
                    lastPaymentMethod.isGooglePaySelected = true
                    paymentMethodsBottomSheetFeature.dismissDialog()
                    updatePayButton()

                    stripeTokenGooglePay = token

                    pay()
                }

                override fun onGooglePayError(error: Map<String, String?>?) {
                    // Removes the failure dim shown while Google Pay was running. Error and cancel
                    // both leave the user on checkout.
                    fragment.animatePaymentFailedDim(false)

                    analytics.checkoutGooglePayError(
                        error,
                        checkoutAnalyticsAttributes,
                        analyticsScreenAttributes
                    )
                }

                override fun onGooglePayCancelled() {
                    fragment.animatePaymentFailedDim(false)

                    analytics.checkoutGooglePayCancelled(checkoutAnalyticsAttributes, analyticsScreenAttributes)
                }
            })
        }

        // Created after googlePayFeature, because the sheet is shown with Google Pay readiness
        // taken from it.
        paymentMethodsBottomSheetFeature = PaymentMethodsBottomSheetFeature(this, activity)

        // Loads pricing and cards (cards only when not yet loaded) and draws whatever data is
        // already cached.
        requestDataIfRequired()
        updateView()

        updatePayButton()

        // After recreation with an order already made, the buttons stay disabled so the same order
        // cannot be paid twice.
        if (isOrderCreated) {
            fragment.disableButtons()
        }

        // Fetches the Stripe key ahead of time, because authentication needs stripeApi, and
        // onActivityResult skips Stripe handling while stripeApi is null.
        App.getInjector().stripe.requestStripeKeyIfRequired()
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Checkout is shown full screen: the store hides its app bar and bottom bar, and the
        // weekly drop hides its bottom bar only when the store-paywall test is active.
        if (isStore) {
            (activity as MainActivity).updateAppBarVisibility(false)
            (activity as MainActivity).updateBottomNavigationBarVisibility(false)
        } else {
            activity.setSystemUi(true, true)

            if (abTest.isStorePaywallActive) {
                (activity as WeeklyDropActivity).updateBottomNavigationBarVisibility(false)
            }
        }

        setTitle(R.string.checkout_title)
    }

    /**
     * Reports which bundle kind is being bought, or null for an ordinary product or cart.
     */
    override val analyticsBundleOfferProduct: Analytics.BundleOfferProduct? get() = if (isSubscriptionBundleProduct) {
        Analytics.BundleOfferProduct.Product
    } else if (isSubscriptionBundleBundle) {
        Analytics.BundleOfferProduct.Bundle
    } else {
        null
    }

    override fun onStop() {
        super.onStop()

        // Requests a reminder notification for an unfinished weekly-drop checkout. This happens
        // only when no order was created and the product is not a bundle.
        if (!isOrderCreated && !isStore && !isSubscriptionBundleProduct && !isSubscriptionBundleBundle) {
            App.getInjector().notifications.requestNotificationSendForCheckout(productId)
        }
    }

    /**
     * Both this method and updateContentVisibility try the discount dialogs, because either the
     * screen animation or the data loading may finish last.
     */
    override fun onAnimatingScreenMoveEnd() {
        super.onAnimatingScreenMoveEnd()

        showGetDiscountDialogIfRequired()
    }

    override fun updateContentVisibility() {
        super.updateContentVisibility()

        showGetDiscountDialogIfRequired()
    }

    /**
     * Chooses which redraw to run from the checkout kind.
     */
    private fun updateView() {
        if (!isFromCart) {
            updateDropView()
        } else {
            updateCartView()
        }
    }

    /**
     * The get-discount dialog runs only for product checkouts, after data loads and screen
     * animation stops, while the offer is visible and not chosen, and when more than 20 minutes
     * (20 × 60 × 1000 = 1,200,000 ms) have passed. It waits 300 ms with touches blocked, then
     * checks again. The hint waits 1000 ms and needs a day's gap.
     */
    private fun showGetDiscountDialogIfRequired() {
        // The get-discount dialog takes precedence; the hint dialog is only tried when it isn't scheduled
        if (!isFromCart && !isGetDiscountDialogShown && !isHintSubscriptionOnOrderDialogShown && isContentVisible() && (
                    !isStore && !presenterWeeklyDrop.isAnimatingScreenMove ||
                            isStore && !presenterMain.isAnimatingScreenMove
                    ) && isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected &&
            CommonUtils.getCurrentTimeMillis() - subscriptionOnOrderGetDiscountDialogLastShownTimePreference.get() >
            20 * 60 * 1000
        ) {
            // The flag is set before the delay so that a second call in the meantime cannot
            // schedule the dialog twice. The return below also skips the hint for this round, even
            // if the recheck later fails.
            isGetDiscountDialogShown = true
            activity.enableTouches(false)

            CommonUtils.launchDelayed(300L) {
                activity.enableTouches(true)

                // Conditions are checked again because the user, the data or the navigation may
                // have changed during the 300 ms.
                if (isContentVisible() && (
                            !isStore && !presenterWeeklyDrop.isAnimatingScreenMove ||
                                    isStore && !presenterMain.isAnimatingScreenMove
                            ) && isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected
                ) {
                    fragment.showGetDiscountDialog(
                        subscriptionOnOrderDiscountPossible,
                        App.getInjector().currency
                    )

                    // The timestamp is written only when the dialog was actually shown, so a
                    // failed recheck does not start the 20-minute wait.
                    subscriptionOnOrderGetDiscountDialogLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
                    analytics.subscriptionOnOrderCheckoutGetDiscountDialogShown()
                }
            }

            return
        }

        // The hint needs its A/B test and applies to cart checkouts too. Its flag is set only when
        // the time check passes, so later calls may try again.
        if (!isHintSubscriptionOnOrderDialogShown && !isGetDiscountDialogShown && abTest.isHintCheckoutActive &&
            isContentVisible() && (
                    !isStore && !presenterWeeklyDrop.isAnimatingScreenMove ||
                            isStore && !presenterMain.isAnimatingScreenMove
                    )
        ) {
            if (isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected &&
                CommonUtils.getCurrentTimeMillis() - hintSubscriptionOnOrderDialogLastShownTimePreference.get() > DateUtils.DAY_IN_MILLIS
            ) {
                isHintSubscriptionOnOrderDialogShown = true
                activity.enableTouches(false)

                // Touches stay blocked for the whole second, which stops taps from reaching the
                // screen underneath before the hint appears.
                CommonUtils.launchDelayed(1000L) {
                    activity.enableTouches(true)

                    run {
                        if (isContentVisible() && (
                                    !isStore && !presenterWeeklyDrop.isAnimatingScreenMove ||
                                            isStore && !presenterMain.isAnimatingScreenMove
                                    ) && isSubscriptionOnOrderVisible &&
                            !CartPresenter.isSubscriptionOnOrderSelected
                        ) {
                            fragment.showHintSubscriptionOnOrderDialogIfPossible(
                                subscriptionOnOrderDiscountPossible,
                                App.getInjector().currency
                            )

                            hintSubscriptionOnOrderDialogLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
                            analytics.hintCheckoutSubscriptionOnOrderDialogShown()
                        }
                    }
                }
            }
        }
    }

    private fun updateSubscribedOrSubscriptionOnOrderDiscount() {
        // Because && binds tighter than ||, the row shows either for subscribers with a discount,
        // or for a visible offer the user has ticked.
        val discountVisible = isSubscribedDiscountVisible || isSubscriptionOnOrderVisible &&
                CartPresenter.isSubscriptionOnOrderSelected

        fragment.setSubscriptionDiscountVisibility(discountVisible)

        if (discountVisible) {
            // The percent label applies only to single products. Carts and bundles show an amount
            // only, subscribers show their own plan's percent, and new buyers see the offered
            // plan's percent.
            val deliveryDiscountPercent = if (isFromCart || isSubscriptionBundleProduct || isSubscriptionBundleBundle) {
                null
            } else if (isSubscribedDiscountVisible) {
                CartPresenter.activeSubscription!!.deliveryDiscountPercent
            } else {
                subscription!!.deliveryDiscountPercent
            }

            fragment.setSubscribedDeliveryDiscount(
                deliveryDiscountPercent,
                if (isSubscribedDiscountVisible) {
                    subscribedDiscount
                } else {
                    subscriptionOnOrderDiscount
                },
                App.getInjector().currency
            )
        }
    }

    /**
     * The summed discount shown equals the bonus discount, plus price minus subtotal, plus the
     * subscription discount (zero for bundle-bundle), plus the flash sale (cart only). Example:
     * price 30, subtotal 25, bonus 2 and a subscribed discount of 3 give 2 + 5 + 3 = 10.
     */
    private fun updateDiscountsPrice(
        price: BigDecimal,
        subtotalPrice: BigDecimal,
        discount: BigDecimal,
    ) {
        val priceMinusSubtotalPrice = getPriceMinusSubtotalPrice(price, subtotalPrice)
        fragment.setDiscountsPrice(
            price = discount + priceMinusSubtotalPrice + (if (isSubscriptionBundleBundle) {
                ShopUtils.ZERO_PRICE
            } else if (isSubscribedDiscountVisible) {
                subscribedDiscount
            } else {
                subscriptionOnOrderDiscount
            }) + (if (isFlashSaleDiscountExist()) {
                cartContentForCheckout.data!!.flashSaleDiscount!!
            } else {
                ShopUtils.ZERO_PRICE
            }),
            currency = App.injector.currency,
        )
    }

    private fun updateSubscriptionOnOrderVisibility() {
        // Recomputes from scratch when there is no stage yet, or when the stage is Hidden but the
        // offer has become visible. Otherwise a visible offer keeps its earlier Full or
        // SelectedInitial stage, and an offer that is not visible becomes Hidden.
        subscriptionOnOrderVisibility = if (
            (subscriptionOnOrderVisibility == null) ||
            ((subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Hidden) && isSubscriptionOnOrderVisible)
        ) {
            // The offer is never visible for a bundle-bundle product, so SelectedInitial lasts
            // only until the next call, which falls through to Hidden. onViewDetached resets the
            // stage so the next visit starts again.
            if (isSubscriptionBundleBundle) {
                SubscriptionOnOrderVisibility.SelectedInitial
            } else if (isSubscriptionOnOrderVisible) {
                // A cart visit where the offer is already ticked starts in SelectedInitial. Any
                // other visible offer starts as Full, for example a first product visit with
                // nothing ticked.
                if (CartPresenter.isSubscriptionOnOrderSelected && isFromCart) {
                    SubscriptionOnOrderVisibility.SelectedInitial
                } else {
                    SubscriptionOnOrderVisibility.Full
                }
            } else {
                SubscriptionOnOrderVisibility.Hidden
            }
        } else if (!isSubscriptionOnOrderVisible) {
            SubscriptionOnOrderVisibility.Hidden
        } else {
            subscriptionOnOrderVisibility!!
        }
    }

    /**
     * Flash sale discounts exist only on cart pricing. Product checkouts always report false here.
     */
    private fun isFlashSaleDiscountExist() = isFromCart && !ShopUtils.isPriceZeroOrNull(cartContentForCheckout.data?.flashSaleDiscount)

    /**
     * Feeds the active flow's prices into the summed discount. The bonus discount is included only
     * when isDiscountExists holds, meaning a non-zero discount with bonus points chosen.
     */
    private fun updateDiscountsPrice() {
        if (isFromCart) {
            cartContentForCheckout.data?.also { data ->
                updateDiscountsPrice(
                    price = data.price,
                    subtotalPrice = data.subtotalPrice_,
                    discount = if (isDiscountExists) {
                        data.discount
                    } else {
                        ShopUtils.ZERO_PRICE
                    },
                )
            }
        } else {
            checkoutForProduct.data?.also { data ->
                updateDiscountsPrice(
                    price = data.price,
                    subtotalPrice = data.subtotalPrice,
                    discount = if (isDiscountExists) {
                        data.discount
                    } else {
                        ShopUtils.ZERO_PRICE
                    },
                )
            }
        }
    }

    /**
     * Draws every cart price row from the loaded pricing and does nothing while it is null.
     * updateSubscriptionOnOrderVisibility must run before the visibility call below, because that
     * call reads the stage with !!.
     */
    private fun updateCartView() {
        cartContentForCheckout.data?.also { data ->
            updateCartItems()
            fragment.setPrice(
                price = data.price,
                currency = App.injector.currency,
            )
            setDiscount(
                price = data.price,
                subtotalPrice = data.subtotalPrice_,
            )
            updateSubscribedOrSubscriptionOnOrderDiscount()
            updateDiscountsPrice()
            fragment.setDeliveryPrice(
                price = data.deliveryPrice,
                currency = App.injector.currency,
            )
            updateCoffeeCardStickers(count = data.coffeeStickersCount)
            fragment.setTotalPrice(
                price = data.totalPrice,
                currency = App.injector.currency,
            )
            updateDiscount(isAnimated = false)
            fragment.setHandlingFeePrice(
                price = data.handlingFeePrice,
                currency = App.injector.currency,
            )
            updateSubscriptionOnOrderVisibility()
            // The stage is non-null here, because every branch of
            // updateSubscriptionOnOrderVisibility assigns a non-null value.
            fragment.setSubscriptionOnOrderAndFlashSaleDiscountVisibility(
                subscriptionOnOrderVisibility = subscriptionOnOrderVisibility!!,
                animateSubscriptionOnOrderDiscount = CartPresenter.isSubscriptionOnOrderSelected,
                isFlashSaleDiscountVisible = isFlashSaleDiscountExist(),
            )
            if (isSubscriptionOnOrderVisible) {
                // The checkbox mirrors CartPresenter's static flag, so a choice made on the cart
                // screen shows here as well.
                fragment.isSubscriptionOnOrderAddPremiumMembershipChecked = CartPresenter.isSubscriptionOnOrderSelected
                if (abTest.isAgressiveSubscriptionActive) {
                    fragment.setSubscriptionOnOrderTitle(
                        discountPrice = data.premiumDiscount!!,
                        currency = App.injector.currency,
                    )
                }
                fragment.setSubscriptionOnOrderDescription(
                    premiumDeliveryDiscount = null,
                    cartDiscountPrice = data.premiumDiscount!!,
                    currency = App.injector.currency,
                )
                fragment.setSubscriptionOnOrderDiscount(
                    discountPrice = data.premiumDiscount,
                    currency = App.injector.currency,
                )
                updateTerms()
            }
            if (isFlashSaleDiscountExist()) {
                fragment.setFlashSaleDiscount(
                    discountPrice = data.flashSaleDiscount!!,
                    currency = App.injector.currency,
                )
            }
        }
    }

    /**
     * The item list uses plural wording when a membership is being added to the order.
     */
    private fun updateCartItems() {
        cartContentForCheckout.data?.also { data ->
            fragment.setItems(
                items = data.itemsGroupsValues,
                isPlural = isSubscriptionOnOrderVisible && CartPresenter.isSubscriptionOnOrderSelected,
                currency = App.injector.currency,
            )
        }
    }

    /**
     * Draws a single product's rows. The steps match updateCartView, except that the total, terms
     * and offer wording depend on the plan and the product kind.
     */
    private fun updateDropView() {
        checkoutForProduct.data?.also { data ->
            updateDropItems()
            fragment.setPrice(
                price = data.price,
                currency = App.injector.currency,
            )
            setDiscount(
                price = data.price,
                subtotalPrice = data.subtotalPrice,
            )
            updateSubscribedOrSubscriptionOnOrderDiscount()
            updateDiscountsPrice()
            fragment.setDeliveryPrice(
                price = data.deliveryPrice,
                currency = App.injector.currency,
            )
            updateCoffeeCardStickers(count = data.coffeeStickersCount)
            // When a drop plan replaces the product order, the total shown is the plan's price in
            // the plan's currency, because that is the only charge that will be made.
            if (isPremiumDropSubscription && isSubscriptionOnOrderVisible && CartPresenter.isSubscriptionOnOrderSelected) {
                fragment.setTotalPrice(
                    price = this.subscription!!.price,
                    currency = subscriptionCurrency,
                )
            } else {
                fragment.setTotalPrice(
                    price = data.totalPrice,
                    currency = App.injector.currency,
                )
            }
            updateDiscount(isAnimated = false)
            fragment.setHandlingFeePrice(
                price = data.handlingFeePrice,
                currency = App.injector.currency,
            )
            updateSubscriptionOnOrderVisibility()
            fragment.setSubscriptionOnOrderAndFlashSaleDiscountVisibility(
                subscriptionOnOrderVisibility = subscriptionOnOrderVisibility!!,
                animateSubscriptionOnOrderDiscount = CartPresenter.isSubscriptionOnOrderSelected,
                isFlashSaleDiscountVisible = false,
            )
            if (isSubscriptionOnOrderVisible) {
                fragment.isSubscriptionOnOrderAddPremiumMembershipChecked = CartPresenter.isSubscriptionOnOrderSelected
                if (abTest.isAgressiveSubscriptionActive) {
                    fragment.setSubscriptionOnOrderTitle(
                        discountPrice = this.subscriptionOnOrderDiscount,
                        currency = App.injector.currency,
                    )
                }
                fragment.setSubscriptionOnOrderDescription(
                    premiumDeliveryDiscount = if (isSubscriptionBundleProduct) {
                        null
                    } else {
                        // Bundle products show no delivery percent, and other products show the
                        // offered plan's percent.
                        this.subscription!!.deliveryDiscountPercent
                    },
                    cartDiscountPrice = data.cartPremiumDiscount!!,
                    currency = App.injector.currency,
                )
                fragment.setSubscriptionOnOrderDiscount(
                    discountPrice = this.subscriptionOnOrderDiscount,
                    currency = App.injector.currency,
                )
            }
            // Runs even when the offer is hidden, so that a bundle-bundle product still gets its
            // terms text from updateTerms.
            updateTerms()
        }
    }

    private fun updateDropItems() {
        // The item is marked as carrying a subscription for bundle-bundle products or a ticked
        // offer. The canceled flag is passed only for bundle-bundle.
        checkoutForProduct.data?.also { data ->
            fragment.setItem(
                productName = data.name,
                productPrice = data.price,
                withSubscriptionOnOrder = isSubscriptionBundleBundle || (isSubscriptionOnOrderVisible && CartPresenter.isSubscriptionOnOrderSelected),
                currency = App.injector.currency,
                subscriptionCanceled = isSubscriptionBundleBundle,
            )
        }
    }

    private fun updateCoffeeCardStickers(count: Int) {
        // A count of zero or below hides the coffee card bonus row entirely.
        val visible = count > 0
        fragment.setCoffeeCardBonusVisible(visible)
        if (visible) {
            fragment.setCoffeeCardStickersCount(stickersCount = count)
        }
    }

    /**
     * A zero subtotal counts as a 100% discount of the full price. Otherwise the discount is price
     * minus subtotal. Example: price 40 and subtotal 30 give a discount of 10 and 25%.
     */
    private fun setDiscount(price: BigDecimal, subtotalPrice: BigDecimal) {
        if (ShopUtils.isPriceZero(subtotalPrice)) {
            fragment.setDiscount(
                discountPercent = 100,
                price = price,
                currency = App.injector.currency,
            )
        } else {
            getPriceMinusSubtotalPrice(price, subtotalPrice).also { discount ->
                fragment.setDiscount(
                    discountPercent = getDiscountPercent(discount, price),
                    price = discount,
                    currency = App.injector.currency,
                )
            }
        }
    }

    private fun getPriceMinusSubtotalPrice(price: BigDecimal, subtotalPrice: BigDecimal) = price.minus(subtotalPrice)

    /**
     * Divides to two decimal places (HALF_UP), multiplies by 100 and rounds to a whole number.
     * Example: 1/3 becomes 0.33, then 33. The price must be non-zero, because BigDecimal.divide
     * throws ArithmeticException on zero.
     */
    private fun getDiscountPercent(discount: BigDecimal, price: BigDecimal): Int {
        return discount
            .divide(
                price,
                2,
                RoundingMode.HALF_UP,
            )
            .multiply(BigDecimal("100"))
            .setScale(
                0,
                RoundingMode.HALF_UP,
            )
            .toInt()
    }

    /**
     * Pricing is requested again on every call, while cards are fetched only if none are loaded.
     */
    private fun requestDataIfRequired() {
        requestCheckoutIfRequired()
        requestCardsIfRequired()
    }

    private fun requestCheckoutIfRequired() {
        if (isFromCart) {
            cartContentForCheckout.requestCartContent(bonusPoints)
        } else {
            // The second argument asks the server to price the offer in. It is true only when the
            // offer is ticked, the product is not a bundle-bundle, and moves to the store are
            // allowed.
            checkoutForProduct.requestCheckout(
                bonusPoints,
                CartPresenter.isSubscriptionOnOrderSelected && !isSubscriptionBundleBundle && Router.isMoveToStoreAllowed()
            )
        }
    }

    private fun requestCardsIfRequired() {
        if (cardsRequest.cards == null) {
            cardsRequest.requestCards()
        }
    }

    /**
     * The screen counts as loaded only when all three have arrived: the Google Pay readiness
     * answer, the cards, and the flow's pricing.
     */
    override fun isContentVisible(): Boolean {
        return googlePayFeature.isReady != null &&
            cardsRequest.cards != null &&
            if (isFromCart) {
                cartContentForCheckout.data != null
            } else {
                checkoutForProduct.data != null
            }
    }

    private fun updatePayButton() {
        // Waits for both cards and Google Pay readiness. Google Pay is preferred when it is ready
        // and last used, no non-drop plan is being added, and the product is not a bundle-bundle.
        // The last flag marks coffee card products.
        if (cardsRequest.cards != null && googlePayFeature.isReady != null) {
            fragment.updatePayButton(
                cardsRequest.selectedCard,
                googlePayFeature.isReady == true &&
                    lastPaymentMethod.isGooglePaySelected &&
                    (!isSubscriptionOnOrderVisible || !CartPresenter.isSubscriptionOnOrderSelected || isPremiumDropSubscription) &&
                    !isSubscriptionBundleBundle,
                !isFromCart && productSource == WebClient.OrderOrSubscriptionSource.CoffeeCardProduct
            )
        }
    }

    override fun onBonusPointsUseClicked() {
        if (isFromCart) {
            // The pricing listener is detached before BonusPointsActivity opens. For a product
            // checkout, the extras tell that screen which modification, merchant, delivery option
            // and source the points apply to.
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
        // Drops the points and animates the row back, then reprices after 500 ms, so the request
        // starts only after the animation.
        bonusPoints = null

        updateDiscount(true)

        CommonUtils.launchDelayed(500) { requestCheckoutIfRequired() }
    }

    /**
     * False when pricing is not loaded. It is true only when the pricing discount is non-zero and
     * the user has chosen bonus points.
     */
    private val isDiscountExists: Boolean get() = isDiscountExistsNullable ?: false

    /**
     * Null while no pricing is loaded. Analytics receive this three-state value unchanged.
     */
    private val isDiscountExistsNullable: Boolean? get() = (if (isFromCart) {
        cartContentForCheckout.data?.discount
    } else {
        checkoutForProduct.data?.discount
    })
        ?.let { !ShopUtils.isPriceZero(it) && bonusPoints != null }

    private fun updateDiscount(isAnimated: Boolean) {
        // Shows the applied points when a discount exists. The row is hidden for guests, for
        // products without a subtotal price, for bundle-bundle, or when a drop plan replaces the
        // order. Otherwise it is reset to the apply state.
        if (isDiscountExists) {
            fragment.setBonusPoints(
                bonusPoints!!,
                if (isFromCart) {
                    cartContentForCheckout.data!!.discount
                } else {
                    checkoutForProduct.data!!.discount
                },
                App.injector.currency,
                isAnimated
            )
        } else if (!App.injector.isAuthorized ||
            !(isFromCart || checkoutForProduct.data!!.hasSubtotalPrice()) ||
            isSubscriptionBundleBundle ||
            (isPremiumDropSubscription && isSubscriptionOnOrderVisible && CartPresenter.isSubscriptionOnOrderSelected)
        ) {
            fragment.hideDiscount()
        } else {
            fragment.resetDiscount(isAnimated)
        }
    }

    /**
     * Looks up the plan's currency code in the geo config. Both !! require a plan and a known
     * currency code.
     */
    private val subscriptionCurrency: Currency get() {
        val geo: Geo = App.injector.config.geo
        return geo.getCurrencyByCode(subscription!!.currencyCode)!!
    }

    override fun onPayWithGoogleClicked(fromDialog: Boolean) {
        // After an order exists, the second charge is for the plan, as it is when a drop plan
        // replaces the order. In those cases the plan's price and currency are used. Otherwise the
        // checkout total in the app currency is charged.
        paymentMethod = Analytics.CheckoutPaymentMethod.GooglePay

        if (isOrderCreated || isPremiumDropSubscription && isSubscriptionOnOrderVisible && CartPresenter.isSubscriptionOnOrderSelected) {
            val subscription = subscription!!

            googlePayFeature.payWithGoogle(
                subscription.price,
                subscriptionCurrency,
                false
            )
        } else {
            googlePayFeature.payWithGoogle(
                if (isFromCart) {
                    cartContentForCheckout.data!!.totalPrice
                } else {
                    checkoutForProduct.data!!.totalPrice
                },
                App.injector.currency,
                false
            )
        }

        // Pay-button analytics are sent only when the call comes from a dialog. Retries and
        // chained calls pass false.
        if (fromDialog) {
            analyticsCheckoutPayButtonClicked()
        }
    }

    override fun onPayClicked() {
        // The instant-discount dialog interrupts payment when the offer is visible and unticked,
        // no order exists yet, and no bonus discount is applied. Its answers arrive in
        // onGetDiscountAfterBuyClicked and onLoseDiscountAfterBuyClicked, which both continue to
        // onPayClickedStaff when isOtherMethod is false.
        if (isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected && !isOrderCreated && !isDiscountExists) {
            analyticsCheckoutPayButtonClicked()

            fragment.showSubscriptionOnOrderDiscountDialog(
                subscriptionOnOrderDiscountPossible,
                subscription!!.priceFull!!,
                subscriptionCurrency,
                subscription!!.deliveryDiscountPercent!!,
                (if (isFromCart) {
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
        // A coffee card product is paid free. With no selected card, the payment sheet opens
        // instead and paymentMethod is cleared, because nothing has been chosen yet.
        if (!isFromCart && productSource == WebClient.OrderOrSubscriptionSource.CoffeeCardProduct) {
            handlePayFree()
        } else {
            if (cardsRequest.selectedCard == null) {
                onPayWithOtherMethodClicked(false)

                paymentMethod = null

                analyticsCheckoutPayButtonClicked()
            } else {
                handlePayByCardAfterCardSelection()
            }
        }
    }

    /**
     * Picking a card in the sheet saves it as the last method and pays with it at once.
     */
    override fun onPaymentMethodsSheetCardSelected(cardId: Long) {
        analytics.checkoutCardOnOtherMethodClicked(checkoutAnalyticsAttributes, getAnalyticsScreenAttributes())
        lastPaymentMethod.selectCard(cardId)
        updatePayButton()
        handlePayByCardAfterCardSelection()
    }
    override fun onPaymentMethodsSheetCardAddClicked() {
        // A newly added card comes back through onActivityResult with REQUEST_CARD_FOR_PAY and is
        // then paid with directly.
        startActivityForResult(Intent(context, CardActivity::class.java), Requests.REQUEST_CARD_FOR_PAY)
        analytics.startCardAdded(Analytics.CardAddedSource.Checkout)
        analytics.checkoutCardAddOnOtherMethodClicked(checkoutAnalyticsAttributes, getAnalyticsScreenAttributes())
    }
    override fun onPaymentMethodsSheetGooglePayClicked() {
        analytics.checkoutGooglePayOnOtherMethodClicked(checkoutAnalyticsAttributes, getAnalyticsScreenAttributes())
        onPayWithGoogleClicked()
    }
    /**
     * Called by the user (isUserClick true) the method may first show the instant-discount dialog,
     * using the same conditions as onPayClicked. Otherwise it opens the payment sheet.
     */
    override fun onPayWithOtherMethodClicked(isUserClick: Boolean) {
        if (isUserClick && isSubscriptionOnOrderVisible
            && !CartPresenter.isSubscriptionOnOrderSelected
            && !isOrderCreated
            && !isDiscountExists
        ) {
            fragment.showSubscriptionOnOrderDiscountDialog(
                subscriptionOnOrderDiscountPossible,
                subscription!!.priceFull!!,
                subscriptionCurrency,
                subscription!!.deliveryDiscountPercent!!,
                (if (isFromCart) {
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
                        (isSubscriptionOnOrderVisible
                                && CartPresenter.isSubscriptionOnOrderSelected
                                && !isPremiumDropSubscription)
                        || isSubscriptionBundleBundle)
            )
        }
        // Button analytics count user taps only, but every call reports the sheet as shown,
        // including calls that open the dialog instead.
        if (isUserClick) {
            analytics.checkoutPayWithOtherMethodButtonClicked(checkoutAnalyticsAttributes, getAnalyticsScreenAttributes())
        }
        analytics.checkoutPaymentsMethodsSheetShown()
    }
    override fun onPaymentMethodsSheetDismissed(byUser: Boolean) {
        // The Google Pay availability reported follows the same rule updatePayButton uses, and it
        // is null while readiness is unknown.
        analytics.checkoutPaymentsMethodsSheetDismissed(
            byUser,
            cardsRequest.cards?.size,
            googlePayFeature.isReady?.let {
                it && (!isSubscriptionOnOrderVisible ||
                        !CartPresenter.isSubscriptionOnOrderSelected ||
                        isPremiumDropSubscription) && !isSubscriptionBundleBundle
            },
            checkoutAnalyticsAttributes,
            getAnalyticsScreenAttributes()
        )
    }
    override fun onPaymentFailedRetry() {
        // A Google Pay retry asks for a fresh token through onPayWithGoogleClicked. Other methods
        // call pay() again with the stored card or token.
        if (paymentMethod == GooglePay) {
            onPayWithGoogleClicked(false)
        } else {
            pay()
        }
    }
    override fun onPaymentFailedChangePaymentMethod() {
        onPayWithOtherMethodClicked(false)
    }

    /**
     * paymentMethod must be set before pay(), which reads it to choose card id or token and passes
     * it to analytics with !!.
     */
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
        analytics.checkoutPayButtonClicked(checkoutAnalyticsAttributes, getAnalyticsScreenAttributes())
    }

    /**
     * Rebuilt on every read, so each analytics event reports the current payment, discount and
     * order state.
     */
    private val checkoutAnalyticsAttributes: Map<String, Any?> get() {
        return analytics.createCheckoutAttributes(
            paymentMethod,
            CartPresenter.activeSubscription,
            isDiscountExistsNullable,
            bonusPoints,
            subscriptionOnOrderIsChecked = if (isSubscriptionOnOrderVisible) CartPresenter.isSubscriptionOnOrderSelected else null,
            isFlashSaleDiscountExist(),
            if (isFromCart) cartContentForCheckout.data?.totalPrice else checkoutForProduct.data?.totalPrice,
            App.injector.currency,
            isOrderCreated,
            isSubscriptionCreated,
            cardsExist = cardsRequest.selectedCard != null,
            googlePayWithCardAvailableAndShown = googlePayFeature.isReady,
            itemsCount = if (isFromCart) cartContentForCheckout.data?.itemsCount else 1
        )
    }

    private fun pay() {
        // Once an order exists, this creates the subscription tied to orderId, a step
        // onOrderCreated reaches for bundle-bundle or ticked offers. A bundle-bundle keeps the
        // product source, and anything else reports SubscriptionCheckout.
        if (isOrderCreated) {
            // Requires subscription to be non-null; the !! throws otherwise.
            subscriptionCreate.requestSubscriptionCreate(
                subscription!!.id,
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
            // Reached only with paymentMethod already set, which the !! requires.
            analytics.checkoutSubscriptionPaymentStart(
                getAnalyticsScreenAttributes(),
                paymentMethod!!,
                subscription!!,
                if (isSubscriptionOnOrderVisible) CartPresenter.isSubscriptionOnOrderSelected else null
            )
        } else {
            // Takes the snapshot every later step reads, so unticking after this point does not
            // change how the result is handled.
            isSubscriptionSelected = isSubscriptionOnOrderVisible
                    && CartPresenter.isSubscriptionOnOrderSelected

            if (isFromCart) {
                orderForCart.requestOrderCreate(
                    paymentMethodId = if (paymentMethod == Card) lastPaymentMethod.selectedCardId else null,
                    stripeTokenId = if (paymentMethod == Card) null else stripeTokenGooglePay,
                    deliveryAddressCountry = ProfileType.Store.WW,
                    bonusPoints = if (isDiscountExists) {
                        bonusPoints
                    } else {
                        null
                    },
                    sendOrderCreatedEventToAnalytics = true,
                    pushId = SplashPresenter.pushId,
                    isSubscriptionOnOrderSelected = isSubscriptionSelected
                )
            } else if (isPremiumDropSubscription && isSubscriptionSelected) {
                // A drop plan with a ticked offer buys the subscription in place of the product
                // order, and the product's source, modification and drop ids go with it.
                subscriptionCreate.requestSubscriptionCreate(
                    subscription!!.id,
                    null,
                    if (paymentMethod == Card) lastPaymentMethod.selectedCardId else null,
                    if (paymentMethod == Card) null else stripeTokenGooglePay,
                    ProfileType.Store.WW,
                    source = WebClient.OrderOrSubscriptionSource.SubscriptionCheckout,
                    productSource,
                    productModificationId,
                    productDropId,
                    SplashPresenter.pushId
                )
                analytics.checkoutSubscriptionPaymentStart(
                    getAnalyticsScreenAttributes(),
                    paymentMethod!!,
                    subscription!!,
                    if (isSubscriptionOnOrderVisible) CartPresenter.isSubscriptionOnOrderSelected else null
                )
            } else {
                // On the product route, Free sends neither card nor token, Card sends only the
                // card id, and Google Pay or an unset method sends only the token.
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
                    modificationId = productModificationId,
                    dropId = productDropId,
                    merchantId = productMerchantId,
                    deliveryOptionId = productDeliveryOptionId,
                    bonusPoints = if (isDiscountExists) {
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

    override fun updateProgressVisibility() {
        super.updateProgressVisibility()

        // Works only while a fragment tagged "checkout" is in the current stack, otherwise the
        // progress dialog is hidden.
        if (activity.findFragmentByTagInCurrentStackNullable("checkout") != null) {
            // The first-load spinner stays while cards are loading for the first time, while
            // Google Pay readiness is unknown, or while pricing loads with no data yet.
            var isUpdating = cardsRequest.cards == null && cardsRequest.isUpdating || googlePayFeature.isReady == null
            if (!isUpdating) {
                isUpdating = if (isFromCart) cartContentForCheckout.data == null && cartContentForCheckout.isUpdating
                else checkoutForProduct.data == null && checkoutForProduct.isUpdating
            }
            setInitialProgressVisibility(isUpdating)
        } else
            activity.hideProgressDialog()
    }

    /**
     * The small dialog follows the Google Pay flow's own progress.
     */
    override fun isProgressDialogSmallVisible(): Boolean =
        googlePayFeature.isProgressVisible

    /**
     * The full dialog covers order or subscription creation and the whole Stripe authentication
     * period.
     */
    override fun isProgressDialogFullVisible(): Boolean {
        val request: RequestBase = if (isFromCart) orderForCart else orderForProduct
        return request.isUpdating || subscriptionCreate.isUpdating || isPaymentAuthentication
    }

    override fun getProgressDialogFullMessage(): String =
        fragment.getString(R.string.checkout_payment_processing)

    /**
     * Both navigation paths return false after running back().
     */
    override fun onOptionsItemUpSelected(): Boolean {
        back()
        return false
    }

    override fun onBackPressed(): Boolean {
        // Back is ignored while the failure dim is shown.
        if (!fragment.isPaymentFailedDimVisible)
            back()
        return false
    }

    private fun clearAndNotifyAfterPossibleOrderCreation() {
        // This presenter's listeners are removed before the shared order state is cleared and
        // notified. The two flags tell which state was affected.
        unregisterRequestListeners()
        OrderCreateForCart.clearAndNotifyAfterPossibleOrderCreation(isOrderCreated, isErrorOnSubscriptionCreation || isSubscriptionCreated)
    }

    private fun back() {
        // The annual-subscription flag is read before any clearing. Shared state is cleared only
        // when an order exists or creation failed, so a plain exit keeps the cached pricing.
        analytics.checkoutBackClicked(checkoutAnalyticsAttributes, analyticsScreenAttributes)

        val isSubscriptionsAnnualExists = MainPresenter.isSubscriptionsAnnualExists()
        if (isOrderCreated || isErrorOnOrderCreation || isErrorOnSubscriptionCreation)
            clearAndNotifyAfterPossibleOrderCreation()

        if (isStore)
            presenterMain.moveBackFromCheckout(isOrderCreated, isSubscriptionsAnnualExists, isFromCart, isBundleOfferAvailable)
        else
            presenterWeeklyDrop.moveBackward(isOrderCreated, isSubscriptionsAnnualExists, productSource, isBundleOfferAvailable)
    }

    override fun onViewDetached() {
        super.onViewDetached()

        // Resets the shared stage for bundle-bundle only, so their next visit recomputes from
        // scratch.
        if (isSubscriptionBundleBundle)
            subscriptionOnOrderVisibility = null
    }

    private fun showPaymentFailedBarWithoutDim() {
        // Shows the failure bar without the dim animation.
        fragment.animatePaymentFailedBar(visible = true, withDimAnimation = false)
    }

    // Confirms the subscription's setup intent through Stripe (3-D Secure).
    private fun confirmSetupIntent() {
        // Requires a subscription response that carries both a Stripe payment method id and a
        // client secret. The outcome comes back through onSetupResult in onActivityResult.
        isPaymentAuthentication = true
        setActivityStartedForResult(true)
        val params = ConfirmSetupIntentParams.create(subscriptionCreate.data!!.stripePaymentMethodId!!, subscriptionCreate.data!!.stripeClientSecret!!)
        App.injector.stripe.stripeApi!!.confirmSetupIntent(activity.activity as ComponentActivity, params)
        analytics.threeDSecureAuthenticationStart(Analytics.Source.Checkout, true, paymentMethod!!, analyticsSubscription)
    }

    // Runs Stripe's next payment action either for the subscription or for the order.
    private fun authenticatePayment(setupFuturePayments: Boolean) {
        // true uses the subscription's client secret, and false uses the active order request's
        // secret. Both outcomes arrive through onPaymentResult.
        isPaymentAuthentication = true
        setActivityStartedForResult(true)
        if (setupFuturePayments) {
            App.injector.stripe.stripeApi!!.handleNextActionForPayment(activity.activity as ComponentActivity, subscriptionCreate.data!!.stripeClientSecret!!)
            analytics.threeDSecureAuthenticationStart(Analytics.Source.Checkout, false, paymentMethod!!, analyticsSubscription)
        } else {
            App.injector.stripe.stripeApi!!.handleNextActionForPayment(activity.activity as ComponentActivity, if (isFromCart) orderForCart.clientSecret!! else orderForProduct.clientSecret!!)
            analytics.threeDSecureAuthenticationStart(Analytics.Source.Checkout, false, paymentMethod!!, null)
        }
    }

    private fun onSuccess() {
        // An existing subscriber reads the post-order subscription and discount before clearing,
        // so they come from the pricing as it stood at payment.
        val activeSubscription = CartPresenter.activeSubscription
        if (activeSubscription != null) {
            val subscriptionAfterOrder = MainPresenter.getSubscriptionAfterOrder()
            val discount = subscribedDiscount
            clearAndNotifyAfterPossibleOrderCreation()

            if (isStore) {
                // Coffee card store orders go to their own success screen. All other store orders
                // go back to the store with the details gathered above.
                if (!isFromCart && productSource === WebClient.OrderOrSubscriptionSource.CoffeeCardProduct)
                    presenterMain.moveToCoffeeCardCheckoutSuccessFromCheckout()
                else
                    presenterMain.moveToStoreFromCheckoutAfterSubscriptionOrderPayment(subscriptionAfterOrder, discount,
                            App.injector.currency, orderCoffeeStickersCount, isFromCart, 0)
            } else {
                // The weekly drop cancels its pending order-reminder notification, because the
                // order is now complete.
                WeeklyDropNeedOrderCompleteNotification.cancelNotification()
                presenterWeeklyDrop.moveToMainFromCheckoutAfterSubscriptionOrderPayment(subscriptionAfterOrder, discount, productSource, 0, App.injector.currency)
            }
        } else {
            val isSubscriptionsAnnualExists = MainPresenter.isSubscriptionsAnnualExists()
            // Plan details are passed only when a subscription was created. The cart uses
            // premiumDiscount, and a product uses cartPremiumDiscount.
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

	private fun onOrderCreated() {
		// If a subscription was chosen or the product is a bundle-bundle, the order was only the
		// first step. The buttons are locked and payment continues in pay(), now on its
		// subscription branch. Google Pay first needs a new token, so the failure bar is animated,
		// and its completion calls onPaymentFailedBarAnimationCompleted.
		analyticsOrderCreated()
		if (isSubscriptionSelected || isSubscriptionBundleBundle) {
			fragment.disableButtons()
			if (paymentMethod == Analytics.CheckoutPaymentMethod.GooglePay) {
				fragment.animatePaymentFailedBar(true, true)
			} else {
				pay()
			}
		} else {
			onSuccess()
		}
	}

	override fun onPaymentFailedBarAnimationCompleted() {
		// With isOrderCreated set, this Google Pay request charges the plan's price in the plan's
		// currency.
		onPayWithGoogleClicked(false)
	}

	private fun analyticsOrderCreated() {
		// Cart orders send their pricing data, and product orders send source, product id and
		// product pricing, with null for the fields that do not apply.
		getAnalytics().checkoutOrderCreated(
			checkoutAnalyticsAttributes,
			getAnalyticsScreenAttributes(),
			isSubscriptionSelected || isSubscribedDiscountVisible,
			orderId,
			if (isFromCart) null else productSource,
			if (isFromCart) cartContentForCheckout.data else null,
			if (isFromCart) null else productId,
			if (isFromCart) null else checkoutForProduct.data,
			App.injector.getCurrency()
		)
	}

	private fun analyticsSubscriptionCreated() {
		// Sets the subscription dimension before sending the event, so the event carries the right
		// plan.
		SubscriptionCreate.setAnalyticsSubscriptionDimension(analyticsSubscription)
		getAnalytics().checkoutSubscriptionCreated(
			paymentMethod!!,
			getAnalyticsScreenAttributes()
		)
	}

	/**
	 * A drop plan that was actually bought reports PremiumDd or PremiumWd. Every other case
	 * reports the trial type chosen by the six-month test.
	 */
	private val analyticsSubscription: SubscriptionCreate.Subscription get() =
		if (isPremiumDropSubscription && isSubscriptionSelected) {
			if (subscription == CartPresenter.subscriptionPlans.subscription?.plans?.premiumDd) SubscriptionCreate.Subscription.PremiumDd else SubscriptionCreate.Subscription.PremiumWd
		} else {
			if (App.injector.getAbTest().isSixMonthCartSubscriptionActive) SubscriptionCreate.Subscription.PremiumHalfAnnualTrial else SubscriptionCreate.Subscription.Premium3DaysTrial
		}

	override fun onAddPremiumMembershipCheckedChanged() {
		// Returns early if nothing changed. Otherwise it stores the new choice, stops automatic
		// dialogs, reprices, and redraws the affected rows inside the fragment's transaction.
		// Analytics are sent only when the offer is ticked.
		if (CartPresenter.isSubscriptionOnOrderSelected == fragment.isSubscriptionOnOrderAddPremiumMembershipChecked) {
			return
		} else {
			CartPresenter.isSubscriptionOnOrderSelected = fragment.isSubscriptionOnOrderAddPremiumMembershipChecked
			isGetDiscountDialogShown = true
			isHintSubscriptionOnOrderDialogShown = true
			requestCheckoutIfRequired()
			fragment.beginSubscriptionOnOrderDiscountTransaction()
			fragment.setSubscriptionOnOrderDiscountVisibility(CartPresenter.isSubscriptionOnOrderSelected)
			if (isFromCart) {
				updateCartItems()
			} else {
				updateDropItems()
			}
			updateSubscribedOrSubscriptionOnOrderDiscount()
			updateDiscountsPrice()
			if (CartPresenter.isSubscriptionOnOrderSelected) {
				fragment.animateSubscriptionOnOrder()
			}
			updateTerms()
			updatePayButton()
			if (CartPresenter.isSubscriptionOnOrderSelected) {
				getAnalytics().subscriptionOnOrderCheckoutAddPremiumMembershipChecked(
					getActivity().isDialogShowing(),
					checkoutAnalyticsAttributes,
					getAnalyticsScreenAttributes()
				)
			}
		}
	}

	override fun onAddPremiumMembershipClicked() {
		// Ticks the box in code, then runs the same change handling as a manual tick.
		fragment.isSubscriptionOnOrderAddPremiumMembershipChecked = true
		onAddPremiumMembershipCheckedChanged()
	}

	private fun onGetDiscountClickedStaff() {
		// Sets both the checkbox and the static flag directly, then redraws and reprices. Unlike a
		// manual change, it leaves the dialog-shown flags as they are.
		fragment.isSubscriptionOnOrderAddPremiumMembershipChecked = true
		CartPresenter.isSubscriptionOnOrderSelected = true
		updateView()
		updatePayButton()
		requestCheckoutIfRequired()
	}

	override fun onGetDiscountClicked() {
		onGetDiscountClickedStaff()
		getAnalytics().subscriptionOnOrderCheckoutGetDiscountGetClicked()
	}

	override fun onLoseDiscountClicked() {
		// Declining is handled like closing the dialog, so the daily hint may follow.
		getAnalytics().subscriptionOnOrderCheckoutGetDiscountLoseClicked()
		onGetDiscountDialogDismissed()
	}

	override fun onGetDiscountDialogDismissed() {
		// Shows the hint straight away, without the delay used on screen entry, and only if it has
		// not been shown in this session and the A/B test is active.
		if (!isHintSubscriptionOnOrderDialogShown
			&& getAbTest().isHintCheckoutActive
			&& isContentVisible()
			&& (!isStore || !presenterMain.isAnimatingScreenMove)
			&& (isStore || !presenterWeeklyDrop.isAnimatingScreenMove)
		) {
			if (isSubscriptionOnOrderVisible && !CartPresenter.isSubscriptionOnOrderSelected) {
				// The hint is shown at most once a day
				if (CommonUtils.getCurrentTimeMillis() - hintSubscriptionOnOrderDialogLastShownTimePreference.get() > DateUtils.DAY_IN_MILLIS) {
					isHintSubscriptionOnOrderDialogShown = true
					fragment.showHintSubscriptionOnOrderDialogIfPossible(
						subscriptionOnOrderDiscountPossible,
						App.injector.getCurrency()
					)
					hintSubscriptionOnOrderDialogLastShownTimePreference.set(CommonUtils.getCurrentTimeMillis())
					getAnalytics().hintCheckoutSubscriptionOnOrderDialogShown()
				}
			}
		}
	}

	override fun onGetDiscountAfterBuyClicked(isOtherMethod: Boolean) {
		// Ticks the offer, then resumes the payment path the user started: the sheet if
		// isOtherMethod is true, the direct pay flow otherwise.
		onGetDiscountClickedStaff()
		getAnalytics().subscriptionOnOrderCheckoutInstantDiscountGetClicked(isOtherMethod)
		if (isOtherMethod) {
			onPayWithOtherMethodClicked(false)
		} else {
			onPayClickedStaff()
		}
	}

	override fun onLoseDiscountAfterBuyClicked(isOtherMethod: Boolean) {
		// Continues the same payment path with the offer left unticked.
		getAnalytics().subscriptionOnOrderCheckoutInstantDiscountLoseClicked(isOtherMethod)
		if (isOtherMethod) {
			onPayWithOtherMethodClicked(false)
		} else {
			onPayClickedStaff()
		}
	}

	private fun updateTerms() {
		// Drop plans show price and full price while ticked. Other plans show only the full price.
		// A hidden offer updates terms only for bundle-bundle, with the final flag set to true,
		// and otherwise leaves the terms unchanged.
		if (isSubscriptionOnOrderVisible) {
			if (isPremiumDropSubscription) {
				fragment.updateTerms(
					if (CartPresenter.isSubscriptionOnOrderSelected) subscription!!.price else null,
					if (CartPresenter.isSubscriptionOnOrderSelected) subscription!!.priceFull else null,
					subscriptionCurrency
				)
			} else {
				fragment.updateTerms(
					if (CartPresenter.isSubscriptionOnOrderSelected) subscription!!.priceFull else null,
					null,
					subscriptionCurrency
				)
			}
		} else {
			if (isSubscriptionBundleBundle) {
				fragment.updateTerms(
					subscription!!.priceFull,
					null,
					subscriptionCurrency,
					true
				)
			}
		}
	}

	override fun onSubscriptionOnOrderInfoClicked() {
		// The final flag tells the dialog whether the offer is still unticked. The amounts and
		// percent follow the same sources as the instant-discount dialog.
		CartFragment.Companion.showSubscriptionOnOrderInfoDialog(
			getActivity(),
			subscriptionOnOrderDiscountPossible,
			subscription!!.priceFull!!,
			subscriptionCurrency,
			subscription!!.deliveryDiscountPercent!!.toInt(),
			if (isFromCart) cartContentForCheckout.data!!.premiumDiscount!! else checkoutForProduct.data!!.cartPremiumDiscount!!,
			App.injector.getCurrency(),
			!CartPresenter.isSubscriptionOnOrderSelected,
			this
		)
		getAnalytics().subscriptionOnOrderCheckoutInfoDialogShown()
	}

	override fun onSubscriptionOnOrderInfoItemClicked() {
		onSubscriptionOnOrderInfoClicked()
	}

    /*
        Activity
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A card added for payment closes the sheet and pays with that card. Returned bonus points
        // are applied after 500 ms and the checkout is repriced. Google Pay and Stripe receive
        // every result and check the request code themselves.
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Requests.REQUEST_CARD_FOR_PAY && resultCode == Activity.RESULT_OK) {
            paymentMethodsBottomSheetFeature.dismissDialog()

            updatePayButton()
            handlePayByCardAfterCardSelection()
        } else if (requestCode == Requests.REQUEST_BONUS_POINTS && resultCode == Activity.RESULT_OK) {
            CommonUtils.launchDelayed(500L) {
                // Requires BonusPointsActivity to return an extras bundle. A missing "bonusPoints"
                // key makes getInt return 0.
                bonusPoints = data!!.extras!!.getInt("bonusPoints")

                updateView()
                requestCheckoutIfRequired()
            }
        }

        googlePayFeature.onActivityResult(requestCode, resultCode, data)

        // Stripe
        if (App.injector.stripe.stripeApi != null) {
            App.injector.stripe.stripeApi!!.onPaymentResult(
                    requestCode, data,
                    object : ApiResultCallback<PaymentIntentResult> {
                        override fun onSuccess(result: PaymentIntentResult) {
                            val status = result.intent.status
                            val outcome = result.outcome

                            var purchaseThisProductDetails: SubscriptionCreate.Subscription? = null

                            // A successful authentication sends the create request again with the
                            // intent id. Subscription or order is chosen from the snapshot taken
                            // in pay().
                            if (outcome == StripeIntentResult.Outcome.SUCCEEDED) {
                                if (isPremiumDropSubscription && isSubscriptionSelected) {
                                    subscriptionCreate.requestSubscriptionCreate(result.intent.id, null)
                                } else if (isFromCart) {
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

                            // Whatever the outcome, authentication ends here and the full progress
                            // dialog is re-evaluated.
                            isPaymentAuthentication = false
                            updateProgressVisibility()

                            analytics.threeDSecureAuthenticationResult(
                                    Analytics.Source.Checkout,
                                    false,
                                    paymentMethod!!,
                                    if (isPremiumDropSubscription && isSubscriptionSelected) analyticsSubscription else purchaseThisProductDetails,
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
                                    if (isPremiumDropSubscription && isSubscriptionSelected) analyticsSubscription else null,
                                    null,
                                    null,
                                    e.toString()
                            )
                        }
                    }
            )
            // Runs after the setup intent started in confirmSetupIntent. Success repeats the
            // subscription create request with the setup intent id in the second argument.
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
                                // Other outcomes, such as canceled or timed out, show only the
                                // failure bar without a dialog.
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
            // Without a Stripe API no authentication can be running, so the flag is cleared and
            // the progress dialog is updated.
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

        // The keys must match those read in onCreate. Nullable values are written only when set,
        // so a restore keeps them null.
        outState.putParcelable("paymentMethod", paymentMethod)
        outState.putBoolean("isPaymentAuthentication", isPaymentAuthentication)
        if (bonusPoints != null) {
            outState.putInt("bonusPoints", bonusPoints!!)
        }
        outState.putBoolean("isSubscriptionSelected", isSubscriptionSelected)
        outState.putBoolean("isOrderCreated", isOrderCreated)
        outState.putBoolean("isSubscriptionCreated", isSubscriptionCreated)
        outState.putLong("orderId", orderId)
        if (orderPremiumDiscount != null) {
            // Stored as a string so the BigDecimal returns with its exact scale.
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
        // Checkout always uses the toolbar with an up button, which onOptionsItemUpSelected
        // handles.
        return true
    }

    override fun isToolbarAsActionBarEnabled(): Boolean {
        return true
    }

    override fun isToolbarHomeAsUpEnabled(): Boolean {
        return true
    }

}

package me.ralverex.ralverex.features.checkout.presenter

import android.os.Bundle
import java.math.BigDecimal
import kotlin.properties.Delegates
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.presenter.Router
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

class CheckoutPresenter: BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    private lateinit var fragment: CheckoutFragment
    private var presenterMain: MainPresenterInterface? = null
    private var presenterWeeklyDrop: WeeklyDropPresenterInterface? = null
    private var isSubscriptionSelected = false
    private lateinit var productSource: WebClient.OrderOrSubscriptionSource
    private lateinit var cartContentForCheckout: CartContentForCheckout
    private lateinit var checkoutForProduct: CheckoutForProduct
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    private var bonusPoints: Int? = null
    private var lastPaymentMethod: LastPaymentMethod? = null
    private var isPaymentAuthentication = false
    private var isSubscriptionBundleProduct = false
    private var isSubscriptionBundleBundle = false
    /**
     * These four throw if read before assignment, and they are assigned only in single product
     * checkout.
     */
    private var productId: Long by Delegates.notNull()
    private var productModificationId: Long by Delegates.notNull()
    private var productMerchantId: Long by Delegates.notNull()
    private var productDeliveryOptionId: Long by Delegates.notNull()
    private var productCategoryId: Long? = null
    private var productDropId: Long? = null
    private var isOrderCreated = false
    private var isSubscriptionCreated = false
    private var orderId: Long = -1L
    private var orderPremiumDiscount: BigDecimal? = null
    private var orderCoffeeStickersCount = 0
    private var isBundleOfferAvailable = false

    private lateinit var cardsRequest: CardsRequest
    private lateinit var orderForCart: OrderCreateForCart
    private lateinit var orderForProduct: OrderCreateForProduct
    private lateinit var subscriptionCreate: SubscriptionCreate

    private var isErrorOnOrderCreation = false
    private var isErrorOnSubscriptionCreation = false

    private var isGetDiscountDialogShown = false
    private var isHintSubscriptionOnOrderDialogShown = false

    // False while the checkout data has not been loaded yet
    private val isPremiumDiscountExists: Boolean
        get() = if (isFromCart) cartContentForCheckout.data?.let { !ShopUtils.isPriceZeroOrNull(it.premiumDiscount) } ?: false else checkoutForProduct.data?.let { !(if (!isSubscriptionBundleProduct && !isSubscriptionBundleBundle) ShopUtils.isPriceZero(it.deliveryDiscount) else ShopUtils.isPriceZeroOrNull(it.cartPremiumDiscount)) } ?: false

    private val isSubscribedDiscountVisible: Boolean
        get() = CartPresenter.activeSubscription != null && isPremiumDiscountExists

    /**
     * The !! calls cannot fail here: isSubscribedDiscountVisible is false whenever data or the
     * cart premium discount is null. Plain products use deliveryDiscount; subscription bundle
     * products and bundles use cartPremiumDiscount.
     */
    private val subscribedDiscount: BigDecimal
        get() = if (isSubscribedDiscountVisible) if (isFromCart) cartContentForCheckout.data!!.premiumDiscount!! else if (!isSubscriptionBundleProduct && !isSubscriptionBundleBundle) checkoutForProduct.data!!.deliveryDiscount else checkoutForProduct.data!!.cartPremiumDiscount!! else ShopUtils.ZERO_PRICE

    /**
     * Applies the possible discount only after the user selects subscription on order; otherwise
     * zero.
     */
    private val subscriptionOnOrderDiscount: BigDecimal
        get() = if (CartPresenter.isSubscriptionOnOrderSelected) subscriptionOnOrderDiscountPossible else ShopUtils.ZERO_PRICE

    /**
     * Guarded the same way: isSubscriptionOnOrderVisible requires isPremiumDiscountExists, so data
     * and the chosen discount are present before the !! calls.
     */
    private val subscriptionOnOrderDiscountPossible: BigDecimal
        get() = if (isSubscriptionOnOrderVisible) if (isFromCart) cartContentForCheckout.data!!.premiumDiscount!! else if (!isSubscriptionBundleProduct && !isSubscriptionBundleBundle) checkoutForProduct.data!!.deliveryDiscount else checkoutForProduct.data!!.cartPremiumDiscount!! else ShopUtils.ZERO_PRICE

    /**
     * With the drops test on, a single product gets the daily or weekly drop plan by source. Any
     * other source gets null, with no fallback to the trial plans. Otherwise a bundle or the
     * six-month test picks the half-annual trial over the three-month one.
     */
    private val subscription: PremiumSubscription?
        get() = if (abTest.isSubscriptionDropsActive() && !isFromCart) when (productSource) {
            WebClient.OrderOrSubscriptionSource.DailyDrop, WebClient.OrderOrSubscriptionSource.StoreDailyDrop -> CartPresenter.subscriptionPlans.subscription?.plans?.premiumDd
            WebClient.OrderOrSubscriptionSource.WeeklyDrop, WebClient.OrderOrSubscriptionSource.StoreWeeklyDrop -> CartPresenter.subscriptionPlans.subscription?.plans?.premiumWd
            else -> null
        } else if (!abTest.isSixMonthCartSubscriptionActive() && !isSubscriptionBundleBundle) {
            CartPresenter.subscriptionPlans.subscription?.plans?.premiumMonth3DaysTrial
        } else {
            CartPresenter.subscriptionPlans.subscription?.plans?.premiumHalfAnnualTrial
        }

    /**
     * Compares against the drop plans, so it is true only when the drops branch above chose the
     * plan.
     */
    private val isPremiumDropSubscription: Boolean
        get() = subscription != null && (subscription == CartPresenter.subscriptionPlans.subscription?.plans?.premiumDd || subscription == CartPresenter.subscriptionPlans.subscription?.plans?.premiumWd)

    /**
     * Short-circuits on isFromCart before reading productSource, which stays uninitialized in cart
     * checkout. Coffee card products and bundles never offer subscription on order.
     */
    private val isSubscriptionOnOrderVisible: Boolean
        get() = abTest.isSubscriptionOnOrderActive() && CartPresenter.activeSubscription == null && subscription != null && isPremiumDiscountExists && (isFromCart || productSource != WebClient.OrderOrSubscriptionSource.CoffeeCardProduct) && !isSubscriptionBundleBundle && Router.isMoveToStoreAllowed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity presenter must match isStore, or this cast throws.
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

        // Product fields, productSource and checkoutForProduct are set only here. Cart checkout
        // must never read them.
        if (!isFromCart) {
            val productInStore = if (isStore) orderForProduct.currentProduct!! else App.injector.weeklyDropProducts.currentProduct!!.toProductInStore()
            // The two tags are mutually exclusive, so at most one bundle flag is true.
            isSubscriptionBundleProduct = productInStore.tagDevelopment == "product"
            isSubscriptionBundleBundle = productInStore.tagDevelopment == "bundle"
            productId = productInStore.id
            productModificationId = productInStore.modificationId
            productMerchantId = productInStore.merchantId
            productDeliveryOptionId = productInStore.deliveryId
            productDropId = productInStore.dropId
            productCategoryId = if (isStore) orderForProduct.currentProductCategoryId else null
            // Outside the store, a product with a subtotal price counts as a weekly drop; anything
            // else is a daily drop.
            productSource = if (isStore) orderForProduct.currentProductSource!! else if (productInStore.hasSubtotalPrice()) WebClient.OrderOrSubscriptionSource.WeeklyDrop else WebClient.OrderOrSubscriptionSource.DailyDrop
            // The cache lookup uses productSource, so the source must be resolved first.
            checkoutForProduct = App.injector.checkout.checkoutForProductCache.getCheckoutForProduct(productInStore, productSource)
        }

        // Saved state is restored before the listeners below are registered.
        savedInstanceState?.apply {
            paymentMethod = getParcelable("paymentMethod")
            isPaymentAuthentication = getBoolean("isPaymentAuthentication")
            // The key is read only if present, so a missing value stays null and is not taken as
            // zero.
            if (containsKey("bonusPoints")) bonusPoints = getInt("bonusPoints")
            isSubscriptionSelected = getBoolean("isSubscriptionSelected")
            isOrderCreated = getBoolean("isOrderCreated")
            isSubscriptionCreated = getBoolean("isSubscriptionCreated")
            orderId = getLong("orderId")
            // The discount is saved as a string so the BigDecimal keeps its exact scale.
            if (containsKey("orderPremiumDiscount")) orderPremiumDiscount = BigDecimal(getString("orderPremiumDiscount"))
            orderCoffeeStickersCount = getInt("orderCoffeeStickersCount")
            isBundleOfferAvailable = getBoolean("isBundleOfferAvailable")
            isErrorOnOrderCreation = getBoolean("isErrorOnOrderCreation")
            isErrorOnSubscriptionCreation = getBoolean("isErrorOnSubscriptionCreation")
            isGetDiscountDialogShown = getBoolean("isGetDiscountDialogShown")
            isHintSubscriptionOnOrderDialogShown = getBoolean("isHintSubscriptionOnOrderDialogShown")
        }

        // Cards and subscription creation are watched in both modes; only the checkout data and
        // order requests depend on the cart/product choice.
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

}

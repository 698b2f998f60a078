package me.ralverex.ralverex.features.checkout.presenter

import java.math.BigDecimal
import kotlin.properties.Delegates

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.CardsRequest
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.model.LastPaymentMethod
import me.ralverex.ralverex.features.checkout.model.OrderCreateForCart
import me.ralverex.ralverex.features.checkout.model.OrderCreateForProduct
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.profile.model.SubscriptionCreate
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.weekly_drop.presenter.WeeklyDropPresenterInterface
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

class CheckoutPresenter : BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    enum class SubscriptionOnOrderVisibility {
        SelectedInitial,
        Full,
        Hidden
    }

    companion object {
        /**
         * Held in the companion object, so one value is shared by every CheckoutPresenter instance
         * and outlives any single checkout screen. Null means no visibility has been set.
         */
        private var subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility? = null
        private val subscriptionOnOrderGetDiscountDialogLastShownTimePreference =
            App.injector.getLongPreference("subscriptionOnOrderGetDiscountDialogLastShownTime", 0L)

        /**
         * Sets the value for all presenter instances at once, including ones already created.
         */
        fun setSubscriptionOnOrderVisibility(value: SubscriptionOnOrderVisibility?) {
            subscriptionOnOrderVisibility = value
        }

        /**
         * Writes the same 0L that the preference uses as its default, so after a reset it reads
         * the same as a time that was never stored. The write goes through the caller's
         * transaction.
         */
        fun resetSubscriptionOnOrderGetDiscountDialogLastShownTime(transaction: TransactionInterface) {
            transaction.put(subscriptionOnOrderGetDiscountDialogLastShownTimePreference, 0L)
        }

        private val hintSubscriptionOnOrderDialogLastShownTimePreference =
            App.injector.getLongPreference("checkoutHintSubscriptionOnOrderDialogLastShownTime", 0L)

        /**
         * Only this preference is handed out to other code. The get-discount one can only be reset
         * from outside.
         */
        fun getHintSubscriptionOnOrderDialogLastShownTimePreference(): PreferenceInterface =
            hintSubscriptionOnOrderDialogLastShownTimePreference
    }

    /**
     * Per-instance flags. Unlike the stored last-shown times in the companion, they start as false
     * again with each new presenter.
     */
    private var isGetDiscountDialogShown = false
    private var isHintSubscriptionOnOrderDialogShown = false

    private var fragment: CheckoutFragment? = null
    /**
     * Reading any notNull-delegated property before it is assigned throws IllegalStateException.
     * This also applies to the modification, merchant and delivery-option ids.
     */
    private var productId by Delegates.notNull<Long>()
    private var productDropId: Long? = null
    private var productModificationId by Delegates.notNull<Long>()
    private var productMerchantId by Delegates.notNull<Long>()
    private var productDeliveryOptionId by Delegates.notNull<Long>()
    private var productCategoryId: Long? = null
    private var productSource: WebClient.OrderOrSubscriptionSource? = null
    private var orderId = 0L
    private var orderCoffeeStickersCount = 0
    private var presenterMain: MainPresenterInterface? = null
    private var presenterWeeklyDrop: WeeklyDropPresenterInterface? = null

    private var isOrderCreated = false
    private var isSubscriptionCreated = false
    private var isErrorOnOrderCreation = false
    private var isErrorOnSubscriptionCreation = false

    private var cartContentForCheckout: CartContentForCheckout? = null
    private var checkoutForProduct: CheckoutForProduct? = null
    private var cardsRequest: CardsRequest? = null
    private var googlePayFeature: GooglePayFeature? = null
    private var paymentMethodsBottomSheetFeature: PaymentMethodsBottomSheetFeature? = null
    private var lastPaymentMethod: LastPaymentMethod? = null
    private var subscriptionCreate: SubscriptionCreate? = null
    private var orderForCart: OrderCreateForCart? = null
    private var orderForProduct: OrderCreateForProduct? = null
    private var isBundleOfferAvailable = false
    private var isSubscriptionSelected = false
    private var isSubscriptionBundleProduct = false
    private var isSubscriptionBundleBundle = false
    private var orderPremiumDiscount: BigDecimal? = null
    private var paymentMethod: Analytics.CheckoutPaymentMethod? = null
    private var bonusPoints: Int? = null
    private var stripeTokenGooglePay: String? = null
    private var isPaymentAuthentication: Boolean = false

    /**
     * Each listener is created once per presenter, and the same instance is reused for every
     * request of its kind.
     */
    private val cardsListener = CardsListener()
    private val cartContentForCheckoutListener = CartContentForCheckoutListener()
    private val checkoutForProductListener = CheckoutForProductListener()
    private val subscriptionCreateRequestListener = SubscriptionCreateRequestListener()
    private val createOrderForCartListener = CreateOrderForCartListener()
    private val createOrderForProductListener = CreateOrderForProductListener()
}

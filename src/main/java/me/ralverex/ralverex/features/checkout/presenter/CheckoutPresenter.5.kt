package me.ralverex.ralverex.features.checkout.presenter

import java.math.BigDecimal
import java.math.RoundingMode
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.CheckoutForProduct
import me.ralverex.ralverex.features.checkout.view.CheckoutFragment
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.presenter.BaseStoreAnalyticsPresenter
import me.ralverex.ralverex.features.shop.view.ShopUtils

class CheckoutPresenter(
): BaseStoreAnalyticsPresenter(), CheckoutPresenterInterface {
    companion object {

        /**
         * Held in the companion object, so this state is shared by all presenter instances and
         * outlives any one of them; a later checkout screen keeps the last choice until it is set
         * again.
         */
        private var subscriptionOnOrderVisibility: SubscriptionOnOrderVisibility? = null

        fun setSubscriptionOnOrderVisibility(visibility: SubscriptionOnOrderVisibility?) {
            subscriptionOnOrderVisibility = visibility
        }

        fun resetSubscriptionOnOrderGetDiscountDialogLastShownTime(transaction: TransactionInterface) {
            // Storing 0 clears the recorded last shown time for the get-discount dialog.
            transaction.put(subscriptionOnOrderGetDiscountDialogLastShownTimePreference, 0L)
        }

        fun getHintSubscriptionOnOrderDialogLastShownTimePreference(): PreferenceInterface {
            return hintSubscriptionOnOrderDialogLastShownTimePreference
        }

    }

    enum class SubscriptionOnOrderVisibility {

        SelectedInitial,
        Full,
        Hidden

    }

    private var isSubscriptionBundleProduct = false
    private var isSubscriptionBundleBundle = false
    private lateinit var checkoutForProduct: CheckoutForProduct
    private lateinit var cartContentForCheckout: CartContentForCheckout
    private lateinit var fragment: CheckoutFragment

    private fun updateDiscountsPrice(
        price: BigDecimal,
        subtotalPrice: BigDecimal,
        discount: BigDecimal,
    ) {
        val priceMinusSubtotalPrice = getPriceMinusSubtotalPrice(price, subtotalPrice)
        // The sum is the passed discount, plus (price - subtotal), plus one subscription-related
        // amount, plus any flash sale discount. A bundle adds nothing for the subscription. The
        // subscribed discount takes precedence over the subscription-on-order discount.
        fragment.setDiscountsPrice(
            price = discount + priceMinusSubtotalPrice + (if (isSubscriptionBundleBundle) {
                ShopUtils.ZERO_PRICE
            } else if (isSubscribedDiscountVisible()) {
                getSubscribedDiscount()
            } else {
                getSubscriptionOnOrderDiscount()
            }) + (if (isFlashSaleDiscountExist()) {
                cartContentForCheckout.data!!.flashSaleDiscount!!
            } else {
                ShopUtils.ZERO_PRICE
            }),
            currency = App.injector.currency,
        )
    }

    private fun updateSubscriptionOnOrderVisibility() {
        // Once the state is SelectedInitial or Full it stays put while the option remains visible.
        // It is only recomputed when it is null or when it is Hidden and the option has become
        // visible again. It drops to Hidden whenever the option is not visible.
        subscriptionOnOrderVisibility = if (
            (subscriptionOnOrderVisibility == null) ||
            ((subscriptionOnOrderVisibility == SubscriptionOnOrderVisibility.Hidden) && isSubscriptionOnOrderVisible())
        ) {
            if (isSubscriptionBundleBundle) {
                SubscriptionOnOrderVisibility.SelectedInitial
            } else if (isSubscriptionOnOrderVisible()) {
                if (CartPresenter.isSubscriptionOnOrderSelected() && isFromCart()) {
                    SubscriptionOnOrderVisibility.SelectedInitial
                } else {
                    SubscriptionOnOrderVisibility.Full
                }
            } else {
                SubscriptionOnOrderVisibility.Hidden
            }
        } else if (!isSubscriptionOnOrderVisible()) {
            SubscriptionOnOrderVisibility.Hidden
        } else {
            // Not null here, because the null case is taken by the first branch.
            subscriptionOnOrderVisibility!!
        }
    }

    /**
     * This is only true for cart checkout and only when the flash sale discount is neither null
     * nor zero. It guards the !! reads of flashSaleDiscount.
     */
    private fun isFlashSaleDiscountExist() = isFromCart() && !ShopUtils.isPriceZeroOrNull(cartContentForCheckout.data?.flashSaleDiscount)

    private fun updateDiscountsPrice() {
        if (isFromCart()) {
            cartContentForCheckout.data?.also { data ->
                updateDiscountsPrice(
                    price = data.price,
                    subtotalPrice = data.subtotalPrice_,
                    discount = if (isDiscountExists()) {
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
                    discount = if (isDiscountExists()) {
                        data.discount
                    } else {
                        ShopUtils.ZERO_PRICE
                    },
                )
            }
        }
    }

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
            updateDiscount(isVisible = false)
            fragment.setHandlingFeePrice(
                price = data.handlingFeePrice,
                currency = App.injector.currency,
            )
            // Must run before the next call, which reads the state with !!. After this call the
            // state is never null, since every branch assigns a value.
            updateSubscriptionOnOrderVisibility()
            fragment.setSubscriptionOnOrderAndFlashSaleDiscountVisibility(
                subscriptionOnOrderVisibility = subscriptionOnOrderVisibility!!,
                subscriptionOnOrderSelected = CartPresenter.isSubscriptionOnOrderSelected(),
                flashSaleDiscount = isFlashSaleDiscountExist(),
            )
            if (isSubscriptionOnOrderVisible()) {
                fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(
                    checked = CartPresenter.isSubscriptionOnOrderSelected(),
                )
                if (abTest.isAgressiveSubscriptionActive()) {
                    fragment.setSubscriptionOnOrderTitle(
                        price = data.premiumDiscount!!,
                        currency = App.injector.currency,
                    )
                }
                fragment.setSubscriptionOnOrderDescription(
                    deliveryDiscountPercent = null,
                    premiumDiscount = data.premiumDiscount!!,
                    currency = App.injector.currency,
                )
                fragment.setSubscriptionOnOrderDiscount(
                    price = data.premiumDiscount,
                    currency = App.injector.currency,
                )
                updateTerms()
            }
            if (isFlashSaleDiscountExist()) {
                fragment.setFlashSaleDiscount(
                    price = data.flashSaleDiscount!!,
                    currency = App.injector.currency,
                )
            }
        }
    }

    private fun updateCartItems() {
        cartContentForCheckout.data?.also { data ->
            fragment.setItems(
                data = data.itemsGroupsValues,
                subscriptionOnOrderSelected = isSubscriptionOnOrderVisible() && CartPresenter.isSubscriptionOnOrderSelected(),
                currency = App.injector.currency,
            )
        }
    }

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
            // When a premium drop subscription is selected, the total shows the subscription price
            // in the subscription's currency instead of the order total.
            if (isPremiumDropSubscription() && isSubscriptionOnOrderVisible() && CartPresenter.isSubscriptionOnOrderSelected()) {
                fragment.setTotalPrice(
                    price = this.getSubscription()!!.price,
                    currency = getSubscriptionCurrency(),
                )
            } else {
                fragment.setTotalPrice(
                    price = data.totalPrice,
                    currency = App.injector.currency,
                )
            }
            updateDiscount(isVisible = false)
            fragment.setHandlingFeePrice(
                price = data.handlingFeePrice,
                currency = App.injector.currency,
            )
            updateSubscriptionOnOrderVisibility()
            // Drop checkout never shows the flash sale discount.
            fragment.setSubscriptionOnOrderAndFlashSaleDiscountVisibility(
                subscriptionOnOrderVisibility = subscriptionOnOrderVisibility!!,
                subscriptionOnOrderSelected = CartPresenter.isSubscriptionOnOrderSelected(),
                flashSaleDiscount = false,
            )
            if (isSubscriptionOnOrderVisible()) {
                fragment.setSubscriptionOnOrderAddPremiumMembershipChecked(
                    checked = CartPresenter.isSubscriptionOnOrderSelected(),
                )
                if (abTest.isAgressiveSubscriptionActive()) {
                    fragment.setSubscriptionOnOrderTitle(
                        price = this.getSubscriptionOnOrderDiscount(),
                        currency = App.injector.currency,
                    )
                }
                fragment.setSubscriptionOnOrderDescription(
                    deliveryDiscountPercent = if (isSubscriptionBundleProduct) {
                        null
                    } else {
                        this.getSubscription()!!.deliveryDiscountPercent
                    },
                    premiumDiscount = data.cartPremiumDiscount!!,
                    currency = App.injector.currency,
                )
                fragment.setSubscriptionOnOrderDiscount(
                    price = this.getSubscriptionOnOrderDiscount(),
                    currency = App.injector.currency,
                )
            }
            updateTerms()
        }
    }

    private fun updateDropItems() {
        checkoutForProduct.data?.also { data ->
            fragment.setItem(
                name = data.name,
                price = data.price,
                subscriptionOnOrderSelected = isSubscriptionBundleBundle || (isSubscriptionOnOrderVisible() && CartPresenter.isSubscriptionOnOrderSelected()),
                currency = App.injector.currency,
                bundleProduct = isSubscriptionBundleBundle,
            )
        }
    }

    private fun updateCoffeeCardStickers(count: Int) {
        // A count of zero or less hides the bonus and leaves the shown count unchanged.
        val visible = count > 0
        fragment.setCoffeeCardBonusVisible(visible)
        if (visible) {
            fragment.setCoffeeCardStickersCount(count = count)
        }
    }

    /**
     * A zero subtotal is shown as a 100% discount of the full price. Otherwise the discount is
     * price minus subtotal; for example, price 50 and subtotal 40 give 10, which is 20%.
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
     * The ratio is rounded to 2 places before scaling, so the result is a whole percent. For
     * example, 1 / 3 gives 0.33 and then 33, and 2 / 3 gives 0.67 and then 67. Price must be
     * non-zero, because BigDecimal.divide throws on a zero divisor.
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

    private fun requestDataIfRequired() {
        requestCheckoutIfRequired()
        requestCardsIfRequired()
    }

}

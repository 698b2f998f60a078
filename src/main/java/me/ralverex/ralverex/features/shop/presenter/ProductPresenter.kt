/*
 * Presenter for a product detail screen. onCreate reads the product, its source, category and
 * starting image from the fragment arguments, keeps the shared cart content, and logs that the
 * screen opened. onViewCreationFinished fills the fragment with images, a view state, the
 * subscription discount, the price and whether the product is in the cart. Clicks lead either to
 * the free-product checkout, to adding or removing the cart item, or to the cart screen. Every
 * lateinit field is set in onCreate, so the other methods must not run before it.
 */
package me.ralverex.ralverex.features.shop.presenter

import android.os.Bundle
import android.view.View
import kotlin.properties.Delegates
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.presenter.CartPresenter
import me.ralverex.ralverex.features.checkout.view.CartFragment
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.MainPresenterInterface
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.features.shop.model.CartContentForCheckout
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.ProductFragment
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

class ProductPresenter : BaseStoreAnalyticsPresenter(), ProductPresenterInterface {
    private lateinit var fragment: ProductFragment
    private lateinit var product: ProductInStore
    private lateinit var source: WebClient.OrderOrSubscriptionSource
    private var categoryId: Long? = null
    private var categoryName: String? = null
    private lateinit var cartContentForCheckout: CartContentForCheckout
    private lateinit var productAddToCartFeature: ProductAddToCartFeature

    /**
     * Delegates.notNull throws if this is read before onCreate assigns it, and the private setter
     * means only this presenter sets it.
     */
    override var currentProductImagePosition: Int by Delegates.notNull()
        private set

    public override val isBottomNavigationBarVisible: Boolean
        get() {
            // The bottom bar is hidden only when the screen was opened from the Buy2Items source.
            return source != WebClient.OrderOrSubscriptionSource.Buy2Items
        }

    override fun isProgressDialogSmallVisible(): Boolean
        {
            return productAddToCartFeature.isProgressDialogSmallVisible
        }

    override fun isContentViewHiddenInitial(): Boolean
        {
            return false
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragment = getFragment() as ProductFragment
        // The product arrives as a parcelable wrapper that is converted back, and the cast throws
        // if the argument is missing or has another type.
        product = (arguments.getParcelable(ARG_PRODUCT) as ProductInStore.ProductInStoreParcelable).toProduct()
        source = arguments.getParcelable(ARG_PRODUCT_SOURCE) as WebClient.OrderOrSubscriptionSource
        // containsKey is needed because getLong returns 0 for a missing key, and 0 would otherwise
        // look like a real category.
        categoryId = if (arguments.containsKey(ARG_CATEGORY_ID)) arguments.getLong(ARG_CATEGORY_ID) else null
        categoryName = arguments.getString(ARG_CATEGORY_NAME)
        // getInt gives 0 when the key is absent, so the gallery then starts on the first image.
        currentProductImagePosition = arguments.getInt(ARG_CURRENT_PRODUCT_IMAGE)

        // This is the shared cart holder. Its data is read later for in-cart checks and may still
        // be null.
        cartContentForCheckout = App.injector.cart.cartContentForCheckout

        // The last address is requested only when none is known, so the free-product path to the
        // delivery address screen has one available.
        if (!App.injector.deliveryAddress.isAnyDeliveryAddressExists) {
            App.injector.deliveryAddress.requestLastDeliveryAddress()
        }

        // Nothing extra happens on a successful add. Network errors show only a toast, and
        // needRetry and the retry listener are ignored.
        productAddToCartFeature = ProductAddToCartFeature(this, object : ProductAddToCartFeature.Listener {
            override fun onProductAddedToCart() {

            }

            override fun showErrorSnackBarWithRetryOnNetworkError(error: RequestError, needRetry: Boolean, onRetryClickListener: View.OnClickListener) {
                Toast.showErrorToast(error)
            }
        })

        // Only daily and weekly drop sources are passed to analytics. Every other source is logged
        // as null.
        when(source) {
            WebClient.OrderOrSubscriptionSource.StoreDailyDrop, WebClient.OrderOrSubscriptionSource.StoreWeeklyDrop ->
                analytics.productScreenOpened(product, weeklyDropProduct = null, productSource = source, categoryName = categoryName)

            else -> analytics.productScreenOpened(product, weeklyDropProduct = null, productSource = null, categoryName = categoryName)
        }
    }

    override fun onViewCreationFinished(savedInstanceState: Bundle?) {
        super.onViewCreationFinished(savedInstanceState)

        // One URL is built per image index. For example, imagesCount 3 asks for positions 0, 1 and
        // 2, with currentProductImagePosition selected.
        fragment.setImageUrls(Array(product.imagesCount, { i -> product.getImageUrlByImagePos(i) }), currentProductImagePosition)

        // The coffee flag takes precedence over the source when choosing the view state. For
        // example, a stickers count of 5 gives 3, and a missing count gives null.
        if (arguments.getBoolean(ARG_IS_COFFEE_PRODUCT)) {
            fragment.show(ProductFragment.ViewState.CoffeeCard)
            // stickers still needed to fill a card of 8
            fragment.setCoffeeCardBuyStickersCount(if (arguments.containsKey(ARG_COFFEE_STICKERS_COUNT)) 8 - arguments.getInt(ARG_COFFEE_STICKERS_COUNT) else null)
        } else {
            // Both drop sources share the free-product state, and any source not listed gets the
            // plain add-to-cart state.
            fragment.show(when(source) {
                WebClient.OrderOrSubscriptionSource.StoreDailyDrop -> ProductFragment.ViewState.GetFreeProduct
                WebClient.OrderOrSubscriptionSource.StoreWeeklyDrop -> ProductFragment.ViewState.GetFreeProduct
                WebClient.OrderOrSubscriptionSource.Buy2Items -> ProductFragment.ViewState.Buy2Items
                else -> ProductFragment.ViewState.CartAdd
            })
        }

        val subscriptionPlans = App.injector.subscriptions.subscriptionPlans
        val subscription = subscriptionPlans.subscription
        fragment.updateGetFreeProduct(product.imageUrl, source == WebClient.OrderOrSubscriptionSource.StoreDailyDrop)
        // The percent is null when the user is not subscribed. For subscribers it is shown if free
        // shipping is disabled in config or the source is a drop. The `!!` throws if subscription
        // data has not loaded, and a missing premium plan yields null.
        fragment.setSubscriptionDeliveryDiscountPercent(
                if (!subscription!!.isSubscribed()) {
                    null
                } else if ((!config.isStoreFreeShippingEnabled
                        || source == WebClient.OrderOrSubscriptionSource.StoreDailyDrop
                    ||  source == WebClient.OrderOrSubscriptionSource.StoreWeeklyDrop)
                ) {
                    subscription.subscription!!.anyPremium?.deliveryDiscountPercent
                } else {
                    null
                })
        fragment.setProductName(product.name)
        fragment.setProductDescription(product.description)

        // Coffee products always show a price row, even without a subtotal.
        if (product.hasSubtotalPrice() || arguments.getBoolean(ARG_IS_COFFEE_PRODUCT)) {
            fragment.setProductPriceVisibility(true)
            val subtotalPrice = product.subtotalPrice
            fragment.setProductPrice(subtotalPrice, product.price, App.injector.currency)
        } else {
            fragment.setProductPriceVisibility(false)
        }

        updateIsProductInCart()
    }

    override fun getAnalyticsScreenAttributes(): Map<String, Any?> {
        return addAttributesForBaseStoreAnalyticsScreen(
                analytics.createAttributesForProductScreen(product.id, product.name),
                source)
    }

    /**
     * This is public so cart changes elsewhere can refresh the button. The discount in dollars is
     * null when that argument is absent.
     */
    fun updateIsProductInCart() {
        fragment.setProductInCart(isProductInCart(),
                if (arguments.containsKey(ARG_BUY_2_ITEMS_DISCOUNT_DOLLARS)) arguments.getInt(ARG_BUY_2_ITEMS_DISCOUNT_DOLLARS) else null)
    }

    private fun isProductInCart(): Boolean {
        val cartContentForCheckoutResponse = cartContentForCheckout.data
        // This is false while the cart data has not loaded.
        return cartContentForCheckoutResponse != null && cartContentForCheckoutResponse.containsProduct(product.id)
    }

    public override fun onHideStart() {

    }

    public override fun onShown() {

    }

    /**
     * After removing its own fragment, this presenter refreshes the bottom bar elevation on a
     * "cart" fragment in the current stack, if there is one.
     */
    public override fun onHidden() {
        activity.removeFragment(fragment)
        val cartFragment = activity.findFragmentByTagInCurrentStackNullable("cart") as CartFragment?
        if (cartFragment != null) {
            val presenter = cartFragment.presenter as CartPresenter
            presenter.updateBottomNavigationBarElevation()
        }
    }

    /**
     * The product, category and source are stored in the shared order-creation object before
     * navigating, so the delivery address flow continues with this product.
     */
    override fun onGetFreeProductClicked() {
        val orderCreateForProduct = App.injector.checkout.orderCreateForProduct
        orderCreateForProduct.setCurrentProduct(product, categoryId, source)
        val mainPresenter = activityPresenter as MainPresenterInterface
        mainPresenter.moveToDeliveryAddress()

        App.injector.analytics.storeProductBuyClicked()
    }

    /**
     * When a sticker count was passed, the button only plays its animation. Without one it claims
     * the product like the free-product button.
     */
    override fun onCoffeeCardClaimGiftClicked() {
        if (arguments.containsKey(ARG_COFFEE_STICKERS_COUNT)) {
            fragment.launchCoffeeCardCollectButtonAnimation()
        } else {
            onGetFreeProductClicked()
        }
    }

    /**
     * There are three outcomes. In the cart with Buy2Items, the item is removed. In the cart
     * otherwise, the user goes back to the cart or opens it. Not in the cart, the item is added.
     */
    override fun onCartAddClicked() {
        if (isProductInCart()) {
            if (source == WebClient.OrderOrSubscriptionSource.Buy2Items) {
                // The cart's own product is used for analytics, while the removal request uses
                // this.product. Both `!!` throw if the cart data or group is missing.
                val cartItem = cartContentForCheckout.data!!.getItemsGroupByProductId(product.id)!!
                val product = cartItem.product
                analytics.cartProductRemoveClicked(product, "Buy 2 items", App.injector.currency)

                App.injector.cart.createCartItemRemoveRequest(this.product, true, true).requestItemRemove()
                close()
            } else {
                // An open cart below this screen is reached by simply closing. Otherwise the main
                // presenter opens the cart.
                if (activity.findFragmentByTagInCurrentStackNullable("cart") != null) {
                    close()
                } else {
                    (activityPresenter as MainPresenterInterface).onCartClicked(false)
                }
                analytics.cartProductProceedClicked(Analytics.Source.Product)
            }
        } else {
            // categoryId and categoryName use `!!`, so adding throws when those arguments were not
            // passed.
            productAddToCartFeature.requestCartItemAdd(product.id, product.modificationId, categoryId!!)

            analytics.cartProductAddClicked(Analytics.Source.Product, product, cartItemProduct = null, categoryName = categoryName!!, buy2ItemsDiscountInDollars = if (arguments.containsKey(ARG_BUY_2_ITEMS_DISCOUNT_DOLLARS)) arguments.getInt(ARG_BUY_2_ITEMS_DISCOUNT_DOLLARS) else null, productsInCartCount = if (arguments.containsKey(ARG_BUY_2_ITEMS_PRODUCTS_IN_CART)) arguments.getInt(ARG_BUY_2_ITEMS_PRODUCTS_IN_CART) else null, currency = App.injector.currency)

            // For Buy2Items the screen closes right after sending the add request, without waiting
            // for its result.
            if (source == WebClient.OrderOrSubscriptionSource.Buy2Items) {
                close()
            }
        }
    }

    override fun onCloseClicked() {
        close()
    }

    override fun onBackPressed(): Boolean {
        close()
        // Closing starts here on back press, and false is returned to the caller.
        return false
    }

    /**
     * onHideStart is empty here. The fragment is prepared for removal and then animated out.
     */
    fun close() {
        onHideStart()
        fragment.prepareForRemove()
        fragment.animateClose()
    }

    /**
     * These are the argument keys a caller puts in the fragment bundle. Optional ones are checked
     * with containsKey before use.
     */
    companion object {
        const val ARG_PRODUCT = "product"
        const val ARG_PRODUCT_SOURCE = "productSource"
        const val ARG_CATEGORY_ID = "categoryId"
        const val ARG_CATEGORY_NAME = "categoryName"
        const val ARG_CURRENT_PRODUCT_IMAGE = "currentProductImage"
        const val ARG_IS_COFFEE_PRODUCT = "isCoffeeProduct"
        const val ARG_COFFEE_STICKERS_COUNT = "coffeeStickersCount"
        const val ARG_BUY_2_ITEMS_DISCOUNT_DOLLARS = "buy2ItemsDiscountInDollars"
        const val ARG_BUY_2_ITEMS_PRODUCTS_IN_CART = "buy2ItemsProductsInCart"
    }
}

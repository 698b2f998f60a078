/*
 * Shows the weekly drop screen in one of two modes, chosen by the presenter's
 * isOnlyCurrentProductsVisible: a fixed grid of ten current-product holders with a countdown
 * counter, or a RecyclerView of products plus a separate special-product card. The presenter
 * pushes state in through update, tick, updateCurrentProductSelection and updateProductImage, and
 * each of these branches on that flag, so the same call reaches either the holders or the adapter.
 * Taps on the holders, the special card and the adapter rows flow back to the presenter through
 * click listeners and the adapter's Listener. Scrolling, list scrolling and layout all call
 * updateScroll, which reports the product cards currently on screen to analytics. Companion
 * functions build order and subscription success dialogs and report their dismissal through small
 * listener interfaces.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import java.math.BigDecimal
import java.util.Calendar
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.ActivityInterface
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.CleverOnPreDrawListener
import me.ralverex.ralverex.features.common.view.utils.FABBehaviour
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.setBackgroundColorRes
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.shop.view.ProductPlaceholderDrawable
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProductsResponse
import me.ralverex.ralverex.features.weekly_drop.presenter.MainFragmentPresenterInterfaceOld
import me.ralverex.ralverex.features.weekly_drop.presenter.MainFragmentPresenterOld
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.LogUtils

/**
 * Besides the bound views, it keeps per-product image positions for the grid, the current special
 * product and its image position, and the auto-scroll hint flags that update and the scroll
 * listener share.
 */
class MainFragmentOld : BaseFragment() {
    companion object {
        /**
         * Receives, on dismissal, the same isSubscribed value that was passed to
         * showSubscriptionPremiumSubscribedWithoutOrderDialog, unchanged.
         */
        interface SubscriptionWithoutOrderSuccessDialogListener {
            fun onSubscriptionWithoutOrderDialogDismissed(isSubscribed: Boolean)
        }

        /**
         * Fills the benefits text from one of two format strings depending on the store free
         * shipping config, and reaches the listener only through the callback given to
         * showDialogApp.
         */
        fun showSubscriptionPremiumSubscribedWithoutOrderDialog(activity: ActivityInterface, isSubscribed: Boolean, productsCount: Int,
                                                                listener: SubscriptionWithoutOrderSuccessDialogListener) {
            val dialog = activity.showDialogApp(R.layout.subscription_premium_subscribed_dialog) { _ ->
                listener.onSubscriptionWithoutOrderDialogDismissed(isSubscribed)
            }

            val textDescription = dialog.findViewById<TextView>(R.id.text_benefits)

            // With free shipping enabled, the string takes two arguments, the formatted product
            // count and the premium discount formatted without fraction in USD regardless of the
            // user's currency; otherwise only the count is formatted in.
            if (App.getInjector().config.isStoreFreeShippingEnabled) {
                textDescription.text = activity.getString(R.string.subscription_subscribed_premium_full_benefits_store)
                        .format(
                                Formatter.formatIntegerNumber(productsCount),
                                Formatter.formatPriceWithoutFraction(
                                        App.getInjector().config.storeFreeShippingPremiumDiscountUsd,
                                        Currency.USD))
            } else {
                textDescription.text = activity.getString(R.string.subscription_subscribed_premium_full_benefits)
                        .format(Formatter.formatIntegerNumber(productsCount))
            }

            // The OK button only dismisses; the listener runs from the showDialogApp callback, so
            // closing the dialog by any route the dialog allows ends in the same listener call.
            dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
                dialog.dismiss()
            }
        }

        interface OrderSuccessDialogListener {
            fun onOrderCreatedDialogDismissed()
        }

        /**
         * Builds the benefits text as a spanned string: the description, a new line, then the
         * discount formatted with its fraction in the given currency.
         */
        fun showSubscriptionOrderSuccessDialog(activity: ActivityInterface, premiumDiscount: BigDecimal, currency: Currency,
                                               listener: OrderSuccessDialogListener) {
            val dialog = activity.showDialogApp(R.layout.subscription_order_success_dialog) { _ ->
                listener.onOrderCreatedDialogDismissed()
            }

            val textDescription = dialog.findViewById<TextView>(R.id.text_benefits)
            textDescription.text = SpannedStringBuilder(activity.getContext())
                    .append(R.string.subscription_order_success_description)
                    .appendNewLine().setBold()
                    .append(Formatter.formatPrice(premiumDiscount, currency))
                    .build()

            dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
                dialog.dismiss()
            }
        }

        /**
         * Fills two separate text views from format strings, one with the formatted products count
         * and one with the cart discount formatted without fraction.
         */
        fun showOrderPlusSubscriptionSuccessDialog(activity: ActivityInterface, productsCount: Int, cartDiscountPrice: BigDecimal,
                                                   currency: Currency, listener: OrderSuccessDialogListener) {
            val dialog = activity.showDialogApp(R.layout.order_plus_subscription_success_dialog) { _ ->
                listener.onOrderCreatedDialogDismissed()
            }

            val textBenefitsDrops = dialog.findViewById<TextView>(R.id.text_benefits_drops)
            textBenefitsDrops.text = activity.getString(R.string.subscription_on_order_checkout_dialog_benefits_drops_old)
                    .format(Formatter.formatIntegerNumber(productsCount))

            val textBenefitsCart = dialog.findViewById<TextView>(R.id.text_benefits_cart)
            textBenefitsCart.text = activity.getString(R.string.subscription_on_order_checkout_dialog_benefits_cart_old)
                    .format(Formatter.formatPriceWithoutFraction(cartDiscountPrice, currency))

            dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
                dialog.dismiss()
            }
        }

        /**
         * Has no text to fill; it only wires the OK button to dismiss, and dismissal reaches the
         * listener through the showDialogApp callback.
         */
        fun showOrderSuccessDialog(activity: ActivityInterface, listener: OrderSuccessDialogListener) {
            val dialog = activity.showDialogApp(R.layout.order_success_dialog) { _ ->
                listener.onOrderCreatedDialogDismissed()
            }

            dialog.findViewById<View>(R.id.button_ok).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    /**
     * Holds the same instance createPresenter returns, so handlers call it directly instead of
     * going through getPresenter.
     */
    private lateinit var presenter: MainFragmentPresenterInterfaceOld
    /**
     * Maps product id to the image index chosen for that product in the grid; populate reads it
     * with 0 as default, thumb clicks and updateProductImage write it, and update removes entries
     * for products that are gone or positions beyond a product's last image.
     */
    private val productsByImagePos = HashMap<Long, Int>()

    /**
     * Reused on every updateScroll call: the scroll's full width and its height minus the bottom
     * get-free-product bar.
     */
    private var visibleAreaBorders = Rect()
    /**
     * Set when the automatic scroll hint starts, so update launches it at most once per fragment
     * instance.
     */
    private var isScrolled = false

    /**
     * True from the moment the delayed smooth scroll back up starts until the scroll listener sees
     * Y reach 0; that listener then shows the hint and re-enables touches.
     */
    private var isScrollingToTopLaunched: Boolean = false
    /**
     * Non-null while the auto-scroll is pending or running; updateScroll returns early while it is
     * set, and update does not start a second auto-scroll.
     */
    private var scrollOnPreDrawListener: CleverOnPreDrawListener? = null

    @BindView(R.id.view_content)
    lateinit var viewLayout: MainFragmentLayoutOld

    @BindView(R.id.image_banner_logo)
    lateinit var imageBannerLogo: ImageView

    @BindView(R.id.text_banner_title)
    lateinit var textBannerTitle: TextView

    @BindView(R.id.scroll)
    lateinit var scroll: NestedScrollView

    @BindView(R.id.view_banner)
    lateinit var viewBanner: View

    @BindView(R.id.view_counter)
    lateinit var viewCounter: CounterView

    @BindView(R.id.view_items)
    lateinit var viewItems: LinearLayout

    @BindView(R.id.list)
    lateinit var list: RecyclerView

    @BindView(R.id.view_special_product_parent)
    lateinit var viewSpecialProduct: MainFragmentSpecialProductParentLayoutOld

    @BindView(R.id.view_get_free_product)
    lateinit var viewGetFreeProduct: View

    @BindView(R.id.view_get_free_product_button)
    lateinit var viewGetFreeProductButton: View

    @BindView(R.id.image_get_free_product)
    lateinit var imageGetFreeProduct: ImageView

    @BindView(R.id.text_get_free_product)
    lateinit var textGetFreeProduct: TextView

    @BindView(R.id.text_title)
    lateinit var textTitle: TextView

    @BindView(R.id.button_close)
    lateinit var buttonClose: Button

    @BindView(R.id.view_spin_and_win_wheel)
    lateinit var viewSpinAndWinWheel: SpinAndWinWheelView

    @BindView(R.id.view_spin_and_win_checkout)
    lateinit var viewSpinAndWinCheckout: View

    @BindView(R.id.view_subscription_badge)
    lateinit var viewSubscriptionBadge: MainFragmentCurrentProductSubscriptionBadge

    /**
     * Ten holders for view_item_0 to view_item_9; update fills them by the same index from
     * currentProduct.
     */
    private lateinit var currentHolders: Array<ProductCurrentViewHolder>
    /**
     * Last product given to updateSpecialProduct; the special card's click handlers use !! on it,
     * so they assume it has been set.
     */
    private var specialProduct: WeeklyDropProduct? = null
    /**
     * Image index shown on the special card; updateSpecialProduct resets it to 0 when the product
     * changes or the index no longer fits.
     */
    private var specialProductImagePos = 0
    private lateinit var adapter: ProductsAdapterOld

    override fun createPresenter(): MainFragmentPresenterInterfaceOld {
        return MainFragmentPresenterOld().also { presenter = it }
    }

    override fun getPresenter(): MainFragmentPresenterInterfaceOld {
        // Returns the base class's presenter narrowed by cast to MainFragmentPresenterOld.
        return super.getPresenter() as MainFragmentPresenterOld
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        // The inflated root is cast to ViewGroup, so the layout's root element must be a
        // ViewGroup.
        return inflater.inflate(R.layout.weekly_drop_main_old, container, false) as ViewGroup
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        // With the store paywall test active, the logo and the navigation bar dummy are hidden and
        // the text title is shown; the title's visibility is derived from the logo's, so the logo
        // line must run first.
        imageBannerLogo.visibility = if (abTest.isStorePaywallActive) View.GONE else View.VISIBLE
        textBannerTitle.visibility = if (imageBannerLogo.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        viewNavigationBarDummy.visibility = if (abTest.isStorePaywallActive) View.GONE else View.VISIBLE

        // Each adapter callback is forwarded to the presenter except onScrolled, which reruns
        // updateScroll so scrolling inside the list also reports newly visible cards.
        adapter = ProductsAdapterOld(list, object : ProductsAdapterOld.Listener {
            override fun selectProduct(product: WeeklyDropProduct, isExpired: Boolean) = presenter.selectProduct(product, isExpired)
            override fun onProductInfoClicked(product: WeeklyDropProduct, pos: Int, viewImage: ImageView) = presenter.onProductInfoClicked(product, pos, viewImage)
            override fun onProductImageClicked(product: WeeklyDropProduct, pos: Int, viewImage: ImageView) = presenter.onProductImageClicked(product, pos, viewImage)
            override fun isProductSelected(productId: Long) = presenter.isProductSelected(productId)
            override fun getGiftSentCount(productId: Long) = presenter.getGiftSentCount(productId)
            override fun onOrderDetailsClicked() = presenter.onOrderDetailsClicked()
            override fun showHintDropsDropDialogIfRequired(view: View) = presenter.showHintDropsDropDialogIfRequired(view)
            override fun onScrolled(dx: Int, dy: Int) = updateScroll()
        })
        list.adapter = adapter

        with(viewSpecialProduct.viewProduct) {
            // The product view moves its selected position first and
            // onSpecialProductThumbButtonClicked then reads it; in the other order the previous
            // image would be loaded.
            imageThumbButtonLeft.setOnClickListener {
                viewSpecialProduct.viewProduct.onThumbButtonLeftClicked()
                onSpecialProductThumbButtonClicked()
            }

            imageThumbButtonRight.setOnClickListener {
                viewSpecialProduct.viewProduct.onThumbButtonRightClicked()
                onSpecialProductThumbButtonClicked()
            }

            textOrderDetails.setOnClickListener {
                presenter.onOrderDetailsClicked()
            }

            textProductInfo.setOnClickListener {
                onSpecialProductInfoClicked()
            }

            // An image tap both reports the image to the presenter and selects the special
            // product, as a tap on the card does.
            imageProduct.setOnClickListener {
                presenter.onProductImageClicked(specialProduct!!, selectedProductPos, imageProduct)
                onSpecialProductClicked()
            }

            // Shared by the card, its image and its info text; it opens product info, vibrates,
            // and returns true so the long press is consumed and no click follows.
            val onLongClickListener = View.OnLongClickListener {
                onSpecialProductInfoClicked()
                CommonUtils.vibrateShortly()
                true
            }

            this.setOnLongClickListener(onLongClickListener)
            imageProduct.setOnLongClickListener(onLongClickListener)
            textProductInfo.setOnLongClickListener(onLongClickListener)

        }

        // Index 0 is also the holder whose image anchors the hint shown when the auto-scroll
        // returns to the top.
        currentHolders = arrayOf(
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_0)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_1)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_2)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_3)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_4)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_5)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_6)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_7)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_8)),
                ProductCurrentViewHolder(view.findViewById(R.id.view_item_9)))

        // Ends the auto-scroll hint: once the flag is set and Y reaches 0, it shows the drops hint
        // at the first holder's image, re-enables the touches update disabled, and clears the
        // pending listener; every scroll event then reruns updateScroll.
        scroll.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (isScrollingToTopLaunched && scrollY == 0) {
                presenter.showHintDropsDropDialogIfRequired(currentHolders[0].viewProduct.imageProduct)
                activity.enableTouches(true)
                // Cleared before the updateScroll call below, so that call already reports the
                // cards visible at the top instead of returning early.
                scrollOnPreDrawListener = null
                isScrollingToTopLaunched = false
            }

            updateScroll()
        })

        (viewSpinAndWinWheel.layoutParams as CoordinatorLayout.LayoutParams).behavior = FABBehaviour()
        (viewSpinAndWinCheckout.layoutParams as CoordinatorLayout.LayoutParams).behavior = FABBehaviour()
    }

    /**
     * Uses the card view's own selectedProductPos, not specialProductImagePos.
     */
    private fun onSpecialProductInfoClicked() {
        presenter.onProductInfoClicked(specialProduct!!, viewSpecialProduct.viewProduct.selectedProductPos, viewSpecialProduct.viewProduct.imageProduct)
    }

    /**
     * Copies the card view's selected position into specialProductImagePos so later image loads
     * and updateProductImage comparisons use it.
     */
    private fun onSpecialProductThumbButtonClicked() {
        specialProductImagePos = viewSpecialProduct.viewProduct.selectedProductPos
        updateSpecialProductImage()
    }

    /**
     * Reads specialProduct with !!, so it may only run after updateSpecialProduct has stored a
     * product.
     */
    private fun updateSpecialProductImage() {
        ImageUtils.loadUrl(viewSpecialProduct.viewProduct.imageProduct, specialProduct!!.getImageUrlByImagePos(specialProductImagePos),
                null, ProductPlaceholderDrawable(context, false))
    }

    /**
     * Requires both activity insets to be non-null; the banner gets top padding equal to the top
     * inset and a height of that inset plus 52 dp in paywall mode or 36 dp otherwise, converted to
     * pixels.
     */
    override fun updateWindowInsets() {
        viewLayout.windowInsetTop = activity.windowInsetTop!!

        viewBanner.updatePaddingsIfRequired(top = activity.windowInsetTop!!)

        viewBanner.updateHeightIfRequired(
                height = activity.windowInsetTop!!
                        + CommonUtils.dpToPx(context, if (abTest.isStorePaywallActive) 52 else 36))

        // In paywall mode the bottom inset is left out here because the whole fragment view is
        // lifted by it below; otherwise the button margin is the bottom inset plus the dimension.
        viewGetFreeProductButton.updateMarginsIfRequired(bottom = (if (abTest.isStorePaywallActive) 0 else activity.windowInsetBottom!!)
                + resources.getDimensionPixelSize(R.dimen.weekly_drop_get_free_product_margin_bottom))

        // Paywall mode lifts the fragment root above the bottom inset plus the bottom navigation
        // bar; otherwise the dummy view is sized to the bottom inset.
        if (abTest.isStorePaywallActive) {
            view.updateMarginsIfRequired(bottom = activity.windowInsetBottom!!
                    + resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height))
        } else {
            viewNavigationBarDummy.updateHeightIfRequired(activity.windowInsetBottom!!)
        }
    }

    override fun isSnackbarScrollHeightChangeEnabled() = false
    override fun getViewContentId(): Int = R.id.view_content

    /**
     * Layout passes rerun the visibility check, so cards visible before any scroll are reported
     * too.
     */
    override fun onLayout() = updateScroll()

    /**
     * Sends productCardViewed for each product card that intersects the visible area, with source
     * WeeklyDrop when the product has a subtotal price and DailyDrop otherwise. Each call reports
     * every visible card again, not only newly visible ones; nothing is reported while content is
     * hidden or the auto-scroll listener is pending.
     */
    private fun updateScroll() {
        if (!presenter.isContentVisible() || scrollOnPreDrawListener != null) return

        visibleAreaBorders.left = 0
        visibleAreaBorders.right = scroll.width
        visibleAreaBorders.top = 0
        // The bottom get-free-product bar covers the lower part of the scroll, so it is excluded:
        // a scroll 1800 px high with a 300 px bar gives a bottom of 1500.
        visibleAreaBorders.bottom = scroll.height - viewGetFreeProduct.height

        if (presenter.isOnlyCurrentProductsVisible()) {
            LogUtils.logD("MainFragmentOld", "------------------------")
            // Grid mode checks the root view of each of the ten holders.
            listOf<ProductCurrentViewHolder>(*currentHolders).forEach { holder ->
                if (CommonUtils.isViewVisibleOnScreen(holder.view, visibleAreaBorders, R.id.view_content_fragments)) {
                    App.getInjector().getAnalytics().productCardViewed(
                            holder.product,
                            if (holder.product.hasSubtotalPrice())
                                WebClient.OrderOrSubscriptionSource.WeeklyDrop else WebClient.OrderOrSubscriptionSource.DailyDrop)

                    LogUtils.logD("MainFragmentOld", "${holder.product.name} is visible on screen")
                }
            }
            LogUtils.logD("MainFragmentOld", "------------------------")
        } else {
            LogUtils.logD("MainFragmentOld", "------------------------")
            // List mode walks only the child views currently attached to the RecyclerView; only
            // rows of ProductsAdapterOld.ProductCurrentViewHolder are checked, and the special
            // card is not.
            for (i in 0 until list.childCount) {
                val views = list.getChildAt(i)
                val view = list.getChildViewHolder(views)

                if (view is ProductsAdapterOld.ProductCurrentViewHolder) {
                    // Each such row holds two products, with products[0] shown in viewProduct0 and
                    // products[1] in viewProduct1.
                    if (CommonUtils.isViewVisibleOnScreen(view.viewProduct0, visibleAreaBorders, R.id.view_content_fragments)) {
                        App.getInjector().getAnalytics().productCardViewed(
                                view.products[0],
                                if (view.products[0].hasSubtotalPrice())
                                    WebClient.OrderOrSubscriptionSource.WeeklyDrop else WebClient.OrderOrSubscriptionSource.DailyDrop)

                        LogUtils.logD("MainFragmentOld", "${view.products[0].name} is visible on screen")
                    }

                    if (CommonUtils.isViewVisibleOnScreen(view.viewProduct1, visibleAreaBorders, R.id.view_content_fragments)) {
                        App.getInjector().getAnalytics().productCardViewed(
                                view.products[1],
                                if (view.products[1].hasSubtotalPrice())
                                    WebClient.OrderOrSubscriptionSource.WeeklyDrop else WebClient.OrderOrSubscriptionSource.DailyDrop)

                        LogUtils.logD("MainFragmentOld", "${view.products[1].name} is visible on screen")
                    }
                }
            }
            LogUtils.logD("MainFragmentOld", "------------------------")
        }
    }

    /**
     * Null hides the badge; the !! below relies on visibility having just been set from that null
     * check.
     */
    fun setSubscriptionSubscribedBadgeDeliveryDiscountPercent(deliveryDiscountPercent: Int?) {
        viewSubscriptionBadge.visibility = if (deliveryDiscountPercent != null) View.VISIBLE else View.GONE

        if (viewSubscriptionBadge.visibility == View.VISIBLE) {
            viewSubscriptionBadge.setDeliveryDiscountPercent(deliveryDiscountPercent!!)
        }
    }

    /**
     * Resets the image index to 0 when a different product arrives or the stored index is past the
     * last image, e.g. index 3 with 3 images (last index 2); on the first call specialProduct is
     * null, so the index keeps its initial 0.
     */
    fun updateSpecialProduct(product: WeeklyDropProduct, currency: Currency, subscription: PremiumSubscription?) {
        if (specialProduct != null && (specialProduct!!.id != product.id || specialProductImagePos > product.imagesCount - 1)) specialProductImagePos = 0
        this.specialProduct = product

        val viewProduct = viewSpecialProduct.viewProduct

        // Runs after specialProduct is assigned because updateSpecialProductImage reads the field.
        updateSpecialProductImage()
        viewProduct.updateThumbs(product.imageUrls, specialProductImagePos)

        viewProduct.textName.text = product.name

        // Claimed products show the claimed count and the order details link in place of the
        // product info link.
        viewSpecialProduct.viewClaimed.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
        if (viewSpecialProduct.viewClaimed.visibility == View.VISIBLE) viewSpecialProduct.viewClaimed.setClaimedCount(product.claimedCount)
        viewProduct.textName.text = product.name
        viewProduct.textOrderDetails.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
        viewProduct.textProductInfo.visibility = if (viewProduct.textOrderDetails.visibility == View.VISIBLE) View.GONE else View.VISIBLE

        // When a subscription is given, its deliveryDiscountPercent must be non-null because of
        // the !! below.
        viewSpecialProduct.viewSubscriptionPlate.visibility = if (subscription == null) View.GONE else View.VISIBLE
        if (viewSpecialProduct.viewSubscriptionPlate.visibility == View.VISIBLE) {
            viewSpecialProduct.viewSubscriptionPlate.setDeliveryDiscountPercent(subscription!!.deliveryDiscountPercent!!)
        }

        // The special card's badge takes both price and subtotal, and subtotalPrice must be
        // non-null; grid holders pass only the price.
        viewSpecialProduct.viewBadge.setPrice(product.price, (product.subtotalPrice!!), currency)

        updateSpecialProductSelection()
    }

    /**
     * True shows the counter and the ten-item grid and hides the list and special card; false does
     * the reverse. The bottom bar is opaque white with 16 dp elevation and a top button margin in
     * grid mode, and translucent with no elevation or top margin in list mode.
     */
    private fun setCurrentItemsVisibility(isVisible: Boolean) {
        viewCounter.visibility = if (isVisible) View.VISIBLE else View.GONE
        viewItems.visibility = if (isVisible) View.VISIBLE else View.GONE
        list.visibility = if (isVisible) View.GONE else View.VISIBLE
        viewSpecialProduct.visibility = if (isVisible) View.GONE else View.VISIBLE

        viewGetFreeProduct.setBackgroundColorRes(if (isVisible) R.color.white else R.color.white_95per)
        viewGetFreeProduct.elevation = CommonUtils.dpToPx(context, if (isVisible) 16 else 0).toFloat()
        viewGetFreeProductButton.updateMarginsIfRequired(top = if (isVisible) resources.getDimensionPixelSize(R.dimen.weekly_drop_get_free_product_margin_bottom) else 0)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        presenter.activity.setSystemUi(true, true)
    }

    /**
     * Called with the next publish time; grid mode updates the counter view with it, while list
     * mode leaves the time handling to adapter.tick.
     */
    fun tick(nextProductPublishedTime: Calendar) = if (presenter.isOnlyCurrentProductsVisible()) {
        viewCounter.update(nextProductPublishedTime)
    } else {
        adapter.tick()
    }

    /**
     * Sets the mode's visibilities before filling either the grid or the adapter.
     */
    fun update(products: WeeklyDropProductsResponse.Products, currency: Currency, subscription: PremiumSubscription?) {
        setCurrentItemsVisibility(presenter.isOnlyCurrentProductsVisible())

        if (presenter.isOnlyCurrentProductsVisible()) {
            // Collects current ids and drops out-of-range stored image positions, then removes map
            // entries for products that are no longer present.
            val ids = HashSet<Long>()
            products.currentProduct.forEach { product ->
                ids.add(product.id)
                checkSelectedProductsImagePos(product)
            }
            productsByImagePos.keys.retainAll(ids)

            // Requires currentProduct to hold at least ten items; any after index 9 are not shown.
            for (i in 0..9) currentHolders[i].populate(products.currentProduct[i], currency, subscription)

            // Starts the scroll hint only once, only while the presenter reports the hint as not
            // shown, and disables touches until the scroll listener sees the return to the top.
            if (scrollOnPreDrawListener == null && !isScrolled && !presenter.isHintShown()) {
                isScrolled = true

                activity.enableTouches(false)

                // After content is measured, jumps to the bottom, then 1000 ms later
                // smooth-scrolls up by content height minus viewport height over 3000 ms; content
                // 4000 px in an 1800 px scroll scrolls by -2200, back to Y 0. The flag is set just
                // before, so only that return reaches the listener's hint branch.
                scrollOnPreDrawListener = CleverOnPreDrawListener(scroll) {
                    scroll.fullScroll(View.FOCUS_DOWN)
                    CommonUtils.postToMainThread({
                        isScrollingToTopLaunched = true
                        scroll.smoothScrollBy(0, -(scroll.getChildAt(0).height - scroll.height), 3000)
                    }, 1000)
                }
                scrollOnPreDrawListener!!.startIfNotStarted()
            }
        } else {
            adapter.update(products, currency, subscription)
        }

        // Scrollbar is shown only when current products are visible
        scroll.setScrollBarSize(if (presenter.isOnlyCurrentProductsVisible()) ViewConfiguration.get(context).scaledScrollBarSize else 0)
        // Grid mode keeps the default scrollbar size without fading; list mode gives it size 0.
        scroll.isScrollbarFadingEnabled = !presenter.isOnlyCurrentProductsVisible()
    }

    /**
     * A stored index past the last image is dropped so populate falls back to 0; stored 4 with 3
     * images is removed, stored 2 is kept.
     */
    private fun checkSelectedProductsImagePos(product: WeeklyDropProduct) {
        val imagePosFromClient = productsByImagePos[product.id]
        if (imagePosFromClient != null && imagePosFromClient > product.imagesCount - 1) {
            productsByImagePos.remove(product.id)
        }
    }

    /**
     * Grid mode refreshes all ten holders; list mode refreshes the adapter rows and the special
     * card.
     */
    fun updateCurrentProductSelection() {
        if (presenter.isOnlyCurrentProductsVisible()) {
            for (holder in currentHolders) {
                holder.updateProductSelection()
            }
        } else {
            adapter.updateCurrentProductSelection()
            updateSpecialProductSelection()
        }
    }

    /**
     * Does nothing until a special product exists; unlike grid holders, an unselected special card
     * clears its background to 0.
     */
    private fun updateSpecialProductSelection() {
        val product = specialProduct ?: return

        viewSpecialProduct.viewProductBg.setBackgroundResource(if (presenter.isProductSelected(product.id)) R.drawable.weekly_drop_product_current_selected_bg else 0)
        viewSpecialProduct.viewProduct.imageMark.setImageResource(if (presenter.isProductSelected(product.id)) R.drawable.weekly_drop_product_current_selected_mark else R.drawable.weekly_drop_product_current_unselected_mark)
    }

    /**
     * Bound to the whole special card, and also called after a tap on its image.
     */
    @OnClick(R.id.view_special_product)
    fun onSpecialProductClicked() = presenter.selectSpecialProduct(specialProduct!!)

    /**
     * Grid mode updates only the holder with a matching id and ignores unknown ids; the holder
     * itself checks the range.
     */
    fun updateProductImage(productId: Long, imagePos: Int) {
        if (presenter.isOnlyCurrentProductsVisible()) {
            val holder = currentHolders.firstOrNull { it.product.id == productId }

            holder?.updateProductImage(imagePos)
            return
        }

        adapter.updateProductImage(productId, imagePos)

        val product = specialProduct ?: return
        // The special card changes only for the same product, a different index and one within its
        // images; setProductPos then moves the thumbs to match.
        if (product.id == productId && specialProductImagePos != imagePos) {
            if (imagePos > product.imagesCount - 1) return

            specialProductImagePos = imagePos
            updateSpecialProductImage()
            viewSpecialProduct.viewProduct.setProductPos(specialProductImagePos)
        }
    }

    @OnClick(R.id.view_get_free_product_button)
    fun onGetFreeProductClicked() = presenter.onGetFreeProductClicked()

    /**
     * Delegates straight to the adapter, which only shows in list mode.
     */
    fun setCurrentItem(position: Int, animated: Boolean) = adapter.setCurrentItem(position, animated)

    /**
     * The image URL may be null; the label prefers getAnother, then buyNow, then the default text.
     */
    fun updateGetFreeProduct(imageUrl: String?, getAnother: Boolean, buyNow: Boolean) {
        ImageUtils.loadUrl(imageGetFreeProduct, imageUrl, null)

        textGetFreeProduct.setText(if (getAnother)
            R.string.weekly_drop_main_get_another_product
        else
            if (buyNow)
                R.string.weekly_drop_main_buy_now
            else
                R.string.weekly_drop_main_get_product)
    }

    @OnClick(R.id.button_close)
    fun onCloseClicked() = presenter.onCloseClicked()

    /**
     * Anchors the hint on the title text and tells the presenter when the full-screen dialog is
     * dismissed.
     */
    fun showHintDropsCounterDialog() {
        val dialog = activity.showFullScreenDialog(R.layout.hint_drops_counter) { _ ->
            presenter.hintDropsCounterDialogDismissed()
        }
        dialog.findViewById<HintDropsCounterView>(R.id.view_hint).init(textTitle, dialog, activity)
    }

    /**
     * Anchors the hint on the get-free-product button; no dismiss callback is passed here.
     */
    fun showHintDropsGrabFreeGiftDialog() {
        val dialog = activity.showFullScreenDialog(R.layout.hint_drops_grab_free_gift)
        dialog.findViewById<HintDropsGrabFreeGiftView>(R.id.view_hint).init(viewGetFreeProductButton, dialog, activity)
    }

    /**
     * Inner class so it can reach the presenter, productsByImagePos and list; ButterKnife binds
     * its fields to the given item view in init.
     */
    inner class ProductCurrentViewHolder(val view: View) {
        @BindView(R.id.view_product_bg)
        lateinit var viewProductBg: View

        @BindView(R.id.view_product)
        lateinit var viewProduct: MainFragmentCurrentProductLayoutOld

        @BindView(R.id.view_claimed)
        lateinit var viewClaimed: MainFragmentPreviousCurrentProductsClaimed

        @BindView(R.id.view_subscription_plate)
        lateinit var viewSubscriptionPlate: MainFragmentCurrentProductSubscriptionPlate

        @BindView(R.id.view_badge)
        lateinit var viewBadge: PriceBadgeView

        /**
         * Set only in populate; every click handler reads it, so populate must run before any tap
         * is handled.
         */
        lateinit var product: WeeklyDropProduct

        init {
            ButterKnife.bind(this, view)

            with(viewProduct) {
                // The view moves its selected position first, then onThumbButtonClicked loads that
                // image and stores the index.
                imageThumbButtonLeft.setOnClickListener {
                    viewProduct.onThumbButtonLeftClicked()
                    onThumbButtonClicked()
                }

                imageThumbButtonRight.setOnClickListener {
                    viewProduct.onThumbButtonRightClicked()
                    onThumbButtonClicked()
                }

                textOrderDetails.setOnClickListener {
                    presenter.onOrderDetailsClicked()
                }

                textProductInfo.setOnClickListener {
                    onProductInfoClicked()
                }

                // An image tap reports the image and then selects the product with null as the
                // second argument, as a tap on the card does.
                imageProduct.setOnClickListener {
                    presenter.onProductImageClicked(product, viewProduct.selectedProductPos, imageProduct)
                    presenter.selectProduct(product, null)
                }

                val onLongClickListener = View.OnLongClickListener {
                    onProductInfoClicked()
                    CommonUtils.vibrateShortly()
                    true
                }

                this.setOnLongClickListener(onLongClickListener)
                imageProduct.setOnLongClickListener(onLongClickListener)
                textProductInfo.setOnLongClickListener(onLongClickListener)
            }
        }

        /**
         * Restores the remembered image index for this product, 0 if none, so images survive
         * repeated update calls.
         */
        fun populate(product: WeeklyDropProduct, currency: Currency, subscription: PremiumSubscription?) {
            this.product = product

            val productImagePos = productsByImagePos[product.id] ?: 0

            viewProduct.updateIndicators(product.imageUrls, productImagePos)

            // loadImage reads the view's selectedProductPos rather than productImagePos.
            loadImage()

            viewClaimed.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
            if (viewClaimed.visibility == View.VISIBLE) viewClaimed.setClaimedCount(product.claimedCount)
            viewProduct.textName.text = product.name
            viewProduct.textOrderDetails.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
            viewProduct.textProductInfo.visibility = if (viewProduct.textOrderDetails.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            // Prefers the presenter's count for this product and falls back to the count in the
            // product.
            updateGiftSentCount()

            viewSubscriptionPlate.visibility = if (subscription == null) View.GONE else View.VISIBLE
            if (viewSubscriptionPlate.visibility == View.VISIBLE) {
                viewSubscriptionPlate.setDeliveryDiscountPercent(subscription!!.deliveryDiscountPercent!!)
            }

            // Grid cards show only the price; no subtotal is passed.
            viewBadge.setPrice(product.price, currency)

            updateProductSelection()
        }

        private fun onProductInfoClicked() {
            presenter.onProductInfoClicked(product, viewProduct.selectedProductPos, viewProduct.imageProduct)
        }

        @OnClick(R.id.view_product)
        fun onProductClicked() = presenter.selectProduct(product, null)

        /**
         * Stores the new index so the next populate for this product restores it.
         */
        private fun onThumbButtonClicked() {
            loadImage()
            productsByImagePos[product.id] = viewProduct.selectedProductPos
        }

        private fun loadImage() = ImageUtils.loadUrl(viewProduct.imageProduct, product.getImageUrlByImagePos(viewProduct.selectedProductPos), null, ProductPlaceholderDrawable(list.context, false))

        fun updateProductImage(imagePos: Int) {
            // Ignore image positions out of the product's images range
            if (imagePos > product.imagesCount - 1) return

            // Stored before touching the view so a later populate shows the same image.
            productsByImagePos[product.id] = imagePos

            // The indicator is moved first because loadImage reads the view's selected position.
            viewProduct.selectIndicator(imagePos)
            loadImage()
        }

        /**
         * Selected products get the highlighted background and mark; others get the default card
         * background and the unselected mark.
         */
        fun updateProductSelection() {
            viewProductBg.setBackgroundResource(if (presenter.isProductSelected(product.id)) R.drawable.weekly_drop_product_current_selected_bg else R.drawable.weekly_drop_product_bg)
            viewProduct.imageMark.setImageResource(if (presenter.isProductSelected(product.id)) R.drawable.weekly_drop_product_current_selected_mark else R.drawable.weekly_drop_product_current_unselected_mark)
        }

        private fun updateGiftSentCount() {
            // The text is the formatted count, a space, the items string, then a non-breaking
            // space that keeps the last two strings on one line.
            val giftSentCount = presenter.getGiftSentCount(product.id) ?: product.giftSentCount
            viewProduct.textProductsSentCount.text = SpannedStringBuilder(viewProduct.textProductsSentCount.context)
                    .append(Formatter.formatIntegerNumber(giftSentCount))
                    .appendSpace()
                    .append(R.string.weekly_drop_main_products_items_sent_items)
                    .setRobotoTypeface()
                    .append("\u00a0")
                    .unsetTypeface()
                    .append(R.string.weekly_drop_main_products_items_sent_sent)
                    .build()
        }
    }
}

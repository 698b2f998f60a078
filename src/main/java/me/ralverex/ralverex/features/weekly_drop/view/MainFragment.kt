/*
 * Runs the weekly drop screen: a product list driven by ProductsAdapterOld, a separate special
 * product card with image thumbs, a banner, a get-free-product button and a subscription badge.
 * User actions from the adapter listener, the card's click handlers and the ButterKnife @OnClick
 * methods are forwarded to the presenter, and the presenter pushes data back through update,
 * updateSpecialProduct, updateCurrentProductSelection, tick, setCurrentItem and
 * updateGetFreeProduct. The special product and its image index are shared state:
 * updateSpecialProduct must run before any special-card click or image load, since those read
 * specialProduct with !!. Banner size, navigation dummy and bottom spacing all switch on
 * abTest.isStorePaywallActive.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnClick

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.BaseFragment
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.updateHeightIfRequired
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.shop.view.ProductPlaceholderDrawable
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProductsResponse
import me.ralverex.ralverex.features.weekly_drop.presenter.MainFragmentPresenter
import me.ralverex.ralverex.features.weekly_drop.presenter.MainFragmentPresenterInterface
import me.ralverex.ralverex.utils.CommonUtils

class MainFragment : BaseFragment() {
    @BindView(R.id.view_content) lateinit var viewLayout: MainFragmentLayoutOld
    @BindView(R.id.list) lateinit var list: RecyclerView
    @BindView(R.id.view_banner) lateinit var viewBanner: View
    @BindView(R.id.image_banner_logo) lateinit var imageBannerLogo: ImageView
    @BindView(R.id.text_banner_title) lateinit var textBannerTitle: TextView
    @BindView(R.id.text_title) lateinit var textTitle: TextView
    @BindView(R.id.view_get_free_product_button) lateinit var viewGetFreeProductButton: View
    @BindView(R.id.image_get_free_product) lateinit var imageGetFreeProduct: ImageView
    @BindView(R.id.text_get_free_product) lateinit var textGetFreeProduct: TextView
    @BindView(R.id.button_close) lateinit var buttonClose: Button
    @BindView(R.id.view_special_product_parent) lateinit var viewSpecialProduct: MainFragmentSpecialProductParentLayoutOld
    @BindView(R.id.view_subscription_badge) lateinit var viewSubscriptionBadge: MainFragmentCurrentProductSubscriptionBadge

    /**
     * Assigned in createPresenter, so the adapter listener and click handlers use this same
     * instance that the base class receives.
     */
    private lateinit var presenter: MainFragmentPresenterInterface
    private lateinit var adapter: ProductsAdapterOld
    /**
     * Null until updateSpecialProduct first runs; every special-card handler below requires it to
     * be set.
     */
    private var specialProduct: WeeklyDropProduct? = null
    /**
     * Index into the special product's images; it survives updates of the same product and is
     * reset to 0 by updateSpecialProduct when the id changes or the index exceeds imagesCount - 1.
     */
    private var specialProductImagePos = 0

    override fun createPresenter(): MainFragmentPresenterInterface {
        presenter = MainFragmentPresenter()
        return this.presenter
    }

    /**
     * Casts the base class's presenter to the concrete MainFragmentPresenter type.
     */
    override fun getPresenter(): MainFragmentPresenterInterface {
        return super.getPresenter() as MainFragmentPresenter
    }

    override fun isSnackbarScrollHeightChangeEnabled() = false

    override fun getViewContentId() = R.id.view_content

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        return inflater.inflate(R.layout.weekly_drop_main, container, false) as ViewGroup
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        // The logo shows only without the store paywall, and the title is visible exactly when the
        // logo is not, so the logo must be set first.
        imageBannerLogo.isVisible = !abTest.isStorePaywallActive
        textBannerTitle.isVisible = imageBannerLogo.visibility != View.VISIBLE
        // Under the paywall the bottom inset is handled by a margin on the root view in
        // updateWindowInsets instead of this dummy's height.
        viewNavigationBarDummy.isVisible = !abTest.isStorePaywallActive
        // Each listener callback is passed straight to the presenter; scroll events are ignored.
        adapter = ProductsAdapterOld(list, object : ProductsAdapterOld.Listener {
            override fun selectProduct(product: WeeklyDropProduct, selected: Boolean) {
                this@MainFragment.presenter.selectProduct(product, selected)
            }

            override fun onScrolled(dx: Int, dy: Int) {
            }

            override fun onProductInfoClicked(product: WeeklyDropProduct, viewPosition: Int,
                imageProduct: ImageView) = this@MainFragment.presenter.onProductInfoClicked(product, viewPosition, imageProduct)

            override fun onProductImageClicked(product: WeeklyDropProduct, viewPosition: Int,
                imageProduct: ImageView) = this@MainFragment.presenter.onProductImageClicked(product, viewPosition, imageProduct)

            override fun isProductSelected(productId: Long) = this@MainFragment.presenter.isProductSelected(productId)

            override fun getGiftSentCount(productId: Long) = this@MainFragment.presenter.getGiftSentCount(productId)

            override fun onOrderDetailsClicked() = this@MainFragment.presenter.onOrderDetailsClicked()

            override fun showHintDropsDropDialogIfRequired(placeholderView: View) {
                this@MainFragment.presenter.showHintDropsDropDialogIfRequired(placeholderView)
            }
        })

        list.adapter = adapter

        val productView = viewSpecialProduct.viewProduct
        // The product view updates its own selectedProductPos first, then the fragment copies that
        // position and reloads the large image; the reverse order would show the previous image.
        productView.imageThumbButtonLeft.setOnClickListener {
            productView.onThumbButtonLeftClicked()
            onSpecialProductThumbButtonClicked()
        }
        productView.imageThumbButtonRight.setOnClickListener {
            productView.onThumbButtonRightClicked()
            onSpecialProductThumbButtonClicked()
        }
        productView.textOrderDetails.setOnClickListener {
            presenter.onOrderDetailsClicked()
        }
        productView.textProductInfo.setOnClickListener { onSpecialProductInfoClicked() }
        // Reports the image click with the current thumb position, then also selects the special
        // product as a card click would.
        productView.imageProduct.setOnClickListener {
            presenter.onProductImageClicked(specialProduct!!, productView.selectedProductPos,
                productView.imageProduct)
            onSpecialProductClicked()
        }

        // Returning true consumes the long press so no ordinary click fires after the info action
        // and vibration.
        val productLongClickListener = View.OnLongClickListener {
            onSpecialProductInfoClicked()
            CommonUtils.vibrateShortly()
            true
        }
        // The same handler covers the card, its image and its info text, so a long press anywhere
        // on them opens the info.
        productView.setOnLongClickListener(productLongClickListener)
        productView.imageProduct.setOnLongClickListener(productLongClickListener)
        productView.textProductInfo.setOnLongClickListener(productLongClickListener)
    }

    private fun onSpecialProductInfoClicked() {
        presenter.onProductInfoClicked(specialProduct!!,
            viewSpecialProduct.viewProduct.selectedProductPos, viewSpecialProduct.viewProduct.imageProduct)
    }

    private fun onSpecialProductThumbButtonClicked() {
        this.specialProductImagePos = viewSpecialProduct.viewProduct.selectedProductPos
        updateSpecialProductImage()
    }

    /**
     * Loads the image at specialProductImagePos with a placeholder drawable, so specialProduct
     * must already be assigned.
     */
    private fun updateSpecialProductImage() {
        ImageUtils.loadUrl(viewSpecialProduct.viewProduct.imageProduct,
            specialProduct!!.getImageUrlByImagePos(specialProductImagePos), null,
            ProductPlaceholderDrawable(context, false))
    }

    /**
     * Requires both window insets to be non-null. The banner gets the top inset as padding and a
     * height of that inset plus 52dp under the paywall or 36dp without it.
     */
    override fun updateWindowInsets() {
        viewLayout.windowInsetTop = activity.windowInsetTop!!

        viewBanner.updatePaddingsIfRequired(top = activity.windowInsetTop!!)
        viewBanner.updateHeightIfRequired(activity.windowInsetTop!! +
            CommonUtils.dpToPx(context, if (abTest.isStorePaywallActive) 52 else 36))
        // Without the paywall the button clears the bottom inset plus the dimen margin; with it
        // only the dimen margin applies, because the whole root view is lifted instead.
        viewGetFreeProductButton.updateMarginsIfRequired(bottom = (if (abTest.isStorePaywallActive)
            0 else activity.windowInsetBottom!!) + resources.getDimensionPixelSize(
            R.dimen.weekly_drop_get_free_product_margin_bottom))
        if (abTest.isStorePaywallActive) {
            // Lifts the root view above the bottom inset plus the bottom navigation bar height.
            view.updateMarginsIfRequired(bottom = activity.windowInsetBottom!! +
                resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height))
        } else {
            viewNavigationBarDummy.updateHeightIfRequired(activity.windowInsetBottom!!)
        }
    }

    /**
     * A null percent hides the badge, and the setter runs only while visible, so null never
     * reaches it.
     */
    fun setSubscriptionSubscribedBadgeDeliveryDiscountPercent(deliveryDiscountPercent: Int?) {
        viewSubscriptionBadge.isVisible = deliveryDiscountPercent != null
        if (viewSubscriptionBadge.isVisible)
            viewSubscriptionBadge.setDeliveryDiscountPercent(deliveryDiscountPercent!!)
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Applies system UI settings through the presenter's activity each time the view is
        // attached.
        presenter.activity.setSystemUi(true, true)
    }

    fun tick() {
        adapter.tick()
    }

    fun update(products: WeeklyDropProductsResponse.Products?, currency: Currency,
        subscription: PremiumSubscription?) {
        adapter.update(products, currency, subscription)
    }

    /**
     * For example, with the same product id, a stored position of 3 and a new imagesCount of 2, 3
     * > 1 resets the position to 0; on the first call the position is kept as is, which is 0
     * initially.
     */
    fun updateSpecialProduct(product: WeeklyDropProduct, currency: Currency,
        subscription: PremiumSubscription?) {
        // Start from the first image when another product comes in or the old position is out of range
        if (this.specialProduct != null) {
            if (this.specialProduct!!.id != product.id || specialProductImagePos > product.imagesCount - 1) {
                specialProductImagePos = 0
            }
        }

        // Stored before the image load below, because updateSpecialProductImage reads this field.
        this.specialProduct = product
        viewSpecialProduct.viewProduct.let { productView ->
            updateSpecialProductImage()
            productView.updateThumbs(product.imageUrls, specialProductImagePos)
            productView.textName.text = product.name
            // The claimed count is set only when the product is claimed.
            viewSpecialProduct.viewClaimed.isVisible = product.isClaimed
            if (viewSpecialProduct.viewClaimed.isVisible) {
                viewSpecialProduct.viewClaimed.setClaimedCount(product.claimedCount)
            }
            productView.textName.text = product.name
            // Order details and product info are mutually exclusive: claimed products show order
            // details, others show product info.
            productView.textOrderDetails.isVisible = product.isClaimed
            productView.textProductInfo.isVisible = productView.textOrderDetails.visibility != View.VISIBLE
            // With a subscription present, its deliveryDiscountPercent must be non-null; likewise
            // subtotalPrice must be non-null for the price badge.
            viewSpecialProduct.viewSubscriptionPlate.isVisible = subscription != null
            if (viewSpecialProduct.viewSubscriptionPlate.isVisible) {
                viewSpecialProduct.viewSubscriptionPlate.setDeliveryDiscountPercent(
                    subscription!!.deliveryDiscountPercent!!)
            }
            viewSpecialProduct.viewBadge.setPrice(product.price,
                product.subtotalPrice!!, currency)
        }
        // Redraws the selected state so it matches the presenter after the content changes.
        updateSpecialProductSelection()
    }

    /**
     * Refreshes both the list and the special card after the presenter's selection changes.
     */
    fun updateCurrentProductSelection() {
        adapter.updateCurrentProductSelection()
        updateSpecialProductSelection()
    }

    /**
     * Does nothing until a special product has arrived.
     */
    private fun updateSpecialProductSelection() {
        if (specialProduct == null) {
            return
        }
        // Resource 0 clears the background, so only a selected product gets the highlight.
        viewSpecialProduct.viewProductBg.setBackgroundResource(if (presenter.isProductSelected(
            this.specialProduct!!.id)) R.drawable.weekly_drop_product_current_selected_bg else 0)
        viewSpecialProduct.viewProduct.imageMark.setImageResource(
            if (presenter.isProductSelected(specialProduct!!.id))
                R.drawable.weekly_drop_product_current_selected_mark
            else R.drawable.weekly_drop_product_current_unselected_mark)
    }

    /**
     * Also invoked from the image click handler; requires specialProduct to be set.
     */
    @OnClick(R.id.view_special_product)
    fun onSpecialProductClicked() {
        presenter.selectSpecialProduct(specialProduct!!)
    }

    @OnClick(R.id.view_get_free_product_button)
    fun onGetFreeProductClicked() {
        presenter.onGetFreeProductClicked()
    }

    fun setCurrentItem(position: Int, smoothScroll: Boolean) {
        adapter.setCurrentItem(position, smoothScroll)
    }

    /**
     * Text precedence is another variant, then buy now, then get product; for example
     * isAnotherVariant true with canBuyAsPremium true still shows the "another product" text.
     */
    fun updateGetFreeProduct(imageUrl: String?, isAnotherVariant: Boolean, canBuyAsPremium: Boolean) {
        ImageUtils.loadUrl(imageGetFreeProduct, imageUrl, null)
        textGetFreeProduct.setText(
            if (isAnotherVariant) R.string.weekly_drop_main_get_another_product
            else if (canBuyAsPremium) R.string.weekly_drop_main_buy_now
            else R.string.weekly_drop_main_get_product
        )
    }

    /**
     * Closing is left entirely to the presenter.
     */
    @OnClick(R.id.button_close)
    fun onCloseClicked() {
        presenter.onCloseClicked()
    }
}

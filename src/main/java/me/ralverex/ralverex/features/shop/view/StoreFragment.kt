/*
 * Shows the store screen: a RecyclerView of categories and products filled by StoreAdapter, with a
 * stack of promotional banners above it, and passes user actions to StorePresenter. The presenter
 * is created in createPresenter and the adapter in onViewBound, and most other methods use one of
 * them, so those two calls must come first. The subscription banner has a large and a small form.
 * While the list is scrolled within its first item, updateScroll moves the app bar and fades one
 * form into the other, and onScrollStateIdle snaps the list to a fully collapsed or fully expanded
 * state. onLayout places the list below the status bar inset, the toolbar and whichever banner is
 * visible.
 */
package me.ralverex.ralverex.features.shop.view

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnClick

import java.math.BigDecimal

import kotlin.math.min

import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.setTextColorRes
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.common.view.utils.updateMarginsIfRequired
import me.ralverex.ralverex.features.common.view.utils.updatePaddingsIfRequired
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.presenter.StorePresenter
import me.ralverex.ralverex.features.shop.presenter.StorePresenterInterface
import me.ralverex.ralverex.features.spin_and_win.view.SpinAndWinWheelView
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProductsResponse
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

/**
 * Acts as the StoreAdapter listener, so adapter callbacks for scrolling, product clicks and cart
 * queries arrive here and are mostly forwarded to the presenter.
 */
class StoreFragment : BaseStoreFragment(), StoreAdapter.Listener {
    companion object {
    }

    /**
     * Its top margin and height are set by hand in onLayout, not by the layout file.
     */
    @BindView(R.id.list)
    lateinit var list: RecyclerView

    @BindView(R.id.text_free_shipping_banner)
    lateinit var textFreeShippingBanner: TextView
    @BindView(R.id.view_flash_sale_banner)
    lateinit var viewFlashSaleBanner: View
    @BindView(R.id.image_flash_sale_banner_beams)
    lateinit var imageFlashSaleBannerBeams: ImageView
    @BindView(R.id.image_flash_sale_banner_logo)
    lateinit var imageFlashSaleBannerLogo: ImageView
    @BindView(R.id.view_flash_sale_banner_counter)
    lateinit var viewFlashSaleBannerCounter: HomeDropsCounterView
    @BindView(R.id.text_flash_sale_banner_more)
    lateinit var textFlashSaleBannerMore: TextView
    @BindView(R.id.text_flash_sale_banner_description)
    lateinit var textFlashSaleBannerDescription: TextView
    @BindView(R.id.view_subscription_bundle_banner)
    lateinit var viewSubscriptionBundleBanner: View
    @BindView(R.id.text_subscription_bundle_banner_title)
    lateinit var textSubscriptionBundleBannerTitle: TextView
    @BindView(R.id.view_subscription_bundle_banner_counter)
    lateinit var viewSubscriptionBundleBannerCounter: HomeDropsCounterView

    /**
     * The expanded form of the subscription banner; its height minus the small banner's height is
     * how far the header collapses.
     */
    @BindView(R.id.view_subscription_banner)
    lateinit var viewSubscriptionBanner: View

    @BindView(R.id.view_spin_and_win_wheel)
    lateinit var viewSpinAndWinWheel: SpinAndWinWheelView
    @BindView(R.id.view_spin_and_win_checkout)
    lateinit var viewSpinAndWinCheckout: View

    @BindView(R.id.view_lifestyle_banner)
    lateinit var viewLifestyleBanner: View

    /**
     * Whether this view is visible decides whether any of the collapse, fade and snap logic runs.
     */
    @BindView(R.id.view_subscription_banner_small)
    lateinit var viewSubscriptionBannerSmall: View

    /**
     * Both fields are lateinit, so any call that uses them before onViewBound or createPresenter
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: StoreAdapter
    private lateinit var presenter: StorePresenterInterface

    override fun createPresenter(): StorePresenterInterface {
        // Kept so the fragment can call the presenter directly, beyond what the base class does
        // with the returned value.
        presenter = StorePresenter()
        return presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): ViewGroup {
        // The layout is inflated without attaching it to the container, and its root must be a
        // ViewGroup or the cast throws.
        return inflater.inflate(R.layout.store, container, false) as ViewGroup
    }

    override fun onViewBound(savedInstanceState: Bundle?) {
        super.onViewBound(savedInstanceState)
        adapter = StoreAdapter(list, this)
        list.adapter = adapter

        // Builds the banner text from two runs with different text appearances, separated by one
        // space.
        textFreeShippingBanner.text = SpannedStringBuilder(textFreeShippingBanner.context)
                .setTextAppearance(R.style.TextInterSemiBold_14sp).append(R.string.store_free_shipping_banner_free_delivery).unsetTextAppearance()
                .appendSpace()
                .setTextAppearance(R.style.TextInterRegular_14sp).append(R.string.store_free_shipping_banner_free_delivery_suffix)
                .build()

        viewSubscriptionBundleBannerCounter.setColonColor(true)

        viewSpinAndWinWheel.updateMarginsIfRequired(bottom = CommonUtils.dpToPx(context, 8))
        viewSpinAndWinCheckout.updateMarginsIfRequired(bottom = CommonUtils.dpToPx(context, 8))
    }

    override fun onScrollStateIdle() {
        // Snap the large banner to fully collapsed or fully expanded
        if (viewSubscriptionBannerSmall.visibility == View.VISIBLE) {
            val scrollPosition = RecyclerViewUtils.getScrollPosition(list)
            if (scrollPosition.firstVisibleItemPosition == 0) {
                // Snaps only when the list is partly collapsed, meaning the first item is scrolled
                // by less than the banner remainder. For example, with a remainder of 120 px and
                // 80 px scrolled, alpha is 0.67, so the list scrolls on to an offset of -120 and
                // the header collapses. With 40 px scrolled, alpha is 0.33, so the list scrolls
                // back to offset 0 and the header expands.
                if (-scrollPosition.scrollOffset < getBannerRemainder()) {
                    val alpha = getListScrollY().toFloat() / getBannerRemainder()
                    if (alpha > 0.5f) {
                        list.layoutManager!!.startSmoothScroll(BannerSmoothScroller(list.context, -getBannerRemainder()))
                    } else {
                        list.layoutManager!!.startSmoothScroll(BannerSmoothScroller(list.context, 0))
                    }
                }
            }
        }
    }

    /**
     * The distance, in px, over which the header collapses.
     */
    private fun getBannerRemainder(): Int {
        return viewSubscriptionBanner.height - viewSubscriptionBannerSmall.height
    }

    /**
     * The collapse progress in px, capped at the remainder. With a remainder of 120, an offset of
     * -50 gives 50, an offset of -200 gives 120, and any first visible position above 0 gives 120,
     * which counts as fully collapsed.
     */
    private fun getListScrollY(): Int {
        val scrollPosition = RecyclerViewUtils.getScrollPosition(list)
        return if (scrollPosition.firstVisibleItemPosition > 0) getBannerRemainder() else min(-scrollPosition.scrollOffset, getBannerRemainder())
    }

    override fun onScrolled(category: Category?) {
        // The presenter is told which category is now in view before the header is repositioned.
        presenter.onScrolled(category)
        updateScroll()
    }

    private fun updateScroll() {
        if (viewSubscriptionBannerSmall.visibility == View.VISIBLE) {
            val listScrollY = getListScrollY()
            // The app bar moves up by the collapse progress, while the toolbar and the small
            // banner get the opposite offset.
            appBarLayout.translationY = -listScrollY.toFloat()
            toolbar.translationY = listScrollY.toFloat()
            viewSubscriptionBannerSmall.translationY = listScrollY.toFloat()
            updateSubscriptionBannerAlpha()
        }
    }

    private fun updateSubscriptionBannerAlpha() {
        if (viewSubscriptionBannerSmall.visibility == View.VISIBLE) {
            // The two banners cross-fade in step with the scroll. At 60 of 120 px both are half
            // transparent, and at 120 px only the small banner shows.
            val alpha = getListScrollY().toFloat() / getBannerRemainder()
            viewSubscriptionBannerSmall.alpha = alpha
            viewSubscriptionBanner.alpha = 1 - alpha
            // The small banner takes clicks only when it is not fully transparent, so a hidden
            // small banner does not capture taps.
            viewSubscriptionBannerSmall.isClickable = viewSubscriptionBannerSmall.alpha != 0f
        }
    }

    private fun getOffsetForBanner(): Int {
        // A 6 dp overlap: the list starts this far above the content top and is this much taller,
        // so its first item reaches under the banner area.
        return CommonUtils.dpToPx(context, 6)
    }

    override fun onLayout() {
        super.onLayout()
        // Pads the app bar by the top window inset; the !! throws if the activity has no inset
        // yet.
        appBarLayout.updatePaddingsIfRequired(top = activity.getWindowInsetTop()!!)

        var contentTop = activity.getWindowInsetTop()!! + toolbar.height
        // Only the first visible banner in this order adds its height. If both the small
        // subscription banner and the free-shipping banner are visible, only the small banner
        // counts.
        contentTop += when {
            viewSubscriptionBannerSmall.visibility == View.VISIBLE -> viewSubscriptionBannerSmall.height
            textFreeShippingBanner.visibility == View.VISIBLE -> textFreeShippingBanner.height
            viewFlashSaleBanner.visibility == View.VISIBLE -> viewFlashSaleBanner.height
            viewSubscriptionBundleBanner.visibility == View.VISIBLE -> viewSubscriptionBundleBanner.height
            viewLifestyleBanner.visibility == View.VISIBLE -> viewLifestyleBanner.height
            else -> 0
        }

        // Example: an inset of 24, a toolbar of 56 and a banner of 40 give a contentTop of 120.
        // With a 6 px offset and the bottom navigation top at 1800, the list gets a height of 1686
        // and a top margin of 114.
        val listHeight = viewBottomNavigationBar.top - contentTop + getOffsetForBanner()
        val listTopMargin = contentTop - getOffsetForBanner()

        val listLayoutParams = list.layoutParams as ViewGroup.MarginLayoutParams
        // Layout is requested only when a value changes, so repeated layout passes with the same
        // sizes do not trigger another pass.
        if (listLayoutParams.height != listHeight || listLayoutParams.topMargin != listTopMargin) {
            listLayoutParams.height = listHeight
            listLayoutParams.topMargin = listTopMargin
            list.requestLayout()
        }

        // When the large subscription banner is shown, the adapter also reserves the banner
        // remainder above the first item, so the expanded banner has room and scrolling by that
        // amount collapses it.
        adapter.setListTopMargin(getOffsetForBanner() + if (viewSubscriptionBanner.visibility == View.VISIBLE) getBannerRemainder() else 0)
        updateSubscriptionBannerAlpha()
    }

    fun update(countryId: Int, categories: List<Category>, editorsChoiceCategory: Category, newArrivalsCategory: Category, topSellingCategory: Category,
               products: WeeklyDropProductsResponse.Products, isWeeklyDropVisible: Boolean) {
        // Passes every argument straight through to the adapter, which owns the list contents.
        adapter.update(countryId, categories, editorsChoiceCategory, newArrivalsCategory, topSellingCategory, products, isWeeklyDropVisible)
    }

    fun updateCategoryProducts(categoryId: Long, productsInStore: ProductsInStore) {
        adapter.updateCategoryProducts(categoryId, productsInStore)
    }

    fun updateIsProductsInCart() {
        adapter.updateIsProductsInCart()
    }

    override fun onScrolledToBottom() {
        presenter.onScrolledToBottom()
    }

    override fun onProductClicked(product: ProductInStore, category: Category, imageView: ImageView) {
        // Each click handler returns early when checkClick() reports true, and otherwise passes
        // the action to the presenter.
        if (checkClick()) return
        presenter.onProductClicked(product, category, imageView)
    }

    override fun onProductClicked(product: WeeklyDropProduct, imageView: ImageView) {
        if (checkClick()) return
        presenter.onProductClicked(product, imageView)
    }

    fun setFlashSaleBannerVisibility(visible: Boolean) {
        viewFlashSaleBanner.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setFreeShippingBannerVisibility(visible: Boolean) {
        textFreeShippingBanner.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLifestyleBannerVisibility(visible: Boolean) {
        viewLifestyleBanner.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSubscriptionBannerVisibility(visible: Boolean) {
        // The large and small forms are always shown or hidden together.
        viewSubscriptionBanner.visibility = if (visible) View.VISIBLE else View.GONE
        viewSubscriptionBannerSmall.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            updateScroll()
        } else {
            // Hiding the banners resets every translation to 0, so the header is not left shifted
            // by an earlier scroll.
            appBarLayout.translationY = 0f
            toolbar.translationY = 0f
            viewSubscriptionBannerSmall.translationY = 0f
        }
    }

    fun setSubscriptionBundleBannerVisibility(visible: Boolean) {
        viewSubscriptionBundleBanner.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCartAddClicked(product: ProductInStore, category: Category) {
        if (checkClick()) return
        presenter.onCartAddClicked(product, category)
    }

    override fun onProceedToCartClicked() {
        if (checkClick()) return
        presenter.onProceedToCartClicked()
    }

    override fun isProductInCart(productId: Long): Boolean {
        return presenter.isProductInCart(productId)
    }

    override fun getProductsInCategory(category: Category): ProductsInStore {
        return presenter.getProductsInCategory(category)
    }

    override fun initProductsInCategory(category: Category): ProductsInStore? {
        return presenter.initProductsInCategory(category)
    }

    override fun getViewContentId(): Int {
        return R.id.list
    }

    /**
     * Switches the background, beams, logo, counter colon colour, button and description text
     * between the activated and not-activated styles.
     */
    fun setFlashSaleBannerActivated(activated: Boolean) {
        viewFlashSaleBanner.setBackgroundResource(if (activated) R.drawable.home_flash_sale_banner_activated_bg else R.drawable.home_flash_sale_banner_not_activated_bg)
        imageFlashSaleBannerBeams.setImageResource(if (activated) R.drawable.home_flash_sale_banner_beams_red else R.drawable.home_flash_sale_banner_beams_yellow)
        imageFlashSaleBannerLogo.setImageResource(if (activated) R.drawable.home_flash_sale_banner_activated_logo else R.drawable.home_flash_sale_banner_not_activated_logo)
        viewFlashSaleBannerCounter.setColonColor(activated)
        textFlashSaleBannerMore.setBackgroundResource(if (activated) R.drawable.home_flash_sale_banner_activated_more else R.drawable.home_flash_sale_banner_not_activated_more)
        textFlashSaleBannerMore.setTextColorRes(if (activated) R.color.white else R.color.black_87per)
        textFlashSaleBannerDescription.setText(if (activated) R.string.home_flash_sale_banner_use_discount else R.string.home_flash_sale_banner_tap_to_activate)
        textFlashSaleBannerDescription.setTextColorRes(if (activated) R.color.white else R.color.black_87per)
    }

    fun updateFlashSaleBannerCounter(expiredTime: DateYYYYMMDDTHHMMSS_SSSZ) {
        viewFlashSaleBannerCounter.update(expiredTime)
    }

    fun setSubscriptionBundleBannerPrice(price: BigDecimal, currency: Currency) {
        // Builds two lines: a 14 dp semi-bold title with the formatted price inserted into the
        // bundle string, then a 10 dp regular free-shipping line.
        textSubscriptionBundleBannerTitle.text = SpannedStringBuilder(textSubscriptionBundleBannerTitle.context)
                .setInterSemiBoldTypeface()
                .setTextSizeDp(14)
                .append(String.format(getString(R.string.home_subscription_bundle_banner_bundle), Formatter.formatPrice(price, currency)))
                .unsetTextSize()
                .unsetTypeface()
                .appendNewLine()
                .setInterRegularTypeface()
                .setTextSizeDp(10)
                .append(R.string.home_subscription_bundle_banner_free_shipping)
                .build()
    }

    fun updateSubscriptionBundleBannerCounter(expiredTime: DateYYYYMMDDTHHMMSS_SSSZ) {
        viewSubscriptionBundleBannerCounter.update(expiredTime)
    }

    @OnClick(R.id.view_flash_sale_banner, R.id.text_flash_sale_banner_more)
    fun onFlashSaleBannerClicked() {
        if (checkClick()) return
        presenter.onFlashSaleBannerClicked()
    }

    @OnClick(R.id.view_subscription_bundle_banner)
    fun onSubscriptionBundleBannerClicked() {
        if (checkClick()) return
        presenter.onSubscriptionBundleBannerClicked()
    }

    /**
     * All three banner views lead to the same presenter action.
     */
    @OnClick(R.id.view_subscription_banner, R.id.view_subscription_banner_small, R.id.button_subscription_banner_more)
    fun onSubscriptionBannerClicked() {
        if (checkClick()) return
        presenter.onSubscriptionBannerClicked()
    }

    @OnClick(R.id.view_lifestyle_banner)
    fun onLifestyleBannerClicked() {
        if (checkClick()) return
        presenter.onLifestyleBannerClicked()
    }

    override fun onSubscriptionBannerClickedFromAdapter() {
        if (checkClick()) return
        presenter.onSubscriptionBannerClickedFromAdapter()
    }

    fun updateDropsCounter() {
        adapter.updateCounter()
    }

    fun resetScrolling() {
        RecyclerViewUtils.resetScrolling(list)
    }

    fun scrollToCategory(categoryId: Long) {
        // An adapter position of -1 means the category was not found, and the method then returns
        // without scrolling.
        val position = adapter.findCategoryAdapterPosition(categoryId).takeIf { it != -1 } ?: return
        RecyclerViewUtils.setScrollPosition(list, position, 0)
    }

    /**
     * Always targets position 0. calculateDtToFit moves that item's start to the box start plus
     * scrollOffset, so -remainder leaves the item scrolled by the remainder (collapsed) and 0
     * aligns it (expanded).
     */
    private class BannerSmoothScroller(context: Context, private val scrollOffset: Int) : LinearSmoothScroller(context) {
        init {
            targetPosition = 0
        }

        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            return boxStart - viewStart + scrollOffset
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel are multiplied by 30, so this scroll runs 30 times slower
            // than the default smooth scroll.
            return super.calculateSpeedPerPixel(displayMetrics) * 30
        }
    }

}

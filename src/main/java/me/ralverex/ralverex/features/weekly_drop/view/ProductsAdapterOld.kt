/*
 * Drives a horizontal carousel that snaps one page at a time and shows pairs of weekly drop
 * products. Positions before the middle show previous pairs, one position shows the current pair,
 * and later positions show upcoming pairs. update() stores the products, currency and
 * subscription, prunes the remembered image choices and rebinds everything; the inner holders read
 * the data back through the adapter's fields. Image loads run at once while the list is idle or
 * being dragged. While it settles they are queued in imagesToLoad and replayed when it stops.
 * tick() and the attach callback refresh countdowns, while updateProductImage and
 * updateCurrentProductSelection patch visible holders directly or fall back to a range notify.
 */
package me.ralverex.ralverex.features.weekly_drop.view

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.squareup.picasso.Transformation

import java.util.Calendar

import jp.wasabeef.picasso.transformations.BlurTransformation

import kotlin.math.abs

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.view.FlexibleTextView
import me.ralverex.ralverex.features.common.view.utils.CustomLinearLayoutManager
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.profile.model.dto.PremiumSubscription
import me.ralverex.ralverex.features.shop.view.ProductPlaceholderDrawable
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProductsResponse
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.mapCapacity
import me.ralverex.ralverex.utils.TimeUtils

/**
 * In init it takes over the given RecyclerView's layout manager, snap helper, item decoration and
 * scroll listener, so the list should not be configured elsewhere.
 */
class ProductsAdapterOld(
    private val list: RecyclerView,
    private val listener: Listener,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes; getItemViewType, onCreateViewHolder and the recycled pool limits in init
     * all rely on these three values.
     */
    private val ITEM_TYPE_PREVIOUS = 0
    private val ITEM_TYPE_CURRENT = 1
    private val ITEM_TYPE_NEXT = 2

    /**
     * Passed to CustomLinearLayoutManager at start; the scroll listener replaces it with -1 once a
     * drag begins.
     */
    private val EXTRA_LAYOUT_FACTOR = 1

    /**
     * Product id to selected image index, kept across rebinds so a card reopens on the image the
     * user chose; update() drops entries for products that are gone or whose index no longer fits.
     */
    private val productsByImagePos = HashMap<Long, Int>()
    /**
     * Last state reported by the scroll listener; 0 is SCROLL_STATE_IDLE, so images load
     * immediately until the first scroll happens.
     */
    private var scrollState = 0
    /**
     * Gates tick(); false while the list is settling so countdowns do not redraw during a fling.
     */
    private var isCountersStarted = true
    // Image loads postponed while the list is settling, keyed by the target view
    private val imagesToLoad = LinkedHashMap<ImageView, Runnable>(mapCapacity(16), 0.75f, true)
    /**
     * Pre-inflated holders that onCreateViewHolder hands out before it inflates new ones.
     */
    private val previousHoldersCache = ArrayList<ProductPreviousViewHolder>()
    private val nextHoldersCache = ArrayList<ProductNextViewHolder>()
    /**
     * Plain rectangular outline matching the view bounds, shared by the root view of every holder.
     */
    private val productItemOutlineProvider: ViewOutlineProvider = object: ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRect(0, 0, view.width, view.height)
        }
    }
    private val linearLayoutManager: CustomLinearLayoutManager
    private val snapHelper: SnapHelper
    private val imageBlurTransformation: Transformation

    /**
     * Null means no data: getItemCount returns 0 and every bind path force-unwraps this.
     */
    private var products: WeeklyDropProductsResponse.Products? = null
    /**
     * Must be set by update() before the current page binds, which unwraps it for the price badge.
     */
    private var currency: Currency? = null
    private var premiumSubscription: PremiumSubscription? = null
    /**
     * Position last reported to analytics; it gives the direction of the next idle snap.
     */
    private var currentItemPrevPos = 0
    /**
     * Reference position set only by setCurrentItem; analytics distances are measured from it.
     */
    private var currentItemPos = 0

    init {
        // Pool sizes of 7, 1 and 7 match the seven pre-inflated holders per side type and the
        // single current page.
        list.recycledViewPool.setMaxRecycledViews(ITEM_TYPE_PREVIOUS, 7)
        list.recycledViewPool.setMaxRecycledViews(ITEM_TYPE_CURRENT, 1)
        list.recycledViewPool.setMaxRecycledViews(ITEM_TYPE_NEXT, 7)

        list.setHasFixedSize(true)

        linearLayoutManager = CustomLinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        linearLayoutManager.setExtraLayoutFactor(EXTRA_LAYOUT_FACTOR)
        // Makes programmatic scrolls faster than the layout manager's default, as implemented by
        // CustomLinearLayoutManager.
        linearLayoutManager.setScrollSpeedFactor(4)
        list.layoutManager = linearLayoutManager

        // Snaps to one item per fling, so an idle state with zero offset means a page has landed
        // exactly.
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(list)

        // Blur of radius 25, used only for the upcoming products' images.
        imageBlurTransformation = BlurTransformation(list.context, 25)

        list.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState = newState
                
                // Replays queued images once the fling stops or the user takes over with a drag.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Posted so the replay runs after the current state callback and layout pass
                    // have finished.
                    CommonUtils.postToMainThread {
                        // Checked again because the state can turn back to settling before the
                        // posted block runs.
                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            // Copied into a list so it can be walked backwards; with access order,
                            // the most recently requested views load first.
                            val pendingRunnables = ArrayList(imagesToLoad.values)
                            val iterator = pendingRunnables.listIterator(pendingRunnables.size)
                            while (iterator.hasPrevious()) {
                                iterator.previous().run()
                            }
                            // Every queued runnable has just run, so the queue is emptied.
                            imagesToLoad.clear()
                        }
                    }
                }

                isCountersStarted = newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING

                // Nothing here sets the factor back, so it stays -1 for the rest of the adapter's
                // life.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    linearLayoutManager.setExtraLayoutFactor(-1)
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val scrollPos = RecyclerViewUtils.getScrollPosition(list)
                    // Only counts a landing exactly on a page different from the last reported
                    // one; partial offsets are ignored.
                    if (scrollPos.scrollOffset == 0 && scrollPos.firstVisibleItemPosition != currentItemPrevPos) {
                        // Distance is taken from currentItemPos, but direction comes from
                        // currentItemPrevPos. Example: after setCurrentItem(5), landing on 4
                        // reports previous with distance 1. Landing on 3 next reports previous
                        // with distance 2.
                        val distance = abs(currentItemPos - scrollPos.firstVisibleItemPosition)
                        if (scrollPos.firstVisibleItemPosition < currentItemPrevPos) {
                            App.injector.analytics.wdCarouselScrolledToPrevious(distance)
                        } else {
                            App.injector.analytics.wdCarouselScrolledToNext(distance)
                        }
                        currentItemPrevPos = scrollPos.firstVisibleItemPosition
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Every scroll delta is forwarded unchanged to the owner.
                listener.onScrolled(dx, dy)
            }
        })

        list.addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Read on every call, giving a horizontal gap on both sides and a bottom margin
                // for each item.
                val decorationSize = list.context.resources.getDimensionPixelSize(R.dimen.weekly_drop_product_list_decoration_gap)
                outRect.set(decorationSize, 0, decorationSize, view.context.resources.getDimensionPixelSize(R.dimen.weekly_drop_product_item_card_outer_margin_bottom))
            }
        })

        // 0..6 is inclusive, so seven holders of each side type are inflated up front.
        for (i in 0..6) {
            previousHoldersCache.add(ProductPreviousViewHolder(list.inflate(R.layout.weekly_drop_product_item_previous_old, false)))
        }
        for (i in 0..6) {
            nextHoldersCache.add(ProductNextViewHolder(list.inflate(R.layout.weekly_drop_product_item_next_old, false)))
        }
    }

    /**
     * A non-null products must have non-null previousProducts. Remembered image indices are kept
     * only for previous and current products that still exist and still have that many images; ids
     * of upcoming products are not collected, so their entries are dropped. Then every item is
     * rebound.
     */
    fun update(products: WeeklyDropProductsResponse.Products?, currency: Currency, premiumSubscription: PremiumSubscription?) {
        this.products = products
        this.currency = currency
        this.premiumSubscription = premiumSubscription

        if (products == null) {
            productsByImagePos.clear()
        } else {
            val productIds = HashSet<Long>()
            products.previousProducts!!.forEach {
                it.forEach {
                    productIds.add(it.id)
                    checkSelectedProductsImagePos(it)
                }
            }
            products.currentProduct.forEach {
                productIds.add(it.id)
                checkSelectedProductsImagePos(it)
            }
            productsByImagePos.keys.retainAll(productIds)
        }

        notifyDataSetChanged()
    }

    /**
     * Drops a saved index that is past the product's last image. Example: with imagesCount 3, a
     * saved 3 is removed because 3 > 2, while a saved 2 is kept.
     */
    private fun checkSelectedProductsImagePos(product: WeeklyDropProduct) {
        val imagePos = productsByImagePos[product.id]
        if (imagePos != null && imagePos > product.imagesCount - 1) {
            productsByImagePos.remove(product.id)
        }
    }

    /**
     * Linear search over the previous pairs, then the current pair; returns null when there is no
     * data or no match, and upcoming products are never searched.
     */
    private fun getPreviousCurrentProductById(productId: Long): WeeklyDropProduct? {
        if (products != null) {
            products!!.previousProducts!!.forEach {
                it.forEach {
                    if (it.id == productId) {
                        return it
                    }
                }
            }
            products!!.currentProduct.forEach {
                if (it.id == productId) {
                    return it
                }
            }
        }

        return null
    }

    /**
     * Resets both reference positions so the next idle landing is compared with item rather than
     * the old page.
     */
    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        RecyclerViewUtils.setScrollPositionMinimumScroll(list, item, smoothScroll)
        currentItemPrevPos = item
        currentItemPos = currentItemPrevPos
    }

    override fun getItemCount(): Int {
        // One position per previous pair, one for the current pair and one per upcoming pair.
        // Example: 4 previous and 3 upcoming give 8 positions, with the current page at position
        // 4.
        return if (products == null) 0 else products!!.previousProducts!!.size + 1 + products!!.nextProducts.size
    }

    /**
     * Side types take from their caches first, removing from the front; the current type is always
     * inflated, and an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId: Int
        if (viewType == ITEM_TYPE_PREVIOUS) {
            if (!previousHoldersCache.isEmpty()) {
                return previousHoldersCache.removeAt(0)
            } else {
                layoutId = R.layout.weekly_drop_product_item_previous_old
            }
        } else if (viewType == ITEM_TYPE_CURRENT) {
            layoutId = R.layout.weekly_drop_product_item_current_old
        } else if (viewType == ITEM_TYPE_NEXT) {
            if (!nextHoldersCache.isEmpty()) {
                return nextHoldersCache.removeAt(0)
            } else {
                layoutId = R.layout.weekly_drop_product_item_next_old
            }
        } else {
            throw RuntimeException()
        }

        val view = parent.inflate(layoutId, false)

        return if (viewType == ITEM_TYPE_PREVIOUS) {
            ProductPreviousViewHolder(view)
        } else if (viewType == ITEM_TYPE_CURRENT) {
            ProductCurrentViewHolder(view)
        } else if (viewType == ITEM_TYPE_NEXT) {
            ProductNextViewHolder(view)
        } else {
            throw RuntimeException()
        }
    }

    /**
     * Upcoming pairs are indexed after the previous pairs and the current page. Example: with 4
     * previous pairs, position 6 binds upcoming pair 6 - 4 - 1 = 1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == ITEM_TYPE_PREVIOUS) {
            (holder as ProductPreviousViewHolder).populate(position)
        } else if (type == ITEM_TYPE_CURRENT) {
            (holder as ProductCurrentViewHolder).populate()
        } else if (type == ITEM_TYPE_NEXT) {
            (holder as ProductNextViewHolder).populate(position - products!!.previousProducts!!.size - 1)
        }
    }

    /**
     * Refreshes the countdown and gift count as soon as a view appears, without waiting for the
     * next tick().
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        updateCounter(holder)
        updateGiftSentCount(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Drops queued loads for the recycled holder's two image views, so a deferred load for the old
     * binding does not run later.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ProductPreviousCurrentViewHolder) {
            imagesToLoad.remove(holder.viewProduct0.imageProduct)
            imagesToLoad.remove(holder.viewProduct1.imageProduct)
        } else if (holder is ProductNextViewHolder) {
            imagesToLoad.remove(holder.viewProduct0.imageProduct)
            imagesToLoad.remove(holder.viewProduct1.imageProduct)
        }
    }

    /**
     * Assumes products is non-null; the list only asks for types when getItemCount is above 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < products!!.previousProducts!!.size -> ITEM_TYPE_PREVIOUS
            position == products!!.previousProducts!!.size -> ITEM_TYPE_CURRENT
            else -> ITEM_TYPE_NEXT
        }
    }

    /**
     * Meant to be called periodically by the owner; it refreshes the countdowns of attached
     * children only, and does nothing while settling.
     */
    fun tick() {
        if (isCountersStarted) {
            for (i in 0 until list.childCount) {
                val child = list.getChildAt(i)
                val holder = list.getChildViewHolder(child)
                updateCounter(holder)
            }
        }
    }

    private fun updateCounter(holder: RecyclerView.ViewHolder) {
        if (holder is ProductCurrentViewHolder) {
            holder.updateCounter()
        } else if (holder is ProductNextViewHolder) {
            holder.updateCounter()
        }
    }

    private fun updateGiftSentCount(holder: RecyclerView.ViewHolder) {
        if (holder is ProductPreviousCurrentViewHolder) {
            holder.updateGiftSentCount()
        }
    }

    /**
     * Returns early when RecyclerViewUtils.checkInconsistency reports true. Otherwise it updates
     * the current page if it is attached; if it is not, items outside the visible ones are
     * notified so they rebind later.
     */
    fun updateCurrentProductSelection() {
        if (RecyclerViewUtils.checkInconsistency(list, this)) {
            return
        }

        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val holder = list.getChildViewHolder(child)
            if (holder is ProductCurrentViewHolder) {
                holder.updateProductSelection()
                return
            }
        }

        RecyclerViewUtils.notifyItemRangeChangedBeyondVisibleItems(list, this)
    }

    /**
     * Ignores unknown products and out-of-range indices. The index is stored before the
     * inconsistency check, so a later bind still shows it even when no visible card is patched.
     */
    fun updateProductImage(productId: Long, imagePos: Int) {
        val product = getPreviousCurrentProductById(productId)
        if (product == null || imagePos > product.imagesCount - 1) {
            return
        }

        productsByImagePos.put(productId, imagePos)

        if (RecyclerViewUtils.checkInconsistency(list, this)) {
            return
        }

        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val holder = list.getChildViewHolder(child)
            // A match on the first product updates the top card and a match on the second updates
            // the bottom card; only the first matching holder is touched.
            if (holder is ProductPreviousCurrentViewHolder) {
                if (holder.products[0].id == productId) {
                    holder.updateImageTop(imagePos)
                    return
                } else if (holder.products[1].id == productId) {
                    holder.updateImageBottom(imagePos)
                    return
                }
            }
        }

        RecyclerViewUtils.notifyItemRangeChangedBeyondVisibleItems(list, this)
    }

    /**
     * Loads at once while idle or dragging. While settling it cancels any Picasso request on the
     * view, clears it and queues the load, replacing an earlier queued load for the same view.
     */
    private fun loadImage(imageView: ImageView, url: String?, blur: Boolean) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            loadImageStaff(imageView, url, blur)
            imagesToLoad.remove(imageView)
        } else {
            ImageUtils.picasso.cancelRequest(imageView)
            imageView.setImageDrawable(null)

            imagesToLoad.put(imageView, Runnable {
                loadImageStaff(imageView, url, blur)
            })
        }
    }

    /**
     * The blurred variant also center-crops; a new placeholder drawable is created for each call.
     */
    private fun loadImageStaff(imageView: ImageView, url: String?, blur: Boolean) {
        if (blur) {
            ImageUtils.loadUrl(imageView, url, placeholder = ProductPlaceholderDrawable(list.context, false), centerTransformation = ImageUtils.CenterTransformation.CenterCrop, transformation = imageBlurTransformation)
        } else {
            ImageUtils.loadUrl(imageView, url, placeholder = ProductPlaceholderDrawable(list.context, false))
        }
    }

    /**
     * getGiftSentCount may return null, and then the product's own giftSentCount is shown.
     */
    interface Listener {
        fun showHintDropsDropDialogIfRequired(targetView: View)
        fun onProductInfoClicked(product: WeeklyDropProduct, selectedProductPos: Int, targetView: ImageView)
        fun onProductImageClicked(product: WeeklyDropProduct, selectedProductPos: Int, targetView: ImageView)
        fun onOrderDetailsClicked()
        fun onScrolled(dx: Int, dy: Int)
        fun isProductSelected(productId: Long): Boolean
        fun selectProduct(product: WeeklyDropProduct, isFirst: Boolean)
        fun getGiftSentCount(productId: Long): Int?
    }

    /**
     * A previous page shows a date pill taken from its first product's publishedTime and a
     * sold-out marker for each product that is not claimed.
     */
    inner class ProductPreviousViewHolder(view: View): ProductPreviousCurrentViewHolder(view) {
        @BindView(R.id.text_date) lateinit var textDate: TextView
        @BindView(R.id.image_sold_out_0) lateinit var imageSoldOut0: ImageView
        @BindView(R.id.image_sold_out_1) lateinit var imageSoldOut1: ImageView
        @BindView(R.id.view_product_0) lateinit var viewProduct0_: MainFragmentPreviousProductLayout
        @BindView(R.id.view_product_1) lateinit var viewProduct1_: MainFragmentPreviousProductLayout

        /**
         * textDate is already bound here because the base class init runs first, and ButterKnife
         * binds by the runtime class.
         */
        init {
            textDate.outlineProvider = object: ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Corner radius of half the height gives pill-shaped ends.
                    outline.setRoundRect(0, 0, view.width, view.height, view.height / 2f)
                }
            }
        }

        private fun populate(product: WeeklyDropProduct, imageSoldOut: ImageView) {
            imageSoldOut.visibility = if (product.isClaimed) View.GONE else View.VISIBLE
        }

        fun populate(index: Int) {
            super.populate(this@ProductsAdapterOld.products!!.previousProducts!![index])
            populate(products[0], imageSoldOut0)
            populate(products[1], imageSoldOut1)
            textDate.text = TimeUtils.calendarToString(products[0].publishedTime, TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH, true)
        }
    }

    /**
     * The countdown targets the first upcoming pair's publishedTime, so binding this page needs at
     * least one upcoming pair.
     */
    inner class ProductCurrentViewHolder(view: View): ProductPreviousCurrentViewHolder(view) {
        @BindView(R.id.view_counter) lateinit var viewCounter: CounterView
        @BindView(R.id.view_subscription_plate_0) lateinit var viewSubscriptionPlate0: MainFragmentCurrentProductSubscriptionPlate
        @BindView(R.id.view_subscription_plate_1) lateinit var viewSubscriptionPlate1: MainFragmentCurrentProductSubscriptionPlate
        @BindView(R.id.view_badge_0) lateinit var viewBadge0: PriceBadgeView
        @BindView(R.id.view_badge_1) lateinit var viewBadge1: PriceBadgeView
        @BindView(R.id.view_product_0_bg) lateinit var viewProduct0Bg: View
        @BindView(R.id.view_product_0) lateinit var viewProduct0_: MainFragmentCurrentProductLayoutOld
        @BindView(R.id.view_product_1_bg) lateinit var viewProduct1Bg: View
        @BindView(R.id.view_product_1) lateinit var viewProduct1_: MainFragmentCurrentProductLayoutOld

        private var publishedTime: Calendar? = null

        /**
         * The discount plate is shown only when a subscription exists, and deliveryDiscountPercent
         * must then be non-null; currency must already be set.
         */
        private fun populate(product: WeeklyDropProduct, viewSubscriptionPlate: MainFragmentCurrentProductSubscriptionPlate, viewBadge: PriceBadgeView) {
            viewSubscriptionPlate.visibility = if (premiumSubscription != null) View.VISIBLE else View.GONE
            if (viewSubscriptionPlate.visibility == View.VISIBLE) {
                viewSubscriptionPlate.setDeliveryDiscountPercent(premiumSubscription!!.deliveryDiscountPercent!!)
            }

            viewBadge.setPrice(product.price, currency!!)
        }

        fun populate() {
            super.populate(this@ProductsAdapterOld.products!!.currentProduct)
            publishedTime = this@ProductsAdapterOld.products!!.nextProducts[0][0].publishedTime
            populate(products[0], viewSubscriptionPlate0, viewBadge0)
            populate(products[1], viewSubscriptionPlate1, viewBadge1)
            updateProductSelection()
            updateCounter()
            // Asks the owner on every bind to show a hint anchored to the top product's image, if
            // required.
            listener.showHintDropsDropDialogIfRequired(viewProduct0_.imageProduct)
        }

        fun updateProductSelection() {
            updateProductSelection(products[0], viewProduct0Bg, viewProduct0_.imageMark)
            updateProductSelection(products[1], viewProduct1Bg, viewProduct1_.imageMark)
        }

        /**
         * Selection is queried from the listener each time, so calling this after the owner
         * changes selection is enough to redraw both cards.
         */
        private fun updateProductSelection(product: WeeklyDropProduct, viewProductBg: View, imageMark: ImageView) {
            viewProductBg.setBackgroundResource(if (listener.isProductSelected(product.id)) R.drawable.weekly_drop_product_current_selected_bg else R.drawable.weekly_drop_product_bg)
            imageMark.setImageResource(if (listener.isProductSelected(product.id)) R.drawable.weekly_drop_product_current_selected_mark else R.drawable.weekly_drop_product_current_unselected_mark)
        }

        fun updateCounter() {
            viewCounter.update(publishedTime)
        }

        /**
         * The top card reports isFirst as true and the bottom card reports false.
         */
        @OnClick(R.id.view_product_0)
        fun onProduct0Clicked() {
            listener.selectProduct(products[0], true)
        }

        @OnClick(R.id.view_product_1)
        fun onProduct1Clicked() {
            listener.selectProduct(products[1], false)
        }
    }

    /**
     * Upcoming page with two blurred images, descriptions and a countdown to its own first
     * product's publishedTime; it shares no base class with the other pages.
     */
    inner class ProductNextViewHolder(view: View): RecyclerView.ViewHolder(view) {
        @BindView(R.id.view_counter) lateinit var viewCounter: CounterView
        @BindView(R.id.view_product_0) lateinit var viewProduct0: MainFragmentNextProductLayoutOld
        @BindView(R.id.view_product_1) lateinit var viewProduct1: MainFragmentNextProductLayoutOld
        private lateinit var products: List<WeeklyDropProduct>

        init {
            ButterKnife.bind(this, view)
            view.outlineProvider = productItemOutlineProvider
        }

        fun populate(index: Int) {
            // products must be assigned before updateCounter, which reads products[0].
            products = this@ProductsAdapterOld.products!!.nextProducts[index]
            updateCounter()
            populate(products[0], viewProduct0)
            populate(products[1], viewProduct1)
        }

        private fun populate(product: WeeklyDropProduct, viewProduct: MainFragmentNextProductLayoutOld) {
            loadImage(viewProduct.imageProduct, product.imageUrl, true)
            viewProduct.textDescription.text = product.description
        }

        fun updateCounter() {
            viewCounter.update(products[0].publishedTime)
        }
    }

    /**
     * Shared base for previous and current pages, each with two product slots. Its init binds
     * views with ButterKnife and wires all clicks; the click lambdas read products when they fire,
     * so populate must have run first.
     */
    abstract inner class ProductPreviousCurrentViewHolder(view: View): RecyclerView.ViewHolder(view) {
        @BindView(R.id.view_claimed_0) lateinit var viewClaimed0: MainFragmentPreviousCurrentProductsClaimed
        @BindView(R.id.view_claimed_1) lateinit var viewClaimed1: MainFragmentPreviousCurrentProductsClaimed
        @BindView(R.id.view_product_0) lateinit var viewProduct0: MainFragmentPreviousCurrentProductLayoutOld
        @BindView(R.id.view_product_1) lateinit var viewProduct1: MainFragmentPreviousCurrentProductLayoutOld
        /**
         * -1 means no count shown yet, so the first update always writes the text.
         */
        private var giftsSentCountTop = -1
        private var giftsSentCountBottom = -1
        lateinit var products: List<WeeklyDropProduct>

        init {
            ButterKnife.bind(this, view)
            setThumbButtons(viewProduct0, 0)
            setThumbButtons(viewProduct1, 1)
            viewProduct0.textOrderDetails.setOnClickListener {
                listener.onOrderDetailsClicked()
            }
            viewProduct1.textOrderDetails.setOnClickListener {
                listener.onOrderDetailsClicked()
            }
            viewProduct0.textProductInfo.setOnClickListener {
                onProductInfoClicked(products[0], viewProduct0)
            }
            viewProduct1.textProductInfo.setOnClickListener {
                onProductInfoClicked(products[1], viewProduct1)
            }
            // An image tap opens the image for the listener, and on the current page it also
            // selects that product.
            viewProduct0.imageProduct.setOnClickListener {
                onProductImageClicked(products[0], viewProduct0)
                if (this is ProductCurrentViewHolder) {
                    (this as ProductCurrentViewHolder).onProduct0Clicked()
                }
            }
            viewProduct1.imageProduct.setOnClickListener {
                onProductImageClicked(products[1], viewProduct1)
                if (this is ProductCurrentViewHolder) {
                    (this as ProductCurrentViewHolder).onProduct1Clicked()
                }
            }

            // A long press on the card, image or info link opens product info, vibrates and
            // consumes the event.
            val onLongClickListener0 = View.OnLongClickListener {
                onProductInfoClicked(products[0], viewProduct0)
                CommonUtils.vibrateShortly()
                return@OnLongClickListener true
            }
            val onLongClickListener1 = View.OnLongClickListener {
                onProductInfoClicked(products[1], viewProduct1)
                CommonUtils.vibrateShortly()
                return@OnLongClickListener true
            }
            viewProduct0.setOnLongClickListener(onLongClickListener0)
            viewProduct1.setOnLongClickListener(onLongClickListener1)
            viewProduct0.imageProduct.setOnLongClickListener(onLongClickListener0)
            viewProduct1.imageProduct.setOnLongClickListener(onLongClickListener1)
            viewProduct0.textProductInfo.setOnLongClickListener(onLongClickListener0)
            viewProduct1.textProductInfo.setOnLongClickListener(onLongClickListener1)

            view.outlineProvider = productItemOutlineProvider
        }

        private fun onProductInfoClicked(product: WeeklyDropProduct, viewProduct: MainFragmentPreviousCurrentProductLayoutOld) {
            listener.onProductInfoClicked(product, viewProduct.selectedProductPos, viewProduct.imageProduct)
        }

        private fun onProductImageClicked(product: WeeklyDropProduct, viewProduct: MainFragmentPreviousCurrentProductLayoutOld) {
            listener.onProductImageClicked(product, viewProduct.selectedProductPos, viewProduct.imageProduct)
        }

        /**
         * The layout first moves its own selectedProductPos; onThumbButtonClicked then loads that
         * image and remembers the index.
         */
        private fun setThumbButtons(viewProduct: MainFragmentPreviousCurrentProductLayoutOld, index: Int) {
            viewProduct.imageThumbButtonLeft.setOnClickListener {
                viewProduct.onThumbButtonLeftClicked()
                onThumbButtonClicked(viewProduct, index)
            }
            viewProduct.imageThumbButtonRight.setOnClickListener {
                viewProduct.onThumbButtonRightClicked()
                onThumbButtonClicked(viewProduct, index)
            }
        }

        private fun onThumbButtonClicked(viewProduct: MainFragmentPreviousCurrentProductLayoutOld, index: Int) {
            val product = products[index]
            loadImage(viewProduct.imageProduct, product.getImageUrlByImagePos(viewProduct.selectedProductPos), false)
            productsByImagePos[product.id] = viewProduct.selectedProductPos
        }

        /**
         * Restores the saved index, defaulting to 0, into the indicators before loading the image
         * for the layout's selectedProductPos.
         */
        private fun populate(product: WeeklyDropProduct, viewProduct: MainFragmentPreviousCurrentProductLayoutOld, viewClaimed: MainFragmentPreviousCurrentProductsClaimed) {
            val selectedImagePos = productsByImagePos[product.id] ?: 0
            viewProduct.updateIndicators(product.imageUrls, selectedImagePos)

            loadImage(viewProduct.imageProduct, product.getImageUrlByImagePos(viewProduct.selectedProductPos), false)

            // A claimed product shows the claimed plate with its count and the order details link;
            // otherwise the info link shows, so exactly one of the two links is visible.
            viewClaimed.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
            if (viewClaimed.visibility == View.VISIBLE) {
                viewClaimed.setClaimedCount(product.claimedCount)
            }
            viewProduct.textName.text = product.name
            viewProduct.textOrderDetails.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
            viewProduct.textProductInfo.visibility = if (viewProduct.textOrderDetails.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        /**
         * Binds both slots from a list of at least two products and refreshes their gift counts.
         */
        fun populate(products: List<WeeklyDropProduct>) {
            this.products = products
            populate(products[0], viewProduct0, viewClaimed0)
            populate(products[1], viewProduct1, viewClaimed1)
            updateGiftSentCount()
        }

        fun updateImageTop(imagePos: Int) {
            updateSelectedImage(products[0], imagePos, viewProduct0)
        }

        fun updateImageBottom(imagePos: Int) {
            updateSelectedImage(products[1], imagePos, viewProduct1)
        }

        /**
         * Remembers the index, loads that image and moves the indicator, keeping all three
         * consistent.
         */
        private fun updateSelectedImage(product: WeeklyDropProduct, imagePos: Int, viewProduct: MainFragmentPreviousCurrentProductLayoutOld) {
            productsByImagePos[product.id] = imagePos
            loadImage(viewProduct.imageProduct, product.getImageUrlByImagePos(imagePos), false)
            viewProduct.selectIndicator(imagePos)
        }

        fun updateGiftSentCount() {
            updateGiftSentCountTop()
            updateGiftSentCountBottom()
        }

        fun updateGiftSentCountTop() {
            giftsSentCountTop = updateGiftSentCount(products[0], viewProduct0.textProductsSentCount, giftsSentCountTop)
        }

        fun updateGiftSentCountBottom() {
            giftsSentCountBottom = updateGiftSentCount(products[1], viewProduct1.textProductsSentCount, giftsSentCountBottom)
        }

        /**
         * Returns the count now shown and rebuilds the text only when it differs. Example: if the
         * last count was 12 and the listener gives 12, nothing changes; 13 rebuilds the text. The
         * number is followed by a space, the items string in the Roboto typeface, a non-breaking
         * space and the sent string.
         */
        private fun updateGiftSentCount(product: WeeklyDropProduct, viewTextProductsSentCount: FlexibleTextView, giftsSentCountCurrent: Int): Int {
            val giftSentCount = listener.getGiftSentCount(product.id) ?: product.giftSentCount
            if (giftsSentCountCurrent != giftSentCount) {
                viewTextProductsSentCount.text = SpannedStringBuilder(viewTextProductsSentCount.context)
                    .append(Formatter.formatIntegerNumber(giftSentCount)).appendSpace()
                    .append(R.string.weekly_drop_main_products_items_sent_items).setRobotoTypeface().append("\u00a0").unsetTypeface()
                    .append(R.string.weekly_drop_main_products_items_sent_sent)
                    .build()

                return giftSentCount
            } else {
                return giftsSentCountCurrent
            }
        }
    }
}

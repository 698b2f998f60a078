/*
 * Shows a weekly drop as a horizontal carousel that snaps one page at a time. Each page holds a
 * pair of products and is one of three kinds: past drops, the current drop, or upcoming drops
 * shown blurred. update stores the data and keeps any remembered image choices that still apply,
 * and the view holders read that shared state when they bind. Image loads made while the list is
 * settling are queued in imagesToLoad and run when scrolling goes idle or dragging begins. The
 * holders report clicks, buy taps and gift counts to Listener, and tick refreshes the countdowns
 * on screen.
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
import com.squareup.picasso.Transformation
import java.util.Calendar
import jp.wasabeef.picasso.transformations.BlurTransformation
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
import me.ralverex.ralverex.utils.TimeUtils

/**
 * Takes the RecyclerView it serves and sets that list up itself: layout manager, snapping,
 * decoration, scroll listener and pre-inflated holders. The caller only needs to attach the
 * adapter and call update.
 */
class ProductsAdapter(
    private val list: RecyclerView,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The three view types match the three page kinds, in list order: past pages, then the single
     * current page, then upcoming pages.
     */
    private val ITEM_TYPE_PREVIOUS = 0
    private val ITEM_TYPE_CURRENT = 1
    private val ITEM_TYPE_NEXT = 2
    /**
     * Baseline factor for CustomLinearLayoutManager. It is lowered by 2 while the user drags and
     * is not restored anywhere in this class.
     */
    private val EXTRA_LAYOUT_FACTOR = 1

    private var products: WeeklyDropProductsResponse.Products? = null
    private var currency: Currency? = null
    /**
     * Product id mapped to the image index the user last picked, so a rebound holder shows the
     * same image. update and updateProductImage prune it or check it against each product's
     * imagesCount.
     */
    private val productsByImagePos: MutableMap<Long, Int> = HashMap()
    /**
     * Access-ordered LinkedHashMap keyed by ImageView, so each view has at most one queued load
     * and re-queuing moves it to the end. Reverse iteration therefore runs the most recently
     * touched loads first.
     */
    private val imagesToLoad: MutableMap<ImageView, Runnable> = LinkedHashMap(16, 0.75f, true)
    /**
     * Holders inflated in init and handed out by onCreateViewHolder before any new inflation.
     */
    private val previousHoldersCache: MutableList<RecyclerView.ViewHolder> = ArrayList()
    private val nextHoldersCache: MutableList<RecyclerView.ViewHolder> = ArrayList()
    private val productItemOutlineProvider = ProductItemOutlineProvider()
    private val linearLayoutManager: CustomLinearLayoutManager
    private val snapHelper: SnapHelper
    private val imageBlurTransformation: Transformation
    private var scrollState: Int = 0
    private var premiumSubscription: PremiumSubscription? = null
    /**
     * Position last set through setCurrentItem. It is used only as the base for the analytics
     * distance.
     */
    private var currentItemPos: Int = 0
    /**
     * Last settled position reported to analytics. A settle at the same position is not reported
     * again.
     */
    private var currentItemPrevPos: Int = 0

    init {
        // Pool limits of 7, 1 and 7 match the 7 pre-inflated holders kept for each of the past and
        // upcoming types.
        list.recycledViewPool.setMaxRecycledViews(ITEM_TYPE_PREVIOUS, 7)
        list.recycledViewPool.setMaxRecycledViews(ITEM_TYPE_CURRENT, 1)
        list.recycledViewPool.setMaxRecycledViews(ITEM_TYPE_NEXT, 7)
        list.setHasFixedSize(true)
        linearLayoutManager = CustomLinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        linearLayoutManager.setExtraLayoutFactor(EXTRA_LAYOUT_FACTOR)
        linearLayoutManager.setScrollSpeedFactor(4)
        list.layoutManager = linearLayoutManager
        // PagerSnapHelper settles the carousel on one whole page after each fling or drag.
        snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(list)
        imageBlurTransformation = BlurTransformation(list.context, 25)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
                // Queued images may load only when the list is idle or dragging, the same states
                // in which loadImage loads at once.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    CommonUtils.postToMainThread(Runnable {
                        // State is checked again because it may have changed to settling before
                        // the posted runnable ran. In that case the queue is kept for the next
                        // transition.
                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            val keys = ArrayList(imagesToLoad.values)
                            val iterator = keys.listIterator(keys.size)
                            while (iterator.hasPrevious()) {
                                iterator.previous().run()
                            }
                            // Cleared after running so that no load runs twice.
                            imagesToLoad.clear()
                        }
                    })
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // With the baseline of 1, this passes -1 to the layout manager for the whole
                    // drag.
                    linearLayoutManager.setExtraLayoutFactor(EXTRA_LAYOUT_FACTOR - 2)
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val scrollPosition = RecyclerViewUtils.getScrollPosition(this@ProductsAdapter.list)
                    // Reports only when a page rests exactly in place (offset 0), not in the
                    // middle of a snap.
                    if (scrollPosition.scrollOffset == 0) {
                        val firstVisibleItemPosition = scrollPosition.firstVisibleItemPosition
                        if (firstVisibleItemPosition != currentItemPrevPos) {
                            // Distance is measured from currentItemPos, but direction is judged
                            // against currentItemPrevPos. Example: after setCurrentItem(5),
                            // settling on 3 reports previous with distance 2 and sets
                            // currentItemPrevPos to 3. Then settling on 4 reports next with
                            // distance |5-4| = 1.
                            val distance = Math.abs(currentItemPos - firstVisibleItemPosition)
                            if (firstVisibleItemPosition < currentItemPrevPos) {
                                //Analytics
                                App.injector.analytics.wdCarouselScrolledToPrevious(distance)
                            } else {
                                //Analytics
                                App.injector.analytics.wdCarouselScrolledToNext(distance)
                            }
                            currentItemPrevPos = firstVisibleItemPosition
                        }
                    }
                }
            }
        })
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // Adds the same horizontal gap on both sides of each page and a bottom margin.
            // Dimensions are read from resources on every call.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val decorationGap = this@ProductsAdapter.list.context.resources.getDimensionPixelSize(R.dimen.weekly_drop_product_list_decoration_gap)
                outRect.set(
                    decorationGap,
                    0,
                    decorationGap,
                    view.context.resources.getDimensionPixelSize(R.dimen.weekly_drop_product_item_card_outer_margin_bottom)
                )
            }
        })
        //Preloading view holders
        //Previous
        var step = 7
        // Builds 7 past-page holders ahead of time so the first scroll into past pages does not
        // inflate layouts.
        while (step > 0) {
            previousHoldersCache.add(
                ProductPreviousViewHolder(this.list.inflate(R.layout.weekly_drop_product_item_previous))
            )
            step--
        }
        //Next
        step = 7
        while (step > 0) {
            nextHoldersCache.add(
                ProductNextViewHolder(this.list.inflate(R.layout.weekly_drop_product_item_next))
            )
            step--
        }
    }

    /**
     * Replaces all data and rebinds every page. When products is non-null, previousProducts must
     * also be non-null because of the !! below. A null products empties the list and forgets all
     * remembered image choices.
     */
    fun update(products: WeeklyDropProductsResponse.Products?, currency: Currency, premiumSubscription: PremiumSubscription?) {
        this.products = products
        this.currency = currency
        this.premiumSubscription = premiumSubscription
        if (this.products == null) {
            productsByImagePos.clear()
        } else {
            val productIds: MutableSet<Long> = HashSet()
            for (previousProductList in this.products!!.previousProducts!!) {
                for (previousProduct in previousProductList) {
                    productIds.add(previousProduct.id)
                    checkSelectedProductsImagePos(previousProduct)
                }
            }
            // Only past and current product ids are gathered, so entries for upcoming products are
            // dropped by retainAll.
            for (currentProduct in this.products!!.currentProduct) {
                productIds.add(currentProduct.id)
                checkSelectedProductsImagePos(currentProduct)
            }
            // Removes remembered image positions for products that no longer appear.
            productsByImagePos.keys.retainAll(productIds)
        }
        notifyDataSetChanged()
    }

    /**
     * Forgets a remembered image index that is out of range for the product's current image count.
     * Example: imagesCount 3 and stored index 3 means 3 > 2, so it is removed; a stored index of 2
     * is kept.
     */
    private fun checkSelectedProductsImagePos(product: WeeklyDropProduct) {
        val selectedProductImagePos = productsByImagePos[product.id]
        if (selectedProductImagePos != null && selectedProductImagePos > product.imagesCount - 1) {
            productsByImagePos.remove(product.id)
        }
    }

    /**
     * Linear search over past groups and then the current pair. Upcoming products are never
     * returned, so image changes for them are ignored.
     */
    private fun getPreviousCurrentProductById(productId: Long): WeeklyDropProduct? {
        if (products != null) {
            for (previousProductList in products!!.previousProducts!!) {
                for (previousProduct in previousProductList) {
                    if (previousProduct.id == productId) {
                        return previousProduct
                    }
                }
            }
            for (currentProduct in products!!.currentProduct) {
                if (currentProduct.id == productId) {
                    return currentProduct
                }
            }
        }
        return null
    }

    /**
     * Sets both tracked positions to the target, so the programmatic scroll itself is not reported
     * as a user scroll when it settles.
     */
    fun setCurrentItem(position: Int, smoothScroll: Boolean) {
        RecyclerViewUtils.setScrollPositionMinimumScroll(list, position, smoothScroll)
        currentItemPrevPos = position
        currentItemPos = currentItemPrevPos
    }

    /**
     * One page per past group, one for the current pair, and one per upcoming group. Example: 3
     * past and 2 upcoming groups give 6 pages: positions 0–2 past, 3 current, 4–5 upcoming.
     */
    override fun getItemCount(): Int {
        return if (products == null) {
            0
        } else products!!.previousProducts!!.size + 1 + products!!.nextProducts.size
    }

    /**
     * Hands out a pre-inflated holder if one is left, taking from the front of the list. Once a
     * cache is empty, and always for the current type, it inflates a new layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE_PREVIOUS) {
            if (!previousHoldersCache.isEmpty()) {
                return previousHoldersCache.removeAt(0)
            }
        } else if (viewType == ITEM_TYPE_NEXT) {
            if (!nextHoldersCache.isEmpty()) {
                return nextHoldersCache.removeAt(0)
            }
        }
        var layoutResId: Int = 0
        when (viewType) {
            ITEM_TYPE_PREVIOUS -> layoutResId = R.layout.weekly_drop_product_item_previous
            ITEM_TYPE_CURRENT -> layoutResId = R.layout.weekly_drop_product_item_current
            ITEM_TYPE_NEXT -> layoutResId = R.layout.weekly_drop_product_item_next
            else -> throw RuntimeException()
        }
        val view = parent.inflate(layoutResId)
        when (viewType) {
            ITEM_TYPE_PREVIOUS -> return ProductPreviousViewHolder(view)
            ITEM_TYPE_CURRENT -> return ProductCurrentViewHolder(view)
            ITEM_TYPE_NEXT -> return ProductNextViewHolder(view)
            else -> throw RuntimeException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            ITEM_TYPE_PREVIOUS -> (holder as ProductPreviousViewHolder).populate(position)
            ITEM_TYPE_CURRENT -> (holder as ProductCurrentViewHolder).populate()
            // Converts the adapter position into an index into nextProducts. With 3 past groups,
            // position 5 becomes 5 - 3 - 1 = 1.
            ITEM_TYPE_NEXT -> (holder as ProductNextViewHolder).populate(position - this.products!!.previousProducts!!.size - 1)
        }
    }

    /**
     * Each time a page comes on screen its countdown and gift count are refreshed, because either
     * may have changed while it was off screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        updateCounter(holder)
        updateGiftSentCount(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Drops queued loads for the recycled holder's images so a stale URL is not loaded into a view
     * that is rebound later.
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
     * Assumes products is non-null. RecyclerView only asks for positions below getItemCount, which
     * is 0 when products is null.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < products!!.previousProducts!!.size) {
            return ITEM_TYPE_PREVIOUS
        } else if (position == products!!.previousProducts!!.size) {
            return ITEM_TYPE_CURRENT
        } else {
            return ITEM_TYPE_NEXT
        }
    }

    /**
     * Refreshes the countdown on every attached page. Only current and upcoming holders respond.
     */
    fun tick() {
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val holder = list.getChildViewHolder(child)
            updateCounter(holder)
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
     * Remembers an image index chosen elsewhere for a past or current product. It updates the
     * matching visible page in place; otherwise it falls back to
     * RecyclerViewUtils.notifyItemRangeChangedBeyondVisibleItems. Unknown products and indexes
     * past the last image are ignored.
     */
    fun updateProductImage(productId: Long, imagePos: Int) {
        val product = getPreviousCurrentProductById(productId)
        if (product == null || imagePos > product.imagesCount - 1) {
            return
        }
        // Stored before the consistency check, so a later bind uses the new index even when the
        // visible update is skipped.
        productsByImagePos[productId] = imagePos
        if (RecyclerViewUtils.checkInconsistency(list, this)) {
            return
        }
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            val holder = list.getChildViewHolder(child)
            if (holder is ProductPreviousCurrentViewHolder) {
                // A page holds a pair, so a match on index 0 updates the top product and a match
                // on index 1 the bottom one. The first match ends the search.
                if (holder.products!![0].id == productId) {
                    holder.updateImageTop(imagePos)
                    return
                } else if (holder.products!![1].id == productId) {
                    holder.updateImageBottom(imagePos)
                    return
                }
            }
        }
        RecyclerViewUtils.notifyItemRangeChangedBeyondVisibleItems(list, this)
    }

    /**
     * Loads at once when idle or dragging and removes any queued load for the view, so an older
     * queued URL cannot overwrite this one later.
     */
    private fun loadImage(view: ImageView, url: String, blur: Boolean) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            loadImageStaff(view, url, blur)
            imagesToLoad.remove(view)
        } else {
            // While the list is settling, the load is queued and run once scrolling stops
            val picasso = ImageUtils.picasso
            // Cancels Picasso's pending request and clears the drawable, so the view does not
            // finish loading or keep showing the previous item's image while its new load waits.
            picasso.cancelRequest(view)
            view.setImageDrawable(null)
            imagesToLoad[view] = Runnable { loadImageStaff(view, url, blur) }
        }
    }

    /**
     * Both branches show the same placeholder. Only blurred loads add center-crop and the
     * radius-25 blur transformation.
     */
    private fun loadImageStaff(view: ImageView, url: String, blur: Boolean) {
        if (blur) {
            ImageUtils.loadUrl(view, url, null, ProductPlaceholderDrawable(list.context, false), ImageUtils.CenterTransformation.CenterCrop, imageBlurTransformation)
        } else {
            ImageUtils.loadUrl(view, url, null, ProductPlaceholderDrawable(list.context, false))
        }
    }

    /**
     * The single current-drop page. It adds a countdown, subscription discount plates and price
     * badges to the shared past/current behaviour.
     */
    inner class ProductCurrentViewHolder(view: View) : ProductPreviousCurrentViewHolder(view) {

        @BindView(R.id.view_counter)
        lateinit var viewCounter: CounterView

        @BindView(R.id.view_subscription_plate_0)
        lateinit var viewSubscriptionPlate0: MainFragmentCurrentProductSubscriptionPlate

        @BindView(R.id.view_subscription_plate_1)
        lateinit var viewSubscriptionPlate1: MainFragmentCurrentProductSubscriptionPlate

        @BindView(R.id.view_badge_0)
        lateinit var viewBadge0: PriceBadgeView

        @BindView(R.id.view_badge_1)
        lateinit var viewBadge1: PriceBadgeView

        private var publishedTime: Calendar? = null

        /**
         * The discount plate is shown only when premiumSubscription is present, and
         * deliveryDiscountPercent must then be non-null. currency must have been set through
         * update before binding.
         */
        private fun populate(product: WeeklyDropProduct, plate: MainFragmentCurrentProductSubscriptionPlate, priceBadgeView: PriceBadgeView) {
            plate.visibility = if (premiumSubscription != null) View.VISIBLE else View.GONE
            if (plate.visibility == View.VISIBLE) {
                plate.setDeliveryDiscountPercent(premiumSubscription!!.deliveryDiscountPercent!!)
            }
            priceBadgeView.setPrice(product.price, currency!!)
        }

        fun populate() {
            super.populate(this@ProductsAdapter.products!!.currentProduct)
            // The countdown is given the published time of the first product in the first upcoming
            // group, so nextProducts must contain at least one group.
            publishedTime = this@ProductsAdapter.products!!.nextProducts[0][0].publishedTime
            populate(products!![0], viewSubscriptionPlate0, viewBadge0)
            populate(products!![1], viewSubscriptionPlate1, viewBadge1)
            updateCounter()
        }

        fun updateCounter() {
            viewCounter.update(publishedTime)
        }
    }

    /**
     * An upcoming page. Images are always blurred, only descriptions are shown, and there are no
     * click handlers.
     */
    inner class ProductNextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @BindView(R.id.view_counter)
        lateinit var viewCounter: CounterView

        @BindView(R.id.view_product_0)
        lateinit var viewProduct0: MainFragmentNextProductLayout

        @BindView(R.id.view_product_1)
        lateinit var viewProduct1: MainFragmentNextProductLayout

        private var products: List<WeeklyDropProduct>? = null

        /**
         * Outline clipping follows ProductItemOutlineProvider's rounded card corners.
         */
        init {
            ButterKnife.bind(this, view)
            view.outlineProvider = productItemOutlineProvider
        }

        fun populate(position: Int) {
            products = this@ProductsAdapter.products!!.nextProducts[position]
            populate(products!![0], viewProduct0)
            populate(products!![1], viewProduct1)
            updateCounter()
        }

        private fun populate(product: WeeklyDropProduct, layout: MainFragmentNextProductLayout) {
            loadImage(layout.imageProduct, product.imageUrl, true)
            layout.textDescription.text = product.description
        }

        fun updateCounter() {
            // Counts toward the published time of this group's first product, which requires
            // populate to have run first.
            viewCounter.update(products!![0].publishedTime)
        }
    }

    /**
     * Shared base for past and current pages, each showing two products stacked top (index 0) and
     * bottom (index 1). It handles image paging, click routing and gift counts.
     */
    abstract inner class ProductPreviousCurrentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @BindView(R.id.view_product_0)
        lateinit var viewProduct0: MainFragmentPreviousCurrentProductLayout
        @BindView(R.id.view_product_1)
        lateinit var viewProduct1: MainFragmentPreviousCurrentProductLayout

        @BindView(R.id.view_claimed_0)
        lateinit var viewClaimed0: MainFragmentPreviousCurrentProductsClaimed
        @BindView(R.id.view_claimed_1)
        lateinit var viewClaimed1: MainFragmentPreviousCurrentProductsClaimed

        var products: List<WeeklyDropProduct>? = null
            private set

        /**
         * Last gift count written to the text; -1 makes the first update write the text for any
         * non-negative count.
         */
        private var giftsSentCountTop: Int = -1
        private var giftsSentCountBottom: Int = -1

        init {
            ButterKnife.bind(this, view)
            setThumbButtons(viewProduct0, 0)
            setThumbButtons(viewProduct1, 1)
            viewProduct0.textOrderDetails.setOnClickListener { listener.onOrderDetailsClicked() }
            viewProduct1.textOrderDetails.setOnClickListener { listener.onOrderDetailsClicked() }
            // The listeners read products when clicked rather than when bound, so a reused holder
            // always acts on its current pair.
            viewProduct0.textBuy.setOnClickListener { listener.onProductBuyClicked(products!![0]) }
            viewProduct1.textBuy.setOnClickListener { listener.onProductBuyClicked(products!![1]) }
            viewProduct0.setOnClickListener { onProductClicked(products!![0], viewProduct0) }
            viewProduct1.setOnClickListener { onProductClicked(products!![1], viewProduct1) }
            // Returning true consumes the long press, so the normal click does not also fire.
            viewProduct0.setOnLongClickListener { onProductLongClicked(products!![0], viewProduct0); true }
            viewProduct1.setOnLongClickListener { onProductLongClicked(products!![1], viewProduct1); true }
            view.outlineProvider = productItemOutlineProvider
        }

        private fun onProductClicked(product: WeeklyDropProduct, layout: MainFragmentPreviousCurrentProductLayout) {
            listener.onProductClicked(product, layout.selectedProductPos, layout.imageProduct)
        }

        private fun onProductLongClicked(product: WeeklyDropProduct, layout: MainFragmentPreviousCurrentProductLayout) {
            onProductClicked(product, layout)
            CommonUtils.vibrateShortly()
        }

        /**
         * The layout changes its selectedProductPos first. onThumbButtonClicked then reads that
         * new value to choose the URL and remember it.
         */
        private fun setThumbButtons(layout: MainFragmentPreviousCurrentProductLayout, productPos: Int) {
            layout.imageThumbButtonLeft.setOnClickListener {
                layout.onThumbButtonLeftClicked()
                onThumbButtonClicked(layout, productPos)
            }
            layout.imageThumbButtonRight.setOnClickListener {
                layout.onThumbButtonRightClicked()
                onThumbButtonClicked(layout, productPos)
            }
        }

        private fun onThumbButtonClicked(layout: MainFragmentPreviousCurrentProductLayout, productPos: Int) {
            val product = products!![productPos]
            loadImage(layout.imageProduct, product.getImageUrlByImagePos(layout.selectedProductPos), false)
            productsByImagePos[product.id] = layout.selectedProductPos
        }

        /**
         * Sets products before the per-product binds and the gift count update, because both read
         * it.
         */
        fun populate(products: List<WeeklyDropProduct>) {
            this.products = products
            populate(products[0], viewProduct0, viewClaimed0)
            populate(products[1], viewProduct1, viewClaimed1)
            updateGiftSentCount()
        }

        private fun populate(product: WeeklyDropProduct, layout: MainFragmentPreviousCurrentProductLayout, claimedView: MainFragmentPreviousCurrentProductsClaimed) {
            // Products with no remembered choice start at image 0.
            val productSelectedImagePos = productsByImagePos[product.id] ?: 0
            layout.updateIndicators(product.imageUrls, productSelectedImagePos)
            // The URL comes from the layout's selectedProductPos after updateIndicators, so the
            // image matches the indicator state the layout ended up in.
            loadImage(layout.imageProduct, product.getImageUrlByImagePos(layout.selectedProductPos), false)
            claimedView.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
            if (claimedView.visibility == View.VISIBLE) {
                claimedView.setClaimedCount(product.claimedCount)
            }
            layout.textName.text = product.name
            layout.textOrderDetails.visibility = if (product.isClaimed) View.VISIBLE else View.GONE
            // Buy appears only on the current page and only when the order-details link is hidden,
            // meaning the product is not claimed.
            layout.textBuy.visibility = if (this is ProductCurrentViewHolder && layout.textOrderDetails.visibility != View.VISIBLE)
                View.VISIBLE
            else
                View.GONE
        }

        fun updateImageTop(imagePos: Int) {
            updateSelectedImage(products!![0], imagePos, viewProduct0)
        }

        fun updateImageBottom(imagePos: Int) {
            updateSelectedImage(products!![1], imagePos, viewProduct1)
        }

        /**
         * Used for selections made outside the holder. It stores the index, loads the image and
         * moves the indicator, without going through the thumb buttons.
         */
        private fun updateSelectedImage(product: WeeklyDropProduct, imagePos: Int, layout: MainFragmentPreviousCurrentProductLayout) {
            productsByImagePos[product.id] = imagePos
            loadImage(layout.imageProduct, product.getImageUrlByImagePos(imagePos), false)
            layout.selectIndicator(imagePos)
        }

        fun updateGiftSentCount() {
            updateGiftSentCountTop()
            updateGiftSentCountBottom()
        }

        fun updateGiftSentCountTop() {
            giftsSentCountTop = updateGiftSentCount(products!![0], viewProduct0.textProductsSentCount, giftsSentCountTop)
        }

        fun updateGiftSentCountBottom() {
            giftsSentCountBottom = updateGiftSentCount(products!![1], viewProduct1.textProductsSentCount, giftsSentCountBottom)
        }

        /**
         * A count from the listener takes priority over the product's own giftSentCount. The text
         * is rebuilt only when the count differs from the last one written. The non-breaking space
         * is added while the Roboto typeface is on.
         */
        private fun updateGiftSentCount(product: WeeklyDropProduct, textProductsSentCount: FlexibleTextView, oldGiftsSentCount: Int): Int {
            val giftsSentCount = listener.getGiftSentCount(product.id) ?: product.giftSentCount
            if (oldGiftsSentCount != giftsSentCount) {
                textProductsSentCount.text = SpannedStringBuilder(textProductsSentCount.context)
                    .append(Formatter.formatIntegerNumber(giftsSentCount))
                    .appendSpace()
                    .append(R.string.weekly_drop_main_products_items_sent_items)
                    .setRobotoTypeface()
                    .append("\u00A0")
                    .unsetTypeface()
                    .append(R.string.weekly_drop_main_products_items_sent_sent)
                    .build()
            }
            return giftsSentCount
        }
    }

    /**
     * A past-drop page. It adds a drop date and per-product sold-out badges.
     */
    inner class ProductPreviousViewHolder(view: View) : ProductPreviousCurrentViewHolder(view) {

        @BindView(R.id.text_date)
        lateinit var textDate: TextView

        @BindView(R.id.image_sold_out_0)
        lateinit var imageSoldOut0: ImageView

        @BindView(R.id.image_sold_out_1)
        lateinit var imageSoldOut1: ImageView

        init {
            // The date label gets its own outline, which reaches beyond the label's bounds.
            textDate.outlineProvider = ProductPreviousViewHolderOutlineProvider()
        }

        fun populate(position: Int) {
            super.populate(this@ProductsAdapter.products!!.previousProducts!![position])
            populate(products!![0], imageSoldOut0)
            populate(products!![1], imageSoldOut1)
            // The date shown is that of the first product in the pair.
            textDate.text = TimeUtils.calendarToString(products!![0].publishedTime, TimeUtils.HUMAN_DATE_FORMAT_DAY_MONTH, true)
        }

        private fun populate(product: WeeklyDropProduct, imageView: ImageView) {
            // The sold-out badge is the inverse of the claimed state: shown for unclaimed products
            // and hidden for claimed ones.
            imageView.visibility = if (!product.isClaimed) View.VISIBLE else View.GONE
        }
    }

    private inner class ProductPreviousViewHolderOutlineProvider : ViewOutlineProvider() {

        /**
         * Extends the rounded rect by outlineSideSize to the left and top, and by twice that below
         * (shl 1). Example: size 4 on a 100×40 label gives the rect (-4, -4, 100, 48). The right
         * edge stays at the view width.
         */
        override fun getOutline(view: View, outline: Outline) {
            val outlineSideSize = view.context.resources.getDimensionPixelSize(R.dimen.weekly_drop_product_item_text_date_outline_size)
            outline.setRoundRect(
                -outlineSideSize,
                -outlineSideSize,
                view.width,
                view.height + (outlineSideSize shl 1),
                view.context.resources.getDimension(R.dimen.weekly_drop_product_item_card_corner_radius)
            )
        }
    }

    private inner class ProductItemOutlineProvider : ViewOutlineProvider() {

        /**
         * Plain rounded rectangle covering the whole page, using the card corner radius.
         */
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(
                0,
                0, view.width,
                view.height,
                view.context.resources.getDimension(R.dimen.weekly_drop_product_item_card_corner_radius)
            )
        }
    }

    /**
     * Callbacks to the host. getGiftSentCount may return null, in which case the product's own
     * giftSentCount is shown.
     */
    interface Listener {
        fun onProductClicked(product: WeeklyDropProduct, imagePos: Int, image: ImageView)

        fun onProductBuyClicked(product: WeeklyDropProduct)

        fun onOrderDetailsClicked()

        fun getGiftSentCount(id: Long): Int?
    }
}

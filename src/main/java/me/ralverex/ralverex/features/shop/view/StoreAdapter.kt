/*
 * Builds the store home screen as one two-column grid. It holds an editors' choice carousel, two
 * drop rows, then a block per category: new arrivals, each entry of categories in order, and top
 * selling. Each block is a title row followed by product cards, or by a single progress row while
 * it has no products, and when banners are visible a subscription banner sits before blocks 0, 3,
 * 6 and so on. update rebuilds the per-category product states from the Listener, and
 * updateCategoryProducts applies one category's new page with row-level notifications. Every
 * position lookup repeats the same walk over the blocks, so it must match getItemCount.
 */
package me.ralverex.ralverex.features.shop.view

import android.graphics.Outline
import android.graphics.Rect
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.setBackgroundColorRes
import me.ralverex.ralverex.features.common.view.utils.setTextColorRes
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.Category
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProductsResponse
import me.ralverex.ralverex.utils.CommonUtils

/**
 * Owns the layout manager, spacing and scroll handling of the given RecyclerView, so the list must
 * not be given another layout manager or adapter logic elsewhere.
 */
class StoreAdapter(private val list: RecyclerView, private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Product state per category id, created or refreshed by update and read by every position walk
   * with !!, so each category in the walk must have an entry before counting or binding starts.
   */
  private val productsInCategories = HashMap<Long, AdapterProductsState>()
  /**
   * Remembers the view type handed out for a banner position; cleared in update whenever banner
   * visibility or the sync value changes, since banner positions shift then.
   */
  private val bannerTypeByAdapterPosition = HashMap<Int, Int>()

  /**
   * Stays null until the first update, and getItemCount returns 0 while it is null, so the
   * lateinit categories below are never read before they are set.
   */
  private var dropsProducts: WeeklyDropProductsResponse.Products? = null
  /**
   * Sync value from the last update; an unchanged value lets existing product states survive the
   * next update instead of being discarded.
   */
  private var categoriesSync = 0
  private lateinit var categories: List<Category>
  private lateinit var editorsChoiceCategory: Category
  private lateinit var newArrivalsCategory: Category
  private lateinit var topSellingCategory: Category
  private var isSubscriptionBannerVisible = false

  private val homeItemDropOutlineProvider: ViewOutlineProvider = HomeItemDropOutlineProvider()
  private val homeItemDropItemOutlineProvider: ViewOutlineProvider = HomeItemDropItemOutlineProvider()
  private val homeItemWeeklyDropOutlineProvider: ViewOutlineProvider = HomeItemWeeklyDropOutlineProvider()
  private val productItemOutlineProvider: ViewOutlineProvider = ProductItemOutlineProvider()

  /**
   * Banners appear before category blocks whose position is a multiple of this value: with 3,
   * before blocks 0, 3, 6 and so on.
   */
  private val BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER = 3

  /**
   * Counter that hands out consecutive view type ids 0 to 8 in declaration order; the ids only
   * need to be distinct.
   */
  private var itemTypeNumber = 0
  private val ITEM_TYPE_EDITORS_CHOICE = itemTypeNumber++
  private val ITEM_TYPE_DROPS = itemTypeNumber++
  private val ITEM_TYPE_WEEKLY_DROP = itemTypeNumber++
  private val ITEM_TYPE_CATEGORY_NEW_ARRIVALS_TITLE = itemTypeNumber++
  private val ITEM_TYPE_CATEGORY_TOP_SELLING_BY_CATEGORY_TITLE = itemTypeNumber++
  private val ITEM_TYPE_CATEGORY_TOP_SELLING_TITLE = itemTypeNumber++
  private val ITEM_TYPE_PRODUCT = itemTypeNumber++
  private val ITEM_TYPE_PROGRESS = itemTypeNumber++
  private val ITEM_TYPE_SUBSCRIPTION_BANNER = itemTypeNumber++

  private var listTopMargin = 0
  /**
   * Single result object reused by getCategoryAndProductForAdapterPosition on every call, so each
   * caller must read its fields before the next lookup.
   */
  private val categoryAndProductForPosition = CategoryAndProduct()


  /**
   * Sets up the grid, item spacing and scroll callbacks once for the lifetime of the adapter.
   */
  init {
    // Item changes from the adapter never resize the RecyclerView itself, so it can skip relayout
    // of its own bounds.
    list.setHasFixedSize(true)
    val gridLayoutManager = GridLayoutManager(list.context, 2)
    list.layoutManager = gridLayoutManager
    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        // Product cards take one of the two spans so they pair up side by side; every other row
        // spans the full width.
        return if (getItemViewType(position) == ITEM_TYPE_PRODUCT) 1 else 2
      }
    }

    // Spacing is computed from the view type and, for products, from their index inside the
    // category, so it follows the same walk as getItemViewType.
    list.addItemDecoration(object : RecyclerView.ItemDecoration() {
      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPos = parent.getChildAdapterPosition(view)
        // A view that is being removed has no adapter position and gets no offsets.
        if (adapterPos == RecyclerView.NO_POSITION) {
          return
        }
        val context = view.context
        // Base gap of 8dp; half of it, 4dp, goes on the inner side of each product card so two
        // cards are 8dp apart and 8dp from the list edges.
        val blockVerticalMargin = CommonUtils.dpToPx(context, 8)
        val blockVerticalMarginHalf = blockVerticalMargin / 2
        val itemViewType = getItemViewType(adapterPos)
        val isEditorsChoice = itemViewType == ITEM_TYPE_EDITORS_CHOICE
        val isDrop = itemViewType == ITEM_TYPE_DROPS
        val isWeeklyDrop = itemViewType == ITEM_TYPE_WEEKLY_DROP
        val isCategoryTitle = itemViewType == ITEM_TYPE_CATEGORY_NEW_ARRIVALS_TITLE ||
            itemViewType == ITEM_TYPE_CATEGORY_TOP_SELLING_TITLE ||
            itemViewType == ITEM_TYPE_CATEGORY_TOP_SELLING_BY_CATEGORY_TITLE
        val isSubscriptionBanner = itemViewType == ITEM_TYPE_SUBSCRIPTION_BANNER
        val isProgress = itemViewType == ITEM_TYPE_PROGRESS
        val isProductRightColumn = itemViewType == ITEM_TYPE_PRODUCT &&
            getCategoryAndProductForAdapterPosition(adapterPos).productInCategoryPos % 2 != 0
        val leftMargin = 0
        val topMargin = when {
          // The first row is pushed down by the margin supplied through setListTopMargin.
          isEditorsChoice -> listTopMargin
          // Without banners the new arrivals title follows the weekly drop row directly and gets
          // no gap; otherwise a title gets 20dp.
          isCategoryTitle -> if (itemViewType == ITEM_TYPE_CATEGORY_NEW_ARRIVALS_TITLE && !isBannersVisible) 0 else CommonUtils.dpToPx(view.context, 20)
          isDrop || isWeeklyDrop || isProgress -> 0
          // Position 3 is the banner before block 0, right after the three fixed rows, so it gets
          // no top gap; later banners get 20dp.
          isSubscriptionBanner -> if (adapterPos == 3) 0 else CommonUtils.dpToPx(view.context, 20)
          else -> blockVerticalMargin
        }
        val rightMargin = 0
        val bottomMargin = 0

        val isGridProductBlock = !isEditorsChoice &&
            !isDrop &&
            !isWeeklyDrop &&
            !isCategoryTitle &&
            !isSubscriptionBanner &&
            !isProgress
        // Example with 8dp base: index 0 gets left 8dp and right 4dp, index 1 gets left 4dp and
        // right 8dp; full-width rows get 0 on both sides.
        val leftGridMargin = if (!isGridProductBlock) leftMargin else if (isProductRightColumn) blockVerticalMarginHalf else blockVerticalMargin
        val rightGridMargin = if (!isGridProductBlock) rightMargin else if (isProductRightColumn) blockVerticalMargin else blockVerticalMarginHalf

        outRect.set(leftGridMargin, topMargin, rightGridMargin, bottomMargin)
      }
    })

    // Reports near-end scrolling and the category under the last visible row.
    list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val firstPos = gridLayoutManager.findFirstVisibleItemPosition()
        val lastPos = gridLayoutManager.findLastVisibleItemPosition()
        // Example: 40 items, first visible 30, last visible 36, so 6 visible; 36 >= 40 - 6 fires
        // onScrolledToBottom. It fires again on each later downward scroll event while this holds.
        val visibleItemsCount = lastPos - firstPos
        if (dy >= 0 && firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION &&
            lastPos >= gridLayoutManager.itemCount - visibleItemsCount
        ) {
          listener.onScrolledToBottom()
        }

        // The bounds check keeps the lookup walk inside the current item count; rows without a
        // category (fixed rows and banners) report null.
        if (lastPos != RecyclerView.NO_POSITION && lastPos < itemCount) {
          listener.onScrolled(getCategoryAndProductForAdapterPosition(lastPos).category)
        }
      }

      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          listener.onScrollStateIdle()
        }

        // While a fling settles, item moves jump instead of animating; any other state restores a
        // 250ms move animation. The animator must be non-null or !! throws.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
          list.itemAnimator!!.moveDuration = 0L
        } else {
          list.itemAnimator!!.moveDuration = 250L
        }
      }
    })
  }

  /**
   * Only a changed value triggers invalidateItemDecorations, which re-runs getItemOffsets so the
   * first row picks up the new top margin.
   */
  fun setListTopMargin(listTopMargin: Int) {
    if (listTopMargin == this.listTopMargin) {
      return
    }
    this.listTopMargin = listTopMargin
    list.invalidateItemDecorations()
  }

  /**
   * Replaces all store data and rebinds everything with notifyDataSetChanged. Product states are
   * kept for ids still present when categoriesSync matches the previous call, and dropped entirely
   * when it differs.
   */
  fun update(categoriesSync: Int, categories: List<Category>, editorsChoiceCategory: Category, newArrivalsCategory: Category, topSellingCategory: Category, products: WeeklyDropProductsResponse.Products, isSubscriptionBannerVisible: Boolean) {
    // Set first because the state refresh below and the rebind both walk the new list.
    this.categories = categories;
    // Compared against the previous sync before it is overwritten further down; moving the
    // assignment earlier would make this branch always true.
    if (this.categoriesSync == categoriesSync) {
      val validIds = LinkedHashSet<Long>()
      categories.forEach({ category -> validIds.add(category.id) })
      validIds.add(editorsChoiceCategory.id)
      validIds.add(newArrivalsCategory.id)
      validIds.add(topSellingCategory.id)

      // Removes states of categories that are no longer listed, so stale ids do not keep old
      // product pages.
      productsInCategories.keys.retainAll(validIds)

    } else {
      productsInCategories.clear()
    }
    // Each block, including editors' choice, gets its state created or refreshed from the Listener
    // before notifyDataSetChanged makes the list count and bind.
    categories.forEach({ category -> updateProductsInCategories(category) })
    updateProductsInCategories(editorsChoiceCategory)
    updateProductsInCategories(newArrivalsCategory)
    updateProductsInCategories(topSellingCategory)

    if (this.isSubscriptionBannerVisible != isSubscriptionBannerVisible || this.categoriesSync != categoriesSync) {
      bannerTypeByAdapterPosition.clear()
    }

    this.categoriesSync = categoriesSync
    this.editorsChoiceCategory = editorsChoiceCategory
    this.newArrivalsCategory = newArrivalsCategory
    this.topSellingCategory = topSellingCategory
    this.dropsProducts = products
    this.isSubscriptionBannerVisible = isSubscriptionBannerVisible
    notifyDataSetChanged()
  }

  /**
   * Creates a state for an unseen category id, or feeds the products into the existing state with
   * no carousel adapter to notify.
   */
  private fun updateProductsInCategories(category: Category) {
    val products = listener.getProductsInCategory(category)
    val existingProducts = productsInCategories[category.id]
    if (existingProducts == null) {
      productsInCategories[category.id] = AdapterProductsState(products)
    } else {
      existingProducts.update(products, null)
    }
  }

  /**
   * Valid only after update has run, because both the id and the map entry come from it.
   */
  private val editorsChoiceCategoryProducts: AdapterProductsState
    get() = productsInCategories[editorsChoiceCategory.id]!!


  private val isBannersVisible: Boolean
    get() = isSubscriptionBannerVisible


  /**
   * Applies one category's products to its state and notifies only the rows that changed. Unknown
   * ids and pages whose sync and page match the stored state are ignored.
   */
  fun updateCategoryProducts(categoryId: Long, productsInStore: ProductsInStore) {
    var existingProducts = productsInCategories[categoryId]
    if (existingProducts == null || list.isComputingLayout) { // while binding, the bound row takes the products itself
      return
    }
    if (existingProducts.isSyncAndCurrentPageEquals(productsInStore.sync, productsInStore.currentPage)) {
      return
    }
    // The editors' choice block is a single carousel row, so its products are pushed into the
    // attached carousel instead of into grid rows.
    if (categoryId == editorsChoiceCategory.id) {
      var shouldUpdateAdapter = false
      // RecyclerViewUtils.checkInconsistency reporting true sends the update down the full
      // row-change path instead of touching attached holders.
      if (RecyclerViewUtils.checkInconsistency(list, this)) {
        shouldUpdateAdapter = true
      } else {
        for (i in 0 until list.childCount) {
          val child = list.getChildAt(i)
          val holder = list.getChildViewHolder(child) as RecyclerView.ViewHolder
          if (holder is EditorsChoiceViewHolder) {
            // Updating through the holder's carousel adapter lets that adapter receive the change
            // directly, and the method returns so row 0 is not rebound.
            existingProducts.update(productsInStore, holder.adapter)
            holder.populateForUpdateCategoryProducts()
            return
          }
        }
        shouldUpdateAdapter = true
      }

      if (shouldUpdateAdapter) {
        // No attached carousel: the state is rebuilt from the existing one, stored under the same
        // id, updated, and row 0 is rebound to show it.
        existingProducts = AdapterProductsState(existingProducts)
        productsInCategories[categoryId] = existingProducts
        existingProducts.update(productsInStore, null)
        notifyItemChanged(0)
      }
    } else {
      // Products of a grid category start in the row right after its title; a category with no
      // title row in the current list is ignored.
      var adapterPosition = findCategoryTitleAdapterPosition(categoryId)
      if (adapterPosition == RecyclerView.NO_POSITION) {
        return
      }

      adapterPosition++
      val wasProductsEmptyOrNull = existingProducts.isProductsEmptyOrNull
      val prevProductsCount = existingProducts.productsCount
      val isMore = existingProducts.isPossibleToAdd(productsInStore.sync, productsInStore.currentPage)
      existingProducts.update(productsInStore, null)

      // Notifications use the size of the incoming list, so they only match getItemCount while the
      // state's productsCount equals that size after update.
      if (!productsInStore.products.isNullOrEmpty()) {
        val stateSize = productsInStore.products!!.size
        // The single progress row becomes the product rows. Example: title at 10, progress at 11,
        // 6 products arrive, so row 11 is removed and rows 11 to 16 are inserted.
        if (wasProductsEmptyOrNull) {
          notifyItemRemoved(adapterPosition)
          notifyItemRangeInserted(adapterPosition, stateSize)
        } else if (isMore) {
          // A further page appends after the old products. Example: 6 before, 12 now, products
          // starting at 11, so 6 rows are inserted at 17.
          notifyItemRangeInserted(adapterPosition + prevProductsCount, stateSize - prevProductsCount)
        } else {
          // Same page replaced: the count difference is removed or inserted at the first product
          // row, then all current rows are marked changed. Example: 6 before and 4 now removes 2
          // rows at 11 and changes rows 11 to 14.
          if (stateSize < prevProductsCount) {
            notifyItemRangeRemoved(adapterPosition, prevProductsCount - stateSize)
          } else if (stateSize > prevProductsCount) {
            notifyItemRangeInserted(adapterPosition, stateSize - prevProductsCount)
          }
          notifyItemRangeChanged(adapterPosition, stateSize)
        }
      } else if (!wasProductsEmptyOrNull) {
        notifyItemRangeRemoved(adapterPosition, prevProductsCount)
        notifyItemInserted(adapterPosition)
      }
    }
  }

  /**
   * Example: 2 categories with 4 and 0 products, new arrivals with 6, top selling with 0, banners
   * visible: 5 + 2 titles, then 4 + 1 + 6 + 1, then (3 + 2 + 1) / 3 = 2 banners, 21 rows in total.
   */
  override fun getItemCount(): Int {
    if (dropsProducts == null) {
      return 0
    }
    // Three fixed rows plus one title for each category, new arrivals and top selling, which is 5
    // + categories.size.
    var itemCount = 5 + categories.size
    for (category in categories) {
      itemCount += getProductsCount(category)
    }
    itemCount += getProductsCount(newArrivalsCategory)
    itemCount += getProductsCount(topSellingCategory)

    // Banners sit before every block whose position is a multiple of 3, and blocks run from 0 to
    // categories.size + 1; this division counts those positions.
    if (isBannersVisible) {
      val bannersCount = (3 + categories.size + 1) / BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER
      itemCount += bannersCount
    }

    return itemCount
  }

  /**
   * An empty or null product list still takes one row for the progress indicator. The category
   * must have a state, or !! throws.
   */
  private fun getProductsCount(category: Category): Int {
    val categoryProducts = productsInCategories[category.id]
    return if (categoryProducts!!.isProductsEmptyOrNull) 1 else categoryProducts.productsCount
  }

  override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
    var itemLayoutId = 0
    when (itemType) {
      ITEM_TYPE_EDITORS_CHOICE -> itemLayoutId = R.layout.home_item_editors_choice
      ITEM_TYPE_DROPS -> itemLayoutId = R.layout.home_item_drop
      ITEM_TYPE_WEEKLY_DROP -> itemLayoutId = R.layout.home_item_weekly_drop
      // Both simple title types share one layout; their holders differ only in the icon and the
      // category they show.
      ITEM_TYPE_CATEGORY_NEW_ARRIVALS_TITLE, ITEM_TYPE_CATEGORY_TOP_SELLING_TITLE -> itemLayoutId = R.layout.home_item_title
      ITEM_TYPE_PRODUCT -> itemLayoutId = R.layout.store_product_item
      ITEM_TYPE_PROGRESS -> itemLayoutId = R.layout.home_item_progress
      ITEM_TYPE_CATEGORY_TOP_SELLING_BY_CATEGORY_TITLE -> itemLayoutId = R.layout.home_item_top_selling_by_category_title
      ITEM_TYPE_SUBSCRIPTION_BANNER -> itemLayoutId = R.layout.home_item_subscription_banner
      else -> throw RuntimeException()
    }

    val view = parent.inflate(itemLayoutId)
    return when (itemType) {
      ITEM_TYPE_EDITORS_CHOICE -> EditorsChoiceViewHolder(view)
      ITEM_TYPE_DROPS -> DropsViewHolder(view)
      ITEM_TYPE_WEEKLY_DROP -> WeeklyDropViewHolder(view)
      ITEM_TYPE_CATEGORY_NEW_ARRIVALS_TITLE -> CategoryNewArrivalsTitleViewHolder(view)
      ITEM_TYPE_CATEGORY_TOP_SELLING_BY_CATEGORY_TITLE -> CategoryTopSellingByCategoryTitleViewHolder(view)
      ITEM_TYPE_CATEGORY_TOP_SELLING_TITLE -> CategoryTopSellingTitleViewHolder(view)
      ITEM_TYPE_PRODUCT -> ProductViewHolder(view)
      ITEM_TYPE_SUBSCRIPTION_BANNER -> SubscriptionBannerViewHolder(view)
      ITEM_TYPE_PROGRESS -> ProgressViewHolder(view)
      else -> throw RuntimeException()
    }
  }

  /**
   * Block position 0 is new arrivals, categories.size + 1 is top selling, and positions between
   * map to categories[position - 1]. Example with 3 categories: 1, 2 and 3 map to indices 0, 1 and
   * 2, and 4 is top selling.
   */
  private fun getCategoryByCategoryPosition(position: Int): Category {
    return when (position) {
      0 -> newArrivalsCategory
      categories.size + 1 -> topSellingCategory
      else -> categories[position - 1]
    }
  }

  /**
   * Walks the blocks in display order, advancing adapterPos one row at a time until it reaches the
   * requested position. The position must be below getItemCount, or the walk runs past the last
   * block and categories is indexed out of range.
   */
  override fun getItemViewType(adapterPosition: Int): Int {
    var adapterPos = 0

    // Rows 0, 1 and 2 are always editors' choice, drops and weekly drop, whatever the data.
    if (adapterPosition == adapterPos++) {
      return ITEM_TYPE_EDITORS_CHOICE
    }
    if (adapterPosition == adapterPos++) {
      return ITEM_TYPE_DROPS
    }
    if (adapterPosition == adapterPos++) {
      return ITEM_TYPE_WEEKLY_DROP
    }

    var categoryPosition = 0
    while (true) {
      // Reduces to categoryPosition % 3 == 0, so a banner row precedes blocks 0, 3, 6 and so on
      // when banners are visible.
      if (isBannersVisible && (1 + categoryPosition + (BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER - 1)) % BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER == 0) {
        if (adapterPosition == adapterPos++) {
          //Reuse the same banner type for the same position
          return bannerTypeByAdapterPosition[adapterPosition] ?: ITEM_TYPE_SUBSCRIPTION_BANNER.also { bannerTypeByAdapterPosition[adapterPosition] = it };
        }
      }
      val category = getCategoryByCategoryPosition(categoryPosition)
      if (adapterPosition == adapterPos++) {
        // The title type depends on which block this is; every listed category uses the
        // top-selling-by-category title.
        return when (category) {
          newArrivalsCategory -> ITEM_TYPE_CATEGORY_NEW_ARRIVALS_TITLE
          topSellingCategory -> ITEM_TYPE_CATEGORY_TOP_SELLING_TITLE
          else -> ITEM_TYPE_CATEGORY_TOP_SELLING_BY_CATEGORY_TITLE
        }
      }

      val categoryProducts = productsInCategories[category.id]!!
      if (categoryProducts.isProductsEmptyOrNull) {
        if (adapterPosition == adapterPos++) {
          return ITEM_TYPE_PROGRESS
        }
      } else {
        // Example: a block whose first product row is 12 with 5 products covers rows 12 to 16;
        // position 14 is a product, and position 17 skips ahead to the next block.
        val lastProductPos = adapterPos + categoryProducts.productsCount - 1
        if (adapterPosition <= lastProductPos) {
          return ITEM_TYPE_PRODUCT
        } else {
          adapterPos += categoryProducts.productsCount
        }
      }

      categoryPosition++;
    }
  }

  /**
   * Runs the same walk as getItemViewType and fills the shared result. Title and progress rows get
   * their category with a null product; banners get a null category; products also get their index
   * within the category.
   */
  private fun getCategoryAndProductForAdapterPosition(adapterPosition: Int): CategoryAndProduct {
    val result = categoryAndProductForPosition
    // Starts after the three fixed rows, which have no category.
    var adapterPos = 3

    if (adapterPosition < adapterPos) {
      //Editors choice, drops, weekly drop
      result.category = null
      result.product = null
      result.productInCategoryPos = -1
      return result
    }

    var categoryPosition = 0
    while (true) {
      // Cleared at every block so a banner row returns with no category or product from an earlier
      // block.
      result.category = null
      result.product = null
      result.productInCategoryPos = RecyclerView.NO_POSITION
      if (isBannersVisible && (1 + categoryPosition + (BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER - 1)) % BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER == 0) {
        if (adapterPosition == adapterPos++) {
          return result
        }
      }

      val category = getCategoryByCategoryPosition(categoryPosition)
      result.category = category
      if (adapterPosition == adapterPos++) {
        return result
      }

      val categoryProducts = productsInCategories[category.id]!!
      if (categoryProducts.isProductsEmptyOrNull) {
        if (adapterPosition == adapterPos++) {
          return result
        }
      } else {
        val lastProductPos = adapterPos + categoryProducts.productsCount - 1
        if (adapterPosition <= lastProductPos) {
          // Index of the product inside its category; the spacing decoration reads its parity to
          // pick the column.
          result.productInCategoryPos = adapterPosition - adapterPos
          result.product = categoryProducts.getProduct(result.productInCategoryPos)
          return result
        } else {
          adapterPos += categoryProducts.productsCount
        }
      }

      categoryPosition++
    }
  }

  /**
   * Skips through blocks by their full size instead of row by row, and returns the title row of
   * the matching block. Editors' choice is not part of this walk, and an id that no block carries
   * ends at itemCount with NO_POSITION.
   */
  private fun findCategoryTitleAdapterPosition(categoryId: Long): Int {
    var adapterPosition = 3

    var categoryPosition = 0
    while (adapterPosition < itemCount) {
      if (isBannersVisible && (1 + categoryPosition + (BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER - 1)) % BLOCKS_COUNT_BEFORE_SUBSCRIPTION_BANNER == 0) {
        adapterPosition++
      }
      val category = getCategoryByCategoryPosition(categoryPosition)

      if (category.id == categoryId) {
        return adapterPosition
      }

      val categoryProducts = productsInCategories[category.id]!!
      if (categoryProducts.isProductsEmptyOrNull) {
        // An empty block is its title plus one progress row.
        adapterPosition += 2
      } else {
        adapterPosition += 1 + categoryProducts.productsCount
      }

      categoryPosition++;
    }
    return RecyclerView.NO_POSITION
  }

  /**
   * Maps a category id to a row to scroll to. The editors' choice id or 0 gives row 0, -1 gives
   * row 1 (drops), -2 gives row 2 (weekly drop), and any other id goes to its block title. Before
   * the first update there is no row.
   */
  fun findCategoryAdapterPosition(categoryId: Long): Int {
    if (dropsProducts == null) {
      return RecyclerView.NO_POSITION
    } else if (categoryId == editorsChoiceCategory.id || categoryId == 0L) {
      return 0
    } else if (categoryId == -1L) {
      return 1
    } else if (categoryId == -2L) {
      return 2
    } else {
      return findCategoryTitleAdapterPosition(categoryId)
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Dispatches on the holder's view type; rows tied to a category get it from the shared lookup
    // result.
    when (holder.itemViewType) {
      ITEM_TYPE_EDITORS_CHOICE -> (holder as EditorsChoiceViewHolder).populate()
      ITEM_TYPE_DROPS -> (holder as DropsViewHolder).populate()
      ITEM_TYPE_WEEKLY_DROP -> (holder as WeeklyDropViewHolder).populate()
      ITEM_TYPE_CATEGORY_NEW_ARRIVALS_TITLE -> (holder as CategoryNewArrivalsTitleViewHolder).populate()
      ITEM_TYPE_CATEGORY_TOP_SELLING_TITLE -> (holder as CategoryTopSellingTitleViewHolder).populate()
      ITEM_TYPE_CATEGORY_TOP_SELLING_BY_CATEGORY_TITLE -> {
        (holder as CategoryTopSellingByCategoryTitleViewHolder).populate(getCategoryAndProductForAdapterPosition(position).category!!)
      }
      ITEM_TYPE_PRODUCT -> {
        // Fills the shared result, which the next line reads directly instead of using the return
        // value.
        getCategoryAndProductForAdapterPosition(position)
        (holder as ProductViewHolder).populate(categoryAndProductForPosition.category!!, categoryAndProductForPosition.product!!)
      }
      ITEM_TYPE_PROGRESS -> {
        (holder as ProgressViewHolder).populate(getCategoryAndProductForAdapterPosition(position).category!!)
      }
      // The banner has nothing to bind; its click handler is wired when the holder is created.
      ITEM_TYPE_SUBSCRIPTION_BANNER -> {}
    }
  }

  /**
   * Cart state and counters are re-read on every attach, so a row returning from the view cache
   * shows current values without a full rebind.
   */
  override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
    when (holder.itemViewType) {
      ITEM_TYPE_EDITORS_CHOICE -> (holder as EditorsChoiceViewHolder).updateIsProductInCart()
      ITEM_TYPE_DROPS, ITEM_TYPE_WEEKLY_DROP -> updateCounter(holder)
      ITEM_TYPE_PRODUCT -> (holder as ProductViewHolder).updateIsProductInCart()
    }
  }

  /**
   * The carousel inside the editors' choice row is told its row was recycled.
   */
  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    if (holder.itemViewType == ITEM_TYPE_EDITORS_CHOICE) {
      (holder as EditorsChoiceViewHolder).adapter.onViewRecycled()
    }
  }

  /**
   * Refreshes counters of attached rows only; detached rows catch up in onViewAttachedToWindow.
   */
  fun updateCounter() {
    for (i in 0 until list.childCount) {
      val child = list.getChildAt(i)
      val holder = list.getChildViewHolder(child) as RecyclerView.ViewHolder
      updateCounter(holder)
    }
  }

  private fun updateCounter(holder: RecyclerView.ViewHolder) {
    if (holder is DropsViewHolder) {
      holder.updateCounter()
    } else if (holder is WeeklyDropViewHolder) {
      holder.updateCounter()
    }
  }

  /**
   * Refreshes the cart buttons of attached product cards and of the carousel.
   */
  fun updateIsProductsInCart() {
    for (i in 0 until list.childCount) {
      val child = list.getChildAt(i)
      val holder = list.getChildViewHolder(child) as RecyclerView.ViewHolder
      if (holder is EditorsChoiceViewHolder) {
        holder.updateIsProductInCart()
      } else if (holder is ProductViewHolder) {
        holder.updateIsProductInCart()
      }
    }
  }

  /**
   * Hosts the horizontal carousel for editors' choice and relays its product, cart and indicator
   * events to the store Listener.
   */
  inner class EditorsChoiceViewHolder(view: View) : RecyclerView.ViewHolder(view), EditorsChoiceProductsCarouselAdapter.Listener {
    val adapter: EditorsChoiceProductsCarouselAdapter
    /**
     * Set by populate from the editors' choice state; populateForUpdateCategoryProducts and
     * updateIndicators read it, so populate must run first.
     */
    private lateinit var state: AdapterProductsState

    @BindView(R.id.viewProgress)
    lateinit var viewProgress: View

    @BindView(R.id.list)
    lateinit var list: RecyclerView

    @BindView(R.id.imageThumbButtonLeft)
    lateinit var imageThumbButtonLeft: ImageView

    @BindView(R.id.imageThumbButtonRight)
    lateinit var imageThumbButtonRight: ImageView

    @BindView(R.id.viewIndicators)
    lateinit var viewIndicators: View

    @BindView(R.id.viewIndicator0)
    lateinit var viewIndicator0: View

    @BindView(R.id.viewIndicator1)
    lateinit var viewIndicator1: View

    @BindView(R.id.viewIndicator2)
    lateinit var viewIndicator2: View

    @BindView(R.id.viewIndicator3)
    lateinit var viewIndicator3: View

    @BindView(R.id.viewSelectorThumbButtonLeft)
    lateinit var viewSelectorThumbButtonLeft: View

    @BindView(R.id.viewSelectorThumbButtonRight)
    lateinit var viewSelectorThumbButtonRight: View

    init {
      ButterKnife.bind(this, view)
      adapter = EditorsChoiceProductsCarouselAdapter(list, this)
      list.adapter = adapter
    }

    /**
     * Shows the progress view while the state has no products, and hides the arrows, selectors and
     * indicators until it has some.
     */
    fun populateForUpdateCategoryProducts() {
      viewProgress.visibility = if (state.isProductsEmptyOrNull) View.VISIBLE else View.GONE
      val contentVisibility = if (viewProgress.visibility == View.VISIBLE) View.GONE else View.VISIBLE
      viewIndicators.visibility = contentVisibility
      imageThumbButtonLeft.visibility = contentVisibility
      imageThumbButtonRight.visibility = contentVisibility
      viewSelectorThumbButtonLeft.visibility = contentVisibility
      viewSelectorThumbButtonRight.visibility = contentVisibility
      if (viewProgress.visibility != View.VISIBLE) {
        updateIndicators()
      }
    }

    /**
     * Binds the shared editors' choice state to the carousel. When the state has never received
     * products, the Listener is asked to supply them; a null answer leaves the progress view
     * showing.
     */
    fun populate() {
      state = editorsChoiceCategoryProducts
      if (state.isProductsNull) {
        val products = listener.initProductsInCategory(editorsChoiceCategory)
        if (products != null) {
          state.update(products, null)
        }
      }
      adapter.populate(state)
      populateForUpdateCategoryProducts()
    }

    @OnClick(R.id.imageThumbButtonLeft)
    fun onThumbButtonLeftClicked() {
      adapter.onThumbButtonLeftClicked()
    }

    @OnClick(R.id.imageThumbButtonRight)
    fun onThumbButtonRightClicked() {
      adapter.onThumbButtonRightClicked()
    }

    /**
     * Four indicator dots: the one matching the carousel's first visible position is solid white
     * and the rest are dimmed. A first position of 4 or more dims all of them.
     */
    override fun updateIndicators() {
      val firstItemPos = state.firstVisibleItemPosition
      viewIndicator0.setBackgroundColorRes(if (firstItemPos == 0) R.color.white else R.color.white_24per)
      viewIndicator1.setBackgroundColorRes(if (firstItemPos == 1) R.color.white else R.color.white_24per)
      viewIndicator2.setBackgroundColorRes(if (firstItemPos == 2) R.color.white else R.color.white_24per)
      viewIndicator3.setBackgroundColorRes(if (firstItemPos == 3) R.color.white else R.color.white_24per)
    }

    fun updateIsProductInCart() {
      adapter.updateIsProductInCart()
    }

    override fun onProductInfoClicked(product: ProductInStore, imageView: ImageView) {
      listener.onProductClicked(product, editorsChoiceCategory, imageView)
    }

    override fun onCartAddClicked(product: ProductInStore) {
      listener.onCartAddClicked(product, editorsChoiceCategory)
    }

    override fun onProceedToCartClicked() {
      listener.onProceedToCartClicked()
    }

    override fun isProductInCart(productId: Long): Boolean {
      return listener.isProductInCart(productId)
    }
  }

  /**
   * Shows the first two products of the current drop side by side with a countdown to the next
   * drop.
   */
  inner class DropsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @BindView(R.id.viewProduct0)
    lateinit var viewProduct0: View

    @BindView(R.id.imageProduct0)
    lateinit var imageProduct0: ImageView

    @BindView(R.id.textName0)
    lateinit var textName0: TextView

    @BindView(R.id.textSubtotalPrice0)
    lateinit var textSubtotalPrice0: TextView

    @BindView(R.id.textPrice0)
    lateinit var textPrice0: TextView

    @BindView(R.id.viewProduct1)
    lateinit var viewProduct1: View

    @BindView(R.id.imageProduct1)
    lateinit var imageProduct1: ImageView

    @BindView(R.id.textName1)
    lateinit var textName1: TextView

    @BindView(R.id.textSubtotalPrice1)
    lateinit var textSubtotalPrice1: TextView

    @BindView(R.id.textPrice1)
    lateinit var textPrice1: TextView

    @BindView(R.id.viewCounter)
    lateinit var viewCounter: HomeDropsCounterView

    private lateinit var product0: WeeklyDropProduct
    private lateinit var product1: WeeklyDropProduct

    /**
     * Both the whole card and each product tile are clipped to the rounded outline.
     */
    init {
      ButterKnife.bind(this, view);
      view.outlineProvider = homeItemDropOutlineProvider
      view.clipToOutline = true

      viewProduct0.outlineProvider = homeItemDropItemOutlineProvider
      viewProduct0.clipToOutline = true

      viewProduct1.outlineProvider = homeItemDropItemOutlineProvider
      viewProduct1.clipToOutline = true
    }

    /**
     * Needs at least two entries in currentProduct, since indexes 0 and 1 are read directly.
     */
    fun populate() {
      product0 = dropsProducts!!.currentProduct[0]
      product1 = dropsProducts!!.currentProduct[1]

      ImageUtils.loadUrl(imageProduct0, product0.imageUrl, ProductPlaceholderDrawable(list.context, false, imageProduct0))
      ImageUtils.loadUrl(imageProduct1, product1.imageUrl, ProductPlaceholderDrawable(list.context, false, imageProduct1))

      textName0.text = product0.name
      textName1.text = product1.name

      // A product without a subtotal shows ShopUtils.ZERO_PRICE in that field; the regular price
      // is shown struck through.
      textSubtotalPrice0.text = Formatter.formatPriceWithoutFraction(if (product0.hasSubtotalPrice()) product0.subtotalPrice!! else ShopUtils.ZERO_PRICE, App.injector.currency)
      textSubtotalPrice1.text = Formatter.formatPriceWithoutFraction(if (product1.hasSubtotalPrice()) product1.subtotalPrice!! else ShopUtils.ZERO_PRICE, App.injector.currency)

      textPrice0.text = SpannedStringBuilder(textPrice0.context).setStrikethrough().appendPriceWithoutFraction(product0.price, App.injector.currency).build()
      textPrice1.text = SpannedStringBuilder(textPrice1.context).setStrikethrough().appendPriceWithoutFraction(product1.price, App.injector.currency).build()

      updateCounter()
    }

    /**
     * Counts toward the publish time of the first product in the first group of nextProducts,
     * which must exist.
     */
    fun updateCounter() {
      viewCounter.update(dropsProducts!!.nextProducts[0][0].publishedTime)
    }

    /**
     * Tapping the tile, long-pressing it or tapping its info area all end in the same Listener
     * call; long presses also vibrate.
     */
    @OnClick(R.id.viewProduct0)
    fun onProduct0Clicked() {
      onProductInfo0Clicked()
    }

    @OnLongClick(R.id.viewProduct0)
    fun onProduct0LongClicked() {
      onProductInfo0LongClicked()
    }

    @OnLongClick(R.id.viewProductInfo0)
    fun onProductInfo0LongClicked() {
      onProductInfo0Clicked()
      CommonUtils.vibrateShortly()
    }

    @OnClick(R.id.viewProductInfo0)
    fun onProductInfo0Clicked() {
      listener.onProductClicked(product0, imageProduct0)
    }

    @OnClick(R.id.viewProduct1)
    fun onProduct1Clicked() {
      onProductInfo1Clicked()
    }

    @OnLongClick(R.id.viewProduct1)
    fun onProduct1LongClicked() {
      onProductInfo1LongClicked()
    }

    @OnLongClick(R.id.viewProductInfo1)
    fun onProductInfo1LongClicked() {
      onProductInfo1Clicked()
      CommonUtils.vibrateShortly()
    }

    @OnClick(R.id.viewProductInfo1)
    fun onProductInfo1Clicked() {
      listener.onProductClicked(product1, imageProduct1)
    }
  }

  /**
   * Shows the single weekly drop product with the number of days until it expires.
   */
  inner class WeeklyDropViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @BindView(R.id.imageProduct)
    lateinit var imageProduct: ImageView

    @BindView(R.id.textDaysLeft)
    lateinit var textDaysLeft: TextView

    @BindView(R.id.textName)
    lateinit var textName: TextView

    @BindView(R.id.textSubtotalPrice)
    lateinit var textSubtotalPrice: TextView

    @BindView(R.id.textPrice)
    lateinit var textPrice: TextView

    private lateinit var product: WeeklyDropProduct

    init {
      ButterKnife.bind(this, view)
      view.outlineProvider = homeItemWeeklyDropOutlineProvider
      view.clipToOutline = true
    }

    fun populate() {
      // Requires weeklyProduct0 to be present, or !! throws during binding.
      product = dropsProducts!!.weeklyProduct0!!

      ImageUtils.loadUrl(imageProduct, product.imageUrl, ProductPlaceholderDrawable(list.context, false, imageProduct))

      textName.text = product.name

      textSubtotalPrice.text = Formatter.formatPriceWithoutFraction(if (product.hasSubtotalPrice()) product.subtotalPrice!! else ShopUtils.ZERO_PRICE, App.injector.currency)
      textPrice.text = SpannedStringBuilder(textPrice.context).setStrikethrough().appendPriceWithoutFraction(product.price, App.injector.currency).build()

      updateCounter()
    }

    /**
     * Called from populate and on attach, so product is always set by then. Remaining time below
     * zero is clamped to 0, and anything under a day shows the last-day text.
     */
    fun updateCounter() {
      var millis = product.expiredTime!!.timeInMillis - CommonUtils.getCurrentTimeMillis()
      if (millis < 0L) {
        millis = 0L
      }
      if (millis < DateUtils.DAY_IN_MILLIS) {
        textDaysLeft.setText(R.string.home_item_weekly_drop_last_day)
      } else {
        // Whole days, rounded down: 2.5 days left shows 2 days left.
        val daysCount = (millis / DateUtils.DAY_IN_MILLIS).toInt()
        textDaysLeft.text = textDaysLeft.context.resources.getQuantityString(R.plurals.home_item_weekly_drop_days_left, daysCount, Formatter.formatIntegerNumber(daysCount))
      }
    }

    @OnClick(R.id.viewProduct)
    fun onProductClicked() {
      onProductInfoClicked()
    }

    @OnLongClick(R.id.viewProduct)
    fun onProductLongClicked() {
      onProductInfoLongClicked()
    }

    @OnLongClick(R.id.viewProductInfo0)
    fun onProductInfoLongClicked() {
      onProductInfoClicked()
      CommonUtils.vibrateShortly()
    }

    @OnClick(R.id.viewProductInfo0)
    fun onProductInfoClicked() {
      listener.onProductClicked(product, imageProduct)
    }
  }

  /**
   * The icon is set once when the holder is created because it never changes; binding only sets
   * the name.
   */
  inner class CategoryNewArrivalsTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @BindView(R.id.textName)
    lateinit var textName: TextView

    init {
      ButterKnife.bind(this, view)
      textName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_category_new_arrivals, 0, 0, 0)
    }

    fun populate() {
      textName.text = newArrivalsCategory.nameClean
    }
  }

  inner class CategoryTopSellingTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @BindView(R.id.textName)
    lateinit var textName: TextView

    init {
      ButterKnife.bind(this, view)
      textName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_category_top_selling, 0, 0, 0)
    }

    fun populate() {
      textName.text = topSellingCategory.nameClean
    }
  }

  /**
   * Title for a listed category, showing its cleaned name and its image.
   */
  inner class CategoryTopSellingByCategoryTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @BindView(R.id.imageCategory)
    lateinit var imageCategory: ImageView

    @BindView(R.id.textName)
    lateinit var textName: TextView

    init {
      ButterKnife.bind(this, view)
    }

    fun populate(category: Category) {
      textName.text = category.nameClean
      ImageUtils.loadUrl(imageCategory, category.imageUrl)
    }
  }

  /**
   * Grid card for one product in a category, with discount badge, prices and an add-to-cart button
   * that becomes proceed-to-cart.
   */
  inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @BindView(R.id.imageProduct)
    lateinit var imageProduct: ImageView

    @BindView(R.id.textName)
    lateinit var textName: TextView

    @BindView(R.id.textDiscount)
    lateinit var textDiscount: TextView

    @BindView(R.id.textSubtotalPrice)
    lateinit var textSubtotalPrice: TextView

    @BindView(R.id.textPrice)
    lateinit var textPrice: TextView

    @BindView(R.id.textCartAdd)
    lateinit var textCartAdd: TextView

    private lateinit var category: Category
    private lateinit var product: ProductInStore
    /**
     * Cached by updateIsProductInCart so a button tap can choose between adding and proceeding.
     */
    private var isProductInCart = false

    init {
      ButterKnife.bind(this, view)
      view.outlineProvider = productItemOutlineProvider
      view.clipToOutline = true
    }

    fun populate(category: Category, product: ProductInStore) {
      this.category = category
      this.product = product

      ImageUtils.loadUrl(imageProduct, product.imageUrl, ProductPlaceholderDrawable(list.context, false, imageProduct))

      // The sign is flipped for display, so a value of 30 shows as "-30%". Without a subtotal or a
      // price there is no discount to show.
      if (product.hasSubtotalPrice() && !ShopUtils.isPriceZero(product.price)) {
        textDiscount.visibility = View.VISIBLE
        textDiscount.text = Formatter.formatIntegerNumber(-ShopUtils.getDiscountPercents(product.subtotalPrice!!, product.price)) + "%"
      } else {
        textDiscount.visibility = View.GONE
      }

      textName.text = product.name

      // Missing subtotal shows ShopUtils.ZERO_PRICE; the regular price is shown struck through, as
      // on the drop cards.
      val subtotalPriceSafe = if (product.hasSubtotalPrice()) product.subtotalPrice!! else ShopUtils.ZERO_PRICE
      textSubtotalPrice.text = Formatter.formatPrice(subtotalPriceSafe, App.injector.currency)
      textPrice.text = SpannedStringBuilder(textPrice.context).setStrikethrough().appendPrice(product.price, App.injector.currency).build()

      updateIsProductInCart()
    }

    @OnClick(R.id.viewProduct)
    fun onProductClicked() {
      listener.onProductClicked(product, category, imageProduct)
    }

    @OnLongClick(R.id.viewProduct)
    fun onProductLongClicked() {
      onProductClicked()
      CommonUtils.vibrateShortly()
    }

    @OnClick(R.id.textCartAdd)
    fun onCartAddClicked() {
      // A product already in the cart opens the cart instead of being added again.
      if (isProductInCart) {
        listener.onProceedToCartClicked()
      } else {
        listener.onCartAddClicked(product, category)
      }
    }

    /**
     * Asks the Listener for the product's cart state and restyles the button in its
     * non-editors-choice style.
     */
    fun updateIsProductInCart() {
      isProductInCart = listener.isProductInCart(product.id)
      updateCartAdd(textCartAdd, isProductInCart, false)
    }
  }

  /**
   * Stands in for a category's products and requests them once bound.
   */
  inner class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun populate(category: Category) {
      // Posted so the request runs after the current layout pass; updateCategoryProducts ignores
      // calls made while the list is computing layout. A null result leaves the progress row in
      // place.
      list.post({
        val products = listener.initProductsInCategory(category)
        if (products != null) {
          updateCategoryProducts(category.id, products)
        }
      })
    }
  }

  /**
   * Full-width banner card clipped like a product card, whose button reports to the Listener.
   */
  inner class SubscriptionBannerViewHolder(view: View): RecyclerView.ViewHolder(view) {
    init {
      ButterKnife.bind(this, view)
      view.outlineProvider = productItemOutlineProvider
      view.clipToOutline = true
    }

    @OnClick(R.id.viewSubscriptionBannerButton)
    fun onSubscriptionBannerClicked() {
      listener.onSubscriptionBannerClickedFromAdapter()
    }
  }

  /**
   * Rounds the corners of a store card by the product item corner radius.
   */
  private open class ProductItemOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
      outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.store_product_item_corner_radius))
    }
  }

  /**
   * Uses the same rounded outline as the product card; each row kind has its own provider
   * instance.
   */
  private class HomeItemDropOutlineProvider : ProductItemOutlineProvider()

  private class HomeItemDropItemOutlineProvider : ProductItemOutlineProvider()

  private class HomeItemWeeklyDropOutlineProvider : ProductItemOutlineProvider()

  /**
   * Mutable result of the position lookup, shared across calls instead of allocated per lookup.
   */
  private class CategoryAndProduct {
    var category: Category? = null
    var product: ProductInStore? = null
    /**
     * Index inside the category for product rows; NO_POSITION for titles, progress rows and
     * banners, and -1 for the three fixed rows.
     */
    var productInCategoryPos: Int = 0
  }

  /**
   * Supplies product data and cart state and receives taps and scroll events; the adapter calls it
   * on the UI thread from binding, clicks and scroll callbacks.
   */
  interface Listener {
    fun onProductClicked(product: ProductInStore, category: Category, imageView: ImageView)
    fun onProductClicked(product: WeeklyDropProduct, imageView: ImageView)
    fun onCartAddClicked(product: ProductInStore, category: Category)
    fun onProceedToCartClicked()
    fun isProductInCart(productId: Long): Boolean
    fun onScrolledToBottom()
    fun onScrollStateIdle()
    fun onScrolled(category: Category?)
    /**
     * Must return a value for every category, because update stores it as that category's state.
     */
    fun getProductsInCategory(category: Category): ProductsInStore
    /**
     * May return null when nothing is available yet; the row then stays in its progress state.
     */
    fun initProductsInCategory(category: Category): ProductsInStore?
    fun onSubscriptionBannerClickedFromAdapter()
  }

  companion object {

    /**
     * Styles a cart button for either the carousel or a grid card. Carousel buttons always use
     * white text; grid buttons use white once the product is in the cart and blue before. The
     * label switches between add and proceed.
     */
    fun updateCartAdd(textCartAdd: TextView, isProductInCart: Boolean, isEditorsChoice: Boolean) {
      if (isEditorsChoice) {
        textCartAdd.setBackgroundResource(if (isProductInCart) R.drawable.home_editors_choice_product_cart_proceed_bg else R.drawable.home_editors_choice_product_cart_add_bg)
      } else {
        textCartAdd.setBackgroundResource(if (isProductInCart) R.drawable.home_item_drop_product_info_bg else R.drawable.store_product_cart_add_bg)
      }
      textCartAdd.setTextColorRes(if (isProductInCart || isEditorsChoice) R.color.white else R.color.blue31)
      textCartAdd.setText(if (isProductInCart) R.string.cart_proceed else R.string.cart_add)
    }
  }
}

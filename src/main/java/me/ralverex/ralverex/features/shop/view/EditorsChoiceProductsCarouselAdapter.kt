/*
 * Drives a horizontal product row, one item a page, whose position lives in an
 * AdapterProductsState that the listener reads too. populate installs a state and scrolls to its
 * stored position. The thumb buttons step that position with wrap-around and report it at once,
 * while a finished swipe is read back from the layout manager when scrolling goes idle and
 * reported only if it changed. Items carry the same discount, prices and cart button as the store
 * grid, with the cart state refreshed on bind, on attach and in updateIsProductInCart.
 */
package me.ralverex.ralverex.features.shop.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.utils.CommonUtils

/**
 * The editors choice row of the store: one product a page, swiped or moved by the thumb buttons.
 * The first visible product is kept in the state, which the row's indicators read.
 */
class EditorsChoiceProductsCarouselAdapter(private val list: RecyclerView, private val listener: Listener) :
    RecyclerView.Adapter<EditorsChoiceProductsCarouselAdapter.ProductViewHolder>() {

    interface Listener {
        fun updateIndicators()
        fun onProductInfoClicked(product: ProductInStore, imageView: ImageView)
        fun onCartAddClicked(product: ProductInStore)
        fun onProceedToCartClicked()
        fun isProductInCart(productId: Long): Boolean
    }

    private val layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
    /**
     * Null until the first populate; getItemCount is 0 then, so nothing is bound and the !! in
     * onBindViewHolder is not reached.
     */
    private var state: AdapterProductsState? = null

    init {
        list.layoutManager = layoutManager
        // Snaps each swipe to one item.
        PagerSnapHelper().attachToRecyclerView(list)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reading only when idle skips the in-between positions seen mid-swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateFirstVisibleItemPosition()
                }
            }
        })
    }

    fun populate(state: AdapterProductsState) {
        this.state = state
        notifyDataSetChanged()
        if (!state.isProductsEmptyOrNull) {
            // The stored position is clamped to the current products: 7 with 5 products scrolls to
            // 4. An empty state skips the scroll.
            RecyclerViewUtils.setScrollPosition(list, state.firstVisibleItemPosition.coerceIn(0, state.productsCount - 1), 0)
        }
    }

    /**
     * The row leaves the screen: the position it shows is kept for the next populate.
     */
    fun onViewRecycled() {
        // Stopping first makes the read below see where the row stands now, not a point mid-fling.
        list.stopScroll()
        updateFirstVisibleItemPosition()
    }

    fun onThumbButtonLeftClicked() {
        scrollBy(-1)
    }

    fun onThumbButtonRightClicked() {
        scrollBy(1)
    }

    /**
     * Moves one product, wrapping around at both ends.
     */
    private fun scrollBy(step: Int) {
        val state = state ?: return
        if (state.isProductsEmptyOrNull) {
            return
        }
        val count = state.productsCount
        // Adding count keeps the left side non-negative, since Kotlin's % keeps its sign: with 5
        // products, -1 from 0 gives (0 - 1 + 5) % 5 = 4, and +1 from 4 gives 10 % 5 = 0.
        val position = (state.firstVisibleItemPosition + step + count) % count
        // Stored before the smooth scroll runs, so the indicators change at once; when scrolling
        // goes idle, updateFirstVisibleItemPosition reports again only if the layout shows a
        // different item.
        state.firstVisibleItemPosition = position
        list.smoothScrollToPosition(position)
        listener.updateIndicators()
    }

    private fun updateFirstVisibleItemPosition() {
        val state = state ?: return
        // NO_POSITION when no item is fully on screen; the stored position is then left as it is.
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (position != RecyclerView.NO_POSITION && position != state.firstVisibleItemPosition) {
            state.firstVisibleItemPosition = position
            listener.updateIndicators()
        }
    }

    /**
     * Only views on screen; the others refresh in onViewAttachedToWindow or on bind.
     */
    fun updateIsProductInCart() {
        for (i in 0 until list.childCount) {
            (list.getChildViewHolder(list.getChildAt(i)) as ProductViewHolder).updateIsProductInCart()
        }
    }

    override fun getItemCount(): Int = state?.productsCount ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductViewHolder(parent.inflate(R.layout.store_product_item))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.populate(state!!.getProduct(position))
    }

    override fun onViewAttachedToWindow(holder: ProductViewHolder) {
        holder.updateIsProductInCart()
    }

    inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageProduct: ImageView = view.findViewById(R.id.imageProduct)
        private val textName: TextView = view.findViewById(R.id.textName)
        private val textDiscount: TextView = view.findViewById(R.id.textDiscount)
        private val textSubtotalPrice: TextView = view.findViewById(R.id.textSubtotalPrice)
        private val textPrice: TextView = view.findViewById(R.id.textPrice)
        private val textCartAdd: TextView = view.findViewById(R.id.textCartAdd)

        private var product: ProductInStore? = null
        private var isProductInCart = false

        init {
            view.setOnClickListener { product?.let { listener.onProductInfoClicked(it, imageProduct) } }
            // Long press does what a tap does, plus a short vibration; true consumes it, so no tap
            // follows.
            view.setOnLongClickListener {
                product?.let { listener.onProductInfoClicked(it, imageProduct) }
                CommonUtils.vibrateShortly()
                true
            }
            textCartAdd.setOnClickListener {
                val product = product ?: return@setOnClickListener
                if (isProductInCart) listener.onProceedToCartClicked() else listener.onCartAddClicked(product)
            }
        }

        fun populate(product: ProductInStore) {
            this.product = product
            ImageUtils.loadUrl(imageProduct, product.imageUrl, ProductPlaceholderDrawable(list.context, false, imageProduct))
            textName.text = product.name
            // The discount shows only for a product sold below its price.
            if (product.hasSubtotalPrice() && !ShopUtils.isPriceZero(product.price)) {
                textDiscount.visibility = View.VISIBLE
                textDiscount.text = Formatter.formatIntegerNumber(-ShopUtils.getDiscountPercents(product.subtotalPrice!!, product.price)) + "%"
            } else {
                textDiscount.visibility = View.GONE
            }
            // Without a subtotal this reads ShopUtils.ZERO_PRICE; price is always set below with
            // setStrikethrough.
            textSubtotalPrice.text = Formatter.formatPrice(if (product.hasSubtotalPrice()) product.subtotalPrice!! else ShopUtils.ZERO_PRICE, App.injector.currency)
            textPrice.text = SpannedStringBuilder(textPrice.context).setStrikethrough().appendPrice(product.price, App.injector.currency).build()
            updateIsProductInCart()
        }

        fun updateIsProductInCart() {
            val product = product ?: return
            isProductInCart = listener.isProductInCart(product.id)
            // The third argument is true here and false in CategoryAdapter for the same button.
            StoreAdapter.updateCartAdd(textCartAdd, isProductInCart, true)
        }
    }
}

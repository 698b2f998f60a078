package me.ralverex.ralverex.features.spin_and_win.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.RecyclerViewUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.ProductPlaceholderDrawable
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.features.shop.view.StoreAdapter

/**
 * The products of the spin-and-win category on the Buy 2 items screen: a two-column grid of store
 * product cards, loaded page by page, with a progress row at the end while more pages may come.
 * A card's button adds its product to the cart, or removes it once it is there.
 */
class Buy2ItemsProductsAdapter(private val list: RecyclerView, private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var sync: Int? = null
    private var products: List<ProductInStore> = emptyList()
    private var isLastPage = false

    init {
        val layoutManager = GridLayoutManager(list.context, 2)
        // Products take one of the two columns; the progress row spans both.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (getItemViewType(position) == ITEM_TYPE_PRODUCT) 1 else 2
        }
        list.layoutManager = layoutManager

        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listener.onScrolled()

                // The next page is asked for once the progress row comes into view.
                val lastPos = layoutManager.findLastVisibleItemPosition()
                if (!isLastPage && lastPos != RecyclerView.NO_POSITION && lastPos >= itemCount - 1) {
                    listener.onScrolledToBottom()
                }
            }
        })
    }

    /**
     * A new sync means the list was reloaded from its first page, so every row is replaced;
     * otherwise the products loaded since the last call are appended. A page shorter than
     * pageSize is the last one. The coupon discount is shown by the screen, not by the cards.
     */
    fun update(sync: Int, currentPage: Int?, pageSize: Int, products: List<ProductInStore>, discountInDollars: Int) {
        val oldSize = this.products.size
        val wasLastPage = isLastPage
        val isReloaded = this.sync != sync || products.size < oldSize

        this.sync = sync
        this.products = ArrayList(products)
        isLastPage = currentPage == null || products.size < (currentPage + 1) * pageSize

        if (isReloaded) {
            notifyDataSetChanged()
            return
        }
        if (products.size > oldSize) {
            notifyItemRangeInserted(oldSize, products.size - oldSize)
        }
        // The progress row sits after the products, so it moved to the new end before it goes.
        if (!wasLastPage && isLastPage) {
            notifyItemRemoved(products.size)
        }
    }

    fun updateIsProductsInCart() {
        for (i in 0 until list.childCount) {
            val holder = list.getChildViewHolder(list.getChildAt(i))
            if (holder is ProductViewHolder) {
                holder.updateIsProductInCart()
            }
        }
        RecyclerViewUtils.notifyItemRangeChangedBeyondVisibleItems(list, this)
    }

    override fun getItemCount(): Int = products.size + if (isLastPage) 0 else 1

    override fun getItemViewType(position: Int): Int =
        if (position < products.size) ITEM_TYPE_PRODUCT else ITEM_TYPE_PROGRESS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == ITEM_TYPE_PRODUCT) {
            ProductViewHolder(parent.inflate(R.layout.store_product_item))
        } else {
            object : RecyclerView.ViewHolder(parent.inflate(R.layout.home_item_progress)) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductViewHolder) {
            holder.populate(products[position])
            // The first card anchors the screen's finger hint.
            if (position == 0) {
                listener.onFirstProductViewPopulated(holder.itemView)
            }
        }
    }

    inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageProduct: ImageView = view.findViewById(R.id.imageProduct)
        private val textDiscount: TextView = view.findViewById(R.id.textDiscount)
        private val textName: TextView = view.findViewById(R.id.textName)
        private val textSubtotalPrice: TextView = view.findViewById(R.id.textSubtotalPrice)
        private val textPrice: TextView = view.findViewById(R.id.textPrice)
        private val textCartAdd: TextView = view.findViewById(R.id.textCartAdd)

        private lateinit var product: ProductInStore
        private var isProductInCart = false

        init {
            view.setOnClickListener { listener.onProductClicked(product, imageProduct) }
            textCartAdd.setOnClickListener {
                if (isProductInCart) {
                    listener.onCartRemoveClicked(product)
                } else {
                    listener.onCartAddClicked(product)
                }
            }
        }

        fun populate(product: ProductInStore) {
            this.product = product

            ImageUtils.loadUrl(imageProduct, product.imageUrl, ProductPlaceholderDrawable(list.context, false, imageProduct))

            textName.text = product.name

            // As on the store cards: the subtotal is the price paid and the price is struck
            // through, with the discount between them; without a subtotal only the price shows.
            textDiscount.isVisible = product.hasSubtotalPrice()
            textPrice.isVisible = product.hasSubtotalPrice()
            if (product.hasSubtotalPrice()) {
                textDiscount.text = Formatter.formatIntegerNumber(-ShopUtils.getDiscountPercents(product.subtotalPrice!!, product.price)) + "%"
                textSubtotalPrice.text = Formatter.formatPrice(product.subtotalPrice, App.injector.currency)
                textPrice.text = SpannedStringBuilder(textPrice.context).setStrikethrough().appendPrice(product.price, App.injector.currency).build()
            } else {
                textSubtotalPrice.text = Formatter.formatPrice(product.price, App.injector.currency)
            }

            updateIsProductInCart()
        }

        fun updateIsProductInCart() {
            isProductInCart = listener.isProductInCart(product.id)
            StoreAdapter.updateCartAdd(textCartAdd, isProductInCart, false)
            if (isProductInCart) {
                textCartAdd.setText(R.string.buy_2_items_remove_from_cart)
            }
        }
    }

    interface Listener {
        fun isProductInCart(productId: Long): Boolean
        fun onCartAddClicked(product: ProductInStore)
        fun onCartRemoveClicked(product: ProductInStore)
        fun onProductClicked(product: ProductInStore, imageView: ImageView)
        fun onScrolledToBottom()
        fun onScrolled()
        fun onFirstProductViewPopulated(view: View)
    }

    companion object {
        private const val ITEM_TYPE_PRODUCT = 0
        private const val ITEM_TYPE_PROGRESS = 1
    }
}

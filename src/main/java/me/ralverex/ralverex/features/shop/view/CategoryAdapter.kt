/*
 * Shows products in a two-column grid fed page by page: update keeps the sync, page and product
 * list and picks the narrowest notification, while a scroll listener asks for the next page as the
 * end nears. Each item shows image, name, an optional discount badge, two prices and a cart
 * button. The button's state comes from the listener and is read on bind, each time a view is
 * attached, and for visible items in updateIsProductsInCart.
 */
package me.ralverex.ralverex.features.shop.view

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.ralverex.ralverex.App
import me.ralverex.ralverex.R
import me.ralverex.ralverex.features.common.view.utils.Formatter
import me.ralverex.ralverex.features.common.view.utils.ImageUtils
import me.ralverex.ralverex.features.common.view.utils.inflate
import me.ralverex.ralverex.features.common.view.utils.span.SpannedStringBuilder
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.utils.CommonUtils

/**
 * The category screen's products: a two-column grid that grows page by page. Reaching the end asks
 * the listener for the next page.
 */
class CategoryAdapter(private val list: RecyclerView, private val listener: Listener) :
    RecyclerView.Adapter<CategoryAdapter.ProductViewHolder>() {

    interface Listener {
        fun onProductClicked(product: ProductInStore, imageView: ImageView)
        fun onCartAddClicked(product: ProductInStore)
        fun onProceedToCartClicked()
        fun isProductInCart(idProduct: Long): Boolean
        fun onScrolledToBottom()
    }

    /**
     * sync and page of the last update, null until the first one; update compares against them to
     * tell a next page from a new list.
     */
    private var sync: Int? = null
    private var page: Int? = null
    private var products: List<ProductInStore> = listOf()

    init {
        val gridLayoutManager = GridLayoutManager(list.context, 2)
        list.layoutManager = gridLayoutManager
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                if (position == RecyclerView.NO_POSITION) {
                    return
                }
                // 8dp at both edges and 4 + 4 = 8dp between the columns, as in the store grid.
                val margin = CommonUtils.dpToPx(view.context, 8)
                val isRightColumn = position % 2 != 0
                // With 8dp as 16px, position 2 (left column) gets left 16, top 16, right 8, bottom
                // 0, and position 3 gets left 8, right 16; position % 2 works because no span size
                // lookup is set, so every item takes one of the two spans.
                outRect.set(if (isRightColumn) margin / 2 else margin, margin, if (isRightColumn) margin else margin / 2, 0)
            }
        })
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: items 10 to 15 visible out of 20 gives 15 >= 20 - 5, so the next page
                // is requested; dy >= 0 skips upward scrolls.
                val firstPos = gridLayoutManager.findFirstVisibleItemPosition()
                val lastPos = gridLayoutManager.findLastVisibleItemPosition()
                // Within one screenful of the end, as in the store list.
                if (dy >= 0 && firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION &&
                    lastPos >= gridLayoutManager.itemCount - (lastPos - firstPos)
                ) {
                    // Called on each scroll event that passes the test, not once per page.
                    listener.onScrolledToBottom()
                }
            }
        })
    }

    /**
     * The products of a ProductsInStore: the same sync with a later page appends its products, any
     * other change replaces the list.
     */
    fun update(sync: Int, page: Int?, pageSize: Int, products: List<ProductInStore>?) {
        // A null product list counts as empty; toList gives the adapter its own list.
        val newProducts = products?.toList() ?: listOf()
        val prevCount = this.products.size
        // Same sync, a later page and more items means only the tail is new: 20 items from page 1,
        // then 40 from page 2, inserts 20 at position 20. This takes the first prevCount items as
        // unchanged.
        val isMore = this.sync == sync && this.page != null && page != null && page > this.page!! &&
            newProducts.size > prevCount
        // Same sync, page and size sends no notification, though the new list still replaces the
        // old one below.
        val isSame = this.sync == sync && this.page == page && newProducts.size == prevCount
        this.sync = sync
        this.page = page
        this.products = newProducts
        when {
            isSame -> {}
            isMore -> notifyItemRangeInserted(prevCount, newProducts.size - prevCount)
            else -> notifyDataSetChanged()
        }
    }

    /**
     * Only views on screen are touched; the rest pick up the cart state in onViewAttachedToWindow
     * or populate.
     */
    fun updateIsProductsInCart() {
        for (i in 0 until list.childCount) {
            (list.getChildViewHolder(list.getChildAt(i)) as ProductViewHolder).updateIsProductInCart()
        }
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductViewHolder(parent.inflate(R.layout.store_product_item))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.populate(products[position])
    }

    /**
     * Re-reads the cart state whenever a view comes back on screen, since the cart may have
     * changed while it was off.
     */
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
            view.setOnClickListener { product?.let { listener.onProductClicked(it, imageProduct) } }
            // Long press does what a tap does, plus a short vibration; returning true consumes it,
            // so no tap follows.
            view.setOnLongClickListener {
                product?.let { listener.onProductClicked(it, imageProduct) }
                CommonUtils.vibrateShortly()
                true
            }
            textCartAdd.setOnClickListener {
                val product = product ?: return@setOnClickListener
                // In the cart, the same button opens the cart.
                if (isProductInCart) listener.onProceedToCartClicked() else listener.onCartAddClicked(product)
            }
        }

        fun populate(product: ProductInStore) {
            this.product = product
            ImageUtils.loadUrl(imageProduct, product.imageUrl, ProductPlaceholderDrawable(list.context, false, imageProduct))
            textName.text = product.name
            // The badge needs a subtotal and a non-zero price; the percentage from ShopUtils is
            // negated and given a percent sign.
            if (product.hasSubtotalPrice() && !ShopUtils.isPriceZero(product.price)) {
                textDiscount.visibility = View.VISIBLE
                textDiscount.text = Formatter.formatIntegerNumber(-ShopUtils.getDiscountPercents(product.subtotalPrice!!, product.price)) + "%"
            } else {
                textDiscount.visibility = View.GONE
            }
            // Without a subtotal this reads ShopUtils.ZERO_PRICE; price itself is always set below
            // with setStrikethrough.
            textSubtotalPrice.text = Formatter.formatPrice(if (product.hasSubtotalPrice()) product.subtotalPrice!! else ShopUtils.ZERO_PRICE, App.injector.currency)
            textPrice.text = SpannedStringBuilder(textPrice.context).setStrikethrough().appendPrice(product.price, App.injector.currency).build()
            updateIsProductInCart()
        }

        fun updateIsProductInCart() {
            val product = product ?: return
            // Kept so the cart button's click picks the right action; updateCartAdd gets false
            // here where the carousel passes true.
            isProductInCart = listener.isProductInCart(product.id)
            StoreAdapter.updateCartAdd(textCartAdd, isProductInCart, false)
        }
    }
}

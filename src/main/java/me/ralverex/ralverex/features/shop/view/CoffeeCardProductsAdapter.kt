/*
 * Lists the products of a ProductsInStore in a two-column grid: update copies the product list,
 * treating null as empty, and redraws everything. Items reuse store_product_item with the discount
 * badge and cart button hidden. A tap on an item, reported with its image view, is the only
 * action.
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
import me.ralverex.ralverex.features.shop.model.ProductsInStore
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.utils.CommonUtils

/**
 * The coffee card's gifts in a two-column grid inside the screen's scroll view. A gift is claimed
 * on its product screen, so the items have no cart button.
 */
class CoffeeCardProductsAdapter(private val recycler: RecyclerView, private val listener: Listener) :
    RecyclerView.Adapter<CoffeeCardProductsAdapter.ProductViewHolder>() {

    interface Listener {
        fun onProductClicked(product: ProductInStore, view: ImageView)
    }

    private var products: List<ProductInStore> = listOf()

    init {
        recycler.layoutManager = GridLayoutManager(recycler.context, 2)
        // The outer scroll view scrolls the grid.
        recycler.isNestedScrollingEnabled = false
        // Same spacing as the category grid: left-column items get 8dp left and 4dp right,
        // right-column items the reverse, all 8dp on top, so the columns are 8dp apart and 8dp
        // from the edges. Position 4 is on the left and position 5 on the right.
        recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // A view being removed has no adapter position and gets no offset.
                if (position == RecyclerView.NO_POSITION) {
                    return
                }
                val margin = CommonUtils.dpToPx(view.context, 8)
                val isRightColumn = position % 2 != 0
                outRect.set(if (isRightColumn) margin / 2 else margin, margin, if (isRightColumn) margin else margin / 2, 0)
            }
        })
    }

    fun update(products: ProductsInStore) {
        // toList makes the adapter's own list; a null products field becomes an empty grid.
        this.products = products.products?.toList() ?: listOf()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductViewHolder(parent.inflate(R.layout.store_product_item))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.populate(products[position])
    }

    inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageProduct: ImageView = view.findViewById(R.id.imageProduct)
        private val textName: TextView = view.findViewById(R.id.textName)
        private val textSubtotalPrice: TextView = view.findViewById(R.id.textSubtotalPrice)
        private val textPrice: TextView = view.findViewById(R.id.textPrice)

        private var product: ProductInStore? = null

        init {
            // Hidden once when the holder is created, and populate never shows them, so a reused
            // holder stays without them.
            view.findViewById<View>(R.id.textDiscount).visibility = View.GONE
            view.findViewById<View>(R.id.textCartAdd).visibility = View.GONE
            // A tap before the first populate does nothing, because product is still null.
            view.setOnClickListener { product?.let { listener.onProductClicked(it, imageProduct) } }
        }

        fun populate(product: ProductInStore) {
            this.product = product
            ImageUtils.loadUrl(imageProduct, product.imageUrl, ProductPlaceholderDrawable(recycler.context, false, imageProduct))
            textName.text = product.name
            // Without a subtotal this reads ShopUtils.ZERO_PRICE; price is always set below with
            // setStrikethrough.
            textSubtotalPrice.text = Formatter.formatPrice(if (product.hasSubtotalPrice()) product.subtotalPrice!! else ShopUtils.ZERO_PRICE, App.injector.currency)
            textPrice.text = SpannedStringBuilder(textPrice.context).setStrikethrough().appendPrice(product.price, App.injector.currency).build()
        }
    }
}
